package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for an ID, a name and an enb1 flag: one element of a lookup list (unit, goods
 * group, grouping, object type, region or mxare).
 */
public class List_1_ob implements Parcelable {
    int ID;
    String name;
    /**
     * 1 applies only to the no-arg constructor. save_momc_kt2 writes enb1=0 when this is 0, and
     * the download never sets it.
     */
    int enb1 = 1;

    /**
     * Read order ID, name, enb1 must match writeToParcel.
     */
    protected List_1_ob(Parcel in) {
        ID = in.readInt();
        name = in.readString();
        enb1 = in.readInt();
    }

    public List_1_ob() {
    }

    public static final Creator<List_1_ob> CREATOR = new Creator<List_1_ob>() {
        @Override
        public List_1_ob createFromParcel(Parcel in) {
            return new List_1_ob(in);
        }

        @Override
        public List_1_ob[] newArray(int size) {
            return new List_1_ob[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(name);
        dest.writeInt(enb1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Spinners built with ArrayAdapter show this text, and Klient_det_fr saves it as the chosen
     * name.
     */
    @Override
    public String toString() {
        return name;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnb1() {
        return enb1;
    }

    public void setEnb1(int enb1) {
        this.enb1 = enb1;
    }
}

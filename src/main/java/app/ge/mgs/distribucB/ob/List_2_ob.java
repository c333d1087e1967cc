/*
 * Holds one record of an integer ID, an enb1 flag and two name strings, and lets Android pass it
 * between components as a Parcelable. writeToParcel flattens the four fields, and the CREATOR
 * rebuilds them through the Parcel constructor, which must read them back in the exact order they
 * were written.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

public   class List_2_ob implements Parcelable {

    int ID;
    String name_eng;
    String name;
    int enb1;

    /**
     * Reads in the order ID, enb1, name_eng, name. Changing the order on one side alone shifts
     * every later value.
     */
    protected List_2_ob(Parcel in) {
        ID = in.readInt();
        enb1 = in.readInt();
        name_eng = in.readString();
        name = in.readString();
    }

    public List_2_ob() {

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ID);
        parcel.writeInt(enb1);
        parcel.writeString(name_eng);
        parcel.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEnb1() {
        return enb1;
    }

    public void setEnb1(int enb1) {
        this.enb1=enb1;
    }

    public static final Creator<List_2_ob> CREATOR = new Creator<List_2_ob>() {
        @Override
        public List_2_ob createFromParcel(Parcel in) {
            return new List_2_ob(in);
        }

        @Override
        public List_2_ob[] newArray(int size) {
            return new List_2_ob[size];
        }
    };

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName_eng() {
        return name_eng;
    }

    public void setName_eng(String name_eng) {
        this.name_eng = name_eng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



}

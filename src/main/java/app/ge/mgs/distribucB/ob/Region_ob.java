/*
 * Holds a record of two integer keys, key_rg and key_mx, a name and an enb1 flag that starts at 1,
 * and passes it between Android components as a Parcelable through the matching writeToParcel and
 * Parcel constructor.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

public class Region_ob implements Parcelable {
    int enb1 = 1;
    int key_rg;
    int key_mx;
    String name;

    /**
     * Reads key_rg, key_mx, name and enb1 in the same order writeToParcel writes them. The default
     * enb1 of 1 is replaced by the parceled value.
     */
    protected Region_ob(Parcel in) {
        key_rg = in.readInt();
        key_mx = in.readInt();
        name = in.readString();
        enb1 = in.readInt();
    }

    public static final Creator<Region_ob> CREATOR = new Creator<Region_ob>() {
        @Override
        public Region_ob createFromParcel(Parcel in) {
            return new Region_ob(in);
        }

        @Override
        public Region_ob[] newArray(int size) {
            return new Region_ob[size];
        }
    };

    public int getEnb1() {
        return enb1;
    }

    public void setEnb1(int enb1) {
        this.enb1 = enb1;
    }

    public int getKey_rg() {
        return key_rg;
    }

    public void setKey_rg(int key_rg) {
        this.key_rg = key_rg;
    }

    public int getKey_mx() {
        return key_mx;
    }

    public void setKey_mx(int key_mx) {
        this.key_mx = key_mx;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Region_ob() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key_rg);
        dest.writeInt(key_mx);
        dest.writeString(name);
        dest.writeInt(enb1);
    }
}

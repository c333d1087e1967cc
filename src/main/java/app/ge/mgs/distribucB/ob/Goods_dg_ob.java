/*
 * Pairs an int key_dg with a name and carries the pair between Android components as a Parcelable.
 * The Parcel constructor reads the int and then the string, in the same order writeToParcel writes
 * them. The accessors are plain.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

public class Goods_dg_ob implements Parcelable {
    int key_dg;
    String name;

    public Goods_dg_ob() {

    }

    protected Goods_dg_ob(Parcel in) {
        key_dg = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key_dg);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel finds this static field by name when rebuilding the object. newArray returns an array
     * of nulls of the requested size.
     */
    public static final Creator<Goods_dg_ob> CREATOR = new Creator<Goods_dg_ob>() {
        @Override
        public Goods_dg_ob createFromParcel(Parcel in) {
            return new Goods_dg_ob(in);
        }

        @Override
        public Goods_dg_ob[] newArray(int size) {
            return new Goods_dg_ob[size];
        }
    };

    public int getKey_dg() {
        return key_dg;
    }

    public void setKey_dg(int key_dg) {
        this.key_dg = key_dg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

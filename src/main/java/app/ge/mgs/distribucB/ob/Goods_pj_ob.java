/*
 * Pairs an int key_pj with a name and carries the pair between Android components as a Parcelable.
 * The Parcel constructor reads the int and then the string, in the same order writeToParcel writes
 * them. The accessors are plain.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

public class Goods_pj_ob implements Parcelable {
    int key_pj;
    String name;

    public Goods_pj_ob () {

    }

    protected Goods_pj_ob(Parcel in) {
        key_pj = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key_pj);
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
    public static final Creator<Goods_pj_ob> CREATOR = new Creator<Goods_pj_ob>() {
        @Override
        public Goods_pj_ob createFromParcel(Parcel in) {
            return new Goods_pj_ob(in);
        }

        @Override
        public Goods_pj_ob[] newArray(int size) {
            return new Goods_pj_ob[size];
        }
    };

    public int getKey_pj() {
        return key_pj;
    }

    public void setKey_pj(int key_pj) {
        this.key_pj = key_pj;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

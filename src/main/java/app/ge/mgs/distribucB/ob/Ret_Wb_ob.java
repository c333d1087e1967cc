/*
 * Wraps a W_number string, a long ID, a Status code and a list of Goods1 items as one Parcelable,
 * so the record and its items travel together. The list is written with writeTypedList and rebuilt
 * with Goods1.CREATOR.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Ret_Wb_ob implements Parcelable {
    private long ID;
    private String W_number;
    private int Status;
    /**
     * Starts as an empty list for new objects. setGoods_list replaces the reference, so the object
     * then shares the caller's list instead of holding a copy.
     */
    private ArrayList<Goods1> goods_list = new ArrayList<Goods1>();


    protected  Ret_Wb_ob(Parcel in){
        W_number = in.readString();
        ID = in.readLong();
        Status = in.readInt();
        // The item list is read last, after W_number, ID and Status, matching writeToParcel. If
        // null was written, createTypedArrayList returns null here.
        goods_list = in.createTypedArrayList(Goods1.CREATOR);
    }


    public Ret_Wb_ob() {
    }



    public static final Creator<Ret_Wb_ob> CREATOR = new Creator<Ret_Wb_ob>() {
        @Override
        public Ret_Wb_ob createFromParcel(Parcel in) {
            return new Ret_Wb_ob(in);
        }

        @Override
        public Ret_Wb_ob[] newArray(int size) {
            return new Ret_Wb_ob[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(W_number);
        dest.writeLong(ID);
        dest.writeInt(Status);
        dest.writeTypedList(goods_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<Goods1> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(ArrayList<Goods1> goods_list) {
        this.goods_list=goods_list;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getW_number() {
        return W_number;
    }

    public void setW_number(String W_number) {
        this.W_number = W_number;
    }


}

/*
 * Carries an ID, four text fields and an Enb1 flag as a Parcelable record. writeToParcel and the
 * Parcel constructor mirror each other field for field, and toString shows only the first text.
 * The getters and setters read and replace the fields without any checks.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

public class List_4_ob implements Parcelable {
    int ID;
    String txt_1;
    String txt_2;
    String txt_3;
    String txt_4;
    int Enb1;

    /**
     * The field order here (ID, txt_1 to txt_4, Enb1) must stay identical to writeToParcel. A
     * Parcel carries no field names, so a mismatch silently mixes values.
     */
    protected List_4_ob(Parcel in) {
        ID = in.readInt();
        txt_1 = in.readString();
        txt_2 = in.readString();
        txt_3 = in.readString();
        txt_4 = in.readString();
        Enb1 = in.readInt();
    }

    public static final Creator<List_4_ob> CREATOR = new Creator<List_4_ob>() {
        @Override
        public List_4_ob createFromParcel(Parcel in) {
            return new List_4_ob(in);
        }

        @Override
        public List_4_ob[] newArray(int size) {
            return new List_4_ob[size];
        }
    };

    /**
     * Returns txt_1 alone, so two records with the same first text print identically, and a record
     * with txt_1 unset yields null.
     */
    public String toString() {
        return txt_1;
    }

    public List_4_ob() {
    }

    public int getEnb1() {
        return Enb1;
    }

    public void setEnb1(int Enb) {
        this.Enb1 = Enb;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTxt_1() {
        return txt_1;
    }

    public void setTxt_1(String txt_1) {
        this.txt_1 = txt_1;
    }

    public String getTxt_2() {
        return txt_2;
    }

    public void setTxt_2(String txt_2) {
        this.txt_2 = txt_2;
    }

    public String getTxt_3() {
        return txt_3;
    }

    public void setTxt_3(String txt_3) {
        this.txt_3 = txt_3;
    }

    public String getTxt_4() {
        return txt_4;
    }

    public void setTxt_4(String txt_4) {
        this.txt_4 = txt_4;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(ID);
        out.writeString(txt_1);
        out.writeString(txt_2);
        out.writeString(txt_3);
        out.writeString(txt_4);
        out.writeInt(Enb1);
    }
}

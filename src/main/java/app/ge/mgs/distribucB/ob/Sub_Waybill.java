/*
 * Represents one sub-record with a long ID, W_Nom, B_Tin and B_Nm strings, tanxit and raod_sum
 * amounts, and Status1 and Type1 codes, and passes it between Android components as a Parcelable.
 * Each field is written and read in declaration order, so the two methods line up one to one.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

public class Sub_Waybill implements Parcelable {
    long ID;
    String W_Nom;            // waybils nomeri
    String B_Tin;            // mkhili Tin
    String B_Nm;             // mkhili name
    double tanxit;           // Tanxa
    int Status1;             // status1
    double raod_sum;
    int Type1;               // tipi

    /**
     * Leaves the strings null and the numbers at zero until the setters fill them.
     */
    public Sub_Waybill() {    }

    /**
     * Reads the eight fields in declaration order, with ints and doubles interleaved among the
     * strings. A new field must be inserted at the same position in writeToParcel.
     */
    protected Sub_Waybill(Parcel in) {
        ID = in.readLong();
        W_Nom = in.readString();
        B_Tin = in.readString();
        B_Nm = in.readString();
        tanxit = in.readDouble();
        Status1 = in.readInt();
        raod_sum = in.readDouble();
        Type1 = in.readInt();
    }

    /**
     * Writes ID as a long, so the reader must use readLong. A readInt there would consume only
     * part of it and shift every value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ID);
        dest.writeString(W_Nom);
        dest.writeString(B_Tin);
        dest.writeString(B_Nm);
        dest.writeDouble(tanxit);
        dest.writeInt(Status1);
        dest.writeDouble(raod_sum);
        dest.writeInt(Type1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sub_Waybill> CREATOR = new Creator<Sub_Waybill>() {
        @Override
        public Sub_Waybill createFromParcel(Parcel in) {
            return new Sub_Waybill(in);
        }

        @Override
        public Sub_Waybill[] newArray(int size) {
            return new Sub_Waybill[size];
        }
    };

    public String getB_Nm() {
        return B_Nm;
    }

    public void setB_Nm(String B_Nm) {
        this.B_Nm = B_Nm;
    }

    public String getB_Tin() {
        return B_Tin;
    }

    public void setB_Tin(String B_Tin) {
        this.B_Tin = B_Tin;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public double getRaod_sum() {
        return raod_sum;
    }

    public void setRaod_sum(double raod_sum) {
        this.raod_sum = raod_sum;
    }

    public int getStatus1() {
        return Status1;
    }

    public void setStatus1(int Status) {
        this.Status1 = Status;
    }

    public double getTanxit() {
        return tanxit;
    }

    public void setTanxit(double Tanxit) {
        this.tanxit = Tanxit;
    }

    public int getType1() {
        return Type1;
    }

    public void setType1(int Type1) {
        this.Type1 = Type1;
    }

    public String getW_Nom() {
        return W_Nom;
    }

    public void setW_Nom(String Nom) {
        this.W_Nom = Nom;
    }


}

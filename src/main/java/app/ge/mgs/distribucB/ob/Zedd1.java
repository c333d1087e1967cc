/*
 * Holds one record with a long zd_id1, a date, a status, zd_nom1, b_name1, b_sn1 and end_address1
 * strings, and tanxit1 and tanxa1 amounts, and moves it between Android components as a
 * Parcelable. The date travels as milliseconds since the epoch and is rebuilt as a new Date. Only
 * the protected Parcel constructor is declared, so instances come from the CREATOR or from code in
 * the same package or in subclasses.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Zedd1 implements Parcelable {

    private long zd_id1;           //  PK
    private int status1;        //  status
    private String zd_nom1;     //  delos dasaxeleba
    private String b_name1;       //   klientis name
    private String b_sn1;        //    klientis identobi
    private double tanxit1;
    private String end_address1;// Misamartis MK id
    private double tanxa1;         //  Tanxa
    private Date date1;           //  miwodebis TR

    /**
     * Reads zd_id1, the date millis, status1, zd_nom1, b_sn1, b_name1, end_address1, tanxit1 and
     * tanxa1. For example, a written 1000 becomes new Date(1000), a separate object holding the
     * same time as the sender's.
     */
    protected Zedd1(Parcel in) {
        zd_id1=in.readLong();
        date1 = new Date(in.readLong());
        status1 = in.readInt();
        zd_nom1 = in.readString();
        b_sn1= in.readString();
        b_name1 = in.readString();
        end_address1 = in.readString();
        tanxit1 = in.readDouble();
        tanxa1 = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes through the getters rather than the fields, so a subclass that overrides a getter
        // changes what is parceled. The reader always sets the fields directly.
        dest.writeLong(getZd_id1());
        // date1 must be set before parceling, because getTime is called on it without a null
        // check.
        dest.writeLong(getDate1().getTime());
        dest.writeInt(getStatus1());
        dest.writeString(getZd_nom1());
        dest.writeString(getB_sn1());
        dest.writeString(getB_name1());
        dest.writeString(getEnd_address1());
        dest.writeDouble(getTanxit1());
        dest.writeDouble(getTanxa1());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Zedd1> CREATOR = new Creator<Zedd1>() {
        @Override
        public Zedd1 createFromParcel(Parcel in) {
            return new Zedd1(in);
        }

        @Override
        public Zedd1[] newArray(int size) {
            return new Zedd1[size];
        }
    };

    public double getTanxa1() {
        return tanxa1;
    }

    public void setTanxa1(double tanxa1) {
        this.tanxa1=tanxa1;
    }

    public String getB_name1() {
        return b_name1;
    }

    public void setB_name1(String b_name1) {
        this.b_name1=b_name1;
    }

    public String getB_sn1() {
        return b_sn1;
    }

    public void setB_sn1(String b_sn1) {
        this.b_sn1= b_sn1;
    }

    public Date getDate1() {
        return date1;
    }

    public void setDate1(Date date1) {
        this.date1=date1;
    }

    public String getEnd_address1() {
        return end_address1;
    }

    public void setEnd_address1(String end_address1) {
        this.end_address1= end_address1;
    }

    public int getStatus1() {
        return status1;
    }

    public void setStatus1(int status1) {
        this.status1= status1;
    }

    public double getTanxit1() {
        return tanxit1;
    }

    public void setTanxit1(double tanxit1) {
        this.tanxit1 =tanxit1;
    }

    public long getZd_id1() {
        return zd_id1;
    }

    public void setZd_id1(long zd_id1) {
        this.zd_id1= zd_id1;
    }

    public String getZd_nom1() {
        return zd_nom1;
    }

    public void setZd_nom1(String zd_nom1) {
        this.zd_nom1= zd_nom1;
    }
}

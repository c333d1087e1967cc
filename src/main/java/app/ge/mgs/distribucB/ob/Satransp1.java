/*
 * Holds one record with a long id1, status and type codes, a key_dg key, a zd_nom1 string, car and
 * dr_* strings, a tanxit1 amount, a date and corrected1/confirmed1 flags, and sends it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep one field
 * order. date1 is the only field left out of the parcel.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Satransp1 implements Parcelable {

    private int type1;
    private int key_dg;
    private Date date1;           //    sheqmnis TR
    private String zd_nom1;
    private double tanxit1;
    private String car1;
    private String dr_nm1;        //   mezvlis saxeli
    private String dr_sn1;
    long  id1;
    private int  status1;
    /**
     * corrected1 and confirmed1 start at 0 for new objects and are overwritten from the parcel
     * when an object is rebuilt.
     */
    private int  corrected1 = 0;
    private int  confirmed1 = 0;

    public Satransp1() {    }

    /**
     * Reads id1, status1, zd_nom1, car1, dr_sn1, dr_nm1, tanxit1, key_dg, type1, corrected1 and
     * confirmed1. date1 is not read, so a rebuilt copy has date1 null even if the sender had one
     * set.
     */
    protected Satransp1(Parcel in) {
        id1 = in.readLong();
        status1 = in.readInt();
        zd_nom1 = in.readString();
        car1= in.readString();
        dr_sn1 = in.readString();
        dr_nm1 = in.readString();
        tanxit1 = in.readDouble();
        key_dg = in.readInt();
        type1 = in.readInt();
        corrected1 = in.readInt();
        confirmed1 = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id1);
        dest.writeInt(status1);
        dest.writeString(zd_nom1);
        dest.writeString(car1);
        dest.writeString(dr_sn1);
        dest.writeString(dr_nm1);
        dest.writeDouble(tanxit1);
        dest.writeInt(key_dg);
        dest.writeInt(type1);
        dest.writeInt(corrected1);
        dest.writeInt(confirmed1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Satransp1> CREATOR = new Creator<Satransp1>() {
        @Override
        public Satransp1 createFromParcel(Parcel in) {
            return new Satransp1(in);
        }

        @Override
        public Satransp1[] newArray(int size) {
            return new Satransp1[size];
        }
    };

    public int getCorrected1() {
        return corrected1;
    }

    public void setCorrected1(int corrected1) {
        this.corrected1 = corrected1;
    }

    public int getConfirmed1() {
        return confirmed1;
    }

    public void setConfirmed1(int confirmed1) {
        this.confirmed1 = confirmed1;
    }

    public int getType1() {
        return type1;
    }

    public void setType1(int type1) {
        this.type1 = type1;
    }

    public int getKey_dg() {
        return key_dg;
    }

    public void setKey_dg(int key_dg) {
        this.key_dg = key_dg;
    }

    public String getZd_nom1() {
        return zd_nom1;
    }

    public void setZd_nom1(String zd_nom1) {
        this.zd_nom1= zd_nom1;
    }

    /**
     * Returns null on any instance created from a Parcel, since date1 does not travel with it.
     */
    public Date getDate1() {
        return date1;
    }

    public void setDate1(Date date1) {
        this.date1= date1;
    }

    public String getCar1() {
        return car1;
    }

    public void setCar1(String car1) {
        this.car1= car1;
    }

    public String getDr_nm1() {
        return dr_nm1;
    }

    public void setDr_nm1(String dr_nm1) {
        this.dr_nm1=dr_nm1;
    }

    public String getDr_sn1() {
        return dr_sn1;
    }

    public void setDr_sn1(String dr_sn1) {
        this.dr_sn1= dr_sn1;
    }

    public long getId1() {
        return id1;
    }

    public void setId1(long id1) {
        this.id1= id1;
    }

    public int getStatus1() {
        return status1;
    }

    public void setStatus1(int status1) {
        this.status1= status1;
    }

    public double getTanxit1() { return tanxit1; }

    public void setTanxit1(double tanxit) { this.tanxit1 =tanxit; }

}

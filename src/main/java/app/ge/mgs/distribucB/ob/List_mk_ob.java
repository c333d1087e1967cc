/*
 * Describes one entry with a long ID, identifier and name strings, a Key_rl integer, three double
 * amounts, a date string and an Enb1 flag, and moves it across Android components as a Parcelable.
 * writeToParcel and the Parcel constructor share one fixed field order. toString builds a display
 * label from the name, SN and ID.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

public class List_mk_ob implements Parcelable {
    private long ID;
    private String SN;     // mimgebis identobi
    private String Name;     // mimgebis dasaxeleba
    private String Misam;   // misamartis identobi
    private int Key_rl;

    private String Coment;   // ganmartva
    /**
     * Starts at 1 for objects built with the no-argument constructor. The Parcel constructor
     * overwrites it with whatever was written.
     */
    private int Enb1 = 1;   //  gatishva
    private double Tanxit;     //   Tanxa satransp
    private double Tanxa;      // Tanxa produqciis
    private double Vali;
    /**
     * Kept as a plain string, so this class does no date parsing or formatting.
     */
    private String Date1;

    public List_mk_ob() {

    }

    /**
     * The order is ID (long), Key_rl, Date1, SN, Name, Misam, Coment, Tanxit, Tanxa, Vali, Enb1,
     * matching writeToParcel. ID uses readLong, so its width must match the writeLong on the other
     * side.
     */
    protected List_mk_ob(Parcel in) {
        ID = in.readLong();
        Key_rl = in.readInt();
        Date1 = in.readString();
        SN = in.readString();
        Name = in.readString();
        Misam = in.readString();
        Coment = in.readString();
        Tanxit = in.readDouble();
        Tanxa = in.readDouble();
        Vali = in.readDouble();
        Enb1 = in.readInt();
    }

    public static final Creator<List_mk_ob> CREATOR = new Creator<List_mk_ob>() {
        @Override
        public List_mk_ob createFromParcel(Parcel in) {
            return new List_mk_ob(in);
        }

        @Override
        public List_mk_ob[] newArray(int size) {
            return new List_mk_ob[size];
        }
    };

    /**
     * Builds the label as the trimmed Name, then " (SN)", then " - ID". For Name " Shop ", SN "12
     * " and ID 7, the result is "Shop (12) - 7".
     */
    public String toString() {
        // Name must be non-null here, because this trim is not inside a try block.
        String textStr = Name.trim();
        try {
            // A null SN throws inside the try and the exception is swallowed, so the label skips
            // the bracket part, giving for example "Shop - 7".
            textStr = textStr + " (" + SN.trim() + ")";
        } catch (Exception e) {            }
        try { textStr = textStr + " - " + ID;
        } catch (Exception e) {            }
        return textStr;
    }

    public String getDate1() {
        return Date1;
    }

    public void setDate1(String Date1) {
        this.Date1 = Date1;
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getMisam() {
        return Misam;
    }

    public void setMisam(String Misam) {
        this.Misam = Misam;
    }

    public String getComent() {
        return Coment;
    }

    public void setComent(String Coment) {
        this.Coment = Coment;
    }

    public double getTanxit() {
        return Tanxit;
    }

    public void setTanxit(double Tanxit) {
        this.Tanxit = Tanxit;
    }

    public double getTanxa() {
        return Tanxa;
    }

    public void setTanxa(double Tanxa) {
        this.Tanxa = Tanxa;
    }

    public double getVali() {
        return Vali;
    }

    public void setVali(double Vali) {
        this.Vali = Vali;
    }

    public int getEnb1() {
        return Enb1;
    }

    public void setEnb1(int Enb1) {
        this.Enb1 = Enb1;
    }

    public int getKey_rl() {
        return Key_rl;
    }

    public void setKey_rl(int Key_rl) {
        this.Key_rl = Key_rl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(ID);
        parcel.writeInt(Key_rl);
        parcel.writeString(Date1);
        parcel.writeString(SN);
        parcel.writeString(Name);
        parcel.writeString(Misam);
        parcel.writeString(Coment);
        parcel.writeDouble(Tanxit);
        parcel.writeDouble(Tanxa);
        parcel.writeDouble(Vali);
        parcel.writeInt(Enb1);
    }
}

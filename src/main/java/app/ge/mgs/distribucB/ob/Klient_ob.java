/*
 * Holds one record of identifiers, text contact fields, numeric values and key/name pairs, passed
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel walk the
 * same twenty-five fields in the same order, and only that shared order ties them together. A new
 * field must be added at the same position in both. toString reduces the object to its ID, and the
 * rest are plain accessors.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

public class Klient_ob implements Parcelable {
    private long ID = 0;
    private String sn;
    private String name_ob;
    private String name_rs;
    private String adrress;
    private String city1;
    private String mobile1;
    private String tel2;
    private double vali;
    /**
     * fasd_proc starts at 1 and fasd at 0 for a fresh object. A parcel always overwrites both with
     * the stored values.
     */
    private double fasd_proc = 1;
    private double fasd = 0;
    private String Vali_st;
    private int dgg;
    private int dalag1 = 0;
    private int srv_rd1;
    private long k_n1=0;
    /**
     * key_dg starts at 1, not 0, so a client built with the no-argument constructor already has
     * key_dg 1. It is an int and is parcelled with writeInt.
     */
    private int key_dg = 1;
    private int sabit;
    private int key_rg;
    private int key_kt2;
    private int key_rl;
    private String name_rg;
    private String name_kt2;
    /**
     * shen_my and shen_srv start as empty strings, while the other text fields start null. Setters
     * can still set them to null, and writeString and readString carry null through.
     */
    private String shen_my = "";
    private String shen_srv = "";

    public Klient_ob() {

    }

    /**
     * Reads a long, seven strings, three doubles, a string, three ints, a long, five ints and four
     * strings. This must match writeToParcel exactly, because a Parcel keeps no field names and a
     * single mismatch shifts every later value.
     */
    protected Klient_ob(Parcel in) {
        ID = in.readLong();
        sn = in.readString();
        name_ob = in.readString();
        name_rs = in.readString();
        adrress = in.readString();
        city1 = in.readString();
        mobile1 = in.readString();
        tel2 = in.readString();
        vali = in.readDouble();
        fasd_proc = in.readDouble();
        fasd = in.readDouble();
        Vali_st = in.readString();
        dgg = in.readInt();
        dalag1 = in.readInt();
        srv_rd1 = in.readInt();
        k_n1=in.readLong();
        key_dg=in.readInt();
        sabit=in.readInt();
        key_rg = in.readInt();
        key_kt2 = in.readInt();
        key_rl = in.readInt();
        name_rg = in.readString();
        name_kt2 = in.readString();
        shen_my = in.readString();
        shen_srv = in.readString();

    }

    /**
     * Android finds this static field by name to rebuild a Klient_ob. newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Creator<Klient_ob> CREATOR = new Creator<Klient_ob>() {
        @Override
        public Klient_ob createFromParcel(Parcel in) {
            return new Klient_ob(in);
        }

        @Override
        public Klient_ob[] newArray(int size) {
            return new Klient_ob[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ID);
        dest.writeString(sn);
        dest.writeString(name_ob);
        dest.writeString(name_rs);
        dest.writeString(adrress);
        dest.writeString(city1);
        dest.writeString(mobile1);
        dest.writeString(tel2);
        dest.writeDouble(vali);
        dest.writeDouble(fasd_proc);
        dest.writeDouble(fasd);
        dest.writeString(Vali_st);
        dest.writeInt(dgg);
        dest.writeInt(dalag1);
        dest.writeInt(srv_rd1);
        dest.writeLong(k_n1);
        dest.writeInt(key_dg);
        dest.writeInt(sabit);
        dest.writeInt(key_rg);
        dest.writeInt(key_kt2);
        dest.writeInt(key_rl);
        dest.writeString(name_rg);
        dest.writeString(name_kt2);
        dest.writeString(shen_my);
        dest.writeString(shen_srv);
    }

    public double getFasd() {
        return fasd;
    }

    public void setFasd(double fasd) {
        this.fasd = fasd;
    }

    public String getShen_my() {
        return shen_my;
    }

    public void setShen_my(String shen_my) {
        this.shen_my = shen_my;
    }

    public String getShen_srv() {
        return shen_srv;
    }

    public void setShen_srv(String shen_srv) {
        this.shen_srv = shen_srv;
    }

    @Override
    public String toString() {
        return (String.valueOf(ID));
    }

    public double getFasd_proc() {
        return fasd_proc;
    }

    public void setFasd_proc(double fasd_proc) {
        this.fasd_proc = fasd_proc;
    }

    public int getKey_rl() {
        return key_rl;
    }

    public void setKey_rl(int key_rl) {
        this.key_rl = key_rl;
    }

    public int getKey_rg() {
        return key_rg;
    }

    public void setKey_rg(int key_rg) {
        this.key_rg = key_rg;
    }

    public int getKey_kt2() {
        return key_kt2;
    }

    public void setKey_kt2(int key_kt2) {
        this.key_kt2 = key_kt2;
    }

    public String getName_rg() {
        return name_rg;
    }

    public void setName_rg(String name_rg) {
        this.name_rg = name_rg;
    }

    public String getName_kt2() {
        return name_kt2;
    }

    public void setName_kt2(String name_kt2) {
        this.name_kt2 = name_kt2;
    }

    public int getSabit() {
        return sabit;
    }

    public void setSabit(int sabit) {
        this.sabit = sabit;
    }

    public int getKey_dg() {
        return key_dg;
    }

    public void setKey_dg(int key_dg) {
        this.key_dg = key_dg;
    }

    public String getAdrress() {
        return adrress;
    }

    public void setAdrress(String adrress) {
        this.adrress = adrress;
    }

    public String getCity1() {
        return city1;
    }

    public void setCity1(String city1) {
        this.city1 = city1;
    }

    public int getDalag1() {
        return dalag1;
    }

    public void setDalag1(int dalag1) {
        this.dalag1 = dalag1;
    }

    public int getDgg() {
        return dgg;
    }

    public void setDgg(int dgg) {
        this.dgg = dgg;
    }

    public long getID() {
        return ID;
    }

    /**
     * ID is the value toString shows, so changing it changes the object's text form.
     */
    public void setID(long ID) {
        this.ID = ID;
    }

    public long getK_n1() {
        return k_n1;
    }

    public void setK_n1(long k_n1) {
        this.k_n1 = k_n1;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getName_ob() {
        return name_ob;
    }

    public void setName_ob(String name_ob) {
        this.name_ob = name_ob;
    }

    public String getName_rs() {
        return name_rs;
    }

    public void setName_rs(String name_rs) {
        this.name_rs = name_rs;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getSrv_rd1() {
        return srv_rd1;
    }

    public void setSrv_rd1(int srv_rd1) {
        this.srv_rd1 = srv_rd1;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public double getVali() {
        return vali;
    }

    /**
     * vali and Vali_st are stored independently; setting one does not update the other.
     */
    public void setVali(double vali) {
        this.vali = vali;
    }

    public String getVali_st() {
        return Vali_st;
    }

    public void setVali_st(String vali_st) {
        Vali_st = vali_st;
    }
}

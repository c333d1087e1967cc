/*
 * Describes one goods line as a flat set of identifiers, prices, amounts and flags, passed between
 * Android components as a Parcelable and nested inside Cur_zedd_ob's goods list. The Parcel
 * constructor and writeToParcel must stay in step field by field, because the parent writes each
 * item through writeTypedList and reads it back through CREATOR. The fields are package-private,
 * so other classes in this package can read and write them without the accessors.
 */
package app.ge.mgs.distribucB.ob;

import android.os.Parcel;
import android.os.Parcelable;

public class Goods1 implements Parcelable {
    long id = 0;
    long key_p = 0;
    /**
     * key_dg and key_pj are ints here and are parcelled with writeInt. Goods_dg_ob and Goods_pj_ob
     * each hold an int key of the same name together with a text name.
     */
    int key_dg = 0;
    int key_pj = 0;
    /**
     * bar_code and w_name have no initializer, so they stay null until set. erteuli, by contrast,
     * starts as an empty string.
     */
    String bar_code;
    String w_name;
    double raod = 0.0;
    double Pric_mn = 0.0;
    double Price = 0.0;
    double Price2 = 0.0;
    double k_Price = 0.0;
    double tanxit = 0.0;
    double cona = 0.0;
    double kuti = 0.0;
    long rsge = 0;
    int ert_id = 0;
    String erteuli = "";
    int vat_type = 0;
    int aqcizi = 0;
    double nashti = 0.0;
    double cur_price = 0.0;
    /**
     * status1 and Enb1 start at 1 rather than 0 on a fresh object, and the Parcel constructor
     * replaces both with the stored values. srv_rd1 has no initializer and so starts at 0.
     */
    int status1 = 1;
    long key_srv = 0;
    int srv_rd1;
    int Enb1 = 1;
    int monish1=0;

    public Goods1() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two longs, two ints, two
     * strings, eight doubles, a long, an int, a string, two ints, two doubles, an int, a long and
     * three ints. Changing one side without the other misreads every later field and the rest of
     * the enclosing Cur_zedd_ob parcel.
     */
    protected Goods1(Parcel in) {
        id = in.readLong();
        key_p = in.readLong();
        key_dg = in.readInt();
        key_pj = in.readInt();
        bar_code = in.readString();
        w_name = in.readString();
        raod = in.readDouble();
        Pric_mn = in.readDouble();
        Price = in.readDouble();
        Price2 = in.readDouble();
        k_Price = in.readDouble();
        tanxit = in.readDouble();
        cona = in.readDouble();
        kuti = in.readDouble();
        rsge = in.readLong();
        ert_id = in.readInt();
        erteuli = in.readString();
        vat_type = in.readInt();
        aqcizi = in.readInt();
        nashti = in.readDouble();
        cur_price = in.readDouble();
        status1 = in.readInt();
        key_srv = in.readLong();
        srv_rd1 = in.readInt();
        Enb1 = in.readInt();
        monish1 = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(key_p);
        dest.writeInt(key_dg);
        dest.writeInt(key_pj);
        dest.writeString(bar_code);
        dest.writeString(w_name);
        dest.writeDouble(raod);
        dest.writeDouble(Pric_mn);
        dest.writeDouble(Price);
        dest.writeDouble(Price2);
        dest.writeDouble(k_Price);
        dest.writeDouble(tanxit);
        dest.writeDouble(cona);
        dest.writeDouble(kuti);
        dest.writeLong(rsge);
        dest.writeInt(ert_id);
        dest.writeString(erteuli);
        dest.writeInt(vat_type);
        dest.writeInt(aqcizi);
        dest.writeDouble(nashti);
        dest.writeDouble(cur_price);
        dest.writeInt(status1);
        dest.writeLong(key_srv);
        dest.writeInt(srv_rd1);
        dest.writeInt(Enb1);
        dest.writeInt(monish1);
    }

    /**
     * Parcel finds this field by name. Cur_zedd_ob also passes it directly to createTypedArrayList
     * to build each goods item.
     */
    public static final Creator<Goods1> CREATOR = new Creator<Goods1>() {
        @Override
        public Goods1 createFromParcel(Parcel in) {
            return new Goods1(in);
        }

        @Override
        public Goods1[] newArray(int size) {
            return new Goods1[size];
        }
    };

    /**
     * The setters store values as given with no range checks, so negative prices or amounts pass
     * through unchanged.
     */
    public int getMonish1() {
        return monish1;
    }

    public void setMonish1(int monish1) {
        this.monish1 = monish1;
    }

    public double getK_Price() {
        return k_Price;
    }

    public void setK_Price(double k_Price) {
        this.k_Price = k_Price;
    }

    public double getKuti() {
        return kuti;
    }

    public void setKuti(double kuti) {
        this.kuti = kuti;
    }

    public double getCona() {
        return cona;
    }

    public void setCona(double cona) {
        this.cona = cona;
    }

    public double getPrice2() {
        return Price2;
    }

    public void setPrice2(double price2) {
        Price2 = price2;
    }

    public int getEnb1() {
        return Enb1;
    }

    public void setEnb1(int enb1) {
        Enb1 = enb1;
    }

    public int getKey_pj() {
        return key_pj;
    }

    public void setKey_pj(int key_pj) {
        this.key_pj = key_pj;
    }

    public int getKey_dg() {
        return key_dg;
    }

    public void setKey_dg(int key_dg) {
        this.key_dg = key_dg;
    }

    public double getPric_mn() {
        return Pric_mn;
    }

    public void setPric_mn(double pric_mn) {
        Pric_mn = pric_mn;
    }

    public int getSrv_rd1() {
        return srv_rd1;
    }

    public void setSrv_rd1(int srv_rd1) {
        this.srv_rd1 = srv_rd1;
    }

    public long getKey_srv() {
        return key_srv;
    }

    public void setKey_srv(long key_srv) {
        this.key_srv = key_srv;
    }

    public int getStatus1() {
        return status1;
    }

    public void setStatus1(int status1) {
        this.status1 = status1;
    }

    public double getCur_price() {
        return cur_price;
    }

    public void setCur_price(double cur_price) {
        this.cur_price = cur_price;
    }

    public double getNashti() {
        return nashti;
    }

    public void setNashti(double nashti) {
        this.nashti = nashti;
    }

    public int getAqcizi() {
        return aqcizi;
    }

    public void setAqcizi(int aqcizi) {
        this.aqcizi = aqcizi;
    }

    public String getBar_code() {
        return bar_code;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public int getErt_id() {
        return ert_id;
    }

    public void setErt_id(int ert_id) {
        this.ert_id = ert_id;
    }

    public String getErteuli() {
        return erteuli;
    }

    public void setErteuli(String erteuli) {
        this.erteuli = erteuli;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getKey_p() {
        return key_p;
    }

    public void setKey_p(long key_p) {
        this.key_p = key_p;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public double getRaod() {
        return raod;
    }

    public void setRaod(double raod) {
        this.raod = raod;
    }

    public long getRsge() {
        return rsge;
    }

    public void setRsge(long rsge) {
        this.rsge = rsge;
    }

    public double getTanxit() {
        return tanxit;
    }

    public void setTanxit(double tanxit) {
        this.tanxit = tanxit;
    }

    public int getVat_type() {
        return vat_type;
    }

    public void setVat_type(int vat_type) {
        this.vat_type = vat_type;
    }

    public String getW_name() {
        return w_name;
    }

    public void setW_name(String w_name) {
        this.w_name = w_name;
    }
}

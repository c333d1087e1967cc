/*
 * Runs as an AsyncTask that pulls client, category, region and product data from a SQL Server
 * database over jTDS, then hands the collected lists to DB_Satransp to be stored locally. The
 * constructor captures the app's preferences, which supply the connection settings and the key_rl
 * value that filters most queries. doInBackground runs its queries in order over one connection
 * and fills the instance lists; for a non-zero key_rl it also writes header values from mtavari
 * back into preferences. Every text column passes through str_conv, which trims it and remaps a
 * range of character codes through the GeoT table. The resulting text, either DB_Satransp's result
 * or the collected error messages, reaches the ret_proc callback in onPostExecute.
 */
package app.ge.mgs.distribucB.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ge.mgs.distribucB.db.DB_Satransp;
import app.ge.mgs.distribucB.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucB.ob.List_1_ob;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucB.ob.Region_ob;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Each instance serves one run: the result lists below are filled by doInBackground and never
 * cleared, and an AsyncTask can only be executed once.
 */
public class AsyncRequest extends AsyncTask<String, Void, String> {

    private Context mContext;

    /**
     * Shared by all instances and used only in doInBackground, to write the header date into
     * preferences as day.month.year.
     */
    protected static final SimpleDateFormat geo_format = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    /**
     * Static, so each new AsyncRequest replaces the preferences object seen by every instance; the
     * constructor sets pref before any background work reads it.
     */
    protected static SharedPreferences.Editor edit1;
    protected static SharedPreferences pref;

    /**
     * Receives the result in onPostExecute; it starts null, so the caller must assign it before
     * the task completes or onPostExecute throws NullPointerException.
     */
    public Ret_SQL_s_req ret_proc=null;

    /**
     * Holds the mtavari header; it is filled only when key_rl is non-zero and otherwise reaches
     * chamot with its defaults.
     */
    Cur_zedd_ob mt_mon=new Cur_zedd_ob();
    ArrayList<Klient_ob> klient_obs=new ArrayList<>();
    /**
     * Lookup table for str_conv, indexed by the shifted character code; its 229 slots cover
     * indices 0 to 228, matching the upper bound checked there.
     */
    int GeoT[]=new int[229];

    ArrayList<Goods1> goods_all=new ArrayList<>();
    ArrayList<Goods1> sk_nashti=new ArrayList<>();
    ArrayList<List_2_ob> goods_dgs=new ArrayList<>();
    ArrayList<List_2_ob> momc_kt2s=new ArrayList<>();
    ArrayList<Region_ob> Regions=new ArrayList<>();
    ArrayList<List_1_ob> mxareObs=new ArrayList<>();
    ArrayList<List_2_ob> goods_pjs=new ArrayList<>();

    public AsyncRequest(Context context)
    {
        this.mContext=context;
        pref  = this.mContext.getSharedPreferences("My_settings", Context.MODE_PRIVATE);

        // Starts from the identity mapping, so any index not overwritten below maps to itself.
        for(int i=1;i<229;i++){
            GeoT[i]=i;
        }
        // Indices 192 to 228 receive consecutive codes 4304 to 4336, except 199, 206, 213 and 226,
        // which keep their identity values; that leaves 33 overwritten slots for the 33 codes.
        GeoT[192] = 4304;GeoT[193] = 4305;GeoT[194] = 4306;GeoT[195] = 4307;GeoT[196] = 4308;GeoT[197] = 4309;
        GeoT[198] = 4310;GeoT[200] = 4311;GeoT[201] = 4312;GeoT[202] = 4313;GeoT[203] = 4314;GeoT[204] = 4315;
        GeoT[205] = 4316;GeoT[207] = 4317;GeoT[208] = 4318;GeoT[209] = 4319;GeoT[210] = 4320;GeoT[211] = 4321;
        GeoT[212] = 4322;GeoT[214] = 4323;GeoT[215] = 4324;GeoT[216] = 4325;GeoT[217] = 4326;GeoT[218] = 4327;
        GeoT[219] = 4328;GeoT[220] = 4329;GeoT[221] = 4330;GeoT[222] = 4331;GeoT[223] = 4332;GeoT[224] = 4333;
        GeoT[225] = 4334;GeoT[227] = 4335;GeoT[228] = 4336;
    }

    @Override
    protected String doInBackground(String... params) {

        Connection connection = null;
        ResultSet rs = null;

        String error_all="";
        ArrayList<Goods1> goods_list=new ArrayList<>();
        try {
            // Loading the jTDS driver class lets DriverManager resolve the jdbc:jtds URL; if the
            // class is missing, the ClassNotFoundException handler below turns it into error text.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");

            String user = pref.getString("srv_user", "");
            String password = pref.getString("srv_pass", "");
            Boolean saert_pris=pref.getBoolean("saert_pris", false);
            String baza=pref.getString("srv_baza", "");

            // Host, port and database name come from preferences with empty defaults; the same
            // baza value is also spliced into every table name below as baza.dbo.table.
            String ConnURL = "jdbc:jtds:sqlserver://" + pref.getString("srv_IP", "") + ":" + pref.getString("srv_port", "") + ":/" + baza+ ";";

            // Chooses the mode: "0" returns right after the lookup tables are loaded, and any
            // other value also loads the header, the goods and the catalog. It must parse as an
            // integer, since new Integer is applied to it and a NumberFormatException is not
            // caught here.
            String sh_mon=pref.getString("key_rl", "2");

            try {
                connection = DriverManager.getConnection(ConnURL, user, password);
                if (connection != null) {

                    // The inner join keeps only clients with a non-archived valebi row for this
                    // key_rl, and a client with several such rows is added once per row.
                    String SQL = "SELECT a.key_m,a.key_kl,a.name_m,a.name_kl,a.misam,a.mobile,a.tel2,a.city,b.key_dg,b.vali1,a.key_rl,a.key_rg,a.key_kt2,b.key_rl2,a.shen_my,a.shen_srv,a.fasd FROM "
                            + baza + ".dbo.klients AS a INNER JOIN (SELECT * FROM " + baza + ".dbo.valebi WHERE arx=0 AND key_rl=?) AS b ON a.key_m=b.key_m ";

                    PreparedStatement preparedStatement = connection.prepareStatement(SQL);
                    preparedStatement.setEscapeProcessing(true);
                    preparedStatement.setString(1, sh_mon);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        Klient_ob curKo = new Klient_ob();
                        curKo.setID(rs.getLong(1));
                        curKo.setSn(rs.getString(2));
                        curKo.setName_ob(str_conv(rs.getString(3)));
                        curKo.setName_rs(str_conv(rs.getString(4)));
                        curKo.setAdrress(str_conv(rs.getString(5)));
                        curKo.setMobile1(str_conv(rs.getString(6)));
                        curKo.setTel2(str_conv(rs.getString(7)));
                        curKo.setCity1(str_conv(rs.getString(8)));
                        curKo.setKey_dg(rs.getInt(9));
                        curKo.setVali(rs.getDouble(10));
                        // With key_rl 0 the client's key_rl comes from the valebi row (column 14);
                        // otherwise it comes from the klients row (column 11).
                        if(new Integer(sh_mon)==0){
                            curKo.setKey_rl(rs.getInt(14));
                        }else {
                            curKo.setKey_rl(rs.getInt(11));
                        }
                        curKo.setKey_rg(rs.getInt(12));
                        curKo.setKey_kt2(rs.getInt(13));
                        curKo.setShen_my(str_conv(rs.getString(15)));
                        curKo.setShen_srv(str_conv(rs.getString(16)));
                        curKo.setFasd(rs.getDouble(17));
                        klient_obs.add(curKo);
                    }

                    // Keeps only rows with dlt1=1 and a positive key; the goods_dg query below
                    // uses the same filter.
                    SQL = "SELECT key_pj,NAME,enb1 FROM "
                            + baza + ".dbo.pr_jg WHERE dlt1=1 AND key_pj>0";

                    preparedStatement = connection.prepareStatement(SQL);
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        List_2_ob curList2 = new List_2_ob();
                        curList2.setID(rs.getInt(1));
                        curList2.setName(str_conv(rs.getString(2)));
                        curList2.setEnb1(rs.getInt(3));
                        goods_pjs.add(curList2);
                    }

                    SQL = "SELECT key_dg,NAME,enb1 FROM "
                            + baza + ".dbo.goods_dg WHERE dlt1=1 AND key_dg>0";

                    preparedStatement = connection.prepareStatement(SQL);
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        List_2_ob curList2 = new List_2_ob();
                        curList2.setID(rs.getInt(1));
                        curList2.setName(str_conv(rs.getString(2)));
                        curList2.setEnb1(rs.getInt(3));
                        goods_dgs.add(curList2);
                    }

                    // Categories are kept in both an English and a local name, and rows with kat2
                    // 0 or below are skipped.
                    SQL = "SELECT kat2,name_eng,name FROM "
                            + baza + ".dbo.momc_kt2 WHERE kat2>0";

                    preparedStatement = connection.prepareStatement(SQL);
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        List_2_ob curKT2 = new List_2_ob();
                        curKT2.setID(rs.getInt(1));
                        curKT2.setName_eng(str_conv(rs.getString(2)));
                        curKT2.setName(str_conv(rs.getString(3)));
                        momc_kt2s.add(curKT2);
                    }

                    // Regions and mxare are read without any filter; they go to save_momc_kt2
                    // together with momc_kt2s.
                    SQL = "SELECT key_rg,key_mx,name,enb1 FROM "
                            + baza + ".dbo.region";

                    preparedStatement = connection.prepareStatement(SQL);
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        Region_ob curOb = new Region_ob();
                        curOb.setKey_rg(rs.getInt(1));
                        curOb.setKey_mx(rs.getInt(2));
                        curOb.setName(str_conv(rs.getString(3)));
                        curOb.setEnb1(rs.getInt(4));
                        Regions.add(curOb);
                    }

                    SQL = "SELECT key_mx,name FROM "
                            + baza + ".dbo.mxare";

                    preparedStatement = connection.prepareStatement(SQL);
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()) {
                        List_1_ob curOb = new List_1_ob();
                        curOb.setID(rs.getInt(1));
                        curOb.setName(str_conv(rs.getString(2)));
                        mxareObs.add(curOb);
                    }

                    if(new Integer(sh_mon)!=0) {
                        SQL = "SELECT zd_id,date,zd_nom,rsge,name_rl,real_tp,car_nom1,car_nom2,drv1_SN,drv2_SN,misam,key_sk,drv1_nm,drv2_nm,drv1_ucxo,drv2_ucxo,car1_ucxo,car2_ucxo FROM "
                                + baza + ".dbo.mtavari WHERE arx=0 AND key_rl=?";
                        preparedStatement = connection.prepareStatement(SQL);
                        preparedStatement.setEscapeProcessing(true);
                        preparedStatement.setString(1, sh_mon);
                        rs = preparedStatement.executeQuery();
                        // These defaults remain if mtavari returns no row; the second car and
                        // driver are kept outside mt_mon and reach only preferences.
                        String car_nom2 = "", drv2_SN = "", drv2_nm = "";
                        int real_tp = 0;
                        boolean car1_ucxo = false, car2_ucxo = false, drv1_ucxo = false, drv2_ucxo = false;
                        // If several rows match, the values from the last row are kept. Apart from
                        // the second car and driver, these text columns must not be NULL, since
                        // trim is called on them directly.
                        while (rs.next()) {
                            mt_mon.setId1(rs.getLong(1));
                            mt_mon.setZd_nom1(str_conv(rs.getString(3).trim()));
                            mt_mon.setRsge(rs.getLong(4));
                            mt_mon.setComment(str_conv(rs.getString(5).trim()));
                            real_tp = rs.getInt(6);
                            mt_mon.setCar1(str_conv(rs.getString(7).trim()));
                            car_nom2 = str_conv(rs.getString(8));
                            mt_mon.setDr_sn1(str_conv(rs.getString(9).trim()));
                            mt_mon.setDr_nm1(str_conv(rs.getString(13).trim()));
                            drv2_SN = str_conv(rs.getString(10));
                            drv2_nm = str_conv(rs.getString(14));
                            mt_mon.setAddress(str_conv(rs.getString(11).trim()));
                            mt_mon.setKey_m(rs.getInt(12));
                            mt_mon.setDate1(rs.getDate(2));
                            drv1_ucxo = rs.getInt(15) != 0;
                            drv2_ucxo = rs.getInt(16) != 0;
                            car1_ucxo = rs.getInt(17) != 0;
                            car2_ucxo = rs.getInt(18) != 0;
                        }
                        // Preferences are committed before the goods queries, so an SQLException
                        // later in the try still leaves these header values stored; commit writes
                        // synchronously on this background thread.
                        edit1 = pref.edit();
                        edit1.putString("mdg_tin", mt_mon.getDr_sn1());
                        edit1.putString("car", mt_mon.getCar1().trim());
                        edit1.putString("mdg_tin2", drv2_SN.trim());
                        edit1.putString("car2", car_nom2.trim());
                        edit1.putString("st_ch_nomeri", mt_mon.getZd_nom1().trim());
                        edit1.putString("st_ch_date", geo_format.format(mt_mon.getDate1()));
                        edit1.putInt("rlz_type", real_tp);
                        edit1.putString("key_sk", String.valueOf(mt_mon.getKey_m()));
                        edit1.putString("misam_st", mt_mon.getAddress().trim());
                        edit1.putString("mdg_name", mt_mon.getDr_nm1());
                        edit1.putString("mdg_name2", drv2_nm);
                        edit1.putBoolean("car_ucxo", car1_ucxo);
                        edit1.putBoolean("car2_ucxo", car2_ucxo);
                        edit1.putBoolean("mdz_ucxo", drv1_ucxo);
                        edit1.putBoolean("md_ucxo2", drv2_ucxo);
                        edit1.commit();

                        // The subquery sums raod*nsh1 per key_p, and the join gives that total to
                        // every matching row. For example, two rows for key_p 5 with raod 2 and 1
                        // and nsh1 10 both receive nashti 30.
                        SQL = "SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM "
                                + baza + ".dbo.qseli AS a " +
                                "INNER JOIN (SELECT key_p,SUM(raod*nsh1) AS raod FROM "
                                + baza + ".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b " +
                                "ON a.key_p=b.key_p WHERE a.arx=0 AND a.key_rl=? AND ID=0";

                        preparedStatement = connection.prepareStatement(SQL);
                        preparedStatement.setEscapeProcessing(true);
                        // For realisation type 1 both placeholders take the user's own key_rl;
                        // otherwise they take key_m, which comes from the key_sk column of
                        // mtavari.
                        if (real_tp == 1) {
                            preparedStatement.setString(1, sh_mon);
                            preparedStatement.setString(2, sh_mon);
                        } else {
                            preparedStatement.setString(1, String.valueOf(mt_mon.getKey_m()));
                            preparedStatement.setString(2, String.valueOf(mt_mon.getKey_m()));
                        }
                        rs = preparedStatement.executeQuery();
                        while (rs.next()) {
                            Goods1 good11 = new Goods1();
                            good11.setKey_srv(rs.getLong(1));
                            good11.setKey_p(rs.getInt(2));
                            good11.setNashti(rs.getDouble(3));
                            good11.setPric_mn(rs.getDouble(4));
                            good11.setPrice(rs.getDouble(5));
                            goods_list.add(good11);
                        }
                        mt_mon.setGoods_list(goods_list);

                        // Only for type 1 is the same query repeated with key_m, to fill
                        // sk_nashti; for every other type sk_nashti stays empty.
                        if (real_tp == 1) {
                            SQL = "SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM "
                                    + baza + ".dbo.qseli AS a " +
                                    "INNER JOIN (SELECT key_p,SUM(raod*nsh1) AS raod FROM "
                                    + baza + ".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b " +
                                    "ON a.key_p=b.key_p WHERE a.arx=0 AND a.key_rl=? AND ID=0";

                            preparedStatement = connection.prepareStatement(SQL);
                            preparedStatement.setEscapeProcessing(true);
                            preparedStatement.setString(1, String.valueOf(mt_mon.getKey_m()));
                            preparedStatement.setString(2, String.valueOf(mt_mon.getKey_m()));
                            rs = preparedStatement.executeQuery();
                            while (rs.next()) {
                                Goods1 good11 = new Goods1();
                                good11.setKey_srv(rs.getLong(1));
                                good11.setKey_p(rs.getInt(2));
                                good11.setNashti(rs.getDouble(3));
                                good11.setPric_mn(rs.getDouble(4));
                                good11.setPrice(rs.getDouble(5));
                                sk_nashti.add(good11);
                            }
                        }
                    }else {
                        // In the key_rl 0 mode the lookup tables are saved and chamot runs
                        // straight away, with goods_all and sk_nashti empty and mt_mon unfilled;
                        // the finally block still runs after chamot returns.
                        DB_Satransp satransp=new DB_Satransp(mContext);
                        satransp.save_momc_kt2(momc_kt2s,Regions,mxareObs);
                        return satransp.chamot(mt_mon,klient_obs,goods_all,goods_pjs,goods_dgs,sk_nashti);
                    }

                    // The full catalog is loaded, excluding rows with key_p 0 or below; it is used
                    // only in the non-zero mode.
                    SQL ="SELECT key_p,BAR_CODE,W_NAME,PRICE,ert_kd,ert,dbg_tp,A_ID,promo,dlt1,PRICE_sb,key_dg,key_pj,cona,kuti,k_price FROM "
                            + baza + ".dbo.goods WHERE key_p>0";
                    preparedStatement = connection.prepareStatement(SQL);
                    preparedStatement.setEscapeProcessing(true);
                    rs = preparedStatement.executeQuery();
                    while (rs.next()){
                        Goods1 goods1=new Goods1();
                        goods1.setKey_p(rs.getLong(1));
                        goods1.setBar_code(str_conv(rs.getString(2)));
                        goods1.setW_name(str_conv(rs.getString(3)));
                        goods1.setPrice(rs.getDouble(4));
                        goods1.setErt_id(rs.getInt(5));
                        goods1.setErteuli(str_conv(rs.getString(6)));
                        goods1.setVat_type(rs.getInt(7));
                        // Excise is always set to 0 here instead of being read from the database.
                        goods1.setAqcizi(0);
                        goods1.setKey_dg(rs.getInt(12));
                        goods1.setKey_pj(rs.getInt(13));
                        goods1.setCona(rs.getDouble(14));
                        goods1.setKuti(rs.getDouble(15));
                        goods1.setK_Price(rs.getDouble(16));

                        goods_all.add(goods1);
                    }

                }
            } catch (SQLException e) {
                // Messages are collected rather than returned at once; even a null message appends
                // "null\n", so error_all becomes non-empty and the save step is skipped.
                error_all += e.getMessage() + "\n";
                e.printStackTrace();
            } finally {
                // Runs on success, on failure and after the early return, so the connection is
                // closed in each case.
                try {
                    if (rs != null)
                        rs.close();
                    if (connection != null)
                        connection.close();
                } catch (SQLException e) {
                    error_all += e.getMessage() + "\n";
                    // A failure while closing is rethrown as a RuntimeException, so it leaves
                    // doInBackground instead of being returned as error text.
                    throw new RuntimeException(e.getMessage());
                }
            }
        } catch (ClassNotFoundException e) {
            error_all+=e.getMessage()+"\n";
            e.printStackTrace();
        }

        // Data is saved only if no error was recorded; a partial load that ended in an
        // SQLException is never passed to DB_Satransp.
        if(error_all.length()==0) {
            DB_Satransp satransp=new DB_Satransp(mContext);
            // Stops with the save error text and skips chamot if save_momc_kt2 reports one.
            String error_sav=satransp.save_momc_kt2(momc_kt2s,Regions,mxareObs);
            if(error_sav.length() > 0)
                return error_sav;

            return satransp.chamot(mt_mon,klient_obs,goods_all,goods_pjs,goods_dgs,sk_nashti);
        }else
            return error_all;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the main thread and passes on either DB_Satransp's result or the error text.
        ret_proc.Return_SQL_s_req(result);
    }

    /**
     * The default shift of 848 applies to every database text column read in doInBackground.
     */
    protected  String str_conv(String s) {
        return str_conv(s,848);
    }

    // Shifts each char down by rn and maps codes 192..228 onto Georgian letters via GeoT
    protected String str_conv(String s,int rn){
        // A null column becomes an empty string, and surrounding whitespace is removed before the
        // mapping.
        char c[]=(s==null?"":s).trim().toCharArray();
        for(int i=0;i<c.length;i++) {
            int ri=c[i]-rn;
            // 0xBF and 0xE5 limit the check to 192 to 228, the range GeoT overrides, so the index
            // stays in bounds. For example, code 1040 gives ri 192 and becomes 4304; code 1047
            // gives ri 199, an identity slot, and becomes 199; code 65 gives a negative ri and
            // stays unchanged.
            if(ri>0xBF && ri<0xE5){
                c[i]=(char) GeoT[ri];
            }
        }
        return new String(c);
    }

}

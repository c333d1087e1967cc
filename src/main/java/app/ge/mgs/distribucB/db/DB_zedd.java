/*
 * Keeps the local client, balance and document tables in step. Clients live in klients, with
 * per-group balances (vali) in klients_vl. Document headers live in t_zedd and db_zedd, with their
 * lines in t_qseli and db_qseli, and an unsaved draft sits in the price_/raod_/tanxit_ columns of
 * goods. A draft is filled through cur_goods_add_upd with key_zd 0, turned into a document by
 * load_tmp_qvzedd_SQL and Save_zedd_SQL, then edited, cancelled or deleted, while
 * upd_vali_zedd_save, zedd_gauq and delete_zedd move the client's vali by matching amounts.
 * Changed rows are marked with srv_rd1 above 0, which upd_post_SQl_srv_send clears while stamping
 * key_srv, and xelax_atvrtva and gasufTaveba reset both marks. Freed rows keep STATUS -3 and new
 * ids are max(_id)+1 over rows above -3, so the update-then-insert pattern used throughout
 * overwrites freed rows at that id.
 */
package app.ge.mgs.distribucB.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;

import java.util.ArrayList;
import java.util.Date;

public class DB_zedd extends DB_DAO{
    Context cnt;
    /**
     * rl_fl1 is true when the rlz_type preference is 1, which is also its default; it picks the
     * document type in load_tmp_qvzedd_SQL and the date in upd_date_post_wb_save. fl_sw_srv makes
     * add_gadaxda date payments with dt_gad, and fl_nulovani switches getSaqon from an INNER to a
     * LEFT join, so goods without stock rows are listed too.
     */
    boolean rl_fl1,fl_sw_srv,fl_nulovani;
    /**
     * dt1 starts as the time of construction and is reused as the t document and payment date;
     * add_gadaxda overwrites it with dt_gad when fl_sw_srv is set, so later calls on the same
     * instance see that date too.
     */
    Date dt1,dt_mit,dt_gad;
    public DB_zedd(Context ctx) {
        super(ctx);
        cnt=ctx;
        // These settings are read once here; a preference changed later reaches only a newly
        // constructed instance.
        dt_gad=geo_str_to_date(pref.getString("gad_date",""));
        dt_mit=geo_str_to_date(pref.getString("miw_date",""));
        rl_fl1=pref.getInt("rlz_type",1)==1;
        fl_sw_srv=pref.getBoolean("serv",false);
        fl_nulovani=pref.getBoolean("nulovani", false);
        dt1=new Date();
    }

// ------------------------------------    მომხმარებლების სია -------------------

    public long add_klient(Klient_ob kl_ob) {
        // Returns the new client id, or 0 when the transaction throws; the id is taken from
        // key_rl's block of 10000 ids, and a group-1 balance row is written with it.
        long key_kl=0;
        int key_rl;
        // A key_rl preference that is not a number falls back to block 2, the same as when it is
        // absent.
        try {
            key_rl=new Integer(pref.getString("key_rl","2"));
        }catch (Exception e){
            key_rl=2;
            e.printStackTrace();
        }
        // new client ids are taken from the id range of the current key_rl
        long rl_from=key_rl*10000L,rl_to=(key_rl+1L)*10000L;
        // With key_rl 2 the block is 20000 to 29999: the highest id below 30000 plus one is taken,
        // so a highest client 25004 yields 25005.
        Cursor mx=db.rawQuery("SELECT MAX(_id) as mid FROM klients WHERE _id<"+rl_to,new String[]{});

        if (mx.moveToFirst())
            key_kl =mx.getLong(0)+1;

        // Ids below rl_from+10 are not handed out: a highest id of 15000 from a lower block, or an
        // empty block, gives 20010.
        if(key_kl<rl_from+10)
            key_kl=rl_from+10;
        // When the block is full, so that the next id would reach 30000, the id continues after
        // the largest id in the whole table and leaves the block.
        if(key_kl>=rl_to) {
            mx = db.rawQuery("SELECT MAX(_id) as mid FROM klients", new String[]{});
            if (mx.moveToFirst())
                key_kl = mx.getLong(0) + 1;
        }
        long key_v=1;
        // The balance row id is one past the largest row with arx>=0; rows released by
        // delete_klient carry arx -1 and may already sit at that id.
        mx=db.rawQuery("SELECT MAX(_id) as mid FROM klients_vl WHERE arx>=0",new String[]{});
        if (mx.moveToFirst())
            key_v =mx.getLong(0)+1;


        ContentValues kl_cv=new ContentValues();
        kl_cv.put("_id", key_kl);
        kl_cv.put("sn", kl_ob.getSn());
        kl_cv.put("name_rs",kl_ob.getName_rs());
        kl_cv.put("name", kl_ob.getName_ob());
        kl_cv.put("dgg",kl_ob.getDgg());
        kl_cv.put("misam", kl_ob.getAdrress());
        kl_cv.put("mobile", kl_ob.getMobile1());
        kl_cv.put("sn", kl_ob.getSn());
        // dlt 1 keeps the client inside the dlt>=0 filters of the readers, and srv_rd1 1 marks it
        // as added, so getKlients(1) lists it.
        kl_cv.put("dlt", 1);
        kl_cv.put("srv_rd1", 1);
        kl_cv.put("Sabit", kl_ob.getSabit());
        kl_cv.put("key_rg", kl_ob.getKey_rg());
        kl_cv.put("fasd", kl_ob.getFasd());
        kl_cv.put("key_kt2", kl_ob.getKey_kt2());

        ContentValues kl_v=new ContentValues();
            kl_v.put("key_m", key_kl);
            kl_v.put("key_dg", 1);
            kl_v.put("vali", kl_ob.getVali());
            kl_v.put("arx", 0);

        db.beginTransaction();
        try{
            // An exception from either write returns 0, and endTransaction in finally then
            // discards both writes because setTransactionSuccessful was not reached.
            db.insert("klients",null,kl_cv);
            // If a row already holds id key_v, such as one released by delete_klient, it is
            // overwritten with this client's data; otherwise a new row is inserted.
            if( db.update("klients_vl", kl_v, "_id="+key_v,null)==0)
                db.insert("klients_vl",null,kl_v);
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }finally {
            db.endTransaction();
        }

        return key_kl;
    }

    /**
     * Overwrites the client row and its group-1 balance with kl_ob's fields; returns the number of
     * client rows updated, 0 when none matched or the transaction threw.
     */
    public int update_klient(Klient_ob kl_ob) {
        ContentValues kl_cv=new ContentValues();
        kl_cv.put("_id", kl_ob.getID());
        kl_cv.put("sn", kl_ob.getSn());
        kl_cv.put("name_rs",kl_ob.getName_rs());
        kl_cv.put("name", kl_ob.getName_ob());
        kl_cv.put("dgg",kl_ob.getDgg());
        kl_cv.put("misam", kl_ob.getAdrress());
        kl_cv.put("mobile", kl_ob.getMobile1());
        kl_cv.put("sn", kl_ob.getSn());
        kl_cv.put("Sabit", kl_ob.getSabit());
        kl_cv.put("key_rg", kl_ob.getKey_rg());
        kl_cv.put("key_kt2", kl_ob.getKey_kt2());
        kl_cv.put("fasd", kl_ob.getFasd());


        ContentValues kl_v=new ContentValues();
        kl_v.put("key_m", kl_ob.getID());
        kl_v.put("key_dg", 1);
        kl_v.put("vali", kl_ob.getVali());
        kl_v.put("arx", 0);
        int srv_rd1=0;
        // srv_rd1 records the pending change: 1 after add_klient, 2 or 3 after this method, and 0
        // once upd_post_SQl_srv_send has run.
        Cursor cu=db.rawQuery("SELECT srv_rd1 FROM klients WHERE _id="+kl_ob.getID(),null);
        if(cu.moveToFirst())
            srv_rd1=cu.getInt(0);
        // Keeping the low bit and adding 2 maps 1 and 3 to 3 and maps 0 and 2 to 2, so a client
        // still pending as added stays in getKlients(1), while a sent client that is edited shows
        // up in getKlients(2).
        srv_rd1=srv_rd1%2;
        kl_cv.put("srv_rd1",srv_rd1+2);

        db.beginTransaction();
        int upd_kl;
        try{
            upd_kl= db.update("klients",kl_cv,"_id="+kl_ob.getID(),null);
            // The balance row is matched by client and group 1; when none exists one is inserted,
            // so a client without a group-1 row gets one here.
            if (db.update("klients_vl", kl_v, "key_m=? AND key_dg=1", new String[]{"" + kl_ob.getID()}) == 0)
                db.insert("klients_vl", null, kl_v);
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
        finally {
            db.endTransaction();
        }

        return upd_kl;
    }

    /**
     * Returns -1 without deleting while the client has a t or db header with nsh1 other than 0;
     * headers written by zedd_gauq, delete_zedd and add_gadaxda carry nsh1 0 and do not block.
     * Otherwise returns the number of klients rows deleted, 0 on an exception.
     */
    public int delete_klient(long kl_id) {
       if(db.rawQuery("SELECT _id FROM t_zedd WHERE nsh1!=0 AND key_m="+kl_id,null).moveToFirst())
           return -1;

        if(db.rawQuery("SELECT _id FROM db_zedd WHERE nsh1!=0 AND key_m="+kl_id,null).moveToFirst())
            return -1;

        int upd_kl=0;
        db.beginTransaction();
        try{
            upd_kl= db.delete("klients","_id="+kl_id,null);
            // Balance rows are released instead of deleted: key_m 0, arx -1 and vali 0 take them
            // out of every arx=0 sum, and add_klient may later overwrite one.
            db.execSQL("UPDATE klients_vl SET key_m=0,key_dg=0,arx=-1,vali=0 WHERE key_m="+kl_id);
            db.setTransactionSuccessful();
        }catch (Exception e){
            upd_kl=0;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

        return upd_kl;
    }

    /**
     * Looks only in t_zedd; returns null when the document does not exist, otherwise what
     * getKlient builds for its key_m.
     */
    public Klient_ob getKlient_fr_key_zd(long key_zd) {
        Cursor cu=db.rawQuery("SELECT key_m FROM t_zedd WHERE _id="+key_zd,null);
        Klient_ob kl_ob=null;
        if (cu.moveToFirst()){
            kl_ob=getKlient(cu.getLong(0));
        }
        return kl_ob;
    }

    /**
     * Returns a Klient_ob even when no client with dlt>=0 has this id; then only the vali text is
     * set, to an empty string.
     */
    public Klient_ob getKlient(long kl_id) {
        Klient_ob k_ob=new Klient_ob();
        Cursor cu =db.rawQuery(
                "SELECT k._id,k.sn,k.name_rs,k.name,k.misam,k.dgg as dgg,ifnull(kv.vali,0) as vali,k.sabit,ifnull(k.key_rg,0) as key_rg,ifnull(k.key_kt2,0) as key_kt2,ifnull(r.name,'') as name_rg,ifnull(m.name,'') as name_kt2,k.city,k.shen_my,k.shen_srv,k.mobile,k.fasd\n" +
                        "FROM klients AS k LEFT JOIN (SELECT key_m,sum(vali) as vali FROM klients_vl WHERE arx=0 GROUP BY key_m) AS kv ON k._id=kv.key_m\n" +
                        "LEFT JOIN region as r ON k.key_rg=r._id LEFT JOIN momc_kt2 as m ON k.key_kt2=m._id WHERE k.dlt>=0 AND k._id="+kl_id,null);
        while (cu.moveToNext()){
            k_ob.setID(cu.getLong(0));
            k_ob.setSn(cu.getString(1));
            k_ob.setName_rs(cu.getString(2));
            k_ob.setName_ob(cu.getString(3));
            k_ob.setAdrress(cu.getString(4));
            k_ob.setDgg(cu.getInt(5));
            // vali is the sum of all arx=0 balance rows across groups, rounded to cents: 12.3456
            // becomes round(1234.56)/100 = 12.35.
            k_ob.setVali(Math.round(cu.getDouble(6)*100.)/100.);
            k_ob.setSabit(cu.getInt(7));
            k_ob.setKey_rg(cu.getInt(8));
            k_ob.setKey_kt2(cu.getInt(9));
            k_ob.setName_rg(cu.getString(10));
            k_ob.setName_kt2(cu.getString(11));
            k_ob.setCity1(cu.getString(12));
            k_ob.setShen_my(cu.getString(13));
            k_ob.setShen_srv(cu.getString(14));
            k_ob.setMobile1(cu.getString(15));
            k_ob.setFasd(cu.getDouble(16));
        }
        // The per-group text uses only live, nonzero balances, joined to goods_dg for each group's
        // name.
        cu =db.rawQuery("SELECT a.key_dg,a.vali,b.name FROM klients_vl AS a INNER JOIN goods_dg AS b ON a.key_dg=b._id WHERE a.arx=0 AND a.vali!=0 AND a.key_m="+kl_id,null);
        String vali_ka="";
        double sum_vali=0;
        while (cu.moveToNext()){
            if(vali_ka.length()>0)
                vali_ka+="; ";
            // Entries are joined with "; ", and once at least one exists the total follows after a
            // fixed label; two groups holding 10 and -4 give two entries and a total of 6.
            vali_ka+=cu.getString(2).trim()+"=>"+my_Dec(cu.getDouble(1));
            sum_vali+=cu.getDouble(1);
        }
        if (vali_ka.length()>0)
            vali_ka+=". სულ: => "+my_Dec(sum_vali);
        k_ob.setVali_st(vali_ka);

        return k_ob;
    }

    /**
     * fl 0 lists all live clients with their summed balance and region and category names, ordered
     * by name and address. fl 1 lists clients with odd srv_rd1 (added, 1 or 3) and any other value
     * those with even nonzero srv_rd1 (edited, 2); these two lists carry vali 0 and empty names.
     */
    public ArrayList<Klient_ob> getKlients(int fl) {
        ArrayList<Klient_ob> kl_arr=new ArrayList<Klient_ob>();
        Cursor cu = null;
        if(fl==0){
            cu =db.rawQuery(
                    "SELECT k._id,k.sn,k.name_rs,k.name,k.misam,k.dgg as dgg,ifnull(kv.vali,0) as vali,k.srv_rd1 as srv_rd1,k.sabit,ifnull(k.key_rg,0) as key_rg ,ifnull(k.key_kt2,0) as key_kt2 ,ifnull(r.name,'') as name_rg,ifnull(m.name,'') as  name_kt2,k.key_rl,k.shen_my,k.shen_srv,k.mobile,k.fasd \n" +
                            "FROM klients AS k LEFT JOIN (SELECT key_m,sum(vali) as vali FROM klients_vl WHERE arx=0 GROUP BY key_m) AS kv ON k._id=kv.key_m\n" +
                            "LEFT JOIN region as r ON k.key_rg=r._id LEFT JOIN momc_kt2 as m ON k.key_kt2=m._id WHERE k.dlt>=0 ORDER BY k.name,k.misam",new String[]{});
        }
        else if (fl==1)
            cu=db.rawQuery("SELECT _id,sn,name_rs,name,misam,dgg,0 vali,srv_rd1,sabit,key_rg,key_kt2,'' as name_rg,'' as name_kt2,key_rl,shen_my,shen_srv,mobile,fasd  FROM klients WHERE dlt>=0 AND srv_rd1>0 AND srv_rd1%2=1 ORDER BY _id",new String[]{});
        else
            cu=db.rawQuery("SELECT _id,sn,name_rs,name,misam,dgg,0 vali,srv_rd1,sabit,key_rg,key_kt2,'' as name_rg,'' as name_kt2,key_rl,shen_my,shen_srv,mobile,fasd  FROM klients WHERE dlt>=0 AND srv_rd1>0 AND srv_rd1%2=0",new String[]{});

        while (cu.moveToNext()) {
            Klient_ob k_ob=new Klient_ob();
            k_ob.setID(cu.getLong(0));
            k_ob.setSn(cu.getString(1));
            k_ob.setName_rs(cu.getString(2));
            k_ob.setName_ob(cu.getString(3));
            k_ob.setAdrress(cu.getString(4));
            k_ob.setDgg(cu.getInt(5));
            k_ob.setVali(Math.round(cu.getDouble(6)*100.0)/100.);
            k_ob.setSrv_rd1(cu.getInt(7));
            k_ob.setSabit(cu.getInt(8));
            k_ob.setKey_rg(cu.getInt(9));
            k_ob.setKey_kt2(cu.getInt(10));
            k_ob.setName_rg(cu.getString(11));
            k_ob.setName_kt2(cu.getString(12));
            k_ob.setKey_rl(cu.getInt(13));
            k_ob.setShen_my(cu.getString(14));
            k_ob.setShen_srv(cu.getString(15));
            k_ob.setMobile1(cu.getString(16));
            k_ob.setFasd(cu.getDouble(17));

            kl_arr.add(k_ob);
        }
        return kl_arr;
    }

    /**
     * Reads document lines for sending. fl_tmp 1 and 3 take lines never marked sent (key_srv 0)
     * from t_qseli and db_qseli; 2 and any other value take lines already sent and changed since
     * (key_srv>0, srv_rd1>0). Lines with Zd_id 0, which are freed, are skipped in every case.
     */
    public ArrayList<Goods1> get_saqon_srv(int fl_tmp) {
        ArrayList<Goods1> gd_arr=new ArrayList<Goods1>();
        Cursor cu=null;
        if(fl_tmp==2)
            cu=db.rawQuery("SELECT _id,Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge FROM t_qseli WHERE key_srv>0 AND srv_rd1>0 AND Zd_id>0",new String[0]);
        else if(fl_tmp==1)
            cu=db.rawQuery("SELECT _id,Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge FROM t_qseli WHERE key_srv=0 AND Zd_id>0",new String[0]);
        else if(fl_tmp==3)
            cu=db.rawQuery("SELECT _id,Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge FROM db_qseli WHERE key_srv=0 AND Zd_id>0",new String[0]);
        else
            cu=db.rawQuery("SELECT _id,Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge FROM db_qseli WHERE key_srv>0 AND srv_rd1>0 AND Zd_id>0",new String[0]);

        while (cu.moveToNext()) {
            Goods1 gd_ob=new Goods1();
            gd_ob.setId(cu.getLong(0));
            gd_ob.setKey_srv(cu.getLong(1));
            gd_ob.setKey_p(cu.getLong(2));
            gd_ob.setPrice(cu.getDouble(3));
            gd_ob.setRaod(cu.getDouble(4));
            gd_ob.setTanxit(cu.getDouble(5));
            gd_ob.setStatus1(cu.getInt(6));
            gd_ob.setRsge(cu.getLong(8));

            gd_arr.add(gd_ob);
        }

        return gd_arr;
    }

    /**
     * Lists goods with either the db draft columns (key_zd 0) or the db_qseli line of document
     * key_zd; key_dg>=0 limits the list to that group, a negative key_dg lists all groups.
     */
    public ArrayList<Goods1> get_dabr_Saqon(long key_zd,int key_dg) {
        ArrayList<Goods1> gd_arr=new ArrayList<Goods1>();
        String q="";
        Cursor cu=null;

        if(key_zd==0){
            if(key_dg>=0){
                q=" WHERE key_dg=" +key_dg+" ";
            }
            cu=db.rawQuery("SELECT _id,0 rd1,price1,price_db,raod_db,tanxit_db,BAR_CODE,W_NAME,UNIT_ID,UNIT_TXT,dgg,key_aq,0 _id,0 rsge,0 STATUS,key_pj FROM goods "+q+" ORDER BY W_NAME",new String[0]);
        }else{
            if(key_dg>=0){
                q=" WHERE d.key_dg=" +key_dg+" ";
            }

            // The LEFT JOIN keeps goods without a line in this document; their line columns are
            // NULL, and the try blocks below fall back to 0 when reading one throws.
            cu=db.rawQuery("SELECT d._id,0 rd1,d.price1,c.PRICE,c.QUANTITY,c.AMOUNT,d.BAR_CODE,d.W_NAME,d.UNIT_ID,d.UNIT_TXT,d.dgg,d.key_aq,c._id,c.rsge,c.STATUS,d.key_pj FROM goods AS d LEFT JOIN (SELECT * FROM db_qseli WHERE Zd_id="+ key_zd + ") AS c ON d._id=c.key_p "+q+" ORDER BY d.W_NAME;",new String[0]);
        }

        while (cu.moveToNext()) {
            Goods1 gd_ob=new Goods1();
            gd_ob.setId(cu.getLong(12));
            gd_ob.setKey_p(cu.getLong(0));
            gd_ob.setPrice(cu.getDouble(2));
            try {
                 // Price and amount are rounded to 2 decimals and quantity to 3: 1.23456 becomes
                 // round(1234.56)/1000 = 1.235.
                 gd_ob.setCur_price(Math.round(cu.getDouble(3) * 100.0) / 100.0);
            }catch (Exception e){
                gd_ob.setCur_price(0.);
                e.printStackTrace();
            }
            try {
                gd_ob.setRaod(Math.round( cu.getDouble(4)* 1000.0) / 1000.0);
            }catch (Exception e){
                gd_ob.setRaod(0.);
                e.printStackTrace();
            }
            try {
                gd_ob.setTanxit(Math.round(cu.getDouble(5) * 100.0) / 100.0);
            }catch (Exception e){
                gd_ob.setTanxit(0.);
                e.printStackTrace();
            }
            gd_ob.setBar_code(cu.getString(6));
            gd_ob.setW_name(cu.getString(7));
            gd_ob.setErt_id(cu.getInt(8));
            gd_ob.setErteuli(cu.getString(9));
            gd_ob.setVat_type(cu.getInt(10));
            gd_ob.setAqcizi(0);
            gd_ob.setRsge(cu.getLong(13));
            gd_ob.setStatus1(cu.getInt(14));
            gd_ob.setKey_pj(cu.getInt(15));

            gd_arr.add(gd_ob);
        }
        return gd_arr;
    }

    /**
     * Returns goods for the t draft (key_zd 0) or a t document, with available stock, selling
     * price and the current line values. Stock is SUM(nsh1*QUANTITY) over t_qseli rows with
     * rsge>=0, so rows with nsh1 1 add and document lines with nsh1 -1 subtract. The base price
     * comes from a row with zd_id 0, status 1 and nsh1 1, and a non-empty st_k_price lets
     * price_sab prices for that key override it.
     */
    public ArrayList<Goods1> getSaqon(long key_zd, int key_dg,String st_k_price,int fsab,double fasd_kl, long key_klient_) {
        ArrayList<Goods1> gd_arr=new ArrayList<Goods1>();
        String q="";
        Cursor cu=null;
        String s_inr="INNER";
        if(fl_nulovani)
            s_inr="LEFT";
        double fasd_ob=0.0;
        try {
            // The client's fasd is read only to compare with fasd_kl; a failing query leaves it 0,
            // and fasd_kl then stays in use.
            if(key_klient_>0) {
                cu = db.rawQuery("SELECT fasd FROM klients WHERE _id=" + key_klient_, new String[0]);
                while (cu.moveToNext()) {
                    fasd_ob = cu.getDouble(0);
                }
            }
        }catch (Exception e){
            fasd_ob=0.0;
        }

        // price multiplier: the client's own discount if it could be applied, otherwise the given one
        double fasd_mn=fasd_kl;
        // Example: fasd 5 gives 0.95; when fasd_kl is 1.0, the stored draft or document prices are
        // first rescaled by fasdakleba, and 0.95 applies here only if that succeeds. This read can
        // therefore write to the database.
        if(fasd_ob!=0.0 && Math.abs((1 - fasd_ob / 100.) - fasd_kl) > 0.0005
                && fasdakleba(key_zd, key_dg, 1 - fasd_ob / 100., fasd_kl, key_klient_))
            fasd_mn=1 - fasd_ob / 100.;

        // For the draft no document lines are joined; price_t, raod_t and tanxit_t fill the
        // current-line columns.
        if(key_zd==0){
            if(key_dg>1){
                q="WHERE b.key_dg=" +key_dg+" ";
            }else{
                // Group 1 and below share one list together with goods that have no group.
                q="WHERE b.key_dg<=1 OR (b.key_dg IS NULL)";
            }
            String price="a.price,";
            if(st_k_price.length()>0){
                // The price_sab join goes in front of the WHERE clause, and its key_kl is bound as
                // the query's only argument.
                q=" LEFT JOIN (SELECT key_p,price as price2,k_price FROM price_sab WHERE key_kl=?) as s ON b._id=s.key_p "+q;
                price="ifnull(s.price2,a.price) price,";
            }
            cu=db.rawQuery("SELECT b._id as key_p,a.rd1,"+price+"b.price_t,b.raod_t,b.tanxit_t,b.BAR_CODE,b.W_NAME,b.UNIT_ID,b.UNIT_TXT,b.dgg,b.key_aq,0 _id,0 rsge,0 STATUS,b.price1,b.key_pj,"
                    +  "ifnull(b.Pric_mn,0) Pric_mn,b.price1 as price2,b.k_price,b.kuti"
                    +" FROM goods AS b "+s_inr+" JOIN" +
                    "   (SELECT f.*,g.price FROM (SELECT key_p,SUM(nsh1*QUANTITY) AS rd1 FROM t_qseli WHERE rsge>=0 GROUP BY key_p) AS f " +
                    "   INNER JOIN (SELECT key_p,price FROM t_qseli WHERE zd_id=0 and status=1 and nsh1=1) AS g ON f.key_p=g.key_p) AS a " +
                    "   ON a.key_p=b._id " +q+" ORDER BY b.W_NAME;",st_k_price.length()>0 ? new String[]{st_k_price} : new String[0]);
        }
        else {
            if(key_dg>1){
                q="WHERE d.key_dg=" +key_dg+" ";
            }else{
                q="WHERE d.key_dg<=1 OR (d.key_dg IS NULL)";
            }
            String price="d.price";
            if(st_k_price.length()>0){
                q=" LEFT JOIN (SELECT key_p,price as price2,k_price FROM price_sab WHERE key_kl=?) as s ON d.key_p=s.key_p "+q;
                price="ifnull(s.price2,d.price) price";
            }

            // Stock leaves out the lines of document key_zd itself, so while that document is
            // edited the stock shows as before its own lines; its current line (c) is left-joined,
            // so goods not on it appear with zero price, quantity and amount.
            cu=db.rawQuery(  "SELECT d.key_p,d.rd1,"+price+",ifnull(c.PRICE,0) AS price,ifnull(c.QUANTITY,0) AS raod,ifnull(c.AMOUNT,0) AS tanxit," +
                    "d.BAR_CODE,d.W_NAME,d.UNIT_ID,d.UNIT_TXT,d.dgg,d.key_aq,ifnull(c._id,0) _id,ifnull(c.rsge,0) rsge,ifnull(c.STATUS,0) STATUS,d.price1,d.key_pj,ifnull(d.Pric_mn,0) Pric_mn,d.price1 as price2,d.k_price,d.kuti "
                    +" FROM (SELECT b._id key_p,ifnull(a.rd1,0) rd1,ifnull(a.price,b.price1) price,b.price1,b.BAR_CODE,b.W_NAME,b.UNIT_ID,b.UNIT_TXT,b.dgg,b.key_aq,b.key_dg,b.key_pj,b.Pric_mn,b.k_price,b.kuti FROM goods AS b "+s_inr+" JOIN" +
                    "   (SELECT f.*,g.price FROM (SELECT key_p,SUM(nsh1*QUANTITY) AS rd1 FROM t_qseli WHERE rsge>=0 AND Zd_id!="+ key_zd + " GROUP BY key_p) AS f " +
                    "   INNER JOIN (SELECT DISTINCT key_p,price FROM t_qseli WHERE zd_id=0 and status=1 and nsh1=1) AS g ON f.key_p=g.key_p) AS a " +
                    "   ON a.key_p=b._id) AS d " +
                    "    LEFT JOIN (SELECT * FROM t_qseli WHERE Zd_id="+ key_zd + ") AS c ON d.key_p=c.key_p "+q+" ORDER BY d.W_NAME;",st_k_price.length()>0 ? new String[]{st_k_price} : new String[0]);
        }
        while (cu.moveToNext()) {
            Goods1 gd_ob=new Goods1();
            gd_ob.setId(cu.getLong(12));
            gd_ob.setKey_p(cu.getLong(0));
            gd_ob.setNashti(Math.round(cu.getDouble(1)*100.)/100.);
            gd_ob.setPric_mn(cu.getDouble(17));
            // A stored price of 0 falls back to price1 (column 15).
            gd_ob.setPrice(my_Dec(cu.getDouble(2),2));
            if(gd_ob.getPrice()==0)
                gd_ob.setPrice(my_Dec(cu.getDouble(15),2));

            gd_ob.setCur_price(my_Dec(cu.getDouble(3),2));
            gd_ob.setRaod(my_Dec(cu.getDouble(4),3));
            gd_ob.setTanxit(my_Dec(cu.getDouble(5),2));

            gd_ob.setBar_code(cu.getString(6));
            gd_ob.setW_name(cu.getString(7));
            gd_ob.setErt_id(cu.getInt(8));
            gd_ob.setErteuli(cu.getString(9));
            gd_ob.setVat_type(cu.getInt(10));
            gd_ob.setAqcizi(0);
            gd_ob.setRsge(cu.getLong(13));
            gd_ob.setStatus1(cu.getInt(14));
            gd_ob.setKey_pj(cu.getInt(16));

            // price2 holds price1 without the multiplier.
            gd_ob.setPrice2(my_Dec(cu.getDouble(18),2));
            // The multiplier is applied after the fallback, and Pric_mn acts as a floor: price 10
            // with fasd_mn 0.95 gives 9.5, but a Pric_mn of 9.8 raises it to 9.8.
            gd_ob.setPrice(my_Dec(gd_ob.getPrice()*fasd_mn));

            if(gd_ob.getPric_mn()>gd_ob.getPrice())
                gd_ob.setPrice(my_Dec(gd_ob.getPric_mn()));

            gd_ob.setK_Price(my_Dec(cu.getDouble(19),2));
            gd_ob.setKuti(my_Dec(cu.getDouble(20),3));

            gd_arr.add(gd_ob);
        }
        return gd_arr;
    }

    /**
     * Writes one line of a draft or document and returns false when a step wrote nothing; tbl is
     * the table prefix, t or db.
     */
    public boolean cur_goods_add_upd(Goods1 gd_ob, long key_zd, String tbl) {
        ContentValues cv=new ContentValues();
        Cursor cu=null;
        // For the draft the values live in goods itself, in the columns suffixed with tbl, such as
        // raod_t.
        if(key_zd==0){
            cv.put("price_"+tbl,gd_ob.getCur_price());
            cv.put("raod_"+tbl,gd_ob.getRaod());
            cv.put("tanxit_"+tbl,gd_ob.getTanxit());

            db.beginTransaction();
            int rez=0;
            try{
                rez=db.update("goods",cv,"_id="+gd_ob.getKey_p(),null);
                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
            if(rez<=0)
                return false;
        }
        else
        {
            int st=0;
            long rez=0;

            // The header's STATUS is read first because the last step recodes it to mark the
            // header changed.
            cu=db.rawQuery("SELECT STATUS FROM "+tbl+"_zedd WHERE _id="+key_zd,null);
            if(cu.moveToFirst())
                st=cu.getInt(0);

            if(gd_ob.getId()>0){
                db.beginTransaction();
                try{
                    cv=new ContentValues();
                    // Zero quantity removes the line. A line that already has an rsge value stays
                    // with STATUS -1 and is queued; one without is freed (STATUS -3, Zd_id 0, rsge
                    // -1) so its id can be reused. gd_ob's status is updated to match.
                    if(gd_ob.getRaod()==0){
                        if(gd_ob.getRsge()>0) {
                            gd_ob.setStatus1(-1);
                            cv.put("STATUS",-1);
                            cv.put("srv_rd1",1);
                        }else{
                            gd_ob.setStatus1(-3);
                            cv.put("nsh1",0);
                            cv.put("Zd_id",0);
                            cv.put("STATUS",-3);
                            cv.put("rsge",-1);
                            cv.put("srv_rd1",0);
                        }
                    }
                    else {
                        cv.put("PRICE", gd_ob.getCur_price());
                        cv.put("QUANTITY", gd_ob.getRaod());
                        cv.put("AMOUNT", gd_ob.getTanxit());
                        cv.put("STATUS", gd_ob.getStatus1());
                        cv.put("srv_rd1",1);
                    }
                    rez=db.update(tbl+"_qseli",cv,"_id="+gd_ob.getId(),null);
                    db.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    db.endTransaction();
                }


            }else {
                cv.put("Zd_id", key_zd);
                cv.put("key_p", gd_ob.getKey_p());
                cv.put("PRICE", gd_ob.getCur_price());
                cv.put("QUANTITY", gd_ob.getRaod());
                cv.put("AMOUNT", gd_ob.getTanxit());
                cv.put("STATUS", gd_ob.getStatus1());
                cv.put("rsge", gd_ob.getRsge());
                // nsh1 -1 makes the quantity count against stock in getSaqon.
                cv.put("nsh1", -1);
                cv.put("srv_rd1", 1);

                // A new line takes the id after the highest line that is not freed; the update
                // below overwrites a freed row already at that id, otherwise the line is inserted.
                String q="SELECT max(_id) mid FROM " + tbl + "_qseli WHERE STATUS>-3";

                cu = db.rawQuery(q, new String[]{});
                if (cu.moveToFirst()) {
                    long m_id = cu.getLong(0);
                    m_id++;
                    cv.put("_id", m_id);
                    gd_ob.setId(m_id);
                }

                db.beginTransaction();
                try {
                    rez=db.update(tbl + "_qseli", cv, "_id=" + gd_ob.getId(), null);
                    if(rez==0)
                        rez = db.insert(tbl + "_qseli", null, cv);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
            if(rez>0){
                db.beginTransaction();
                cv=new ContentValues();
                // STATUS becomes its last digit plus 10, marking the header changed: 2 becomes 12,
                // and 12 stays 12.
                cv.put("STATUS", (st%10)+10);
                cv.put("srv_rd1",1);
                try{
                    rez=db.update(tbl+"_zedd",cv,"_id="+key_zd,null);
                    db.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    db.endTransaction();
                }
                if(rez<=0)
                    return false;
            }else
                return false;
        }

        return true;
    }

    /**
     * Frees every db_qseli line and sets every db_zedd header to STATUS -3 and nsh1 -1, without a
     * transaction or checks, and returns true.
     */
    public boolean dabr_zedss_clear() {
        ContentValues cv=new ContentValues();
        cv.put("nsh1",0);
        cv.put("Zd_id",0);
        cv.put("STATUS",-3);
        cv.put("rsge",-1);
        db.update("db_qseli",cv,null,null);

        cv=new ContentValues();
        cv.put("nsh1",-1);
        cv.put("STATUS",-3);
        cv.put("rsge",-1);
        db.update("db_zedd",cv,null,null);

        return true;
    }

    /**
     * Tells whether there is anything to save. For the draft that means goods with a nonzero db
     * quantity when tbl is db, or a nonzero t quantity for any other tbl; for a document it means
     * any row with this Zd_id, so removed lines (-1) count while freed ones, with Zd_id 0, do not.
     */
    public boolean saq_chan_arseb_shemocm(long key_zd, String tbl) {
        boolean ret=false;
        if(key_zd==0) {
            if(tbl.equals("db")){
                if(db.rawQuery("SELECT _id FROM goods WHERE raod_db!=0",new String[0]).moveToFirst()){
                    return true;
                }
            }
            else if(db.rawQuery("SELECT _id FROM goods WHERE raod_t!=0",new String[0]).moveToFirst())
                return true;
        }else {
            String cur_sql = "SELECT _id FROM " + tbl + "_qseli WHERE Zd_id=" + key_zd;
            if (db.rawQuery(cur_sql, new String[0]).moveToFirst())
                ret=true;

        }

        return ret;
    }

    /**
     * Sets the header STATUS and queues it; commits and returns true only when exactly one header
     * matched.
     */
    public boolean zedd_st_update(long key_zd, int i, String tbl) {
        ContentValues cv=new ContentValues();
        cv.put("STATUS",i);
        cv.put("srv_rd1",1);

        db.beginTransaction();
        long rez=0;
        boolean ok=true;
        try{
            rez=db.update(tbl+"_zedd",cv,"_id="+key_zd,null);
            if(rez==1)
                db.setTransactionSuccessful();
            else
                ok=false;
        }catch (Exception e){
            ok=false;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Applies a result to a saved document. First every item's key_p is looked up by trimmed
     * BAR_CODE, and one unknown barcode returns false before anything is written. Then, in one
     * transaction, lines with a negative status are freed, the rest take their rsge, and the
     * header gets rsge_, WNumber, status and krqt 0.
     */
    public boolean upd_Goods_post_wb_save(ArrayList<Goods1> good_arr, long key_zd, long rsge_, String WNumber, int status, String tbl) {
        long key_p=0;
        String goods_tbl="";
        for (Goods1 gd_ob:good_arr) {
            if(tbl=="sh"){
                // For the sh prefix the lookup uses goods_sh unless the db_dz_saqon preference is
                // set.
                goods_tbl=pref.getBoolean("db_dz_saqon",false) ? "" : "_sh";
            }
            String q="SELECT _id FROM goods"+goods_tbl+" WHERE BAR_CODE=?";
            Cursor cu=db.rawQuery(q,new String[]{gd_ob.getBar_code().trim()});
            if(cu.moveToFirst()){
                key_p=cu.getLong(0);
                gd_ob.setKey_p(key_p);
            }else
                return false;
        }

        ContentValues gd_cv = new ContentValues();
        ContentValues cv= new ContentValues();
        cv.put("rsge",rsge_);
        cv.put("W_NUMBER",WNumber);
        cv.put("STATUS",status);
        cv.put("krqt",0);
        cv.put("srv_rd1",1);

        db.beginTransaction();
        boolean ok=true;
        long rez=0;
        try{
            for (Goods1 gd_ob : good_arr) {
                if(gd_ob.getStatus1()<0){
                    ContentValues del_cv=new ContentValues();
                    del_cv.put("nsh1",0);
                    del_cv.put("Zd_id",0);
                    del_cv.put("STATUS",-3);
                    del_cv.put("rsge",-1);
                    del_cv.put("srv_rd1",0);
                    // Lines are matched by product and document rather than by line id, so two
                    // lines of one product in a document would give a count other than 1.
                    rez=db.update(tbl+"_qseli",del_cv,"key_p=? AND Zd_id=?",new String[]{""+ gd_ob.getKey_p(),""+key_zd});
                }else {
                        gd_cv.put("rsge", gd_ob.getRsge());
                        gd_cv.put("srv_rd1",1);
                        rez = db.update(tbl + "_qseli", gd_cv, "key_p=? AND Zd_id=?", new String[]{"" + gd_ob.getKey_p(), "" + key_zd});
                    }
                // Each item must match exactly one row; otherwise the loop stops and
                // endTransaction discards every change made so far.
                if(rez!=1){
                    ok=false;
                    break;
                }
            }

            if(ok) {
                rez = db.update(tbl + "_zedd", cv, "_id=" + key_zd, null);
                if (rez == 1)
                    db.setTransactionSuccessful();
                else
                    ok=false;
            }
        }catch (Exception e){
            ok=false;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * A t document is dated with dt1 when rl_fl1 is set, otherwise with the miw_date preference
     * read in the constructor.
     */
    public boolean upd_date_post_wb_save(long key_zd) {
        if(rl_fl1)
            return upd_date_post_wb_save(key_zd, dt1, "t");
        else
            return upd_date_post_wb_save(key_zd,dt_mit,"t");
    }

    /**
     * db documents take the current time.
     */
    public boolean dabr_upd_date_post_wb_save(long key_zd) {
        return upd_date_post_wb_save(key_zd, new Date(), "db");
    }

    /**
     * Writes d_t, formatted by dt_format, into the header's date; returns true only if exactly one
     * header was updated.
     */
    public boolean upd_date_post_wb_save(long key_zd, Date d_t, String tbl) {
        ContentValues cv=new ContentValues();
        cv.put("date",dt_format.format(d_t));
        long rez=0;
        boolean ok=true;
        db.beginTransaction();
        try{
            rez=db.update(tbl+"_zedd",cv,"_id="+key_zd,null);
            if(rez==1)
                db.setTransactionSuccessful();
            else
                ok=false;
        }catch (Exception e){
            ok=false;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }


        return ok;
    }

    /**
     * Loads one header with its client, region and lines; returns null when the header does not
     * join to an existing client.
     */
    public Cur_zedd_ob getZedd(long key_zd,String tbl) {
        Cur_zedd_ob cur_zob=new Cur_zedd_ob();
        String q="SELECT a._id,a.key_m,a.rsge,a.date,a.type1,a.STATUS,a.W_NUMBER,a.FULL_AMOUNT,b.sn,b.name,b.misam,b.dgg,a.key_dg,a.tanxa,b.key_rg,ifnull(c.name,'') as name_rg,a.krqt,a.promo FROM "+tbl+"_zedd a INNER JOIN klients b ON a.key_m=b._id LEFT JOIN region AS c ON b.key_rg=c._id WHERE a._id="+key_zd;
        Cursor cu=db.rawQuery(
                q,new String[0]);
        if(cu.moveToFirst()){
            cur_zob.setId1(cu.getLong(0));
            cur_zob.setKey_m(cu.getLong(1));
            cur_zob.setRsge(cu.getLong(2));
            cur_zob.setDate1(stdt_TO_Dt(cu.getString(3)));
            cur_zob.setType3(cu.getInt(4));
            cur_zob.setStatus1(cu.getInt(5));
            cur_zob.setZd_nom1(cu.getString(6));
            cur_zob.setTanxit1(cu.getDouble(7));
            cur_zob.setTanxa1(cu.getDouble(13));
            cur_zob.setBuyer_tin(cu.getString(8));
            cur_zob.setBuyer_nm(cu.getString(9));
            // With region_add_address set and a non-empty region name, the address reads as
            // region, a period and the address, such as R1. Main st 5.
            if(pref.getBoolean("region_add_address",false) && cu.getString(15).trim().length()>0)
                cur_zob.setAddress(cu.getString(15).trim()+". "+cu.getString(10));
            else
                cur_zob.setAddress(cu.getString(10));
            int dgg=cu.getInt(11);
            cur_zob.setKey_dg(cu.getInt(12));
            cur_zob.setKrqt(cu.getInt(16));
            cur_zob.setPromo(cu.getInt(17));

            ArrayList<Goods1> gd_arr=new ArrayList<Goods1>();
            // Only Zd_id is filtered, so removed lines (-1) are loaded too, while freed rows no
            // longer carry this Zd_id.
            q="SELECT a._id,a.key_p,a.PRICE,a.QUANTITY,a.AMOUNT,a.STATUS,a.rsge,b.BAR_CODE,b.W_NAME,b.UNIT_ID,b.UNIT_TXT,b.dgg,b.key_aq,b.key_dg FROM "+tbl+"_qseli AS a INNER JOIN goods AS b ON a.key_p=b._id WHERE a.Zd_id="+key_zd;
            cu=db.rawQuery(q,new String[0]);
            while (cu.moveToNext()) {
                Goods1 gd_ob=new Goods1();
                gd_ob.setId(cu.getLong(0));
                gd_ob.setKey_p(cu.getLong(1));

                gd_ob.setPrice(cu.getDouble(2));
                gd_ob.setRaod(cu.getDouble(3));
                gd_ob.setTanxit(cu.getDouble(4));
                gd_ob.setStatus1(cu.getInt(5));
                gd_ob.setRsge(cu.getLong(6));

                gd_ob.setBar_code(cu.getString(7));
                gd_ob.setW_name(cu.getString(8));

                gd_ob.setErt_id(cu.getInt(9));
                // UNIT_TXT is carried only for UNIT_ID 99; other units get an empty text.
                if(cu.getInt(9)==99)
                    gd_ob.setErteuli(cu.getString(10));
                else
                    gd_ob.setErteuli("");
                // The product's VAT type is used only when the client's dgg is 0; otherwise each
                // line gets 1.
                if(dgg==0)
                    gd_ob.setVat_type(cu.getInt(11));
                else
                    gd_ob.setVat_type(1);
                gd_ob.setAqcizi(0);
                gd_ob.setKey_dg(cu.getInt(13));

                gd_arr.add(gd_ob);

            }
            cur_zob.setGoods_list(gd_arr);
            // Type 6 documents get par_id from the first st_zedd row, or 1 when that table is
            // empty; other types get 0.
            if(cur_zob.getType3()==6) {
                cu=db.rawQuery("SELECT rsge FROM st_zedd",new String[0]);
                long rsge=1;
                if(cu.moveToFirst())
                    rsge=cu.getLong(0);

                cur_zob.setPar_id(rsge);
            }else
                cur_zob.setPar_id(0);
        }
        else
            cur_zob=null;

        return cur_zob;
    }

    /**
     * Builds an unsaved document with id 0 from the draft columns of goods and the client's data;
     * Save_zedd_SQL treats id 0 as a new document.
     */
    public Cur_zedd_ob load_tmp_qvzedd_SQL(Klient_ob kl_ob, int key_dg_main_,String tbl) {
        String q="";
        // With saq_dg set, only one goods group is taken: the given group when above 1, otherwise
        // groups up to 1 and ungrouped goods.
        if (pref.getBoolean("saq_dg", false)){
            if(key_dg_main_<=1){
                q=" AND (key_dg<=1 OR (key_dg IS NULL))";
            }
            else
            q=" AND key_dg="+key_dg_main_;
        }

        Cursor cu;
        if(tbl.equals("db"))
            cu=db.rawQuery("SELECT _id,BAR_CODE,W_NAME,UNIT_ID,UNIT_TXT,price_db,raod_db,tanxit_db,dgg,key_aq,key_dg FROM goods WHERE raod_db!=0"+q,new String[0]);
        else
            cu=db.rawQuery("SELECT _id,BAR_CODE,W_NAME,UNIT_ID,UNIT_TXT,price_t,raod_t,tanxit_t,dgg,key_aq,key_dg FROM goods WHERE raod_t!=0"+q,new String[0]);
        Cur_zedd_ob cur_zob=new Cur_zedd_ob();

        ArrayList<Goods1> gd_arr=new ArrayList<Goods1>();
        while (cu.moveToNext()) {
            Goods1 gd_ob=new Goods1();

            gd_ob.setKey_p(cu.getLong(0));
            gd_ob.setBar_code(cu.getString(1));
            gd_ob.setW_name(cu.getString(2));

            gd_ob.setErt_id(cu.getInt(3));
            gd_ob.setErteuli(cu.getString(4));

            gd_ob.setPrice(cu.getDouble(5));
            gd_ob.setRaod(cu.getDouble(6));
            gd_ob.setTanxit(cu.getDouble(7));
            if(kl_ob.getDgg()==0)
                gd_ob.setVat_type(cu.getInt(8));
            else
                gd_ob.setVat_type(1);
            gd_ob.setAqcizi(0);
            gd_ob.setKey_dg(cu.getInt(10));

            gd_arr.add(gd_ob);
        }
        cur_zob.setGoods_list(gd_arr);

        cur_zob.setAddress(kl_ob.getAdrress());
        cur_zob.setBuyer_tin(kl_ob.getSn());
        cur_zob.setBuyer_nm(kl_ob.getName_ob());

        cur_zob.setKey_m(kl_ob.getID());
        // db drafts become type 5 with STATUS 1; t drafts become type 6 with STATUS 2 when rl_fl1
        // is set, else type 2 with STATUS 1.
        if(tbl.equals("db")){
            cur_zob.setType3(5);
            cur_zob.setStatus1(1);
        }
        else if(rl_fl1){
            cur_zob.setType3(6);
            cur_zob.setStatus1(2);
        }
        else{
            cur_zob.setType3(2);
            cur_zob.setStatus1(1);
        }
        return cur_zob;
    }


    /**
     * Saves a header and its lines in one transaction and returns the header id, or -1 on failure.
     * Ids are set before the transaction: lines with id 0 get consecutive ids after the highest
     * line that is not freed, and a header with id 0 gets the id after the highest header that is
     * not freed and counts as new.
     */
    public long Save_zedd_SQL(Cur_zedd_ob cur_zob, int key_dg_main_,String tbl,double fasd) {
        long key_z=0;
        Cursor cu=null;
        String q="SELECT max(_id) mid FROM " + tbl + "_qseli WHERE STATUS>-3";
        cu=db.rawQuery(q,new String[0]);
        long key_q=1;
        if(cu.moveToFirst()){
            // Example: lines that are not freed reach 40 and freed rows 41 to 45 exist; three new
            // lines get 41, 42 and 43, and the update below overwrites those freed rows instead of
            // inserting.
            key_q=cu.getLong(0)+1;
        }
        cu=db.rawQuery("SELECT max(_id) mid FROM " + tbl + "_zedd WHERE STATUS>-3",new String[0]);
        key_z=1;
        if(cu.moveToFirst()){
            key_z=cu.getLong(0)+1;
        }
        boolean new_zedd=false;
        if(cur_zob.getId1()==0){
            cur_zob.setId1(key_z);
            new_zedd=true;
        }else{
            key_z=cur_zob.getId1();
        }
        for (Goods1 gd_ob:cur_zob.getGoods_list()) {
            if(gd_ob.getId()==0 ){
                gd_ob.setId(key_q);
                key_q++;
            }
        }

        db.beginTransaction();
        long rez=0;
        try {
            double _zedd_amount=0;
            int fl_krqt=0;
            for (Goods1 gd_ob : cur_zob.getGoods_list()) {
                ContentValues qval = new ContentValues();
                qval.put("_id", gd_ob.getId());
                qval.put("key_p", gd_ob.getKey_p());
                qval.put("Zd_id", cur_zob.getId1());
                // nsh1 -1 makes these quantities leave stock in getSaqon.
                qval.put("nsh1", -1);
                // A header with negative STATUS forces every line to -1; otherwise lines keep
                // their own status.
                qval.put("STATUS",cur_zob.getStatus1()>=0 ? gd_ob.getStatus1() : -1);
                qval.put("QUANTITY", gd_ob.getRaod());
                qval.put("PRICE", gd_ob.getPrice());
                qval.put("AMOUNT", gd_ob.getTanxit());
                // FULL_AMOUNT is recomputed from the lines being saved, not taken from the header
                // object.
                _zedd_amount+=gd_ob.getTanxit();
                qval.put("rsge", gd_ob.getRsge());
                qval.put("srv_rd1", 1);
                qval.put("key_srv", 0);

                // krqt becomes 1 when any line already has an rsge value.
                if(gd_ob.getRsge()>0)
                    fl_krqt=1;

                rez=db.update(tbl + "_qseli", qval, "_id=" + gd_ob.getId(), null);
                if(rez==0)
                    rez = db.insert(tbl + "_qseli", null, qval);

                // Returning here skips setTransactionSuccessful, so endTransaction in finally
                // discards the lines written so far.
                if (rez <= 0)
                    return -1;
            }
            ContentValues cval = new ContentValues();
            cval.put("_id", cur_zob.getId1());
            cval.put("key_m", cur_zob.getKey_m());
            cval.put("rsge", cur_zob.getRsge());
            try {
                // If formatting the date throws, the date column is left out of the write and the
                // save goes on.
                cval.put("date", dt_format.format(cur_zob.getDate1()));
            }catch (Exception e){
                e.printStackTrace();
            }
            cval.put("type1", cur_zob.getType3());
            cval.put("STATUS", cur_zob.getStatus1());
            cval.put("W_NUMBER", cur_zob.getZd_nom1());
            cval.put("FULL_AMOUNT", _zedd_amount);

            // With avt_gadaxda set, the whole amount is recorded as paid; otherwise tanxa starts
            // at 0.
            cval.put("tanxa",pref.getBoolean("avt_gadaxda",false) ? _zedd_amount : 0);

            cval.put("nsh1", 1);
            cval.put("krqt",fl_krqt);
            cval.put("srv_rd1",1);
            // A new document is not on the server yet: getZedds(1) uploads key_srv=0 only.
            if(new_zedd)
                cval.put("key_srv",0);
            cval.put("key_dg", key_dg_main_);

            if(tbl.equals("t")) {
                cval.put("fasd_proc", fasd);
                // A t document with a zero total is marked promo.
                cval.put("promo",_zedd_amount==0 ? 1 : 0);
            }

            rez = db.update(tbl + "_zedd", cval, "_id=" + key_z, null);
            if(rez==0)
                rez = db.insert(tbl + "_zedd", null, cval);

            if(rez>0) {
                // Once a new document is stored, the draft columns of goods for this prefix are
                // zeroed, which empties the draft.
                if(rez>0 && new_zedd){
                    cval = new ContentValues();
                    cval.put("price_"+tbl,0);
                    cval.put("raod_"+tbl,0);
                    cval.put("tanxit_"+tbl,0);

                    rez=db.update("goods",cval,"raod_"+tbl+"!=0",null);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            rez=-1;
        } finally {
            db.endTransaction();
        }
        if(rez>0){
            // Preference cleanup runs only after a successful save of a new document:
            // tmp_key_m_<tbl> is reset, and for t the fasd_proc8 multiplier goes back to 1.
            if(new_zedd) {
                SharedPreferences.Editor edit = pref.edit();
                try {
                    edit.putLong("tmp_key_m_" + tbl, 0);
                    if(tbl.equals("t")) {
                        edit.putString("fasd_proc8","1");
                        edit.putLong("", cur_zob.getKey_m());
                    }

                    edit.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else
            key_z=-1;
        return key_z;
    }

    /**
     * Returns headers with client and region data, newest first; a missing st_zedd row makes the
     * result empty. rlz_ 0 lists t headers that are not freed, 1 those not yet sent (key_srv 0,
     * STATUS>=0) and 2 sent ones changed since; 3 and 4 give the same two sets for db, and any
     * other value lists db headers that are not freed.
     */
    public ArrayList<Cur_zedd_ob> getZedds(int rlz_) {
        ArrayList<Cur_zedd_ob> cur_arr = new ArrayList<Cur_zedd_ob>();
        long par_key=0;

        Cursor cu = db.rawQuery("SELECT rsge FROM st_zedd", new String[0]);
        if (!cu.moveToFirst())
            return cur_arr;
        par_key = cu.getLong(0);

        if(rlz_==0) {
            cu = db.rawQuery("SELECT a._id,a.key_m,a.rsge,a.date,a.type1,a.STATUS,a.W_NUMBER,a.FULL_AMOUNT,b.sn,b.name,b.misam,a.tanxa,a.krqt,a.key_dg,b.key_rg,ifnull(c.name,'') as name_rg FROM t_zedd as a INNER JOIN klients as b ON a.key_m=b._id LEFT JOIN region AS c ON b.key_rg=c._id WHERE a.STATUS>-3 ORDER BY a._id DESC", null);
        }
        else if(rlz_==1) {
            cu = db.rawQuery("SELECT a._id,a.key_m,a.rsge,a.date,a.type1,a.STATUS,a.W_NUMBER,a.FULL_AMOUNT,b.sn,b.name,b.misam,a.tanxa,a.krqt,a.key_dg,b.key_rg,ifnull(c.name,'') as name_rg FROM t_zedd as a INNER JOIN klients as b ON a.key_m=b._id LEFT JOIN region AS c ON b.key_rg=c._id WHERE a.STATUS>=0 AND a.key_srv=0 ORDER BY a._id DESC", null);
        }
        else if(rlz_==2) {
            cu = db.rawQuery("SELECT a._id,a.key_m,a.rsge,a.date,a.type1,a.STATUS,a.W_NUMBER,a.FULL_AMOUNT,b.sn,b.name,b.misam,a.tanxa,a.krqt,a.key_dg,b.key_rg,ifnull(c.name,'') as name_rg FROM t_zedd as a INNER JOIN klients as b ON a.key_m=b._id LEFT JOIN region AS c ON b.key_rg=c._id WHERE a.STATUS>-3 AND a.srv_rd1>0 AND a.key_srv>0 ORDER BY a._id DESC", null);
        }
        else if(rlz_==3) {
            cu = db.rawQuery("SELECT a._id,a.key_m,a.rsge,a.date,a.type1,a.STATUS,a.W_NUMBER,a.FULL_AMOUNT,b.sn,b.name,b.misam,a.tanxa,a.krqt,a.key_dg,b.key_rg,ifnull(c.name,'') as name_rg FROM db_zedd as a INNER JOIN klients as b ON a.key_m=b._id LEFT JOIN region AS c ON b.key_rg=c._id WHERE a.STATUS>=0 AND a.key_srv=0 ORDER BY a._id DESC", null);
        }
        else if(rlz_==4) {
            cu = db.rawQuery("SELECT a._id,a.key_m,a.rsge,a.date,a.type1,a.STATUS,a.W_NUMBER,a.FULL_AMOUNT,b.sn,b.name,b.misam,a.tanxa,a.krqt,a.key_dg,b.key_rg,ifnull(c.name,'') as name_rg FROM db_zedd as a INNER JOIN klients as b ON a.key_m=b._id LEFT JOIN region AS c ON b.key_rg=c._id WHERE a.STATUS>-3 AND a.srv_rd1>0 AND a.key_srv>0 ORDER BY a._id DESC", null);
        }
        else {
            cu = db.rawQuery("SELECT a._id,a.key_m,a.rsge,a.date,a.type1,a.STATUS,a.W_NUMBER,a.FULL_AMOUNT,b.sn,b.name,b.misam,a.tanxa,a.krqt,a.key_dg,a.srv_rd1,ifnull(c.name,'') as name_rg  FROM db_zedd as a INNER JOIN klients as b ON a.key_m=b._id LEFT JOIN region AS c ON b.key_rg=c._id WHERE a.STATUS>-3 ORDER BY a._id DESC", null);
        }

        while (cu.moveToNext()) {
            Cur_zedd_ob cur_ob=new Cur_zedd_ob();
            cur_ob.setId1(cu.getLong(0));
            cur_ob.setKey_m(cu.getLong(1));
            cur_ob.setRsge( cu.getLong(2));
            cur_ob.setDate1(stdt_TO_Dt(cu.getString(3)));
            cur_ob.setType3(cu.getInt(4));
            cur_ob.setStatus1(cu.getInt(5));
            cur_ob.setZd_nom1(cu.getString(6));
            cur_ob.setTanxit1( cu.getDouble(7));

            cur_ob.setBuyer_tin(cu.getString(8));
            cur_ob.setBuyer_nm(cu.getString(9));
            if(pref.getBoolean("region_add_address",false) && cu.getString(15).trim().length()>0)
                cur_ob.setAddress(cu.getString(15).trim()+". "+cu.getString(10));
            else
                cur_ob.setAddress(cu.getString(10));
            // par_id is the st_zedd rsge for type 6 and 0 for every other type, as in getZedd.
            if (cur_ob.getType3() == 6)
                cur_ob.setPar_id(par_key);
            else
                cur_ob.setPar_id(0);

            cur_ob.setTanxa1(cu.getDouble(11));
            cur_ob.setKrqt(cu.getInt(12));

            cur_ob.setKey_dg(cu.getInt(13));

            // Lines are loaded only when rlz_ is below 1 or above 4, from t_qseli, except that
            // rlz_ 5 reads db_qseli; freed lines (-3) are left out.
            if (rlz_ < 1 || rlz_ > 4) {
                ArrayList<Goods1> gd_arr = new ArrayList<Goods1>();
                String tbl="t";
                if(rlz_==5)
                    tbl="db";
                Cursor cu1 = db.rawQuery("SELECT a._id,a.key_p,a.PRICE,a.QUANTITY,a.AMOUNT,a.STATUS,b.BAR_CODE,b.W_NAME,b.UNIT_ID,b.UNIT_TXT,b.dgg,b.key_aq,a.key_srv,a.srv_rd1 FROM " + tbl + "_qseli AS a INNER JOIN goods AS b ON a.key_p=b._id WHERE a.STATUS>-3 AND a.Zd_id=?", new String[]{String.valueOf(cu.getLong(0))});
                while (cu1.moveToNext()) {
                    Goods1 gd_ob = new Goods1();
                    gd_ob.setId(cu1.getLong(0));
                    gd_ob.setKey_p(cu1.getLong(1));

                    gd_ob.setPrice(cu1.getDouble(2));
                    gd_ob.setRaod(cu1.getDouble(3));
                    gd_ob.setTanxit(cu1.getDouble(4));
                    gd_ob.setBar_code(cu1.getString(6));
                    gd_ob.setW_name(cu1.getString(7));
                    gd_ob.setErt_id(cu1.getInt(8));
                    gd_ob.setErteuli(cu1.getString(9));
                    gd_ob.setVat_type(cu1.getInt(10));
                    gd_ob.setAqcizi(0);
                    gd_ob.setKey_srv( cu1.getLong(12));
                    gd_ob.setSrv_rd1(cu1.getInt(13));

                    gd_arr.add(gd_ob);
                }
                cu1.close();
                cur_ob.setGoods_list(gd_arr);
            }
            cur_arr.add(cur_ob);
        }
        return cur_arr;
    }

    /**
     * Records a payment of gada_sum as a t_zedd row with type1 0, FULL_AMOUNT 0, tanxa gada_sum
     * and a fixed W_NUMBER text, and lowers the client's balance in group key_dg_main_ by the same
     * sum. Returns false only when the transaction throws.
     */
    public boolean add_gadaxda(Klient_ob kl_ob,double gada_sum, int key_dg_main_) {
        String q;
        Cursor cu=db.rawQuery("SELECT max(_id) as id3 FROM t_zedd WHERE STATUS>-3",new String[0]);
        // The payment takes the id after the highest header that is not freed; a freed header at
        // that id is overwritten.
        long max_id=cu.moveToFirst() ? cu.getLong(0)+1 : 1;
        // This replaces the shared dt1, so later calls on this instance also use dt_gad.
        if(fl_sw_srv){
            dt1=dt_gad;
        }

        q="SELECT _id,vali,arx FROM klients_vl WHERE key_m="+kl_ob.getID()+" AND key_dg="+key_dg_main_;
        cu=db.rawQuery(q,null);
        boolean rl_fl=false;
        long key_v=0;
        double vali=0.0;
        if (cu.moveToFirst()){
            key_v=cu.getLong(0);
            rl_fl=true;
            // An archived balance row (arx not 0) counts as 0 and is reset to arx 0 with the new
            // value.
            if(cu.getInt(2)==0)
                vali=cu.getDouble(1);

        }

        ContentValues cv=new ContentValues();
        cv.put("_id", max_id);
        cv.put("key_m", kl_ob.getID());
        cv.put("rsge", 0);
        cv.put("date", dt_format.format(dt1));
        cv.put("type1", 0);
        cv.put("STATUS", 0);
        cv.put("W_NUMBER", "გადახდა");
        cv.put("FULL_AMOUNT", 0);
        cv.put("tanxa", gada_sum);
        // nsh1 0 keeps a payment from blocking delete_klient.
        cv.put("nsh1", 0);
        cv.put("srv_rd1", 1);
        cv.put("key_dg", key_dg_main_);

        ContentValues kl_v=new ContentValues();
        kl_v.put("key_m", kl_ob.getID());
        kl_v.put("key_dg", key_dg_main_);
            // Example: balance 150 and payment 40 give 110.
            kl_v.put("vali", vali - gada_sum);
        kl_v.put("arx", 0);

        db.beginTransaction();
        long res=0;
        try{
            res=db.update("t_zedd",cv,"_id="+max_id,null);
            if(res==0)
                res=db.insert("t_zedd",null,cv);

            if(rl_fl)
                res=db.update("klients_vl",kl_v,"_id="+key_v,null);
            else
                db.insert("klients_vl",null,kl_v);
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }finally {
            db.endTransaction();
        }


        return true;
    }

    /**
     * Moves document key_zd from client key_kl to key_kl_new and shifts fasd_tanxa of balance
     * between them in group key_dg_main_; the header update and both balance writes must succeed,
     * or endTransaction discards them all.
     */
    public boolean upd_klient_zedd(long key_zd, long key_kl_new, long key_kl,double fasd_tanxa,int key_dg_main_, String tbl) {
        // For db documents the amount is negated, so the new client's balance moves the opposite
        // way from t.
        fasd_tanxa=tbl.equals("db") ?  -1.*fasd_tanxa : fasd_tanxa;

        boolean rl_fl=false;
        boolean rl_fl0=false;
        double vali=0.0,vali0=0.0;
        long key_v0=0,key_v=0;
        Cursor cu=db.rawQuery("SELECT _id,vali,arx FROM klients_vl WHERE key_m="+key_kl+" AND key_dg="+key_dg_main_,null);
        if (cu.moveToFirst()){
            key_v0=cu.getLong(0);
            rl_fl0=true;
            if(cu.getInt(2)==0)
                vali0=cu.getDouble(1);
        }

        cu=db.rawQuery("SELECT _id,vali,arx FROM klients_vl WHERE key_dg=" + key_dg_main_ + " AND key_m=" + key_kl_new, null);
        if (cu.moveToFirst()) {
            key_v=cu.getLong(0);
            rl_fl=true;
            if(cu.getInt(2)==0)
                vali=cu.getDouble(1);
        }

        ContentValues cv=new ContentValues();
        cv.put("key_m",key_kl_new);
        cv.put("srv_rd1",1);
        ContentValues kl_v=new ContentValues();
        kl_v.put("key_m",key_kl_new);
        kl_v.put("key_dg",key_dg_main_);
            // Example for t: fasd_tanxa 50, new client balance 10 and old client balance 100 give
            // 60 and 50.
            kl_v.put("vali",vali+fasd_tanxa);
        kl_v.put("arx",0);

        ContentValues kl_v0=new ContentValues();
        kl_v0.put("key_m", key_kl);
        kl_v0.put("key_dg",key_dg_main_);
        kl_v0.put("vali", vali0 - fasd_tanxa);
        kl_v0.put("arx", 0);

        long rez=0;
        db.beginTransaction();
        boolean ok=true;
        try {
            rez=db.update(tbl+"_zedd",cv,"_id=" + key_zd,null);
            if(rez==1) {
                 rez = (rl_fl)?  db.update("klients_vl",kl_v,"_id="+key_v,null) : db.insert("klients_vl",null,kl_v);
                if(rez>0) {
                    rez=(rl_fl0)?    db.update("klients_vl",kl_v0,"_id="+key_v0,null) : db.insert("klients_vl",null,kl_v0);
                    if (rez > 0)
                        db.setTransactionSuccessful();
                    else
                        ok = false;
                }else
                    ok=false;
            }else
                ok=false;
        } catch (Exception e){
            ok=false;
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Returns the header's W_NUMBER, or an empty string when the header does not exist.
     */
    public String load_zedd_nom(long key_zd, String tbl) {
        String zd_nom="";
        String q="SELECT W_NUMBER FROM "+tbl+"_zedd WHERE _id="+key_zd;
        Cursor cu=db.rawQuery(q,null);
        if (cu.moveToFirst()){
            zd_nom=cu.getString(0);
        }
        return zd_nom;
    }

    /**
     * Adds to the client's group balance the unpaid part of the stored FULL_AMOUNT, which is
     * vali_old minus tanxa_nk, with the sign flipped for db. It reads FULL_AMOUNT from the table,
     * so the total has to be written first, as Save_zedd_SQL or upd_sum_tanxa_zedd do.
     */
    public boolean upd_vali_zedd_save(long key_zd,long key_klient,double tanxa_nk,int key_dg_main_,String tbl) {
        double vali_up=tbl.equals("db") ?  -1. : 1.;

        Cursor cu=db.rawQuery("SELECT FULL_AMOUNT FROM "+tbl+"_zedd WHERE _id="+key_zd,null);
        double vali_old=0.0;
        if(cu.moveToFirst())
            vali_old=cu.getDouble(0);

        double vali1=0;
        long key_v=0;
        boolean rl_fl=false;
        cu=db.rawQuery("SELECT _id,vali,arx FROM klients_vl WHERE key_dg="+key_dg_main_+" AND key_m="+key_klient,null);
        if (cu.moveToFirst()) {
            key_v=cu.getLong(0);
            rl_fl=true;
            if(cu.getInt(2)==0)
                vali1=cu.getDouble(1);
        }

        ContentValues cv=new ContentValues();
        cv.put("key_m",key_klient);
        cv.put("key_dg",key_dg_main_);
        // Example: FULL_AMOUNT 100, tanxa_nk 30 and balance 20 give 90 for t and -50 for db.
        cv.put("vali",vali1+vali_up*(vali_old-tanxa_nk));
        cv.put("arx",0);

        db.beginTransaction();
        boolean ok=true;
        long rez=0;
        try {
            rez=(rl_fl) ? db.update("klients_vl",cv,"_id="+key_v,null) : db.insert("klients_vl",null,cv);
            if(rez>0)
            db.setTransactionSuccessful();
            else
                ok=false;
        } catch (Exception e) {
            ok=false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Recomputes FULL_AMOUNT from lines with STATUS>=0, so removed and freed lines no longer
     * count. tanxa follows the total when avt_gadaxda is set, and a zero total sets promo 1.
     * Returns true only if exactly one header was updated.
     */
    public boolean upd_sum_tanxa_zedd(long key_zd, String tbl) {
        double sum_tnx=0.;
        Cursor cu=db.rawQuery("SELECT SUM(AMOUNT) sum_tnx FROM "+tbl+"_qseli WHERE STATUS>=0 AND zd_id=" + key_zd, null);
        if(cu.moveToFirst())
            sum_tnx=cu.getDouble(0);

        ContentValues cv=new ContentValues();
        cv.put("FULL_AMOUNT",sum_tnx);
        boolean avt_gadaxda=false;
        try{
            avt_gadaxda=pref.getBoolean("avt_gadaxda",false);
        }catch (Exception e){
            e.printStackTrace();
            avt_gadaxda=false;
        }
        if(avt_gadaxda)
            cv.put("tanxa",sum_tnx);

        cv.put("promo",sum_tnx==0 ? 1 : 0);
         long rez=0;
        boolean ok=true;
        db.beginTransaction();
        try {
            rez=db.update(tbl+"_zedd", cv, "_id=" + key_zd, null);
            if(rez==1) {
                db.setTransactionSuccessful();
            }
            else
                ok=false;
        } catch (Exception e) {
            ok=false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Cancels a document: the header gets STATUS -2, its lines get nsh1 0 so they stop counting in
     * stock, and the client's balance is reversed. Each step must update at least one row, so a
     * missing header or a document without lines returns false with nothing changed.
     */
    public boolean zedd_gauq(long key_zd, String tbl) {
        long key_m=0;
        double fsa=0.0,tanxa=0.0;
        int dg=1;

        Cursor cu=db.rawQuery("SELECT key_m,FULL_AMOUNT,tanxa,key_dg FROM "+tbl+"_zedd WHERE _id="+key_zd,null);
        if(cu.moveToFirst()){
            // A missing header leaves key_m 0 and dg 1; the header update below then matches
            // nothing and the method returns false.
            key_m=cu.getInt(0);
            fsa=cu.getDouble(1);
            tanxa=cu.getDouble(2);
            dg=cu.getInt(3);
        }

        boolean rl_fl=false;
        double vali=0.0;
        long key_v=0;
        cu=db.rawQuery("SELECT _id,vali,arx FROM klients_vl WHERE key_dg="+dg+" AND key_m="+key_m,null);
        if (cu.moveToFirst()) {
            key_v=cu.getLong(0);
            rl_fl=true;
            if(cu.getInt(2)==0)
                vali=cu.getDouble(1);
        }
        ContentValues kl_cv=new ContentValues();
        kl_cv.put("key_m",key_m);
        kl_cv.put("key_dg",dg);
        // This reverses upd_vali_zedd_save: for t, balance 90 with FULL_AMOUNT 100 and tanxa 30
        // goes back to 20.
        if(tbl.equals("db"))
            vali=vali+fsa-tanxa;
        else
            vali=vali-fsa+tanxa;
        kl_cv.put("vali",vali);
        kl_cv.put("arx",0);

        ContentValues cv=new ContentValues();
        cv.put("STATUS",-2);
        cv.put("nsh1",0);
        cv.put("srv_rd1",1);

        ContentValues q_cv=new ContentValues();
        q_cv.put("nsh1",0);
        q_cv.put("srv_rd1",1);

        long rez=0;
        boolean ok=true;
        db.beginTransaction();
        try {
            rez=db.update(tbl+"_zedd", cv, "_id=" + key_zd, null);
            if(rez==1) {
                rez=db.update(tbl+"_qseli", q_cv, "zd_id=" + key_zd, null);
                if(rez>=1) {
                    rez=rl_fl ?  db.update("klients_vl", kl_cv, "_id="+key_v, null) : db.insert("klients_vl",null,kl_cv);
                    if(rez>0)
                    db.setTransactionSuccessful();
                    else
                        ok=false;
                }else
                    ok=false;
            }else
                ok=false;
        } catch (Exception e) {
            ok=false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Frees a header (STATUS -3) and its lines and reverses its effect on the client's balance;
     * the header's STATUS is not checked before freeing.
     */
    public boolean delete_zedd(long key_zd,String tb) {
        Cursor cu=db.rawQuery("SELECT key_m,FULL_AMOUNT,tanxa,key_dg,STATUS FROM "+tb+"_zedd WHERE _id="+key_zd,null);
        long key_kl=0;
        int dg=1,st=0;
        double fsa=0.,tanxa=0.;
        if (cu.moveToFirst()) {
            key_kl=cu.getInt(0);
            fsa=cu.getDouble(1);
            tanxa=cu.getDouble(2);
            dg=cu.getInt(3);
            st=cu.getInt(4);
        }

        double vali=0.0;
        boolean rl_fl=false;
        long key_v=0;
        cu=db.rawQuery("SELECT _id,vali,arx FROM klients_vl WHERE key_dg="+dg+" AND key_m="+key_kl,null);
        if (cu.moveToFirst()) {
            key_v=cu.getLong(0);
            rl_fl=true;
            if(cu.getInt(2)==0)
                vali=cu.getDouble(1);
        }

        ContentValues vl_cv=new ContentValues();
        vl_cv.put("key_m",key_kl);
        vl_cv.put("key_dg",dg);
        // The same reversal as cancelling applies. For a payment record (FULL_AMOUNT 0, tanxa 40)
        // on t, the balance goes up by 40, undoing add_gadaxda. A cancelled document (STATUS -2)
        // was already reversed by zedd_gauq, so its balance stays.
        if(st==-2)
            vl_cv.put("vali",vali);
        else if(tb.equals("db"))
            vl_cv.put("vali",vali+fsa-tanxa);
        else
            vl_cv.put("vali",vali-fsa+tanxa);

        vl_cv.put("arx",0);

        ContentValues cv=new ContentValues();
        cv.put("STATUS",-3);
        cv.put("nsh1",0);
        cv.put("srv_rd1",0);

        ContentValues q_cv=new ContentValues();
        q_cv.put("nsh1",0);
        q_cv.put("Zd_id",0);
        q_cv.put("STATUS",-3);
        q_cv.put("rsge",-1);
        q_cv.put("srv_rd1",0);

        long rez=0;
        boolean ok=true;
        db.beginTransaction();
        try {
            rez=db.update(tb+"_zedd", cv, "_id=" + key_zd, null);
            if(rez==1) {
                // A header with FULL_AMOUNT 0, such as a payment, may have no lines, so the line
                // step counts as done instead of failing on zero rows.
                rez=(fsa==0.) ?  1 : db.update(tb+"_qseli", q_cv, "zd_id=" + key_zd, null);
                if(rez>=1) {
                    rez=rl_fl ?  db.update("klients_vl",vl_cv,"_id="+key_v,null) : db.insert("klients_vl",null,vl_cv);
                    if(rez>0)
                    db.setTransactionSuccessful();
                    else
                        ok=false;
                }else
                    ok=false;
            }else
                ok=false;
        } catch (Exception e) {
            ok=false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Returns true only when no t or db header with STATUS>=0 and no client has srv_rd1 above 0;
     * lines are not checked here.
     */
    public boolean getSrvAutvZeddShemocmeba() {
            if(db.rawQuery("SELECT key_srv FROM t_zedd WHERE srv_rd1>0 AND STATUS>=0",null).moveToFirst())
                return false;
            if(db.rawQuery("SELECT srv_rd1 FROM klients WHERE srv_rd1>0",null).moveToFirst())
                return false;

           if(db.rawQuery("SELECT key_srv FROM db_zedd WHERE srv_rd1>0 AND STATUS>=0",null).moveToFirst())
                return false;

        return true;
    }

    /**
     * Marks pending rows as sent. rlz_ 1 covers clients only and moves srv_rd1 into key_srv, which
     * keeps whether each was added (1 or 3) or edited (2) for xelax_atvrtva; any other value
     * stamps headers and lines of both prefixes with key_srv 1.
     */
    public boolean upd_post_SQl_srv_send(int rlz_) {
        boolean ok=true;
        db.beginTransaction();
        try{
            if(rlz_!=1){
                db.execSQL("UPDATE t_zedd SET key_srv=1,srv_rd1=0 WHERE srv_rd1>0");
                db.execSQL("UPDATE t_qseli SET key_srv=1,srv_rd1=0 WHERE srv_rd1>0");

                db.execSQL("UPDATE db_zedd SET key_srv=1,srv_rd1=0 WHERE srv_rd1>0");
                db.execSQL("UPDATE db_qseli SET key_srv=1,srv_rd1=0 WHERE srv_rd1>0");
            }else
                db.execSQL("UPDATE klients SET key_srv=srv_rd1,srv_rd1=0 WHERE srv_rd1>0");

            db.setTransactionSuccessful();
        }catch (Exception e){
            ok=false;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Renumbers clients whose ids fall below klient_lim and carries the change into klients_vl,
     * t_zedd and db_zedd. Returns an empty string on success or when nothing has to move,
     * otherwise the error message. kl_arr must hold at least one client, since its first element
     * seeds min and max.
     */
    public String upd_klient_ids(ArrayList<Klient_ob> kl_arr, long klient_lim, long zdd_lim, long rl_max) {

        long min=kl_arr.get(0).getID();
        long max=kl_arr.get(0).getID();
        for (Klient_ob k_ob:kl_arr){
            if(k_ob.getID()<min)
                min=k_ob.getID();
            if(k_ob.getID()>max)
                max=k_ob.getID();
        }
        if(min<klient_lim){
            // Every listed client moves by one shift, so their order is kept: ids 5, 7 and 9 with
            // klient_lim 100 become 100, 102 and 104. When klient_lim plus the count passes
            // rl_max, the lowest id goes to rl_max instead.
            long id_shift=klient_lim-min;
            if(klient_lim+kl_arr.size()>rl_max)
                id_shift=rl_max-min;
            db.beginTransaction();
            try {
                for (Klient_ob k_ob:kl_arr){
                    // k_n1 records the new id and k_n2 the old one in all four tables, so the
                    // later steps can work by set-based updates and be undone.
                    k_ob.setK_n1(k_ob.getID()+id_shift);
                    ContentValues cv=new ContentValues();
                    cv.put("k_n1",k_ob.getK_n1());
                    cv.put("k_n2",k_ob.getID());
                    db.update("klients",cv,"_id="+k_ob.getID(),null);
                    db.update("klients_vl",cv,"key_m="+k_ob.getID(),null);
                    db.update("t_zedd",cv,"key_m="+k_ob.getID(),null);
                    db.update("db_zedd",cv,"key_m="+k_ob.getID(),null);
                }
                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
                return e.getMessage();
            }finally {
                db.endTransaction();
            }



            db.beginTransaction();
            try {
                // Shifted clients are first moved up by 10000000, so the next step does not set an
                // _id that a client not yet renamed still holds.
                db.rawQuery("UPDATE klients SET _id=_id+10000000 WHERE k_n1>0",null).moveToFirst();
                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
                return e.getMessage();
            }finally {
                db.endTransaction();
            }

            db.beginTransaction();
            boolean err=false;
            String err_txt="";
            try {
                db.rawQuery("UPDATE klients SET _id=k_n1 WHERE k_n1>0",null).moveToFirst();
                db.rawQuery("UPDATE klients_vl SET key_m=k_n1 WHERE k_n1>0",null).moveToFirst();
                db.rawQuery("UPDATE t_zedd SET key_m=k_n1 WHERE k_n1>0",null).moveToFirst();
                db.rawQuery("UPDATE db_zedd SET key_m=k_n1 WHERE k_n1>0",null).moveToFirst();
                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
                err_txt=e.getMessage();
                err=true;
            }finally {
                db.endTransaction();
            }

            // On failure the klients ids are restored from k_n2 and the message is returned.
            if(err){
                db.beginTransaction();
                try {
                    db.rawQuery("UPDATE klients SET _id=k_n2 WHERE k_n1>0",null).moveToFirst();
                    db.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    db.endTransaction();
                }
                return err_txt;
            }else{
                db.beginTransaction();
                try {
                    // On success the markers are cleared, so the k_n1>0 filters of a later run see
                    // only their own rows.
                    db.rawQuery("UPDATE klients_vl SET k_n1=0,k_n2=0 WHERE k_n1>0",null).moveToFirst();
                    db.rawQuery("UPDATE db_zedd SET k_n1=0,k_n2=0 WHERE k_n1>0",null).moveToFirst();
                    db.rawQuery("UPDATE t_zedd SET k_n1=0,k_n2=0 WHERE k_n1>0",null).moveToFirst();
                    db.rawQuery("UPDATE klients SET k_n1=0,k_n2=0 WHERE k_n1>0",null).moveToFirst();
                    db.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                    return e.getMessage();
                }finally {
                    db.endTransaction();
                }

                return "";
            }
        }

        return "";
    }

    /**
     * Queues everything again: every header and line of both prefixes, freed ones included, gets
     * srv_rd1 1 and key_srv 0, and clients marked as sent get their pending kind back from
     * key_srv.
     */
    public boolean xelax_atvrtva() {
        boolean ok=true;
        ContentValues cv=new ContentValues();
        cv.put("srv_rd1",1);
        cv.put("key_srv",0);

        ContentValues cv_q=new ContentValues();
        cv_q.put("srv_rd1",1);
        cv_q.put("key_srv",0);

        db.beginTransaction();
        try {
            db.update("t_zedd",cv,null,null);
            db.update("db_zedd",cv,null,null);

            db.update("t_qseli",cv_q,null,null);
            db.update("db_qseli",cv_q,null,null);

            db.execSQL("UPDATE klients SET srv_rd1=key_srv,key_srv=0 WHERE key_srv>0");

            db.setTransactionSuccessful();
        }catch (Exception e){
            ok=false;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Returns true when no t line or header with STATUS>=0 is marked sent (key_srv>0); db tables
     * are not checked.
     */
    public boolean getSrvAtvirtZeddShemocmeba() {
        if(db.rawQuery("SELECT key_srv FROM t_qseli WHERE key_srv>0 AND Zd_id>0 AND STATUS>=0",null).moveToFirst())
            return false;
        if(db.rawQuery("SELECT key_srv FROM t_zedd WHERE key_srv>0 AND STATUS>=0",null).moveToFirst())
            return false;

        return true;
    }

    /**
     * Clears both marks on t and db headers and lines with STATUS>=0 and on every client, leaving
     * cancelled (-2) and freed (-3) rows as they are.
     */
    public boolean gasufTaveba() {
        boolean ok=false;
        ContentValues cv=new ContentValues();
        cv.put("srv_rd1",0);
        cv.put("key_srv",0);

        ContentValues cv_q=new ContentValues();
        cv_q.put("srv_rd1",0);
        cv_q.put("key_srv",0);

        ContentValues cv_kl=new ContentValues();
        cv_kl.put("key_srv",0);
        cv_kl.put("srv_rd1",0);

        db.beginTransaction();
        try {
            db.update("t_zedd",cv,"STATUS>=0",null);
            db.update("db_zedd",cv,"STATUS>=0",null);

            db.update("t_qseli",cv_q,"STATUS>=0",null);
            db.update("db_qseli",cv_q,"STATUS>=0",null);

            db.update("klients",cv_kl,null,null);

            db.setTransactionSuccessful();
            ok=true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

        return ok;
    }

    /**
     * Stores gd_ob's current price for its product and the key st_k_price in price_sab, updating
     * the existing pair or inserting it; getSaqon then uses it in place of the base price. Errors
     * are only printed.
     */
    public void update_sab_price(Goods1 gd_ob, String st_k_price) {
        ContentValues k_price=new ContentValues();
        k_price.put("key_p",gd_ob.getKey_p());
        k_price.put("price",gd_ob.getCur_price());
        k_price.put("key_kl",st_k_price);

        db.beginTransaction();
        try {
            long rez=db.update("price_sab",k_price,"key_p="+gd_ob.getKey_p()+" AND key_kl=?",new String[]{st_k_price});
            if(rez==0)
                rez=db.insert("price_sab",null,k_price);

            db.setTransactionSuccessful();
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            db.endTransaction();
        }

    }

    /**
     * Returns the client's sabit value, or 0 for an unknown id.
     */
    public int get_sabit_fl(long kl_id) {
        Cursor cu=db.rawQuery("SELECT sabit FROM klients WHERE _id="+kl_id,null);
        if (cu.moveToFirst())
            return cu.getInt(0);
        else
            return 0;
    }

    /**
     * Zeroes amounts. For the draft, tanxit of the prefix is zeroed for goods with positive
     * quantity. For a document, every line amount is zeroed, the header is marked promo and
     * changed, and tanxa is zeroed when avt_gadaxda is set; FULL_AMOUNT keeps its stored value.
     * The returned text is empty in every case.
     */
    public String promo(long key_zd,String tbl) {
        ContentValues cv=new ContentValues();
        String err_txt="";

        if(key_zd==0){
                db.beginTransaction();
                try {
                    db.execSQL("UPDATE goods SET tanxit_" + tbl + "=0 WHERE raod_" + tbl + ">0");
                    db.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    db.endTransaction();
                }

        }else {
            Cursor cu = db.rawQuery("SELECT STATUS FROM " + tbl + "_zedd WHERE _id=" + key_zd, null);
            int st = 0;
            if (cu.moveToFirst())
                st = cu.getInt(0);
            boolean avt_gadaxda=false;
            try {
                avt_gadaxda=pref.getBoolean("avt_gadaxda",false);
            }catch (Exception e){
                e.printStackTrace();
            }

            db.beginTransaction();
            try {
                String tanxa_set=avt_gadaxda ? ",tanxa=0" : "";
                db.execSQL("UPDATE " + tbl + "_qseli SET AMOUNT=0 WHERE Zd_id=" + key_zd);
                // STATUS is recoded as its last digit plus 10, as in cur_goods_add_upd, and
                // srv_rd1 1 queues the header.
                db.execSQL("UPDATE " + tbl + "_zedd SET promo=1,STATUS=" + ((st % 10) + 10)+",srv_rd1=1"+tanxa_set+" WHERE _id="+key_zd);

                db.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }

        return err_txt;
    }

    /**
     * Rescales t prices within one goods group from multiplier fasd_old to fasd_1_t, and returns
     * false if the update throws. The factor is their ratio: going from 1.0 to 0.95 multiplies
     * price and amount by 0.95, and from 0.95 to 0.9 by about 0.947.
     */
    public boolean fasdakleba(long key_zd, int key_dg_main_, double fasd_1_t, double fasd_old, long key_kl) {
        String dg;
        // A group above 1 selects exactly that group; otherwise groups up to 1 are taken.
        if (key_dg_main_>1)
            dg=" AND key_dg="+key_dg_main_;
        else
            dg=" AND key_dg<=1";

        boolean ok=true;
        if(key_zd==0){
            db.beginTransaction();
            try {
                db.execSQL("UPDATE goods SET price_t=price_t*"+(fasd_1_t/fasd_old)+",tanxit_t=tanxit_t*"+(fasd_1_t/fasd_old)+" WHERE raod_t>0" + dg);
                db.setTransactionSuccessful();
            }catch (Exception e){
                ok=false;
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
            // For the draft, the new multiplier is stored in fasd_proc8 and the client in
            // mimd_key_m1, even when the update failed.
            SharedPreferences.Editor edit=pref.edit();
            edit.putString("fasd_proc8", "" + my_Dec(fasd_1_t,4));
            edit.putLong("mimd_key_m1",key_kl);
            edit.commit();

        }else{
            db.beginTransaction();
            try {
                // For a document, only lines whose product is in the group are rescaled and
                // queued, and the header is marked changed and keeps the multiplier in fasd_proc.
                db.execSQL("UPDATE t_qseli SET PRICE=PRICE*" + (fasd_1_t / fasd_old) + ",AMOUNT=AMOUNT*" + (fasd_1_t / fasd_old) + ",srv_rd1=1 WHERE zd_id=" + key_zd+" AND key_p IN (SELECT _id FROM goods WHERE 1"+dg+")");
                db.execSQL("UPDATE t_zedd SET STATUS=STATUS % 10 + 10,fasd_proc="+my_Dec(fasd_1_t,4)+" WHERE _id=" + key_zd);
                db.setTransactionSuccessful();
            }catch (Exception e){
                ok=false;
                e.printStackTrace();
            }finally {
                db.endTransaction();
            }
        }

        return ok;
    }

    /**
     * Returns the multiplier saved on a t document, or 0 when the document does not exist.
     */
    public double get_fasd_proc(long key_zd) {
        Cursor cu=db.rawQuery("SELECT fasd_proc FROM t_zedd WHERE _id="+key_zd,null);
        if(cu.moveToFirst())
            return cu.getDouble(0);
        else
            return 0;
    }

    /**
     * Checks the totals of t documents with STATUS>=0 against the given ones and returns an error
     * text, empty when all agree. Line amounts, tanxa and quantities may differ by up to 0.01, but
     * the document count must match exactly, and only documents with at least one line are
     * counted.
     */
    public String atv_shem(double fs_am_za, double fs_txa, double fs_rd, int zd_cou, ArrayList<Klient_ob> kl_a) {
        String err_text="";
        Cursor cu=db.rawQuery("SELECT sum(tanxa_2) tanxa_2,sum(tanxa) tanxa,sum(raod) raod,count(_id) rd1 " +
                "FROM (SELECT _id,sum(AMOUNT) tanxa_2,sum(tanxa) tanxa,sum(QUANTITY) raod from (SELECT a._id,a.tanxa,b.AMOUNT,b.QUANTITY " +
                "FROM t_zedd as a INNER JOIN t_qseli as b on a._id=b.Zd_Id WHERE a.Status>=0) as c GROUP BY _id) as d",null);
        double fs_tx=0.0,fs_rd1=0,fs_rd2=0;
        int rd=0;
        if(cu.moveToFirst()){
            fs_tx=cu.getDouble(0);
            fs_rd1=cu.getDouble(1);
            fs_rd2=cu.getDouble(2);
            rd=cu.getInt(3);
        }
        if(Math.abs(fs_tx-fs_am_za)>0.01  || Math.abs(fs_rd1-fs_txa)>0.01 || Math.abs(fs_rd2-fs_rd)>0.01 || zd_cou!=rd) {
            err_text="მონაცემთა გადაცემა სრულად ვერ შსრულდა ცადეთ ხელახლა. ";
        }

        if(kl_a.size()>0){
            // Each listed client whose stored sn differs from the given one is queued again with
            // srv_rd1 1 and named in the text.
            for (Klient_ob kl_ob1:kl_a) {

                cu=db.rawQuery("SELECT sn FROM klients WHERE _id="+kl_ob1.getID(),null);
                if(cu.moveToFirst()){
                    String sn=cu.getString(0).trim();
                    if (!kl_ob1.getSn().trim().equals(sn)) {
                        err_text += sn + " მეწარმე ვერ მოინახა. ";
                        db.execSQL("UPDATE klients SET srv_rd1=1 WHERE _id="+kl_ob1.getID());
                    }
                }
            }
        }
        return err_text;
    }

    /**
     * Compares local clients by id with the two given lists; a match with the same trimmed sn
     * clears both marks. The first id match with a different sn returns an error text at once and
     * leaves the marks already cleared in place; an empty result means no mismatch.
     */
    public String atv_kl_shem(ArrayList<Klient_ob> tmp_klient_arr, ArrayList<Klient_ob> srv_klient_arr, ArrayList<Klient_ob> srvreda_klient_arr) {
        for (Klient_ob tmp_ob:tmp_klient_arr) {
            for (Klient_ob srv_ob : srv_klient_arr) {
                if(tmp_ob.getID()==srv_ob.getID()){
                    if(tmp_ob.getSn().trim().equals(srv_ob.getSn().trim())){
                        db.execSQL("UPDATE klients SET key_srv=0,srv_rd1=0 WHERE _id="+tmp_ob.getID());
                        // continue moves only to the next entry of the inner list, so a later
                        // entry with the same id is still compared.
                        continue;
                    }

                    return "კლიენტის დამატებისას მოხდა შეცდომა";
                }
            }
            for (Klient_ob srv_ob : srvreda_klient_arr) {
                if(tmp_ob.getID()==srv_ob.getID()){
                    if(tmp_ob.getSn().trim().equals(srv_ob.getSn().trim())){
                        db.execSQL("UPDATE klients SET key_srv=0,srv_rd1=0 WHERE _id="+tmp_ob.getID());
                        continue;
                    }
                    return "კლიენტის რედაქტირებისას მოხდა შეცდომა";
                }
            }
        }
        return "";
    }

    /**
     * Total balance of the client over all groups with arx 0, without the rounding getKlient
     * applies.
     */
    public Double getVali(long kl_id) {
        Double vali=0.0;
        Cursor cu=db.rawQuery("SELECT SUM(vali) as vali FROM klients_vl WHERE arx=0 AND key_m="+kl_id,null);
        if(cu.moveToFirst())
            vali=cu.getDouble(0);
        return vali;
    }

    /**
     * Returns the next client id: with fl 1, one past the highest id strictly between rl_from+10
     * and the end of key_rl's block, otherwise one past the highest id in the table. When no such
     * id exists the result is rl_from+10, for example 30010 for key_rl 3.
     */
    public long getMax_id_rl(long key_rl, int fl) {
        long max_id=0;
        String q="";
        long rl_from=key_rl*10000,rl_to=(key_rl+1)*10000;
        if(fl==1)
            q=" WHERE _id>"+(rl_from+10L)+" AND _id<"+rl_to;
        Cursor cu=db.rawQuery("SELECT MAX(_id) as _id FROM klients"+q,null);
        if(cu.moveToFirst() && !cu.isNull(0)){
            max_id=cu.getLong(0)+1;
            return max_id;
        }
        max_id=rl_from+10L;
        return max_id;
    }
}

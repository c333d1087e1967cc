/*
 * Keeps the app's SQLite data through the db handle and pref settings inherited from DB_zedd. Most
 * reads walk a cursor row by row into app objects, and most single-row writes are upserts: update
 * the keyed row, then insert it when no row changed. upd_Goods_post_wb_save,
 * upd_datv_post_SQl_srv_send and cham_Ws each run in one transaction that is committed only when
 * no step fails, so a mismatch leaves their tables as they were. The transport waybill lines live
 * in st_qseli: get_goods(11 or 12) rebuilds them, update_chan edits them, getSat builds the
 * waybill to send, and upd_Goods_post_wb_save files them under st_zedd row 1. The field sh_zd is
 * shared state, so get_zedd(…,14) must run before get_goods(14, 0), chan_shemocmeba(14) and
 * clear_db_kont(14,3).
 */
package app.ge.mgs.distribucB.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Goods_dg_ob;
import app.ge.mgs.distribucB.ob.Goods_pj_ob;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucB.ob.List_1_ob;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucB.ob.List_4_ob;
import app.ge.mgs.distribucB.ob.Region_ob;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Reference lists, goods catalogues, rs.ge codes and the working tables of New_Zednadebi: par_1
 * 11-13 st_zedd/st_qseli (transport waybill), 14 sh_zedd/sh_qseli (internal transfer), 18
 * dabr_kont/dabr_kont_zd (return against rs.ge sales), 22 datvirtva (loading).
 */
public class DB_err extends DB_zedd {
    // element lists of get_elements 1..5, and the objects of get_objeqts 1..4
    private static final String[] el_tbl = {"", "ert_txts", "pr_jg", "goods_dg", "momc_kt2", "region"};
    /**
     * Both arrays are indexed directly by the caller's code. Index 0 is a blank placeholder, so
     * the codes start at 1, and a code past the end throws ArrayIndexOutOfBoundsException. Only
     * these fixed names are ever put into SQL text, so no caller string reaches a table name.
     */
    private static final String[] ob_tbl = {"", "region", "momc_kt2", "pr_jg", "goods_dg"};
    /**
     * The internal transfer this instance loaded last through get_zedd(…,14). New_Zednadebi keeps
     * one instance, so chan_shemocmeba(14) and clear_db_kont(14,3) act on the document it shows.
     */
    private long sh_zd = 0;

    /**
     * Passes the context on to DB_zedd, which supplies the db handle and pref used by every method
     * here.
     */
    public DB_err(Context ctx) {
        super(ctx);
    }

// ------------------------------------    rs.ge codes -------------------

    public void save_upd_err(int id, String text, int type) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("text1", text);
        cv.put("type1", type);
        // Upsert by _id. The update runs first, and the insert runs only when it changed no row,
        // so saving the same code twice leaves one row with the newer text and type.
        if (db.update("errors", cv, "_id=?", new String[]{"" + id}) == 0)
            db.insert("errors", null, cv);
    }

    /**
     * The stored text of an rs.ge error code; the code itself when it is not stored.
     */
    public String get_err_vl(int code) {
        Cursor cu = db.rawQuery("SELECT text1 FROM errors WHERE _id=?", new String[]{"" + code});
        // A stored text has its surrounding blanks trimmed before it is returned.
        if (cu.moveToFirst())
            return cu.getString(0).trim();
        // A missing code comes back as its own digits, so code 42 with no row gives the string
        // "42".
        return "" + code;
    }

    public void save_upd_ert(int id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("NAME", name);
        // Same upsert as save_upd_err, for the unit texts that get_elements(1) lists.
        if (db.update("ert_txts", cv, "_id=?", new String[]{"" + id}) == 0)
            db.insert("ert_txts", null, cv);
    }

    /**
     * rs.ge bar codes are the internal-transfer goods (goods_sh), matched by BAR_CODE.
     */
    public void save_upd_goods(String bar, String name, int unitId, String unitTxt, int aId) {
        // Only the name, the unit and key_aq are written. An update keeps the row's price1, dgg,
        // enb1 and other columns, and an insert leaves those columns at the table's defaults.
        ContentValues cv = new ContentValues();
        cv.put("BAR_CODE", bar);
        cv.put("W_NAME", name);
        cv.put("UNIT_ID", unitId);
        cv.put("UNIT_TXT", unitTxt);
        cv.put("key_aq", aId);
        // The row is found by bar code rather than _id, so a repeated rs.ge code updates the one
        // row instead of adding another.
        if (db.update("goods_sh", cv, "BAR_CODE=?", new String[]{bar}) == 0)
            db.insert("goods_sh", null, cv);
    }

// ------------------------------------    reference lists -------------------

    /**
     * par_1: 1 region, 2 momc_kt2, 3 pr_jg, 4 goods_dg. Only momc_kt2 has name_eng.
     */
    public ArrayList<List_2_ob> get_objeqts(int par_1, boolean onlyEnabled) {
        ArrayList<List_2_ob> arr = new ArrayList<List_2_ob>();
        // The third column is the literal '' for every table but momc_kt2, so setName_eng gets an
        // empty string there. With onlyEnabled false, disabled rows are listed too, sorted by
        // name.
        Cursor cu = db.rawQuery("SELECT _id,name," + (par_1 == 2 ? "name_eng" : "''") + ",enb1 FROM " + ob_tbl[par_1]
                + (onlyEnabled ? " WHERE enb1=1" : "") + " ORDER BY name", null);
        while (cu.moveToNext()) {
            List_2_ob ob = new List_2_ob();
            ob.setID(cu.getInt(0));
            ob.setName(cu.getString(1));
            ob.setName_eng(cu.getString(2));
            ob.setEnb1(cu.getInt(3));
            arr.add(ob);
        }
        return arr;
    }

    public List_2_ob get_objeqt(int id, int par_1) {
        // Unlike the list, name_eng is not read. A missing id gives null rather than an empty
        // object.
        Cursor cu = db.rawQuery("SELECT _id,name,enb1 FROM " + ob_tbl[par_1] + " WHERE _id=?", new String[]{"" + id});
        if (!cu.moveToFirst())
            return null;
        List_2_ob ob = new List_2_ob();
        ob.setID(cu.getInt(0));
        ob.setName(cu.getString(1));
        ob.setEnb1(cu.getInt(2));
        return ob;
    }

    /**
     * The new _id, or -1 when the insert fails.
     */
    public long add_object(List_2_ob ob, int par_1) {
        // Only the name and the enabled flag are stored, and _id is left for the database to
        // assign.
        ContentValues cv = new ContentValues();
        cv.put("name", ob.getName());
        cv.put("enb1", ob.getEnb1());
        return db.insert(ob_tbl[par_1], null, cv);
    }

    public int update_object(List_2_ob ob, int par_1) {
        ContentValues cv = new ContentValues();
        cv.put("name", ob.getName());
        cv.put("enb1", ob.getEnb1());
        // Returns the number of rows changed: 1 on success, 0 when ob's id has no row.
        return db.update(ob_tbl[par_1], cv, "_id=?", new String[]{"" + ob.getID()});
    }

    public ArrayList<Goods_pj_ob> get_pjs() {
        ArrayList<Goods_pj_ob> arr = new ArrayList<Goods_pj_ob>();
        // Only enabled groups are returned here, sorted by name. get_elements(2) keeps the
        // disabled ones and sorts by _id.
        Cursor cu = db.rawQuery("SELECT _id,name FROM pr_jg WHERE enb1=1 ORDER BY name", null);
        while (cu.moveToNext()) {
            Goods_pj_ob ob = new Goods_pj_ob();
            ob.setKey_pj(cu.getInt(0));
            ob.setName(cu.getString(1));
            arr.add(ob);
        }
        return arr;
    }

    public ArrayList<Goods_dg_ob> get_dgs() {
        ArrayList<Goods_dg_ob> arr = new ArrayList<Goods_dg_ob>();
        // Sorted by _id, not by name as the other lists are.
        Cursor cu = db.rawQuery("SELECT _id,name FROM goods_dg WHERE enb1=1 ORDER BY _id", null);
        while (cu.moveToNext()) {
            Goods_dg_ob ob = new Goods_dg_ob();
            ob.setKey_dg(cu.getInt(0));
            ob.setName(cu.getString(1));
            arr.add(ob);
        }
        return arr;
    }

    public ArrayList<Region_ob> get_regions() {
        ArrayList<Region_ob> arr = new ArrayList<Region_ob>();
        // Disabled regions are included, and there is no all-regions entry. That entry is added
        // only by get_elements(5).
        Cursor cu = db.rawQuery("SELECT _id,key_mx,name,enb1 FROM region ORDER BY name", null);
        while (cu.moveToNext()) {
            Region_ob ob = new Region_ob();
            ob.setKey_rg(cu.getInt(0));
            ob.setKey_mx(cu.getInt(1));
            ob.setName(cu.getString(2));
            ob.setEnb1(cu.getInt(3));
            arr.add(ob);
        }
        return arr;
    }

    /**
     * n: 1 units, 2 pr_jg, 3 goods_dg, 4 momc_kt2, 5 region. Disabled rows are kept, because a
     * goods row or client may still point to them and the spinners look them up by id. Regions
     * start with id 0, all regions: a spinner selects its first entry when shown, so the client
     * list's region filter and a client without a region (key_rg 0) find that entry.
     */
    public ArrayList<List_1_ob> get_elements(int n) {
        ArrayList<List_1_ob> arr = new ArrayList<List_1_ob>();
        if (n == 5) {
            List_1_ob all = new List_1_ob();
            all.setName("ყველა რეგიონი");
            arr.add(all);
        }
        // Rows come in _id order after the optional all-regions entry, so the position of a row in
        // the list is not its id.
        Cursor cu = db.rawQuery("SELECT _id,name,enb1 FROM " + el_tbl[n] + " ORDER BY _id", null);
        while (cu.moveToNext()) {
            List_1_ob ob = new List_1_ob();
            ob.setID(cu.getInt(0));
            ob.setName(cu.getString(1));
            ob.setEnb1(cu.getInt(2));
            arr.add(ob);
        }
        return arr;
    }

// ------------------------------------    goods catalogues (5 goods, 6 goods_sh) -------------------

    public ArrayList<List_4_ob> get_4_objeqts(int par_1) {
        ArrayList<List_4_ob> arr = new ArrayList<List_4_ob>();
        // par_1 6 reads goods_sh and any other value reads goods. NULL columns become '' or 0, so
        // the price text of a missing price reads "0.0", and 2.5 reads "2.5".
        Cursor cu = db.rawQuery("SELECT _id,ifnull(W_NAME,''),ifnull(BAR_CODE,''),ifnull(price1,0),ifnull(UNIT_TXT,''),enb1 FROM "
                + (par_1 == 6 ? "goods_sh" : "goods") + " ORDER BY W_NAME", null);
        while (cu.moveToNext()) {
            List_4_ob ob = new List_4_ob();
            ob.setID(cu.getInt(0));
            ob.setTxt_1(cu.getString(1));
            ob.setTxt_2(cu.getString(2));
            ob.setTxt_3("" + cu.getDouble(3));
            ob.setTxt_4(cu.getString(4));
            ob.setEnb1(cu.getInt(5));
            arr.add(ob);
        }
        return arr;
    }

    /**
     * Writes nothing but the enabled flag. The row is picked by ob's ID in the same table choice
     * as get_4_objeqts.
     */
    public int update_Enb1(List_4_ob ob, int par_1) {
        ContentValues cv = new ContentValues();
        cv.put("enb1", ob.getEnb1());
        return db.update(par_1 == 6 ? "goods_sh" : "goods", cv, "_id=?", new String[]{"" + ob.getID()});
    }

    private ContentValues goods_cv(Goods1 gd) {
        // Shared by add_goods and update_goods, so both write the same ten columns. _id is not
        // among them: an insert gets a new id, and an update finds its row through gd.getId() in
        // the where clause.
        ContentValues cv = new ContentValues();
        cv.put("BAR_CODE", gd.getBar_code());
        cv.put("W_NAME", gd.getW_name());
        cv.put("price1", gd.getPrice());
        cv.put("UNIT_ID", gd.getErt_id());
        cv.put("UNIT_TXT", gd.getErteuli());
        cv.put("dgg", gd.getVat_type());
        cv.put("key_pj", gd.getKey_pj());
        cv.put("key_dg", gd.getKey_dg());
        cv.put("cona", gd.getCona());
        cv.put("enb1", gd.getEnb1());
        return cv;
    }

    public long add_goods(Goods1 gd, int par_1) {
        return db.insert(par_1 == 6 ? "goods_sh" : "goods", null, goods_cv(gd));
    }

    public int update_goods(Goods1 gd, int par_1) {
        return db.update(par_1 == 6 ? "goods_sh" : "goods", goods_cv(gd), "_id=?", new String[]{"" + gd.getId()});
    }

    public Goods1 get_cr_goods(long id, int par_1) {
        Cursor cu = db.rawQuery("SELECT _id,BAR_CODE,W_NAME,price1,UNIT_ID,UNIT_TXT,dgg,key_pj,key_dg,cona,enb1 FROM "
                + (par_1 == 6 ? "goods_sh" : "goods") + " WHERE _id=?", new String[]{"" + id});
        // A missing id gives null. The columns are read back in goods_cv's order, plus _id first.
        if (!cu.moveToFirst())
            return null;
        Goods1 gd = new Goods1();
        gd.setId(cu.getLong(0));
        gd.setBar_code(cu.getString(1));
        gd.setW_name(cu.getString(2));
        gd.setPrice(cu.getDouble(3));
        gd.setErt_id(cu.getInt(4));
        gd.setErteuli(cu.getString(5));
        gd.setVat_type(cu.getInt(6));
        gd.setKey_pj(cu.getInt(7));
        gd.setKey_dg(cu.getInt(8));
        gd.setCona(cu.getDouble(9));
        gd.setEnb1(cu.getInt(10));
        return gd;
    }

    /**
     * Truck stock per product: received (nsh1 1 lines) as nashti, issued on documents (nsh1 -1)
     * as raod and tanxit, valued at price1.
     */
    public ArrayList<Goods1> get_nashti() {
        ArrayList<Goods1> arr = new ArrayList<Goods1>();
        // The inner join lists only products with at least one t_qseli line, and lines with rsge
        // below 0 are left out of every sum. Example: a line nsh1 1 of 10, a line nsh1 -1 of 3
        // worth 6.00, and one nsh1 0 line give nashti 10, raod 3, tanxit 6.00. A nsh1 0 line
        // counts nowhere.
        Cursor cu = db.rawQuery("SELECT b._id,b.BAR_CODE,b.W_NAME,b.UNIT_TXT,ifnull(b.price1,0),b.key_pj,ifnull(b.cona,0),a.nashti,a.raod,a.tanxit FROM goods AS b INNER JOIN " +
                "(SELECT key_p,SUM(CASE WHEN nsh1=1 THEN QUANTITY ELSE 0 END) nashti,SUM(CASE WHEN nsh1=-1 THEN QUANTITY ELSE 0 END) raod," +
                "SUM(CASE WHEN nsh1=-1 THEN AMOUNT ELSE 0 END) tanxit FROM t_qseli WHERE rsge>=0 GROUP BY key_p) AS a ON a.key_p=b._id ORDER BY b.W_NAME", null);
        while (cu.moveToNext()) {
            Goods1 gd = new Goods1();
            gd.setKey_p(cu.getLong(0));
            gd.setBar_code(cu.getString(1));
            gd.setW_name(cu.getString(2));
            gd.setErteuli(cu.getString(3));
            gd.setPrice(cu.getDouble(4));
            gd.setKey_pj(cu.getInt(5));
            gd.setCona(cu.getDouble(6));
            // Quantities go through my_Dec with 3 places, and the money sum with 2.
            gd.setNashti(my_Dec(cu.getDouble(7), 3));
            gd.setRaod(my_Dec(cu.getDouble(8), 3));
            gd.setTanxit(my_Dec(cu.getDouble(9), 2));
            arr.add(gd);
        }
        return arr;
    }

// ------------------------------------    internal transfers (14, sh_zedd/sh_qseli) -------------------

    /**
     * The goods table of internal transfers, the same choice upd_Goods_post_wb_save makes for sh.
     */
    private String sh_goods() {
        // With pref db_dz_saqon on, transfers use the main goods catalogue; otherwise they use
        // goods_sh.
        return pref.getBoolean("db_dz_saqon", false) ? "goods" : "goods_sh";
    }

    /**
     * key_m is the start point and k_n2 the end point, both client ids. A region name is put before
     * each address, as New_Zednadebi shows a picked point.
     */
    private ArrayList<Cur_zedd_ob> sh_zedds(String where, String[] args) {
        ArrayList<Cur_zedd_ob> arr = new ArrayList<Cur_zedd_ob>();
        // Every join is a LEFT JOIN, so a header with no start or end client still comes back,
        // with blank texts and k_n2 0. klients is joined twice: as b for key_m and d for k_n2,
        // each with its own region (c and e).
        Cursor cu = db.rawQuery("SELECT a._id,a.key_m,a.rsge,a.date,a.type1,a.STATUS,ifnull(a.W_NUMBER,''),a.FULL_AMOUNT,ifnull(b.sn,''),ifnull(b.name,''),"
                + "ifnull(b.misam,''),ifnull(c.name,''),ifnull(a.k_n2,0),ifnull(d.misam,''),ifnull(e.name,''),a.tanxa,a.krqt,a.key_dg,a.flg_tmp "
                + "FROM sh_zedd AS a LEFT JOIN klients AS b ON a.key_m=b._id LEFT JOIN region AS c ON b.key_rg=c._id "
                + "LEFT JOIN klients AS d ON a.k_n2=d._id LEFT JOIN region AS e ON d.key_rg=e._id WHERE " + where + " ORDER BY a._id DESC", args);
        while (cu.moveToNext()) {
            Cur_zedd_ob z = new Cur_zedd_ob();
            z.setId1(cu.getLong(0));
            z.setKey_m(cu.getLong(1));
            z.setRsge(cu.getLong(2));
            z.setDate1(stdt_TO_Dt(cu.getString(3)));
            z.setType3(cu.getInt(4));
            z.setStatus1(cu.getInt(5));
            z.setZd_nom1(cu.getString(6));
            z.setTanxit1(cu.getDouble(7));
            z.setBuyer_tin(cu.getString(8));
            z.setBuyer_nm(cu.getString(9));
            // Region "North" and address "Main st 5" give "North. Main st 5". A blank region gives
            // just the address, with no leading dot.
            z.setSt_address((cu.getString(11).trim().length() > 0 ? cu.getString(11).trim() + ". " : "") + cu.getString(10));
            z.setPar_id(cu.getLong(12));
            z.setAddress((cu.getString(14).trim().length() > 0 ? cu.getString(14).trim() + ". " : "") + cu.getString(13));
            z.setTanxa1(cu.getDouble(15));
            z.setKrqt(cu.getInt(16));
            z.setKey_dg(cu.getInt(17));
            z.setFlg_tmp(cu.getInt(18));

            ArrayList<Goods1> gd_arr = new ArrayList<Goods1>();
            // The lines come from a second query for each header. The inner join drops a line
            // whose product is not in the goods table sh_goods picks, and lines at STATUS -3 or
            // lower are skipped, as in the header query.
            Cursor cu1 = db.rawQuery("SELECT a._id,a.key_p,a.PRICE,a.QUANTITY,a.AMOUNT,a.STATUS,a.rsge,b.BAR_CODE,b.W_NAME,b.UNIT_ID,b.UNIT_TXT,b.dgg,b.key_pj FROM sh_qseli AS a "
                    + "INNER JOIN " + sh_goods() + " AS b ON a.key_p=b._id WHERE a.STATUS>-3 AND a.Zd_id=?", new String[]{"" + z.getId1()});
            while (cu1.moveToNext()) {
                Goods1 gd = new Goods1();
                gd.setId(cu1.getLong(0));
                gd.setKey_p(cu1.getLong(1));
                gd.setPrice(cu1.getDouble(2));
                gd.setRaod(cu1.getDouble(3));
                gd.setTanxit(cu1.getDouble(4));
                gd.setStatus1(cu1.getInt(5));
                gd.setRsge(cu1.getLong(6));
                gd.setBar_code(cu1.getString(7));
                gd.setW_name(cu1.getString(8));
                gd.setErt_id(cu1.getInt(9));
                // The unit text is kept only for UNIT_ID 99, and every other unit gets an empty
                // string.
                gd.setErteuli(cu1.getInt(9) == 99 ? cu1.getString(10) : "");
                gd.setVat_type(cu1.getInt(11));
                gd.setKey_pj(cu1.getInt(12));
                gd_arr.add(gd);
            }
            z.setGoods_list(gd_arr);
            arr.add(z);
        }
        return arr;
    }

    /**
     * Stored internal transfers (par_1 14), newest first. The unsaved working copy (flg_tmp 0) is
     * left out.
     */
    public ArrayList<Cur_zedd_ob> get_zedds(int par_1) {
        // par_1 is not read. This always lists sh_zedd, and rows at STATUS -3 or lower are skipped
        // too.
        return sh_zedds("a.STATUS>-3 AND a.flg_tmp=1", null);
    }

    /**
     * Par 14 reads sh_*; id 0 gives the unsaved working copy (flg_tmp 0), created empty when there
     * is none. Other values read t_* through getZedd. Null when the document is missing.
     */
    public Cur_zedd_ob get_zedd(long key_zd, int par_1) {
        // This path leaves sh_zd unchanged, so a later get_goods(14, 0) still uses the last
        // transfer loaded.
        if (par_1 != 14)
            return getZedd(key_zd, "t");
        if (key_zd == 0) {
            // The newest unsaved copy is reused, so opening the screen twice does not add a second
            // empty transfer.
            Cursor cu = db.rawQuery("SELECT _id FROM sh_zedd WHERE flg_tmp=0 AND STATUS>-3 ORDER BY _id DESC", null);
            if (cu.moveToFirst())
                key_zd = cu.getLong(0);
            else {
                // The new id is one past the highest in the table, deleted rows included. Ids 1 to
                // 7 give 8, and an empty table gives 1 through ifnull.
                cu = db.rawQuery("SELECT ifnull(MAX(_id),0)+1 FROM sh_zedd", null);
                cu.moveToFirst();
                key_zd = cu.getLong(0);
                ContentValues cv = new ContentValues();
                cv.put("_id", key_zd);
                cv.put("key_m", 0);
                cv.put("k_n2", 0);
                cv.put("rsge", 0);
                cv.put("date", dt_format.format(new Date()));
                cv.put("type1", 1);
                cv.put("STATUS", 0);
                cv.put("FULL_AMOUNT", 0);
                cv.put("tanxa", 0);
                cv.put("nsh1", 1);
                cv.put("krqt", 0);
                cv.put("srv_rd1", 0);
                cv.put("key_dg", 1);
                cv.put("flg_tmp", 0);
                // A failed insert returns null before sh_zd is touched.
                if (db.insert("sh_zedd", null, cv) < 0)
                    return null;
            }
        }
        ArrayList<Cur_zedd_ob> arr = sh_zedds("a._id=?", new String[]{"" + key_zd});
        if (arr.size() == 0)
            return null;
        // sh_zd moves only after the document was read, so a null result keeps the previous
        // transfer as the target.
        sh_zd = key_zd;
        return arr.get(0);
    }

    /**
     * Stores the start (keyM1) and end (keyM2) points on the header.
     */
    public boolean sv_upd_zedd(long keyZd, String tbl, long keyM1, long keyM2) {
        // tbl is the prefix, so "sh" writes sh_zedd. The result is true only when exactly one row
        // changed, and false for a missing keyZd.
        ContentValues cv = new ContentValues();
        cv.put("key_m", keyM1);
        cv.put("k_n2", keyM2);
        return db.update(tbl + "_zedd", cv, "_id=?", new String[]{"" + keyZd}) == 1;
    }

    /**
     * Turns the transfer into a stored document dated today. tanxa is set equal to FULL_AMOUNT,
     * so delete_zedd leaves the start point's balance as it was.
     */
    public boolean save_zedd(long keyZd, int par_1) {
        double sum_tnx = 0;
        // Lines with a STATUS below 0 are left out. Lines of 12.50 and 7.50 plus a STATUS -1 line
        // of 3.00 store 20.00.
        Cursor cu = db.rawQuery("SELECT SUM(AMOUNT) FROM sh_qseli WHERE STATUS>=0 AND Zd_id=?", new String[]{"" + keyZd});
        if (cu.moveToFirst())
            sum_tnx = cu.getDouble(0);
        ContentValues cv = new ContentValues();
        cv.put("date", dt_format.format(new Date()));
        cv.put("FULL_AMOUNT", sum_tnx);
        cv.put("tanxa", sum_tnx);
        cv.put("flg_tmp", 1);
        // flg_tmp 1 takes the row out of get_zedd's search for the working copy, so the next
        // get_zedd(0,14) starts a fresh one.
        return db.update("sh_zedd", cv, "_id=?", new String[]{"" + keyZd}) == 1;
    }

    public boolean delete_zedd(long key_zd, int par_1) {
        // par_1 14 deletes from the sh tables, and every other value from t, through the inherited
        // delete_zedd.
        return delete_zedd(key_zd, par_1 == 14 ? "sh" : "t");
    }

// ------------------------------------    transport waybill (11-13, st_zedd/st_qseli) -------------------

    /**
     * The header the working lines belong to: 1 once they were sent (st_zedd row 1), 0 for a new
     * waybill not yet sent.
     */
    private long st_zd() {
        // Once any line was filed under header 1 this gives 1. With only Zd_id 0 lines, or an
        // empty table, it gives 0.
        Cursor cu = db.rawQuery("SELECT ifnull(MAX(Zd_id),0) FROM st_qseli", null);
        return cu.moveToFirst() ? cu.getLong(0) : 0;
    }

    /**
     * rs.ge id of the current transport waybill, st_zedd row 1.
     */
    public long get_satr_id() {
        // 0 when there is no row 1, that is, before the first send.
        Cursor cu = db.rawQuery("SELECT rsge FROM st_zedd WHERE _id=1", null);
        return cu.moveToFirst() ? cu.getLong(0) : 0;
    }

    /**
     * The transport waybill (TYPE 4) from the working lines. Each line carries stock plus the
     * entered quantity. A sent line brought to 0 goes with STATUS -1 so rs.ge drops it. The begin
     * date is pref st_date ("d.M.yyyy H:m:ss").
     */
    public Cur_zedd_ob getSat() {
        Cur_zedd_ob z = new Cur_zedd_ob();
        long zd = st_zd();
        z.setId1(zd);
        z.setType3(4);
        Cursor cu = db.rawQuery("SELECT rsge,STATUS,W_NUMBER FROM st_zedd WHERE _id=?", new String[]{"" + zd});
        // With zd 0 no header is read: rsge, status and number keep Cur_zedd_ob's defaults.
        if (zd > 0 && cu.moveToFirst()) {
            z.setRsge(cu.getLong(0));
            z.setStatus1(cu.getInt(1));
            z.setZd_nom1(cu.getString(2));
        }
        // parse with a ParsePosition returns null instead of throwing, so an empty or malformed
        // st_date leaves the date null.
        z.setDate1(new SimpleDateFormat("d.M.yyyy H:m:ss", Locale.ENGLISH).parse(pref.getString("st_date", ""), new ParsePosition(0)));

        ArrayList<Goods1> gd_arr = new ArrayList<Goods1>();
        double sum = 0;
        // The quantity sent is stock plus the entered change. A line at 0 is still included when
        // rs.ge already has it, so that it can be dropped there.
        cu = db.rawQuery("SELECT a._id,a.key_p,a.PRICE,a.nashti+a.QUANTITY,a.AMOUNT,a.STATUS,a.rsge,b.BAR_CODE,b.W_NAME,b.UNIT_ID,b.UNIT_TXT,b.dgg FROM st_qseli AS a "
                + "INNER JOIN goods AS b ON a.key_p=b._id WHERE a.Zd_id=? AND (a.nashti+a.QUANTITY!=0 OR a.rsge>0)", new String[]{"" + zd});
        while (cu.moveToNext()) {
            Goods1 gd = new Goods1();
            gd.setId(cu.getLong(0));
            gd.setKey_p(cu.getLong(1));
            gd.setPrice(cu.getDouble(2));
            gd.setRaod(my_Dec(cu.getDouble(3), 3));
            gd.setTanxit(cu.getDouble(4));
            // Example: nashti 5 and QUANTITY -5 on a line with rsge 123 give quantity 0 and STATUS
            // -1. With QUANTITY -2 the line goes as 3 with its stored status.
            gd.setStatus1(gd.getRaod() == 0 ? -1 : cu.getInt(5));
            gd.setRsge(cu.getLong(6));
            gd.setBar_code(cu.getString(7));
            gd.setW_name(cu.getString(8));
            gd.setErt_id(cu.getInt(9));
            gd.setErteuli(cu.getString(10));
            gd.setVat_type(cu.getInt(11));
            // The total adds the stored AMOUNT values, which are not recomputed from quantity and
            // price here.
            sum += gd.getTanxit();
            gd_arr.add(gd);
        }
        z.setGoods_list(gd_arr);
        z.setTanxit1(sum);
        return z;
    }

    /**
     * Only the transport waybill (RsGe_my type 4) comes here. Its lines get their rs.ge ids and
     * move under st_zedd row 1, which takes the waybill's id, number and status. Lines rs.ge
     * dropped (STATUS<0) are deleted. Any barcode or line that does not match changes nothing.
     */
    public boolean upd_Goods_post_wb_save(ArrayList<Goods1> good_arr, long key_zd, long rsge_, String WNumber, int status, int par_1) {
        // The barcodes are resolved before the transaction starts. key_p is already set on the
        // caller's objects when a later barcode is missing, though nothing is written.
        for (Goods1 gd_ob : good_arr) {
            Cursor cu = db.rawQuery("SELECT _id FROM goods WHERE BAR_CODE=?", new String[]{gd_ob.getBar_code().trim()});
            if (!cu.moveToFirst())
                return false;
            gd_ob.setKey_p(cu.getLong(0));
        }
        boolean ok = true;
        db.beginTransaction();
        try {
            for (Goods1 gd_ob : good_arr) {
                // Lines are found by product under the caller's header id: 0 on a first send, 1
                // after it.
                String[] args = new String[]{"" + gd_ob.getKey_p(), "" + key_zd};
                ContentValues gd_cv = new ContentValues();
                gd_cv.put("rsge", gd_ob.getRsge());
                gd_cv.put("Zd_id", 1);
                // A dropped line is deleted and a kept one is updated. Either way exactly one row
                // must change, or the loop stops and the transaction is not marked successful.
                long rez = gd_ob.getStatus1() < 0 ? db.delete("st_qseli", "key_p=? AND Zd_id=?", args)
                        : db.update("st_qseli", gd_cv, "key_p=? AND Zd_id=?", args);
                if (rez != 1) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                ContentValues cv = new ContentValues();
                cv.put("_id", 1);
                cv.put("rsge", rsge_);
                cv.put("W_NUMBER", WNumber);
                cv.put("STATUS", status);
                cv.put("nsh1", 1);
                // The header is row 1: updated, or inserted when it does not yet exist. Success is
                // marked only when this write works, so a failure here also undoes the line
                // changes.
                if (db.update("st_zedd", cv, "_id=1", null) == 0 && db.insert("st_zedd", null, cv) <= 0)
                    ok = false;
                else
                    db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            ok = false;
            e.printStackTrace();
        } finally {
            // endTransaction rolls back whenever setTransactionSuccessful was not reached,
            // including after an exception.
            db.endTransaction();
        }
        return ok;
    }

// ------------------------------------    working tables of New_Zednadebi -------------------

    /**
     * Goods of the screen for par_1. 11 and 12 start a new transport waybill: the working lines are
     * rebuilt, 11 with the truck stock as nashti, 12 empty; 13 continues the lines as they are.
     * 14 lists the transfer's goods, 18 what rs.ge says was sold to the client (nashti) with the
     * quantity to return, 22 the warehouse stock (nashti), the truck stock (tanxit) and the
     * quantity to load (raod).
     */
    public ArrayList<Goods1> get_goods(int par_1, long keyZd, int keyDg, String keyKl) {
        // Each branch selects the same 17 columns in the same order, so the loop below reads them
        // alike. For 18, column 9 is the dabr_kont _id and columns 10-12 are cr_price, cr_raod and
        // cr_tanxiT. For 22, column 9 is key_p again and column 16 is key_srv.
        Cursor cu;
        if (par_1 == 14) {
            // keyZd 0 falls back to sh_zd, the transfer get_zedd loaded last. The left join lists
            // every enabled product, with zeros where the transfer has no line, plus disabled
            // products that already have one.
            cu = db.rawQuery("SELECT b._id,b.BAR_CODE,b.W_NAME,b.UNIT_ID,b.UNIT_TXT,b.price1,b.dgg,b.key_pj,b.kuti,ifnull(c._id,0),ifnull(c.PRICE,0),"
                    + "ifnull(c.QUANTITY,0),ifnull(c.AMOUNT,0),ifnull(c.rsge,0),ifnull(c.STATUS,0),0,0 FROM " + sh_goods() + " AS b "
                    + "LEFT JOIN (SELECT * FROM sh_qseli WHERE STATUS>-3 AND Zd_id=?) AS c ON b._id=c.key_p WHERE b.enb1=1 OR c._id>0 ORDER BY b.W_NAME",
                    new String[]{"" + (keyZd == 0 ? sh_zd : keyZd)});
        } else if (par_1 == 18) {
            // Only products with a positive sold total are offered, so a sale fully returned in
            // TYPE 5 lines drops out.
            cu = db.rawQuery("SELECT 0,BAR_CODE,W_NAME,UNIT_ID,UNIT_txt,price,Vat_type,0,0,_id,cr_price,cr_raod,cr_tanxiT,0,0,raod,0 "
                    + "FROM dabr_kont WHERE raod>0 ORDER BY W_NAME", null);
        } else if (par_1 == 22) {
            // Truck stock counts nsh1 1 lines up and nsh1 -1 lines down: received 10 and sold 4
            // gives 6 in the tanxit column.
            cu = db.rawQuery("SELECT d.key_p,b.BAR_CODE,b.W_NAME,b.UNIT_ID,b.UNIT_TXT,d.PRICE,b.dgg,b.key_pj,b.kuti,d.key_p,0,d.raod,ifnull(t.rd1,0),0,d.STATUS,d.nashti,d.key_srv "
                    + "FROM datvirtva AS d INNER JOIN goods AS b ON d.key_p=b._id "
                    + "LEFT JOIN (SELECT key_p,SUM(nsh1*QUANTITY) AS rd1 FROM t_qseli WHERE rsge>=0 GROUP BY key_p) AS t ON d.key_p=t.key_p "
                    + "WHERE d.STATUS>-3 ORDER BY b.W_NAME", null);
        } else {
            // 11 and 12 wipe every working line first, whatever header they were under.
            if (par_1 != 13) {
                db.beginTransaction();
                try {
                    db.delete("st_qseli", null, null);
                    if (par_1 == 11)
                        db.execSQL("INSERT INTO st_qseli (Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge,nashti) "
                                + "SELECT 0,b._id,ifnull(b.price1,0),0,round(a.rd1*ifnull(b.price1,0),2),1,1,0,a.rd1 FROM goods AS b INNER JOIN "
                                + "(SELECT key_p,SUM(nsh1*QUANTITY) AS rd1 FROM t_qseli WHERE rsge>=0 GROUP BY key_p) AS a ON a.key_p=b._id WHERE a.rd1>0");
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // A failed rebuild is rolled back and only logged. The query below then shows
                    // the lines as they were before.
                    db.endTransaction();
                }
            }
            // st_qseli is joined without a Zd_id filter, so lines under header 0 and header 1 both
            // show.
            cu = db.rawQuery("SELECT b._id,b.BAR_CODE,b.W_NAME,b.UNIT_ID,b.UNIT_TXT,b.price1,b.dgg,b.key_pj,b.kuti,ifnull(c._id,0),ifnull(c.PRICE,0),"
                    + "ifnull(c.QUANTITY,0),ifnull(c.AMOUNT,0),ifnull(c.rsge,0),ifnull(c.STATUS,0),ifnull(c.nashti,0),0 FROM goods AS b "
                    + "LEFT JOIN st_qseli AS c ON b._id=c.key_p WHERE b.enb1=1 OR c._id>0 ORDER BY b.W_NAME", null);
        }

        ArrayList<Goods1> gd_arr = new ArrayList<Goods1>();
        while (cu.moveToNext()) {
            Goods1 gd = new Goods1();
            gd.setKey_p(cu.getLong(0));
            gd.setBar_code(cu.getString(1));
            gd.setW_name(cu.getString(2));
            gd.setErt_id(cu.getInt(3));
            gd.setErteuli(cu.getString(4));
            gd.setPrice(cu.getDouble(5));
            gd.setVat_type(cu.getInt(6));
            gd.setKey_pj(cu.getInt(7));
            gd.setKuti(cu.getDouble(8));
            gd.setId(cu.getLong(9));
            gd.setCur_price(cu.getDouble(10));
            gd.setRaod(cu.getDouble(11));
            gd.setTanxit(cu.getDouble(12));
            gd.setRsge(cu.getLong(13));
            gd.setStatus1(cu.getInt(14));
            gd.setNashti(cu.getDouble(15));
            gd.setKey_srv(cu.getLong(16));
            gd_arr.add(gd);
        }
        return gd_arr;
    }

    /**
     * Writes one edited line of the screen. 14 goes through cur_goods_add_upd on sh, which also
     * marks the header edited; flgTmp is not needed for that.
     */
    public boolean update_chan(int par_1, Goods1 gd, long keyZd, int flgTmp) {
        ContentValues cv = new ContentValues();
        if (par_1 == 14)
            return cur_goods_add_upd(gd, keyZd, "sh");
        if (par_1 == 18) {
            cv.put("cr_raod", gd.getRaod());
            cv.put("cr_price", gd.getCur_price());
            cv.put("cr_tanxiT", gd.getTanxit());
            // The return line is found by the dabr_kont _id that get_goods(18) put in gd's id, and
            // only the cr_ columns change.
            return db.update("dabr_kont", cv, "_id=?", new String[]{"" + gd.getId()}) == 1;
        }
        if (par_1 == 22) {
            cv.put("raod", gd.getRaod());
            // Loading rows are keyed by product, one row per key_p, so only the quantity is
            // written.
            return db.update("datvirtva", cv, "key_p=?", new String[]{"" + gd.getKey_p()}) == 1;
        }
        cv.put("QUANTITY", gd.getRaod());
        cv.put("PRICE", gd.getCur_price());
        cv.put("AMOUNT", gd.getTanxit());
        // The working line is found by product alone, whatever its header.
        if (db.update("st_qseli", cv, "key_p=?", new String[]{"" + gd.getKey_p()}) == 1)
            return true;
        // No line yet: a new one is added under the current header (st_zd), with the stock taken
        // from gd. Its new id is written back to gd, and -1 from a failed insert makes the result
        // false.
        cv.put("Zd_id", st_zd());
        cv.put("key_p", gd.getKey_p());
        cv.put("nashti", gd.getNashti());
        cv.put("STATUS", 1);
        cv.put("nsh1", 1);
        cv.put("rsge", 0);
        long id = db.insert("st_qseli", null, cv);
        gd.setId(id);
        return id > 0;
    }

    /**
     * True when the screen's working copy has something to send: an entered quantity (14, 18), or
     * a line with stock or quantity (11-13).
     */
    public boolean chan_shemocmeba(int par_1) {
        if (par_1 == 14)
            return db.rawQuery("SELECT _id FROM sh_qseli WHERE Zd_id=? AND STATUS>=0 AND QUANTITY!=0", new String[]{"" + sh_zd}).moveToFirst();
        if (par_1 == 18)
            return db.rawQuery("SELECT _id FROM dabr_kont WHERE cr_raod!=0", null).moveToFirst();
        // Looks at every working line, under either header.
        return db.rawQuery("SELECT _id FROM st_qseli WHERE nashti+QUANTITY!=0", null).moveToFirst();
    }

    /**
     * mode 0 after an upload (22: the loading stays as sent, with its server ids, so a correction
     * updates the same server rows until the next download), 1 the clear button or after a return
     * was sent (18 drops the client and lines, 22 zeroes the quantities but keeps key_srv so the
     * server rows follow), 2 before rs.ge lines reload (18), 3 the clear button of 11-14 (zero the
     * entered quantities).
     */
    public void clear_db_kont(int par_1, int mode) {
        if (par_1 == 18) {
            // For 18, every mode empties the lines. Only mode 1 also drops the stored client.
            db.delete("dabr_kont", null, null);
            if (mode == 1)
                db.delete("dabr_kont_zd", null, null);
        } else if (par_1 == 22) {
            if (mode == 1)
                db.execSQL("UPDATE datvirtva SET raod=0");
        } else if (par_1 == 14 && mode == 3) {
            String[] args = new String[]{"" + sh_zd};
            db.beginTransaction();
            try {
                // the same as cur_goods_add_upd for a quantity of 0
                db.execSQL("UPDATE sh_qseli SET STATUS=-1,srv_rd1=1 WHERE rsge>0 AND STATUS>-3 AND Zd_id=?", args);
                db.execSQL("UPDATE sh_qseli SET nsh1=0,Zd_id=0,STATUS=-3,rsge=-1,srv_rd1=0 WHERE rsge<=0 AND Zd_id=?", args);
                // Moves the status into the tens and flags the header for the server. STATUS 1
                // becomes 11, and 11 stays 11, so a repeated clear does not keep raising it.
                db.execSQL("UPDATE sh_zedd SET STATUS=STATUS % 10 + 10,srv_rd1=1 WHERE _id=?", args);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else if (par_1 != 14) {
            // Reached for every par_1 except 14, 18 and 22, in any mode. Entered quantities go to
            // 0 and AMOUNT returns to the stock value: nashti 6 at price 1.25 gives 7.50. A par_1
            // 14 call with a mode other than 3 changes nothing.
            db.execSQL("UPDATE st_qseli SET QUANTITY=0,AMOUNT=round(nashti*PRICE,2)");
        }
    }

// ------------------------------------    return against rs.ge sales (18) -------------------

    /**
     * Picking the client drops the lines of the previous one.
     */
    public long sv_dabr_kont_zd(Klient_ob kl) {
        // The return keeps a single header row with _id 1. key_m is the local client id, and
        // key_kl the tax id used when that client row is missing.
        ContentValues cv = new ContentValues();
        cv.put("_id", 1);
        cv.put("key_m", kl.getID());
        cv.put("key_kl", kl.getSn());
        long rez = 0;
        db.beginTransaction();
        try {
            db.delete("dabr_kont", null, null);
            // Returns the rows updated (1), the new row id on insert, or 0 when the transaction
            // failed and nothing changed.
            rez = db.update("dabr_kont_zd", cv, "_id=1", null);
            if (rez == 0)
                rez = db.insert("dabr_kont_zd", null, cv);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            rez = 0;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return rez;
    }

    /**
     * The stored client of the return, 0 when none.
     */
    public long get_db_knt_zd() {
        // key_m of header row 1.
        Cursor cu = db.rawQuery("SELECT key_m FROM dabr_kont_zd WHERE _id=1", null);
        return cu.moveToFirst() ? cu.getLong(0) : 0;
    }

    /**
     * One rs.ge line sold to the client. Lines of the same bar code and price are summed (a
     * TYPE 5 line comes negative), otherwise a row is inserted with _id id. Returns the id for the
     * next new row, -1 when the insert fails.
     */
    public long sv_dabr_kont(Goods1 gd, long id) {
        // A line is merged with an earlier one only when both bar code and price match. The same
        // product at another price gets its own row.
        Cursor cu = db.rawQuery("SELECT _id FROM dabr_kont WHERE BAR_CODE=? AND price=?", new String[]{gd.getBar_code(), "" + gd.getPrice()});
        if (cu.moveToFirst()) {
            // BEGIN_DATE holds the larger of its value and this line's getRsge, so the newest
            // line's value is kept across merges.
            db.execSQL("UPDATE dabr_kont SET raod=raod+?,tanxit=tanxit+?,BEGIN_DATE=max(BEGIN_DATE,?) WHERE _id=?",
                    new Object[]{gd.getRaod(), gd.getTanxit(), gd.getRsge(), cu.getLong(0)});
            // A merge uses no new id, so the caller passes the same id to the next call.
            return id;
        }
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("BAR_CODE", gd.getBar_code());
        cv.put("W_NAME", gd.getW_name());
        cv.put("UNIT_txt", gd.getErteuli());
        cv.put("UNIT_ID", gd.getErt_id());
        cv.put("price", gd.getPrice());
        cv.put("Vat_type", gd.getVat_type());
        cv.put("raod", gd.getRaod());
        cv.put("tanxit", gd.getTanxit());
        cv.put("BEGIN_DATE", gd.getRsge());
        cv.put("cr_raod", 0);
        cv.put("cr_tanxiT", 0);
        cv.put("cr_price", 0);
        // Ids run up from the caller's start. Starting at 1, a first new row returns 2, a merged
        // line returns 2 again, and the next new row returns 3.
        return db.insert("dabr_kont", null, cv) < 0 ? -1 : id + 1;
    }

    /**
     * The return waybill (TYPE 5) of the stored client with the entered quantities.
     */
    public Cur_zedd_ob getDabr() {
        Cur_zedd_ob z = new Cur_zedd_ob();
        z.setType3(5);
        z.setStatus1(1);
        z.setKey_dg(1);
        // Without a matching client row, ifnull puts the stored tax id in place of the client's.
        Cursor cu = db.rawQuery("SELECT a.key_m,ifnull(b.sn,a.key_kl),ifnull(b.name,''),ifnull(b.misam,''),ifnull(c.name,'') FROM dabr_kont_zd AS a "
                + "LEFT JOIN klients AS b ON a.key_m=b._id LEFT JOIN region AS c ON b.key_rg=c._id WHERE a._id=1", null);
        if (cu.moveToFirst()) {
            z.setKey_m(cu.getLong(0));
            z.setBuyer_tin(cu.getString(1));
            z.setBuyer_nm(cu.getString(2));
            // The region is put before the address only with pref region_add_address on and a
            // non-blank region name.
            if (pref.getBoolean("region_add_address", false) && cu.getString(4).trim().length() > 0)
                z.setAddress(cu.getString(4).trim() + ". " + cu.getString(3));
            else
                z.setAddress(cu.getString(3));
        }
        ArrayList<Goods1> gd_arr = new ArrayList<Goods1>();
        double sum = 0;
        // Only rows with an entered quantity are sent, priced at the entered cr_price, not at the
        // sale price.
        cu = db.rawQuery("SELECT _id,BAR_CODE,W_NAME,UNIT_ID,UNIT_txt,cr_price,cr_raod,cr_tanxiT,Vat_type FROM dabr_kont WHERE cr_raod!=0", null);
        while (cu.moveToNext()) {
            Goods1 gd = new Goods1();
            gd.setId(cu.getLong(0));
            gd.setBar_code(cu.getString(1));
            gd.setW_name(cu.getString(2));
            gd.setErt_id(cu.getInt(3));
            gd.setErteuli(cu.getString(4));
            gd.setPrice(cu.getDouble(5));
            gd.setRaod(cu.getDouble(6));
            gd.setTanxit(cu.getDouble(7));
            gd.setVat_type(cu.getInt(8));
            gd.setStatus1(1);
            sum += gd.getTanxit();
            gd_arr.add(gd);
        }
        z.setGoods_list(gd_arr);
        z.setTanxit1(sum);
        return z;
    }

    /**
     * A sent return lowers the client's balance of group keyDg by sum.
     */
    public boolean vl_upd(double sum, long keyM, int keyDg) {
        double vali = 0;
        long key_v = 0;
        // At most the first row for the client and group is used.
        Cursor cu = db.rawQuery("SELECT _id,vali,arx FROM klients_vl WHERE key_m=? AND key_dg=?", new String[]{"" + keyM, "" + keyDg});
        if (cu.moveToFirst()) {
            key_v = cu.getLong(0);
            // An archived balance (arx not 0) counts as 0. A live balance of 100 with a return of
            // 30 becomes 70, an archived one becomes -30, and arx is reset to 0 either way.
            if (cu.getInt(2) == 0)
                vali = cu.getDouble(1);
        }
        ContentValues cv = new ContentValues();
        cv.put("key_m", keyM);
        cv.put("key_dg", keyDg);
        cv.put("vali", vali - sum);
        cv.put("arx", 0);
        if (key_v > 0)
            return db.update("klients_vl", cv, "_id=?", new String[]{"" + key_v}) == 1;
        // With no balance row, one is inserted at minus the return sum.
        return db.insert("klients_vl", null, cv) > 0;
    }

// ------------------------------------    loading (22, datvirtva) -------------------

    /**
     * Rows to upload: every entered quantity, and every row already on the server even at 0, since
     * the server check sums all rows of the loading.
     */
    public ArrayList<Goods1> get_datvirtva() {
        ArrayList<Goods1> arr = new ArrayList<Goods1>();
        // STATUS and key_srv go along, so the upload can tell rows new to the server (key_srv 0)
        // from ones it already has.
        Cursor cu = db.rawQuery("SELECT key_p,PRICE,raod,STATUS,key_srv FROM datvirtva WHERE raod!=0 OR key_srv>0", null);
        while (cu.moveToNext()) {
            Goods1 gd = new Goods1();
            gd.setKey_p(cu.getLong(0));
            gd.setPrice(cu.getDouble(1));
            gd.setRaod(cu.getDouble(2));
            gd.setStatus1(cu.getInt(3));
            gd.setKey_srv(cu.getLong(4));
            arr.add(gd);
        }
        return arr;
    }

    public long get_k_srv() {
        // The highest server key stored. Rows never uploaded carry key_srv 0 and are ignored.
        Cursor cu = db.rawQuery("SELECT MAX(key_srv) FROM datvirtva WHERE key_srv>0", null);
        return cu.moveToFirst() ? cu.getLong(0) : 0;
    }

    public boolean upd_datv_post_SQl_srv_send(ArrayList<Goods1> list) {
        boolean ok = true;
        db.beginTransaction();
        try {
            for (Goods1 gd : list) {
                ContentValues cv = new ContentValues();
                cv.put("key_srv", gd.getKey_srv());
                // Each uploaded row is found by product and must change exactly one row. Otherwise
                // none of the new server keys are kept.
                if (db.update("datvirtva", cv, "key_p=?", new String[]{"" + gd.getKey_p()}) != 1) {
                    ok = false;
                    break;
                }
            }
            if (ok)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            ok = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ok;
    }

// ------------------------------------    web service (MGS_WS) and clearing -------------------

    /**
     * fl 3: clients waiting to be sent (srv_rd1>0), texts never null. Other values as getKlients.
     */
    public ArrayList<Klient_ob> get_Klients(int fl) {
        if (fl != 3)
            return getKlients(fl);
        ArrayList<Klient_ob> kl_arr = new ArrayList<Klient_ob>();
        // Deleted clients (dlt below 0) are left out, and sending flags above 0 are included.
        Cursor cu = db.rawQuery("SELECT _id,ifnull(sn,''),ifnull(name,''),ifnull(name_rs,''),ifnull(misam,''),mobile,tel2,key_rg,key_kt2,key_rl,srv_rd1 "
                + "FROM klients WHERE dlt>=0 AND srv_rd1>0 ORDER BY _id", null);
        while (cu.moveToNext()) {
            Klient_ob k_ob = new Klient_ob();
            k_ob.setID(cu.getLong(0));
            k_ob.setSn(cu.getString(1));
            k_ob.setName_ob(cu.getString(2));
            k_ob.setName_rs(cu.getString(3));
            k_ob.setAdrress(cu.getString(4));
            k_ob.setMobile1(cu.getString(5));
            k_ob.setTel2(cu.getString(6));
            k_ob.setKey_rg(cu.getInt(7));
            k_ob.setKey_kt2(cu.getInt(8));
            k_ob.setKey_rl(cu.getInt(9));
            k_ob.setSrv_rd1(cu.getInt(10));
            kl_arr.add(k_ob);
        }
        return kl_arr;
    }

    /**
     * Sale (t) and return (db) documents waiting to be sent (srv_rd1>0), with their lines.
     */
    public ArrayList<Cur_zedd_ob> get_data() {
        ArrayList<Cur_zedd_ob> arr = new ArrayList<Cur_zedd_ob>();
        // The transport waybill's rs.ge id, given to each type-6 document as its parent.
        long par_key = get_satr_id();
        // Sale documents come first in the result, then returns, each group in _id order.
        for (String tbl : new String[]{"t", "db"}) {
            Cursor cu = db.rawQuery("SELECT a._id,a.key_m,a.rsge,a.date,a.type1,a.STATUS,a.W_NUMBER,a.FULL_AMOUNT,ifnull(b.sn,''),a.tanxa,a.key_dg,a.key_srv FROM "
                    + tbl + "_zedd AS a LEFT JOIN klients AS b ON a.key_m=b._id WHERE a.srv_rd1>0 ORDER BY a._id", null);
            while (cu.moveToNext()) {
                Cur_zedd_ob z = new Cur_zedd_ob();
                z.setId1(cu.getLong(0));
                z.setKey_m(cu.getLong(1));
                z.setRsge(cu.getLong(2));
                z.setDate1(stdt_TO_Dt(cu.getString(3)));
                z.setType3(cu.getInt(4));
                z.setStatus1(cu.getInt(5));
                z.setZd_nom1(cu.getString(6));
                z.setTanxit1(cu.getDouble(7));
                z.setBuyer_tin(cu.getString(8));
                z.setTanxa1(cu.getDouble(9));
                z.setKey_dg(cu.getInt(10));
                z.setkey_srv(cu.getLong(11));
                // Documents of other types get parent 0.
                z.setPar_id(z.getType3() == 6 ? par_key : 0);

                ArrayList<Goods1> gd_arr = new ArrayList<Goods1>();
                // Every line of the document is sent, whatever its STATUS.
                Cursor cu1 = db.rawQuery("SELECT _id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,key_srv FROM " + tbl + "_qseli WHERE Zd_id=?", new String[]{"" + z.getId1()});
                while (cu1.moveToNext()) {
                    Goods1 gd = new Goods1();
                    gd.setId(cu1.getLong(0));
                    gd.setKey_p(cu1.getLong(1));
                    gd.setPrice(cu1.getDouble(2));
                    gd.setRaod(cu1.getDouble(3));
                    gd.setTanxit(cu1.getDouble(4));
                    gd.setStatus1(cu1.getInt(5));
                    gd.setKey_srv(cu1.getLong(6));
                    gd_arr.add(gd);
                }
                z.setGoods_list(gd_arr);
                arr.add(z);
            }
        }
        return arr;
    }

    /**
     * Stores the server's pending sale documents in t_zedd/t_qseli, matched to earlier downloads
     * by key_srv (the server's key_zd and key_chq); a line's getId holds its document's key_zd.
     * Returns the number of documents stored, -1 when a write fails (nothing is kept then).
     */
    public long cham_Ws(ArrayList<Cur_zedd_ob> z_arr, ArrayList<Goods1> g_arr) {
        Cursor cu = db.rawQuery("SELECT max(_id) FROM t_zedd WHERE STATUS>-3", null);
        // New ids start one past the highest live row, so a highest t_zedd _id of 41 makes the
        // first new document 42.
        long key_z = cu.moveToFirst() ? cu.getLong(0) + 1 : 1;
        cu = db.rawQuery("SELECT max(_id) FROM t_qseli WHERE STATUS>-3", null);
        long key_q = cu.moveToFirst() ? cu.getLong(0) + 1 : 1;
        long ret = 0;
        db.beginTransaction();
        try {
            for (Cur_zedd_ob z : z_arr) {
                long id_z;
                cu = db.rawQuery("SELECT _id FROM t_zedd WHERE key_srv=? AND STATUS>-3", new String[]{"" + z.getkey_srv()});
                // A document downloaded before keeps its local id and is overwritten, so
                // downloading the same batch twice adds no rows.
                if (cu.moveToFirst())
                    id_z = cu.getLong(0);
                else
                    id_z = key_z++;
                ContentValues cv = new ContentValues();
                cv.put("_id", id_z);
                cv.put("key_m", z.getKey_m());
                cv.put("rsge", z.getRsge());
                // A date that cannot be formatted is only logged. The row is then written without
                // a date: an update keeps the old one, and an insert gets the column default.
                try {
                    cv.put("date", dt_format.format(z.getDate1()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cv.put("type1", z.getType3());
                cv.put("STATUS", z.getStatus1());
                cv.put("FULL_AMOUNT", z.getTanxit1());
                cv.put("tanxa", z.getTanxa1());
                cv.put("nsh1", 1);
                // Marked 1 when the document already has an rs.ge id.
                cv.put("krqt", z.getRsge() > 0 ? 1 : 0);
                cv.put("key_srv", z.getkey_srv());
                cv.put("srv_rd1", 0);
                cv.put("key_dg", z.getKey_dg());
                cv.put("promo", z.getPromo());
                cv.put("flg_tmp", 1);
                // The return skips setTransactionSuccessful, so the endTransaction in finally
                // rolls back everything written by this call.
                if (db.update("t_zedd", cv, "_id=?", new String[]{"" + id_z}) == 0 && db.insert("t_zedd", null, cv) <= 0)
                    return -1;

                for (Goods1 g : g_arr) {
                    // The whole line list is scanned for each document, keeping the lines whose
                    // getId equals its key_srv.
                    if (g.getId() != z.getkey_srv())
                        continue;
                    long id_q;
                    // A line is matched by its server key within this document only, so equal keys
                    // under other documents do not collide.
                    cu = db.rawQuery("SELECT _id FROM t_qseli WHERE key_srv=? AND Zd_id=?", new String[]{"" + g.getKey_srv(), "" + id_z});
                    if (cu.moveToFirst())
                        id_q = cu.getLong(0);
                    else
                        id_q = key_q++;
                    ContentValues qv = new ContentValues();
                    qv.put("_id", id_q);
                    qv.put("Zd_id", id_z);
                    qv.put("key_p", g.getKey_p());
                    qv.put("PRICE", g.getPrice());
                    qv.put("QUANTITY", g.getRaod());
                    qv.put("AMOUNT", g.getTanxit());
                    qv.put("STATUS", 1);
                    // Lines of documents with STATUS 0 or more count out of truck stock (nsh1 -1).
                    // The others get 0 and count in no stock sum.
                    qv.put("nsh1", z.getStatus1() >= 0 ? -1 : 0);
                    qv.put("rsge", g.getRsge());
                    qv.put("key_srv", g.getKey_srv());
                    qv.put("srv_rd1", 0);
                    qv.put("flg_tmp", 1);
                    if (db.update("t_qseli", qv, "_id=?", new String[]{"" + id_q}) == 0 && db.insert("t_qseli", null, qv) <= 0)
                        return -1;
                }
                // Counts documents, not lines: 3 documents with 20 lines return 3.
                ret++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * what: 1 client balances, 2 clients with their balances, 3 also goods, documents and every
     * working table. Reference lists, units and error texts stay.
     */
    public boolean clear_bz1(int what) {
        // Any value other than 1 or 2 clears the full list.
        String[] tbls = what == 1 ? new String[]{"klients_vl"}
                : what == 2 ? new String[]{"klients_vl", "klients"}
                : new String[]{"klients_vl", "klients", "goods", "goods_sh", "price_sab", "t_zedd", "t_qseli", "db_zedd", "db_qseli",
                "sh_zedd", "sh_qseli", "st_zedd", "st_qseli", "datvirtva", "dabr_kont", "dabr_kont_zd"};
        boolean ok = true;
        db.beginTransaction();
        try {
            for (String tbl : tbls)
                db.delete(tbl, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ok = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return ok;
    }
}

/*
 * Writes delivery data into the app's SQLite database: goods, clients and their balances, stock
 * lines, warehouse loads, the single document header and reference lists. Most writes follow one
 * pattern: update the row by its key, insert when no row was updated, and report failure when the
 * insert gives a non-positive value. chamot performs a full load: it first marks existing rows
 * stale (STATUS -3, dlt -1, zeroed flags) and then rewrites what was received. nsht_gaaxleba
 * refreshes only the stock lines, and save_saq stores locally entered goods, clients and
 * documents. These three share the st_zedd header row with _id 1 and the t_qseli table, where
 * lines with Zd_id 0 hold stock and other lines belong to t_zedd documents.
 */
package app.ge.mgs.distribucB.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucB.ob.List_1_ob;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucB.ob.Region_ob;

import java.util.ArrayList;

public class DB_Satransp extends DB_DAO {
    Context cnt;
    public DB_Satransp(Context cnt) {
        super(cnt);
        this.cnt=cnt;
    }

    /**
     * Replaces the local data set with a full load and returns an empty string on success or an
     * error message. The resets before the transaction mark every row stale, and the upserts
     * inside it revive what was received. Any return inside the try skips
     * setTransactionSuccessful, so endTransaction rolls back every write made after
     * beginTransaction, while the resets made before it stay.
     */
    public String chamot(Cur_zedd_ob cur_zedd_ob, ArrayList<Klient_ob> kl2s
            , ArrayList<Goods1> g_array
            , ArrayList<List_2_ob> dif_div
            , ArrayList<List_2_ob> dif_dgg
            , ArrayList<Goods1> sawyrtiv) {

            // Rows of pr_jg and goods_dg that come back in dif_div and dif_dgg get dlt1=1 below
            // and the rest keep 0; datvirtva rows left at STATUS -3 are the ones not present in
            // sawyrtiv.
            db.execSQL("UPDATE pr_jg SET dlt1=0;");
            db.execSQL("UPDATE goods_dg SET dlt1=0;");
            db.execSQL("UPDATE datvirtva SET status=-3;");

            // reset all document lines before the new load
            ContentValues initialValuesx = new ContentValues();
            initialValuesx.put("nsh1", 0);
            initialValuesx.put("Zd_id", 0);
            initialValuesx.put("STATUS", -3);
            initialValuesx.put("rsge", -1);
            initialValuesx.put("key_srv", 0);
            initialValuesx.put("srv_rd1", 0);
            initialValuesx.put("flg_tmp", 0);
            db.update("t_qseli", initialValuesx, null, null);

            // Document headers get nsh1=-1 where lines get 0; the same two value sets are then
            // applied to db_qseli and db_zedd, each with no where clause, so every row is reset.
            ContentValues initialValuesxd = new ContentValues();
            initialValuesxd.put("nsh1", -1);
            initialValuesxd.put("STATUS", -3);
            initialValuesxd.put("rsge", -1);
            initialValuesxd.put("key_srv", 0);
            initialValuesxd.put("srv_rd1", 0);
            initialValuesxd.put("flg_tmp", 0);
            db.update("t_zedd", initialValuesxd, null, null);

            db.update("db_qseli", initialValuesx, null, null);

            db.update("db_zedd", initialValuesxd, null, null);

            // Price and quantity columns of every goods row are zeroed, so goods missing from this
            // load keep no old figures.
            ContentValues initialValues2 = new ContentValues();
            initialValues2.put("price_t", 0);
            initialValues2.put("raod_t", 0);
            initialValues2.put("price_db", 0);
            initialValues2.put("raod_db", 0);
            initialValues2.put("tanxit_db", 0);
            db.update("goods", initialValues2, null, null);

            // clients that are not received again keep dlt=-1 and are deleted at the end
            ContentValues initialValues3 = new ContentValues();
            initialValues3.put("dlt", -1);
            initialValues3.put("srv_rd1", 0);
            db.update("klients", initialValues3, null, null);

            // Every balance row gets arx=-1; rows reused by the client loop below are set back to
            // arx=0.
            ContentValues initialValuesv = new ContentValues();
            initialValuesv.put("key_m", 0);
            initialValuesv.put("key_dg", 0);
            initialValuesv.put("vali", 0);
            initialValuesv.put("arx", -1);
            db.update("klients_vl", initialValuesv, null, null);
            // MIN(_id) is the first balance row the client loop overwrites; an aggregate without
            // GROUP BY yields one row, so the fallback of 1 applies only when the cursor has no
            // row.
            String qery = "SELECT MIN(_id) as mid FROM klients_vl";
            Cursor cursor1 = db.rawQuery(qery, new String[]{});
            long id = 1;
            if (cursor1.moveToFirst()) id = cursor1.getLong(0);

    db.beginTransaction();
        try {
            long id11;
            // The header row is written only when the loaded document has a nonzero id1; otherwise
            // st_zedd is left as it was.
            if (cur_zedd_ob.getId1() != 0) {
                ContentValues initialValuesz1 = new ContentValues();
                initialValuesz1.put("_id", 1);

                initialValuesz1.put("rsge", cur_zedd_ob.getRsge());
                initialValuesz1.put("date", dt_format.format(cur_zedd_ob.getDate1()));
                initialValuesz1.put("STATUS", cur_zedd_ob.getStatus1());
                initialValuesz1.put("W_NUMBER", cur_zedd_ob.getZd_nom1());

                initialValuesz1.put("FULL_AMOUNT", cur_zedd_ob.getTanxit1());
                initialValuesz1.put("car", cur_zedd_ob.getCar1());
                initialValuesz1.put("dr_sn", cur_zedd_ob.getDr_sn1());
                initialValuesz1.put("dr_nm", cur_zedd_ob.getDr_nm1());
                initialValuesz1.put("nsh1", 1);
                // st_zedd holds a single row with _id 1, so it is updated in place and inserted
                // only when it does not exist yet.
                id11 = db.update("st_zedd", initialValuesz1, "_id=1" , null  );

                if (id11 == 0)
                    id11  = db.insert("st_zedd", null, initialValuesz1);
                // update gives a row count and insert a rowid or -1, so 0 or less here means the
                // insert failed; returning rolls back the transaction.
                if (id11 <= 0)
                    return "შეცდომა ძირითად ცხრილში შენახვისას";

            }

            // Goods are keyed by key_p from the load; a key_dg or key_pj of 0 is stored as 1.
            for (Goods1 gx : g_array) {
                ContentValues initialValues1 = new ContentValues();
                initialValues1.put("_id", gx.getKey_p());
                initialValues1.put("BAR_CODE", gx.getBar_code());
                initialValues1.put("W_NAME", gx.getW_name());
                initialValues1.put("UNIT_ID", gx.getErt_id());
                initialValues1.put("UNIT_TXT", gx.getErteuli());
                initialValues1.put("price1", gx.getPrice());
                initialValues1.put("dgg", gx.getVat_type());
                initialValues1.put("key_aq", gx.getAqcizi());
                initialValues1.put("enb1", 1);
                if (gx.getKey_dg() == 0)
                    initialValues1.put("key_dg", 1);
                else
                    initialValues1.put("key_dg", gx.getKey_dg());
                if (gx.getKey_pj() == 0)
                    initialValues1.put("key_pj", 1);
                else
                    initialValues1.put("key_pj", gx.getKey_pj());
                initialValues1.put("cona", gx.getCona());
                initialValues1.put("k_price", gx.getK_Price());
                initialValues1.put("kuti", gx.getKuti());

                long kntr = db.update("goods", initialValues1, "_id=" + gx.getKey_p(), null);
                if (kntr == 0)
                    kntr = db.insert("goods", null, initialValues1);
                if (kntr <= 0)
                    return "შეცდომა საქონლის რეგისტრაციისას";
            }

        int id22 = 1;

        // Stock lines get consecutive _id values from 1 with Zd_id 0, overwriting the reset rows
        // in place; QUANTITY takes getNashti. Each line also refreshes price1 and pric_mn of its
        // goods row, whose update result is not checked.
        for (Goods1 goodsx : cur_zedd_ob.getGoods_list()) {

            ContentValues initialValuesq = new ContentValues();
            initialValuesq.put("_id", id22);
            initialValuesq.put("key_p", goodsx.getKey_p());
            initialValuesq.put("Zd_id", 0);
            initialValuesq.put("nsh1", 1);
            initialValuesq.put("STATUS", 1);

            initialValuesq.put("QUANTITY", goodsx.getNashti());
            initialValuesq.put("PRICE", goodsx.getPrice());
            initialValuesq.put("AMOUNT", goodsx.getTanxit());
            initialValuesq.put("rsge", goodsx.getRsge());
            initialValuesq.put("key_srv", goodsx.getKey_srv());
            initialValuesq.put("flg_tmp", 1);

            ContentValues initialValues1 = new ContentValues();

            initialValues1.put("price1", goodsx.getPrice());
            initialValues1.put("pric_mn", goodsx.getPric_mn());

            db.update("goods", initialValues1, "_id=" + goodsx.getKey_p(), null);
            long id1 = db.update("t_qseli", initialValuesq, "_id=" + id22, null);
            if (id1 == 0)
                id1 = db.insert("t_qseli", null, initialValuesq);
            if (id1 <= 0)
                return "შეცდომა საქონლის ნაშთის განახლებისას";
            id22++;
        }

        // Warehouse rows are matched by key_p rather than _id; a matched or new row gets STATUS 1
        // and raod 0.
        if (sawyrtiv.size() > 0) {
            for (Goods1 g : sawyrtiv) {
                ContentValues initialValuesd = new ContentValues();
                initialValuesd.put("key_p", g.getKey_p());
                initialValuesd.put("STATUS", 1);
                initialValuesd.put("raod", 0);
                initialValuesd.put("nashti", g.getNashti());
                initialValuesd.put("PRICE", g.getPrice());
                initialValuesd.put("key_srv", 0);

                long id1 = db.update("datvirtva", initialValuesd, "key_p=" + g.getKey_p(), null);
                if (id1 == 0)
                    id1 = db.insert("datvirtva", null, initialValuesd);
                if (id1 <= 0)
                    return "შეცდომა საწყობის საქონლის ნაშთის განახლებისას";
            }
        }

        long first_vl = -1;
        for (Klient_ob kl : kl2s) {
            // A client id of -1 skips the klients row but still produces a balance row below, with
            // key_m -1.
            if (kl.getID() != -1) {
                ContentValues initialValuesk = new ContentValues();
                initialValuesk.put("_id", kl.getID());
                initialValuesk.put("sn", kl.getSn());
                initialValuesk.put("name", kl.getName_ob());
                initialValuesk.put("misam", kl.getAdrress());
                initialValuesk.put("name_rs", kl.getName_rs());
                initialValuesk.put("city", kl.getCity1());
                initialValuesk.put("tel2", kl.getTel2());
                initialValuesk.put("mobile", kl.getMobile1());
                initialValuesk.put("srv_rd1", 0);
                initialValuesk.put("key_rg", kl.getKey_rg());
                initialValuesk.put("key_kt2", kl.getKey_kt2());
                initialValuesk.put("key_rl", kl.getKey_rl());
                initialValuesk.put("shen_my", kl.getShen_my());
                initialValuesk.put("shen_srv", kl.getShen_srv());
                initialValuesk.put("fasd", kl.getFasd());
                // dlt=0 keeps this client out of the delete that follows a successful load.
                initialValuesk.put("dlt", 0);

                long kntr = db.update("klients", initialValuesk, "_id=" + kl.getID(), null);
                if (kntr == 0)
                    kntr = db.insert("klients", null, initialValuesk);
                if (kntr <= 0)
                    return "შეცდომა ობიექტების განახლებისას";
            }

            // client balances reuse existing klients_vl rows first, then new ones are inserted
            ContentValues initialValuesvl = new ContentValues();
            initialValuesvl.put("key_m", kl.getID());
            initialValuesvl.put("key_dg", kl.getKey_dg());
            initialValuesvl.put("vali", kl.getVali());
            initialValuesvl.put("arx", 0);
            long ins;
            // Balance rows are rewritten in _id order from the table minimum. Example: with rows
            // 5, 6 and 7, the first three clients update them and id reaches 8; the fourth finds
            // no row 8 and inserts, first_vl takes that rowid r and id becomes r+1, so later
            // clients try r+1 before inserting again.
            if (db.update("klients_vl", initialValuesvl, "_id=" + id, null) == 0) {
                ins = db.insert("klients_vl", null, initialValuesvl);
                if (first_vl < 0) first_vl = ins;
                if (first_vl < id + 1) id = ins + 1;
            } else {
                id++;
                ins = -1;
            }
            // The message is returned only when id is 0 or less and ins is negative, which covers
            // both the update branch (ins=-1) and a failed insert.
            if (id <= 0 && ins < 0)
                return "შეცდომა ობიექტების ვალების განახლებისას";
        }

        // enb1 is written only when it is 0, so an existing row keeps its enb1 otherwise and a new
        // row gets no enb1 value from here.
        for (List_2_ob jq : dif_div) {
            ContentValues initialValuesj = new ContentValues();
            initialValuesj.put("_id", jq.getID());
            initialValuesj.put("name", jq.getName());
            initialValuesj.put("dlt1", 1);
            if (jq.getEnb1() == 0)
                initialValuesj.put("enb1", 0);

            long kntr = db.update("pr_jg", initialValuesj, "_id=" + jq.getID(), null);
            if (kntr == 0)
                kntr = db.insert("pr_jg", null, initialValuesj);
            if (kntr <= 0)
                return "შეცდომა საქონლის ჯგუფების განახლებისას";
        }

        // Same rule as the groups above, applied to goods_dg from dif_dgg.
        for (List_2_ob jq : dif_dgg) {
            ContentValues initialValuesj = new ContentValues();
            initialValuesj.put("_id", jq.getID());
            initialValuesj.put("name", jq.getName());
            initialValuesj.put("dlt1", 1);
            if (jq.getEnb1() == 0)
                initialValuesj.put("enb1", 0);

            long kntr = db.update("goods_dg", initialValuesj, "_id=" + jq.getID(), null);
            if (kntr == 0)
                kntr = db.insert("goods_dg", null, initialValuesj);
            if (kntr <= 0)
                return "შეცდომა საქონლის დაჯგუფების განახლებისას";
        }

db.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception from any write ends here; endTransaction then rolls back all writes
            // made inside the transaction.
            e.printStackTrace();
            return "შეცდომა მონაცემების განახლებისას";
        } finally {
db.endTransaction();
        }
        // Reached only after a committed transaction, since every return in the try and catch
        // skips it; clients still at dlt -1, those not received in kl2s, are removed.
        db.delete("klients", "dlt<0", null);
            return "";
        }
        /**
         * Parses the leading run of digits, so "123 ab" gives 123. If the string is empty or
         * starts with a non-digit, or the digit run is beyond int range, it gives 0.
         */
        private int pirv_cifri(String oldstr){
            char[] result = oldstr.toCharArray();

    String myString1 = "";
            for(Character y : result)
            {
                // Character.isDigit also accepts non-ASCII decimal digits, and Integer parsing
                // accepts them as well, so such digits are read by their numeric value.
                if (Character.isDigit(y))
                { myString1 += y.toString();}
                else {

                    break;
                }
            }
            try {
                return new Integer(myString1);
            } catch (NumberFormatException e) {
                return 0;
            }
}
    /**
     * Saves locally entered goods and documents. Failures return -5 for a bar code over 30 chars,
     * -4 for a name over 100, -2 for a failed goods insert, -3 for the header, -7 for a stock
     * line, -10 for a document and -8 for a document line. Otherwise it returns the result of the
     * last write: a row count for an update, a rowid for an insert, or -1 when nothing was written
     * after the header or a write threw.
     */
    public long save_saq(Cur_zedd_ob cur_zedd_ob, ArrayList<Cur_zedd_ob> g_array2) {
        // goods_list supplies both the goods registered first and the stock lines written to
        // t_qseli at the end, after their key_p has been set.
        ArrayList<Goods1> goods_list = cur_zedd_ob.getGoods_list();

        ContentValues initialValues9 = new ContentValues();
        initialValues9.put("dlt", 0);
        int para;

        try {

            // key_rl selects this device's block of client ids; a missing or non-numeric
            // preference falls back to 2.
            para = new Integer(pref.getString("key_rl", "2"));
        } catch (Exception e) {
            e.printStackTrace();
            para = 2;
        }

        int p_add = 10000;
        // i_add is the first id past the block: key_rl 2 gives 30000.
        long i_add = ((para + 1) * p_add);


        long maxid;
        String qery = "SELECT MAX(_id) as mid FROM klients";
        Cursor cursor = db.rawQuery(qery, new String[]{});


        if (cursor.moveToFirst()) maxid =  cursor.getLong(0)+1;
        else {  maxid =  para * p_add + 10; }


        // ii_mx becomes the next id for a new client: inside this device's block
        // [key_rl*10000+10, (key_rl+1)*10000) if it still has room, otherwise after the overall maximum
        long ii_mx=  para * p_add+10;
        if (maxid<ii_mx) maxid=ii_mx;


        // Example with key_rl 2 (block 20010 to 29999): if the largest id is 35000, maxid is 35001
        // and ids below 30000 are searched; a maximum of 20500 there gives ii_mx 20501, while
        // 29999 gives 30000, which is past the block, so ii_mx becomes 35001. With a largest id of
        // 5000, maxid is raised to 20010 and used directly.
        if (i_add <= maxid) {
            qery = "SELECT MAX(_id) as mid FROM klients WHERE _id<"+i_add;
            cursor = db.rawQuery(qery, new String[]{});

            long mx_in;
            if (cursor.moveToFirst()) mx_in = cursor.getLong(0) + 1;
            else mx_in = ii_mx;

            if (mx_in >= ii_mx) ii_mx = mx_in;
            if (ii_mx >= i_add) ii_mx = maxid;
        } else ii_mx = maxid;


        // Goods are matched by trimmed bar code; these writes run outside any transaction, so
        // goods saved before a -5, -4 or -2 return remain in the table.
        for (Goods1 gx : goods_list) {

            ContentValues initialValues1 = new ContentValues();

            String val1 = gx.getBar_code().trim();

            String val3 = gx.getW_name().trim();

            // Limits apply to the trimmed values, so surrounding spaces do not count.
            if(val1.length()>30) return -5;
            if(val3.length()>100) return -4;

            initialValues1.put("BAR_CODE", val1);
            initialValues1.put("W_NAME", val3);
            initialValues1.put("price1", gx.getPrice());
            initialValues1.put("UNIT_ID", gx.getErt_id());
            // Unit text is kept only for unit id 99; any other unit stores an empty text.
            if (gx.getErt_id()==99)
                 initialValues1.put("UNIT_TXT", gx.getErteuli());
            else initialValues1.put("UNIT_TXT", "");

            initialValues1.put("dgg", gx.getVat_type());
            initialValues1.put("key_aq", gx.getAqcizi());

            long kntr =-1;

            cursor = db.query("goods", new String[]{"_id"}, "BAR_CODE=?", new String[]{val1}, null, null, null);

            // If several goods rows share the bar code, kntr ends at the last one returned, and
            // the update below rewrites every row with that bar code.
            if (cursor.moveToFirst()) {
                do {

                    kntr =  cursor.getLong(0);

                } while (cursor.moveToNext());
            }



            if (kntr < 0) {
                kntr = db.insert("goods", null, initialValues1);
            } else db.update("goods", initialValues1, "BAR_CODE=?", new String[]{val1});

            // kntr is negative only after a failed insert; a found row's id is kept whether or not
            // the update changed anything.
            if (kntr < 0)
                return -2;
            gx.setKey_p(kntr);

        }

        for (Cur_zedd_ob gigi : g_array2) {

            long keyx = 0;

            // the client id may be written in the comment after "ობ:"
            String wnomer = gigi.getComment().trim();
            int indstrt = wnomer.indexOf("ობ:");
            if (indstrt >= 0) {
                String myString1 = wnomer.substring(indstrt + 3);
                // Only the digits right after the marker are used. Text there that does not start
                // with a digit gives 0, and the client is then looked up by sn and misam.
                keyx = pirv_cifri(myString1);
            }
            String snom = gigi.getBuyer_tin().trim();
            String misam = gigi.getAddress().trim();

            boolean findcli = false;
            boolean found = false;
            // With an id taken from the comment: no such row means a new client is inserted under
            // that id; a row whose trimmed sn and misam equal the document's confirms the id; a
            // row with other values falls through to the lookup by sn and misam.
            if (keyx > 0) {
                Cursor cursorc = db.query("klients", new String[]{"sn", "misam", "dlt"}, "_id=" + keyx, null, null, null, null);

                if (!cursorc.moveToFirst()) {
                    findcli = true;
                } else if (cursorc.getString(0).trim().equals(snom)
                        && cursorc.getString(1).trim().equals(misam)) {
                    db.update("klients", initialValues9, null, null);
                    found = true;
                }
            }

            long key_m;
            // When neither branch settled the client, it is looked up by sn and misam, and if
            // absent it takes the next id from ii_mx.
            if (!found && !findcli) {
                Cursor cursorc = db.query("klients", new String[]{"_id"}, "sn=? AND misam=?", new String[]{snom, misam}, null, null, null);
                if (!cursorc.moveToFirst()) {
                    key_m = ii_mx;
                    ii_mx++;
                    // Example with key_rl 2 and maxid 35001: handing out 29999 moves ii_mx to
                    // 30000, the end of the block, so it jumps to 35001; once ii_mx is at or past
                    // maxid the check no longer fires and ids simply increase.
                    if (ii_mx >= i_add && ii_mx < maxid) ii_mx = maxid;
                    findcli = true;
                } else {
                    key_m = cursorc.getLong(0);
                    db.update("klients", initialValues9, null, null);
                }
            } else key_m = keyx;


// The new client row is inserted without checking the result.
if(findcli ) {
    ContentValues initialValuesk = new ContentValues();

    initialValuesk.put("_id", key_m);
    initialValuesk.put("sn", snom);
    initialValuesk.put("name", gigi.getBuyer_nm().trim());
    initialValuesk.put("misam", misam);
    initialValuesk.put("name_rs", gigi.getBuyer_nm().trim());
    initialValuesk.put("dlt", 0);

    db.insert("klients", null, initialValuesk);
}
            // key_m set here is what the document header row stores in t_zedd below.
            gigi.setKey_m(key_m);

            ArrayList<Goods1> goods_list3 = gigi.getGoods_list();
            // Each document line takes the goods id of its bar code, the last match if several; a
            // line with no match keeps its previous key_p.
            for (Goods1 egoods1 : goods_list3) {

                cursor = db.query("goods", new String[]{"_id"}, "BAR_CODE=?", new String[]{egoods1.getBar_code().trim()}, null, null, null);


                if (cursor.moveToFirst()) {
                    do {
                        egoods1.setKey_p(cursor.getLong(0));
                    } while (cursor.moveToNext());
                }

            }

        }

        // These resets run outside the transaction and clear every t_qseli and t_zedd row, so rows
        // beyond those rewritten below stay at STATUS -3.
        ContentValues initialValuesz1 = new ContentValues();
        initialValuesz1.put("nsh1", 0);
        initialValuesz1.put("Zd_id", 0);
        initialValuesz1.put("STATUS", -3);
        initialValuesz1.put("rsge", -1);
        initialValuesz1.put("key_srv", 0);
        initialValuesz1.put("srv_rd1", 0);
        initialValuesz1.put("flg_tmp", 0);
        db.update("t_qseli", initialValuesz1, null, null  );

        initialValuesz1 = new ContentValues();
        initialValuesz1.put("nsh1", -1);
        initialValuesz1.put("STATUS", -3);
        initialValuesz1.put("rsge", -1);
        initialValuesz1.put("key_srv", 0);
        initialValuesz1.put("srv_rd1", 0);
        initialValuesz1.put("flg_tmp", 0);
        db.update("t_zedd", initialValuesz1, null, null);

        db.beginTransaction();
        long id11 = -1;
        try {
            ContentValues initialValues141 = new ContentValues();

            // Unlike chamot and nsht_gaaxleba, the header is always written here, whatever the id1
            // value.
            initialValues141.put("_id", 1);
            initialValues141.put("rsge", cur_zedd_ob.getRsge());
            initialValues141.put("date", dt_format.format(cur_zedd_ob.getDate1()));
            initialValues141.put("STATUS", cur_zedd_ob.getStatus1());
            initialValues141.put("W_NUMBER", cur_zedd_ob.getZd_nom1());
            initialValues141.put("FULL_AMOUNT", cur_zedd_ob.getTanxit1());
            initialValues141.put("car", cur_zedd_ob.getCar1());
            initialValues141.put("dr_sn", cur_zedd_ob.getDr_sn1());
            initialValues141.put("dr_nm", cur_zedd_ob.getDr_nm1());
            initialValues141.put("nsh1", 1);
            long id_st = db.update("st_zedd", initialValues141, "_id=1", null);


            if (id_st == 0)
                id_st = db.insert("st_zedd", null, initialValues141);
            if (id_st <= 0)
                return -3;


            ContentValues initialValuesz;

      // Stock lines take _id 1 to n; QUANTITY comes from getRaod here rather than getNashti, and
      // no key_srv is written, so the reset value 0 stays.
      int id22 = 1;
        for (Goods1 ob_f : goods_list) {

            initialValuesz = new ContentValues();
            initialValuesz.put("_id", id22);
            initialValuesz.put("key_p",  ob_f.getKey_p());
            initialValuesz.put("Zd_id", 0  );
            initialValuesz.put("nsh1", 1);
            initialValuesz.put("STATUS",1);

            initialValuesz.put("QUANTITY", ob_f.getRaod());
            initialValuesz.put("PRICE", ob_f.getPrice());
            initialValuesz.put("AMOUNT", ob_f.getTanxit());
            initialValuesz.put("rsge", ob_f.getRsge());

            initialValuesz.put("flg_tmp", 1);
            id11 = db.update("t_qseli", initialValuesz, "_id=" + id22, null);
            if (id11 == 0)
                id11 = db.insert("t_qseli", null, initialValuesz);

            // Returning inside the try leaves the transaction unmarked, so every write since
            // beginTransaction is rolled back.
            if (id11 <= 0) return -7;
            id22++;
        }


        // Documents are numbered from 1 in t_zedd, and their lines continue the t_qseli numbering
        // after the stock lines. Example: three stock lines use _id 1 to 3, so a first document
        // with two lines writes them as 4 and 5 with Zd_id 1.
        int id6 = 1;
        for (Cur_zedd_ob gg : g_array2) {

            initialValuesz = new ContentValues();
            initialValuesz.put("_id", id6);

            initialValuesz.put("key_m", gg.getKey_m());
            initialValuesz.put("rsge", gg.getRsge());
            initialValuesz.put("date", dt_format.format(gg.getDate1()));
            initialValuesz.put("type1", 6);
            // lines of documents with status>=0 get nsh1=-1
            int nsh_q;
            if (gg.getStatus1()>=0)
                nsh_q = -1;
            else nsh_q = 0;

            initialValuesz.put("STATUS", gg.getStatus1());
            initialValuesz.put("W_NUMBER",  gg.getZd_nom1());

            initialValuesz.put("FULL_AMOUNT", gg.getTanxit1());
            initialValuesz.put("tanxa", 0);
            initialValuesz.put("nsh1", 1);
            initialValuesz.put("key_dg", 1);

            initialValuesz.put("flg_tmp", 1);


            id11 = db.update("t_zedd", initialValuesz, "_id="+id6, null  );

            if (id11 == 0)
                id11 = db.insert("t_zedd", null, initialValuesz);
            if (id11 <= 0) return  -10;


            for (Goods1 ob_f : gg.getGoods_list()) {

                initialValuesz = new ContentValues();
                initialValuesz.put("_id", id22);
                initialValuesz.put("key_p", ob_f.getKey_p());
                initialValuesz.put("Zd_id", id6);
                initialValuesz.put("nsh1", nsh_q);
                initialValuesz.put("STATUS", 1);

                initialValuesz.put("QUANTITY", ob_f.getRaod());
                initialValuesz.put("PRICE", ob_f.getPrice());
                initialValuesz.put("AMOUNT", ob_f.getTanxit());
                initialValuesz.put("rsge", ob_f.getRsge());
                initialValuesz.put("flg_tmp", 1);

                id11 = db.update("t_qseli", initialValuesz, "_id=" + id22, null);

                if (id11 == 0)
                    id11 = db.insert("t_qseli", null, initialValuesz);
                if (id11 <= 0) return  -8;
                id22++;
            }

            id6++;
        }



     db.setTransactionSuccessful();
            // The return passes through finally, so the commit happens before the value reaches
            // the caller.
            return id11;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception gives -1, and endTransaction rolls back the header, stock and document
            // writes.
            return -1;
        } finally {
     db.endTransaction();
        }


    }

    /**
     * Returns true when no t_zedd row has STATUS 0 or more, nsh1 set, rsge 0 and a positive full
     * amount; SQLite column names ignore case, so full_amount matches the FULL_AMOUNT written
     * elsewhere.
     */
    public boolean autv_qvez_raod_fl() {
        Cursor c = db.query("t_zedd", new String[]{"_id"},
                "STATUS>=0 AND nsh1!=0 AND rsge=0 AND full_amount>0", null, null, null, null);
        return !c.moveToFirst();
    }
    /**
     * Upserts three reference lists in order: mxare, then region keyed by key_rg with its parent
     * key_mx, then momc_kt2. No transaction wraps them, so on an error return the lists already
     * written stay. An empty string means every row was stored.
     */
    public String save_momc_kt2(ArrayList<List_2_ob> name_momc_kt2,ArrayList<Region_ob> name_region
            ,ArrayList<List_1_ob> name_mx_ar)
    {
        for (List_1_ob ob : name_mx_ar) {

            ContentValues initialValues3 = new ContentValues();
            initialValues3.put("_id", ob.getID());
            initialValues3.put("name", ob.getName());
            // enb1 is written only when it is 0, so an existing row keeps its enb1 otherwise;
            // regions below follow the same rule.
            if (ob.getEnb1()==0)
                initialValues3.put("enb1", 0);

            long kntr = db.update("mxare", initialValues3, "_id=" + ob.getID(), null);
            if (kntr == 0)
                kntr = db.insert("mxare", null, initialValues3);
            if (kntr <= 0) return "შეცდომა რეგიონების სიის განახლებისას";

        }



        for (Region_ob jqo : name_region) {

            ContentValues initialValues3 = new ContentValues();
            initialValues3.put("_id", jqo.getKey_rg());
            initialValues3.put("name", jqo.getName());
            initialValues3.put("key_mx", jqo.getKey_mx());

            if (jqo.getEnb1()==0)
                initialValues3.put("enb1", 0);

            long kntr = db.update("region", initialValues3, "_id=" + jqo.getKey_rg(), null);
            if (kntr == 0) kntr = db.insert("region", null, initialValues3);
            if (kntr <= 0) return "შეცდომა რეგიონების სიის განახლებისას";
        }


        for (List_2_ob jq : name_momc_kt2) {

            ContentValues initialValues3 = new ContentValues();
            initialValues3.put("_id", jq.getID());
            initialValues3.put("name", jq.getName());
            initialValues3.put("Name_eng", jq.getName_eng());

            long kntr = db.update("momc_kt2", initialValues3, "_id=" + jq.getID(), null);
            if (kntr == 0) kntr = db.insert("momc_kt2", null, initialValues3);
            if (kntr <= 0) return "შეცდომა კლიენტთა ტიპების განახლებისას";
        }

return "";
    }
    /**
     * Refreshes stock without touching documents: only t_qseli rows with Zd_id 0 are reset, and
     * the new stock lines are placed after the highest still-live line. Returns an empty string or
     * an error message, and any error inside the transaction rolls back its writes.
     */
    public String nsht_gaaxleba(Cur_zedd_ob cur_zedd_ob, ArrayList<Goods1>goods_list,ArrayList<Goods1> virtual_list2) {

        ContentValues initialValuesz1 = new ContentValues();
        initialValuesz1.put("nsh1", 0);
        initialValuesz1.put("Zd_id", 0);
        initialValuesz1.put("STATUS", -3);
        initialValuesz1.put("rsge", -1);
        initialValuesz1.put("key_srv", 0);

        initialValuesz1.put("srv_rd1", 0);
        initialValuesz1.put("flg_tmp", 0);

        // Only stock lines are reset; document lines keep their STATUS and numbering.
        String s_serc = "Zd_id=0";
        db.update("t_qseli", initialValuesz1, s_serc, null);

        String qery = "SELECT max(_id) idmx1 FROM t_qseli WHERE status>-3" ;

        Cursor cursor = db.rawQuery(qery, new String[]{});
        long id22;

        if (cursor.moveToFirst()) {
            id22 = cursor.getLong(0) + 1;
        } else {
            id22 = 1;
        }


        db.beginTransaction();

        try {
        long id11;
        // As in chamot, the header is written only for a nonzero id1.
        if (cur_zedd_ob.getId1() != 0) {
            ContentValues initialValuesz1xx = new ContentValues();

            initialValuesz1xx.put("_id", 1);
            initialValuesz1xx.put("rsge", cur_zedd_ob.getRsge());
            initialValuesz1xx.put("date", dt_format.format(cur_zedd_ob.getDate1()));
            initialValuesz1xx.put("STATUS", cur_zedd_ob.getStatus1());
            initialValuesz1xx.put("W_NUMBER", cur_zedd_ob.getZd_nom1());


            initialValuesz1xx.put("FULL_AMOUNT", cur_zedd_ob.getTanxit1());
            initialValuesz1xx.put("car", cur_zedd_ob.getCar1());
            initialValuesz1xx.put("dr_sn", cur_zedd_ob.getDr_sn1());
            initialValuesz1xx.put("dr_nm", cur_zedd_ob.getDr_nm1());
            initialValuesz1xx.put("nsh1", 1);


            id11 = db.update("st_zedd", initialValuesz1xx, "_id=1", null);

            if (id11 == 0)
                id11 = db.insert("st_zedd", null, initialValuesz1xx);
            if (id11 <= 0)
                return  "შეცდომა ძირითად ცხრილში შენახვისას";


        }

        // Goods are upserted by key_p exactly as in chamot, with key_dg and key_pj defaulting to
        // 1.
        for (Goods1 gx : goods_list) {
            ContentValues initialValues1 = new ContentValues();
            initialValues1.put("_id", gx.getKey_p());
            initialValues1.put("BAR_CODE", gx.getBar_code());
            initialValues1.put("W_NAME", gx.getW_name());
            initialValues1.put("UNIT_ID", gx.getErt_id());
            initialValues1.put("UNIT_TXT", gx.getErteuli());
            initialValues1.put("price1", gx.getPrice());
            initialValues1.put("dgg", gx.getVat_type());
            initialValues1.put("key_aq", gx.getAqcizi());
            initialValues1.put("enb1", 1);
            if (gx.getKey_dg() == 0)
                initialValues1.put("key_dg", 1);
            else
                initialValues1.put("key_dg", gx.getKey_dg());
            if (gx.getKey_pj() == 0)
                initialValues1.put("key_pj", 1);
            else
                initialValues1.put("key_pj", gx.getKey_pj());
            initialValues1.put("cona", gx.getCona());
            initialValues1.put("k_price", gx.getK_Price());
            initialValues1.put("kuti", gx.getKuti());

            id11 = db.update("goods", initialValues1, "_id=" + gx.getKey_p(), null);
            if (id11 == 0)
                id11 = db.insert("goods", null, initialValues1);
            if (id11 <= 0)
                return "შეცდომა საქონლის რეგისტრაციისას";
        }

        // Each stock line refreshes only price1 of its goods row; pric_mn is not touched here.
        for (Goods1 ob_f : cur_zedd_ob.getGoods_list()) {

            ContentValues initialValues4 = new ContentValues();


            initialValues4.put("price1", ob_f.getPrice());
            db.update("goods", initialValues4, "_id=" + ob_f.getKey_p(), null);




            // Unlike chamot, these values carry no _id: an update overwrites the row at id22,
            // while an insert takes the rowid SQLite assigns.
            ContentValues initialValues2 = new ContentValues();
            initialValues2.put("key_p", ob_f.getKey_p());
            initialValues2.put("Zd_id", 0);
            initialValues2.put("nsh1", 1);
            initialValues2.put("STATUS", 1);

            initialValues2.put("QUANTITY", ob_f.getNashti());
            initialValues2.put("PRICE", ob_f.getPrice());
            initialValues2.put("AMOUNT", ob_f.getTanxit());
            initialValues2.put("rsge", ob_f.getRsge());
            initialValues2.put("key_srv", ob_f.getKey_srv());
            initialValues2.put("flg_tmp", 1);


            id11 = db.update("t_qseli", initialValues2, "_id=" + id22, null);

            if (id11 == 0)
                id11 = db.insert("t_qseli", null, initialValues2);
            if (id11 <= 0)
            { return "შეცდომა საქონლის ნაშთის განახლებისას";}


            ++id22;
        }


        // datvirtva is not reset first here, so rows whose key_p is absent from virtual_list2 keep
        // their previous values.
        if(virtual_list2.size()>0) {
            for (Goods1 g : virtual_list2) {

            initialValuesz1 = new ContentValues();
            initialValuesz1.put("key_p", g.getKey_p());
            initialValuesz1.put("STATUS", 1);
            initialValuesz1.put("raod", 0);

            initialValuesz1.put("nashti", g.getNashti());
            initialValuesz1.put("PRICE", g.getPrice());
            initialValuesz1.put("key_srv", 0);

            s_serc = "key_p=" + g.getKey_p();
            id11 = db.update("datvirtva", initialValuesz1, s_serc, null);
            if (id11 == 0) id11 = db.insert("datvirtva", null, initialValuesz1);
            if (id11 <= 0) return "შეცდომა საწყობის საქონლის ნაშთის განახლებისას";

        }
        }

        // Marking success before the return lets endTransaction in finally commit the writes.
        db.setTransactionSuccessful();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "შეცდომა ნაშთების განახლებისას";
        } finally {
        db.endTransaction();
        }

    }

}

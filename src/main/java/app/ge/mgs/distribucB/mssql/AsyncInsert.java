/*
 * Uploads locally stored clients, waybill-like "zedds" and their goods rows ("qseli") to a SQL
 * Server database over jTDS, in a background AsyncTask. doInBackground first reads the server's
 * current maxima to work out id offsets and the next client key. It then sends new and edited
 * clients in one transaction and reads their key_kl values back into DB_zedd. Next it sends zedds
 * and qseli in a second transaction, and finally reads totals back for DB_zedd.atv_shem. The
 * resulting text, empty on success, reaches onPostExecute, which hands it to ret_proc, so ret_proc
 * must be set before the task finishes.
 */
package app.ge.mgs.distribucB.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Takes SQL strings as parameters, which doInBackground does not read; all work comes from DB_zedd
 * and the settings in pref. Every failure is turned into the returned text, tagged with a stage
 * number.
 */
public class AsyncInsert extends AsyncTask<String, Void, String> {
    private Context mContext;
    /**
     * Formats each zedd's date1 as year-month-day text for the date1 column.
     */
    protected static final SimpleDateFormat dt_format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Static, and reassigned by every constructor; doInBackground reads the server address, port,
     * database, user, password and key_rl from it.
     */
    protected static SharedPreferences pref;
    protected static SharedPreferences.Editor edit1;
    /**
     * Called in onPostExecute with the result; if it is still null there, that call throws
     * NullPointerException.
     */
    public Ret_SQL_s_req ret_proc = null;
    /**
     * rez_ret holds the per-row update counts of the most recent executeBatch, which are compared
     * against the size of the list that was sent.
     */
    int rt1, rez_ret[];
    /**
     * Lookup table of 33 values, indexed by a character's offset in str_conv.
     */
    int GeoT[] = new int[33];


    /**
     * Keeps the context for DB_zedd, opens the "My_settings" preferences and fills GeoT; the index
     * of each entry matters to str_conv.
     */
    public AsyncInsert(Context context) {
        mContext = context;
        pref = context.getSharedPreferences("My_settings", Context.MODE_PRIVATE);

        GeoT[0] = 192;
        GeoT[1] = 193;
        GeoT[2] = 194;
        GeoT[3] = 195;
        GeoT[4] = 196;
        GeoT[5] = 197;
        GeoT[6] = 198;
        GeoT[7] = 200;
        GeoT[8] = 201;
        GeoT[9] = 202;
        GeoT[10] = 203;
        GeoT[11] = 204;
        GeoT[12] = 205;
        GeoT[13] = 207;

        GeoT[14] = 208;
        GeoT[15] = 209;
        GeoT[16] = 210;
        GeoT[17] = 211;
        GeoT[18] = 212;
        GeoT[19] = 214;
        GeoT[20] = 215;
        GeoT[21] = 216;
        GeoT[22] = 217;
        GeoT[23] = 218;
        GeoT[24] = 219;
        GeoT[25] = 220;

        GeoT[26] = 221;
        GeoT[27] = 222;
        GeoT[28] = 223;
        GeoT[29] = 224;
        GeoT[30] = 225;
        GeoT[31] = 227;
        GeoT[32] = 228;

    }

    @Override
    protected String doInBackground(String... sql) {
        String srv_user, srv_pass, url, scr = "", key_rl, baza;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs;
        String error = "",quer3;
        // id_zedd and id_qseli are offsets added to local ids. k1max, k1ID and ksrrl feed the
        // client key chosen in zedd_nom; -1 means not computed.
        long k1max = -1, zedd_nom = -1, id_zedd = -1, id_qseli = -1, k1ID = -1, ksrrl = -1;
        srv_user = pref.getString("srv_user", "");
        srv_pass = pref.getString("srv_pass", "");
        key_rl = pref.getString("key_rl", "2");
        baza = pref.getString("srv_baza", "");
        url = "jdbc:jtds:sqlserver://" + pref.getString("srv_IP", "");
        url += ":" + pref.getString("srv_port", "") + ":/" + pref.getString("srv_baza", "") + ";";
        ArrayList<Cur_zedd_ob> alzms;
        ArrayList<Goods1> alqseli;
        ArrayList<Klient_ob> alkls;//ახალი კლიენტები
        ArrayList<Klient_ob> alklrd;//კლიენტების რედაქტირება
        DB_zedd dbzdnak = new DB_zedd(mContext);
        // Mode 1 gives the clients sent with INSERT, mode 2 the ones sent with UPDATE; both lists
        // decide whether the client stages run at all.
        alkls = dbzdnak.getKlients(1);
        alklrd = dbzdnak.getKlients(2);
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            con = DriverManager.getConnection(url, srv_user, srv_pass);
            if (con != null) {//ჯერ ყველა ჩანაწერს rd1=0 ვუწერ
                // Clears srv_rd1 on every zedd and qseli row of this terminal. The rows inserted
                // later set srv_rd1 to 1, so the totals query at the end, which keeps only
                // srv_rd1>0, sees just this run's zedds.
                stmt = con.prepareStatement("UPDATE " + baza + ".dbo.zedds SET srv_rd1=0 WHERE key_rl=" + key_rl + "; UPDATE " + baza + ".dbo.qseli SET srv_rd1=0 WHERE key_rl=" + key_rl + ";");
                stmt.execute();
                stmt = con.prepareStatement("SELECT MAX(ID) k_id FROM " + baza + ".dbo.zedds WHERE key_rl=" + key_rl);
                stmt.setEscapeProcessing(true);
                rs = stmt.executeQuery();
                // MAX always yields one row, and getLong reads NULL as 0, so an empty table gives
                // 1. A maximum of 41 gives 42.
                while (rs.next()) {
                    k1max = (rs.getLong(1) + 1);
                    id_zedd = k1max;
                }
                if (id_zedd < 1) {
                    id_zedd = 1;
                }

                stmt = con.prepareStatement("SELECT MAX(Zd_Id) k_id FROM " + baza + ".dbo.qseli WHERE key_rl=" + key_rl);
                stmt.setEscapeProcessing(true);
                rs = stmt.executeQuery();
                k1max = -1;
                while (rs.next()) {
                    k1max = (rs.getLong(1) + 1);
                    id_qseli = k1max;
                }
                if (id_qseli < 1) {
                    id_qseli = 1;
                }
                // Raising id_zedd to the highest qseli.Zd_Id+1 keeps new zedd ids clear of ids
                // already referenced by qseli. For example, zedds max 41 and Zd_Id max 50 give 51.
                if (id_qseli > id_zedd) {
                    id_zedd = id_qseli;
                }

                // Separate offset for qseli.Id, computed the same way from that table's own
                // maximum.
                stmt = con.prepareStatement("SELECT MAX(Id) k_id FROM " + baza + ".dbo.qseli WHERE key_rl=" + key_rl);
                stmt.setEscapeProcessing(true);
                rs = stmt.executeQuery();
                k1max = -1;
                id_qseli = -1;
                while (rs.next()) {
                    k1max = (rs.getLong(1) + 1);
                    id_qseli = k1max;
                }
                if (id_qseli < 1) {
                    id_qseli = 1;
                }    // ========== ზედნადების ზევინომრის  მიღება ===================================
                stmt = con.prepareStatement("SELECT MAX(ID) k_id FROM " + baza + ".dbo.db_zedds WHERE key_rl=" + key_rl);
                stmt.setEscapeProcessing(true);
                rs = stmt.executeQuery();
                long zdnid = -1;
                while (rs.next()) {
                    zdnid = (rs.getLong(1) + 1);
                }
                if (zdnid < 1) {
                    zdnid = 1;
                }

                stmt = con.prepareStatement("SELECT MAX(Zd_Id) k_id FROM " + baza + ".dbo.db_qseli WHERE key_rl=" + key_rl);
                stmt.setEscapeProcessing(true);
                rs = stmt.executeQuery();
                long qslzd_id = -1;
                while (rs.next()) {
                    qslzd_id = (rs.getLong(1) + 1);
                }
                if (qslzd_id < 1) {
                    qslzd_id = 1;
                }
                if (zdnid < qslzd_id) {
                    zdnid = qslzd_id;
                }

                stmt = con.prepareStatement("SELECT MAX(Id) k_id FROM " + baza + ".dbo.db_qseli WHERE key_rl=" + key_rl);
                stmt.setEscapeProcessing(true);
                rs = stmt.executeQuery();
                qslzd_id = -1;
                while (rs.next()) {
                    qslzd_id = (rs.getLong(1) + 1);
                }
                if (qslzd_id < 1) {
                    qslzd_id = 1;
                }
                // zedd_nom stays -1 when there are no new clients; it is only read in the client
                // stage, which then does not run for inserts.
                zedd_nom = -1;
                k1max = -1;

                if (alkls.size() > 0) {
                    // The key range for this terminal is built by text concatenation: key_rl "2"
                    // gives BETWEEN 20000 AND 29999.
                    stmt = con.prepareStatement("SELECT MAX(key_m) k_m FROM " + baza + ".dbo.klients WHERE key_m BETWEEN " + key_rl + "0000 AND " + key_rl + "9999");
                    stmt.setEscapeProcessing(true);
                    rs = stmt.executeQuery();
                    k1max = 1;
                    // Upper end of the terminal's range: with key_rl 2 this is 2*10000+9999 =
                    // 29999.
                    ksrrl = new Long(key_rl) * 10000;//ტერმინალის მიხედვით კლიენტების ძირითადი მაქსიმალური კოდი
                    ksrrl += 9999;
                    while (rs.next()) {
                        k1max = (rs.getLong(1) + 1);
                    }
                    // A higher locally recorded maximum for this key_rl (mode 1) replaces the
                    // server value, so ids already given out on the device are not reused.
                    long kmax_rl = dbzdnak.getMax_id_rl(new Long(key_rl), 1);
                    if (k1max < kmax_rl) {
                        k1max = kmax_rl;
                    }

                    stmt = con.prepareStatement("SELECT MAX(key_m) k_m FROM " + baza + ".dbo.klients");
                    stmt.setEscapeProcessing(true);
                    rs = stmt.executeQuery();
                    // Next key over the whole klients table. The default is only kept if the query
                    // returns no row, and an empty table gives 1.
                    k1ID = 1000010;
                    while (rs.next()) {
                        k1ID = (rs.getLong(1) + 1);
                    }
                    zedd_nom = dbzdnak.getMax_id_rl(new Long(key_rl), 2);
                    // The next key comes from the terminal range while k1max is below its upper
                    // end. Otherwise the local mode 2 maximum is used, raised to the global next
                    // key if it is not above it. For example, range max 20015 gives 20016; range
                    // max 29999 gives k1max 30000, so the global branch applies.
                    if (k1max < ksrrl) {
                        zedd_nom = k1max;
                    } else if (zedd_nom <= k1ID) {
                        zedd_nom = k1ID;
                    }
                }

            }
        } catch (SQLException ex) {
            // Stage tag " 1 "; error is returned right after the finally block, before any data is
            // sent.
            error = ex.getMessage() + " 1 " + error;
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            error = ex.getMessage() + " 3 ";
            ex.printStackTrace();
        } finally {
            // A failure while closing is rethrown as RuntimeException, so it does not become
            // result text.
            try {
                if (stmt != null) stmt.close();
                if (con != null) con.close();
            } catch (SQLException sqlex) {
                throw new RuntimeException(sqlex.getMessage());
            }
        }
        if (error.length() > 0) {
            return error;
        }
        //++++++++ ცვლასადილი +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        if ((alkls.size() != 0 || alklrd.size() != 0) && error.length() == 0) {
            // Klients are sent in one transaction: inserts and edits either all hold or are rolled
            // back. The local marking runs once they are committed.
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                try {
                    con = DriverManager.getConnection(url, srv_user, srv_pass);
                    con.setAutoCommit(false);
                    if (con != null) {
                        if (alkls.size() > 0) {
                            // Local ids are rewritten from the computed bases first. A non-empty
                            // result is the error text, and nothing is sent.
                            if ((error = dbzdnak.upd_klient_ids(alkls, zedd_nom, k1ID, ksrrl)).length() == 0) {
                                scr = "დამატება ";
                                // upd_klient_ids changed the local ids, so the list is reloaded so
                                // that key_m carries the new values.
                                alkls.clear();
                                alkls = dbzdnak.getKlients(1);
                                // srv_rd1 is written as 1 in the SQL text, leaving 11 parameters.
                                stmt = con.prepareStatement("INSERT INTO " + baza + ".dbo.klients (key_m,key_kl,name_m,name_kl,misam,mobile,tel2,key_rl,key_rg,key_kt2,srv_rd1,shen_my) VALUES (?,?,?,?,?,?,?,?,?,?,1,?);");
                                for (Klient_ob kobj : alkls) {
                                    // scr keeps the last bound client, so an error message names
                                    // the client the batch reached.
                                    scr = "დამატება " + kobj.getID() + " : " + kobj.getName_ob() + " : "
                                            + kobj.getName_rs() + " : " + kobj.getAdrress();
                                    stmt.setLong(1, kobj.getID());//key_m
                                    stmt.setString(2, kobj.getSn());//key_kl
                                    // Text fields go through str_conv; key_kl is sent as stored.
                                    stmt.setString(3, str_conv(kobj.getName_ob()));//name_m
                                    stmt.setString(4, str_conv(kobj.getName_rs()));//name_kl
                                    stmt.setString(5, str_conv(kobj.getAdrress()));//misam
                                    stmt.setString(6, str_conv(kobj.getMobile1()));//mobile
                                    stmt.setString(7, str_conv(kobj.getTel2()));//tel2
                                    stmt.setInt(8, new Integer(key_rl));//key_rl
                                    stmt.setInt(9, kobj.getKey_rg());//key_rg
                                    stmt.setInt(10, kobj.getKey_kt2());//key_kt2
                                    stmt.setString(11, str_conv(kobj.getShen_my()));//shen_my
                                    stmt.addBatch();
                                }
                                rez_ret = stmt.executeBatch();
                                if (stmt != null) {
                                    stmt.close();
                                }
                                int ksrc = 0;
                                // Only entries greater than zero count. An entry of
                                // Statement.SUCCESS_NO_INFO (-2) or 0 makes the count fall short,
                                // which takes the rollback path.
                                for (int s : rez_ret) {
                                    if (s > 0) {
                                        ksrc++;
                                    }
                                }
                                // The SQLException handler rolls back and returns the text.
                                if (ksrc != alkls.size()) {
                                    con.rollback();
                                    throw new SQLException("შეცდომა კლიენტის მონაცემების დამატებისას!");
                                }
                            } else {
                                throw new SQLException(error);
                            }
                        }
                        if (alklrd.size() > 0) {
                            scr = "რედაქტირება ";
                            // Edited rows add 2 to srv_rd1, while inserted rows start at 1.
                            stmt = con.prepareStatement("UPDATE " + baza + ".dbo.klients SET key_kl=?,name_m=?,name_kl=?,misam=?,mobile=?,tel2=?,key_rl=?,key_rg=?,key_kt2=?,srv_rd1=srv_rd1+2,shen_my=? WHERE key_m=?;");
                            for (Klient_ob kobj : alklrd) {
                                stmt.setString(1, kobj.getSn());//key_kl
                                scr = "რედაქტირება " + kobj.getID() + " : " + kobj.getName_ob() + " : "
                                        + kobj.getName_rs() + " : " + kobj.getAdrress();
                                stmt.setString(2, str_conv(kobj.getName_ob()));//name_m
                                stmt.setString(3, str_conv(kobj.getName_rs()));//name_kl
                                stmt.setString(4, str_conv(kobj.getAdrress()));//misam
                                stmt.setString(5, str_conv(kobj.getMobile1()));//mobile
                                stmt.setString(6, str_conv(kobj.getTel2()));//tel2
                                stmt.setInt(7, new Integer(key_rl));//key_rl
                                stmt.setInt(8, kobj.getKey_rg());//key_rg
                                stmt.setInt(9, kobj.getKey_kt2());//key_kt2
                                stmt.setString(10, str_conv(kobj.getShen_my()));//shen_my
                                // key_m selects the row. An edit whose key_m is not on the server
                                // updates 0 rows, and that rolls back the whole client
                                // transaction, inserts included.
                                stmt.setLong(11, kobj.getID());//key_m
                                stmt.addBatch();
                            }
                            rez_ret = stmt.executeBatch();
                            if (stmt != null) {
                                stmt.close();
                            }
                            int ksrc = 0;
                            for (int s : rez_ret) {
                                if (s > 0) {
                                    ksrc++;
                                }
                            }
                            if (ksrc != alklrd.size()) {
                                con.rollback();
                                throw new SQLException("შეცდომა კლიენტის მონაცემების რედაქტირებისას!");
                            }
                        }
                        // The commit is reached only when every check above passed. The local
                        // marking follows it, so a failed commit leaves the klients to be sent.
                        con.commit();
                        if (!dbzdnak.upd_post_SQl_srv_send(1)) {
                            con.rollback();
                            throw new SQLException("კლიენტის მონაცემების განახლება ვერ მოხერხდა");
                        }
                    }
                } catch (SQLException ex) {
                    try {
                        if (con != null) {
                            con.rollback();
                        }
                    } catch (SQLException ex1) {
                        ex1.printStackTrace();
                    }
                    // Stage tag " 4 " plus the last client description from scr.
                    error = ex.getMessage() + " 4 " + scr;
                    ex.printStackTrace();
                } finally {
                    try {
                        if (stmt != null) {
                            stmt.close();
                        }
                        if (con != null) {
                            con.close();
                        }
                    } catch (SQLException sqlex) {
                        throw new RuntimeException(sqlex.getMessage());
                    }
                }
            } catch (ClassNotFoundException ex) {
                error = ex.getMessage() + " 6 " + scr;
                ex.printStackTrace();
            }
        }
        // Runs only after both client batches committed. It reads key_m and key_kl back for every
        // client just sent, using the reloaded insert list and the edit list.
        if ((alkls.size() != 0 || alklrd.size() != 0) && error.length() == 0) {//
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                con = DriverManager.getConnection(url, srv_user, srv_pass);
                if (con != null) {
                    quer3 = baza + ".dbo.klients";
                    String keymlst = "";
                    for (Klient_ob kobj : alkls) {
                        keymlst += kobj.getID() + ",";
                    }
                    for (Klient_ob kobj : alklrd) {
                        keymlst += kobj.getID() + ",";
                    }
                    // The key list ends with a comma, which substring drops: ids 20016 and 20017
                    // give IN (20016,20017). It cannot be empty here, because the condition
                    // requires one of the lists to have rows.
                    stmt = con.prepareStatement("SELECT key_m,key_kl FROM " + quer3 + " WHERE key_m IN (" + keymlst.substring(0, keymlst.length() - 1) + ")");
                    ArrayList<Klient_ob> savali = new ArrayList<>();
                    stmt.setEscapeProcessing(true);
                    ResultSet variants = stmt.executeQuery();
                    while (variants.next()) {
                        Klient_ob kobj = new Klient_ob();
                        kobj.setID(variants.getLong(1));
                        kobj.setSn(variants.getString(2));
                        savali.add(kobj);
                    }
                    // atv_kl_shem gets the server rows and both local lists; its returned text
                    // becomes the result of this stage, and empty means success.
                    error = dbzdnak.atv_kl_shem(savali, alkls, alklrd);
                }
            } catch (SQLException ex) {
                error = ex.getMessage() + " 7 " + scr;
                ex.printStackTrace();
            } catch (ClassNotFoundException ex) {
                error = ex.getMessage() + " 9 " + scr;
                ex.printStackTrace();
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (SQLException sqlex) {
                    throw new RuntimeException(sqlex.getMessage());
                }
            }
            if (error.length() > 0) {
                return error;
            }
        }
        //+++++++++++ ცვლასადილის || ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

        alzms = dbzdnak.getZedds(1);
        alqseli = dbzdnak.get_saqon_srv(1);
        if (error.length() > 0) {
            return error;
        }
        // Nothing to send at all gives this message. Clients without zedds end at the next check
        // with "", and the totals stage is skipped.
        if (alzms.size() == 0 && alkls.size() == 0 && alklrd.size() == 0) {
            return "ასატვირთი ჩანაწერები არ არის";
        }
        if (alzms.size() == 0) {
            return "";
        }
        //++++++ ზედნადებები +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            try {
                con = DriverManager.getConnection(url, srv_user, srv_pass);
                // zedds and qseli commit together, and the local marking follows.
                con.setAutoCommit(false);
                // Fourteen parameters; srv_rd1 is fixed at 1 in the SQL text, which marks these
                // zedds for the totals query.
                quer3 = "INSERT INTO " + baza
                        + ".dbo.zedds (ID,key_rl,W_NUMBER,FULL_AMOUNT,COMMENT,STATUS,key_m,date1," +
                        "tanxa,type1,rsge,dlt1,key_dg,arx,srv_rd1) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,1);";
                if (con != null) {
                    if (alzms.size() > 0) {
                        if (Build.VERSION.SDK_INT < 100) {
                            scr = "ზედნადების დამატება ";
                            stmt = con.prepareStatement(quer3);
                            // Walks the list from last to first, which only changes batch order.
                            // Each ID is the local id plus id_zedd, for example 3 + 51 = 54.
                            for (int i = (alzms.size() - 1); i >= 0; i--) {
                                Cur_zedd_ob obj = alzms.get(i);
                                stmt.setLong(1, obj.getId1() + id_zedd);
                                stmt.setInt(2, new Integer(key_rl));
                                stmt.setString(3, str_conv(obj.getZd_nom1()));
                                stmt.setDouble(4, obj.getTanxit1());
                                stmt.setString(5, str_conv(obj.getComment()));
                                stmt.setInt(6, obj.getStatus1());
                                stmt.setLong(7, obj.getKey_m());
                                stmt.setString(8, dt_format.format(obj.getDate1()));
                                stmt.setDouble(9, obj.getTanxa1());
                                stmt.setInt(10, obj.getType3());
                                stmt.setLong(11, obj.getRsge());
                                // dlt1 is always sent as 1 and arx as 0; the totals query below
                                // keeps only arx=0 rows.
                                stmt.setInt(12, 1);
                                stmt.setLong(13, obj.getKey_dg());
                                stmt.setInt(14, 0);
                                stmt.addBatch();
                            }
                            rez_ret = stmt.executeBatch();
                        } else {
                            scr = "ზედნადების დამატება 2 ";
                            stmt = con.prepareStatement(quer3, PreparedStatement.RETURN_GENERATED_KEYS);
                            for (int i = (alzms.size() - 1); i >= 0; i--) {
                                Cur_zedd_ob obj = alzms.get(i);
                                stmt.setLong(1, obj.getId1() + id_zedd);
                                stmt.setInt(2, new Integer(key_rl));
                                stmt.setString(3, str_conv(obj.getZd_nom1()));
                                stmt.setDouble(4, obj.getTanxit1());
                                stmt.setString(5, str_conv(obj.getComment()));
                                stmt.setInt(6, obj.getStatus1());
                                stmt.setLong(7, obj.getKey_m());
                                stmt.setString(8, dt_format.format(obj.getDate1()));
                                stmt.setDouble(9, obj.getTanxa1());
                                stmt.setInt(10, obj.getType3());
                                stmt.setLong(11, obj.getRsge());
                                stmt.setInt(12, 1);
                                stmt.setLong(13, obj.getKey_dg());
                                stmt.setInt(14, 0);
                                stmt.addBatch();
                            }
                            rez_ret = stmt.executeBatch();
                            rs = stmt.getGeneratedKeys();

                            while (rs.next()) {
                                int columnCount = rs.getMetaData().getColumnCount();

                                for (int i = 1; i <= columnCount; i++) {
                                    String key = rs.getString(i);
                                    System.out.println("key " + i + " is " + key);
                                }
                            }
                        }
                        if (stmt != null) {
                            stmt.close();
                        }
                        // Every zedd must report a positive count, or the transaction is rolled
                        // back before qseli is sent.
                        int ksrc = 0;
                        for (int s : rez_ret) {
                            if (s > 0) {
                                ksrc++;
                            }
                        }
                        if (ksrc != alzms.size()) {
                            con.rollback();
                            throw new SQLException("შეცდომა ზედნადების მონაცემების დამატებისას!");
                        }
                    }

                    if (alqseli.size() > 0) {
                        scr = "საქონლის დამატება ";
                        quer3 = "INSERT INTO " + baza
                                + ".dbo.qseli (ID,Zd_Id,key_rl,key_p,rsge,raod,prise2,tanxa_2,srv_rd1,nsh1,STATUS,arx) " +
                                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
                        stmt = con.prepareStatement(quer3);
                        for (Goods1 obfr : alqseli) {
                            // ID uses the qseli offset, while Zd_Id adds id_zedd to key_srv. This
                            // is the same offset as zedd IDs, so the a.id=b.Zd_Id join in the
                            // totals query matches when key_srv equals the zedd's local id.
                            stmt.setLong(1, obfr.getId() + id_qseli);
                            stmt.setLong(2, obfr.getKey_srv() + id_zedd);
                            stmt.setInt(3, new Integer(key_rl));
                            stmt.setLong(4, obfr.getKey_p());
                            stmt.setLong(5, obfr.getRsge());
                            stmt.setDouble(6, obfr.getRaod());
                            stmt.setDouble(7, obfr.getPrice());
                            stmt.setDouble(8, obfr.getTanxit());
                            stmt.setInt(9, 1);
                            // nsh1 is -1 for a non-negative status and 0 for a negative one:
                            // status 2 gives -1, status -1 gives 0.
                            stmt.setInt(10, (obfr.getStatus1() >= 0 ? -1 : 0));
                            stmt.setInt(11, obfr.getStatus1());
                            stmt.setInt(12, 0);
                            stmt.addBatch();
                        }
                        rez_ret = stmt.executeBatch();
                        if (stmt != null) {
                            stmt.close();
                        }
                        int ksrc = 0;
                        for (int s : rez_ret) {
                            if (s > 0) {
                                ksrc++;
                            }
                        }
                        if (ksrc != alqseli.size()) {
                            con.rollback();
                            throw new SQLException("შეცდომა ზედნადების საქონლის მონაცემების დამატებისას!");
                        }
                    }
                    // Local marking for stage 2 follows the commit, so a failed commit leaves the
                    // zedds and qseli rows to be sent.
                    con.commit();
                    if (!dbzdnak.upd_post_SQl_srv_send(2)) {
                        con.rollback();
                        throw new SQLException("შეცდომა მონაცემების განახლებისას");
                    }

                }
            } catch (SQLException ex) {
                try {
                    if (con != null) {
                        con.rollback();
                    }
                } catch (SQLException ex1) {
                    ex1.printStackTrace();
                }
                // Stage tag " 10 ". The totals stage below still runs after this.
                error = ex.getMessage() + " 10 " + scr;
                ex.printStackTrace();
            } finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                    if (con != null) {
                        con.close();
                    }
                } catch (SQLException sqlex) {
                    throw new RuntimeException(sqlex.getMessage());
                }
            }
        } catch (ClassNotFoundException ex) {
            error = ex.getMessage() + " 12 " + scr;
            ex.printStackTrace();
        }

        // Runs whatever the zedd stage left in error. When atv_shem is reached, its result
        // replaces error and is what the task returns.
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            con = DriverManager.getConnection(url, srv_user, srv_pass);
            if (con != null) {
                double zedd_sum=0,qsel_sum=0,raod_sum=0;
                int zedd_count=0;
                String zednadtab=baza+".dbo.zedds",qseltab=baza+".dbo.qseli",klienttab=baza+".dbo.klients";
                // The innermost query joins this terminal's non-archived zedds marked srv_rd1>0
                // with their qseli rows. The middle query sums per zedd id, and the outer query
                // totals them and counts zedds. Zedds without qseli rows drop out of the inner
                // join. A zedd's tanxa is added once per joined qseli row: tanxa 100 with three
                // rows gives 300.
                stmt = con.prepareStatement("SELECT sum(tanxa_2) tanxa_2,sum(tanxa) tanxa,sum(raod) raod,count(id) rd1 " +
                        "FROM (SELECT id,sum(tanxa_2) tanxa_2,sum(tanxa) tanxa,sum(raod) raod " +
                        "FROM (SELECT a.ID,a.tanxa,b.tanxa_2,b.raod " +
                        "FROM "+zednadtab+" as a INNER JOIN "+qseltab+" as b on a.id=b.Zd_Id and a.key_rl=b.key_rl where a.key_rl="+key_rl+" and a.arx=0 and b.arx=0 AND a.srv_rd1>0) as c group by id) as d");
                stmt.setEscapeProcessing(true);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    // Column order decides the values: the first is the qseli tanxa_2 total and
                    // the second the zedd tanxa total, whatever the variable names say.
                    zedd_sum=rs.getDouble(1);
                    qsel_sum=rs.getDouble(2);
                    raod_sum=rs.getDouble(3);
                    zedd_count=rs.getInt(4);
                }
                //========== კლიენტების მონაცემების  მიღება ===================================
                stmt = con.prepareStatement("SELECT a.key_m,ISNULL(b.key_kl,'') as key_kl " +
                        "FROM (SELECT key_m FROM "+zednadtab+" WHERE key_rl="+key_rl+" AND arx=0 AND srv_rd1>0 GROUP BY key_m) AS a " +
                        "LEFT JOIN "+klienttab+" AS b ON a.key_m=b.key_m ORDER BY a.key_m");
                // alkls is reused here only as a carrier of key_m and key_kl pairs for atv_shem.
                alkls.clear();
                stmt.setEscapeProcessing(true);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    Klient_ob kobj = new Klient_ob();
                    kobj.setID(rs.getLong(1));
                    kobj.setSn(rs.getString(2));
                    alkls.add(kobj);
                }
                error=dbzdnak.atv_shem(zedd_sum, qsel_sum, raod_sum, zedd_count,alkls);
            }
        } catch (SQLException ex) {
            error = ex.getMessage() + " 13 " + scr;
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            error = ex.getMessage() + " 15 " + scr;
            ex.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (SQLException sqlex) {
                throw new RuntimeException(sqlex.getMessage());
            }
        }

        return error;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread with the text from doInBackground, where "" means the upload
        // finished.
        ret_proc.Return_SQL_s_req(result);
    }

    /**
     * Uses 848 as the offset added to each table value.
     */
    protected String str_conv(String s) {
        return str_conv(s, 848);
    }

    /**
     * A null input becomes "". The text is trimmed, then each character whose code minus 4304 is 0
     * to 32 is replaced by GeoT at that index plus ma, and all other characters are kept. For
     * example, code 4305 gives index 1, so 193 + 848 = 1041.
     */
    protected String str_conv(String s, int ma) {
        if (s == null) {
            s = "";
        }
        char[] ch = s.trim().toCharArray();
        for (int i = 0; i < ch.length; i++) {
            int ind = (int) ch[i] - 4304;// geo minus geo A
            if (ind >= 0 && ind < GeoT.length) {
                ch[i] = (char) (GeoT[ind] + ma);
            }
        }
        return new String(ch);
    }

}

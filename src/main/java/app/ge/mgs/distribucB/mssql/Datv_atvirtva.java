/*
 * Uploads locally stored loading rows (Goods1 items from DB_err) to a SQL Server table in a
 * background task and reports the outcome as a string to a Ret_SQL_s_req callback. doInBackground
 * reads connection settings from shared preferences and picks a key_mt group number. It then
 * inserts or updates each row inside one transaction, stores the returned server ids on the items
 * and marks them locally through DB_err. Afterwards it opens a new connection and compares the
 * server's quantity sum for the group with the local sum. An empty result string means success,
 * and any other string is the error text handed to onPostExecute.
 */
package app.ge.mgs.distribucB.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucB.ob.Goods1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The fields mt_key1, rd_sm2 and rd_sm5 carry state from the upload phase into the verification
 * phase of one run.
 */
public class Datv_atvirtva extends AsyncTask<String, Void, String> {
    private Context mContext;
    /**
     * pref is static, so each new instance re-points it to the "My_settings" file of its own
     * context, and all instances read the same keys.
     */
    protected static SharedPreferences pref;
    protected static SharedPreferences.Editor edit1;
    protected static final SimpleDateFormat dt_format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public Ret_SQL_s_req ret_proc=null;
    /**
     * Group number written to key_mt of every uploaded row; it stays 1 if neither lookup query
     * returns a row.
     */
    int mt_key1=1;
    /**
     * Sum of raod over the local rows, built during the id check and later compared with rd_sm5.
     */
    double rd_sm2 =0.0;
    double rd_sm5 =0.0;

    public Datv_atvirtva(Context context) {
        mContext = context;
        pref = mContext.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
    }

    /**
     * No arguments are read. Returns "" on success, a fixed message when there is nothing to send,
     * or an error message followed by " 10 " or " 12 " and the last step label.
     */
    protected String doInBackground(String... strings) {
        String user = pref.getString("srv_user", "");
        String pass = pref.getString("srv_pass", "");
        // key_rl defaults to "2" and key_sk to "1"; both are written to each row and used in the
        // final sum filter.
        String key_rl = pref.getString("key_rl", "2");
        String baza = pref.getString("srv_baza", "");
        String conn_str = "jdbc:jtds:sqlserver://" + pref.getString("srv_IP", "") + ":" + pref.getString("srv_port", "") + ":/" + pref.getString("srv_baza", "") + ";" ;
        String zedni_dav = "";

        DB_err db_err = new DB_err(mContext);

        // get_k_srv is a server row id; when it is positive, that row's key_mt is reused so the
        // rows join an existing group instead of opening a new one.
        ArrayList<Goods1> list = db_err.get_datvirtva();
        long get_k_srv=db_err.get_k_srv();

        String key_sk = pref.getString("key_sk", "1");

        final Date date = new Date();
        // Every row is stamped with the device's current day as a yyyy-MM-dd string, not with a
        // per-row date.
        String date1 = dt_format.format(date);


        // With nothing to upload, the method returns before the driver is loaded or any connection
        // is opened.
        if (list.size()==0) return "ჩანაწერები ვერ მოინახა" ;

        String query_txt ="";
        try {
            ResultSet rs = null;

            // Loads the jTDS driver class so DriverManager can resolve the jdbc:jtds URL; if the
            // class is missing, the outer ClassNotFoundException handler takes over with code 12.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            PreparedStatement ps_upd = null;

            Connection connect_mssql = null;
            // upload the rows inside one transaction
            try {
                connect_mssql = DriverManager.getConnection(conn_str, user, pass);
                connect_mssql.setAutoCommit(false);
                if (connect_mssql != null) {

                    query_txt="ზედნადების დამატება ";
                    if(get_k_srv>0){
                        ps_upd = connect_mssql.prepareStatement("SELECT key_mt FROM "+baza+".dbo.datvirtva WHERE ID="+get_k_srv+";");
                        ps_upd.setEscapeProcessing(true);
                        rs = ps_upd.executeQuery();
                        while (rs.next()) {
                            mt_key1 = rs.getInt(1);
                        }
                    }else {
                        ps_upd = connect_mssql.prepareStatement("SELECT max(key_mt) mt1 FROM "+baza+".dbo.datvirtva;");
                        ps_upd.setEscapeProcessing(true);
                        rs = ps_upd.executeQuery();
                        while (rs.next()) {
                            // MAX over an empty table is SQL NULL, which getInt reads as 0, so the
                            // first group becomes 1; a max of 41 gives 42.
                            mt_key1 = rs.getInt(1)+1;
                        }
                    }
                    // Resets arx to 0 on every server row with this key_rl before the new rows are
                    // written, which puts existing rows of the chosen group back into the arx=0
                    // sum checked later.
                    ps_upd = connect_mssql.prepareStatement("UPDATE "+baza+".dbo.datvirtva SET arx=0 WHERE key_rl=?;");
                    ps_upd.setEscapeProcessing(true);
                    ps_upd.setString(1, key_rl);
                    ps_upd.execute();
                    if (ps_upd != null) {
                        ps_upd.close();
                    }
                    query_txt="ზედნადების დამატება 2 ";
                    for (Goods1 entry_dr : list) {

                        String ins21;
                        // A key_srv of 0 or less means the row was never sent, so it is inserted
                        // and its new identity read back; a positive key_srv updates that server
                        // row by id.
                        if (entry_dr.getKey_srv() <= 0) {
                            ins21 ="INSERT INTO "+baza+".dbo.datvirtva (key_mt,key_sk,key_rl,date,key_p,PRICE,raod,STATUS,arx) Values (?,?,?,?,?,?,?,?,?); Select SCOPE_IDENTITY();";
                        } else{
                            ins21 ="UPDATE "+baza+".dbo.datvirtva SET key_mt=?,key_sk=?,key_rl=?,date=?,key_p=?,PRICE=?,raod=?,STATUS=?,arx=? WHERE id=?;";
                        }

                        ps_upd = connect_mssql.prepareStatement(ins21);
                        // Parameters 1 to 9 match both statements in the same column order; only
                        // the UPDATE has a tenth parameter, the id.
                        ps_upd.setInt(1, mt_key1);
                        ps_upd.setString(2, key_sk);
                        ps_upd.setString(3, key_rl);
                        ps_upd.setString(4, date1);
                        ps_upd.setLong(5, entry_dr.getKey_p());
                        ps_upd.setDouble(6, entry_dr.getPrice());
                        ps_upd.setDouble(7, entry_dr.getRaod());
                        ps_upd.setInt(8, entry_dr.getStatus1());
                        ps_upd.setInt(9, 0);
                        if (entry_dr.getKey_srv() <= 0) {
                            // The trailing SCOPE_IDENTITY select returns the new row's id, which
                            // is stored on the item so that the check below and DB_err can see it.
                            rs = ps_upd.executeQuery();
                            if (rs.next()) {
                                entry_dr.setKey_srv(rs.getLong(1));
                            }
                        }else {
                            ps_upd.setLong(10, entry_dr.getKey_srv());
                            ps_upd.executeUpdate();
                        }
                    }
                    query_txt="ზედნადების დამატება 2 ";
                    for (Goods1 te : list) {
                        rd_sm2 += te.getRaod();
                        // An item still at key_srv 0 means its insert gave no id, so the whole
                        // transaction is rolled back and the error text is raised.
                        if (te.getKey_srv()==0) {
                            connect_mssql.rollback();
                            throw new SQLException("შეცდომა დატვირთვის მონაცემების დამატებისას!");
                        }
                    }
                    query_txt="ზედნადების დამატება 2 ";
                    // The local rows are marked after the server commit, so a failed commit
                    // leaves them without the server ids.
                    connect_mssql.commit();
                    // Saves the server ids and sent state locally through DB_err; a false result
                    // raises the error text for the caller.
                    if (!db_err.upd_datv_post_SQl_srv_send(list)) {
                        connect_mssql.rollback();
                        throw new SQLException("შეცდომა მონაცემების განახლებისას");
                    }

                }
            }
            catch (SQLException e) {
                try {
                    if (connect_mssql != null) {
                        connect_mssql.rollback();
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                // The message gets code 10 and the label of the step reached, so the caller can
                // tell which phase failed.
                zedni_dav = e.getMessage() + " 10 "+query_txt;
                e.printStackTrace();
            }
            finally {
                try {
                    if (ps_upd != null) {
                        ps_upd.close();
                    }
                    if (connect_mssql != null) {
                        connect_mssql.close();
                    }
                }
                catch(SQLException e3) {
                    e3.getMessage();
                    // A failure while closing is rethrown unchecked, so it escapes doInBackground
                    // instead of becoming a result string.
                    throw new RuntimeException( e3.getMessage() );
                }
            }

            // verify the uploaded quantities on a new connection
            try {
                // This block runs even when the upload block above caught an error, and it reuses
                // whatever values mt_key1 and rd_sm2 had reached.
                connect_mssql = DriverManager.getConnection(conn_str, user, pass);
                connect_mssql.setAutoCommit(true);
                if (connect_mssql != null) {
                    // Sums raod over every active row of the group, which includes rows from
                    // earlier uploads with the same key_mt, key_sk and key_rl.
                    String query3 = "SELECT SUM(raod) as smraod FROM " + baza + ".dbo.datvirtva WHERE key_mt=? AND key_sk=? AND key_rl=? AND arx=0;";
                    ps_upd = connect_mssql.prepareStatement(query3);
                    ps_upd.setInt(1, mt_key1);
                    ps_upd.setString(2, key_sk);
                    ps_upd.setString(3, key_rl);
                    rs = ps_upd.executeQuery();
                    if (rs.next()) {
                        rd_sm5 = rs.getDouble(1);
                    }
                    // Tolerance of 0.04: a local 10.00 against a server 10.03 passes, while 10.05
                    // returns the error text.
                    if (Math.abs(rd_sm2 - rd_sm5) > 0.04) {
                        throw new SQLException("შეცდომა დატვირთვის მონაცემების დამატებისას!");
                    }
                }
            }
            catch (SQLException e) {
                // A mismatch or query failure replaces any earlier message; query_txt still holds
                // the last upload label.
                zedni_dav = e.getMessage() + " 10 "+query_txt;
                e.printStackTrace();
            }
            finally {
                try {
                    if (ps_upd != null) {
                        ps_upd.close();
                    }
                    if (connect_mssql != null) {
                        connect_mssql.close();
                    }
                }
                catch(SQLException e3) {
                    throw new RuntimeException( e3.getMessage() );
                }
            }
        } catch (ClassNotFoundException e) {
            // Code 12 marks a missing driver class, as opposed to code 10 for SQL errors.
            zedni_dav = e.getMessage() + " 12 "+query_txt;
            e.printStackTrace();
        }

        return zedni_dav;
    }

    protected void onPostExecute(String result) {
        // Runs on the UI thread; ret_proc must be assigned before execute, since it is called here
        // without a null check.
        ret_proc.Return_SQL_s_req(result);
    }
}

/*
 * Sends locally stored client records to an SQL Server database through the jTDS driver, as a
 * background AsyncTask. doInBackground reads the server address, credentials, database name and
 * key_rl from DB_DAO.pref. A first connection reads the next free ids and chooses a key_m range
 * for new clients. A second connection, with auto-commit off, lets DB_zedd renumber the new
 * clients, batch-inserts them, batch-updates the changed clients, commits, and then marks the
 * local rows as sent. The result is null on success or the error text, and str_conv recodes client
 * text through the GeoT table before it is bound.
 */
package app.ge.mgs.distribucB.mssql;

import android.content.Context;
import android.os.AsyncTask;

import app.ge.mgs.distribucB.db.DB_DAO;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucB.ob.Klient_ob;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class Send_data extends AsyncTask<String, Void, String> {	

	public Ret_SQL_s_req ret_proc = null;	
	
	/**
	 * Context handed to DB_zedd on each run; DB_zedd supplies and updates the local client rows.
	 */
	private Context mContext;

	public Send_data(Context context) {
	    mContext = context;
	}	
	 	     
	/**
	 * Update counts from the most recent executeBatch; when the update batch runs, it overwrites
	 * the insert counts.
	 */
	int[] rez_ret;

	@Override
	protected String doInBackground(String... erg) {	
		DB_zedd db_zedd = new DB_zedd(mContext);
        // Address, port, user, password and database default to empty; key_rl defaults to "2",
        // filters every max-id query and is the base of the key_m range.
        String ip= DB_DAO.pref.getString("srv_IP","");
        String port =DB_DAO.pref.getString("srv_port","") ;
        
        String usr=DB_DAO.pref.getString("srv_user","");
        String pass=DB_DAO.pref.getString("srv_pass","");
        String key1=DB_DAO.pref.getString("key_rl","2");
        // Bracket-quoted because it is concatenated into SQL text; the JDBC URL below uses the raw
        // preference value instead.
        String baza=quoteName(DB_DAO.pref.getString("srv_baza",""));
        String con_str= "jdbc:jtds:sqlserver://"+ip+":"+port+":/"+DB_DAO.pref.getString("srv_baza","")+";";
		Connection con = null;		
		String errorString = "";
		long ser_id_zedds=-1;
		long ser_zd_id_qseli = -1;
		long ser_id_qseli = -1;
		long ser_id_db_zedds = -1;
		long ser_zd_id_db_qseli = -1;	
		long ser_id_db_qseli = -1;		
		PreparedStatement stmt = null;
		ResultSet rs=null;
		long skip_k_m = -1 ;
		long to_k_m = -1 ;
		long start_k_m = -1 ;
		// Both lists are read before connecting: list 1 is inserted as new rows and list 2 updates
		// existing rows, and the second connection is skipped when both are empty.
		ArrayList<Klient_ob> u_Klients = db_zedd.getKlients(1);
		ArrayList<Klient_ob> u_Klients1= db_zedd.getKlients(2);
		
		// first connection: read the server's max ids and the next free key_m
        try {
            // The driver class is loaded by name so DriverManager can open the jtds URL; if the
            // class is missing, its message is returned as the error text.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            con = DriverManager.getConnection(con_str, usr, pass);            
            if (con != null) {
            // get max id from zedds
            String query_m_id = "SELECT MAX(ID) k_id FROM " + baza + ".dbo.zedds WHERE key_rl=?";
            stmt= con.prepareStatement(query_m_id);
            stmt.setString(1, key1);
            stmt.setEscapeProcessing(true);
            rs=stmt.executeQuery();
            	while (rs.next()) {          		
            		ser_id_zedds=rs.getLong(1)+1;
            	}
            	// MAX over no matching rows still returns one row holding NULL, which getLong
            	// reads as 0, so the next id becomes 1; a max of 41 gives 42, and any result below
            	// 1 is raised to 1.
            	ser_id_zedds=ser_id_zedds<1?1:ser_id_zedds;
            
	            query_m_id = "SELECT MAX(Zd_Id) k_id FROM " + baza + ".dbo.qseli WHERE key_rl=?";
	            stmt= con.prepareStatement(query_m_id);
	            stmt.setString(1, key1);
	            stmt.setEscapeProcessing(true);
	            rs=stmt.executeQuery();
	            while (rs.next()) ser_zd_id_qseli=rs.getLong(1)+1;
            	ser_zd_id_qseli=ser_zd_id_qseli<1?1:ser_zd_id_qseli;
            	
            	query_m_id = "SELECT MAX(Id) k_id FROM " + baza + ".dbo.qseli WHERE key_rl=?";
	            stmt= con.prepareStatement(query_m_id);
	            stmt.setString(1, key1);
	            stmt.setEscapeProcessing(true);
	            rs=stmt.executeQuery();
	            while (rs.next()) ser_id_qseli=rs.getLong(1)+1;
            	ser_id_qseli=ser_id_qseli<1?1:ser_id_qseli;
            	
            	query_m_id = "SELECT MAX(ID) k_id FROM " + baza + ".dbo.db_zedds WHERE key_rl=?";
	            stmt= con.prepareStatement(query_m_id);
	            stmt.setString(1, key1);
	            stmt.setEscapeProcessing(true);
	            rs=stmt.executeQuery();
	            	while (rs.next()) {          		
	            		ser_id_db_zedds=rs.getLong(1)+1;
	            	}
	            	ser_id_db_zedds=ser_id_db_zedds<1?1:ser_id_db_zedds;
	            	
	            
		            query_m_id = "SELECT MAX(Zd_Id) k_id FROM " + baza + ".dbo.db_qseli WHERE key_rl=?";
		            stmt= con.prepareStatement(query_m_id);
		            stmt.setString(1, key1);
		            stmt.setEscapeProcessing(true);
		            rs=stmt.executeQuery();
		            while (rs.next()) ser_zd_id_db_qseli=rs.getLong(1)+1;
		            ser_zd_id_db_qseli=ser_zd_id_db_qseli<1?1:ser_zd_id_db_qseli;
	            	
	            	query_m_id = "SELECT MAX(Id) k_id FROM " + baza + ".dbo.db_qseli WHERE key_rl=?";
		            stmt= con.prepareStatement(query_m_id);
		            stmt.setString(1, key1);
		            stmt.setEscapeProcessing(true);
		            rs=stmt.executeQuery();
		            while (rs.next()) ser_id_db_qseli=rs.getLong(1)+1;
		            ser_id_db_qseli=ser_id_db_qseli<1?1:ser_id_db_qseli;
		            
		            // The key_m range is computed only when there are new clients; otherwise
		            // start_k_m, skip_k_m and to_k_m stay at -1 for upd_klient_ids, which is then
		            // not called.
		            if( u_Klients.size()>0){
			            query_m_id = "SELECT MAX(key_m) k_m FROM " + baza + ".dbo.klients WHERE key_m BETWEEN ? AND ?" ;
			            stmt= con.prepareStatement(query_m_id);
			            stmt.setString(1, key1+"0000");
			            stmt.setString(2, key1+"9999");
			            stmt.setEscapeProcessing(true);
			            rs=stmt.executeQuery();			                                
			            
			            // These starting values survive only if a query returns no row; the
			            // aggregate queries normally overwrite them.
			            skip_k_m = 1000010;
			            start_k_m= 1L;
			            to_k_m=Long.valueOf((new Long(key1)*10000)+9999);
			            
				            while (rs.next()) start_k_m=rs.getLong(1)+1 ; 
				            
				            // With key1 "2", the range query searches "20000" to "29999", to_k_m
				            // is 29999, and start_k_m is raised to at least 20010; a range max of
				            // 20057 gives 20058.
				            if(start_k_m < Long.valueOf(new Long(key1)*10000)+10) start_k_m = Long.valueOf(new Long(key1)*10000)+10;
					            query_m_id = "SELECT MAX(key_m) k_m FROM " + baza + ".dbo.klients";
					            stmt= con.prepareStatement(query_m_id);
					            stmt.setEscapeProcessing(true);
					            rs=stmt.executeQuery();
					            while (rs.next()) skip_k_m=rs.getLong(1)+1 ; 
				            
				            // own key_m range is used up: continue after the overall max
				            if(start_k_m >= Long.valueOf(new Long(key1)*10000)+9999) start_k_m = skip_k_m;
		            }				                     
           }	    
        } catch (SQLException e) {
    	        errorString = e.getMessage();
    	        e.printStackTrace();
        } catch (ClassNotFoundException e) {
        	errorString = e.getMessage();
            e.printStackTrace();
        }finally {
        	// Closes the last prepared statement and the connection; a failure while closing
        	// escapes as a RuntimeException instead of returned text.
        	try {
        		if(stmt != null) stmt.close();
        		if(con != null) con.close();
        	} catch (SQLException e) {
        		throw new RuntimeException(e.getMessage());
        	}  
        }    
        // A failure in the first phase returns its message, and no client is sent.
        if(errorString.length()>0) return errorString;

        // second connection: send new and changed clients
        if((u_Klients.size() != 0 || u_Klients1.size() != 0) && errorString.length()==0) {
        	con = null;
        	stmt = null;
        	try {
        		Class.forName("net.sourceforge.jtds.jdbc.Driver");
        		con = DriverManager.getConnection(con_str, usr, pass);
        		// With auto-commit off, the inserts and updates are committed or rolled back
        		// together.
        		con.setAutoCommit(false);
        		if (con != null) {
        		// Inserts run only when upd_klient_ids returns an empty string; the list is
        		// reloaded afterwards so the batch uses the rows as that call left them. Any other
        		// text is the error, and nothing is sent.
        		if(u_Klients.size() > 0 && (errorString = db_zedd.upd_klient_ids( u_Klients, start_k_m, skip_k_m, to_k_m)).length()==0 ) {
					u_Klients.clear();
					u_Klients = db_zedd.getKlients(1);
					// Only the first ten columns are bound; srv_rd1 is written as 1, and the
					// remaining columns get literal 0 or empty-string values.
					String query_m_id="INSERT INTO "+baza+".dbo.klients (key_m,key_kl,name_m,name_kl,"
							+ "misam,mobile,tel2,key_rl,key_rg,key_kt2,srv_rd1,dlt1,probl,red1,"
							+ "city,ors,sam,otx,xut,par,sab,kv,key_new,kat2,key_rls) "
							+ "VALUES (?,?,?,?,?,?,?,?,?,?,1,0,0,0,'',0,0,0,0,0,0,0,0,0,'');";
					stmt = con.prepareStatement(query_m_id);						
						for (Klient_ob new_klient : u_Klients) {
							stmt.setLong(1, new_klient.getID());
							stmt.setString(2, new_klient.getSn());
							stmt.setString(3, str_conv(new_klient.getName_ob()));
							stmt.setString(4, str_conv(new_klient.getName_rs()));
							stmt.setString(5, str_conv(new_klient.getAdrress()));
							stmt.setString(6, str_conv(new_klient.getMobile1()));
							stmt.setString(7, str_conv(new_klient.getTel2()));
							// key_rl is parsed as an int here, just as it is parsed as a number
							// for the range arithmetic above.
							stmt.setInt(8, new Integer(key1));
							stmt.setInt(9, new_klient.getKey_rg());
							stmt.setInt(10, new_klient.getKey_kt2());
								stmt.addBatch();
						}
						rez_ret = stmt.executeBatch();
						if(stmt != null) stmt.close();								

				} else if(errorString.length() > 0) throw new SQLException(errorString);
        		
				if(u_Klients1.size() > 0 ){								
					
					// srv_rd1 is raised by 2 instead of overwritten, and each row is matched where
					// key_m equals the local client's ID.
					String query_m_id="UPDATE "+baza+".dbo.klients SET key_kl=?,name_m=?,name_kl=?,"
							+ "misam=?,mobile=?,tel2=?,key_rl=?,key_rg=?,key_kt2=?,srv_rd1=srv_rd1+2 WHERE key_m=?;";
					stmt = con.prepareStatement(query_m_id);						
						for (Klient_ob new_klient : u_Klients1) {	
							stmt.setString(1, new_klient.getSn());
							stmt.setString(2, str_conv(new_klient.getName_ob()));
							stmt.setString(3, str_conv(new_klient.getName_rs()));
							stmt.setString(4, str_conv(new_klient.getAdrress()));							 
							stmt.setString(5, str_conv(new_klient.getMobile1()));
							stmt.setString(6, str_conv(new_klient.getTel2()));
							stmt.setInt(7, new Integer(key1));
							stmt.setInt(8, new_klient.getKey_rg());
							stmt.setInt(9, new_klient.getKey_kt2());
							stmt.setLong(10, new_klient.getID());
								stmt.addBatch();
						}
						rez_ret = stmt.executeBatch();
						if(stmt != null) stmt.close();						
				}				 
        		}

	            // The local send flags are updated only once the server changes are committed,
	            // so a failed commit leaves the clients to be sent. A failed update returns its
	            // text through the SQLException handler, while finally still closes the connection.
	            con.commit();
	            if(!db_zedd.upd_post_SQl_srv_send(1)){
	            	con.rollback();
	            	throw new SQLException("კლიენტის მონაცემების განახლება ვერ მოხერხდა");
	            }
           
        	}catch (SQLException e) {            	
                // Rollback the changes

        	    try {            	    	
        	    	// A rollback failure is only printed, so the original exception message is
        	    	// still the one returned.
        	    	if(con != null) con.rollback();
        	        } 
        	    catch (SQLException e2) {
        	          e2.printStackTrace();
        	        }
        	        errorString = e.getMessage();
        	        e.printStackTrace();
                
            
        	} catch (ClassNotFoundException e) {
        		errorString = e.getMessage();
        		e.printStackTrace();
        	} finally {
        		try {
        			if(stmt != null) stmt.close();
        			if(con != null) con.close();
        		} catch (SQLException e) {
        			throw new RuntimeException(e.getMessage());
        		}
        	}
        }
        // null signals success; any stored message signals failure.
        return errorString.length() > 0 ? errorString : null;
    }

	
	   /**
	    * Has 33 entries, one for each offset that str_conv accepts; the instance initializer at
	    * the end of the class fills them.
	    */
	   int[] GeoT = new int[33];

            // replaces Georgian letters (from U+10D0) with the GeoT codes shifted by CharCode
            protected String str_conv(String KytxebiStr, int CharCode){
    	int i=0, j=0;
    	// Null becomes an empty string, and surrounding whitespace is trimmed before recoding.
    	char s_[] =  KytxebiStr  != null ? KytxebiStr.trim().toCharArray() : "".toCharArray();
    	for(i=0;i<s_.length;i++)
    		{
    		// For example, U+10D0 gives j = 0 and becomes GeoT[0] + 848 = 1040, while characters
    		// outside the 33-character window pass through unchanged.
    		j=(int)s_[i]-4304;
    		if( j > -1 && j < 33) s_[i]=(char)(GeoT[j]+ CharCode);
    		}
    	return new String(s_);
		}
    	
    /**
     * Every bound text column uses this overload, with a shift of 848.
     */
    protected String str_conv(String KytxebiStr){  
    	return str_conv(KytxebiStr,848);
		}

    private static String quoteName(String name) {
    	// Wraps a non-empty name in brackets and doubles each closing bracket, so "a]b" becomes
    	// "[a]]b]"; an empty name is returned unchanged.
    	return name.length() > 0 ? "[" + name.replace("]", "]]") + "]" : name;
    }
    
    {GeoT[0]=192;GeoT[1]=193;GeoT[2]=194;GeoT[3]=195;GeoT[4]=196;GeoT[5]=197;GeoT[6]=198;	          
     GeoT[7]=200;GeoT[8]=201;GeoT[9]=202;GeoT[10]=203;GeoT[11]=204;GeoT[12]=205;GeoT[13]=207;
     GeoT[14]=208;GeoT[15]=209;GeoT[16]=210;GeoT[17]=211;GeoT[18]=212;GeoT[19]=214;GeoT[20]=215;
     GeoT[21]=216;GeoT[22]=217;GeoT[23]=218;GeoT[24]=219;GeoT[25]=220;GeoT[26]=221;GeoT[27]=222;
     GeoT[28]=223;GeoT[29]=224;GeoT[30]=225;GeoT[31]=227;GeoT[32]=228;}	
}

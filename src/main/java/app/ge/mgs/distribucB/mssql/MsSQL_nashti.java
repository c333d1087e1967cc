/*
 * Downloads the open header record and stock balances from an SQL Server database on a background
 * thread and passes them to a local update. Connection settings and the stored realization type
 * come from the "My_settings" preferences. If the header's type differs from the stored one, the
 * task stops with a message. Otherwise it writes the header fields back to preferences, reads the
 * per-product stock and the goods catalogue, and calls DB_Satransp.nsht_gaaxleba. Whichever string
 * ends the work, whether that call's return value or collected error messages, reaches ret_proc in
 * onPostExecute.
 */
package app.ge.mgs.distribucB.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ge.mgs.distribucB.db.DB_Satransp;
import app.ge.mgs.distribucB.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MsSQL_nashti extends AsyncTask<String, Void, String> {
	/**
	 * Must be assigned before execute, because onPostExecute calls it with no null check.
	 */
	public Ret_SQL_s_req ret_proc=null;
	/**
	 * Static, and reassigned by every constructor, so all instances share the preferences of the
	 * most recently constructed task.
	 */
	protected static SharedPreferences pref;
	protected static SharedPreferences.Editor edit1;
	private Context mContext;
	protected static final SimpleDateFormat geo_format = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
	/**
	 * Indexed by a character code after the shift in str_conv; 229 slots make index 228 the
	 * highest valid one, matching the range check there.
	 */
	int[] geoCodeMap = new int[229];

	ArrayList<Goods1>goods_all=new ArrayList<>();
	/**
	 * Filled only when the header's realization type is 1.
	 */
	ArrayList<Goods1>sk_nashti=new ArrayList<>(); //დაუხურავი ნაშთით პრეპარატის სია

	/**
	 * Holds the header fields, and later the stock list, passed to nsht_gaaxleba.
	 */
	Cur_zedd_ob mt_mon=new Cur_zedd_ob();

	public MsSQL_nashti(Context context) {
		this.mContext = context;
		pref = mContext.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
		// Identity for 1–228 first; the lines below overwrite 192–228 except 199, 206, 213 and
		// 226, which keep their own index as value.
		for (int i = 1; i <229; i++) geoCodeMap[i] = i; // ინგლისურ XX-ს ფარავს
		geoCodeMap[192]=4304;geoCodeMap[193]=4305;geoCodeMap[194]=4306;geoCodeMap[195]=4307;
		geoCodeMap[196]=4308;geoCodeMap[197]=4309;geoCodeMap[198]=4310;geoCodeMap[200]=4311;
		geoCodeMap[201]=4312;geoCodeMap[202]=4313;geoCodeMap[203]=4314;geoCodeMap[204]=4315;
		geoCodeMap[205]=4316;geoCodeMap[207]=4317;geoCodeMap[208]=4318;geoCodeMap[209]=4319;
		geoCodeMap[210]=4320;geoCodeMap[211]=4321;geoCodeMap[212]=4322;geoCodeMap[214]=4323;
		geoCodeMap[215]=4324;geoCodeMap[216]=4325;geoCodeMap[217]=4326;geoCodeMap[218]=4327;
		geoCodeMap[219]=4328;geoCodeMap[220]=4329;geoCodeMap[221]=4330;geoCodeMap[222]=4331;
		geoCodeMap[223]=4332;geoCodeMap[224]=4333;geoCodeMap[225]=4334;geoCodeMap[227]=4335;
		geoCodeMap[228]=4336;
	}
	@Override
	protected String doInBackground(final String... params) {
		Connection mSqlCnn = null;
		ResultSet mSqlRs = null;

		String sql_query, result = "";
		ArrayList<Goods1> goods_list = new ArrayList<>();

		try {
			// SQL-თან დაკავშირება =======================
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			String user = pref.getString("srv_user", "");
			String password = pref.getString("srv_pass", "");
			boolean saert_pris = pref.getBoolean("saert_pris",false);

			String dbName = pref.getString("srv_baza", "");
			String url = "jdbc:jtds:sqlserver://" + pref.getString("srv_IP", ""); //IP
			url += ":" + pref.getString("srv_port", ""); //Port
			url += ":/" + dbName + ";";

			// Defaults to "2"; it filters the header query and, for type 1, the first stock query.
			String key_rl=pref.getString("key_rl","2");
			try {
				mSqlCnn = DriverManager.getConnection(url, user, password);
				if (mSqlCnn != null) {
					int rlz_type = pref.getInt("rlz_type", 0);
					sql_query="SELECT zd_id,date,zd_nom,rsge,name_rl,real_tp,car_nom1,car_nom2,"
							+"drv1_SN,drv2_SN,misam,key_sk,drv1_nm,drv2_nm,drv1_ucxo,drv2_ucxo,car1_ucxo,car2_ucxo"
							+ " FROM " + dbName + ".dbo.mtavari WHERE arx=0 AND key_rl=?";
					PreparedStatement pstmt = mSqlCnn.prepareStatement(sql_query);
					pstmt.setEscapeProcessing(true);
					pstmt.setString(1, key_rl);
					mSqlRs = pstmt.executeQuery();
					String mdg_tin2 = "", car2 = "", mdg_name2 = "";
					int rlz_type_mt=0;
					boolean mdz_ucxo=false,car_ucxo=false,md_ucxo2=false,car2_ucxo=false;
					// Each row overwrites mt_mon and the locals, so the last row wins; with no
					// rows rlz_type_mt stays 0.
					while (mSqlRs.next()) {
						mt_mon.setId1(mSqlRs.getLong(1));
						mt_mon.setZd_nom1(str_conv(mSqlRs.getString(3).trim()));
						mt_mon.setRsge(mSqlRs.getLong(4));
						mt_mon.setComment(str_conv(mSqlRs.getString(5).trim()));
						rlz_type_mt = mSqlRs.getInt(6);
							mt_mon.setCar1(str_conv(mSqlRs.getString(7).trim()));
							// str_conv itself turns null into an empty string and trims, so these
							// columns come out trimmed as well.
							car2 = str_conv(mSqlRs.getString(8));
							mt_mon.setDr_sn1(str_conv(mSqlRs.getString(9).trim()));
							mt_mon.setDr_nm1(str_conv(mSqlRs.getString(13).trim()));
							mdg_tin2 = str_conv(mSqlRs.getString(10));
							mt_mon.setAddress(str_conv(mSqlRs.getString(11).trim()));
							mt_mon.setKey_m(mSqlRs.getInt(12));
							mt_mon.setDate1(mSqlRs.getDate(2));
							mdg_name2 = str_conv(mSqlRs.getString(14));
							mdz_ucxo=mSqlRs.getInt(15)!=0;
							md_ucxo2=mSqlRs.getInt(16)!=0;
							car_ucxo=mSqlRs.getInt(17)!=0;
							car2_ucxo=mSqlRs.getInt(18)!=0;
					}
					// Returning here skips both the preference update and the local database call.
					if (rlz_type!=rlz_type_mt) return "მარტო ნაშთის განახლება დაუშვებელია. ჩამოტვირთეთ ჩანაწერები ხელახლა";
					else {
						edit1 = pref.edit();
						edit1.putString("mdg_tin",mt_mon.getDr_sn1());
						edit1.putString("car", mt_mon.getCar1());
						edit1.putString("mdg_tin2", mdg_tin2);
						edit1.putString("car2", car2);
						edit1.putString("st_ch_nomeri", mt_mon.getZd_nom1());
						edit1.putString("st_ch_date", geo_format.format(mt_mon.getDate1()));
						edit1.putInt("rlz_type", rlz_type_mt);
						edit1.putString("key_sk", String.valueOf(mt_mon.getKey_m()));

						edit1.putString("misam_st", mt_mon.getAddress()); //მისამართი
						edit1.putString("mdg_name", mt_mon.getDr_nm1()); //მძღოლის სახელი
						edit1.putString("mdg_name2", mdg_name2); //2-ე მძღოლი
						edit1.putBoolean("car_ucxo", car_ucxo);
						edit1.putBoolean("car2_ucxo", car2_ucxo);
						edit1.putBoolean("mdz_ucxo", mdz_ucxo);
						edit1.putBoolean("md_ucxo2", md_ucxo2);

						// Committed before the stock queries run, so a later SQLException leaves
						// the new preferences saved while the local update is skipped.
						edit1.commit();
						///პრეპარატის ნაშთები
						String rs_key="";
						// Both branches build the same query text; only the bound key differs: the
						// header's key_m for types other than 1, key_rl for type 1.
						if (rlz_type_mt!=1) {
							rs_key=String.valueOf(mt_mon.getKey_m());
							// The subquery sums raod*nsh1 per key_p and is joined back, so each
							// row carries the product-wide total in column 3. For example, rows of
							// one key_p with raod 3 and raod 2, both with nsh1 1, each get 5.
							sql_query = "SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM " + dbName + ".dbo.qseli AS a INNER JOIN"
									+ " (SELECT key_p,SUM(raod*nsh1) AS raod FROM " + dbName + ".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b"
									+ " ON a.key_p=b.key_p WHERE"
									+ " a.arx=0 AND a.key_rl=? AND ID=0";
						} else {
							rs_key=key_rl;
							sql_query = "SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM " + dbName + ".dbo.qseli AS a INNER JOIN"
									+ " (SELECT key_p,SUM(raod*nsh1) AS raod FROM " + dbName + ".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b"
									+ " ON a.key_p=b.key_p WHERE"
									+ " a.arx=0 AND a.key_rl=? AND ID=0";
						}
						pstmt = mSqlCnn.prepareStatement(sql_query);
						pstmt.setEscapeProcessing(true);
						pstmt.setString(1, rs_key);
						pstmt.setString(2, rs_key);
						mSqlRs = pstmt.executeQuery();
						while (mSqlRs.next()){
							Goods1 goods1=new Goods1();
							goods1.setKey_srv(mSqlRs.getLong(1));
							goods1.setKey_p(mSqlRs.getInt(2));
							goods1.setNashti(mSqlRs.getDouble(3));
							goods1.setPric_mn(mSqlRs.getDouble(4));
							goods1.setPrice(mSqlRs.getDouble(5));
							goods_list.add(goods1);
						}
						mt_mon.setGoods_list(goods_list);
						// For type 1, a second pass keyed by the header's key_m fills sk_nashti,
						// while goods_list keeps the key_rl balances.
						if (rlz_type_mt==1){
							sql_query = "SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM " + dbName + ".dbo.qseli AS a INNER JOIN"
									+ " (SELECT key_p,SUM(raod*nsh1) AS raod FROM " + dbName + ".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b"
									+ " ON a.key_p=b.key_p WHERE"
									+ " a.arx=0 AND a.key_rl=? AND ID=0";

							pstmt = mSqlCnn.prepareStatement(sql_query);
							pstmt.setEscapeProcessing(true);
							pstmt.setString(1, String.valueOf(mt_mon.getKey_m()));
							pstmt.setString(2, String.valueOf(mt_mon.getKey_m()));
							mSqlRs = pstmt.executeQuery();

							while (mSqlRs.next()){
								Goods1 g1=new Goods1();
								g1.setKey_srv(mSqlRs.getLong(1));
								g1.setKey_p(mSqlRs.getInt(2));
								g1.setNashti(mSqlRs.getDouble(3));
								g1.setPric_mn(mSqlRs.getDouble(4));
								g1.setPrice(mSqlRs.getDouble(5));
								sk_nashti.add(g1);
							}
						}
						// Reads the whole catalogue for every positive key_p, independent of the
						// header.
						sql_query = "SELECT key_p,BAR_CODE,W_NAME,PRICE,ert_kd,ert," +
								"dbg_tp,A_ID,promo,dlt1,PRICE_sb,key_dg,key_pj,cona,kuti,k_price" +
								" FROM " + dbName + ".dbo.goods WHERE key_p>0";
						pstmt = mSqlCnn.prepareStatement(sql_query);
						pstmt.setEscapeProcessing(true);
						mSqlRs = pstmt.executeQuery();
						while (mSqlRs.next()) {
							Goods1 gd1 = new Goods1();
							gd1.setKey_p(mSqlRs.getLong(1));
							gd1.setBar_code(str_conv(mSqlRs.getString(2)));
							gd1.setW_name(str_conv(mSqlRs.getString(3)));
							gd1.setPrice(mSqlRs.getDouble(4));
							gd1.setErt_id(mSqlRs.getInt(5));
							gd1.setErteuli(str_conv(mSqlRs.getString(6)));
							gd1.setVat_type(mSqlRs.getInt(7));
							// The excise value is always set to 0 here rather than read from the
							// row.
							gd1.setAqcizi(0);
							gd1.setKey_dg(mSqlRs.getInt(12));
							gd1.setKey_pj(mSqlRs.getInt(13));
							gd1.setCona(mSqlRs.getDouble(14));
							gd1.setKuti(mSqlRs.getDouble(15));
							gd1.setK_Price(mSqlRs.getDouble(16));
							goods_all.add(gd1);
						}
					}
				}
			} catch (SQLException mEx) {
				// Any text in result makes the method return it instead of running the local
				// update.
				result += mEx.getMessage() + "\n";
				mEx.printStackTrace();
			} finally {
				try {
					if (mSqlRs != null)
						mSqlRs.close();
					if (mSqlCnn != null)
						mSqlCnn.close();
				} catch (SQLException mEx) {
					result += mEx.getMessage() + "\n";
					// A failure while closing is rethrown as a RuntimeException, so the collected
					// result is not returned.
					throw new RuntimeException(mEx.getMessage());
				}
			}
		} catch (ClassNotFoundException mEx) {
			result += mEx.getMessage() + "\n";
			mEx.printStackTrace();
		}
		// An empty result means no exception occurred, and the local update's return value becomes
		// the task result.
		if (result.length() == 0) {
			DB_Satransp db_satransp = new DB_Satransp(mContext);
			return db_satransp.nsht_gaaxleba(mt_mon,goods_all, sk_nashti); //ნაშთების განახლება
		} else return result;
	}
	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread with either the update's return string or the error or refusal
		// text.
		ret_proc.Return_SQL_s_req(result);
	}
	protected String str_conv(String str) {
		// Uses a shift of 848. For example, code 1040 minus 848 is 192, which maps to 4304; code
		// 65 gives a negative index and stays unchanged.
		return str_conv(str,848);
	}
	protected String str_conv(String str,int koef) {
		if(str == null) str = "";
		str = str.trim();
		char[] carr = str.toCharArray();
		for (int i = 0; i < carr.length; i++) {
			// Only shifted values from 192 to 228 are replaced; every other character keeps its
			// original code, not the shifted one.
			int ai = (int) carr[i] - koef;	// + ქართული
			if(ai>191 && ai<229) carr[i] = (char) geoCodeMap[ai];
		}
		return new String(carr);
	}

}

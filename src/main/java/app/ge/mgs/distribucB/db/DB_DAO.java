/*
 * Base data-access helper that opens a writable SQLite database and converts dates and decimals.
 * The constructor gets a helper from DBH, loads the "My_settings" preferences into the static
 * pref, builds the shared two-decimal formatter with a '.' separator, and then calls open(), so db
 * is ready for subclasses as soon as construction ends. Dates move between the storage form
 * yyyy-MM-dd and the display form dd.MM.yyyy. Each new instance reassigns the static pref and
 * twoDForm, which every instance shares.
 */
package app.ge.mgs.distribucB.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DB_DAO {

	protected SQLiteDatabase db;
	private DBH dbHelper;
	private Context mContext;
	static public SharedPreferences pref;
	
	protected static final SimpleDateFormat dt_format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	protected static final SimpleDateFormat geo_format = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
	protected static final SimpleDateFormat geo_full_format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
	
	protected static DecimalFormatSymbols symbols = java.text.DecimalFormatSymbols.getInstance();
	protected static DecimalFormat twoDForm;
	
	
	public DB_DAO(Context mContext2) {
		super();
		this.mContext= mContext2;
		this.dbHelper = dbHelper.getHelper(mContext2);
		pref = mContext.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
		symbols.setDecimalSeparator('.');
		twoDForm = new DecimalFormat("0.00",symbols);
		open();
	}
	
	
	/**
	 * Parsing with a ParsePosition returns null for text that does not match dd.MM.yyyy, instead
	 * of throwing.
	 */
	public Date geo_str_to_date(String str) {
		  ParsePosition pos = new ParsePosition(0);
		  return geo_format.parse(str, pos);
		}

	/**
	 * The pattern is "0." plus k zeros: k=3 gives "0.000", so 2.34567 is formatted as "2.346" and
	 * parsed back into a Double.
	 */
	public Double my_Dec(Double d, int k) {
		
		String sm = "0.";
		
		for (int i = 1; i <= k; i++) {
			sm = sm+"0";
		}
		
		DecimalFormat twoDForm = new DecimalFormat(sm,symbols);
		return new Double(twoDForm.format(d));	
	}

	/**
	 * Rounds to two decimals with the formatter built in the constructor; for example, 3.14159
	 * becomes 3.14.
	 */
	public Double my_Dec(Double d) {
		
		return new Double(twoDForm.format(d));	
	}
	
	public void open() throws SQLException {
		
		// Fetches the helper again when it is missing, so open() can be called again later.
		if(this.dbHelper==null){
			dbHelper = dbHelper.getHelper(mContext);
		}
		db = this.dbHelper.getWritableDatabase();
		
		
	}
	public String dt_frm_To_Geo_frm(String dt_str){
		// The date starts as the current time, so unparsable text returns today's date in
		// dd.MM.yyyy instead of failing.
		Date dt;
		dt = new Date();
		 try {
			dt = dt_format.parse(dt_str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 	geo_format.format(dt);
	}
	public String geo_frm_To_dt_frm(String str_g){
		// As in the method above, input that does not match dd.MM.yyyy falls back to today's date.
		Date dt;
		dt = new Date();
		 try {
			dt = geo_format.parse(str_g);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 	dt_format.format(dt);
	}
	/**
	 * Returns the current date when the string is not in yyyy-MM-dd form.
	 */
	public Date stdt_TO_Dt(String dt_str){
		Date dt;
		dt = new Date();
		 try {
			dt = dt_format.parse(dt_str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 	dt;
	}
	
	/**
	 * Subtracts the given number of days from today; a negative count gives a future date.
	 */
	public String cr_dt_minus_geo(int days){
		Calendar cal = Calendar.getInstance();
	       cal.setTime(new Date());
	       cal.add(Calendar.DAY_OF_MONTH, -(days));
		
		return geo_format.format(cal.getTime());
	}

}

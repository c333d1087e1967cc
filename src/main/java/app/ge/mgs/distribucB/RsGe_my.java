/*
 * Builds SOAP 1.2 request envelopes for a waybill web service, posts each one on a background
 * AsyncTask and parses the XML reply with plain substring searches. Each public request method
 * sets mFuncID, and often operationType, through SendXML. When the reply arrives, onPostExecute
 * switches on mFuncID to a parser. The parser either fills Satransp1, Cur_zedd_ob, Goods1 or
 * Sub_Waybill objects or writes lookup rows through DB_err and DB_zedd, then reports to the
 * RsGe_Listener given to setReturn. mFuncID, operationType, currentWaybill and the two scan
 * cursors are single fields, so starting a second request before the first reply is handled
 * replaces the values the first reply will be parsed with. save_waybill loads a local waybill into
 * currentWaybill, and Save_WB_txt later writes the server's id, number and goods statuses back for
 * that same object.
 */
package app.ge.mgs.distribucB;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Satransp1;
import app.ge.mgs.distribucB.ob.Sub_Waybill;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

/**
 * Client for one remote waybill service. setReturn must be called before any reply is handled,
 * because every parser calls mRsGe_Listener directly.
 */
public class RsGe_my{
	private Context mContext;
	private RsGe_Listener mRsGe_Listener;
	private DB_err mDB_err;
	/**
	 * Operation name of the latest request. It is appended to the SOAPAction header and selects
	 * the parser in onPostExecute.
	 */
	private String mFuncID;
	/**
	 * Waybill loaded by save_waybill and read again by Save_WB_txt when the save reply arrives, so
	 * it must still hold that waybill at that moment.
	 */
	private Cur_zedd_ob currentWaybill;
	
	/**
	 * Closes the envelope opened by XMLHEAD. Every request is XMLHEAD, then one operation element
	 * in the tempuri namespace, then XMLFOOT.
	 */
	private static final String XMLFOOT = "</soap12:Body></soap12:Envelope>";
	private static final String XMLHEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
	+"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
	+"xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
	+"<soap12:Body>";
	/**
	 * These statics are shared by every instance, and each constructor call reloads them from the
	 * "My_settings" preferences.
	 */
	private static SharedPreferences pref;
	private static String rsUser;
	private static String rsPassword;
	private static SharedPreferences.Editor m_editor;
	/**
	 * Receives the message of an IOException thrown while writing the request body.
	 */
	private static String SendError = "";
	private  Cur_zedd_ob parsedWaybill;
  private ArrayList<Satransp1> satr_list;
  private  SimpleDateFormat sdf,sdf_full;
  /**
   * Caller-supplied code that is echoed to the listener and steers parsing. 10 selects seller-side
   * fields and the status filter, 18 suppresses some callbacks, and 4, 5, 14 and 18 pick the local
   * source in save_waybill.
   */
  private static int  operationType;
  private static boolean  includeNegative;
  private static boolean  includeZero;
  /**
   * Scan cursors into reply text. str_index1 moves forward for GetValueByTagNameList and
   * end_index1 moves backward for GetValueByTagNameListLast. Each parsing loop resets the one it
   * uses before its first call.
   */
  private int end_index1,str_index1;
  DB_zedd mDB_zedd;
	public RsGe_my(Context ctx)
	{ parsedWaybill=null;
     satr_list=new ArrayList<Satransp1>();
    sdf=new SimpleDateFormat("yyyy-MM-dd");
     sdf_full=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	mContext=ctx;
	pref = mContext.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
	// Credentials are HTML-encoded so that characters such as & or < in them cannot break the XML
	// they are pasted into.
	rsUser = TextUtils.htmlEncode(pref.getString("rs_us","s22:12345678910"));
	rsPassword = TextUtils.htmlEncode(pref.getString("rs_ps","123456"));
	mDB_err=new DB_err(mContext);
	mDB_zedd=new DB_zedd(mContext);

	}
	public void setReturn(RsGe_Listener l)
	{
	mRsGe_Listener = l;
	}
	/**
	 * mFuncID is stored before the task starts because doInBackground and onPostExecute both read
	 * it. The envelope s is passed as the task's single argument.
	 */
	private void SendXML(String s,String f)
	{
	    mFuncID=f;
	new Async().execute(s);
	}
	
	public void chek_service_user()
	{
		// The credentials are re-read here so that values changed in settings since construction
		// are tested. On success onPostExecute stores un_id, which save_waybill sends as
		// SELER_UN_ID.
		rsUser = TextUtils.htmlEncode(pref.getString("rs_us","s22:12345678910"));
		rsPassword = TextUtils.htmlEncode(pref.getString("rs_ps","123456"));

		SendXML(XMLHEAD+"<chek_service_user xmlns=\"http://tempuri.org/\">"+
			 "<su>"+rsUser+"</su>"+
			 "<sp>"+rsPassword+"</sp>"+
			"</chek_service_user>"+XMLFOOT,"chek_service_user");

	}

	public void get_name_from_tin(int f,String s)
	{
		// f is not sent to the server. It is only handed back unchanged as the listener's
		// operation code.
		operationType =f;
		SendXML(XMLHEAD+"<get_name_from_tin xmlns=\"http://tempuri.org/\">"+
			"<su>"+rsUser+"</su>"+
			"<sp>"+rsPassword+"</sp>"+
			"<tin>"+s+"</tin>"+
		"</get_name_from_tin>"+XMLFOOT,"get_name_from_tin");

	}
	/**
	 * Same lookup with operation code 0.
	 */
	public void get_name_from_tin(String s)
	{get_name_from_tin(0,s);

	}
	public void get_waybill_units()
	{
		SendXML(XMLHEAD+"<get_waybill_units xmlns=\"http://tempuri.org/\">"+
			 "<su>"+rsUser+"</su>"+
			 "<sp>"+rsPassword+"</sp>"+
			"</get_waybill_units>"+XMLFOOT,"get_waybill_units");

	}
	public void get_error_codes()
	{
		SendXML(XMLHEAD+"<get_error_codes xmlns=\"http://tempuri.org/\">"+
			 "<su>"+rsUser+"</su>"+
			 "<sp>"+rsPassword+"</sp>"+
			"</get_error_codes>"+XMLFOOT,"get_error_codes");

	}

	public void get_waybills(int f,String s,String b_tin,String car,String d_from,String d_to,String d_tin)
	{
	    // Like the other list queries, the parameters are inserted without escaping, so callers
	    // pass plain identifiers and dates.
	    operationType=f;
	    // An empty end date becomes today in yyyy-MM-dd form. The appended T23:59:59 makes the
	    // range include the whole end day.
	    if (d_to.length()==0){
	        Date d = new Date();
            d_to = sdf.format(d);
        }
		
		SendXML(XMLHEAD+"<get_waybills xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<itypes>"+s+"</itypes>"+
"<buyer_tin>"+b_tin+"</buyer_tin>"+
"<statuses/>"+
"<car_number>"+car+"</car_number>"+
"<begin_date_s>"+d_from+"</begin_date_s>"+
"<begin_date_e>"+d_to+"T23:59:59</begin_date_e>"+
"<create_date_s xsi:nil=\"true\"></create_date_s>"+
"<create_date_e xsi:nil=\"true\"></create_date_e>"+
"<driver_tin>"+d_tin+"</driver_tin>"+
"<delivery_date_s xsi:nil=\"true\"></delivery_date_s>"+
"<delivery_date_e xsi:nil=\"true\"></delivery_date_e>"+
"<full_amount xsi:nil=\"true\"></full_amount>"+
"<waybill_number/>"+
"<close_date_s xsi:nil=\"true\"></close_date_s>"+
"<close_date_e xsi:nil=\"true\"></close_date_e>"+
"<s_user_ids/>"+
"<comment/>"+
"</get_waybills>"+XMLFOOT,"get_waybills");
	}

	/**
	 * cb is sent as is_confirmed. The two flags are kept for the status filter in get_Wbls_in_txt,
	 * which applies only when t is 10.
	 */
	public void get_buyer_waybills_ex(int t,String s,String b_tin,int cb,String d_from,String d_to,String d_tin,
			boolean incl_negative,boolean incl_null)
	{
		operationType=t;
		includeNegative=incl_negative;
        includeZero=incl_null;
        if (d_to.length()==0){
            Date d = new Date();
            d_to = sdf.format(d);
        }
		SendXML(XMLHEAD+"<get_buyer_waybills_ex xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<itypes>"+s+"</itypes>"+
"<buyer_tin>"+b_tin+"</buyer_tin>"+	
"<statuses/>"+
"<car_number/>"+
"<begin_date_s>"+d_from+"</begin_date_s>"+
"<begin_date_e>"+d_to+"T23:59:59</begin_date_e>"+
"<create_date_s xsi:nil=\"true\"></create_date_s>"+
"<create_date_e xsi:nil=\"true\"></create_date_e>"+
"<driver_tin>"+d_tin+"</driver_tin>"+
"<delivery_date_s xsi:nil=\"true\"></delivery_date_s>"+
"<delivery_date_e xsi:nil=\"true\"></delivery_date_e>"+
"<full_amount xsi:nil=\"true\"></full_amount>"+
"<waybill_number/>"+
"<close_date_s xsi:nil=\"true\"></close_date_s>"+
"<close_date_e xsi:nil=\"true\"></close_date_e>"+
"<s_user_ids/>"+
"<comment/>"+
"<is_confirmed>"+cb+"</is_confirmed>"+
"</get_buyer_waybills_ex>"+XMLFOOT,"get_buyer_waybills_ex");
	}

	/**
	 * Same query as get_buyer_waybills_ex without the is_confirmed element. The reply goes through
	 * the same parser and filter.
	 */
	public void get_buyer_waybills(int t,String s,String b_tin,String d_from,String d_to,String d_tin,
			boolean incl_negative,boolean incl_null)
	{
		operationType=t;
		includeNegative=incl_negative;
        includeZero=incl_null;
        if (d_to.length()==0){
            Date d = new Date();
            d_to = sdf.format(d);
        }
		SendXML(XMLHEAD+"<get_buyer_waybills xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<itypes>"+s+"</itypes>"+
"<buyer_tin>"+b_tin+"</buyer_tin>"+	
"<statuses/>"+
"<car_number/>"+
"<begin_date_s>"+d_from+"</begin_date_s>"+
"<begin_date_e>"+d_to+"T23:59:59</begin_date_e>"+
"<create_date_s xsi:nil=\"true\"></create_date_s>"+
"<create_date_e xsi:nil=\"true\"></create_date_e>"+
"<driver_tin>"+d_tin+"</driver_tin>"+
"<delivery_date_s xsi:nil=\"true\"></delivery_date_s>"+
"<delivery_date_e xsi:nil=\"true\"></delivery_date_e>"+
"<full_amount xsi:nil=\"true\"></full_amount>"+
"<waybill_number/>"+
"<close_date_s xsi:nil=\"true\"></close_date_s>"+
"<close_date_e xsi:nil=\"true\"></close_date_e>"+
"<s_user_ids/>"+
"<comment/>"+
"</get_buyer_waybills>"+XMLFOOT,"get_buyer_waybills");
	}
	
	/**
	 * The reply is handled by get_Wbls_gd_in_txt, which stores goods rows locally instead of
	 * building a waybill list. The buyer TIN is trimmed here, unlike in get_waybills.
	 */
	public void get_waybill_goods_list(int f,String s,String b_tin,String car,String d_from,String d_to,String d_tin)
	{
	    operationType=f;
	    if (d_to.length()==0){
	        Date d = new Date();
            d_to = sdf.format(d);
        }
		SendXML(XMLHEAD+"<get_waybill_goods_list xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<itypes>"+s+"</itypes>"+
"<buyer_tin>"+b_tin.trim()+"</buyer_tin>"+
"<statuses/>"+
"<car_number>"+car+"</car_number>"+
"<begin_date_s>"+d_from+"</begin_date_s>"+
"<begin_date_e>"+d_to+"T23:59:59</begin_date_e>"+
"<create_date_s xsi:nil=\"true\"></create_date_s>"+
"<create_date_e xsi:nil=\"true\"></create_date_e>"+
"<driver_tin>"+d_tin+"</driver_tin>"+
"<delivery_date_s xsi:nil=\"true\"></delivery_date_s>"+
"<delivery_date_e xsi:nil=\"true\"></delivery_date_e>"+
"<full_amount xsi:nil=\"true\"></full_amount>"+
"<waybill_number/>"+
"<close_date_s xsi:nil=\"true\"></close_date_s>"+
"<close_date_e xsi:nil=\"true\"></close_date_e>"+
"<s_user_ids/>"+
"<comment/>"+
"</get_waybill_goods_list>"+XMLFOOT,"get_waybill_goods_list");
	}
	
	public void get_waybill(int t,long w_id)
	{
	    // operationType decides in get_wb_in_txt whether buyer or seller fields, and which
	    // address, fill the parsed waybill.
	    operationType=t;
		SendXML(XMLHEAD+"<get_waybill xmlns=\"http://tempuri.org/\">"+
	"<su>"+rsUser+"</su>"+
	"<sp>"+rsPassword+"</sp>"+
	"<waybill_id>"+w_id+"</waybill_id>"+
"</get_waybill>"+XMLFOOT,"get_waybill");
	}

	public void send_waybill(long w_id)
	{
		SendXML(XMLHEAD+"<send_waybill xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<waybill_id>"+w_id+"</waybill_id>"+
		"</send_waybill>"+XMLFOOT,"send_waybill");
	}

	public void close_waybill_st()
	{	long w_id=mDB_err.get_satr_id();
		close_waybill(w_id);
	}
	public void close_waybill(long w_id)
	{
		SendXML(XMLHEAD+"<close_waybill xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<waybill_id>"+w_id+"</waybill_id>"+
		"</close_waybill>"+XMLFOOT,"close_waybill");
	}
	
	public void ref_waybill(long w_id)
	{
		SendXML(XMLHEAD+"<ref_waybill xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<waybill_id>"+w_id+"</waybill_id>"+
		"</ref_waybill>"+XMLFOOT,"ref_waybill");
	}
	public void confirm_waybill(long w_id)
	{
		SendXML(XMLHEAD+"<confirm_waybill xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<waybill_id>"+w_id+"</waybill_id>"+
		"</confirm_waybill>"+XMLFOOT,"confirm_waybill");
	}
	public void reject_waybill(long w_id)
	{
		
		SendXML(XMLHEAD+"<reject_waybill xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<waybill_id>"+w_id+"</waybill_id>"+
		"</reject_waybill>"+XMLFOOT,"reject_waybill");
	}
	public void del_waybill(long w_id)
	{
		SendXML(XMLHEAD+"<del_waybill xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<waybill_id>"+w_id+"</waybill_id>"+
		"</del_waybill>"+XMLFOOT,"del_waybill");
	}

	public void get_bar_codes()
	{
		SendXML(XMLHEAD+"<get_bar_codes xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<bar_code></bar_code>"+
		"</get_bar_codes>"+XMLFOOT,"get_bar_codes");
	}

	public void save_waybill(long w_id,int operType)
	{  operationType=operType;
     if(operationType==18 ) {currentWaybill=mDB_err.getDabr();}
	 else {
	     if(operationType==5) 	 {currentWaybill=mDB_zedd.getZedd(w_id,"db");}
        else 
         if(operationType==14) 	{currentWaybill=mDB_err.get_zedd(w_id,operationType);} 
      else
         if(operationType!=4) {currentWaybill=mDB_zedd.getZedd(w_id,"t");}
        else currentWaybill=mDB_err.getSat();
     } 
        
		String s="";
		
		// Header fields are collected in s and later placed after GOODS_LIST inside WAYBILL.
		s+=XML_add_el("SELER_UN_ID",pref.getString("un_id", "0"));

		s+=XML_add_el("ID",String.valueOf(currentWaybill.getRsge()));
		s+=XML_add_el("TYPE",String.valueOf(currentWaybill.getType3()));

		// Only the last digit of the local status is sent, and 0 is sent as 1. For example 12
		// gives 2, and 10 gives 0, which becomes 1.
		int t=currentWaybill.getStatus1()%10;
		if(t==0){t=1;}
		s+=XML_add_el("STATUS",String.valueOf(t));
		if(currentWaybill.getType3()==6){	
		  s+=XML_add_el("PAR_ID",String.valueOf(currentWaybill.getPar_id()));
		}
		  // A missing date is set to now on the waybill object itself. BEGIN_DATE is sent only
		  // when the date lies in the future; otherwise the element is left out.
		  if(currentWaybill.getDate1()==null){currentWaybill.setDate1(new Date());}
		  if(currentWaybill.getDate1().after(new Date())){
            s+=XML_add_el("BEGIN_DATE",sdf_full.format(currentWaybill.getDate1()).replace(" ","T"));
          }
		  // Types 1 and 4 carry no buyer. Every other type sends the trimmed buyer TIN with
		  // CHEK_BUYER_TIN set to 1.
		  if(currentWaybill.getType3()!=4&&currentWaybill.getType3()!=1){	
                  s+=XML_add_el("CHEK_BUYER_TIN","1");
		          s+=XML_add_el("BUYER_TIN",currentWaybill.getBuyer_tin().trim());
         }
		
		// For type 5 the direction is reversed: the preference address misam_st is the end and the
		// waybill's own address is the start. Payer 2 and cost 0 are fixed.
		if(currentWaybill.getType3()==5){  
		    s+=XML_add_el("END_ADDRESS",XML_txt(pref.getString("misam_st", "")));
		    s+=XML_add_el("START_ADDRESS",XML_txt(currentWaybill.getAddress()));
		    s+=XML_add_el("TRAN_COST_PAYER","2");
		    s+=XML_add_el("TRANSPORT_COAST","0");
		    
		      // rlz_type 1 selects the first vehicle settings and any other value the second. A
		      // true car flag sends TRANS_ID 6, otherwise 1. A true driver flag sends
		      // CHEK_DRIVER_TIN 0, otherwise 1.
		      if (pref.getInt("rlz_type", 1)==1){
		        s+=XML_add_el("TRANS_ID",pref.getBoolean("car_ucxo", false)?"6":"1");
		        s+=XML_add_el("CHEK_DRIVER_TIN",pref.getBoolean("mdz_ucxo", false)?"0":"1");
		        s+=XML_add_el( "DRIVER_TIN",pref.getString("mdg_tin", ""));
	            s+=XML_add_el("CAR_NUMBER",pref.getString("car", ""));
		     }
		     else {
		        s+=XML_add_el("TRANS_ID",pref.getBoolean("car2_ucxo", false)?"6":"1");
		        s+=XML_add_el("CHEK_DRIVER_TIN",pref.getBoolean("mdz_ucxo2", false)?"0":"1");
		        s+=XML_add_el( "DRIVER_TIN",pref.getString("mdg_tin2", ""));
	            s+=XML_add_el("CAR_NUMBER",pref.getString("car2", ""));
		     }	    
		}
		else{
						  // Start address: types 2 and 4 use the misam_st preference and type 1
						  // uses the waybill's start address. End address: types 1, 2 and 6 use
						  // the waybill's address. Types 3 and 6 get no transport fields.
						  if(Arrays.asList(Integer.valueOf(2),Integer.valueOf(4)).contains(currentWaybill.getType3())){
							s+=XML_add_el("START_ADDRESS",XML_txt(pref.getString("misam_st", "")));
						  }else if(currentWaybill.getType3()==1) {
							s+=XML_add_el("START_ADDRESS",XML_txt(currentWaybill.getSt_address()));
						  }	
						  if(Arrays.asList(Integer.valueOf(1),Integer.valueOf(2),Integer.valueOf(6)).contains(currentWaybill.getType3())){
							s+=XML_add_el("END_ADDRESS",XML_txt(currentWaybill.getAddress()));
						  }	
						  if(currentWaybill.getType3()!=6&&currentWaybill.getType3()!=3){
						      if (pref.getInt("rlz_type", 1)==1){
						        s+=XML_add_el("TRANS_ID",pref.getBoolean("car_ucxo", false)?"6":"1");
						        s+=XML_add_el("CHEK_DRIVER_TIN",pref.getBoolean("mdz_ucxo", false)?"0":"1");
						        s+=XML_add_el( "DRIVER_TIN",pref.getString("mdg_tin", ""));
						        s+=XML_add_el("CAR_NUMBER",pref.getString("car", ""));
						     }
						     else {
						        s+=XML_add_el("TRANS_ID",pref.getBoolean("car2_ucxo", false)?"6":"1");
						        s+=XML_add_el("CHEK_DRIVER_TIN",pref.getBoolean("mdz_ucxo2", false)?"0":"1");
						        s+=XML_add_el( "DRIVER_TIN",pref.getString("mdg_tin2", ""));
						        s+=XML_add_el("CAR_NUMBER",pref.getString("car2", ""));
						     }	    
						}
	
		}
		// For every type but 4, COMMENT starts with a fixed label and key_m. key_dg is added only
		// when above 1 and a fixed marker only when promo is 1. For example key_m 7, key_dg 1 and
		// promo 0 give just the label and 7.
		if (currentWaybill.getType3()!=4){
				String	bnd_zedd="ობ:"+currentWaybill.getKey_m();
					if(currentWaybill.getKey_dg()>1) {bnd_zedd+=",დაჯგ:"+currentWaybill.getKey_dg();}
				if(currentWaybill.getPromo()==1) {bnd_zedd+=",პრომო";}
				  s+=XML_add_el ("COMMENT",bnd_zedd);
		}

		String goods="";
		// Each local goods row becomes one GOODS element. Free-text fields pass through XML_txt;
		// numbers use Java's default double and int text.
		for (Goods1 gd:currentWaybill.getGoods_list()){
			String goods1="";
			goods1+=XML_add_el("ID",String.valueOf(gd.getRsge()));
			goods1+=XML_add_el("W_NAME",XML_txt(gd.getW_name()));
			goods1+=XML_add_el("UNIT_ID",String.valueOf(gd.getErt_id()));
			// UNIT_TXT is sent only for unit id 99, whose name is taken from the row's own text
			// instead of the unit list.
			if(gd.getErt_id()==99){goods1+=XML_add_el("UNIT_TXT",XML_txt(gd.getErteuli()));}	
			goods1+=XML_add_el("QUANTITY",""+gd.getRaod());
			goods1+=XML_add_el("PRICE",""+gd.getPrice());
			goods1+=XML_add_el("AMOUNT",""+gd.getTanxit());
			goods1+=XML_add_el ("BAR_CODE",XML_txt(gd.getBar_code()));

			// The goods status is sent as stored, except that 0 becomes 1, the same rule as the
			// header status but without the modulo.
			t=gd.getStatus1();
			if(t==0){t=1;}
			goods1+=XML_add_el("STATUS",String.valueOf(t));

			int vat_type=gd.getVat_type();
			// Negative VAT types are sent as 0. This includes the -1 that get_wb_in_txt stores
			// when a reply has no VAT_TYPE.
			if(vat_type<0){vat_type=0;}
			goods1+=XML_add_el("VAT_TYPE",String.valueOf(vat_type));

			goods+=XML_add_el("GOODS",goods1);
		}

		// GOODS_LIST is placed before the header fields inside WAYBILL.
		String wb=XML_add_el("WAYBILL", XML_add_el("GOODS_LIST",goods)+s);
		
		// The reply is handled by Save_WB_txt, which updates the local rows of currentWaybill, so
		// currentWaybill must not be replaced before then.
		SendXML(XMLHEAD+"<save_waybill xmlns=\"http://tempuri.org/\">"+
"<su>"+rsUser+"</su>"+
"<sp>"+rsPassword+"</sp>"+
"<waybill>"+wb+"</waybill>"+
		"</save_waybill>"+XMLFOOT,"save_waybill");
	}
	/**
	 * Parses a WAYBILL_LIST body into Satransp1 rows held in satr_list. It scans from the end of
	 * the text backward, so satr_list ends up in reverse document order.
	 */
	private void get_Wbls_in_txt(String s)
	{
	    satr_list.clear();
	    end_index1=s.length();
		str_index1=0;
	    String satr=GetValueByTagNameListLast(s,"WAYBILL");
	    while(satr.length()>0){
	        Satransp1 newVal=new Satransp1();

	        // ID, STATUS and TYPE are parsed without a guard. A missing or non-numeric value
	        // throws NumberFormatException out of the method and no listener call is made.
	        newVal.setId1(new Long( GetValueByTagName(satr,"ID")));
	        newVal.setStatus1( new Integer( GetValueByTagName(satr,"STATUS")));
	        newVal.setType1( new Integer( GetValueByTagName(satr,"TYPE")));
	        newVal.setZd_nom1( GetValueByTagName(satr,"WAYBILL_NUMBER"));
	        try{
	            // On the buying side (code 10), type 5 amounts are stored negated, so a
	            // FULL_AMOUNT of 12.5 becomes -12.5. A missing amount leaves the row's default.
	            if(operationType==10&&newVal.getType1()==5){ 
	                newVal.setTanxit1(-new Double( GetValueByTagName(satr,"FULL_AMOUNT")));
	            }
	            else{
	                newVal.setTanxit1(new Double( GetValueByTagName(satr,"FULL_AMOUNT")));
	            }
	        }
	        catch(Exception e){};
	        try{
	            // The first ten characters, the yyyy-MM-dd part, are parsed. A parse failure
	            // stores null, and a value shorter than ten characters throws in substring and
	            // leaves the date unset.
	            String tmp_s= GetValueByTagName(satr,"BEGIN_DATE").substring(0,10);
	            Date tmp_d=null;
	            try{ tmp_d= sdf.parse(tmp_s); }catch(Exception e){e.printStackTrace();}
	            newVal.setDate1(tmp_d);
	        }catch(Exception e){};
	        // IS_CONFIRMED and IS_CORRECTED default to 0 when absent or not numeric.
	        int tmp_int=0;
	        try{
	            tmp_int= new Integer( GetValueByTagName(satr,"IS_CONFIRMED"));
	        }catch(Exception e){ };
	        newVal.setConfirmed1(tmp_int);
	        tmp_int=0;
	        try{
	            tmp_int= new Integer( GetValueByTagName(satr,"IS_CORRECTED"));
	        }catch(Exception e){ };
	        newVal.setCorrected1(tmp_int);

	        // For code 10 the counterparty is the seller. The address field holds END_ADDRESS for
	        // type 5 and START_ADDRESS otherwise.
	        if(operationType==10){    //buy

	            newVal.setDr_sn1( GetValueByTagName(satr,"SELLER_TIN"));
	            newVal.setDr_nm1( GetValueByTagName(satr,"SELLER_NAME"));
	            if(newVal.getType1()==5){
	                newVal.setCar1( GetValueByTagName(satr, "END_ADDRESS"));}
	            else{
	                newVal.setCar1( GetValueByTagName(satr, "START_ADDRESS"));}
	        }

	        else{  //sale
	            // On the selling side, type 5 shows the buyer and start address, types 1 and 4
	            // show the driver and car number, and all other types show the buyer and end
	            // address.
	            if(newVal.getType1()==5){  //dabruneba
	                newVal.setDr_sn1( GetValueByTagName(satr,"BUYER_TIN"));
	                newVal.setDr_nm1( GetValueByTagName(satr,"BUYER_NAME"));
	                newVal.setCar1( GetValueByTagName(satr, "START_ADDRESS"));}
	            else if(newVal.getType1()==1||newVal.getType1()==4){
	                newVal.setDr_sn1( GetValueByTagName(satr, "DRIVER_TIN"));
	                newVal.setDr_nm1( GetValueByTagName(satr, "DRIVER_NAME"));
	                newVal.setCar1( GetValueByTagName(satr, "CAR_NUMBER")); }
	            else{
	                newVal.setDr_sn1( GetValueByTagName(satr, "BUYER_TIN"));
	                newVal.setDr_nm1( GetValueByTagName(satr, "BUYER_NAME"));
	                newVal.setCar1( GetValueByTagName(satr, "END_ADDRESS"));
	            }
	        }
            // when buying, negative and zero statuses are listed only if requested
            boolean print=true;
	        // Worked cases for code 10: status 3 is kept, status -1 is kept only with
	        // includeNegative, and status 0 only with includeZero. With any other code every row
	        // is kept.
	        if(operationType==10){
	            if(newVal.getStatus1()>0){}
                else {
	                if(newVal.getStatus1()<0&&includeNegative) {}
	                else {
                        if(newVal.getStatus1()==0&&includeZero) {}
	                    else print=false;
                    }
                }
            }

            if(print)     satr_list.add(newVal);

    	    // Moves to the previous WAYBILL. An empty result, no more matches or an empty element,
    	    // ends the loop.
    	    satr=GetValueByTagNameListLast(s,"WAYBILL"); 
	    }
	    // Code 18 fills satr_list without notifying the listener.
	    if(operationType!=18 ) {
            mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "", satr_list);
        }
	}

    /**
     * Turns a goods-list reply into local rows. It clears the local table for operationType,
     * stores each goods record whose status is above 0 through sv_dabr_kont, then reads the rows
     * back with get_goods and reports that list.
     */
    private void get_Wbls_gd_in_txt(String s)
    {
	    ArrayList<Goods1> goods_list=new ArrayList<Goods1>();
        mDB_err.clear_db_kont(operationType,2);
        satr_list.clear();
        long id=1;
        end_index1=s.length();
        str_index1=0;
        String satr=GetValueByTagNameListLast(s,"WAYBILL");
        while(satr.length()>0){
            Goods1 gd=new Goods1();
            // TYPE and STATUS are parsed unguarded, so a record without them throws out of the
            // method before the listener is called.
            int type= new Integer( GetValueByTagName(satr,"TYPE"));
            int status= new Integer( GetValueByTagName(satr,"STATUS"));
            if(status>0){
                gd.setBar_code( GetValueByTagName(satr,"BAR_CODE"));
                gd.setW_name( GetValueByTagName(satr, "W_NAME"));
				double sign=1.0;
                // Type 5 records are stored with negated amount and quantity, so a quantity of 4
                // is saved as -4.0. The price keeps its sign.
                if(type==5){sign=-1.0;} 
                try{ gd.setPrice(new Double( GetValueByTagName(satr, "PRICE")));}catch (Exception e) {}
                try{ gd.setTanxit(sign *new Double( GetValueByTagName(satr, "AMOUNT")));}catch (Exception e) {}
                try{ gd.setRaod(sign  *new Double( GetValueByTagName(satr, "QUANTITY")));} catch (Exception e) {}

                try{ gd.setVat_type( new Integer( GetValueByTagName(satr,"VAT_TYPE"))); } catch (Exception e) {}
								try{
                    // The record's begin date, as epoch milliseconds, is stored in the rsge field.
                    // If the date cannot be parsed, getTime on null throws, the outer catch
                    // swallows it, and rsge is left unset.
                    String tmp_s= GetValueByTagName(satr, "BEGIN_DATE").substring(0,10);
                    Date tmp_d=null;
                    try{ tmp_d= sdf.parse(tmp_s); }catch(Exception e){e.printStackTrace();}
                    gd.setRsge(tmp_d.getTime());

                } catch (Exception e) {}
                gd.setErt_id(new Integer( GetValueByTagName(satr, "UNIT_ID")));
                try{gd.setErteuli( GetValueByTagName(satr, "UNIT_TXT"));    } catch (Exception e) {}

                // The running id is passed to each save. A positive return becomes the id for the
                // next record, and zero or negative keeps the previous one.
                long ll=mDB_err.sv_dabr_kont(gd,id);
                if(ll>0){id=ll;}
            }

        satr=GetValueByTagNameListLast(s,"WAYBILL");

        }
        goods_list= mDB_err.get_goods(operationType,0,0,"");
        mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "", goods_list);

    }

    /**
     * Builds the same Satransp1 list as get_Wbls_in_txt, but without sign flips, the status filter
     * or the confirmed and corrected flags. It notifies the listener whatever operationType is.
     */
    private void get_Wbls_goods_txt(String s)
    {
        satr_list.clear();
        end_index1=s.length();
        str_index1=0;
        String satr=GetValueByTagNameListLast(s,"WAYBILL");
        while(satr.length()>0){
            Satransp1 newVal=new Satransp1();

            newVal.setId1(new Long( GetValueByTagName(satr,"ID")));
            newVal.setStatus1( new Integer( GetValueByTagName(satr,"STATUS")));
            newVal.setType1( new Integer( GetValueByTagName(satr,"TYPE")));
            newVal.setZd_nom1( GetValueByTagName(satr,"WAYBILL_NUMBER"));
            try{
                newVal.setTanxit1(new Double( GetValueByTagName(satr,"FULL_AMOUNT")));
            }
            catch(Exception e){};
            try{
                String tmp_s= GetValueByTagName(satr,"BEGIN_DATE").substring(0,10);
                Date tmp_d=null;
                try{ tmp_d= sdf.parse(tmp_s); }catch(Exception e){e.printStackTrace();}
                newVal.setDate1(tmp_d);
            }catch(Exception e){};
            if(newVal.getType1()==5){  //dabruneba
                newVal.setDr_sn1( GetValueByTagName(satr,"BUYER_TIN"));
                newVal.setDr_nm1( GetValueByTagName(satr,"BUYER_NAME"));
                newVal.setCar1( GetValueByTagName(satr, "START_ADDRESS"));}
            else if(newVal.getType1()==1||newVal.getType1()==4){
                newVal.setDr_sn1( GetValueByTagName(satr, "DRIVER_TIN"));
                newVal.setDr_nm1( GetValueByTagName(satr, "DRIVER_NAME"));
                newVal.setCar1( GetValueByTagName(satr, "CAR_NUMBER")); }
            else{
                newVal.setDr_sn1( GetValueByTagName(satr, "BUYER_TIN"));
                newVal.setDr_nm1( GetValueByTagName(satr, "BUYER_NAME"));
                newVal.setCar1( GetValueByTagName(satr, "END_ADDRESS"));
            }

            satr_list.add(newVal);

            satr=GetValueByTagNameListLast(s,"WAYBILL");
        }

        mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "", satr_list);
    }

	// cuts the nested list sections out, leaving only the waybill's own fields
	private String txt_sub1(String s){ 
	 String txt_sub=s;
	 
	// Without this cut, GetValueByTagName would return the first ID or STATUS it met, which may
	// belong to a nested goods or sub-waybill entry instead of the waybill. Each section spans
	// from its first opening tag to its last closing tag.
	int ind_sw[]={s.indexOf("<SUB_WAYBILLS>"),s.indexOf("<GOODS_LIST>"),s.indexOf("<WOOD_DOCS_LIST>")};
	int ind_ew[]={s.lastIndexOf("</SUB_WAYBILLS>"),s.lastIndexOf("</GOODS_LIST>"),
	 s.lastIndexOf("</WOOD_DOCS_LIST>")};
	
	// An end index moves past its closing tag by the tag's length: 15, 13 and 17 characters for
	// the three tags. An absent section has both indexes at -1, so it is left unchanged.
	if(ind_sw[0]!=ind_ew[0])ind_ew[0]+=15;
	if(ind_sw[1]!=ind_ew[1]) ind_ew[1]+=13;
	if(ind_sw[2]!=ind_ew[2]) ind_ew[2]+=17;
	// Start and end pairs are sorted together by start index so the sections are removed in
	// document order. Absent sections (-1) sort to the front.
	for(int i=0;i<2;i++){ 
		for(int j=i+1;j<3;j++){if (ind_sw[i]>ind_sw[j]){
		 int t1=ind_sw[i]; ind_sw[i]=ind_sw[j];ind_sw[j]=t1;
		 t1=ind_ew[i]; ind_ew[i]=ind_ew[j];ind_ew[j]=t1;
		}}	
	}
	boolean begin_flag=true;
	boolean flag_end=false;
	for(int i=0;i<3;i++){ if(ind_sw[i]>=0){
	if(begin_flag){ 
	  txt_sub=s.substring(0,ind_sw[i]); begin_flag=false;
	  flag_end=true;}
	if(i<2) {txt_sub+=s.substring(ind_ew[i],ind_sw[i+1]);flag_end=true;}
	}	 }	
	if(flag_end){txt_sub+=s.substring(ind_ew[2]);}	
			
	return txt_sub;
	}
	
	private void get_wb_in_txt(String s)
	{

     	  // A fresh object is sent to the listener even on the error path, so callers receive an
     	  // empty waybill rather than null.
     	  parsedWaybill=new Cur_zedd_ob();
		// A reply without a WAYBILL element carries only a STATUS code, which is turned into text
		// through the local error table and reported.
		if(s.indexOf("<WAYBILL>")<0){ mRsGe_Listener.onRsGeReturn(mFuncID,operationType,
		mDB_err.get_err_vl(new Integer( GetValueByTagName(s,"STATUS"))),parsedWaybill);
		return;}
		
		// The nested lists are taken out first. The header fields are then read from wb, the text
		// with those lists cut out.
		String goods1= GetValueByTagName(s,"GOODS_LIST"); 
		String sub_w= GetValueByTagName(s,"SUB_WAYBILLS"); 
		String wb=txt_sub1(s);
		
		parsedWaybill.setRsge(new Long( GetValueByTagName(wb,"ID")));
	    parsedWaybill.setType3( new Integer( GetValueByTagName(wb,"TYPE")));
	    parsedWaybill.setSt_address( GetValueByTagName(wb,"START_ADDRESS"));
	    parsedWaybill.setCar1( GetValueByTagName(wb,"CAR_NUMBER"));
	    parsedWaybill.setZd_nom1( GetValueByTagName(wb,"WAYBILL_NUMBER"));
	    try{
            String tmp_s= GetValueByTagName(wb,"BEGIN_DATE").substring(0,10);
            Date tmp_d=null;
            try{ tmp_d= sdf.parse(tmp_s); }catch(Exception e){e.printStackTrace();}
            parsedWaybill.setDate1(tmp_d);
        }catch(Exception e){};
	    try{ parsedWaybill.setTanxit1(new Double( GetValueByTagName(wb,"FULL_AMOUNT")));
	    }catch(Exception e){};  
	    try{ parsedWaybill.setStatus1( new Integer( GetValueByTagName(wb,"STATUS")));
	    }catch(Exception e){}; 
	     parsedWaybill.setComment( GetValueByTagName(wb,"COMMENT"));
	     parsedWaybill.setDr_sn1( GetValueByTagName(wb, "DRIVER_TIN"));
         parsedWaybill.setDr_nm1( GetValueByTagName(wb, "DRIVER_NAME"));
	    // END_ADDRESS is used when buying a type 5 waybill or selling any other type. The two
	    // remaining cases use START_ADDRESS, matching the reversed direction of type 5.
	    if (((operationType==10)&&(parsedWaybill.getType3()==5))
	    ||((operationType!=10)&&(parsedWaybill.getType3()!=5)))
	    { parsedWaybill.setAddress( GetValueByTagName(wb,"END_ADDRESS"));}
	    else{parsedWaybill.setAddress( GetValueByTagName(wb,"START_ADDRESS"));}
	    
	    // When buying (code 10) the counterparty fields hold the seller's TIN and name instead of
	    // the buyer's.
	    if(operationType!=10){ parsedWaybill.setBuyer_tin( GetValueByTagName(wb,"BUYER_TIN"));
	    parsedWaybill.setBuyer_nm( GetValueByTagName(wb,"BUYER_NAME"));}
	    else { parsedWaybill.setBuyer_tin( GetValueByTagName(wb,"SELLER_TIN"));
	    parsedWaybill.setBuyer_nm( GetValueByTagName(wb,"SELLER_NAME"));} 
	    
	    // The forward cursor is shared with every other list scan, so it is reset before walking
	    // GOODS.
	    str_index1=0;
	    if(goods1.length()>0){
	    ArrayList<Goods1> goods_list=new ArrayList<Goods1>();
	    String satr=GetValueByTagNameList(goods1,"GOODS"); 		 
	    while(satr.length()>0){
		       Goods1 gd=new Goods1();
		        gd.setRsge( new Long( GetValueByTagName(satr,"ID")));
		        gd.setBar_code( GetValueByTagName(satr,"BAR_CODE"));
		        gd.setW_name( GetValueByTagName(satr, "W_NAME"));  
		        // QUANTITY, PRICE, ID and UNIT_ID are parsed without a guard and throw out of the
		        // method if missing. AMOUNT falls back to 0 and VAT_TYPE to -1.
		        gd.setRaod(new Double( GetValueByTagName(satr, "QUANTITY")));
		        gd.setPrice(new Double( GetValueByTagName(satr, "PRICE")));
		       try{  gd.setTanxit(new Double( GetValueByTagName(satr, "AMOUNT")));}catch (Exception e) {gd.setTanxit(0.00);}
		        gd.setErt_id(new Integer( GetValueByTagName(satr, "UNIT_ID")));
		        gd.setErteuli( GetValueByTagName(satr, "UNIT_TXT"));
                gd.setAqcizi(0);
                 try{ gd.setVat_type( new Integer( GetValueByTagName(satr,"VAT_TYPE"))); } catch (Exception e) {gd.setVat_type( -1);}
		        

		        goods_list.add(gd);             
	         
	         satr=GetValueByTagNameList(goods1,"GOODS");
	    }  
	   parsedWaybill.setGoods_list(goods_list);
	    }
	    // Sub-waybills are read only for type 4. The cursor is reset again because the goods scan
	    // moved it.
	    if(parsedWaybill.getType3()==4){ str_index1=0;
	        if(sub_w.length()>0){ 
	         ArrayList<Sub_Waybill> sub_list=new ArrayList<Sub_Waybill>();
	         String satr=GetValueByTagNameList(sub_w,"SUB_WAYBILL");
	                while(satr.length()>0){
 		               Sub_Waybill sub_wb=new Sub_Waybill(); 
 		               sub_wb.setID(new Long( GetValueByTagName(satr,"ID")));
 		               try{sub_wb.setType1(new Integer( GetValueByTagName(satr,"TYPE")));}catch (Exception e) {}
 		               try{ sub_wb.setStatus1(new Integer( GetValueByTagName(satr,"STATUS")));}catch (Exception e) {}
 		               try{sub_wb.setTanxit(new Double( GetValueByTagName(satr,"FULL_AMOUNT")));}catch (Exception e) {}
                       try{ sub_wb.setRaod_sum(new Double( GetValueByTagName(satr,"TOTAL_QUANTITY")));}catch (Exception e) {}
                       sub_wb.setW_Nom( GetValueByTagName(satr,"WAYBILL_NUMBER"));
                       sub_wb.setB_Tin( GetValueByTagName(satr,"BUYER_TIN"));
                       sub_wb.setB_Nm( GetValueByTagName(satr,"BUYER_NAME"));

                       
		         
		               sub_list.add(sub_wb);
		               satr=GetValueByTagNameList(sub_w,"SUB_WAYBILL");
               }
               parsedWaybill.setSub_Waybills(sub_list);
	         }    
	         }
				mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "", parsedWaybill);
	}

	/**
	 * The value is inserted as is. Callers wrap free text in XML_txt first, while numbers and
	 * preference values go in directly.
	 */
	private String XML_add_el(String el_type, String el_val)
	{
	String s1="<"+el_type+">",s2="</"+el_type+">";
	return s1+el_val+s2;
	}

	// a text value with its markup characters escaped (null stays null)
	private String XML_txt(String el_val)
	{
	return el_val==null?null:TextUtils.htmlEncode(el_val);
	}
	
	/**
	 * Handles a save_waybill reply. A negative STATUS is reported as an error text; otherwise the
	 * server's ids are copied onto currentWaybill and its local table, chosen by waybill type.
	 */
	private void Save_WB_txt(String s)
	{
		
		String goods1= GetValueByTagName(s,"GOODS_LIST"); 
		
		String wb=txt_sub1(s);
		int status= new Integer( GetValueByTagName(wb,"STATUS"));
		Boolean flag_status=false;
		
		// The error text starts with the waybill-level message. Each GOODS with a numeric ERROR
		// adds a line of the goods name and that error's text, and the listener receives false.
		if(status<0) {String mStatus1=mDB_err.get_err_vl(status);
		if(goods1.length()>0){
			str_index1=0;
			String satr=GetValueByTagNameList(goods1,"GOODS");
			while(satr.length()>0){try{
			status= new Integer( GetValueByTagName(satr, "ERROR"));
			mStatus1=mStatus1+"\n"+GetValueByTagName(satr, "W_NAME")+" "+
			mDB_err.get_err_vl(status);
			
			}catch(Exception e) {}  
				 satr=GetValueByTagNameList(goods1,"GOODS");
			} mRsGe_Listener.onRsGeReturn(mFuncID,operationType, mStatus1, flag_status);}
		
		else{
		mRsGe_Listener.onRsGeReturn(mFuncID,operationType,	mStatus1, flag_status);
		}
		}
		else {
		 // Code 18 takes only the assigned waybill number and skips all local updates.
		 if(operationType==18 ) {
               String waybillNumber= GetValueByTagName(wb,"WAYBILL_NUMBER");
              mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "", waybillNumber);
         }
         else{
		// Keeps each returned goods ID, STATUS and BAR_CODE. The upd_Goods_post_wb_save calls pass
		// the list so that local goods rows get their server ids.
		ArrayList<Goods1> goods_list=new ArrayList<Goods1>();
		str_index1=0;          
		String satr=GetValueByTagNameList(goods1,"GOODS"); 		 
	    while(satr.length()>0){
		               Goods1 gd=new Goods1();
		                gd.setRsge( new Long( GetValueByTagName(satr,"ID")));
						gd.setStatus1( new Integer( GetValueByTagName(satr,"STATUS")));
		                gd.setBar_code( GetValueByTagName(satr,"BAR_CODE"));
		               goods_list.add(gd);
					   satr=GetValueByTagNameList(goods1,"GOODS");
		   				     
	    	} 
			
			if(currentWaybill.getType3()==5){ 
			    // A waybill with server id 0 and a past date gets its local date updated through
			    // DB_zedd before the new id is stored.
			    if((currentWaybill.getRsge()==0)&&currentWaybill.getDate1().before(new Date())){
                  mDB_zedd.dabr_upd_date_post_wb_save(currentWaybill.getId1());
                }
                
				try{        
				// The server id and number are copied onto currentWaybill, and the table tag "db"
				// selects type 5 storage. The status is reduced to its last digit, as when
				// sending.
				currentWaybill.setRsge( new Long( GetValueByTagName(wb,"ID")));
				  } catch (Exception e) { }
                
				currentWaybill.setZd_nom1( GetValueByTagName(wb,"WAYBILL_NUMBER"));
				
					flag_status= mDB_zedd.upd_Goods_post_wb_save(goods_list,currentWaybill.getId1(),
				 currentWaybill.getRsge(),currentWaybill.getZd_nom1(),currentWaybill.getStatus1()%10,"db");
				if(!flag_status){
                       mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "შეცდომა ატვირთვის შედეგების შენახვისას", flag_status);
                    }
                    else{
                      mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "", currentWaybill);
                    }
			}
			else if(currentWaybill.getType3()==1){  
					try{        
			            currentWaybill.setRsge( new Long( GetValueByTagName(wb,"ID")));
					} catch (Exception e) {}
                
			        currentWaybill.setZd_nom1( GetValueByTagName(wb,"WAYBILL_NUMBER"));

                    flag_status= mDB_zedd.upd_Goods_post_wb_save(goods_list,currentWaybill.getId1(),
				 currentWaybill.getRsge(),currentWaybill.getZd_nom1(),currentWaybill.getStatus1()%10,"sh");
				    if(!flag_status){
                       mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "შეცდომა ატვირთვის შედეგების შენახვისას", null);
                    }
                    else{
                      mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "", currentWaybill);
                    }

			}else if(currentWaybill.getType3()!=4){
                if(currentWaybill.getRsge()==0&&currentWaybill.getDate1().before(new Date())){
                  mDB_zedd.upd_date_post_wb_save(currentWaybill.getId1());
                }

				try{		
				currentWaybill.setRsge( new Long( GetValueByTagName(wb,"ID")));

				} catch (Exception e) {}

				currentWaybill.setZd_nom1( GetValueByTagName(wb,"WAYBILL_NUMBER"));
				flag_status= mDB_zedd.upd_Goods_post_wb_save(goods_list,currentWaybill.getId1(),
		 		currentWaybill.getRsge(),currentWaybill.getZd_nom1(),currentWaybill.getStatus1()%10,"t");
				
				if(!flag_status){
                       mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "შეცდომა ატვირთვის შედეგების შენახვისას", flag_status);
                    }
                    else{
                     	mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "", currentWaybill.getZd_nom1());
                    }

				}
			else{
				try{ 
				currentWaybill.setRsge( new Long( GetValueByTagName(wb,"ID")));
				} catch (Exception e) { }
    
				currentWaybill.setZd_nom1( GetValueByTagName(wb,"WAYBILL_NUMBER"));

			   flag_status= mDB_err.upd_Goods_post_wb_save(goods_list,currentWaybill.getId1(),
				 currentWaybill.getRsge(),currentWaybill.getZd_nom1(),currentWaybill.getStatus1()%10,operationType);
				if(!flag_status){
                       mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "შეცდომა ატვირთვის შედეგების შენახვისას", flag_status);
                    }
                    else{
 				    	mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "", currentWaybill.getZd_nom1());
                    }
			}
			
       	}
			}
	   
	}
	
	private void db_sv_ert(String s){
		// An empty WAYBILL_UNITS body is reported as a failed connection with false. Otherwise
		// each unit's ID and NAME are saved and true is reported.
		if(s.length()>0){ str_index1=0;
		String satr=GetValueByTagNameList(s,"WAYBILL_UNIT"); 
		     while(satr.length()>0){
			   mDB_err.save_upd_ert(  new Integer( GetValueByTagName(satr, "ID")),
			  	 GetValueByTagName(satr, "NAME"));
			   satr=GetValueByTagNameList(s,"WAYBILL_UNIT");
		     } 
		     mRsGe_Listener.onRsGeReturn(mFuncID,0,	 "ერთეულების სია გაახლებულია",true);
			
		}
		else {mRsGe_Listener.onRsGeReturn(mFuncID,0,	 "დაკავშირება ვერ შედგა",false);}
	}

	private void db_sv_errors(String s){
		 // A record whose ID is missing or not numeric is still saved, with id 0, empty text and
		 // type 0. A missing TYPE alone leaves type 0.
		 str_index1=0;
		 String satr=GetValueByTagNameList(s,"ERROR_CODE"); 		 
	     while(satr.length()>0){
		   int id=0;
		   String text="";
		   int type=0;
		   try{
		       id=new Integer(GetValueByTagName(satr,"ID"));
		       text=GetValueByTagName(satr, "TEXT");
		       try{ type=new Integer(GetValueByTagName(satr, "TYPE")); }catch (Exception e) {}
		   }catch (Exception e) {}
		   mDB_err.save_upd_err(id, text, type);
		   satr=GetValueByTagNameList(s,"ERROR_CODE");
	     } 
	     mRsGe_Listener.onRsGeReturn(mFuncID,0,	 "შეცდომების სია გაახლებულია",null);
	}
		
	private void db_sv_goods(String s){
		// s is the inside of get_bar_codesResponse. A negative result code becomes an error text,
		// and a non-numeric one throws NumberFormatException.
		int status= Integer.parseInt( GetValueByTagName(s,"get_bar_codesResult"));
		if (status<0){mRsGe_Listener.onRsGeReturn(mFuncID,0,
		"შეცდომა:"+mDB_err.get_err_vl(status),null);}
		else{ str_index1=0;
		String satr=GetValueByTagNameList(s,"BAR_CODE"); 		 
	     while(satr.length()>0){ String bcode="",name="",units_txt="";
		     // A field that fails to parse leaves the fields after it at their defaults, because
		     // one try block covers all five reads. The record is saved anyway.
		     int units_id=0,xelshfkr=0;
			try {
			bcode=GetValueByTagName(satr, "CODE");
			name=GetValueByTagName(satr, "NAME");
			units_txt=GetValueByTagName(satr, "UNIT_TXT");
			units_id=new Integer(GetValueByTagName(satr, "UNIT_ID"));
			xelshfkr=new Integer(GetValueByTagName(satr, "A_ID"));
			}catch (Exception e) {}
	        mDB_err.save_upd_goods(bcode, name, units_id, units_txt, xelshfkr);
			 satr=GetValueByTagNameList(s,"BAR_CODE");
	     } 
	     mRsGe_Listener.onRsGeReturn(mFuncID,0,"","ჩამოტვირთვა დასრულდა");
		}
	}

	/**
	 * Returns the body between the first "<tag>" and the first "</tag>", or "" if either is
	 * missing. It matches only an opening tag with no attributes. Same-named nested elements are
	 * cut at the first close, and entities such as &amp; are returned undecoded.
	 */
	private String GetValueByTagName(String s,String el_type)
	{
			String Value ="";
			try{
			 int i1=s.indexOf("<"+el_type+">");
			 int i2=s.indexOf("</"+el_type+">");
			 // Trace for s "<ID>7</ID>" and tag ID: i1=0 and i2=5. i1 moves past the '>' to 4,
			 // lastIndexOf keeps i2 at 5, and the value is "7".
			 if(i1>-1&&i2>-1){
			  i1=s.indexOf(">",i1)+1;
			  i2=s.lastIndexOf("<",i2);
			 Value=s.substring(i1,i2);	 
				} 
			}catch(Exception e){}
	return Value;
	}
	/**
	 * Returns the next element after str_index1 and moves the cursor. Callers set str_index1 to 0
	 * first and loop until "" comes back, so an element with an empty body also ends their loop.
	 */
	private String GetValueByTagNameList(String s,String el_type)
	{
			String Value ="";
			try{
			 int i1=s.indexOf("<"+el_type+">",str_index1);
			 int i2=s.indexOf("</"+el_type+">",str_index1);
			 if(i1>-1&&i2>-1){
			 // The cursor lands inside the closing tag, past its '<', so the next search cannot
			 // find the same pair again. Trace "<G>a</G><G>b</G>": the first call gives "a" with
			 // cursor 5, the second "b" with cursor 13, and the third "".
			 str_index1=i2+el_type.length();
			 Value=s.substring(s.indexOf(">",i1)+1,s.lastIndexOf("<",i2));	 
				} 
			}catch(Exception e){}
	return Value;
	}
    /**
     * Backward counterpart of GetValueByTagNameList. Starting from end_index1, which callers set
     * to the text length, it returns the last remaining element.
     */
    private String GetValueByTagNameListLast(String s,String el_type)
    {
        String Value ="";
        try{
		     int i1=s.lastIndexOf("<"+el_type+">",end_index1);
		     int i2=s.lastIndexOf("</"+el_type+">",end_index1);
		     if(i1>-1&&i2>-1){
		     // The next search starts before this opening tag, so the element just returned is
		     // skipped. The index is clamped at 0.
		     end_index1=i1-el_type.length();
		     if(end_index1<0){
		     end_index1=0;}
			 Value=s.substring(s.indexOf(">",i1)+1,s.lastIndexOf("<",i2));
			 } 
	        }catch(Exception e){}
        return Value;
    }
	private String GetValueByTagNameHeader(String s,String el_type)
	{
			String Value ="";
			 // The opening tag is searched without its '>', so tags carrying attributes, such as
			 // the namespaced response elements, still match. A longer tag name that starts with
			 // el_type would match too.
			 int i1=s.indexOf("<"+el_type);
			 int i2=s.indexOf("</"+el_type+">");
			 if(i1>-1&&i2>-1){
			  Value=s.substring(s.indexOf(">",i1)+1,s.lastIndexOf("<",i2));	 
			} 
			return Value;
	}
	/**
	 * Runs one HTTP POST of the envelope off the UI thread and hands the reply text to
	 * onPostExecute, which runs on the UI thread.
	 */
	public class Async extends AsyncTask<String, Integer, String> {
	
		@Override
		protected void onPreExecute() {
	
		}
	
	    @Override
	    protected String doInBackground(String... strings) 
	    {	
	    	// The endpoint comes from the rs_url preference, with a built-in address as the
	    	// fallback.
	    	String stringUrl = pref.getString("rs_url","https://services.rs.ge/WayBillService/WayBillService.asmx");
			String result="";
	        URL url = null;
	        URLConnection urlConnection=null; // UrlConnection instance
	        InputStream iStream=null;
	        OutputStream Ost =null;
	        try {
	            url = new URL(stringUrl);
	            urlConnection = url.openConnection(); // Connect to server
	            urlConnection.setReadTimeout(30000); // 30 seconds timeout
	            urlConnection.setDoOutput(true);
	            byte[] data = new byte[0];
	            // The body is encoded as UTF-8, matching the encoding in XMLHEAD and the
	            // Content-Type header.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)   data = strings[0].getBytes(StandardCharsets.UTF_8);
	            urlConnection.setRequestProperty("Content-Type","text/xml; charset=utf-8");
	            urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
	            urlConnection.setRequestProperty("Host", "services.rs.ge");
	            // SOAPAction is the tempuri namespace plus the operation name, the same name used
	            // for the body element.
	            urlConnection.setRequestProperty("SOAPAction","http://tempuri.org/"+mFuncID);

	            // A write failure only records its message in SendError, and reading the reply is
	            // still attempted. Any IOException while reading is caught below, leaving the
	            // result as collected so far, possibly empty.
	            try {
	                Ost = urlConnection.getOutputStream(); Ost.write(data);}
	            catch(IOException e){SendError=e.getMessage();}
	            finally {if (Ost != null) try {Ost.close();} catch (IOException e) {}}
				iStream = urlConnection.getInputStream();
				Scanner scanner= new Scanner(iStream);
				String line;
				// Lines are joined without separators. This does not matter to the parsers, which
				// work on tag positions only.
				while (scanner.hasNextLine()) {
				line = scanner.nextLine();
				result+=line;
				}
				scanner.close();
	            
	        } catch (final IOException e) {
	        } 

	        return result;
	  }

	    @Override
		protected void onPostExecute(String result) {
	        // An empty reply produces no listener call at all, so callers get no signal for a
	        // failed connection except through db_sv_ert.
	        if(result.length()>0){
	        switch(mFuncID){
	        case "get_waybill_goods_list": get_Wbls_gd_in_txt(GetValueByTagNameHeader(result,"WAYBILL_LIST")); break;
	        // new Boolean(String) is true only for "true", ignoring case. un_id and s_user_id are
	        // committed to the preferences before success is reported.
	        case "chek_service_user": if(new Boolean(GetValueByTagNameHeader(result,"chek_service_userResult"))){ 
				m_editor=pref.edit();
				m_editor.putString("un_id", GetValueByTagNameHeader(result, "un_id"));
				m_editor.putString("s_user_id", GetValueByTagNameHeader(result, "s_user_id"));
				m_editor.commit(); 
	          mRsGe_Listener.onRsGeReturn(mFuncID,0,"დაკავშირება შედგა", null); 
	        }
	        else{ mRsGe_Listener.onRsGeReturn(mFuncID,0,"მომხმარებლის სახელი ან პაროლი არასწორია", null);  }
	        break;  
	    
	         case "get_name_from_tin" :
	                                     mRsGe_Listener.onRsGeReturn(mFuncID, operationType,
	                                             GetValueByTagNameHeader(result,"get_name_from_tinResult"),null);
	                                      break;   
	             
	        case "get_waybill_units": db_sv_ert(GetValueByTagNameHeader(result,"WAYBILL_UNITS"));  break;
	        case "get_error_codes": db_sv_errors(GetValueByTagNameHeader(result,"ERROR_CODES"));   break;    
	        case "get_bar_codes": db_sv_goods(GetValueByTagNameHeader(result,"get_bar_codesResponse"));   break;   

	        // The three list queries share one parser. The operationType set by the caller decides
	        // buyer or seller fields and the filter.
	        case "get_waybills": get_Wbls_in_txt(GetValueByTagNameHeader(result,"WAYBILL_LIST")); break;
	        case "get_buyer_waybills_ex": get_Wbls_in_txt(GetValueByTagNameHeader(result,"WAYBILL_LIST")); break;
	        case "get_buyer_waybills": get_Wbls_in_txt(GetValueByTagNameHeader(result,"WAYBILL_LIST")); break;
	        case "get_waybill": get_wb_in_txt(GetValueByTagNameHeader(result,"get_waybillResult"));break;
	        // A positive result is the activated waybill's number and is passed on as text. Zero
	        // or a negative code is looked up in the error table. Non-numeric text throws
	        // NumberFormatException.
	        case "send_waybill": long nom_zeddi=Long.parseLong(GetValueByTagNameHeader(result,"send_waybillResult"));
				
	                            if(nom_zeddi>0){
								 mRsGe_Listener.onRsGeReturn(mFuncID,operationType,"", 			
					             GetValueByTagNameHeader(result,"send_waybillResult")); }
								else{ mRsGe_Listener.onRsGeReturn(mFuncID,operationType,
                                "ზედნადების გააქტიურება ვერ მოხერხდა\n"+mDB_err.get_err_vl((int)nom_zeddi),"");  }
	                              break;
	        // Result 1 means closed. Any other value is treated as an error code and appended as
	        // text.
	        case "close_waybill": int status1=Integer.parseInt(GetValueByTagNameHeader(result,"close_waybillResult"));
	                               if(status1==1){ 
	                                              mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "ზედნადები დაიხურა",true);}
	                                            else{mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "ზედნადების დასრულება ვერ მოხერხდა\n"+
	                                            mDB_err.get_err_vl(status1),false);}
	                               break; 
	        // Boolean.parseBoolean gives false for anything but "true", so a missing element
	        // counts as failure.
	        case "confirm_waybill": if(Boolean.parseBoolean(GetValueByTagNameHeader(result,"confirm_waybillResult"))){
					            mRsGe_Listener.onRsGeReturn(mFuncID, operationType, "ზედნადები დადასტურდა",true);}
	                            else{mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "ზედნადების დადასტურება ვერ მოხერხდა",false);}break;
	        case "reject_waybill": if(Boolean.parseBoolean(GetValueByTagNameHeader(result,"reject_waybillResult"))){
					           mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "ზედნადები უარყოფილია",true);}
	                            else{mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "ზედნადების უარყოფა ვერ მოხერხდა",false);}break;
	                            // ref_waybill and del_waybill follow the close_waybill rule: 1 is
	                            // success and other values are looked up as error codes.
	                            case "ref_waybill":  int ref=Integer.parseInt(GetValueByTagNameHeader(result,"ref_waybillResult"));
					            if(ref==1) {  mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "ზედნადები გაუქმდა",true); }
	                            else{  mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "ზედნადების გაუქმება ვერ მოხერხდა\n"+
	                            mDB_err.get_err_vl(ref) ,false);}break;
								
	        case "del_waybill" : int del_s=Integer.parseInt(GetValueByTagNameHeader(result,"del_waybillResult"));
					                    if(del_s==1)  mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "ზედნადები წაიშალა",true);

	                            else{  mRsGe_Listener.onRsGeReturn(mFuncID,operationType, "ზედნადების წაშლა ვერ მოხერხდა\n"+
	                            mDB_err.get_err_vl(del_s),false);}    break;
	        // Save_WB_txt relies on currentWaybill still holding the waybill that save_waybill
	        // sent.
	        case "save_waybill": Save_WB_txt(GetValueByTagNameHeader(result,"save_waybillResult"));break;
	        
	     }

	}
	
	} 

}
}

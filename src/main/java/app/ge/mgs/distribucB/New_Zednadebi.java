/*
 * Builds and uploads a goods document in one of several modes chosen by the intent's par_1: 11 to
 * 13, 14 (a transfer between two points), 18 (a return for one client) and 22 (a load sent by
 * Datv_atvirtva). onCreate sets up the views for the mode, and the AsyncTask inner classes then
 * read the header, the client list and the goods from mDB_err into goods_List_all, the master
 * list. goods_List is the copy the adapter shows and filters. Tapping a row opens an edit dialog;
 * its callback writes the change through update_chan and keeps the running total sum_tnx in the
 * title. Save or send disables the controls, checks the local records and uploads; onRsGeReturn or
 * Return_SQL_s_req then reports the result, enables the controls again on error and clears the
 * local store on success.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.adapter.Sia_3_goods_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.dialog.Goods_m_df;
import app.ge.mgs.distribucB.dialog.Goods_st_df;
import app.ge.mgs.distribucB.dialog.Klients_df;
import app.ge.mgs.distribucB.dialog.List_1_df;
import app.ge.mgs.distribucB.dialog.MyDateTimepicker;
import app.ge.mgs.distribucB.dialog.Satransp_mis_df;
import app.ge.mgs.distribucB.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.mssql.Datv_atvirtva;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class New_Zednadebi extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,RsGe_Listener, Ret_SQL_s_req, SearchView.OnQueryTextListener, Satransp_mis_df.onSatrRetClickListener, Goods_st_df.onG_st_ClickListener, List_1_df.onlst2_SiaClickListener ,Klients_df.onK_SiaClickListener, Goods_m_df.onGoodsClickListener, MyDateTimepicker.onDatePicerClickListener{

	static Date st_date;
	ListView lv10;
	DB_err mDB_err;
	ImageButton btn_call_clients,btn_goods_all,btn_goods_sherch,btn_send,btn_save,btn_group,btn_clr,btn_promo;
	TextView txt_ob;
	/**
	 * Document id passed to every mDB_err read and write; it comes from the extras and is replaced
	 * by the id in the loaded header.
	 */
	private long zd_id2;
	ArrayList<Klient_ob> klients_list = new ArrayList<Klient_ob>();
	/**
	 * The adapter's list: a copy of goods_List_all or a subset of it. The copy holds the same
	 * Goods1 objects, so edits made through it show in the master list too.
	 */
	ArrayList<Goods1> goods_List = new ArrayList<Goods1>();
	ArrayList<Goods1> goods_List_all = new ArrayList<Goods1>();
	Sia_3_goods_ad cur_Adapter;
	Goods1 cur_goods;
	/**
	 * Amount and quantity of the tapped row, captured before its dialog opens. The edit callbacks
	 * compare against them and add only the difference to sum_tnx.
	 */
	private double cur_tnx1,cur_raod1;
	RsGe_my mRsGe_my;
	private long key_mnz1;
	/**
	 * par_1 selects the mode. par_2 is 1 or 0 from the "nulid_datv" preference and is handed to
	 * the adapter and the edit dialog. key_dg2 is set only when par_1 is below 10.
	 */
	private int par_1,key_dg2, par_2=0;
	/**
	 * Which confirmation mymsgbox is showing. Only the value 1 (clear) is acted on.
	 */
	private int vrt_dlg1;
	private String key_kl_sab,dt1;
	Datv_atvirtva atv_run;
	/**
	 * dlg_vrt1 is 2 when the mode-14 end point is being picked and 1 otherwise. flg_tmp comes from
	 * the loaded header and goes to every update_chan call.
	 */
	int dlg_vrt1 = 0,flg_tmp=0;
	SearchView txt_sq_fnd;
	Cur_zedd_ob mCur_zedd_ob;
	/**
	 * Both points start as empty objects so that getID() can be called before any pick. In mode 14
	 * they are the start and end points; in mode 18 cur_client1 is the chosen client.
	 */
	private Klient_ob cur_client1=new Klient_ob();
	private Klient_ob cur_client2=new Klient_ob();
	private String title1;
	private boolean sv_price1=false;
	private SharedPreferences pref;
	private double sum_tnx;
	/**
	 * Group prefix for the adapter filter. The group button resets it to 0, and only a positive
	 * pick in List_1_df sets it again.
	 */
	private int grp_vl12=0;
	
	/**
	 * Rebuilds the menu each time it is prepared. The price item mirrors sv_price1 but stays
	 * hidden.
	 */
	@Override
	protected boolean onPrepareOptionsPanel(View view, Menu menu) {
	    menu.clear();
	    getMenuInflater().inflate(R.menu.zeddn_menu, menu);
	    menu.findItem(R.id.action_sv_price).setChecked(sv_price1);
	    menu.findItem(R.id.action_sv_price).setVisible(false);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * The preference is written for any selected item, not only the price item, and true is always
	 * returned, so the superclass never sees the selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.action_sv_price:
	    	sv_price1 = !item.isChecked();
	        break;
	    }
		SharedPreferences.Editor editor = pref.edit(); 
		editor.putBoolean("flg_prs_sv", sv_price1);
		editor.commit();  
	    return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.new_zednadebi);
		 Bundle bndl = getIntent().getExtras();
		 pref = this.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
		 par_1 = bndl.getInt("par_1", 0);
		 // Sets the title text for each known mode. For mode 18 it also reads key_m, which
		 // call_kl_list later replaces with the stored client id.
		 switch(par_1){
		 case 11:
		 case 12:
		 case 13:
			 title1 = "ახალი დისტრ. ზედნად.";
			 break;
		 case 14:
			 title1 = "ახალი შიგა გადაზ.";
			 break;
		 case 18:
			 title1 = "დაბრუნება";
			 key_mnz1 = bndl.getLong("key_m", 0);
			 break;
		 case 22:
			 title1 = "დატვირთვა";
			 break; 
		 }
		 
		 mDB_err = new DB_err(this);
		 mRsGe_my = new RsGe_my(this);
		 mRsGe_my.setReturn(this);
		 lv10 = (ListView) findViewById(R.id.list_x);	
		 lv10.setOnItemClickListener(this);
		 txt_ob = (TextView) findViewById(R.id.txt_ob);
		 btn_call_clients = (ImageButton) findViewById(R.id.btn_call_clients);
		 btn_call_clients.setOnClickListener(this);
		 btn_goods_all = (ImageButton) findViewById(R.id.nq_btn_saq);
		 btn_goods_sherch = (ImageButton) findViewById(R.id.nq_btn_mimd);
		 btn_send = (ImageButton) findViewById(R.id.nq_btn_send);
		 btn_save = (ImageButton) findViewById(R.id.nq_btn_save);
		 btn_group = (ImageButton) findViewById(R.id.nq_btn_grp);
		 btn_clr = (ImageButton) findViewById(R.id.nq_btn_clr);
		 
		 btn_goods_all.setOnClickListener(this);
		 btn_goods_sherch.setOnClickListener(this);
		 btn_group.setOnClickListener(this);
		 btn_clr.setOnClickListener(this);
		 btn_send.setOnClickListener(this);
		 btn_save.setOnClickListener(this);

		 // Read before any adapter is built, because sack_sia and every later adapter pass par_2
		 // on.
		 par_2 = pref.getBoolean("nulid_datv", true) ? 1 : 0;
		 
		 txt_sq_fnd= (SearchView) findViewById(R.id.fnd_txt);
		 txt_sq_fnd.setOnQueryTextListener(this);
		 
		 btn_promo = (ImageButton) findViewById(R.id.btn_promo);
		 btn_promo.setOnClickListener(this);
		 
				 
		 // Hides or swaps buttons for each mode. Mode 22 hides the client, send and promo buttons
		 // and the label, so only save, which uploads, remains.
		 switch(par_1){
		 case 11:
		 case 12:
		 case 13:
			 dt1 = bndl.getString("dt1","");
			 btn_promo.setVisibility(View.GONE);
			 btn_call_clients.setImageResource(android.R.drawable.ic_menu_mylocation);
			 btn_save.setVisibility(View.GONE);
			 break;
		 case 14:
			 btn_call_clients.setImageResource(android.R.drawable.ic_menu_mylocation);
			 btn_promo.setImageResource(android.R.drawable.ic_menu_mylocation);
			 break;
		 case 18:
			 btn_call_clients.setImageResource(android.R.drawable.ic_menu_mylocation);
			 btn_promo.setVisibility(View.GONE);
			 btn_save.setVisibility(View.GONE);
			 break;
		 case 22:
			 btn_call_clients.setVisibility(View.GONE);
			 btn_send.setVisibility(View.GONE);
			 btn_promo.setVisibility(View.GONE);
			 txt_ob.setVisibility(View.GONE);
			 btn_save.setImageResource(R.mipmap.computer_database);
			 break; 
		 }
		 
		 // The list starts with an empty adapter, so search and clear work before goods arrive.
		 sack_sia();
		 // Loading runs on every creation, so a recreated activity reloads its ids, header and
		 // goods as a fresh start does.
			 if (par_1 < 10) {
				 // Only modes below 10 take the client and key_dg2 from the extras. The other
				 // modes leave key_dg2 and key_kl_sab at their field defaults when get_goods reads
				 // them.
				 zd_id2 = bndl.getLong("key_zd", 0);
				 key_dg2 = bndl.getInt("key_dg", 1);
				 key_kl_sab = bndl.getString("key_kl", "");
			 } else if (par_1 == 14) {
				 zd_id2 = bndl.getLong("key_zd", 0);
	        }
			 // The header is loaded only for modes below 11 and for mode 14. Its result sets
			 // zd_id2, flg_tmp and, in mode 14, both points.
			 if(par_1 < 11 || par_1 == 14){
				 new call_zedd(this).execute();
			 }
			 
			 sack1();
	}


	/**
	 * Resets both points to id 0 with an empty address, so any mode except 14 fails the client
	 * checks on save until a client is picked. Mode 14 then fills them from the header, and
	 * mCur_zedd_ob must already be loaded.
	 */
	private void sack_zd() {
		cur_client1.setID(0);
		cur_client2.setID(0);
		cur_client1.setAdrress("");
		cur_client2.setAdrress("");
		if(par_1==14){
			cur_client1.setID(mCur_zedd_ob.getKey_m());
			cur_client1.setAdrress(mCur_zedd_ob.getSt_address());
			cur_client2.setID(mCur_zedd_ob.getPar_id());
			cur_client2.setAdrress(mCur_zedd_ob.getAddress());
			txt_ob.setText(cur_client1.getAdrress() + "\n" + cur_client2.getAdrress());
		}
	}


	/**
	 * Mode 18 loads only clients here; its goods load waits until call_kl_list finds a stored
	 * client. Mode 14 loads goods and clients at the same time. Modes not listed load nothing.
	 */
	private void sack1() {
		 switch(par_1){
		 case 18:
				new call_kl_list(this).execute("");
			 break;
		 case 22:
				new call_db_prod_list(this).execute("");
			 break;
		 case 11:
		 case 12:
		 case 13:
				new call_db_prod_list(this).execute("");
			 break;
		 case 14:
				new call_db_prod_list(this).execute("");
				new call_kl_list(this).execute("");
			 break;   
		 }
	}
	
	/**
	 * Copies the master list so that filtering never changes goods_List_all. A new adapter also
	 * drops any active filter. For modes 11 to 13 it refreshes the label from the saved settings.
	 */
	private void sack_sia(){
		goods_List = new ArrayList<Goods1>(goods_List_all);
		cur_Adapter = new Sia_3_goods_ad(this, goods_List,R.layout.lst_2_1,par_1,par_2);
		lv10.setAdapter(cur_Adapter);
		 switch(par_1){
		 case 11:
		 case 12:
		 case 13:
			txt_ob.setText("მისამ.: " + pref.getString("misam_st", "") + " (" + pref.getString("car", "") + ") " +
						   "მძღოლი: " + pref.getString("mdg_tin", "") + " - " + pref.getString("mdg_name", ""));
			 break;
		 }
	}
	
	/**
	 * Only the positive button with vrt_dlg1 equal to 1 does anything. Mode 18 clears its store
	 * and empties the shown list; the other modes zero the quantity, amount and price of the shown
	 * rows that have a quantity. In every case the total is reset to 0.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	if(vrt_dlg1==1){
	        		if(par_1 == 18){
	        			mDB_err.clear_db_kont(par_1, 1);
		        		goods_List.clear();
	        		}else if(par_1 == 22){
	        			mDB_err.clear_db_kont(par_1, 1);
	        			for (Goods1 itm: goods_List) {
	        				if(itm.getRaod() != 0){
		        				itm.setTanxit(0);
		            			itm.setCur_price(0);
		            			itm.setRaod(0);
	        				}
	        			}	        			
	        		}else{
		        		mDB_err.clear_db_kont(par_1, 3);
	        			for (Goods1 itm: goods_List) {
	        				if(itm.getRaod() != 0){
		        				itm.setTanxit(0);
		            			itm.setCur_price(0);
		            			itm.setRaod(0);
	        				}
	        			}
	        		}
	        		cur_Adapter.notifyDataSetChanged();
	        		sum_tnx = 0;
					setFragmentTitle("სულ თანხით: 0.00");
	        	}
	        break;
	        }
	    }
	};
	
	/**
	 * vrt is stored before the dialog opens so the shared listener can tell which confirmation it
	 * is answering.
	 */
	public void mymsgbox(String msg,String btn1,String btn2, int vrt){
		vrt_dlg1 = vrt;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setPositiveButton(btn1, dialogClickListener)
		    .setNegativeButton(btn2, dialogClickListener).show();
	}
	
	/**
	 * id2 18 without "save_waybill" is the answer to the goods request made in return_DatePicker:
	 * x holds the client's goods, which replace the master list. The save answers show the
	 * document number x and clear the store. For mode 18 the client's balance is also updated with
	 * sum_tnx through vl_upd. Every save error enables the controls again.
	 */
	@Override
	public void onRsGeReturn(String vrt, int id2, String err, Object x) {
		if (id2 == 18 && vrt != "save_waybill") {
				if (err.length() > 0) {
					Toast.makeText(this, err, Toast.LENGTH_LONG).show();
				} else {
					goods_List_all = (ArrayList<Goods1>) x;
					sack_sia();
				}
		}else if(id2 == 14 && vrt == "save_waybill"){ 				// შიდა გადაზ
			if (err.length() == 0) {
				setFragmentTitle(err);
				Toast.makeText(this, "ზედნადები აიტვირთვა. №" + x,
						Toast.LENGTH_LONG).show();
				mDB_err.clear_db_kont(par_1, 0);
				setFragmentTitle("ზედნ. № " + x);
			} else {
				btn_enbl2(true);
				Toast.makeText(this, err, Toast.LENGTH_LONG).show();
			}
		}else if(id2==18 && vrt=="save_waybill"){ 							// დაბრუნება
			if(err.length()==0){
				Toast.makeText(this, "ზედნადები აიტვირთვა. №" + x,
						Toast.LENGTH_LONG).show();
				setFragmentTitle("ზედნ. № " + x);
				if (mDB_err.vl_upd(sum_tnx, cur_client1.getID(), 1)) {
					Toast.makeText(this, "ზედნადები წარმატებით აიტვირთა",
							Toast.LENGTH_LONG).show();
					setFragmentTitle("ზედნ. № " + x);
				} else {
					Toast.makeText(this,
							"ზედნადები წარმატებით აიტვირთა, მაგრამ ვალის განახლება ვერ მოხერხდა", Toast.LENGTH_LONG).show();
				}
				mDB_err.clear_db_kont(par_1, 1);				
			}else{
				btn_enbl2(true);
				if(err.length()>0) Toast.makeText(this, err, Toast.LENGTH_LONG).show();
			}
		}
		else {
			if (err.length() == 0) {
				switch(par_1){
				case 11:
				case 12:
				case 13:
					setFragmentTitle(err);
					Toast.makeText(this, "ზედნადები წარმატებით აიტვირთა!",
							Toast.LENGTH_LONG).show();
					setFragmentTitle("ზედნ. № " + x);
				break;
				 }	
			} else {
				btn_enbl2(true);
				Toast.makeText(this, err, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sets both the activity title and the action bar title, which the totals and save results use
	 * as a status line.
	 */
	protected void setFragmentTitle(String strTitle) {
		setTitle(strTitle);	
		getActionBar().setTitle(strTitle);
	}

	/**
	 * getItemAtPosition reads from the adapter, so with a filter active the position refers to the
	 * filtered row. Modes 11 to 13 edit the row in Goods_st_df; the other modes use Goods_m_df
	 * with extra flags.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		cur_goods = (Goods1) arg0.getItemAtPosition(arg2);
		Bundle bndle = new Bundle();
		bndle.putParcelable("goods", cur_goods);
			cur_tnx1 = cur_goods.getTanxit();
			cur_raod1 = cur_goods.getRaod();
			switch(par_1){
			case 11:
			case 12:
			case 13:
					Goods_st_df dlg_gst = new Goods_st_df();
					dlg_gst.setArguments(bndle);
					dlg_gst.show(getSupportFragmentManager(), "Goods_st_df");
				break;
				default:
					
					// For a return with the "dabr_knt" preference set, both flags are true.
					// Otherwise "nsht_cont" is the inverse of "nulovani" and "fasis_dabl" is
					// false.
					if(par_1==18 && pref.getBoolean("dabr_knt", false)){
						bndle.putBoolean("nsht_cont", true);
						bndle.putBoolean("fasis_dabl", true);
					}else{
						bndle.putBoolean("nsht_cont", !pref.getBoolean("nulovani", false));
						bndle.putBoolean("fasis_dabl", false);
					}

					bndle.putInt("par_1", par_1);
					bndle.putInt("par_2", par_2);
					Goods_m_df dlg_gsm = new Goods_m_df();
					dlg_gsm.setArguments(bndle);
					dlg_gsm.show(getSupportFragmentManager(), "Goods_m_df");
				break;
			}
	}

	/**
	 * Locks or unlocks the upload buttons, the client pickers and the list. Search, group, clear
	 * and the list buttons stay usable.
	 */
	private void btn_enbl2(boolean v1) {
		btn_send.setEnabled(v1);
		btn_save.setEnabled(v1);
		lv10.setEnabled(v1);
		btn_call_clients.setEnabled(v1);
		btn_promo.setEnabled(v1);
	}

	/**
	 * The list is refreshed whatever happens, but a write happens only on a change. Example: an
	 * amount going from 10.00 to 12.50 with sum_tnx at 100 gives 102.5, and the title shows
	 * Math.round(10250)/100.0 = 102.5. A failed write leaves the total as it was.
	 */
	@Override
	public void Return_Goods_satr(Goods1 gd) {
		cur_Adapter.notifyDataSetChanged();
		if(cur_raod1 != gd.getRaod() || cur_tnx1 != gd.getTanxit()){
			if (mDB_err.update_chan(par_1, gd, zd_id2, flg_tmp) == false) {
				Toast.makeText(this,
						"შეცდომა! ჩანაწერი არ განახლდა!!!", Toast.LENGTH_LONG).show();
			} else {
				sum_tnx += gd.getTanxit() - cur_tnx1;
				setFragmentTitle("სულ თანხით: " + (Math.round(sum_tnx*100)/ 100.0));	
			}		
		}
	}

	/**
	 * The adapter filter gets "group|text", for example group 3 with "ab" becomes "3|ab", so the
	 * group pick and the search combine. Returning false leaves the SearchView's default handling
	 * in place.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		cur_Adapter.getFilter().filter(grp_vl12 + "|" + newText);
		return false;
	}

	
	/**
	 * A positive group id replaces grp_vl12 and filters again with the current query. A pick of 0
	 * or less leaves grp_vl12 at the 0 the group button set.
	 */
	@Override
	public void retLst2Click(int g) {
		if(g > 0){
			grp_vl12 =g;
			cur_Adapter.getFilter().filter(grp_vl12 + "|" + txt_sq_fnd.getQuery());
		}else{
			Toast.makeText(this,
					"ჩანაწერი არჩეული არ არის", Toast.LENGTH_LONG).show();		
		}
	}

	/**
	 * Nothing happens on submit, because filtering already follows every text change.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

    @Override
    public void onClick(View arg0) {
		switch(arg0.getId()){
		// Only mode 14 uses this button, to pick the end point. dlg_vrt1 = 2 sends the pick to
		// cur_client2.
		case R.id.btn_promo:
			if(par_1 == 14){
				dlg_vrt1 = 2;
				Bundle bndle = new Bundle();
				bndle.putParcelable("klient", cur_client2);
				bndle.putParcelableArrayList("klients", klients_list);
				bndle.putString("title", "ტრანსპორტირების დასრულება");
				Klients_df dlg_k1 = new Klients_df();
                dlg_k1.setArguments(bndle);
                dlg_k1.show(getSupportFragmentManager(), "Klients_df");
			}
			break;
		case R.id.nq_btn_clr:
           	mymsgbox("დაადასტურეთ გასუფთავების ბრძანება", "დადასტურება", "გაუქმება", 1);
            break;
		// Modes 11 to 13 open Satransp_mis_df, whose answer, return_mis, rebuilds the label. The
		// other modes pick cur_client1, or the start point in mode 14.
		case R.id.btn_call_clients:
			switch(par_1){
			case 11:
			case 12:
			case 13:
				Satransp_mis_df dlg_m2 = new Satransp_mis_df();
				dlg_m2.show(getSupportFragmentManager(), "Satransp_mis_df");
				break;
			default:
				dlg_vrt1 = 1;
				Bundle bndle = new Bundle();
				bndle.putParcelable("klient", cur_client1);
				bndle.putParcelableArrayList("klients", klients_list);
				if(par_1==14){
					bndle.putString("title", "ტრანსპორტირების დაწყება");
				}else{
					bndle.putString("title", "კლიენტები");
				}
				
				Klients_df dlg_k1 = new Klients_df();
                dlg_k1.setArguments(bndle);
                dlg_k1.show(getSupportFragmentManager(), "Klients_df");
                break;
			}
            break;
		// Save and send share this path. They differ only in mode 14, where save stores the
		// document locally and send also uploads it.
		case R.id.nq_btn_save:
		case R.id.nq_btn_send:
			// Buttons and the list are disabled before any upload. Every branch that stops at a
			// local check, and every upload error, enables them again.
			btn_enbl2(false);
			switch(par_1){
			case 22:
				// The loader reports back through Return_SQL_s_req because ret_proc is this
				// activity.
				atv_run = new Datv_atvirtva(this);
				atv_run.ret_proc = this;
				atv_run.execute();
			break;
			case 18:
				if(mDB_err.chan_shemocmeba(par_1)){
					mRsGe_my.save_waybill(0,18);
				}else{
					btn_enbl2(true);
				}
			break;
			case 11:
			case 12:
			case 13:
				// The date from the extras is saved under "st_date" before the upload starts.
				if(mDB_err.chan_shemocmeba(par_1)){
					SharedPreferences.Editor editor = pref.edit(); 
					editor.putString("st_date", dt1);
					editor.commit();
					mRsGe_my.save_waybill(0,4);
				}else{
					btn_enbl2(true);
				}
			break;
			case 14:
					// Both points must be chosen. The message names whichever is missing, the
					// start point first.
					if(cur_client1.getID() == 0 || cur_client2.getID() == 0){
						btn_enbl2(true);
						Toast.makeText(this, (cur_client1.getID() == 0 ? "აირჩიე ტრანსპორტირების დაწყების ადგილი" : "აირჩიე ტრანსპორტირების დასრულების ადგილი"), Toast.LENGTH_LONG).show();
						break;
					}
					if(mDB_err.chan_shemocmeba(par_1)){
						// A local save clears the store and leaves the controls disabled; only a
						// failure in save_zedd or in the record check enables them again.
						if(mDB_err.save_zedd(zd_id2, par_1)){
							if (R.id.nq_btn_send == arg0.getId()) 
								mRsGe_my.save_waybill(zd_id2, par_1);
							else{
								setFragmentTitle("ზედნადები შეინახა"); 
								Toast.makeText(this, "ზედნადები შეინახა", Toast.LENGTH_LONG).show();
								mDB_err.clear_db_kont(par_1, 0);								
							}
						}else{ 
							btn_enbl2(true);
							Toast.makeText(this, "ზედნადების შენახვა ვერ მოხერხდა", Toast.LENGTH_LONG).show();
						}						
					}else{
						btn_enbl2(true);
					}
			break;
			default:
				// Reached for modes without their own case, such as those below 10. A client must
				// be chosen, and only mode 6 is in the upload list among the modes that get here.
				if(cur_client1.getID() == 0){
					btn_enbl2(true);
					Toast.makeText(this, (par_1==14 ? "აირჩიე ტრანსპორტირების დაწყების ადგილი" : "აირჩიეთ კლიენტი"), Toast.LENGTH_LONG).show();
				}else if (cur_client2.getID() == 0 && par_1 == 14) {
					btn_enbl2(true);
					Toast.makeText(this, "აირჩიე ტრანსპორტირების დასრულების ადგილი", Toast.LENGTH_LONG).show();
				}else{
					 if(mDB_err.chan_shemocmeba(par_1)){
						Integer[] par_11 = {6,14};
						List<Integer> intList = Arrays.asList(par_11);
						if (intList.contains(par_1)) {
							mRsGe_my.save_waybill(zd_id2,par_1);
						}							
					 }else{
						btn_enbl2(true);
						Toast.makeText(this, "საქონლის ჩანაწერები არ არის", Toast.LENGTH_LONG).show();
					 }
				}
			break;
			}
			break;
		case R.id.nq_btn_grp:
            // The group filter is reset before the dialog opens, so cancelling it leaves no group
            // applied.
            grp_vl12 = 0;
  			List_1_df dlg_lst = new List_1_df();
  			Bundle bndle = new Bundle();
  			bndle.putInt("par_1", 3);
  			dlg_lst.setArguments(bndle);
  			dlg_lst.show(getSupportFragmentManager(), "List_1_df");
			break;
		case R.id.nq_btn_saq:
           	// Closes the search and shows a fresh copy of every loaded item, with no filter.
           	txt_sq_fnd.setIconified(true);
	    	goods_List = new ArrayList<Goods1>(goods_List_all);
			cur_Adapter = new Sia_3_goods_ad(this, goods_List, R.layout.lst_2_1,par_1,par_2);
            lv10.setAdapter(cur_Adapter);
			break;
		case R.id.nq_btn_mimd:
           	txt_sq_fnd.setIconified(true);
	    	// goods_List is emptied in place before the subset is built. Example: a row with
	    	// quantity 0 and stock 5 is listed in mode 14 but not in mode 18.
	    	goods_List.clear();
	    	// goods with a quantity, plus goods in stock except for returns and loading
	    	for (Goods1 gd: goods_List_all) {
	    		if (gd.getRaod() != 0 || (gd.getRaod() == 0 && gd.getNashti() != 0 && par_1 != 18 && par_1 != 22)) 
	    			goods_List.add(gd);
	        }
			cur_Adapter = new Sia_3_goods_ad(this, goods_List,R.layout.lst_2_1,par_1,par_2);
            lv10.setAdapter(cur_Adapter);
			break;
		}
    }
  
    
	/**
	 * In mode 14 dlg_vrt1 decides which point the pick fills, the label shows both points and
	 * their ids are stored at once. In mode 18 the shown list is emptied and the client is stored.
	 * If sv_dabr_kont_zd succeeds, a date picker opens with a default date "def_dabr_days" back
	 * (90 if unset), and its answer requests that client's goods.
	 */
	@Override
    public void KlientsSiaClick(Klient_ob obx, int pstn, int x) {
		if(par_1 == 14){
			
			if(dlg_vrt1==2){
				cur_client2 = obx;	
			}else{
			    cur_client1 = obx;
			}
			txt_ob.setText(rg_adr(cur_client1) + "\n" + rg_adr(cur_client2));
			mDB_err.sv_upd_zedd(zd_id2,"sh", cur_client1.getID(), cur_client2.getID());
		}else if (par_1 == 18) {
    		goods_List = new ArrayList<Goods1>();
    		cur_Adapter = new Sia_3_goods_ad(this, goods_List,R.layout.lst_2_1,par_1,par_2);
    		lv10.setAdapter(cur_Adapter);  
            cur_client1 = obx;
            if (mDB_err.sv_dabr_kont_zd(obx) > 0) {
	            MyDateTimepicker dlg_dt = new MyDateTimepicker();
	            Bundle bndle = new Bundle();
				bndle.putString("date", mDB_err.cr_dt_minus_geo(pref.getInt("def_dabr_days", 90)));
				bndle.putInt("vrt1", 18);
				dlg_dt.setArguments(bndle);
				dlg_dt.show(getSupportFragmentManager(), "MyDateTimepicker");
				txt_ob.setText(cur_client1.getName_ob() + " (" + cur_client1.getSn() +")\n" + cur_client1.getAdrress());
            }else{
				Toast.makeText(
						this,
	    		"შენახვა ვერ მოხერხდა", Toast.LENGTH_LONG).show();          	
            }
		}
    }



	/**
	 * The region goes before a point's address on the label only: the picked client is the picker
	 * list's own object, so it is left as it is.
	 */
	private String rg_adr(Klient_ob kl) {
		// Example: region "R" and address "A" give "R. A"; a null or empty region gives just "A".
		return (kl.getName_rg()!=null && kl.getName_rg().length() != 0 ? kl.getName_rg() + ". " : "") + kl.getAdrress();
	}

	/**
	 * Works the same way as Return_Goods_satr for the Goods_m_df edits; vrt_id1 is not used.
	 */
	@Override
	public void return_goods(Goods1 gd, int vrt_id1) {
		cur_Adapter.notifyDataSetChanged();
		// A change in quantity or amount (a new price changes the amount) starts a write here.
		if(cur_raod1 != gd.getRaod() || cur_tnx1 != gd.getTanxit()){
			if (mDB_err.update_chan(par_1, gd, zd_id2, flg_tmp) == false) {
				Toast.makeText(
						this,
						"შეცდომა! ჩანაწერი არ განახლდა!!!",
						Toast.LENGTH_LONG).show();
			} else {
				sum_tnx += gd.getTanxit() - cur_tnx1;
				setFragmentTitle("სულ თანხით: " + (Math.round(sum_tnx*100)/ 100.0));	
			}
		}
	}



	/**
	 * Answer from Datv_atvirtva in mode 22. On success the store is cleared and the controls stay
	 * disabled; on error they are enabled again.
	 */
	@Override
	public void Return_SQL_s_req(String err) {
		if(err.length() > 0){
			btn_enbl2(true);
			Toast.makeText(
					this,
					err, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(
					this,
					"მონაცემები წარმატებით გადაიგზავნა", Toast.LENGTH_LONG).show();
			setFragmentTitle("ატვირთვა დასრულდა"); 
			mDB_err.clear_db_kont(par_1, 0);
		}
		
	}

	/**
	 * vrt is ignored. The picked date is converted with geo_frm_To_dt_frm and used to request
	 * goods for cur_client1's number; the list comes back to onRsGeReturn with id2 18.
	 */
	@Override
	public void return_DatePicker(int vrt, String date1x) {
		mRsGe_my.get_waybill_goods_list(18, "2,3,5,6", cur_client1.getSn(), "", mDB_err.geo_frm_To_dt_frm(date1x), "", "");
	}



	/**
	 * The picked values in par1 are not read; the label is rebuilt from the saved settings, the
	 * same text sack_sia writes.
	 */
	@Override
	public void return_mis(String[] par1) {
		txt_ob.setText("მისამ.: " + pref.getString("misam_st", "") + " (" + pref.getString("car", "") + ") " +
					   "მძღოლი: " + pref.getString("mdg_tin", "") + " - " + pref.getString("mdg_name", ""));
	}

    /**
     * Runs after onCreate and before the menu is prepared. A missing preference gives true here,
     * while the field starts at false.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sv_price1 = pref.getBoolean("flg_prs_sv", true);
    }

    /**
     * Reads the clients in the background and applies them only while the activity exists and is
     * not finishing. In mode 18 a stored client id of 0 opens the client picker; otherwise the
     * matching client is shown and its stored goods are loaded. If no client matches, cur_client1
     * stays the empty object.
     */
    public class call_kl_list extends AsyncTask<String, Void, ArrayList<Klient_ob>> {
        private final WeakReference<Activity> activityWeakRef;

        public call_kl_list(Activity activity){
            this.activityWeakRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected ArrayList<Klient_ob> doInBackground(String... arg0) {
            return mDB_err.get_Klients(0);
        }

        @Override
        protected void onPostExecute(final ArrayList<Klient_ob> klientss) {
            if (activityWeakRef.get() != null
			&& !activityWeakRef.get().isFinishing()) {
                klients_list = klientss;
				if (par_1 == 18) {
		           key_mnz1 = mDB_err.get_db_knt_zd();
		            if (par_1 == 18 && key_mnz1 == 0) {
		               Bundle bndle = new Bundle();
		               bndle.putParcelable("klient", cur_client1);
		               bndle.putParcelableArrayList("klients", klients_list);
		               bndle.putString("title", "კლიენტები");
		               Klients_df dlg_k1 = new Klients_df();
		               dlg_k1.setArguments(bndle);
		               dlg_k1.show(getSupportFragmentManager(), "Klients_df");
		            } else{
						for (Klient_ob kln:klients_list) {
							if(kln.getID() == key_mnz1){
								cur_client1 = kln;
								txt_ob.setText(cur_client1.getName_ob() + " (" + cur_client1.getSn() +")\n" + cur_client1.getAdrress());
							}
						}
		                if (par_1 == 18) {
		                    new call_db_prod_list(New_Zednadebi.this).execute("");
		                }
					}						
            	}
			}
        }
    }

    /**
     * Reads the document header for zd_id2 and par_1. After that zd_id2 and flg_tmp come from the
     * header, and sack_zd fills the points from it.
     */
    public class call_zedd extends AsyncTask<String, Void, Cur_zedd_ob> {
        private final WeakReference<Activity> activityWeakRef;

        public call_zedd(Activity activity){
            this.activityWeakRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected Cur_zedd_ob doInBackground(String... arg0) {
        	return mDB_err.get_zedd(zd_id2, par_1);
        }

        @Override
        protected void onPostExecute(final Cur_zedd_ob cur_obx) {
            if (activityWeakRef.get() != null
			&& !activityWeakRef.get().isFinishing()) {
            	mCur_zedd_ob = cur_obx;
            	zd_id2 = mCur_zedd_ob.getId1(); 
            	flg_tmp = mCur_zedd_ob.getFlg_tmp();
            	sack_zd();
            }
        }
    }

    /**
     * Reads the goods for the mode and document in the background. An empty result only shows a
     * toast and leaves the list unchanged. Otherwise the total counts only items with a quantity
     * or stock: items (quantity 2, amount 5.0) and (quantity 0, stock 0, amount 3.0) give 5.0.
     */
    public class call_db_prod_list extends AsyncTask<String, Void, ArrayList<Goods1>> {
        private final WeakReference<Activity> activityWeakRef;

        public call_db_prod_list(Activity activity){
            this.activityWeakRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected ArrayList<Goods1> doInBackground(String... arg0) {
            return mDB_err.get_goods(par_1, zd_id2,
    				key_dg2, key_kl_sab);
        }

        @Override
        protected void onPostExecute(final ArrayList<Goods1> result) {
            if (activityWeakRef.get() != null
			&& !activityWeakRef.get().isFinishing()) {
    			goods_List_all = result;
    			if (goods_List_all != null) {
    				if (goods_List_all.size() == 0) {
    					Toast.makeText(New_Zednadebi.this, "საქონლის ჩანაწერები ვერ მოინახა",
    							Toast.LENGTH_LONG).show();
    				} else {
    					sum_tnx = 0;
    					for (Goods1 itm: goods_List_all) {
    						if(itm.getRaod() != 0 || itm.getNashti() != 0){
    							sum_tnx += itm.getTanxit();
    						}
    					}
    					setFragmentTitle("სულ თანხით: " + (Math.round(sum_tnx*100)/ 100.0 ));
    					sack_sia();
    				}
    			}
            }
        }
    }
    

}

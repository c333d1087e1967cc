/*
 * Runs a screen for building one goods document for a client. It reads the record key, client key
 * and related keys from the launching intent, then loads the client list and the goods list from
 * DB_zedd in background tasks. The user edits goods rows through dialogs while a running total is
 * kept in the title. Save creates the stored record if none exists, then updates its total and the
 * client's debt; Send also hands the record to RsGe_my, whose answer returns in onRsGeReturn. The
 * price multiplier mimd_proc1 is shared by the promo, discount and client-change paths, and fields
 * set before a dialog opens (par11, cur_goods_ind, cur_tnx1) must still hold when its callback
 * runs.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.adapter.Goods2_Ad;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.dialog.Gadaxda_df;
import app.ge.mgs.distribucB.dialog.Goods_df;
import app.ge.mgs.distribucB.dialog.Goods_pj_df;
import app.ge.mgs.distribucB.dialog.Klients_df;
import app.ge.mgs.distribucB.dialog.Spinner_df;
import app.ge.mgs.distribucB.interf.MGS_Listener;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Timer;

public class New_Qvezd extends FragmentActivity implements Goods_pj_df.onpr_jg_SiaClickListener, 
View.OnClickListener, Klients_df.onK_SiaClickListener, SearchView.OnQueryTextListener,AdapterView.OnItemClickListener, MGS_Listener,
Gadaxda_df.GadaxdaDialogFragmentListener,
RsGe_Listener,Spinner_df.Spinner_DialogFragmentListener {

	ImageButton btn_goods_all,
				btn_goods_sherch,
				btn_save,
				btn_send,
				btn_group;
	ImageButton btn_pay;

	ImageButton btn_call_clients, btn_promo, btn_fasd;

	RsGe_my mRsGe_my;
	private MGS_WS mMGS_WS;

	ListView lv10;
	TextView txt_ob;

	ArrayList<Klient_ob>klients_list = new ArrayList<Klient_ob>();

	SearchView txt_sq_fnd;

	Goods2_Ad cur_Adapter;
	ArrayList<Goods1>goods_List = new ArrayList<Goods1>();

	SharedPreferences pref;
	ArrayList<Goods1>goods_List_all = new ArrayList<Goods1>();

	private CountDownTimer tmr1;
	ProgressBar prog_bar1;

	DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
	DecimalFormat twoDForm;

	/**
	 * Progress value moved by the send timer; it starts at 1 and each 300 ms tick adds one.
	 */
	private int prg_vl1 = 1;
	/**
	 * grp_vl12 is the group part of the "group|query" filter key and is 0 before a group is
	 * chosen; poz1 holds the row position of the last context-menu choice.
	 */
	int grp_vl12 = 0,poz1=-1;

	DB_zedd mDB_zedd;
	/**
	 * Client key read from preferences; for a new record, a value different from the current
	 * client key makes onCreate call fasdakleba with a target of 1.
	 */
	private long mimd_key_m1=0;

	/**
	 * Price multiplier for the goods: 1 means no discount, and 0.9 shows as a 10% prefix in the
	 * title.
	 */
	double mimd_proc1=1;

	/**
	 * zd_id2 is the stored record key and stays 0 until the first save; key_m2 is the current
	 * client key, and Save refuses to run while it is 0.
	 */
	private long zd_id2,key_m2;
	/**
	 * Records which confirmation my_dialog opened, because the single shared dialogClickListener
	 * reads it to pick the promo or discount branch.
	 */
	private int par11;
	Goods1 cr_gd8;

	boolean flg_dist1;
	/**
	 * Row amount captured in onItemClick before the goods dialog opens, so that dialog_goods_ret
	 * adds only the difference to the total.
	 */
	double cur_tnx1 =0;
	/**
	 * sum_tnx is the total of rows with non-zero quantity shown in the title; sum_tnx_strt is the
	 * starting total passed to debt updates.
	 */
	double sum_tnx=0,sum_tnx_strt=0;



	/**
	 * Passed to every DB_zedd call that takes it; the intent replaces -1, with 1 used when the
	 * extras exist but lack the key.
	 */
	int ckey_dg1 = -1;
	/**
	 * When non-empty, goods are loaded with this key and edited positive prices are written back
	 * under it; picking a client whose getSabit() is above 0 sets it to that client's getSn().
	 */
	private String cSab_key_kl = "";
	int zd_type = 6;
	private Klient_ob cur_client = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.new_qvezd);
		mDB_zedd = new DB_zedd(this);


		twoDForm = new DecimalFormat("0.####", symbols);
		pref = getApplication().getSharedPreferences("My_settings", Context.MODE_PRIVATE);

    	mRsGe_my = new RsGe_my(this);
    	mRsGe_my.setReturn(this);
    	
    	mMGS_WS = new MGS_WS(this);
    	mMGS_WS.setReturn(this);
		
		txt_ob = (TextView) findViewById(R.id.txt_ob);


		btn_goods_all = (ImageButton) findViewById(R.id.nq_btn_saq);
		btn_goods_sherch = (ImageButton) findViewById(R.id.nq_btn_mimd);
		btn_save = (ImageButton) findViewById(R.id.nq_btn_save);
		btn_send = (ImageButton) findViewById(R.id.nq_btn_send);

		btn_group = (ImageButton) findViewById(R.id.nq_btn_grp);
		btn_pay = (ImageButton) findViewById(R.id.nq_pay);

		txt_sq_fnd = (SearchView)findViewById(R.id.fnd_txt);

		prog_bar1 = (ProgressBar)findViewById(R.id.prog_bar1);
		prog_bar1.setVisibility(View.GONE);
		
		txt_sq_fnd.setOnQueryTextListener(this);

		btn_goods_all.setOnClickListener(this);
		btn_goods_sherch.setOnClickListener(this);
		btn_group.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		btn_call_clients = (ImageButton) findViewById(R.id.btn_call_clients);
		btn_call_clients.setEnabled(false);

		btn_call_clients.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("klient",cur_client);
				bundle.putParcelableArrayList("klients", klients_list);
				Klients_df dialog_klients = new Klients_df();
				dialog_klients.setArguments(bundle);
				dialog_klients.show(getSupportFragmentManager(), "Klients_df");
			}
		});

		btn_promo = (ImageButton) findViewById(R.id.btn_promo);
		btn_fasd = (ImageButton) findViewById(R.id.btn_fasd);

		// getExtras() may return null when nothing was sent. Each read is wrapped on its own, so
		// one failure leaves only that field at its default.
		Bundle extras = getIntent().getExtras();
			zd_id2 = 0;
			key_m2 = 0;

			try {
				zd_id2 = extras.getLong("key_zd",0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				key_m2 = extras.getLong("key_m",0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A client key from the intent takes priority; otherwise the stored record supplies
			// its client, and the client key is taken from it.
			if(key_m2 > 0 || zd_id2 > 0) {
				if(key_m2 > 0) {
					cur_client=mDB_zedd.getKlient(key_m2);
				}
				else{
					cur_client = mDB_zedd.getKlient_fr_key_zd(zd_id2);
					key_m2 = cur_client.getID();
				}
				
				
			}
			
			try {
				ckey_dg1 = extras.getInt("key_dg",1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				cSab_key_kl = extras.getString("key_kl","");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			try {
				zd_type = extras.getInt("type",6);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An existing record keeps its stored multiplier instead of the preference value.
			if (zd_id2 > 0) {
				mimd_proc1= mDB_zedd.get_fasd_proc(zd_id2);
		}
		lv10 =(ListView) findViewById(R.id.list_x);
		lv10.setOnItemClickListener(this);
		registerForContextMenu(lv10);

		btn_pay.setEnabled(false);

		
		btn_promo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_dialog("დაადასტურეთ პრომო", "დადასტურება",1);
			}
		});
		
		btn_fasd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_dialog("დაადასტურეთ ფასდაკლება", "დადასტურება",2);
			}
		});


        // An rlz_type of 1 keeps the Send button; any other value hides it, leaving only local
        // saving.
        if (pref.getInt("rlz_type", 1) == 1) {
            flg_dist1 = true;
        } else {
            flg_dist1 = false;
            btn_send.setVisibility(View.GONE);
        }

        if (!pref.getBoolean("promo",false)) {
            btn_promo.setVisibility(View.GONE);
        }
		if(pref.getBoolean("fasdakleba", false)) btn_fasd.setVisibility(View.GONE);

		// For a new record the multiplier comes from the fasd_proc8 preference string. If the
		// saved client key differs, fasdakleba is called with target 1 and that multiplier. Any
		// parse failure falls back to 1.
		if (zd_id2 == 0){
			try{
				mimd_proc1 = new Double(pref.getString("fasd_proc8", "1"));


				mimd_key_m1 = pref.getLong("mimd_key_m1",0);
				
				if (mimd_key_m1 != key_m2){
					mDB_zedd.fasdakleba(zd_id2, ckey_dg1,1d, mimd_proc1, 0);
				}
			} catch (Exception e){
				mimd_proc1 = 1;
			}
		}


			
			// When a client is known, the multiplier is not 1 and the client's getFasd() is
			// non-zero, the multiplier 1 - getFasd()/100 is written through fasdakleba; mimd_proc1
			// itself is left unchanged here.
			if (cur_client!=null){
				if (mimd_proc1!=1){
					if (cur_client.getFasd()!=0){
						mDB_zedd.fasdakleba(zd_id2, ckey_dg1,(1-(cur_client.getFasd())/100), mimd_proc1, cur_client.getID());
					}
				}	
			} 



			// Only the client load starts here; its task starts the goods load once at least one
			// client is found.
			new call_db_kl_list(this).execute("");

		if (pref.getBoolean("saq_jg", false)){
			btn_group.setEnabled(true);
		} else {
			btn_group.setEnabled(false);
		}

		// Drives the send progress bar: 30 s with a tick every 300 ms gives about 100 increments,
		// and onFinish does nothing.
		tmr1 = new CountDownTimer(30000, 300){

            @Override
            public void onTick(long millisUntilFinished) {
                prg_vl1++;
                prog_bar1.setProgress(prg_vl1);
			
		};

      @Override
       public void onFinish() {
				
        }
        
     };

	}

	private Goods1 cur_goods;
	private int cur_goods_ind=0;

	/**
	 * Stores par before the dialog shows, so the shared listener knows which action was confirmed:
	 * 1 for promo, 2 for discount.
	 */
	public void my_dialog(String mess1,String btn_t1, final int par){

		par11 = par;
		AlertDialog.Builder builder = new AlertDialog.Builder( New_Qvezd.this);
		builder.setMessage(mess1)
				.setPositiveButton(btn_t1, dialogClickListener)
				.setNegativeButton("გაუქმება", dialogClickListener)
				.show();

	}

	// par11 == 1: apply promo, otherwise ask for a discount value
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				//Yes button clicked		
				
				if (par11==1){
					// Promo is applied to the stored rows at once. The list is disabled and
					// emptied while call_db_prod_list reloads it with new prices.
					lv10.setEnabled(false);
					mDB_zedd.promo(zd_id2,"t");
					goods_List_all.clear();
                    goods_List.clear();
                    if (cur_Adapter != null) cur_Adapter.notifyDataSetChanged();

					new call_db_prod_list(New_Qvezd.this).execute("");			
				}
				else{
					// The discount is picked in Spinner_df, starting from the last saved mimd_proc
					// (30 if none); the choice arrives in onFinishNumb_Picker.
					Bundle bundle = new Bundle();
					bundle.putInt("cur_value", pref.getInt("mimd_proc",30));
					bundle.putInt("par11", 2);
					Spinner_df dialog1 = new Spinner_df();	
					dialog1.setArguments(bundle);
					dialog1.show(getSupportFragmentManager(), "Spinner");	
				}	
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				//No button clicked
				break;


			}
		}
	};

	
	/**
	 * Shows a fresh copy of the full list, so narrowing goods_List never removes rows from
	 * goods_List_all. The client button is enabled only here, once goods exist.
	 */
	private void sack_sia(){



		btn_call_clients.setEnabled(true);
		goods_List = new ArrayList<Goods1>(goods_List_all);
		cur_Adapter = new Goods2_Ad(this, goods_List);
		lv10.setAdapter(cur_Adapter);
	}


	/**
	 * Refreshes the header from the current client whenever the screen returns, and keeps key_m2
	 * equal to that client's key.
	 */
	protected void onResume() {
		super.onResume();

		if (cur_client!=null){
			txt_ob.setText(cur_client.getName_ob()+" ("+cur_client.getSn()+")\n"+ cur_client.getAdrress());
			key_m2 = cur_client.getID();
		}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.nq_btn_saq:
			txt_sq_fnd.setIconified(true);
			goods_List = new ArrayList<Goods1>(goods_List_all);
			cur_Adapter = new Goods2_Ad(this, goods_List);
			lv10.setAdapter(cur_Adapter);
			break;
		case R.id.nq_btn_mimd:
			txt_sq_fnd.setIconified(true);
			// Keeps only rows whose getRaod() is non-zero. The row objects are shared with
			// goods_List_all, so edits show in both lists.
			goods_List.clear();
			for(Goods1 o : goods_List_all) {
				if (o.getRaod()!= 0.0) goods_List.add(o);
			}

			cur_Adapter = new Goods2_Ad(this, goods_List);
			lv10.setAdapter(cur_Adapter);
		
			break;
		case R.id.nq_btn_grp:
			// Clears the group so that dialog_goods_pj_ret can set the newly chosen one.
			grp_vl12=0;
			Goods_pj_df dialog_pj = new Goods_pj_df();
			dialog_pj.show(getSupportFragmentManager(), "Goods_pj_df");	
			break;
			
		case R.id.nq_btn_save:
		case R.id.nq_btn_send:

			// Save and Send share this path; both need a client and at least one goods row for the
			// record.
			if (key_m2 == 0){
				Toast.makeText(this, "აირჩიეთ კლიენტი", Toast.LENGTH_LONG).show();
				break;
			}
			if (mDB_zedd.saq_chan_arseb_shemocm(zd_id2, "t") != true){
				Toast.makeText(this, "საქონლის ჩანაწერები არ არის", Toast.LENGTH_LONG).show();
				break;
			}
			
			// Once the checks pass, the document is locked: editing, saving and changing the
			// client are disabled, and only payment is enabled.
			btn_save.setEnabled(false);
			
			btn_send.setEnabled(false);
			btn_pay.setEnabled(true);
			lv10.setEnabled(false);

			btn_call_clients.setEnabled(false);

			Cur_zedd_ob zd_k1 = null;

			long cur_zddd_id = zd_id2;
			// A new record is built from the temporary rows for the current client and stored. Its
			// start sum is reset to 0, and the returned key becomes the record key below.
			if(cur_zddd_id == 0){
				zd_k1 = mDB_zedd.load_tmp_qvzedd_SQL(cur_client, ckey_dg1,"t");
				sum_tnx_strt = 0;
				cur_zddd_id = mDB_zedd.Save_zedd_SQL(zd_k1, ckey_dg1,"t", mimd_proc1);
				mDB_zedd.upd_date_post_wb_save(cur_zddd_id);
			}

			setFragmentTitle("მონაცემები შეინახა");
			if (cur_zddd_id > 0){
				// Failed total or debt updates only show a toast; the record key is still kept.
				if (mDB_zedd.upd_sum_tanxa_zedd(cur_zddd_id,"t") != true){
					Toast.makeText(this, "ჯამური თანხა ვერ განახლდა", Toast.LENGTH_LONG).show();
				}


				if (mDB_zedd.upd_vali_zedd_save(cur_zddd_id, key_m2, sum_tnx_strt, ckey_dg1,"t") != true){
					Toast.makeText(this, "კლიენტის ვალი ვერ გაახლდა", Toast.LENGTH_LONG).show();
				}
				this.zd_id2 = cur_zddd_id;

				// Only Send uploads; the progress bar stays visible until onRsGeReturn hides it.
				if(v.getId() == R.id.nq_btn_send) {
					prog_bar1.setVisibility(View.VISIBLE);
					tmr1.start();

					mRsGe_my.save_waybill(cur_zddd_id,2);
				}

			} else {
				Toast.makeText(this, "ზედნადების შენახვა ვერ მოხერხდა", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.nq_pay:
			// The debt is read again from DB_zedd, so the payment dialog gets the value as it
			// stands after the save.
			cur_client.setVali(mDB_zedd.getVali(cur_client.getID()));
			
			Bundle bundle = new Bundle();
            bundle.putParcelable("klient", cur_client);
            bundle.putInt("key_dg_fl",ckey_dg1);
            bundle.putLong("cur_zd_id",zd_id2);

			final Gadaxda_df dialog_gd = new Gadaxda_df();
			dialog_gd.setArguments(bundle);
			dialog_gd.show(getSupportFragmentManager(), "gadaxda");	
			break;
		}
	}


	/**
	 * Callback from the goods dialog with the edited row, where null means no change. The row is
	 * stored for the current record first, and the screen updates only if that succeeds.
	 */
	public void dialog_goods_ret(Goods1 cur_goods1){

		if (cur_goods1 != null){

			if (mDB_zedd.cur_goods_add_upd(cur_goods1, zd_id2,"t") == true){

				if(cSab_key_kl.length()>0 && cur_goods1.getCur_price()>0){
					mDB_zedd.update_sab_price(cur_goods1, cSab_key_kl);
				}

				cur_goods = cur_goods1;
				try {
					// Adds only the change: a row worth 20 when opened and 35 when returned raises
					// the total by 15.
					sum_tnx += cur_goods.getTanxit() - cur_tnx1;
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				// cur_goods_ind is the position saved by the last onItemClick, so the replaced row
				// is the one that opened the dialog.
				goods_List.set(cur_goods_ind, cur_goods);
				cur_Adapter.notifyDataSetChanged();
				
				setFragmentTitle("სულ თანხით: " + twoDForm.format(sum_tnx));
				

			}else{
				Toast.makeText(this, "შეცდომა მონაცემების შენახვისას", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void dialog_goods_pj_ret(int i) {
		// Zero or less leaves the filter as it is. Filter errors, such as a missing adapter before
		// goods load, are ignored.
		if (i > 0){

			grp_vl12 = i;
			try {
				cur_Adapter.getFilter().filter(grp_vl12 + "|" + txt_sq_fnd.getQuery());
			} catch (Exception e) {
			}
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Position and amount are saved before the dialog opens because dialog_goods_ret reads
		// them when the edit comes back.
		cur_goods_ind = position;

		cur_goods =  (Goods1) parent.getItemAtPosition(position);
		
		Bundle bundle = new Bundle();
        bundle.putParcelable("goods", cur_goods);
        bundle.putBoolean("nsht_cont", !pref.getBoolean("nulovani",false));
        
        cur_tnx1 = cur_goods.getTanxit();
        
        
		final Goods_df dialog = new Goods_df();
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "Goods_df");
	}
	
	protected void setFragmentTitle(String title)
	{
		// With a multiplier of 0.85, (1 - 0.85) * 100 = 15 is formatted by my_Dec with 1 and put
		// before the title with "%".
		if (mimd_proc1 != 1) title = mDB_zedd.my_Dec((1-mimd_proc1) * 100, 1) + "% " + title;
		setTitle(title);
		getActionBar().setTitle(title);
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView's default handling; filtering happens in
		// onQueryTextChange.
		return false;
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		// Uses the same "group|query" key as the group filter, so a chosen group stays applied
		// while typing. Before any goods have loaded there is no list to filter.
		if (cur_Adapter != null) cur_Adapter.getFilter().filter(grp_vl12 + "|" + newText);
		return false;
	}

	/**
	 * The picker value is in tenths of a percent: 50 gives 1 - 50/1000 = 0.95, a 5% discount. The
	 * raw value is saved to seed the next picker.
	 */
	@Override
	public void onFinishNumb_Picker(int numb) {

		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt("mimd_proc",numb);
		prefEditor.commit();

		double val = 1d - (numb/1000d);
		// Differences within 0.0005 count as the same rate, so an unchanged choice causes no
		// rewrite or reload.
		if (Math.abs(mimd_proc1 - val) > 0.0005){
			// mimd_proc1 changes only when DB_zedd reports success; the old and new multipliers
			// are both passed.
			if(mDB_zedd.fasdakleba(zd_id2, ckey_dg1,val, mimd_proc1, key_m2)) {
				mimd_proc1 = val;
				goods_List_all.clear();
				goods_List.clear();
				if (cur_Adapter != null) cur_Adapter.notifyDataSetChanged();
				new call_db_prod_list(this).execute("");	
			}
		}	
	}
	
	public class call_db_prod_list extends AsyncTask<String, Void, ArrayList<Goods1>> { 	 
        private final WeakReference<Activity> activityWeakRef;

        public call_db_prod_list(Activity context) {
            this.activityWeakRef = new WeakReference<Activity>(context);
        } 	
 
        /**
         * Reads the activity fields when it runs, so a reload uses whatever key, type and
         * multiplier are current at that moment.
         */
        protected ArrayList<Goods1> doInBackground(String... param) {
            return mDB_zedd.getSaqon(zd_id2,ckey_dg1,cSab_key_kl,zd_type,mimd_proc1,key_m2);
        } 

        protected void onPostExecute(ArrayList<Goods1> result) {
            if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
            	// The result replaces goods_List_all even when it is null or empty, so the screen
            	// stays empty in those cases.
            	goods_List_all = result;
            	if (result != null){
            		if (result.size() == 0){
            			Toast.makeText(New_Qvezd.this,"საქონლის ჩანაწერები ვერ მოინახა", Toast.LENGTH_LONG).show();
            		} else {
            			sum_tnx = 0.0;
            			for (Goods1 o : goods_List_all) {
            				if (o.getRaod()!= 0.0) sum_tnx += o.getTanxit();
            			}
            			
            			// The first loaded total is the starting sum passed with debt updates on
            			// save and on client change; promo, discount and price reloads keep it.
            			if (cur_Adapter == null) sum_tnx_strt = sum_tnx;
            			setFragmentTitle("სულ თანხით: " + twoDForm.format(sum_tnx));
            			sack_sia();
            		}
            	}
            }
    	} 
    } 
	
	/**
	 * Client dialog callback. A client whose getSabit() is above 0 switches the special price key
	 * to its getSn() and reloads goods.
	 */
	@Override
	public void KlientsSiaClick(Klient_ob scl1,int type,int position) {
		if (scl1!=null){
			if (scl1.getSabit() > 0) {
				cSab_key_kl = scl1.getSn();
				goods_List_all.clear();
	            goods_List.clear();
	            if (cur_Adapter != null) cur_Adapter.notifyDataSetChanged();
	            
				new call_db_prod_list(this).execute("");
			}

			// upd_klient_zedd needs the old key_m2, so key_m2 is overwritten only after that call.
			// A new record only stores the choice under tmp_key_m_t.
			if (key_m2!= scl1.getID()){


                txt_ob.setText(scl1.getName_ob()+" ("+scl1.getSn()+")\n"+ scl1.getAdrress());


                if (zd_id2 ==0){
                    SharedPreferences.Editor prefEditor = pref.edit();
                    prefEditor.putLong("tmp_key_m_t", scl1.getID());
                    prefEditor.commit();
                }else{
                    mDB_zedd.upd_klient_zedd(zd_id2, scl1.getID(), key_m2, sum_tnx_strt, ckey_dg1, "t");
                }

				key_m2 = scl1.getID();
			}
		}
		// Assigned even when the dialog returned null.
		this.cur_client = scl1;
	}


	private void my_fasd_proc(Klient_ob cur_client) {
		if (cur_client.getFasd()!=0){
			btn_fasd.setVisibility(View.GONE);
		}

		if (Math.abs(mimd_proc1 - (1-(cur_client.getFasd())/100)) > 0.0005){
			if (mDB_zedd.fasdakleba(zd_id2, ckey_dg1,(1-(cur_client.getFasd())/100), mimd_proc1, this.cur_client.getID())){
				mimd_proc1 = cur_client.getFasd();
				goods_List_all.clear();
				goods_List.clear();
				try {
					cur_Adapter.notifyDataSetChanged();
				} catch (Exception e) {
					cur_Adapter = new Goods2_Ad(this, goods_List);
					lv10.setAdapter(cur_Adapter);
				}

				new call_db_prod_list(this).execute("");
			}
		}

		if(pref.getBoolean("fasdakleba", false)){
			if (cur_client.getFasd() == 0){
				btn_fasd.setVisibility(View.GONE);
	    	} else {
	    		btn_fasd.setVisibility(View.VISIBLE);
	    	}
		} else {
			btn_fasd.setVisibility(View.VISIBLE);
		}

		setFragmentTitle("სულ თანხით: " + twoDForm.format(sum_tnx));
	}



	public class call_db_kl_list extends AsyncTask<String, Void, ArrayList<Klient_ob>> {
        private final WeakReference<Activity> activityWeakRef;

        public call_db_kl_list(Activity context) {
            this.activityWeakRef = new WeakReference<>(context);
        }

        protected ArrayList<Klient_ob> doInBackground(String... param) {
            return mDB_zedd.getKlients(0);
        }

        protected void onPostExecute(ArrayList<Klient_ob> result) {
            if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
                klients_list = result;

                // Goods load only for a non-empty client list; an empty list shows a toast and
                // nothing more is loaded.
                if (klients_list != null) {
                    if (klients_list.size() == 0) {
                        Toast.makeText(New_Qvezd.this, "კლიენტების ჩანაწერები ვერ მოინახა", Toast.LENGTH_LONG).show();
                    } else {
                        new call_db_prod_list(New_Qvezd.this).execute("");
                    }
                }
            }
        }

    }

    @Override
    public void onRsGeReturn(String method_name, int status, String str_Err, Object objResult) {

        tmr1.onFinish();
        // Error text is shown as it comes. Otherwise the number DB_zedd stored for the record is
        // read back into the title, and an empty number counts as not found.
        prog_bar1.setVisibility((View.GONE));
        if (str_Err.length() > 0) {
            Toast.makeText(this, str_Err, Toast.LENGTH_LONG).show();
        } else {
            String s1 = mDB_zedd.load_zedd_nom(zd_id2, "t");
            if (s1.length() > 0) {
                setFragmentTitle("ზედნ. № " + s1);
                Toast.makeText(this, "ზედნადები აიტვირთა", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "ზედნადები ვერ მოინახა!!!", Toast.LENGTH_LONG).show();
            }
        }
    }


	
	public class my_timer_progress extends Timer {

    }

    @Override
    public void onCreateContextMenu(ContextMenu cm, View v, ContextMenu.ContextMenuInfo cmi) {
        // Adds one item with id 8, the id onContextItemSelected checks.
        cm.add(0, 8, 0, R.string.S_brunva);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo cont1 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        poz1 = cont1.position;
        // The row comes from the adapter, so the position matches the list as currently shown.
        cr_gd8 = cur_Adapter.getItem(poz1);
        if (item.getItemId() == 8){
        	// Asks for data on this goods key and client; the answer arrives in onMGSReturn.
        	mMGS_WS.Get_Brunva_sq(cr_gd8.getKey_p(),key_m2,1);
        }
        return super.onContextItemSelected(item);
    }
    
	@Override
	public void onMGSReturn(String mess,int status,String str_Err,Object objResult){
		
		if (str_Err.length() > 0 ){
    		Toast.makeText(this, str_Err, Toast.LENGTH_LONG).show();
    	} else {
    		// Only Get_Brunva_sq replies are handled: a non-empty list opens Ob_Brunva with that
    		// list and variant 2.
    		switch (mess){
        	case "Get_Brunva_sq":
        		ArrayList list1 = (ArrayList) objResult;
				if (list1.size() > 0) {
					Intent intent = new Intent(New_Qvezd.this, Ob_Brunva.class);
            		intent.putParcelableArrayListExtra("List", list1);
					intent.putExtra("variant", 2);
            		startActivity(intent);
				} else Toast.makeText(this, "ჩანაწერები არ არის", Toast.LENGTH_LONG).show();
        	}
    	}
		
	}

	@Override
	public void onFinishGadaxdaDialog(Klient_ob p1, int type) {

	}

}

/*
 * Loads clients and the goods of one record in two background tasks started from onCreate; each
 * task's completion calls sack_sia, which selects the client by key_m2 and rebuilds the shown list
 * as a copy of goods_List_all. Tapping a row opens Goods_db_df, and dialog_goods_ret writes the
 * edited item through DB_zedd and moves the running total sum_tnx by the change from cur_tnx1.
 * Save and send create the record when zd_id2 is 0, then update its totals and client debt; send
 * also passes the id to RsGe_my, whose outcome is shown by onRsGeReturn. Search text and the group
 * choice combine into one "group|text" filter string.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.adapter.Goods_db_ad;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.dialog.Goods_db_df;
import app.ge.mgs.distribucB.dialog.Goods_pj_df;
import app.ge.mgs.distribucB.dialog.Klients_df;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity for one record: picks a client, edits goods amounts, and saves or sends the record.
 * A recreated screen loads again as a fresh start does.
 */
public class New_Dabrun extends FragmentActivity  implements 
			Goods_pj_df.onpr_jg_SiaClickListener,
			RsGe_Listener,
			Klients_df.onK_SiaClickListener,
			android.view.View.OnClickListener,
			SearchView.OnQueryTextListener,
			android.widget.AdapterView.OnItemClickListener
{
	ListView lv10;
	boolean flg_dist1;
	/**
	 * Flag read from extra "key_dg", -1 when absent; passed to the goods load, the save, the debt
	 * update and client changes.
	 */
	int flg_dg1=-1;
	private ProgressBar prog_bar1;
	/**
	 * Record id; 0 means not stored yet, and the first successful save replaces it with the new
	 * id.
	 */
	private long zd_id2;
	/**
	 * Chosen client id; 0 means none, and save or send stops with a message while it is 0.
	 */
	private long key_m2;
	SearchView txt_sq_fnd; 
	/**
	 * Adapter position of the last tapped row; dialog_goods_ret writes the edited item back into
	 * goods_List at this index.
	 */
	private int cur_goods_ind=0;      //moZebnili produqtis indexi
	ImageButton btn_goods_all;
	ImageButton btn_goods_sherch;
	ImageButton btn_save,btn_send;
	ImageButton btn_group;
	ImageButton btn_pay;
	ImageButton btn_fasd;
	ImageButton btn_promo;
	ImageButton btn_call_clients;
	Goods_db_ad cur_Adapter;
	TextView txt_ob;
	
	ArrayList<Klient_ob> klients_list=new ArrayList<Klient_ob>();
	/**
	 * Rows currently handed to the adapter; rebuilt as a copy or a subset of goods_List_all, so
	 * clearing it leaves the full list intact.
	 */
	ArrayList<Goods1> goods_List=new ArrayList<Goods1>();
	ArrayList<Goods1> goods_List_all=new ArrayList<Goods1>();
	/**
	 * Group part of the filter string; reset to 0 when the group dialog opens and set from its
	 * result only when positive.
	 */
	int grp_vl12=0; // 1 გამოყოფილი ჯგუფი 
	private int prg_vl1=1;
	/**
	 * Amount of the tapped item before editing, so dialog_goods_ret adds only the difference to
	 * sum_tnx.
	 */
	double cur_tnx1=0;
	double sum_tnx=0;
	/**
	 * Total at load time; passed as the starting total to debt and client updates, and set to 0
	 * when save creates a new record.
	 */
	double sum_tnx_strt=0;
	
	private Goods1 cur_goods;
	private Klient_ob cur_client=null;
	
	SharedPreferences pref;
	RsGe_my mRsGe_my;
	
	DB_zedd mDB_zedd;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_qvezd);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mDB_zedd=new DB_zedd(this);
		mRsGe_my=new RsGe_my( this);
		mRsGe_my.setReturn(this);
		pref = getApplication().getSharedPreferences("My_settings", MODE_PRIVATE);

		// Extras are read and the lists are loaded on every creation, so a restore starts as a
		// first start does.
			zd_id2 = 0;
			key_m2 = 0;
			Bundle args=getIntent().getExtras();
			try {
				// Without extras args is null, the exception is caught, and zd_id2 and key_m2 stay
				// 0 while flg_dg1 keeps -1.
				zd_id2=args.getLong("key_zd",0); 
		        } catch(Exception e) {
		        	e.printStackTrace();
		        }
			try {
				key_m2 = args.getLong("key_m",0); 
		        } catch(Exception e) {
		            e.printStackTrace();
		        }
			try {
				flg_dg1 = args.getInt("key_dg",-1); 
		        } catch(Exception e) {
		            e.printStackTrace();
		        }		    
			
			// The tasks finish on the UI thread only after onCreate returns, so the views found
			// below exist when their results arrive.
			sack1();		    
		prog_bar1  = (ProgressBar) findViewById(R.id.prog_bar1);
		prog_bar1.setVisibility(View.GONE);
		
		txt_ob=(TextView)findViewById(R.id.txt_ob);

		btn_goods_all = (ImageButton) findViewById(R.id.nq_btn_saq);
		btn_goods_sherch = (ImageButton) findViewById(R.id.nq_btn_mimd);
		btn_save = (ImageButton) findViewById(R.id.nq_btn_save);
		btn_send = (ImageButton) findViewById(R.id.nq_btn_send);
		btn_group = (ImageButton) findViewById(R.id.nq_btn_grp);
		btn_pay = (ImageButton) findViewById(R.id.nq_pay);
		txt_sq_fnd = (SearchView) findViewById(R.id.fnd_txt); //axali search
		txt_sq_fnd.setOnQueryTextListener(this);
		
		btn_goods_all.setOnClickListener(this);
		btn_goods_sherch.setOnClickListener(this);
		btn_group.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_pay.setVisibility(View.GONE);
		
		btn_fasd 		 = (ImageButton) this.findViewById(R.id.btn_fasd);
		btn_promo 		 = (ImageButton) this.findViewById(R.id.btn_promo);
		btn_fasd.setOnClickListener( new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    }
		});
		
		btn_call_clients = (ImageButton) this.findViewById(R.id.btn_call_clients);
		// Stays off until sack_sia runs after a load completes, so the client dialog opens with a
		// loaded list.
		btn_call_clients.setEnabled(false);
		btn_call_clients.setOnClickListener( new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Bundle bundle=new Bundle();
		    	bundle.putParcelable("klient", cur_client);
		    	bundle.putParcelableArrayList("klients", klients_list);
		    	Klients_df dialog_List = new Klients_df();
		    	
		        dialog_List.setArguments(bundle);
		        
		        dialog_List.show(getSupportFragmentManager(), "Klients_df");
                 
		    }
		});
		
		lv10=(ListView) findViewById(R.id.list_x);
		lv10.setOnItemClickListener(this);
		// The list starts with an empty adapter, so search and the group filter work before the
		// loads end or when they find nothing.
		cur_Adapter = new Goods_db_ad(this, goods_List);
		lv10.setAdapter(cur_Adapter);
		
		flg_dist1 = true;
		// The group filter button is active only when preference "saq_jg" is true.
		if(pref.getBoolean("saq_jg", false)){
        	btn_group.setEnabled(true);
        }else{
        	btn_group.setEnabled(false);
        }
		
		btn_promo.setVisibility(View.GONE);
		btn_fasd.setVisibility(View.GONE);
	}
	
	/**
	 * Linear search by id that keeps the first match; with no match cur_client and the header text
	 * stay unchanged.
	 */
	private void fnd_klient(long key_m) {
		
		for (Klient_ob client_1: klients_list) {
    		if (client_1.getID() == key_m) {
    			cur_client=client_1;
    			txt_ob.setText(cur_client.getName_ob()+ " (" + cur_client.getSn() + ")"  + "\n" + cur_client.getAdrress());
    			break;
	    		}
			}
	}

	/**
	 * Runs after each of the two loads, so it can run twice; if the client list arrives first,
	 * goods_List_all may still be empty and the rows appear on the second call.
	 */
	private void sack_sia() {
		if (zd_id2 > 0) {
    		fnd_klient(key_m2);
    	}else{
    		if (key_m2> 0){
    			fnd_klient(key_m2);
    		}
    	}
    	btn_call_clients.setEnabled(true);
    	// A copy, so later filtering and clearing of goods_List never touch goods_List_all.
    	goods_List= new ArrayList<Goods1>(goods_List_all);
    	cur_Adapter = new Goods_db_ad(this, goods_List);
    	lv10.setAdapter(cur_Adapter);
    	
		
	}
	
	// loads clients and goods in the background
    private void sack1(){
        new call_db_kl_list(this).execute("");
        
        new call_db_prod_list(this).execute("");
        
        
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        
    	// Restores the header and keeps key_m2 in step with the last chosen client.
    	if (cur_client!=null)
    	{
    		txt_ob.setText(cur_client.getName_ob()+ " (" + cur_client.getSn() + ")"  + "\n" + cur_client.getAdrress());
    		key_m2=cur_client.getID();
		}
    }
    
    @Override
	public void onClick(View v) {
	    switch (v.getId()) {
            case R.id.nq_btn_saq:
            	txt_sq_fnd.setIconified(true); //daxurva keyboardi
            	// Shows every loaded item again.
            	goods_List= new ArrayList<Goods1>(goods_List_all);
            	cur_Adapter = new Goods_db_ad(this, goods_List);
		    	lv10.setAdapter(cur_Adapter);
		    	break;
            case R.id.nq_btn_mimd:
            	txt_sq_fnd.setIconified(true); //daxurva keyboardi
            	// Keeps only items whose getRaod is non-zero; items with 0, 3 and 0 leave one row.
            	goods_List.clear();
            	for (Goods1 itm1: goods_List_all) {
    				if (itm1.getRaod()!=0) {
    					goods_List.add(itm1);
    				}
    			}
            	cur_Adapter = new Goods_db_ad(this, goods_List);
		    	lv10.setAdapter(cur_Adapter);
            	break;
            case R.id.nq_btn_grp:
            	grp_vl12=0; 
            	
            	Goods_pj_df dialog_List_pj= new Goods_pj_df();
            	dialog_List_pj.show(getSupportFragmentManager(),"Goods_pj_df");
            	
                break;
            
            case R.id.nq_btn_save:
            case R.id.nq_btn_send:
            	// Both buttons share this path; send differs only in the final upload call.
            	if (key_m2==0) {
					Toast.makeText(this,"აირჩიეთ კლიენტი",Toast.LENGTH_LONG).show();
					break;
				}
            	// Nothing is saved unless DB_zedd reports goods records for zd_id2.
            	if(!mDB_zedd.saq_chan_arseb_shemocm(zd_id2, "db") ){
            		Toast.makeText(this,"საქონლის ჩანაწერები არ არის",Toast.LENGTH_LONG).show();
						
					break;
            	}else{
	            	// These controls are not switched back on later in this screen.
	            	btn_save.setEnabled(false);
	            	btn_send.setEnabled(false);
	            	lv10.setEnabled(false);
	            	btn_call_clients.setEnabled(false);
	            	long zd_id_1=zd_id2;
	            	// A new record is built from the temporary data for cur_client, saved, and its
	            	// date stamped; sum_tnx_strt becomes 0 so the debt update starts from no
	            	// earlier total.
	            	if(zd_id_1==0 ){ 	
	            		Cur_zedd_ob cur_zedd_=mDB_zedd.load_tmp_qvzedd_SQL(cur_client, flg_dg1,"db");
	            		sum_tnx_strt=0;
	            		zd_id_1=mDB_zedd.Save_zedd_SQL(cur_zedd_, flg_dg1,"db",1);
	            		mDB_zedd.dabr_upd_date_post_wb_save(zd_id_1);
	            	}//if(zd_id_1==0 ){
	            	if (zd_id_1>0) {
		            	// Update failures only show a message; the flow still goes on to store the
		            	// id and send.
		            	if(!mDB_zedd.upd_sum_tanxa_zedd(zd_id_1, "db")){
			            	Toast.makeText(this,"ჯამური თანხა ვერ განახლდა",Toast.LENGTH_LONG).show();
		            	}
		            	if (!mDB_zedd.upd_vali_zedd_save(zd_id_1,key_m2,sum_tnx_strt,flg_dg1, "db")){
		            		Toast.makeText(this,"კლიენტის ვალი ვერ გაახლდა",Toast.LENGTH_LONG).show();
		            	}
		            	// Later saves on this screen update this id rather than creating another
		            	// record.
		            	zd_id2=zd_id_1;
		            	
		            	if (v.getId() == R.id.nq_btn_send) {
		            		// The upload result is expected in onRsGeReturn, registered through
		            		// setReturn in onCreate.
		            		mRsGe_my.save_waybill(zd_id_1,5);
		            	}
		            	
	            	}else{
	            		Toast.makeText(this,"ზედნადების შენახვა ვერ მოხერხდა",Toast.LENGTH_LONG).show();
	            	}
            	}//end if(!mDB_zedd.saq_chan_arseb_shemocm(zd_id2, "db") )
	            break;
            default:
		            break;
        	}
	}
    
    public void dialog_goods_ret(Goods1 cur_goods_) {
		if (cur_goods_!=null) {
			// The running total changes only when the store succeeds; an item going from 30 to 45
			// adds 15 to sum_tnx.
			if (mDB_zedd.cur_goods_add_upd(cur_goods_, zd_id2, "db")) {
				try {
					sum_tnx+=cur_goods_.getTanxit()-cur_tnx1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				cur_goods=cur_goods_;
				// Replaces the tapped row in place and refreshes; this title is not rounded,
				// unlike the one set after loading.
				goods_List.set(cur_goods_ind, cur_goods_);
				cur_Adapter.notifyDataSetChanged();
				setFragmentTitle("სულ თანხით: " + sum_tnx);
			}else{
				Toast.makeText(this,"შეცდომა მონაცემების შენახვისას",Toast.LENGTH_LONG).show();
			}
		}
    		
	}
        

	public class call_db_prod_list extends AsyncTask<String, Void, ArrayList<Goods1>>{

		/**
		 * Weak reference so a closed activity is neither kept alive nor updated when the load
		 * ends.
		 */
		private final WeakReference<Activity> activityWeakRef;  
		public call_db_prod_list(Activity context) {  
			 this.activityWeakRef = new WeakReference<Activity>(context);
		 }
		
		@Override
		protected ArrayList<Goods1> doInBackground(String... sql_prms) {
			// Reads zd_id2 and flg_dg1 from the activity at the time the task runs.
			return mDB_zedd.get_dabr_Saqon( zd_id2 , flg_dg1);
		}
		// handler This method will run in the UI thread and therefore can freely
		// interact with user
		@Override
		protected void onPostExecute(ArrayList<Goods1> result) {
			if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
				goods_List_all=result;
				if (goods_List_all!=null){
					if (goods_List_all.size()==0){
						Toast.makeText(New_Dabrun.this,"ჩანაწერები ვერ მოინახა",Toast.LENGTH_LONG).show();
					}else{
						// Only rows with non-zero getRaod add their getTanxit to the total.
						sum_tnx = 0;
						for (Goods1 itm1: goods_List_all) {
							if (itm1.getRaod() != 0) {
								sum_tnx += itm1.getTanxit();
							}
						}
						sum_tnx_strt=sum_tnx;
						// Rounds to two decimals: 12.3456 * 100 = 1234.56, rounded to 1235, shown
						// as 12.35.
						setFragmentTitle("სულ თანხით: " + (double) Math.round(sum_tnx * 100) / 100);
						sack_sia();
	    			}
	    		}
			}
		}
	}
	
	public class call_db_kl_list extends AsyncTask<String, Void, ArrayList<Klient_ob>>{

		private final WeakReference<Activity> activityWeakRef;  
		public call_db_kl_list(Activity context) {  
			 this.activityWeakRef = new WeakReference<Activity>(context);
		 }
		
		@Override
		protected ArrayList<Klient_ob> doInBackground(String... sql_prms) {
			return mDB_zedd.getKlients(0);
		}
		// handler This method will run in the UI thread and therefore can freely
		// interact with user
		@Override
		protected void onPostExecute(ArrayList<Klient_ob> result) {
			
			if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
				klients_list=result;
				if (klients_list!=null){
					// An empty client list shows a message and skips sack_sia, so the client
					// button waits for the goods load to enable it.
					if (klients_list.size()==0){
						Toast.makeText(New_Dabrun.this,"ჩანაწერები ვერ მოინახა",Toast.LENGTH_LONG).show();
					}else{
						sack_sia();
	    			}
	    		}
			}
		}
	}

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	cur_goods_ind=position;
	    	// The item comes from the adapter, so it is the row as currently shown.
	    	cur_goods = (Goods1) parent.getItemAtPosition(position);
    		Bundle bundle=new Bundle();
            bundle.putParcelable("goods", cur_goods); // produqti 
            bundle.putBoolean("nsht_cont", false); // ntshoti

            // Captured before the dialog opens, for dialog_goods_ret to compute the change.
            cur_tnx1=cur_goods.getTanxit();
            
            Goods_db_df dialog_List = new Goods_db_df();
            
            dialog_List.setArguments(bundle);
            
            
            dialog_List.show(getSupportFragmentManager(), "Goods_df");
            
	      }
	
    protected void setFragmentTitle(String title){
        setTitle(title);
        getActionBar().setTitle(title);
    }
	@Override
    public boolean onQueryTextChange(String newText) {

		// Filter string is group then text: group 2 and "ab" give "2|ab"; returning false leaves
		// the view's default handling.
		cur_Adapter.getFilter().filter(grp_vl12+"|"+newText);
		
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
    
    
    @Override
	public void KlientsSiaClick(Klient_ob client1, int flg1, int flg2) {
		if (client1!=null) {
			// Choosing the current client again changes nothing except cur_client.
			if (key_m2!=client1.getID()){
    			txt_ob.setText(client1.getName_ob() + " (" + client1.getSn() + ")"  + "\n" + client1.getAdrress());
        		// An unsaved record keeps the choice in preference "tmp_key_m_db"; a saved one is
        		// updated in the database with the new and old client ids and the starting total.
        		if(zd_id2==0){
    				SharedPreferences.Editor prefEditor = pref.edit();
    				prefEditor.putLong("tmp_key_m_db", client1.getID());
    				prefEditor.commit();
        		}else{
        			mDB_zedd.upd_klient_zedd(zd_id2, client1.getID(), key_m2, sum_tnx_strt, flg_dg1 , "db");
        		}
        		key_m2 = client1.getID();
    		}
		}
		
		// Set even when client1 is null or unchanged.
		cur_client = client1;
		

	
	}
    
    
    @Override
	public void dialog_goods_pj_ret(int flg1) {
	    	// Zero or negative results leave the filter as it was.
	    	if (flg1>0) {
	    		grp_vl12=flg1;
	    		// Reapplies with the current search query.
	    		cur_Adapter.getFilter().filter(grp_vl12+"|"+txt_sq_fnd.getQuery());
	    	}
		
	}

    
	@Override
	public void onRsGeReturn(String errCode, int wBIL_ID, String rSerr,Object data) {
		// A non-empty error text is shown as is; otherwise the record's number is read for zd_id2
		// and shown as the title.
		if (rSerr.length() > 0) {
			Toast.makeText(this,rSerr,Toast.LENGTH_LONG).show();
		}else{
			String z_nomr=mDB_zedd.load_zedd_nom(zd_id2, "db");
			if (z_nomr.length()>0) {
				Toast.makeText(this,"ზედნადები აიტვირთა",Toast.LENGTH_LONG).show();
				setFragmentTitle(z_nomr);
			}else{
				Toast.makeText(this,"ზედნადები ვერ მოინახა!!!",Toast.LENGTH_LONG).show();	
			}
		}
	}
	
}

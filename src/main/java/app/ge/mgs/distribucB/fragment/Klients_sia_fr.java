/*
 * Shows the client list passed in the arguments, with a footer that sums the clients' debts, and
 * narrows that list by region spinner, debt button and search text. All three feed one filter key
 * that is passed to the adapter's filter. Taps and context-menu picks set the current client and
 * forward it to the host activity through onK_SiaClickListener, which onAttach requires. On
 * resume, the current client is read again from DB_zedd in the background and written back into
 * the adapter's lists. The search mode and chosen region are kept in the "My_settings"
 * preferences.
 */
package app.ge.mgs.distribucB.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ge.mgs.distribucB.adapter.Klients_ad;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucB.ob.List_1_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class Klients_sia_fr extends Fragment implements AdapterView.OnItemLongClickListener, 
AdapterView.OnItemClickListener, SearchView.OnQueryTextListener,View.OnClickListener, AdapterView.OnItemSelectedListener{
	public static final String ITEM_ID = "Klients_sia_fr";	View rootView;  
	/**
	 * Set in onAttach; each tap, menu pick and resume is reported through it.
	 */
	onK_SiaClickListener mOnK_siaClickListener;
	public interface onK_SiaClickListener {
		/**
		 * cel is the menu item ID (0 for a plain tap), rf1 is a per-action code, and pz is the
		 * position in the shown list.
		 */
		public void siaClick(Klient_ob ckl,int cel, int rf1, int pz);
	}
	/**
	 * Position in the shown, possibly filtered, list of the last tapped or menu-picked client; -1
	 * until one is picked. sack_idt writes into the adapter's shown list at this index.
	 */
	int ch_indx=-1;
	public static Klient_ob cl_stat1;
	ArrayList<Klient_ob> klients_list = new ArrayList<Klient_ob>();
	ListView lv1;
	Klients_ad adapt1;
	public int poz1;
	View footer1;	
	Klient_ob cr_kkl;
	Spinner sp_kl_rg;
	ImageButton bt_fnd1,btn_flt_null,btn_debt_flt;
	SearchView fnd_txt1;
	/**
	 * Search mode, 1 or 2, stored under "flt_vrt"; it decides the button icon and the query hint.
	 */
	int fnd_vrt1;
    LayoutInflater inflater; List<List_1_ob> lst_kl_rg;
    SharedPreferences pref; public static int rd_vrt7; DB_zedd mDB_zedd;
    public int rd_123=0;
    /**
     * Region ID used in the filter key; 0 is what the reset button stores. It is saved under
     * "key_rg_klients".
     */
    private int flg_rgn1 = 0;
    /**
     * Debt filter flag: the debt button sets it to 1 and the reset button sets it to 0.
     */
    private int flg_vl_flt1 = 0;
	public Klients_sia_fr() {		
	}   	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}  
	/**
	 * Uses the inflater field, so it works only after onCreateView has stored it.
	 */
	View createFooter(String ss) {     
        View footerView = inflater.inflate(R.layout.footer, null);
        TextView fr_text = (TextView) footerView.findViewById(R.id.txt_ft);
        fr_text.setText(ss);    	  
        return footerView;
    } 
	DecimalFormat twoDForm;
	DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.fr_sia_find_bt, container, false); 
		// sm1 collects the total debt shown in the footer.
		this.inflater = inflater; double sm1=0;
		Bundle x=getArguments();
		// The arguments must hold both "klients" and "regioni" lists; without arguments
		// getArguments returns null and this line throws.
		klients_list = x.getParcelableArrayList("klients");
		lst_kl_rg = x.getParcelableArrayList("regioni");
		lv1 = (ListView) rootView.findViewById(R.id.list_x);
		lv1.setOnItemLongClickListener(this);
		registerForContextMenu(lv1);		
		
		// "0.##" drops trailing zeros and rounds to two places: 12.50 gives "12.5", 3.0 gives "3"
		// and 2.346 gives "2.35".
		twoDForm = new DecimalFormat("0.##", symbols);
		mDB_zedd = new DB_zedd(getActivity());
    	adapt1 = new Klients_ad(getActivity(), klients_list);
    	// Drops a footer left from an earlier view creation before a new one is added; any
    	// exception here is ignored.
    	try{lv1.removeFooterView(footer1);}catch(Exception e){} 
    	// Example: debts of 10.5, 0 and 4.25 sum to 14.75, which the footer shows as "14.75".
    	for(Klient_ob k0:klients_list){
			if(k0.getVali()!=0)sm1+=k0.getVali();}
    	// The footer is not selectable, so a long press on it opens no client menu.
    	footer1 = createFooter("სულ ვალი: "+twoDForm.format(sm1));lv1.addFooterView(footer1, null, false);
    	// The footer is added before setAdapter, which older ListView versions require.
    	lv1.setAdapter(adapt1);
    	lv1.setOnItemClickListener(this); 
    	sp_kl_rg = (Spinner) rootView.findViewById(R.id.sp_regioni); 
    	
		bt_fnd1 = (ImageButton) rootView.findViewById(R.id.bt_fnd_vrt);
		btn_flt_null = (ImageButton) rootView.findViewById(R.id.bt_flt_null);
		btn_debt_flt = (ImageButton) rootView.findViewById(R.id.bt_debt_flt);
		btn_flt_null.setOnClickListener(this); 
		btn_debt_flt.setOnClickListener(this); 
		fnd_txt1= (SearchView) rootView.findViewById(R.id.fnd_txt);
		fnd_txt1.setOnQueryTextListener(this);
		ArrayAdapter<List_1_ob> adp_kl_rg = new ArrayAdapter<List_1_ob>(getActivity(),R.layout.spinner, lst_kl_rg);
		sp_kl_rg.setAdapter(adp_kl_rg); sp_kl_rg.setSelection(-1);		
		sp_kl_rg.setOnItemSelectedListener(this);	
		pref = getActivity().getApplicationContext().getSharedPreferences("My_settings", Context.MODE_PRIVATE);  
		// Needs pref, bt_fnd1 and fnd_txt1 to be set, so it runs after all three.
		kr_fnd_vrt();		
		bt_fnd1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Toggles between 1 and 2, and any other value becomes 1. The value is committed
				// before kr_fnd_vrt reads it back from preferences.
				if (fnd_vrt1 == 1) {fnd_vrt1 = 2;
				} else { fnd_vrt1 = 1;}				
				SharedPreferences.Editor editor = pref.edit();				
				editor.putInt("flt_vrt", fnd_vrt1);
				editor.commit();
				kr_fnd_vrt();}});
		flg_rgn1=pref.getInt("key_rg_klients", 0); 
		// Restores the saved region by mapping its ID to a spinner position. The resulting
		// selection reaches onItemSelected, which filters the list by that region.
		sp_kl_rg.setSelection(fnd_poz(lst_kl_rg,flg_rgn1));
    	return rootView;
	}
	/**
	 * Reads the mode from preferences with a default of 1. Mode 1 shows the info icon and the
	 * first hint, and any other value shows the location icon and the address hint.
	 */
	private void kr_fnd_vrt() {
		try{fnd_vrt1 = pref.getInt("flt_vrt", 1);
		}catch(Exception e){fnd_vrt1=1;}
		if (fnd_vrt1 == 1) {
			bt_fnd1.setImageResource(android.R.drawable.ic_menu_info_details);
			fnd_txt1.setQueryHint("ს/ნ ან დასახელება");
		} else {
			bt_fnd1.setImageResource(android.R.drawable.ic_menu_mylocation);fnd_txt1.setQueryHint("მისამართი");
		}
	}
	/**
	 * Linear search for the first item whose ID equals ind, returning its index or -1. Example:
	 * with IDs [0, 3, 7] and ind 7, it returns 2.
	 */
	private int fnd_poz(List<List_1_ob> x,int ind) {
		int ind1=-1;
		for(List_1_ob o:x){
			if(o.getID()==ind){
				ind1=x.indexOf(o);break;}
		}
		return ind1;
	}	
	@Override
	public void onResume() {
		super.onResume();	
		// Every resume first reports a null client with codes 0, -1 and -1, before any reload
		// starts.
		mOnK_siaClickListener.siaClick(null,0,-1, -1);
		// The reload runs only when a current client with a positive ID exists; its result is
		// applied in onPostExecute.
		if(cr_kkl!=null)if(cr_kkl.getID()>0)new call_cur_klient(getActivity()).execute();	
		// rd_vrt7 and cl_stat1 are static and shared by all instances. A set flag appends cl_stat1
		// once, then clears the flag. The restored search text may already have filtered the new
		// view, so the adapter's full copy gets the client too.
		if(rd_vrt7==1){	klients_list.add(cl_stat1);	rd_vrt7=0;	if(adapt1.mKlients_sruli!=null)adapt1.mKlients_sruli.add(cl_stat1);	adapt1.notifyDataSetChanged();}
	}
	/**
	 * cr_kkl must already be set by a tap or a menu pick. A matching ID replaces that client in
	 * klients_list, found by ID (ch_indx is a position in the shown, maybe filtered, list), and
	 * through sack_idt in the adapter's lists; any other ID is appended and becomes current.
	 */
	public void update_chan(Klient_ob cust3) {
		if(cr_kkl.getID() == cust3.getID()) {
		// Replaces every entry in klients_list that has the same ID, not just one.
		cr_kkl = cust3; for(int i=0;i<klients_list.size();i++) if(klients_list.get(i).getID()==cr_kkl.getID()) klients_list.set(i, cr_kkl);
		sack_idt();} 
		else {
		klients_list.add(cust3); cr_kkl = cust3;}	
		adapt1.notifyDataSetChanged();	
	} 
	/**
	 * Reads cr_kkl's record by ID off the UI thread. It applies the result only if the activity is
	 * still alive and not finishing, and a null result is ignored. The weak reference keeps the
	 * task from holding the activity.
	 */
	public class call_cur_klient extends AsyncTask<String,Void,Klient_ob>{
		
		private final WeakReference<Activity> activityWeakRef;

		public call_cur_klient(Activity activity) {
            this.activityWeakRef = new WeakReference<Activity>(activity);}
		
		@Override
	    protected Klient_ob doInBackground(String... params) {
	         return 
	        		 mDB_zedd.getKlient(cr_kkl.getID());}
	         protected void onPostExecute(final Klient_ob result) {            
	        	 if (activityWeakRef.get() != null
	                     && !activityWeakRef.get().isFinishing()) {	              
	        		 if (result != null) {
	        			 cr_kkl=result;sack_idt();}
	             }
	         }	
		}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {		
		// Items are shown in the order they are added here; their IDs 7, 8, 3, 6, 4 and 5 are what
		// onContextItemSelected switches on.
		menu.add(0,7,0, R.string.S_istoria_rs);	
		menu.add(0,8,0, R.string.S_brunva);
		menu.add(0,3,0, R.string.S_new_zd); 
		menu.add(0,6,0, R.string.S_dabruneba);
		menu.add(0,4,0, R.string.S_gadaxda);menu.add(0,5,0, R.string.S_delete);	
	}	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	mOnK_siaClickListener = (onK_SiaClickListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement onZ_SiaClickListener");}
	}	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    poz1 = info.position;
	    // The client comes from the adapter at the pressed position, so it is the one shown under
	    // the current filter.
	    cr_kkl=adapt1.getItem(poz1);ch_indx=poz1;
	    // Item IDs map to rf1 codes: 8 gives -10, 7 gives -9, 4 gives -5, 3 gives -6 and 6 gives
	    // -7. Any other ID, such as 5, gives 1.
	    if(item.getItemId()==8){
	    	mOnK_siaClickListener.siaClick(cr_kkl,item.getItemId(), -10, poz1);
	    }else if(item.getItemId()==7){
	    	mOnK_siaClickListener.siaClick(cr_kkl,item.getItemId(), -9, poz1);
	    }else if(item.getItemId()==4){
	    	mOnK_siaClickListener.siaClick(cr_kkl,item.getItemId(), -5, poz1);
	    }else if(item.getItemId()==3){
	    	mOnK_siaClickListener.siaClick(cr_kkl,item.getItemId(), -6, poz1);
	    }else if(item.getItemId()==6){
	    	mOnK_siaClickListener.siaClick(cr_kkl,item.getItemId(), -7, poz1);
	    }else{
	    mOnK_siaClickListener.siaClick(cr_kkl,item.getItemId(), 1, poz1);}
	    return super.onContextItemSelected(item);
	}
	/**
	 * Searches the adapter's full, unfiltered list by ID and returns the index or -1.
	 */
	public int getIndex(long customerId){
		for(int i=0;i<adapt1.mKlients_sruli.size();i++){		
		if(adapt1.mKlients_sruli.get(i).getID()==customerId)
        return i;
		}
		return -1;
	}
	/**
	 * Puts cr_kkl at ch_indx in the shown list, then replaces it by ID in the full list or appends
	 * it there. If ch_indx is -1 or out of range, the first set throws and the full list is left
	 * as it was, but the adapter is still notified.
	 */
	private void sack_idt() {
		int poz=-1;
		try{adapt1.mKlient_obList.set(ch_indx, cr_kkl);
		poz=getIndex(cr_kkl.getID());
		if(poz>=0){adapt1.mKlients_sruli.set(poz, cr_kkl);}
		else{adapt1.mKlients_sruli.add(cr_kkl);
		}}catch(Exception r){}
		adapt1.notifyDataSetChanged();
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returning false lets the long press go on to open the context menu registered in
		// onCreateView.
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> l, View v, int ch_indx, long id) {
		// The parameter hides the field, so this.ch_indx is what stores the tapped position.
		this.cr_kkl = (Klient_ob) l.getItemAtPosition(ch_indx);this.ch_indx=ch_indx;
		mOnK_siaClickListener.siaClick((Klient_ob) l.getItemAtPosition(ch_indx), 0,2,ch_indx);
	}
	@Override
	public void onClick(View v) {
		// Reset clears both flags and saves region 0 but does not move the spinner. The debt
		// button sets the flag and swaps its icon. Both then rebuild the key with the current
		// query, for example "1|0|abc".
		switch (v.getId()) {
		case R.id.bt_flt_null:
			flg_rgn1 = 0;flg_vl_flt1 = 0;
			SharedPreferences.Editor editor = pref.edit();			
			editor.putInt("key_rg_klients", flg_rgn1);
			editor.commit();		
			break;	
		case R.id.bt_debt_flt:
			flg_vl_flt1 = 1;btn_debt_flt.setImageResource(R.mipmap.debt_flt);
			break;
		}try{adapt1.getFilter().filter(flg_vl_flt1+"|"+flg_rgn1+"|"+fnd_txt1.getQuery());
		}catch(Exception e){}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try{List_1_ob cl_dt=(List_1_ob) parent.getItemAtPosition(position);
		// Filters with the newly chosen region ID before flg_rgn1 is updated and saved.
		adapt1.getFilter().filter(flg_vl_flt1+"|"+cl_dt.getID()+"|"+fnd_txt1.getQuery());
		flg_rgn1 = cl_dt.getID();
		SharedPreferences.Editor editor = pref.edit();		
		editor.putInt("key_rg_klients", flg_rgn1);
		editor.commit();}catch(Exception e){}	
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}	
	@Override
	public boolean onQueryTextChange(String newText) {
		// filter key: debt flag | region id | search text
		try{	
		// Example: debt flag 0, region 3 and typed "ab" give the key "0|3|ab".
		adapt1.getFilter().filter(flg_vl_flt1+"|"+flg_rgn1+"|"+newText);}catch(Exception e){}
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}

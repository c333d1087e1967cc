/*
 * Shows one document read from the "zedd" argument: its date, the buyer's name and tax number, the
 * address, and its goods in a list with a total in the footer. The edit button sets fl_ret,
 * removes the footer and asks the host through ButtonClick with code 1. On the next resume, with
 * fl_ret set, the document is read again from DB_zedd in the background. Then sack_idt reads it
 * once more, reports it to the host with code -5 and redraws the view. The host activity must
 * implement onZ_ButtonClickListener, or onAttach throws.
 */
package app.ge.mgs.distribucB.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.ge.mgs.distribucB.adapter.Goods_ad;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Qvez_det_fr extends Fragment implements View.OnClickListener {

	ListView lv1; 
	Button bt1;
	View v1; 
	Goods_ad curSatrSaqAd;
	TextView tv0, tv1, tv2, tv3;
	onZ_ButtonClickListener mOnZ_buttonClickListener;
	DecimalFormat twoDForm;
	DB_zedd mDB_zedd;	
	/**
	 * Copy read in sack_idt and passed to the host with code -5.
	 */
	Cur_zedd_ob ret_zedd;

	public interface onZ_ButtonClickListener {
		public void ButtonClick(Cur_zedd_ob zedd, int cel);
	}

	public static final String ITEM_ID = "Qvez_det_fr";

	public Qvez_det_fr() {}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnZ_buttonClickListener = (onZ_ButtonClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onButtonClickListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before onResume or the background task use it.
		mDB_zedd  = new DB_zedd(getActivity());
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_cur_zedd, container,
				false);
		Bundle x = getArguments();
		// Can be null; the fragment then clears the four text views and builds no list or footer.
		cur_zedd = x.getParcelable("zedd");
		tv0 = (TextView) rootView.findViewById(R.id.text0);
		tv1 = (TextView) rootView.findViewById(R.id.text1);
		tv2 = (TextView) rootView.findViewById(R.id.text2);
		tv3 = (TextView) rootView.findViewById(R.id.text3);
		// Forces '.' as the separator whatever the locale, so 12.5 always formats as "12.5".
		symbols.setDecimalSeparator('.');
		twoDForm = new DecimalFormat("0.##", symbols);
		lv1 = (ListView) rootView.findViewById(R.id.content_frame_fr);
		bt1 = (Button) rootView.findViewById(R.id.bt1);
		if(cur_zedd!=null){
		// The footer view is inflated once per view creation; sack_vl attaches it.
		v1= inflater.inflate(R.layout.footer, null); 
		sack_vl();}else{tv0.setText("");tv1.setText("");tv2.setText("");tv3.setText("");}
		bt1.setText(R.string.S_redaqt);
		bt1.setOnClickListener(this); 		
		return rootView;
	}		
	Cur_zedd_ob cur_zedd; 
	boolean fl_ret=false; 
	DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(); 
	/**
	 * Static and shared; it formats dates as day, month and four-digit year with two-digit day and
	 * month, separated by dots.
	 */
	private static final SimpleDateFormat dt_Format_ge = new SimpleDateFormat("dd.MM.yyyy",Locale.ENGLISH); 
	ArrayList<Goods1> cur_goods = new ArrayList<Goods1>();
	/**
	 * Needs cur_zedd and v1 to be non-null. Each call adds the footer again, so onClick removes it
	 * before the next redraw.
	 */
	private void sack_vl() {		
		cur_goods = cur_zedd.getGoods_list();		
		tv0.setText("საქონლის სია");
		tv1.setText(String.format("თარიღი: "+dt_Format_ge.format(cur_zedd.getDate1())));		
		tv2.setText(cur_zedd.getBuyer_nm() + " (" + cur_zedd.getBuyer_tin() + ")");
		tv3.setText(cur_zedd.getAddress());	
		TextView fr_text = (TextView) v1.findViewById(R.id.txt_ft);
		// Example: a total of 100.456 shows as "100.46".
		fr_text.setText("სულ თანხით: "+twoDForm.format(cur_zedd.getTanxit1()));
		lv1.addFooterView(v1);
		curSatrSaqAd = new Goods_ad(getActivity(),cur_goods,R.layout.lst_2);
		lv1.setAdapter(curSatrSaqAd); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only after the edit button was pressed.
		if(fl_ret){	new call_db(getActivity()).execute();}
	}
	@Override
	public void onClick(View v) {
		// The flag is set before the host is called, so the resume that follows the edit screen
		// triggers a reload.
		fl_ret=true;
		try{lv1.removeFooterView(v1);}catch(Exception e){e.printStackTrace();} 
		mOnZ_buttonClickListener.ButtonClick(cur_zedd, 1);		
	}	
	/**
	 * Reads the document by ID with "t" off the UI thread. It applies the result only if the
	 * activity is still alive and not finishing, and a null result is ignored.
	 */
	public class call_db extends AsyncTask<String, Void, Cur_zedd_ob> {
	      private final WeakReference<Activity> activityWeakRef;

	        public call_db(Activity activity) {		
	            this.activityWeakRef = new WeakReference<Activity>(activity);}
	        
	      @Override
	      protected Cur_zedd_ob doInBackground(String... params) {
	           return 
	        		 mDB_zedd.getZedd(cur_zedd.getId1(),"t");}
	           protected void onPostExecute(final Cur_zedd_ob result) {            
	        	   if (activityWeakRef.get() != null
	                       && !activityWeakRef.get().isFinishing()) {	              
	        		   if (result != null) {
	        			   cur_zedd=result; sack_idt();     			 
	        		   }
	               }
	           }	
	       }
	private void sack_idt() {
		// Reads the document again on the UI thread and clears the flag so later resumes skip the
		// reload. It then reports to the host with code -5 and redraws from cur_zedd.
		ret_zedd = mDB_zedd.getZedd(cur_zedd.getId1(),"t");fl_ret=false;mOnZ_buttonClickListener.ButtonClick(ret_zedd, -5);sack_vl();	
	}	
}

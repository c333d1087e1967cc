/*
 * Edits or creates one named record with an enabled flag, of one of four kinds chosen by par_1. A
 * negative crt_id means a new record; otherwise onResume loads it in the background through
 * call_db from DB_err and fills the fields. The button checks the name, then adds or updates
 * through DB_err and reports to mReturnM_listener with code 1 for an add and 2 for an update.
 * setMreturn must be called before onResume, which calls the listener each time.
 */
package app.ge.mgs.distribucB.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.interf.ReturnM_listener;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;

public class Det_1 extends Fragment implements  android.view.View.OnClickListener{
	
    public static final String ITEM_ID = "Det_1";
	
    EditText ed_txt1;
    EditText ed_txt2;
    Button btrd;
    Switch sw_enbl;
    View rootView;
    SharedPreferences pref;
    /**
     * After a successful add it holds the new id, so a second tap updates that record instead of
     * adding another.
     */
    public int crt_id;
    /**
     * Picks the hint and is passed to every DB_err call.
     */
    private int par_1;
    /**
     * Stays null in edit mode until call_db delivers the record.
     */
    private List_2_ob cr_object;
    private DB_err mDB_err;
    private ReturnM_listener mReturnM_listener;
    
    
    public void setMreturn(ReturnM_listener ret) {
      this.mReturnM_listener=ret;
  	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fr_det_1, container, false);
		Bundle args = getArguments();
		// Bundle.getInt gives 0 for a missing key, so a missing id is taken as editing id 0.
		crt_id =args.getInt("objectID");
		par_1 =args.getInt("par_1");
		
		
		pref = getActivity().getSharedPreferences("My_settings", Context.MODE_PRIVATE);
		mDB_err=new DB_err(getActivity());
		
		ed_txt1=(EditText) rootView.findViewById(R.id.txt_1);
		ed_txt2=(EditText) rootView.findViewById(R.id.txt_2);
		btrd=(Button) rootView.findViewById(R.id.bt_red);
		 sw_enbl =(Switch) rootView.findViewById(R.id.sw_enable);
		btrd.setOnClickListener(this);
		ed_txt2.setVisibility(View.INVISIBLE);
		
	
		// A value outside 1 to 4 leaves the hint from the layout.
		switch (par_1) {
		case 1:
			ed_txt1.setHint("რეგიონი");
			
			break;
		case 2:
			ed_txt1.setHint("ობიექტის ტიპი (GE)");
			
			break;
		case 3:
			ed_txt1.setHint("საქონლის ჯგუფი");
			
			break;
			
		case 4:
			ed_txt1.setHint("საქონლის დაჯგუფება");
			
			break;		
		}
		
		if (crt_id<0 ) {
		   cr_object =new List_2_ob();
		   ed_txt1.setText("");
	    }
		
		return rootView;
	}
	
	
	public void onResume()
    {
		 super.onResume();
         
         // The record loads on every resume, so coming back overwrites unsaved edits with the
         // stored values.
         if (crt_id>=0 ) {
             new call_db(getActivity()).execute();
		 }
         // Reports with code -1 on each resume.
         mReturnM_listener.onMReturn(ITEM_ID, 0, -1, 0, null);
		
	}
	
	
	
	
	
	
	public class call_db extends AsyncTask<String, Void, List_2_ob> {
        /**
         * Held weakly so a pending task does not keep the activity. The result is applied only
         * while the activity exists and is not finishing; a null result leaves the fields as they
         * are.
         */
        private final WeakReference<Activity > activityWeakRef;
        
        public call_db (Activity activity) {
            activityWeakRef = new WeakReference<>(activity);
        }
       
        @Override
        protected List_2_ob doInBackground(String... args) {
           return  mDB_err.get_objeqt(crt_id,par_1);
           
        }

        @Override
        protected void onPostExecute(List_2_ob objeqt) {
            if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing() ) {
                
               if (objeqt != null){
                   cr_object=objeqt;
                   sack_idt();
                   
                 }
                
            }
        }
    }
	
    
    private boolean shemoc (){
    	// A name of only spaces trims to length 0 and is refused with a message.
    	if (ed_txt1.getText().toString().trim().length()==0){
    		Toast.makeText(getActivity(), "შეიყვანეთ დასახელება", Toast.LENGTH_LONG).show();
    		return false;
    	}
		return true;
	}

    
    
	
	@Override
	public void onClick(View v) {
		// In edit mode the tap does nothing until the record has loaded.
		if ( cr_object != null && shemoc() ){
 			cr_object.setName(ed_txt1.getText().toString().trim());
 			cr_object.setEnb1(sw_enbl.isChecked()? 1:0);
			
     		if (crt_id<0){
     			// New records are always stored enabled, whatever the switch shows.
     			cr_object.setEnb1(1);
     			// add_object returns a long id, narrowed to int here; an id above 0 counts as
     			// success.
     			cr_object.setID((int) mDB_err.add_object(cr_object,par_1));
     			crt_id=cr_object.getID();
     			if (cr_object.getID() > 0) {
     				mReturnM_listener.onMReturn(ITEM_ID, 0,1, 0, cr_object);
     				Toast.makeText(getActivity(), "მონაცემები დაემატა" , Toast.LENGTH_LONG).show();
                	
                 }else {
                	Toast.makeText(getActivity(), "შეცდომა! ჩანაწერი არ დაემატა" , Toast.LENGTH_LONG).show();	
                 }
     		}else {
 		    	// update_object returns a count; above 0 means the record was saved.
 		    	if (mDB_err.update_object(cr_object,par_1)>0){
 		    		mReturnM_listener.onMReturn(ITEM_ID, 0,2, 0, cr_object);
 		    		Toast.makeText(getActivity(), "მონაცემები შეინახა" , Toast.LENGTH_LONG).show();
 		    		
 		    	}else {
 		    		Toast.makeText(getActivity(), "შეცდომა! ჩანაწერი არ განახლდა" , Toast.LENGTH_LONG).show();
 		    	}
     		}
     		
			
		}
	}


	
	private void sack_idt() {
	   ed_txt1.setText(cr_object.getName());
	   // The switch is on only when enb1 is exactly 1.
	   sw_enbl.setChecked(cr_object.getEnb1()==1 ? true:false);
	   
	  }


}

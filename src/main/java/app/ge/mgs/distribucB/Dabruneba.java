/*
 * Hosts a list fragment and a detail fragment for records read from the local database. On every
 * creation a background task fetches the records, and a non-empty result is shown as the list, the
 * root content. Picking a list item opens a detail fragment on the back stack and remembers the
 * item's position. The detail fragment reports back through ButtonClick, either to start
 * New_Dabrun for the record or to write a changed record into the in-memory list at that position.
 * A list that arrives after the state was saved waits until onResume reloads it.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.fragment.Dabrun_det_fr;
import app.ge.mgs.distribucB.fragment.Dabrun_sia_fr;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Dabruneba  extends FragmentActivity implements  Dabrun_sia_fr.onZ_SiaClickListener, Dabrun_det_fr.onZ_ButtonClickListener  {
	    DB_zedd mDB_zedd;
		/**
		 * Filled by call_db and passed as parcels to the list fragment; ButtonClick writes back
		 * into it by index.
		 */
		ArrayList<Cur_zedd_ob> zedd_list = new ArrayList<Cur_zedd_ob>();
		private Fragment cur_Fragment;
	    private Dabrun_det_fr mDabrun_det_fr;
	    private Dabrun_sia_fr mDabrun_sia_fr;
		/**
		 * Position given by the last siaClick, and -1 until an item is picked.
		 */
		private int pozz11=-1;
		// Set when a list loaded after the state was saved, which cannot be shown; onResume loads it again.
		private boolean fl_sack;
    @Override    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_mtavari);
        mDB_zedd = new DB_zedd(this);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation, fragments restored by the FragmentManager are found again by tag, and the
        // database is queried as on a fresh start, whose list then replaces them.
        if (savedInstanceState != null) { 
		    // The detail fragment becomes current only if the saved key names it and the
		    // FragmentManager still holds it under that tag.
		    if (savedInstanceState.containsKey("content") && savedInstanceState.getString("content").equals("Dabrun_det_fr")&& fragmentManager.findFragmentByTag("Dabrun_det_fr")!= null) {
		        setFragmentTitle(R.string.S_dabrun_zedds);
		        cur_Fragment = fragmentManager.findFragmentByTag("Dabrun_det_fr");
		    }
		    
		    // Checked second, so a restored list fragment takes precedence as cur_Fragment over a
		    // restored detail fragment.
		    if (fragmentManager.findFragmentByTag("Dabrun_sia_fr")!= null) {
		    	mDabrun_sia_fr = (Dabrun_sia_fr)fragmentManager.findFragmentByTag("Dabrun_sia_fr");
			    cur_Fragment = mDabrun_sia_fr;
		    }
        }
        sack1();
    }
    @Override
    public void ButtonClick(Cur_zedd_ob zedd,int kod) {
		// kod 1 opens New_Dabrun with the record's id and key; kod -5 replaces the record at the
		// position stored by siaClick.
		if (kod==1){
			Intent i = new Intent(Dabruneba.this, New_Dabrun.class);
			i.putExtra("key_zd", zedd.getId1());
			i.putExtra("key_m", zedd.getKey_m());
			startActivity(i);
		}
    	if (kod==-5) zedd_list.set(pozz11, zedd);

    }
    @Override
    public void siaClick(Cur_zedd_ob zedd, int pozz, int type,int pozz1) {		
		Bundle z_args = new Bundle();
		z_args.putParcelable("zedd", zedd); 
    	mDabrun_det_fr = new Dabrun_det_fr();
    	mDabrun_det_fr.setArguments(z_args);
        setFragmentTitle("ზედნ. №" + zedd.getZd_nom1());
        switchContent(mDabrun_det_fr, "Dabrun_det_fr");
        pozz11=pozz1;
    }
    
    private void sack_sia(){
    	// Committing a fragment transaction after the state is saved throws, so the list is
    	// deferred through fl_sack.
    	if (getSupportFragmentManager().isStateSaved()) { fl_sack = true; return; }
    	Bundle s_args = new Bundle();
    	s_args.putParcelableArrayList("zedds", zedd_list);
    	mDabrun_sia_fr = new Dabrun_sia_fr();
    	mDabrun_sia_fr.setArguments(s_args);
        setFragmentTitle(R.string.app_name);
        switchContent(mDabrun_sia_fr, "Dabrun_sia_fr");
    }
    private void sack1(){ 
        new call_db(this).execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fl_sack) { fl_sack = false; sack1(); }
    }
    
    public void switchContent(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.popBackStackImmediate());
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();                               
            transaction.replace(R.id.content_frame, fragment, tag);       
            // Only detail fragments go on the back stack, so Back from a detail returns to the
            // list.
            if (!(fragment instanceof Dabrun_sia_fr)){
            	transaction.addToBackStack(tag);
            }
            transaction.commit();
            cur_Fragment = fragment;
            
        }
    }
   
    
    protected void setFragmentTitle(int resourseId) {
        setTitle(resourseId);
        getActionBar().setTitle(resourseId);
    }
   
    protected void setFragmentTitle(String title) {
        setTitle(title);
        getActionBar().setTitle(title);
    }
    
    public class call_db extends AsyncTask<String, Void,ArrayList<Cur_zedd_ob>>{
    	    private final WeakReference<Activity> activityWeakRef;
		    public call_db(Activity context){
		    	activityWeakRef = new WeakReference<Activity>(context);
		    }
    	
    	  @Override
    	  protected ArrayList<Cur_zedd_ob> doInBackground(String... sss) {
    		  // Runs off the main thread and reaches the database through the enclosing activity.
    		  return mDB_zedd.getZedds(5);
    	  }
    	 
    	  @Override
    	  protected void onPostExecute(ArrayList<Cur_zedd_ob> zedd_l) {
    		// Returns when the activity is gone or finishing, so no fragment is switched on a dead
    		// screen.
    		if (activityWeakRef == null ||activityWeakRef.get() == null ||	  activityWeakRef.get().isFinishing()) return;
    		  // Assigned even when the result is null or empty, so the earlier list is replaced
    		  // either way.
    		  zedd_list=zedd_l;
    		  if (zedd_l !=null){
	    		   // An empty result only shows a toast and leaves the current content unchanged;
	    		   // a non-empty one is shown as the list.
	    		   if (zedd_l.size()==0) {  
	    			Toast.makeText(Dabruneba.this, "ჩანაწერები ვერ მოინახა", Toast.LENGTH_LONG).show();
	    		   } else {	
	    				sack_sia();
	    		   }	 
    		  }
        }
    }  
   
}

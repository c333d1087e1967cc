/*
 * Lists objects of the category picked by the par_1 intent extra and edits them in a detail
 * fragment. par_1 chooses the title, is the category passed to DB_err.get_objeqts, and is handed
 * to both fragments. call_db loads the list in the background, and sack_sia wraps it in a new
 * Sia_1, deferring through fl_sack to onResume when state is saved. The fragments report back
 * through onMReturn: Sia_1 announces it is showing or asks to open an item in Det_1, and Det_1
 * announces itself or asks for a reload, which replaces it with a fresh list. The add menu item
 * opens Det_1 with objectID -1.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.fragment.Det_1;
import app.ge.mgs.distribucB.fragment.Sia_1;
import app.ge.mgs.distribucB.interf.ReturnM_listener;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Registrac_1 extends FragmentActivity implements ReturnM_listener {
	
	private Fragment cur_Fragment;
	private Det_1 mDet_1;
	private Sia_1 mSia_1;
	private DB_err mDB_err;
	ArrayList <List_2_ob> mobjects = new ArrayList<List_2_ob>();
	
	private int par_1;
	private String title1;
	// Set when a list loaded after the state was saved, which cannot be shown; onResume loads it again.
	private boolean fl_sack;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_mtavari);
		
		// getExtras() must not be null here, so the activity has to be started with extras.
		par_1 = getIntent().getExtras().getInt("par_1", 0);
		// A par_1 outside 1 to 4, including the default 0, matches no case and leaves title1 null.
		switch (par_1) {
        case 1: title1 = "რეგიონი";
        break;     
        case 2: title1 = "ობიექტის ტიპი";
        break;   
        case 3: title1 = "საქონლის ჯგუფი";
        break; 
        case 4: title1 = "საქონლის დაჯგუფება";
        break; 

	    }
		
		mDB_err = new DB_err(this);
		
		FragmentManager fragmentManager = getSupportFragmentManager();

		if (savedInstanceState != null) { 
			if (savedInstanceState.containsKey("content")) {
				String tagz = savedInstanceState.getString("content");
				if (tagz.equals("Det_1")) {
				    if (fragmentManager.findFragmentByTag("Det_1") != null) {
					     setFragmentTitle(title1);
				         cur_Fragment = fragmentManager.findFragmentByTag("Det_1");
				    }
				}
			} 
		    if(fragmentManager.findFragmentByTag("Sia_1") != null){
			  mSia_1 = (Sia_1) fragmentManager.findFragmentByTag("Sia_1");
			  // A restored fragment is a new instance, so its listener must be set again for
			  // onMReturn to be reached.
			  mSia_1.setMreturn(this);
			  cur_Fragment = mSia_1;
			}
		    // Restored fragments report back on resume, before the reload below replaces them.
		    if (fragmentManager.findFragmentByTag("Det_1") != null) {
			  mDet_1 = (Det_1) fragmentManager.findFragmentByTag("Det_1");
			  mDet_1.setMreturn(this);
			}
		}
		// Recreation loads the list as a fresh start does. par_1 becomes arg0[0] in doInBackground.
		new call_db(Registrac_1.this).execute(par_1);
		
	}
	
	protected void onResume() {
		super.onResume();
		// The flag is cleared first so the reload can defer again if state is saved once more.
		if (fl_sack) { fl_sack = false; new call_db(Registrac_1.this).execute(par_1); }
	}
	
	protected void setFragmentTitle(String title) {
		setTitle(title);
		getActionBar().setTitle(title);
	}
	
	private void sack_sia() {
		if (getSupportFragmentManager().isStateSaved()) { fl_sack = true; return; }
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("objeqts", mobjects);
		// The category travels with the list so Sia_1 gets the same par_1 as the query.
		bundle.putInt("par_1", par_1);
		mSia_1 = new Sia_1();
        mSia_1.setArguments(bundle);
        mSia_1.setMreturn(this);
        setFragmentTitle(title1);
        switchContent(mSia_1, "Sia_1");
	}
	
	public void switchContent(Fragment fragment, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager(); 
        while (fragmentManager.popBackStackImmediate());
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, fragment, tag);
			if (!(fragment instanceof Sia_1)) {
				transaction.addToBackStack(tag);
			}
			transaction.commit();
			cur_Fragment = fragment;
		}
	}
	

	@Override
	public void onMReturn(String opp, int calling_id, int return_id, int errNumber, Object clazz) {
        // == compares references, so the fragments must pass these exact string literals for a
        // match.
        if (opp == "Sia_1") {   		     
		         switch (return_id) {
		         // -1 means the fragment has become visible, so the current fragment and menu are
		         // updated; 2 opens the tapped item; other codes are ignored.
		         case -1 : 	
		        	                          cur_Fragment = mSia_1; 
		        	                          invalidateOptionsMenu(); 
		                                      break; 
		                                      
		         case 2 :  
		        	  				      List_2_ob cob = (List_2_ob)clazz;
		        	                      Bundle bundle = new Bundle();
        		                          bundle.putInt("objectID", cob.getID());
        		                          bundle.putInt("par_1", par_1);
        		                          mDet_1 = new Det_1();
        		                          mDet_1.setArguments(bundle);
        		                          mDet_1.setMreturn(this);
        		                          // The detail title shows the selected object's ID, for
        		                          // example "17".
        		                          setFragmentTitle("" + cob.getID());
        		                          switchContent(mDet_1, "Det_1"); 
        		                          break;
		        	 
                 }   
        } else if (opp == "Det_1") { 
        	     if (return_id == -1) {  
        	    	 cur_Fragment = mDet_1;
        	    	 invalidateOptionsMenu();
        	     } else {
        	    	 // Any code other than -1 reloads the list; the new Sia_1 then pops Det_1 off
        	    	 // the back stack.
        	    	 new call_db(Registrac_1.this).execute(par_1);
        	     }
        }  
	}
	

	
	@Override
	public boolean onPrepareOptionsMenu(Menu    menu) { 
		menu.clear();
	    MenuInflater inflater = getMenuInflater();
	         inflater.inflate(R.menu.menu_1, menu);
	    // The add action is shown only while the list is current.
	    if (cur_Fragment == mSia_1) { 
	        MenuItem dmenu = menu.findItem(R.id.action_add);
	                 dmenu.setVisible(true); 	          
	    } else { 
	        MenuItem dmenu = menu.findItem(R.id.action_add);
	        dmenu.setVisible(false);
	    }  
	    // The download item from the shared menu is always hidden in this activity.
	    MenuItem dmenu = menu.findItem(R.id.action_chamotvirtva);
        dmenu.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
        if (item.getItemId() == R.id.action_add) {
        	Bundle bundle = new Bundle();
            // -1 is passed instead of a stored ID because the add action has no selected item.
            bundle.putInt("objectID", -1);
            bundle.putInt("par_1", par_1);
            mDet_1 = new Det_1();
            mDet_1.setArguments(bundle);
            mDet_1.setMreturn(this);
            setFragmentTitle("ახალი");
            switchContent(mDet_1, "Det_1"); 
        }
		return true;
	}
	
	private class  call_db  extends AsyncTask<Integer, Void, ArrayList <List_2_ob> > {
		 
		private final WeakReference<Activity> activityWeakRef;

	    public call_db(Activity activity) {
	        this.activityWeakRef = new WeakReference<Activity>(activity);
	    }
	
		@Override
		protected ArrayList <List_2_ob> doInBackground(Integer... arg0) {
			// arg0[0] is the par_1 passed to execute.
			return mDB_err.get_objeqts(arg0[0], false);
		} 
		
		/**
		 * activityWeakRef is not checked here. The result replaces mobjects and sack_sia runs
		 * whenever the task completes; it shows the list only while the state is not saved.
		 */
		@Override
	    protected void onPostExecute(ArrayList <List_2_ob>  obs) {
			mobjects = obs;
			sack_sia();
			
		}
	}

}

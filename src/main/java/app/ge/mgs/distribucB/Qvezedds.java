/*
 * Loads records from DB_zedd on a background task, shows them in a list fragment, and swaps in a
 * detail fragment when a record is tapped. onCreate and each finished server download start
 * call_db; its result replaces zedd_list and, when non-empty, sack_sia builds a new list fragment
 * from it, deferring through fl_sack to onResume if the fragment state is already saved. The
 * detail fragment's buttons either open New_Qvezd with the record's keys or write an edited record
 * back into zedd_list at the position remembered from the last list click. The download menu
 * action appears only while the list fragment is current, and confirming it calls
 * mMGS_ws.Get_tmps_zedds, whose completion arrives in onMGSReturn.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.fragment.Qvez_det_fr;
import app.ge.mgs.distribucB.fragment.Qvez_sia_fr;
import app.ge.mgs.distribucB.interf.MGS_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Qvezedds  extends FragmentActivity implements Qvez_sia_fr.onZ_SiaClickListener , Qvez_det_fr.onZ_ButtonClickListener , MGS_Listener  {
	
	private Qvez_sia_fr mQvez_sia_fr;
	private Qvez_det_fr mQvez_det_fr;
	private Fragment cur_Fragment;
	
	DB_zedd mDB_zedd;
	MGS_WS mMGS_ws;  

    ArrayList <Cur_zedd_ob> zedd_list = new ArrayList<Cur_zedd_ob>();
    
    /**
     * List position of the record last opened from the list, or -1 before any click; ButtonClick
     * with prp -5 writes into zedd_list at this index, so it must be a valid index of the current
     * list.
     */
    private int pozz11 = -1;
    /** Set when a list loaded after the state was saved, which cannot be shown; onResume loads it again. */
    private boolean fl_sack;
	
	@Override
	public void siaClick(Cur_zedd_ob cob, int image_type , int group, int pozz11) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("zedd", cob);
		mQvez_det_fr = new Qvez_det_fr();
	    mQvez_det_fr.setArguments(bundle);
	    setFragmentTitle("ზედნ. №" + cob.getZd_nom1());
	    switchContent(mQvez_det_fr, "Qvez_det_fr");
	    // The position is kept so a later edit reported by the detail fragment replaces the same
	    // slot in zedd_list.
	    this.pozz11 = pozz11;
	}

	@Override
	public void ButtonClick(Cur_zedd_ob cob, int prp) {
 
		// prp 1 opens the editing activity, prp -5 replaces the stored record, and any other value
		// does nothing.
		if (prp == 1) {
			
			// The buyer TIN is passed only when get_sabit_fl returns 1 for this key_m; otherwise
			// key_kl is still put, as an empty string.
			int i_s = mDB_zedd.get_sabit_fl(cob.getKey_m());
			Intent intent =  new Intent(Qvezedds.this, New_Qvezd.class); 
		    intent.putExtra("key_zd", cob.getId1());
		    intent.putExtra("key_m", cob.getKey_m());
		    // key_dg is stored as an int extra, so the receiving activity has to read it as an
		    // int.
		    intent.putExtra("key_dg", (int) cob.getKey_dg());
		    if (i_s == 1) {
		       intent.putExtra("key_kl", cob.getBuyer_tin());
		    } else {
		    	intent.putExtra("key_kl", "");
		    }
		    startActivity(intent);
		} else if (prp == -5){
			zedd_list.set(pozz11, cob);
		}
 
	}

	@Override
	protected void onCreate(Bundle    savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_mtavari);
		
		// Both helpers are created before sack1 because call_db reads mDB_zedd on its worker
		// thread, and setReturn sends web service results to onMGSReturn.
		mDB_zedd =  new DB_zedd(this);
		mMGS_ws = new MGS_WS(this);
		mMGS_ws.setReturn(this);
		
		FragmentManager fragmentManager = getSupportFragmentManager();

		// cur_Fragment is restored from the fragment tags so onPrepareOptionsMenu can tell which
		// fragment is showing before the reload replaces it.
		if (savedInstanceState != null) { 
			if (savedInstanceState.containsKey("content")) {
				String tagz = savedInstanceState.getString("content");
				if (tagz.equals("Qvez_det_fr")) {
				 if (fragmentManager.findFragmentByTag("Qvez_det_fr") != null) {
				
					 setFragmentTitle(R.string.satr_zedds);
				     cur_Fragment = fragmentManager.findFragmentByTag("Qvez_det_fr");
				 }
				}
			} 
		    if(fragmentManager.findFragmentByTag("Qvez_sia_fr") != null){
			  mQvez_sia_fr = (Qvez_sia_fr) fragmentManager.findFragmentByTag("Qvez_sia_fr");
			  cur_Fragment = mQvez_sia_fr;
			}
		}
		// Recreation loads the records as a fresh start does; their list replaces the restored
		// fragments.
		sack1();
	}
	
	private void sack_sia() {
		// After onSaveInstanceState a commit would throw IllegalStateException, so the list is
		// only flagged here and rebuilt from onResume.
		if (getSupportFragmentManager().isStateSaved()) { fl_sack = true; return; }
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("zedds", zedd_list);
		mQvez_sia_fr = new Qvez_sia_fr();
	    mQvez_sia_fr.setArguments(bundle);
	    setFragmentTitle(R.string.app_name);
	    switchContent(mQvez_sia_fr, "Qvez_sia_fr");
	}
	
	private void sack1() {
		new call_db(Qvezedds.this).execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading so a second deferral can set it again.
		if (fl_sack) { fl_sack = false; sack1(); }
	}
	
	public void switchContent(Fragment fragment, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		while (fragmentManager.popBackStackImmediate());
		if (fragment != null) {
			FragmentTransaction transaction =  fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, fragment, tag);
			// Only detail fragments go on the back stack, so Back from a detail returns to the
			// list, while Back from the list leaves the activity.
			if (!(fragment instanceof  Qvez_sia_fr)) {
			  transaction.addToBackStack(tag);
			}
			transaction.commit();
			cur_Fragment = fragment;
		}
	}
	
	
	protected void setFragmentTitle(int resourceId) {
		setTitle(resourceId);
		getActionBar().setTitle(resourceId);
	}

	protected void setFragmentTitle(String title) {
		setTitle(title);
		getActionBar().setTitle(title);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu    menu) { 
		// onPrepareOptionsMenu runs each time the menu is shown; without the clear, every inflate
		// would add the items again.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		     inflater.inflate(R.menu.qvezeds_menu, menu);
		// A reference comparison: it is true only while the list fragment held in mQvez_sia_fr is
		// the one last switched in or restored.
		if (cur_Fragment == mQvez_sia_fr) { 
	        MenuItem dmenu = menu.findItem(R.id.action_cham);
		        dmenu.setVisible(true); 
		} else { 
		    MenuItem dmenu = menu.findItem(R.id.action_cham);
		    dmenu.setVisible(false);
		}  
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_cham){
            satr_dialog("დაადასტურეთ სერვერიდან ზედნადებების ჩამოტვირთვის ბრძანება", "დადასტურება", "გაუქმება");
		}
		// Returns true for every item, including ones not handled here.
		return true;
	}
    
	@Override
	public void onMGSReturn(String method_name, int calling_id, String error_txt, Object result) {
		 // A non-empty error_txt is shown and takes precedence; only a successful Get_tmps_zedds
		 // reloads the list, and other method names are ignored.
		 if (error_txt.length() > 0){
			 Toast.makeText(this, error_txt, Toast.LENGTH_LONG).show();
		 } else if (method_name.equals("Get_tmps_zedds")) {
			 Toast.makeText(this, "ჩამოტვირთვა დასრულდა", Toast.LENGTH_LONG).show();
			 sack1();
		 }
	}
	
	public class call_db extends AsyncTask<String, Void, ArrayList<Cur_zedd_ob>> {
		
		private final WeakReference<Activity> activityWeakRef;

	    public call_db(Activity activity) {
	        this.activityWeakRef = new WeakReference<Activity>(activity);
	    }
		 
		@Override
		protected ArrayList<Cur_zedd_ob> doInBackground(String... arg0) { 
			// Runs on a worker thread and uses the outer activity's database helper.
			return mDB_zedd.getZedds(0);
		}
		
		@Override
	    protected void onPostExecute(ArrayList<Cur_zedd_ob> zedds) {
			// The result is applied only while the activity still exists and is not finishing.
			if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
				            // zedd_list takes the result even when it is null; a null result shows
				            // nothing, and an empty one shows a toast and leaves the current
				            // fragment as it is.
				            zedd_list = zedds;
				            if (zedds != null) {
				            if (zedds.size() == 0) {
				               Toast.makeText(Qvezedds.this, "ჩანაწერები ვერ მოინახა", Toast.LENGTH_LONG).show();
				            } else {
				               sack_sia();
				            } 
				           }
			} 
		}
	}

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
		        // Only the positive button acts; the negative button shares this listener but
		        // falls through and just closes the dialog.
		        switch (which) {
		        case DialogInterface.BUTTON_POSITIVE:
		        	mMGS_ws.Get_tmps_zedds();  
		            break;
		        }
		    }
		};

		public void satr_dialog(String satr, String pParam1, String pParam2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(satr)
		           .setPositiveButton(pParam1, dialogClickListener)
			       .setNegativeButton(pParam2, dialogClickListener).show();
		}

}

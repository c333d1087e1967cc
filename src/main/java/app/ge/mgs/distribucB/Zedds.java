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

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.fragment.Zedd_det_fr;
import app.ge.mgs.distribucB.fragment.Zedd_sia_fr;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hosts the list (Zedd_sia_fr) and the detail (Zedd_det_fr) of the internal-transport waybills
 * kept on the device. Editing goes to New_Zednadebi.
 */
public class Zedds    extends FragmentActivity implements Zedd_sia_fr.onRT_SiaClickListener, Zedd_det_fr.onZ_ButtonClickListener
{
	DB_err mDB_err;
	ArrayList<Cur_zedd_ob> zedd_list = new ArrayList<Cur_zedd_ob>();
	private int pozz11=-1;
	/**
	 * MainActivity's "type" 1 (internal transport on RS) is the local document kind 14, the one
	 * New_Zednadebi and RsGe_my.save_waybill use for these waybills.
	 */
	private int par_1=14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_mtavari);
		mDB_err = new DB_err(this);
		// On recreation the FragmentManager restores the shown fragments itself.
		if (savedInstanceState == null) {
			sack1();
		}
	}

	@Override
	public void siaClick(Cur_zedd_ob zedd, int party, int url1, int cur_pos) {
		Bundle z_args = new Bundle();
		z_args.putParcelable("zedd", zedd);
		z_args.putInt("par_1", par_1);
		Zedd_det_fr mZedd_det_fr = new Zedd_det_fr();
		mZedd_det_fr.setArguments(z_args);
		setFragmentTitle("ზედნ. №" + zedd.getZd_nom1());
		switchContent(mZedd_det_fr, Zedd_det_fr.ITEM_ID);
		// Remembers the list position so a later -5 callback updates the same entry.
		pozz11=cur_pos;
	}

	@Override
	public void ButtonClick(Cur_zedd_ob zedd, int cel) {
		if (cel==1){
			Intent i = new Intent(Zedds.this, New_Zednadebi.class);
			i.putExtra("par_1", par_1);
			// New_Zednadebi reads key_zd with getLong.
			i.putExtra("key_zd", zedd.getId1());
			startActivity(i);
		}
		// Writes the reloaded record back at the position of the last siaClick.
		if (cel==-5 && pozz11>=0) zedd_list.set(pozz11, zedd);
	}

	private void sack_sia(){
		Bundle s_args = new Bundle();
		s_args.putParcelableArrayList("zedds", zedd_list);
		s_args.putInt("par_1", par_1);
		Zedd_sia_fr mZedd_sia_fr = new Zedd_sia_fr();
		mZedd_sia_fr.setArguments(s_args);
		setFragmentTitle(R.string.app_name);
		switchContent(mZedd_sia_fr, "Zedd_sia_fr");
	}

	private void sack1(){
		new call_db(this).execute("");
	}

	public void switchContent(Fragment fragment, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		while (fragmentManager.popBackStackImmediate());
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, fragment, tag);
			// The list is kept off the back stack, so Back from the detail returns to it.
			if (!(fragment instanceof Zedd_sia_fr)){
				transaction.addToBackStack(tag);
			}
			transaction.commit();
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
			return mDB_err.get_zedds(par_1);
		}

		@Override
		protected void onPostExecute(ArrayList<Cur_zedd_ob> zedd_l) {
			if (activityWeakRef.get() == null || activityWeakRef.get().isFinishing()) return;
			zedd_list=zedd_l;
			if (zedd_l.size()==0) {
				Toast.makeText(Zedds.this, "ჩანაწერები ვერ მოინახა", Toast.LENGTH_LONG).show();
			} else {
				sack_sia();
			}
		}
	}
}

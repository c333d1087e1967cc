/*
 * Shows the goods list for code 5 or 6 and lets the user add or edit items. Each load runs
 * call_db, which fetches the objects for par_1, and then call_elements three times, once for each
 * of the three element lists, before sack_sia shows them in Sia_4_fr. The add action and the edit
 * callback both open Goods_add_fr with the three lists. When the editor reports any result other
 * than -1, or bar codes are fetched, the whole load runs again. The fields mobjects, the three
 * lists, rt_vrt1 and fl_sack are shared across these asynchronous steps, and cur_Fragment decides
 * which menu actions show.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.content.SharedPreferences;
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

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.fragment.Goods_add_fr;
import app.ge.mgs.distribucB.fragment.Sia_4_fr;
import app.ge.mgs.distribucB.interf.ReturnM_listener;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.List_1_ob;
import app.ge.mgs.distribucB.ob.List_4_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fragments report back through onMReturn, and RsGe_my reports back through onRsGeReturn.
 */
public class Registrac_4 extends FragmentActivity implements ReturnM_listener,RsGe_Listener{
    /**
     * onPrepareOptionsMenu compares this by identity with mSia_4_fr to choose the visible actions.
     */
    private Fragment cur_Fragment;
    Sia_4_fr mSia_4_fr;
    /**
     * Each call_db result replaces this list, and sack_sia hands it to Sia_4_fr under the key
     * "objeqts".
     */
    ArrayList<List_4_ob> mobjects = new ArrayList<List_4_ob>();
    ArrayList<List_1_ob> mList_1_obs1 = new ArrayList<List_1_ob>();//ერთეულები
    /**
     * Filled by call_elements(2) and passed to the editor as "pr_jg"; list 3 goes the same way as
     * "pr_dg", and list 1 as "units".
     */
    ArrayList<List_1_ob> mList_1_obs2 = new ArrayList<List_1_ob>();
    ArrayList<List_1_ob> mList_1_obs3= new ArrayList<List_1_ob>();
    private DB_err mDB_err;
    private RsGe_my mRsGe_my;
    private SharedPreferences pref;
    private int par_1;
    private String title1;
    /**
     * True only for code 6, and it gates the bar-code action in the menu.
     */
    private boolean vz_cham;
    private int rt_vrt1;// index of the element list being loaded
    private boolean fl_sack;// a list loaded after the state was saved, which cannot be shown; onResume loads it again
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_mtavari);
        Bundle b = getIntent().getExtras();
        // Any code other than 5 or 6 leaves title1 unset and skips the element lists, so call_db
        // goes straight to sack_sia.
        par_1 = b.getInt("par_1",0);
        pref = getSharedPreferences("My_settings", MODE_PRIVATE);
        switch (par_1) {
            case 5: {
                title1 = "საქონელი";
                break;
            }
            case 6: {
                title1 = "შიგა გადაზ. საქონელი";
                break;
            }
        }
        vz_cham = par_1 == 6;
        mDB_err = new DB_err(Registrac_4.this);
        mRsGe_my = new RsGe_my(Registrac_4.this);
        // Registers this activity so the get_bar_codes result comes back through onRsGeReturn.
        mRsGe_my.setReturn(this);
        FragmentManager fm = getSupportFragmentManager();
        // On recreation the restored fragments get their listener back, and the load chain runs as
        // on a fresh start, because only it fills mobjects and the three element lists.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("content")) {
                String tag = savedInstanceState.getString("content");
                if (par_1 == 5 || par_1 == 6) {
                    // The editor's title is restored only when the saved tag names it and the
                    // fragment still exists.
                    if (tag.equals("Goods_add_fr") && fm.findFragmentByTag("Goods_add_fr") != null) {
                        setFragmentTitle(title1);
                        cur_Fragment = fm.findFragmentByTag("Goods_add_fr");
                    }
                }
            }

            if (fm.findFragmentByTag("Sia_4_fr") != null){
                cur_Fragment = mSia_4_fr= (Sia_4_fr) fm.findFragmentByTag("Sia_4_fr");
                mSia_4_fr.setMreturn(this);
            }
            if (fm.findFragmentByTag("Goods_add_fr") != null)
                ((Goods_add_fr) fm.findFragmentByTag("Goods_add_fr")).setMreturn(this);
        }
        // This begins the chain call_db, then call_elements(1), (2) and (3), then sack_sia.
        new call_db(Registrac_4.this).execute(par_1);

    }
    /**
     * The menu is rebuilt from scratch on each call, so invalidateOptionsMenu is how the other
     * methods change which actions show.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_1, menu);

        if (cur_Fragment==mSia_4_fr){
            menu.findItem(R.id.action_add).setVisible(true);
            menu.findItem(R.id.action_chamotvirtva).setVisible(vz_cham);
        }
        else{
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_chamotvirtva).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle presses on the action bar items
        switch (menuItem.getItemId()) {
            case R.id.action_add:
                Bundle b = new Bundle();
                if (par_1==5||par_1==6){
                    // An id of -1 marks a new item, while the edit path in onMReturn passes the
                    // chosen item's getID().
                    b.putLong("goods_id", -1);
                    b.putInt("par_1", par_1);
                    b.putParcelableArrayList("units", mList_1_obs1);
                    b.putParcelableArrayList("pr_jg", mList_1_obs2);
                    b.putParcelableArrayList("pr_dg", mList_1_obs3);
                    Goods_add_fr goods_fr= new Goods_add_fr();
                    goods_fr.setArguments(b);
                    goods_fr.setMreturn(this);
                    setFragmentTitle("ახალი საქონელი");
                    switchContent(goods_fr, "Goods_add_fr");
                }
                return true;
            case R.id.action_chamotvirtva:
              // The result arrives later in onRsGeReturn under "get_bar_codes"; this case then
              // falls through to default, which also returns true.
              mRsGe_my.get_bar_codes();
            default:
                return true;
        }
    }
    protected void setFragmentTitle(String title) {
        setTitle(title);
        getActionBar().setTitle(title);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fl_sack) {
            fl_sack = false;
            // The whole chain runs again rather than sack_sia alone, so the objects and all three
            // element lists are fetched anew.
            new call_db(Registrac_4.this).execute(par_1);
        }
    }

    public void switchContent(Fragment fragment, String tag) {

        FragmentManager fm = getSupportFragmentManager();
        // The back stack is emptied first, so at most one editor sits above the list. Example:
        // with an editor stacked, opening another pops the first one before it is replaced.
        while (fm.popBackStackImmediate())
            ;
        if (fragment != null) {
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag);
            // The list is never added to the back stack, so Back from an editor returns to the
            // list, and Back from the list leaves the activity.
            if (!(fragment instanceof Sia_4_fr)) {
                ft.addToBackStack(tag);
            }
            ft.commit();
            // This is set at once, even though commit() applies the transaction later.
            cur_Fragment = fragment;
        }

    }

    private void sack_sia() {
        // Committing a transaction after the state has been saved would throw
        // IllegalStateException, so the display is deferred to onResume.
        if (getSupportFragmentManager().isStateSaved()) {
            fl_sack = true;
            return;
        }
        Bundle b = new Bundle();
        b.putParcelableArrayList("objeqts", mobjects);
        b.putInt("par_1", par_1);
        // A fresh fragment is built on each load, so it always receives the current mobjects.
        mSia_4_fr = new Sia_4_fr();
        mSia_4_fr.setArguments(b);
        mSia_4_fr.setMreturn(this);
        setFragmentTitle(title1);
        switchContent(mSia_4_fr, "Sia_4_fr");

    }

    @Override
    public void onMReturn(String talkZr, int par1, int par2, int par3, Object _listO) {

        if (talkZr == "Sia_4_fr") {
            if (par2 == -1) {
                cur_Fragment = mSia_4_fr;
                invalidateOptionsMenu();
            } else {
                if (par2 == 2) {
                    // edit
                    List_4_ob ls = (List_4_ob) _listO;
                    Bundle b = new Bundle();
                    b.putLong("goods_id", ls.getID());
                    b.putInt("par_1", par_1);
                    b.putParcelableArrayList("units", mList_1_obs1);
                    b.putParcelableArrayList("pr_jg", mList_1_obs2);
                    b.putParcelableArrayList("pr_dg", mList_1_obs3);
                    Goods_add_fr goods_fr= new Goods_add_fr();
                    goods_fr.setArguments(b);
                    goods_fr.setMreturn(this);
                    // The editor's title is the item's id as text.
                    setFragmentTitle("" + ls.getID());
                    switchContent(goods_fr, "Goods_add_fr");
                }
            }
        } else {
            if (talkZr == "Goods_add_fr") {
                // -1: the editor is showing (switchContent made it current), so the menu is rebuilt
                // for it, as Registrac_1 does for Det_1. Any other par2 reruns the full load chain.
                if (par2 == -1) {
                    invalidateOptionsMenu();
                }
                else{
                    // reload the list
                    new call_db(Registrac_4.this).execute(par_1);

                }
            }
        }
    }
        @Override
        public void onRsGeReturn(String thisAct, int resultCode, String err_str, Object _response) {
            switch (thisAct) {
                case ("get_bar_codes"): {
                    if (err_str.length() == 0) {
                        Toast.makeText(Registrac_4.this, (String) _response, Toast.LENGTH_LONG).show();

                        new call_db(Registrac_4.this).execute(par_1);
                        break;
                    } else {
                        Toast.makeText(Registrac_4.this, err_str, Toast.LENGTH_LONG).show();

                        break;
                    }
                }
            }
        }
    /**
     * The query runs on a background thread, and onPostExecute continues the chain on the UI
     * thread.
     */
    private class call_db extends AsyncTask<Integer, Void, ArrayList<List_4_ob>> {
        private final WeakReference<Activity> activityWeakRef;
        public call_db(Activity context){
            this.activityWeakRef = new WeakReference<>(context);
        }

        protected ArrayList<List_4_ob> doInBackground(Integer...args) {
           return mDB_err.get_4_objeqts(args[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<List_4_ob> _listObjects) {
            mobjects = _listObjects;
            if (par_1==5||par_1==6){
                // rt_vrt1 must be set before the first call_elements, because its onPostExecute
                // reads rt_vrt1, not its argument, to know which list it loaded.
                rt_vrt1=1;
               new call_elements(Registrac_4.this).execute(1);
            }
            else sack_sia();
        }
    }
    /**
     * Stores the loaded list, advances rt_vrt1 and starts the next step. Example: with par1 1, it
     * stores list 1, sets rt_vrt1 to 2 and runs call_elements(2); with par1 3, it stores list 3,
     * sets rt_vrt1 to 4 and calls sack_sia.
     */
    private void sack_1_sia(ArrayList<List_1_ob> _retobjects,int par1) {
        rt_vrt1 = par1 + 1;
        switch (par1) {
           case 1: {
                mList_1_obs1 = _retobjects; // ერთეულები
                break;
            }
            case 2: {
                mList_1_obs2 = _retobjects;
                break;
            }
            case 3: {
                mList_1_obs3 = _retobjects;
                break;
            }

        }
        // Values 1 and 2 start the next load, and 3 ends the chain; the switch ignores any other
        // value.
        if (par1 < 3) {
            new call_elements(Registrac_4.this).execute(rt_vrt1);
        } else {
            sack_sia();
        }
    }

    private class call_elements extends AsyncTask<Integer, Void, ArrayList<List_1_ob>> {
        private final WeakReference<Activity> activityWeakRef;
        public call_elements(Activity context){
            this.activityWeakRef = new WeakReference<>(context);
        }

        protected ArrayList<List_1_ob> doInBackground(Integer...args) {
            return  mDB_err.get_elements(args[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<List_1_ob> _listObjects) {
             // Passes rt_vrt1, which sack_1_sia and call_db set before each execute, so the result
             // lands in the matching list.
             sack_1_sia(_listObjects, rt_vrt1);
        }
    }




}

/*
 * Hosts the client screen. At start it loads clients from DB_zedd, then two element lists from
 * DB_err, one async task after another, and shows them in a list fragment in content_frame. Clicks
 * from the list and detail fragments arrive through siaClick and ButtonClick, which set the
 * current client cr_kkl and cur_Fragment, and every later action reads cr_kkl. Those actions open
 * dialogs or start other activities, chosen by the static key_dg_fl flag. Web-service results
 * return through onMGSReturn, and the options menu follows whichever fragment is current.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.dialog.Gadaxda_df;
import app.ge.mgs.distribucB.dialog.Goods_dg_df;
import app.ge.mgs.distribucB.dialog.Momc_kt2_df;
import app.ge.mgs.distribucB.dialog.Region_df;
import app.ge.mgs.distribucB.fragment.Klient_det_fr;
import app.ge.mgs.distribucB.fragment.Klients_sia_fr;
import app.ge.mgs.distribucB.interf.MGS_Listener;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucB.ob.List_1_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Klients extends FragmentActivity implements Klients_sia_fr.onK_SiaClickListener,
        Klient_det_fr.onK_ButtonClickListener, MGS_Listener,
        Gadaxda_df.GadaxdaDialogFragmentListener {
    /**
     * Fragment last put on screen or reported active; the options menu and update_fragment compare
     * it with the list and detail fragments by reference.
     */
    private Fragment cur_Fragment;
    FragmentManager fragmentManager;
    /**
     * Step counter of the element-loading chain: call_db sets it to 4, and each sack_1_sia call
     * raises it by one until it reaches 6.
     */
    private int rt_vrt1;
    ArrayList<Klient_ob> klients_list = new ArrayList<>();
    /**
     * Element lists passed in the arguments of every detail fragment; mList_1_rg is also passed to
     * the list fragment.
     */
    ArrayList<List_1_ob> mList_1_kt2 = new ArrayList<>();
    ArrayList<List_1_ob> mList_1_rg = new ArrayList<>();

    /**
     * Client that every menu action, dialog and launched activity works on; most paths read it
     * without a null check, so a client must be chosen first.
     */
    public Klient_ob cr_kkl;

    DB_zedd mDB_zedd;
    DB_err mDB_err;
    SharedPreferences pref;
    /**
     * Static, so it is shared by all instances; onCreate reads it from the "saq_dg" preference,
     * and it picks dialogs over activities in run_gadaxda, run_dabr and run_qvez.
     */
    static boolean key_dg_fl;
    /**
     * Tells the shared confirm-dialog listener which action a positive answer runs; only 1
     * (delete) is handled.
     */
    private int cnt_dg_mn1;
    private Klients_sia_fr mKlients_sia_fr;
    private Klient_det_fr mKlients_det_fr;
    private MGS_WS mMGS_WS;
    /** Set when the list was loaded after the state was saved, so it could not be shown; onResume loads it again. */
    private boolean fl_sack;


    @Override
    public void siaClick(Klient_ob kkl1, int key_vrt, int _key_btn, int key_1) {
        if (kkl1 != null)
            cr_kkl = kkl1;
        if (_key_btn == -1) {
            cur_Fragment = mKlients_sia_fr;
            invalidateOptionsMenu();
        } else if (_key_btn == 2) {
            Bundle bndg = new Bundle();
            bndg.putLong("klient", kkl1.getID());
            bndg.putParcelableArrayList("kat2", mList_1_kt2);
            bndg.putParcelableArrayList("regioni", mList_1_rg);
            mKlients_det_fr = new Klient_det_fr();
            mKlients_det_fr.setArguments(bndg);
            setFragmentTitle(""+kkl1.getID());
            switchContent(mKlients_det_fr, "Klient_det_fr");
        } else if (_key_btn == 1) {
            if (key_vrt == 5) {
                cnt_dg_mn1 = 1;
                // The answer is handled in dialogClickListener, which reads cnt_dg_mn1 to know
                // this is a delete.
                satr_dialog("დაადასტურეთ წაშლის ბრძანება", "კი", "არა");
            }
        } else if (_key_btn == -5)
            run_gadaxda();
        else if (_key_btn == -6)
            run_qvez();
        else if (_key_btn == -7)
            run_dabr();
        else if (_key_btn == -9) {
            Intent rw1 = new Intent(Klients.this, Satransp_rs.class);
            rw1.putExtra("type", 0);
            rw1.putExtra("key_kl", cr_kkl.getSn());
            startActivity(rw1);
        } else if (_key_btn == -10)
            mMGS_WS.Get_Brunva_mk(cr_kkl.getID());
    }

    @Override
    public void ButtonClick(Klient_ob k1, int key_btn) {
        if (key_btn == -1) {
            cur_Fragment = mKlients_det_fr;
            invalidateOptionsMenu();
        }
        else if (key_btn == 1) {
            cr_kkl = k1;
            Klients_sia_fr.rd_vrt7 = 1;
            Klients_sia_fr.cl_stat1 = k1;
        } else if (key_btn == 2) {
            cr_kkl = k1;
            Klients_sia_fr.rd_vrt7 = 2;
        }
        else if (key_btn == 3){
            Region_df newFragment = new Region_df();
            newFragment.show(fragmentManager, "Momc_kt2_df");
        } else if (key_btn == 4) {
            Momc_kt2_df newFragment = new Momc_kt2_df();
            newFragment.show(fragmentManager, "Momc_kt2_df");
        } else if (key_btn == -2) {
            cur_Fragment = mKlients_det_fr;
            cr_kkl = k1;
        }
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Negative answers fall through with no action. After a delete succeeds, call_db
            // reruns the whole load chain, which rebuilds the list fragment without the removed
            // client.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (cnt_dg_mn1 == 1) {
                    int key1 = mDB_zedd.delete_klient(cr_kkl.getID());
                    if (key1 > 0) {
                        Toast.makeText(Klients.this, "ჩანაწერი წაიშალა", Toast.LENGTH_LONG).show();
                        new Klients.call_db(Klients.this).execute("");
                    } else if (key1 == -1) {
                        Toast.makeText(Klients.this, "ჩანაწერის წაშლა დაუშვებელია. ის გამოყენებულია ჩანაწერებში", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(Klients.this, "ჩანაწერის წაშლა ვერ მოხერხდა", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    public void satr_dialog(String msg, String btn_1, String btn_2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(btn_1, dialogClickListener).setNegativeButton(btn_2, dialogClickListener).show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and inflated again on each call, so visibility set here never carries over from
        // the last fragment.
        menu.clear();
        getMenuInflater().inflate(R.menu.klients, menu);

        if (cur_Fragment == mKlients_sia_fr) {
            menu.findItem(R.id.action_dabr).setVisible(false);
            menu.findItem(R.id.action_add).setVisible(true);
            menu.findItem(R.id.action_pay).setVisible(false);
            menu.findItem(R.id.action_n_qvez).setVisible(false);
        } else {
            // When the "dabr_knt" preference is true, the action_dabr item stays hidden even on
            // the detail screen.
            if (pref.getBoolean("dabr_knt", false))
                menu.findItem(R.id.action_dabr).setVisible(false);
            else
                menu.findItem(R.id.action_dabr).setVisible(true);
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_pay).setVisible(true);
            menu.findItem(R.id.action_n_qvez).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_add:
                Bundle bnd = new Bundle();
                // An ID of -1 opens the detail fragment for a new client instead of an existing
                // one.
                bnd.putLong("klient", -1);
                bnd.putParcelableArrayList("kat2", mList_1_kt2);
                bnd.putParcelableArrayList("regioni", mList_1_rg);
                mKlients_det_fr = new Klient_det_fr();
                mKlients_det_fr.setArguments(bnd);
                setFragmentTitle("ახალი კლ.");
                switchContent(mKlients_det_fr, "Klient_det_fr");
                return true;
            case R.id.action_n_qvez:
                if (cr_kkl != null && cr_kkl.getID() > 0) {
                    // Example: with "serv" true, "obieqtis_tipi" true (its default) and
                    // getKey_kt2() of 0, all three tests fail and only the toast is shown; setting
                    // any one of them differently lets run_qvez go ahead.
                    if (cr_kkl.getKey_kt2() > 0 || !pref.getBoolean("serv", false) || !pref.getBoolean("obieqtis_tipi", true))
                        run_qvez();
                    else
                        Toast.makeText(Klients.this, "მიუთითეთ ობიექტის ტიპი", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(Klients.this, "მიუთითეთ კლიენტი", Toast.LENGTH_LONG).show();
                return true;
            case R.id.action_pay:
                if (cr_kkl != null && cr_kkl.getID() > 0)
                    run_gadaxda();
                else
                    Toast.makeText(Klients.this, "მიუთითეთ კლიენტი", Toast.LENGTH_LONG).show();
                return true;
            case R.id.action_dabr:
                if (cr_kkl !=null && cr_kkl.getID() > 0) {
                    run_dabr();
                } else
                    Toast.makeText(Klients.this, "მიუთითეთ კლიენტი", Toast.LENGTH_LONG).show();
                return true;
        }
        // Unhandled item IDs also report as consumed and never reach the superclass.
        return true;
    }

    private void run_gadaxda() {
        // With key_dg_fl set, Goods_dg_df opens first, with key_vrt 3 and the client ID as key_m;
        // otherwise Gadaxda_df opens at once with key_dg_fl 1.
        if (key_dg_fl) {
            Bundle bnz = new Bundle();
            long key_ob;
            try {
                key_ob = pref.getLong("tmp_key_m_t", 0);
            } catch (Exception e1) {
                key_ob = 0;
            }
            bnz.putLong("key_zd", 0);
            bnz.putLong("key_m", cr_kkl.getID());
            bnz.putInt("key_vrt", 3);
            Goods_dg_df mGoods_dg = new Goods_dg_df();
            mGoods_dg.setArguments(bnz);
            mGoods_dg.show(getSupportFragmentManager(), "Goods_dg");
        } else {
            Bundle bnz = new Bundle();
            bnz.putParcelable("klient", cr_kkl);
            bnz.putInt("key_dg_fl", 1);
            Gadaxda_df newFragment = new Gadaxda_df();
            newFragment.setArguments(bnz);
            newFragment.show(fragmentManager, "gadaxda");
        }
    }

    /**
     * Same split as run_gadaxda, but with key_vrt 2, or the New_Dabrun activity with key_dg -1.
     * key_kl carries the client's getSn() only when getSabit() is 1, and is empty otherwise.
     */
    private void run_dabr() {
        long key_ob;
        if (key_dg_fl) {
            Bundle bnz = new Bundle();
            try {
                key_ob = pref.getLong("tmp_key_m_t", 0);
            } catch (Exception e1) {
                key_ob = 0;
            }
            bnz.putLong("key_zd", 0);
            bnz.putLong("key_m", cr_kkl.getID());
            bnz.putInt("key_vrt", 2);
            if (cr_kkl.getSabit() == 1)
                bnz.putString("key_kl", cr_kkl.getSn());
            else
                bnz.putString("key_kl", "");
            Goods_dg_df mGoods_dg = new Goods_dg_df();
            mGoods_dg.setArguments(bnz);
            mGoods_dg.show(getSupportFragmentManager(), "Goods_dg");
        } else {
            Intent rw1 = new Intent(Klients.this, New_Dabrun.class);
            try {
                key_ob = pref.getLong("tmp_key_m_db", 0);
            } catch (Exception e1) {
                key_ob = 0;
            }
            // Stores the client ID in "tmp_key_m_db" before New_Dabrun starts, so the preference
            // already holds it when that activity runs.
            SharedPreferences.Editor ed = pref.edit();
            ed.putLong("tmp_key_m_db", cr_kkl.getID());
            ed.commit();
            rw1.putExtra("key_zd", 0);
            rw1.putExtra("key_m", cr_kkl.getID());
            rw1.putExtra("key_dg", -1);
            if (cr_kkl.getSabit() == 1)
                rw1.putExtra("key_kl", cr_kkl.getSn());
            else
                rw1.putExtra("key_kl", "");
            startActivity(rw1);
        }
    }

    /**
     * Same pattern as run_dabr, but with key_vrt 1 for the dialog, or the New_Qvezd activity with
     * key_dg 1.
     */
    private void run_qvez() {
        long key_ob;
        if (key_dg_fl) {
            Bundle bnz = new Bundle();
            try {
                key_ob = pref.getLong("tmp_key_m_t", 0);
            } catch (Exception e1) {
                key_ob = 0;
            }
            bnz.putLong("key_zd", 0);
            bnz.putLong("key_m", cr_kkl.getID());
            bnz.putInt("key_vrt", 1);
            bnz.putString("key_kl", "");
            if (cr_kkl.getSabit() == 1)
                bnz.putString("key_kl", cr_kkl.getSn());
            else
                bnz.putString("key_kl", "");
            Goods_dg_df mGoods_dg = new Goods_dg_df();
            mGoods_dg.setArguments(bnz);
            mGoods_dg.show(getSupportFragmentManager(), "Goods_dg");
        } else {
            Intent rw = new Intent(Klients.this, New_Qvezd.class);
            try {
                key_ob = pref.getLong("tmp_key_m_t", 0);
            } catch (Exception e1) {
                key_ob = 0;
            }
            rw.putExtra("key_zd", 0);
            rw.putExtra("key_m", cr_kkl.getID());
            rw.putExtra("key_dg", 1);
            if (cr_kkl.getSabit() == 1)
                rw.putExtra("key_kl", cr_kkl.getSn());
            else
                rw.putExtra("key_kl", "");
            startActivity(rw);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_mtavari);

        mDB_zedd = new DB_zedd(Klients.this);
        mDB_err = new DB_err(Klients.this);
        pref = getApplication().getSharedPreferences("My_settings", MODE_PRIVATE);
        mMGS_WS = new MGS_WS(Klients.this);
        mMGS_WS.setReturn(Klients.this);

        fragmentManager = getSupportFragmentManager();

        if (savedInstanceState != null) {

            // On recreation the restored detail fragment becomes current only if the saved
            // "content" names it. A restored list fragment then replaces it in cur_Fragment and in
            // mKlients_sia_fr.
            if (savedInstanceState.containsKey("content") && savedInstanceState.getString("content").equals("Klient_det_fr") && fragmentManager.findFragmentByTag("Klient_det_fr") != null) {
                setFragmentTitle(R.string.S_klients);
                cur_Fragment = fragmentManager.findFragmentByTag("Klient_det_fr");
            }
            if (fragmentManager.findFragmentByTag("Klients_sia_fr") != null)
                cur_Fragment = mKlients_sia_fr = (Klients_sia_fr) fragmentManager.findFragmentByTag("Klients_sia_fr");
        }
        // Recreation runs the load chain as a fresh start does, so the element lists are filled
        // again and the new list replaces the restored fragments.
        sack1();
        // sack1 only starts an async task, so key_dg_fl is set before any of its results arrive.
        key_dg_fl = pref.getBoolean("saq_dg", false);
    }

    @Override
    public void onFinishGadaxdaDialog(Klient_ob kl2, int iKey) {
        update_fragment();
    }

    /**
     * If the detail fragment is current, it is refreshed by calling its onResume directly.
     * Otherwise, a client with ID above 0 is read again and pushed into the list fragment; cr_kkl
     * must be non-null here.
     */
    private void update_fragment() {
        if (cur_Fragment == mKlients_det_fr)
            mKlients_det_fr.onResume();
        else if (cr_kkl.getID() > 0) {
            new call_cr_clnt(Klients.this).execute();
        }
    }

    private void sack1() { // -------------- პირველი ჩატვირთვა
        new call_db(this).execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fl_sack) {
            fl_sack = false;
            sack1();
        }
    }

    private void sack_sia() {
        // Committing a transaction after the state is saved is not allowed by FragmentManager, so
        // the work is put off until onResume.
        if (fragmentManager.isStateSaved()) {
            fl_sack = true;
            return;
        }
        Bundle bndg = new Bundle();
        bndg.putParcelableArrayList("klients", klients_list);
        bndg.putParcelableArrayList("regioni", mList_1_rg);
        mKlients_sia_fr = new Klients_sia_fr();
        mKlients_sia_fr.setArguments(bndg);
        setFragmentTitle(R.string.app_name);
        switchContent(mKlients_sia_fr, "Klients_sia_fr");
    }

    /**
     * Pops the whole back stack first, so at most one detail entry is ever stacked. The list
     * fragment is never added to the back stack, so Back from a detail returns to the list and
     * Back from the list leaves the activity.
     */
    public void switchContent(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.popBackStackImmediate())
            ;
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);
            if (!(fragment instanceof Klients_sia_fr))
                transaction.addToBackStack(tag);
            transaction.commit();
            cur_Fragment = fragment;
        }
    }

    protected void setFragmentTitle(int resourseId) {
        setTitle(resourseId);
        getActionBar().setTitle(resourseId);
    }

    /**
     * Any ix of 0 or below closes the flow with no dialog; a positive ix opens Gadaxda_df and
     * passes ix on as its key_dg_fl.
     */
    public void dialog_goods_dg_ret(int ix) {
        if (ix > 0) {
            Bundle args = new Bundle();
            args.putParcelable("klient", cr_kkl);
            args.putInt("key_dg_fl", ix);
            Gadaxda_df newFragment = new Gadaxda_df();
            newFragment.setArguments(args);
            newFragment.show(fragmentManager, "gadaxda");
        }
    }

    protected void setFragmentTitle(String title) {
        setTitle(title);
        getActionBar().setTitle(title);
    }


    /**
     * Loads one element list by type number on a background thread and hands it to sack_1_sia with
     * the current step.
     */
    private class call_elements extends AsyncTask<Integer, Void, ArrayList<List_1_ob>> {
        private final WeakReference<Activity> activityWeakRef;

        public call_elements(Activity _Activity) {
            activityWeakRef = new WeakReference<>(_Activity);
        }

        @Override
        protected ArrayList<List_1_ob> doInBackground(Integer... param) {
            return mDB_err.get_elements(param[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<List_1_ob> ll1) {
            // Passes the shared rt_vrt1 counter back into the chain. This task does not check
            // whether the activity is still alive; sack_sia at its end does.
            sack_1_sia(ll1, rt_vrt1);
        }
    }

    // element lists 5 and 6 are loaded one after another, then the client list is shown
    private void sack_1_sia(ArrayList<List_1_ob> pp, int vrt) {
        // Trace: call_db sets 4, so get_elements(4) arrives here as vrt 4, becomes step 5 and
        // fills mList_1_kt2. get_elements(5) then becomes step 6, fills mList_1_rg and ends the
        // chain in sack_sia.
        rt_vrt1 = vrt + 1;
        if (rt_vrt1 == 5)
            mList_1_kt2 = pp;
        else if (rt_vrt1 == 6)
            mList_1_rg = pp;

        if (rt_vrt1 < 6)
            new call_elements(this).execute(rt_vrt1);
        else
            sack_sia();
    }

    /**
     * First step of the load chain; it is run by sack1, by onResume after a put-off list, and
     * after a delete.
     */
    public class call_db extends AsyncTask<String, Void, ArrayList<Klient_ob>> {
        private final WeakReference<Activity> activityWeakRef;

        public call_db(Activity _Activity) {
            activityWeakRef = new WeakReference<>(_Activity);
        }

        @Override
        protected ArrayList<Klient_ob> doInBackground(String... param) {
            return mDB_zedd.getKlients(0);
        }

        @Override
        protected void onPostExecute(ArrayList<Klient_ob> klients1) {
            // Results that arrive after the activity has finished or been collected are dropped.
            if (activityWeakRef.get() == null || activityWeakRef.get().isFinishing())
                return;
            klients_list = klients1;
            // A null result still continues the chain, but rt_vrt1 keeps the value it already had
            // instead of being set to 4.
            if (klients1 != null) {
                if (klients1.size() == 0) {
                    Toast.makeText(Klients.this, "ჩანაწერები ვერ მოინახა", Toast.LENGTH_LONG).show();
                }
                rt_vrt1 = 4;
            }
            new call_elements(Klients.this).execute(4);
        }
    }

    public class call_cr_clnt extends AsyncTask<String, Void, Klient_ob> {
        private final WeakReference<Activity> activityWeakRef;

        public call_cr_clnt(Activity _Activity) {
            activityWeakRef = new WeakReference<>(_Activity);
        }

        @Override
        protected Klient_ob doInBackground(String... param) {
            return mDB_zedd.getKlient(cr_kkl.getID());
        }

        @Override
        protected void onPostExecute(Klient_ob cc1) {
            if (activityWeakRef.get() == null || activityWeakRef.get().isFinishing())
                return;
            // A null result leaves cr_kkl and the list as they are.
            if (cc1 != null) {
                cr_kkl = cc1;
                mKlients_sia_fr.update_chan(cr_kkl);
            }
        }
    }

    @Override
    public void onMGSReturn(String method_name, int Error_number, String str_error, Object result) {
        // Any non-empty error string is only shown as a toast; result is not read then.
        if (str_error.length() > 0) {
            Toast.makeText(this, str_error, Toast.LENGTH_LONG).show();
        } else {
            switch (method_name) {
                case "Get_Brunva_mk":
                    // Cast without a check; an empty list gives a toast instead of opening
                    // Ob_Brunva with variant 1.
                    ArrayList brunvis = (ArrayList) result;
                    if (brunvis.size() > 0) {
                        Intent i = new Intent(this, Ob_Brunva.class);
                        i.putParcelableArrayListExtra("List", brunvis);
                        i.putExtra("variant", 1);
                        startActivity(i);
                    } else
                        Toast.makeText(this, "ჩანაწერები არ არის", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}

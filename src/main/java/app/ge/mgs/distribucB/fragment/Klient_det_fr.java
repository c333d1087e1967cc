/*
 * Shows, loads and edits one client record. The client id and two option lists come from the
 * fragment arguments, and call_db loads the stored record off the UI thread. sack_idt then copies
 * it into the form, and a save checks the input with shemoc before inserting or updating it
 * through DB_zedd. The hosting activity must implement onK_ButtonClickListener, which is told of
 * each load and save by an integer code. A tax-id lookup goes through RsGe_my, which answers in
 * onRsGeReturn, and flags in the "My_settings" preferences decide which sections show and whether
 * an rs.ge name is required before saving.
 */
package app.ge.mgs.distribucB.fragment;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.RsGe_my;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucB.ob.List_1_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A cr_kl_id below zero means a new client; zero or above means an existing record that is loaded
 * into the form.
 */
public class Klient_det_fr extends Fragment implements RsGe_Listener  {
    public final static String ITEM_ID = "Klient_det_fr";

    /**
     * Loads the client whose id is in cr_kl_id from DB_zedd on a background thread, then, back on
     * the UI thread, stores it in cur_klient and fills the form. The execute arguments are
     * ignored; the id is read from the fragment when doInBackground runs.
     */
    public class call_db extends AsyncTask<String, Void, Klient_ob> {

        /**
         * Held weakly so a pending task does not keep a closed activity in memory; onPostExecute
         * checks it before touching views.
         */
        private final WeakReference<Activity> activityWeakRef;

        public call_db(Activity activity) {
            this.activityWeakRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected Klient_ob doInBackground(String... params) {
            return mDB_zedd.getKlient(cr_kl_id);
        }

        @Override
        protected void onPostExecute(final Klient_ob par_Klient) {
            // The form is filled only while the activity exists and is not finishing, and only if
            // the query returned a record; a null result leaves cur_klient and the widgets
            // unchanged.
            if (activityWeakRef.get() != null
                    && !activityWeakRef.get().isFinishing()
                    && par_Klient != null) {
                cur_klient = par_Klient;
                sack_idt();
            }
        }
    }

    /**
     * Working copy of the client. It starts empty for a new client, is replaced by the loaded
     * record, and is filled from the form on save before being written and passed to the listener.
     */
    Klient_ob cur_klient = new Klient_ob();
    /**
     * After a successful insert this takes the new id, so later saves of the same form update the
     * record instead of inserting again.
     */
    long cr_kl_id= 0;
    /**
     * Spinner contents taken from the "kat2" and "regioni" arguments; fnd_poz maps a stored key to
     * a position in these lists.
     */
    List<List_1_ob> lst_kl_kt2;
    List<List_1_ob> lst_kl_rg;

    TextView txtname_rs, txt_vali_st;
    EditText txtsn,txtname_ob,txtmisam,txttel, txt_fasd;
    Switch sw_sabit;
    ImageButton btrs_sn, btn_call;
    /**
     * Static, so shared by every instance; both are reloaded from preferences "serv" and "sn_shem"
     * in onCreateView. fl_sn_shem makes an rs.ge name mandatory and keeps the detail fields locked
     * until the lookup succeeds.
     */
    static boolean fl_sw_srv, fl_sn_shem;

    Spinner sp_kl_rg, sp_kl_kt2;
    EditText txtvali;
    Button btrd, btgauq;
    View rootView, ob_tp_view,  lt_fasd, lt_region,lt_vl;

    DB_zedd mDB_zedd;
    RsGe_my mRsGe_my;

    SharedPreferences pref;
    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);

        try {
            mOnK_buttonClickListener = (onK_ButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onButtonClickListener");
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume for an existing client, so right after onCreateView a second load
        // follows the one started there; the host then gets code -1 with no client.
        if (cr_kl_id >= 0)
            new call_db(getActivity()).execute();
        mOnK_buttonClickListener.ButtonClick(null,-1);
    }
    /**
     * Codes sent in bt: -1 on resume, -2 after a record is loaded, 1 after an insert, 2 after an
     * update, 3 and 4 from the click handler for the region and shop-type views.
     */
    public interface onK_ButtonClickListener {
        public abstract void ButtonClick(Klient_ob cr_klient, int bt);
    }

    onK_ButtonClickListener mOnK_buttonClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.klient_add, container, false);

        // Arguments must be set before the view is created, with keys "klient", "kat2" and
        // "regioni".
        Bundle bundle = this.getArguments();
        cr_kl_id = bundle.getLong("klient");
        lst_kl_kt2 = bundle.getParcelableArrayList("kat2");
        lst_kl_rg = bundle.getParcelableArrayList("regioni");

        // rs.ge
        mRsGe_my = new RsGe_my(getActivity());
        // Lookup results from rs.ge come back to onRsGeReturn on this fragment.
        mRsGe_my.setReturn(this);

        pref = getActivity().getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        mDB_zedd = new DB_zedd(getActivity());

        ob_tp_view =rootView.findViewById(R.id.ob_tp_cont);
        lt_fasd =rootView.findViewById(R.id.lt_fasd);
        lt_region =rootView.findViewById(R.id.lt_region);
        txtsn = (EditText) rootView.findViewById(R.id.txt_sn);
        txtname_rs = (TextView) rootView.findViewById(R.id.txt_nm_rs);
        txt_vali_st= (TextView) rootView.findViewById(R.id.txt_vali_st);
        txtname_ob = (EditText) rootView.findViewById(R.id.txt_nm_ob);

        txtmisam = (EditText) rootView.findViewById(R.id.txt_misam);
        txttel = (EditText) rootView.findViewById(R.id.txt_tel);
        txt_fasd = (EditText) rootView.findViewById(R.id.txt_fasd);
        sw_sabit = (Switch) rootView.findViewById(R.id.sw_sabit);
        txtvali = (EditText) rootView.findViewById(R.id.txt_vali);
        btrd = (Button) rootView.findViewById(R.id.bt_red);
        btgauq = (Button) rootView.findViewById(R.id.bt_gauq);
        btrs_sn = (ImageButton) rootView.findViewById(R.id.btn_rs_sn);
        btn_call = (ImageButton) rootView.findViewById(R.id.btn_call);
        lt_vl = rootView.findViewById(R.id.lt_vali);
        sp_kl_kt2 = (Spinner) rootView.findViewById(R.id.sp_kat2);
        sp_kl_rg = (Spinner) rootView.findViewById(R.id.sp_regioni);

        btrd.setOnClickListener(btn_click);
        btgauq.setOnClickListener(btn_click);
        btrs_sn.setOnClickListener(btn_click);
        btn_call.setOnClickListener(btn_click);

        // Defaults when a preference is absent: the object-type section shows, while the discount
        // and region sections stay hidden.
        if (pref.getBoolean("obieqtis_tipi", true))
            ob_tp_view.setVisibility(View.VISIBLE);
        else ob_tp_view.setVisibility(View.GONE);

        if (pref.getBoolean("fasdakleba", false))
            lt_fasd.setVisibility(View.VISIBLE);
        else lt_fasd.setVisibility(View.GONE);

        if (pref.getBoolean("region_add_address", false))
            lt_region.setVisibility(View.VISIBLE);
        else lt_region.setVisibility(View.GONE);

        // ArrayAdapter displays each List_1_ob through its toString, which is also what is stored
        // as the region and type names on save.
        ArrayAdapter<List_1_ob> adp_kl_kt2 = new ArrayAdapter<List_1_ob>(getActivity(), R.layout.spinner, lst_kl_kt2);
        ArrayAdapter<List_1_ob> adp_kl_rg = new ArrayAdapter<List_1_ob>(getActivity(), R.layout.spinner, lst_kl_rg);

        sp_kl_kt2.setAdapter(adp_kl_kt2);
        sp_kl_rg.setAdapter(adp_kl_rg);

        fl_sw_srv = pref.getBoolean("serv", false);
        fl_sn_shem = pref.getBoolean("sn_shem", true);

        // An existing client is loaded. A new one gets a blank form in edit mode; with sn_shem on,
        // only the tax-id field and lookup button start enabled, otherwise every field does.
        if (cr_kl_id >= 0) {
            new call_db(getActivity()).execute();
        } else {
            txtsn.setText("");
            txtname_rs.setText("");
            txtname_ob.setText("");
            txtmisam.setText("");
            txttel.setText("");
            txt_fasd.setText("0.00");
            sw_sabit.setChecked(false);
            txtvali.setText(String.valueOf(0.0));

            if (fl_sn_shem) enbl_my(true, false);
            else enbl_my(true, true);

            txt_btn(true);
        }
        btgauq.setText("გაუქმება");
        return rootView;
    }

    /**
     * Copies cur_klient into the widgets, then locks the form, sets the main button to its edit
     * label and tells the host the record is ready with code -2.
     */
    private void sack_idt()
    {
        txtsn.setText(cur_klient.getSn());
        txtname_rs.setText(cur_klient.getName_rs());
        txtname_ob.setText(cur_klient.getName_ob());
        txtmisam.setText(cur_klient.getAdrress());
        txttel.setText(cur_klient.getMobile1());
        txt_fasd.setText(""+cur_klient.getFasd());

        sw_sabit.setChecked(cur_klient.getSabit()==1);

        if (pref.getBoolean("obieqtis_tipi", true)) {
            // A type key of zero or less clears the selection, while a region key of zero is still
            // searched. fnd_poz returns -1 for a key not in the list, and any exception from the
            // selection is ignored.
            if (cur_klient.getKey_kt2() > 0) {
                try {
                    sp_kl_kt2.setSelection(fnd_poz(lst_kl_kt2, cur_klient.getKey_kt2()));
                } catch (Exception err) {

                }
            } else sp_kl_kt2.setSelection(-1);
        }

        if (cur_klient.getKey_rg() >= 0) {
            try {
                sp_kl_rg.setSelection(fnd_poz(lst_kl_rg, cur_klient.getKey_rg()));
            } catch (Exception err) {

            }
        } else sp_kl_rg.setSelection(-1);

        // A non-empty getShen_srv string replaces the displayed rs.ge name and fades its
        // background from blue to red over 1500 ms. A null string throws inside the try and is
        // ignored.
        String shen = cur_klient.getShen_srv();
        try {
            if (shen.trim().length() > 0) {
                txtname_rs.setText(shen.trim());

                ObjectAnimator colorFade = ObjectAnimator.ofInt(txtname_rs, "backgroundColor", Color.BLUE, Color.RED);
                colorFade.setDuration(1500);
                colorFade.setEvaluator(new ArgbEvaluator());
                colorFade.start();
            }
        }catch (Exception err){}

        try {
            txtvali.setEnabled(fl_sw_srv ? false : true);
            // With "serv" on, the numeric field is hidden and the value shows as text from
            // getVali_st; otherwise the number goes into the field and the text label is hidden.
            if (fl_sw_srv) {
                lt_vl.setVisibility(View.GONE);
                txt_vali_st.setText(cur_klient.getVali_st());
            } else {
                txtvali.setText(String.valueOf(cur_klient.getVali()));
                txt_vali_st.setVisibility(View.INVISIBLE);
            }
        } catch (Exception err){
            err.printStackTrace();
        }
         enbl_my(false, false);
         txt_btn(false);

         mOnK_buttonClickListener.ButtonClick(cur_klient, -2);
    }

    /**
     * enb controls the tax-id field and lookup button, and one controls every other input. The
     * calls used are (true,false) for lookup only, (false,true) for editing details and
     * (false,false) for read-only.
     */
    private void enbl_my(boolean enb, boolean one)
    {
        txtsn.setEnabled(enb);
        btrs_sn.setEnabled(enb);

        txtname_ob.setEnabled(one);
        txtmisam.setEnabled(one);
        txttel.setEnabled(one);
        txt_fasd.setEnabled(one);
        sw_sabit.setEnabled(one);
        txtvali.setEnabled(one);
        sp_kl_rg.setEnabled(one);
        sp_kl_kt2.setEnabled(one);
    }
    /**
     * true puts the form in edit mode, with a save label and cancel enabled. false restores the
     * S_redaqt label and disables cancel, and onClick reads this label back to decide what a click
     * means.
     */
    private void txt_btn(boolean st){
        if(st) {
            btrd.setText("შენახვა");
            btgauq.setEnabled(true);
        }
        else {
            btrd.setText(R.string.S_redaqt);
            btgauq.setEnabled(false);
        }

    }
    /**
     * Linear scan for the first item whose getID equals key. For ids [5,7,9], key 7 gives 1 and
     * key 4 gives -1.
     */
    private int fnd_poz(List<List_1_ob> lst, int key)
    {
        int ret = -1;
        for (List_1_ob l1 : lst) {
            if (l1.getID() == key) {
                ret = lst.indexOf(l1);
                return ret;
            }
        }
        return ret;
    }
    // dacera
    View.OnClickListener btn_click= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String red = getResources().getString(R.string.S_redaqt);
            if (v.getId() == R.id.bt_red) {
                Button btn=(Button) rootView.findViewById(v.getId());

                // The edit button's mode is read from its own label. If it reads S_redaqt the form
                // unlocks, otherwise the click saves, so txt_btn and this check must use the same
                // resource. With sn_shem on and no rs.ge name yet, it unlocks the lookup first, as
                // for a new client.
                if (btn.getText().equals(red)) {
                    if (fl_sn_shem && txtname_rs.getText().toString().trim().length() == 0) enbl_my(true, false);
                    else enbl_my(false, true);
                    txt_btn(true);
                } else {
                    // Saving only proceeds when shemoc passes. Decimal text that cannot be parsed,
                    // such as "1,5", is stored as 0.0.
                    if (shemoc()) {
                        cur_klient.setName_ob(txtname_ob.getText().toString().trim());
                        cur_klient.setName_rs(txtname_rs.getText().toString().trim());

                        cur_klient.setSn(txtsn.getText().toString().trim());
                        cur_klient.setAdrress(txtmisam.getText().toString().trim());
                        cur_klient.setMobile1(txttel.getText().toString().trim());

                        try {
                            cur_klient.setFasd(new Double(txt_fasd.getText().toString().trim()));
                        } catch (Exception err) {
                            cur_klient.setFasd(0.0);
                        }

                        if (pref.getBoolean("obieqtis_tipi", true)) {
                            // With nothing selected (an empty list, or a key not in it) the
                            // client keeps its key.
                            List_1_ob lb = (List_1_ob) sp_kl_kt2.getSelectedItem();
                            if (lb != null) cur_klient.setKey_kt2(lb.getID());
                            // Re-selects by the stored key so the spinner matches the value kept
                            // in the record.
                            sp_kl_kt2.setSelection(fnd_poz(lst_kl_kt2, cur_klient.getKey_kt2()));
                        }

                        List_1_ob lb1 = (List_1_ob) sp_kl_rg.getSelectedItem();
                        if (lb1 != null) cur_klient.setKey_rg(lb1.getID());
                        sp_kl_rg.setSelection(fnd_poz(lst_kl_rg, cur_klient.getKey_rg()));
                        // Names come from the selected items' toString, or are empty when nothing
                        // is selected.
                        try {cur_klient.setName_rg(sp_kl_rg.getSelectedItem().toString());
                        }catch (Exception err) {cur_klient.setName_rg(""); }
                        try {cur_klient.setName_kt2(sp_kl_kt2.getSelectedItem().toString());
                        }catch (Exception err) {cur_klient.setName_kt2(""); }

                        try {
                            cur_klient.setVali(new Double(txtvali.getText().toString().trim()));
                        } catch (Exception err) {
                            cur_klient.setVali(0.0);
                        }
                        // Every save writes 0 to this field, whatever the record held before.
                        cur_klient.setDgg(0);
                        try {if (sw_sabit.isChecked()) cur_klient.setSabit(1);
                            else cur_klient.setSabit(0);
                        } catch (Exception err) {cur_klient.setSabit(0);}

                        // For a new client add_klient returns the new id, and an id above zero
                        // counts as success (code 1). For an existing one update_klient's result
                        // must be above zero (code 2). In both cases the form locks afterwards,
                        // even when the write failed.
                        if (cr_kl_id < 0) {
                            cur_klient.setID(mDB_zedd.add_klient(cur_klient));
                            cr_kl_id = cur_klient.getID();
                            if (cur_klient.getID() > 0) {
                                mOnK_buttonClickListener.ButtonClick(cur_klient, 1);
                                Toast.makeText(getActivity(), "მონაცემები დაემატა", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getActivity(), "შეცდომა! ჩანაწერი არ დაემატა", Toast.LENGTH_LONG).show();

                        } else {
                            int ret = mDB_zedd.update_klient(cur_klient);
                            if (ret>0) {
                                mOnK_buttonClickListener.ButtonClick(cur_klient, 2);
                                Toast.makeText(getActivity(), "მონაცემები შეინახა", Toast.LENGTH_LONG).show();
                            }
                            else
                                Toast.makeText(getActivity(), "შეცდომა! ჩანაწერი არ განახლდა", Toast.LENGTH_LONG).show();
                        }

                        txt_btn(false);
                        enbl_my(false, false);
                    }
                }
            }
            else if (v.getId() == R.id.bt_gauq) {
                // Cancel only locks the form and restores the edit label; the widgets keep
                // whatever was typed.
                txt_btn(false);
                enbl_my(false, false);
            }
            else if (v.getId() == R.id.btn_rs_sn) {
                // The lookup runs only for a trimmed tax id of 9 or 11 characters; an 8-character
                // entry gets the error toast instead.
                if (txtsn.getText().toString().trim().length()==9||txtsn.getText().toString().trim().length()==11)
                    mRsGe_my.get_name_from_tin(txtsn.getText().toString().trim());
                else
                    Toast.makeText(getActivity(), "საიდენტიფიკაციო კოდი არასწორია", Toast.LENGTH_LONG).show();
            }
            else if (v.getId() == R.id.txt_region) {
                mOnK_buttonClickListener.ButtonClick(cur_klient, 3);
            }
            else if (v.getId() == R.id.txt_shop_type) {
                mOnK_buttonClickListener.ButtonClick(cur_klient, 4);
            }
            else if (v.getId() == R.id.btn_call) {
                Intent intent = null;
                try {
                    // Dials the client's mobile number directly. Without the CALL_PHONE permission
                    // the click returns without calling or asking for the permission.
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cur_klient.getMobile1()));
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("dialing-example", "Call failed", e);
                }

            }
        }
    };
    /**
     * Checks in order: internal name present, rs.ge name present when sn_shem is on, tax id of 9
     * or 11 characters, and address present. The first failed check shows its toast and returns
     * false.
     */
    private boolean shemoc()
    {
       if (txtname_ob.getText().toString().trim().length() == 0) {
           Toast.makeText(getActivity(), "შეიყვანეთ კლიენტის შიგა დასახელება", Toast.LENGTH_LONG).show();
           return false;
        } else {
            if (txtname_rs.getText().toString().trim().length() == 0 && fl_sn_shem) {
                Toast.makeText(getActivity(), "გადაამოწმეთ საიდენტიფიკაციო კოდი rs.ge-ზე", Toast.LENGTH_LONG).show();
                return false;
            }
            else {
                if (txtsn.getText().toString().trim().length()==9||txtsn.getText().toString().trim().length()==11) {
                    if (txtmisam.getText().toString().trim().length() != 0) {

                        return true;
                    } else {
                        Toast.makeText(getActivity(), "მიუთითეთ მისამართი", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
                else {
                    Toast.makeText(getActivity(), "საიდენტიფიკაციო კოდი არასწორია", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
    }

    @Override
    public void onRsGeReturn(String in_sn, int err, String name,Object obj) {
        if (name.length() > 0) {
            txtname_rs.setText(name);
            if (txtname_ob.getText().length()==0)
                txtname_ob.setText(name);

            enbl_my(false, true);
        }
        else {
            Toast.makeText(getActivity(), "არასწორი საიდენტიფიკაციო ნომერი", Toast.LENGTH_LONG).show();
        }
    }
}

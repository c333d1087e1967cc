/*
 * Shows an add-or-edit form for a single goods record and saves it through DB_err. The fragment
 * arguments supply the record id, par_1 and three option lists for the spinners. Each time the
 * fragment resumes, it either loads the record in the background with call_db and fills the form
 * with sack_idt, or starts a blank Goods1 when the id is negative. The OK button copies the form
 * into the shared cr_goods, then inserts or updates it and reports the outcome to the
 * ReturnM_listener. setMreturn must be called before the fragment resumes.
 */
package app.ge.mgs.distribucB.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import app.ge.mgs.distribucB.RsGe_my;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.interf.ReturnM_listener;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.List_1_ob;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Goods_add_fr extends Fragment implements RsGe_Listener {
    EditText txt_bar_code,txt_unit,txt_name,txt_price,txt_cona;
    Spinner sp_pr_dg,sp_pr_jg,sp_units,sp_dabegvra;

    Button bt_ok;

    DB_err mDB_err;

    public static final String ITEM_ID = "Goods_add_fr";
    /**
     * A negative value marks a new record. After a successful add it holds the new id, so later
     * presses of OK update that record instead of adding another.
     */
    long crt_gd_id;

    private ReturnM_listener mReturnM_listener;

    View rootView;
    RsGe_my mRsGe_my;

    Switch sw_enbl;

    Goods1 cr_goods;
    /**
     * These lists back the spinners. The first three come from the arguments, and dabegvra2 is
     * built in onCreateView with IDs 0 and 2.
     */
    List<List_1_ob>units2,pr_jg2,pr_dg2,dabegvra2;
    /**
     * Passed unchanged to every DB_err call.
     */
    int par_1;
    /**
     * onResume and the save path call this listener without a null check, so it must be set before
     * the fragment resumes.
     */
    public void setMreturn(ReturnM_listener mReturnM_listener){
        this.mReturnM_listener=mReturnM_listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_goods_add, container, false);

        Bundle bundle = this.getArguments();
        // Bundle.getLong returns 0 when the key is absent, and onResume treats 0 as an existing
        // record id to load.
        crt_gd_id = bundle.getLong("goods_id");
        par_1 = bundle.getInt("par_1");
        units2=bundle.getParcelableArrayList("units");
        pr_jg2=bundle.getParcelableArrayList("pr_jg");
        pr_dg2=bundle.getParcelableArrayList("pr_dg");

        mRsGe_my = new RsGe_my(getActivity());
        // The registered callback, onRsGeReturn, has an empty body.
        mRsGe_my.setReturn(this);

        mDB_err = new DB_err(getActivity());

        sp_pr_dg = (Spinner) rootView.findViewById(R.id.sp_pr_dg);
        sp_pr_jg = (Spinner) rootView.findViewById(R.id.sp_pr_jg);
        sp_units = (Spinner) rootView.findViewById(R.id.sp_units);
        sp_dabegvra = (Spinner) rootView.findViewById(R.id.sp_dabegvra);

        txt_bar_code = (EditText) rootView.findViewById(R.id.txt_bar_cod);
        txt_name = (EditText) rootView.findViewById(R.id.txt_name);
        txt_unit = (EditText) rootView.findViewById(R.id.txt_unit);
        txt_price = (EditText) rootView.findViewById(R.id.txt_price);
        txt_cona = (EditText) rootView.findViewById(R.id.txt_cona);
        sw_enbl = (Switch) rootView.findViewById(R.id.sw_enable);

        bt_ok = (Button) rootView.findViewById(R.id.bt_ok);

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing record is saved only once it has loaded.
                if (cr_goods != null && shemoc()) {
                    cr_goods.setBar_code(txt_bar_code.getText().toString().trim());
                    cr_goods.setW_name(txt_name.getText().toString().trim());
                    // Empty or non-numeric text falls back to 0.0. For example, "12,5" makes
                    // parseDouble throw, so the price is saved as 0.0.
                    try{
                        cr_goods.setPrice(Double.parseDouble(txt_price.getText().toString().trim()));
                    }catch (Exception e){
                        cr_goods.setPrice( 0.0 );
                    }
                    try{
                        cr_goods.setCona(Double.parseDouble(txt_cona.getText().toString().trim()));
                    }catch (Exception e){
                        cr_goods.setCona( 0.0 );
                    }


                    cr_goods.setEnb1(sw_enbl.isChecked() ? 1 : 0);

                    // The casts and the getID calls below require each spinner to have a selected
                    // item, which holds when its backing list is non-empty.
                    List_1_ob l_ob=(List_1_ob)sp_units.getSelectedItem();
                    List_1_ob l_ob2=(List_1_ob)sp_pr_jg.getSelectedItem();
                    List_1_ob l_ob3=(List_1_ob)sp_pr_dg.getSelectedItem();
                    List_1_ob l_ob4=(List_1_ob)sp_dabegvra.getSelectedItem();

                    cr_goods.setErt_id(l_ob.getID());
                    cr_goods.setKey_pj(l_ob2.getID());
                    cr_goods.setKey_dg(l_ob3.getID());
                    cr_goods.setVat_type(l_ob4.getID());

                    // unit id 99 means a free-text unit entered by the user
                    if(l_ob.getID()==99) cr_goods.setErteuli(txt_unit.getText().toString().trim());
                    else cr_goods.setErteuli("");

                    // On insert, Enb1 is forced to 1 whatever the switch says. add_goods returns
                    // the new id, and a value above 0 counts as success.
                    if(crt_gd_id<0){
                        cr_goods.setEnb1(1);
                        cr_goods.setId(mDB_err.add_goods(cr_goods,par_1));
                        // If add_goods returns a negative value, crt_gd_id stays negative, so the
                        // next press tries another insert.
                        crt_gd_id = cr_goods.getId();
                        if(cr_goods.getId()>0){
                            // The third argument tells the listener what happened: 1 after an
                            // insert, 2 after an update, and -1 when the fragment resumes.
                            mReturnM_listener.onMReturn(ITEM_ID,0,1,0,crt_gd_id);
                            Toast.makeText(getActivity(),"მონაცემები დაემატა",Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getActivity(),"შეცდომა! ჩანაწერი არ დაემატა",Toast.LENGTH_LONG).show();
                        }
                    }else {
                        // Any result above 0 is treated as a successful update.
                        int ret = mDB_err.update_goods(cr_goods,par_1);
                        if(ret>0){
                            mReturnM_listener.onMReturn(ITEM_ID,0,2,0,crt_gd_id);
                            Toast.makeText(getActivity(),"მონაცემები შეინახა",Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getActivity(),"შეცდომა! ჩანაწერი არ განახლდა",Toast.LENGTH_LONG).show();
                        }

                    }


                }
            }
        });
        // fnd_poz maps a stored VAT type onto these IDs. For example, type 2 selects position 1.
        dabegvra2=new ArrayList<>();
        List_1_ob ob_d1=new List_1_ob();
        ob_d1.setID(0);
        ob_d1.setName("ჩვეულებრივი");
        List_1_ob ob_d2=new List_1_ob();
        ob_d2.setID(2);
        ob_d2.setName("დაუბეგრავი");
        dabegvra2.add(ob_d1);
        dabegvra2.add(ob_d2);

        ArrayAdapter<List_1_ob> dataAdapter = new ArrayAdapter<List_1_ob>(getActivity(),
                R.layout.spinner, pr_jg2);
        ArrayAdapter<List_1_ob> dataAdapter2 = new ArrayAdapter<List_1_ob>(getActivity(),
                R.layout.spinner, units2);
        ArrayAdapter<List_1_ob> dataAdapter3 = new ArrayAdapter<List_1_ob>(getActivity(),
                R.layout.spinner, pr_dg2);
        ArrayAdapter<List_1_ob> dataAdapter4 = new ArrayAdapter<List_1_ob>(getActivity(),
                R.layout.spinner, dabegvra2);

        sp_pr_dg.setAdapter(dataAdapter3);
        sp_pr_jg.setAdapter(dataAdapter);
        sp_units.setAdapter(dataAdapter2);
        sp_dabegvra.setAdapter(dataAdapter4);




        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an existing record is reloaded and sack_idt overwrites any
        // unsaved edits. A new record gets a fresh empty Goods1 instead.
        if(crt_gd_id>=0)new call_db(getActivity()).execute();
        else {
            cr_goods = new Goods1();
        }
        mReturnM_listener.onMReturn(ITEM_ID,0,-1,0,null);
    }

    /**
     * Loads the record off the UI thread and applies it in onPostExecute on the UI thread. The
     * weak reference lets the result be dropped once the activity is gone or finishing.
     */
    public class call_db extends AsyncTask<String ,Void,Goods1> {
        private final WeakReference<Activity>activityWeakRef;
        public call_db(Activity context){
            this.activityWeakRef=new WeakReference<>(context);

        }



        @Override
        protected Goods1 doInBackground(String... urls) {
         // Reads the fragment's crt_gd_id and par_1 fields directly.
         return mDB_err.get_cr_goods(crt_gd_id,par_1);
        }

        @Override
        protected void onPostExecute(Goods1 response){
            if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
                // A null result leaves cr_goods unchanged. Until a record has loaded it stays
                // null, and the OK button does nothing.
                if (response != null) {
                    cr_goods = response;
                    sack_idt();

                }
            }

        }

    }

    /**
     * Linear search that returns the position of the first item whose ID matches, or -1 when none
     * does. For example, ID 0 in dabegvra2 gives 0.
     */
    private int fnd_poz(List<List_1_ob>dbgv,int ID){
        for(List_1_ob lob:dbgv){
            if(lob.getID()==ID) return dbgv.indexOf(lob);
        }
        return -1;
    }

    /**
     * Copies cr_goods into the widgets and selects each spinner by the stored ID, so it must run
     * after the adapters are set in onCreateView.
     */
    private void sack_idt(){
        txt_bar_code.setText(cr_goods.getBar_code());
        txt_name.setText(cr_goods.getW_name());
        // The string concatenation shows doubles in Java's default format, so a price of 5 appears
        // as "5.0".
        txt_price.setText(""+cr_goods.getPrice());
        txt_cona.setText(""+cr_goods.getCona());
        txt_unit.setText(cr_goods.getErteuli());
        sw_enbl.setChecked(cr_goods.getEnb1()==1);

        fnd_poz(pr_dg2,cr_goods.getKey_dg());

        sp_pr_dg.setSelection(fnd_poz(pr_dg2,cr_goods.getKey_dg()));
        sp_pr_jg.setSelection(fnd_poz(pr_jg2,cr_goods.getKey_pj()));
        sp_units.setSelection(fnd_poz(units2,cr_goods.getErt_id()));
        sp_dabegvra.setSelection(fnd_poz(dabegvra2,cr_goods.getVat_type()));

        // This overrides the text set earlier. The unit field keeps its text only for unit 99,
        // matching how the OK handler saves it.
        if(cr_goods.getErt_id()==99) txt_unit.setText(cr_goods.getErteuli());
        else txt_unit.setText("");


    }

    /**
     * Gates the save in the OK handler. It returns true, so every press with a loaded record
     * proceeds.
     */
    private boolean shemoc(){
        return  true;
    }

    @Override
    public void onRsGeReturn(String Rez, int func, String Error, Object data) {

    }
}

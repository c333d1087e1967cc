/*
 * Hosts the settings screens in one activity. It loads every stored setting from the "My_settings"
 * preferences into static fields and swaps six nested fragments into R.id.content_frame. The
 * fragments fill their views from those fields and write changes back to both the fields and the
 * preferences, so updateView must run before any fragment view is built. The main fragment opens
 * one sub-screen at a time through switchContent, which leaves at most one entry on the back
 * stack. Requests to rs.ge go through cl_rs to mRsGe_my, and their results come back by method
 * name to onRsGeReturn, which shows them or stores driver names and refreshes the cars screen.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucb.R;

public class Settings_my extends FragmentActivity
        implements RsGe_Listener {
    /**
     * These are static so the nested static fragment classes can read and change them directly;
     * updateView fills them from preferences, and each fragment updates them when it saves or
     * reloads.
     */
    static String p_rs_us1, p_rs_ps1;
    static String p_mdz_tin, p_mdz_nm, p_car, p_mdz_tin2, p_mdz_nm2, p_car2, p_key_rl, p_txt_misam;
    static boolean p_mdz_ucxo2, p_car2_ucxo, p_mdz_ucxo, p_car_ucxo,
            p_sw_gadaxda, p_sw_dg, p_sw_jg, p_sw_srv, p_sw_srv_ws, p_promo,
            p_dabr_knt, p_dbr_date1, p_obieqtis_tipi, p_nulid_datv, p_shemos_flg2, p_dz_saqon, p_sh_price,
            p_nulovani, p_fasdakleba, p_region_add_address, p_saert_pris, p_sn_shem;
    /**
     * A value of 1 selects rb_distrib and the sett_cars_d_fr layout, and 0 selects rb_priseil. Any
     * other value selects rb_kombi; 3 is what the save button writes for it. Every value except 1
     * also brings in the second driver and car fields.
     */
    static int p_rl_type;
    private DB_err mDB_err;
    FragmentManager fragmentManager;
     private Fragment cur_Fragment;
    private Fragm_mtav mFragm_mtav;
    private Fragm_Cars mFragm_Cars;
    private Fragm_Flags mFragm_Flags;
    private Fragm_SQL_Clear mFragm_SQL_Clear;
    private Fragm_Sett_rs mFragmSett_rs;
    private Fragm_dam mFragm_dam;
    SharedPreferences.Editor m_editor;
    SharedPreferences pref;
    RsGe_my mRsGe_my;
    /**
     * Records the last action passed to cl_rs.
     */
    static int vrt0;

    /**
     * Starts one rs.ge request through mRsGe_my: 0 checks the service user, 1 looks up a name for
     * the value in p_mdz_tin, and 2 fetches waybill units. Other values only set vrt0. Nothing is
     * returned here; results arrive later in onRsGeReturn.
     */
    public void cl_rs(int action) {
        vrt0 = action;
        switch (action) {
            case 0:
                mRsGe_my.chek_service_user();
                break;
            case 1:
                mRsGe_my.get_name_from_tin(p_mdz_tin);
                break;

            case 2:
                mRsGe_my.get_waybill_units();
                break;
        }
    }

    /**
     * Copies each stored setting into its static field, using the default given here when the key
     * is absent. p_rl_type defaults to 1, and p_obieqtis_tipi, p_nulid_datv and p_sn_shem default
     * to true. A read that throws, for example a key stored with another type, is printed and ends
     * the remaining reads, so later fields keep their previous values.
     */
    public void updateView() {
        try {
            p_rl_type = pref.getInt("rlz_type", 1);
            p_key_rl = pref.getString("key_rl", "2");
            p_rs_us1 = pref.getString("rs_us", "s22:12345678910");
            p_rs_ps1 = pref.getString("rs_ps", "123456");
            p_mdz_tin = pref.getString("mdg_tin", "");
            p_mdz_tin2 = pref.getString("mdg_tin2", "");
            p_mdz_nm = pref.getString("mdg_name", "");
            p_mdz_nm2 = pref.getString("mdg_name2", "");
            p_car = pref.getString("car", "");
            p_car_ucxo = pref.getBoolean("car_ucxo", false);
            p_car2_ucxo = pref.getBoolean("car2_ucxo", false);
            p_mdz_ucxo2 = pref.getBoolean("mdz_ucxo2", false);
            p_mdz_ucxo = pref.getBoolean("mdz_ucxo", false);
            p_car2 = pref.getString("car2", "");
            p_txt_misam = pref.getString("misam_st", "");
            p_sw_gadaxda = pref.getBoolean("avt_gadaxda", false);
            p_dabr_knt = pref.getBoolean("dabr_knt", false);
            p_dbr_date1 = pref.getBoolean("dbr_date1", false);
            p_shemos_flg2 = pref.getBoolean("shemos_flg2", false);
            p_obieqtis_tipi = pref.getBoolean("obieqtis_tipi", true);
            p_nulid_datv = pref.getBoolean("nulid_datv", true);
            p_promo = pref.getBoolean("promo", false);
            p_dz_saqon = pref.getBoolean("db_dz_saqon", false);
            p_sh_price = pref.getBoolean("db_sh_price", false);
            p_sw_dg = pref.getBoolean("saq_dg", false);
            p_sw_jg = pref.getBoolean("saq_jg", false);
            p_sw_srv = pref.getBoolean("serv", false);
            p_sw_srv_ws = pref.getBoolean("WS_SQL", false);
            p_nulovani = pref.getBoolean("nulovani", false);
            p_fasdakleba = pref.getBoolean("fasdakleba", false);
            p_region_add_address = pref.getBoolean("region_add_address", false);
            p_saert_pris = pref.getBoolean("saert_pris", false);
            p_sn_shem = pref.getBoolean("sn_shem", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_mtavari);
        // pref must be set before updateView and before any fragment builds its view, since both
        // read it.
        pref = this.getSharedPreferences("My_settings", MODE_PRIVATE);
        updateView();
        mRsGe_my = new RsGe_my(this);
        // Passes this activity, which implements RsGe_Listener, to mRsGe_my; onRsGeReturn below is
        // the method of that interface.
        mRsGe_my.setReturn(this);
        mDB_err = new DB_err(this);
        fragmentManager = getSupportFragmentManager();
        // On recreation the framework restores the fragments by tag, so the title, cur_Fragment
        // and the fragment fields are recovered here; a screen that was not restored is created
        // anew, as on a fresh start.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("content")) {
                String content = savedInstanceState.getString("content");
                if (content.equals("rsge")) {
                    if (fragmentManager.findFragmentByTag("rsge") != null) {
                        setFragmentTitle("rs.ge-ს პარამეტრები");
                        cur_Fragment = fragmentManager.findFragmentByTag("rsge");
                    }
                } else if (content.equals("cars")) {
                    if (fragmentManager.findFragmentByTag("cars") != null) {
                        setFragmentTitle("მძღოლი, მანქანა");
                        cur_Fragment = fragmentManager.findFragmentByTag("cars");
                    }
                } else if (content.equals("flags")) {
                    if (fragmentManager.findFragmentByTag("flags") != null) {
                        setFragmentTitle("სხვადასხვა");
                        cur_Fragment = fragmentManager.findFragmentByTag("flags");
                    }
                }
            }
            // This runs after the content-tag check, so when the main fragment was restored too,
            // it becomes cur_Fragment instead.
            if (fragmentManager.findFragmentByTag("mtavari") != null) {
                cur_Fragment = fragmentManager.findFragmentByTag("mtavari");
                mFragm_mtav = (Fragm_mtav) cur_Fragment;
            }
            // A restored fragment replaces the fresh instance. Later switchContent calls and the
            // cur_Fragment == mFragm_Cars test in onRsGeReturn then refer to the objects the
            // framework actually shows.
            mFragmSett_rs = restored(Fragm_Sett_rs.ITEM_ID, new Fragm_Sett_rs());
            mFragm_Cars = restored(Fragm_Cars.ITEM_ID, new Fragm_Cars());
            mFragm_Flags = restored(Fragm_Flags.ITEM_ID, new Fragm_Flags());
            mFragm_dam = restored(Fragm_dam.ITEM_ID, new Fragm_dam());
            mFragm_SQL_Clear = restored(Fragm_SQL_Clear.ITEM_ID, new Fragm_SQL_Clear());
        } else {
            mFragm_mtav = new Fragm_mtav();
            mFragmSett_rs = new Fragm_Sett_rs();
            mFragm_Cars = new Fragm_Cars();
            mFragm_Flags = new Fragm_Flags();
            mFragm_dam = new Fragm_dam();
            mFragm_SQL_Clear = new Fragm_SQL_Clear();
            setFragmentTitle("პარამეტრები");
            // Index 0 shows the main fragment without putting it on the back stack.
            switchContent(0);
        }

    }

    /** The fragment restored under tag, else fresh. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restored(String tag, T fresh) {
        Fragment f = fragmentManager.findFragmentByTag(tag);
        return f != null ? (T) f : fresh;
    }

    /**
     * Clears the scope given by ad (1, 2 or 3, sent by the three buttons of the clearing screen)
     * through DB_err.clear_bz1. It shows a long toast telling whether that call returned true.
     */
    private void clear_db(int ad) {
        if (mDB_err.clear_bz1(ad))
            Toast.makeText(this, "ჩანაწერები გასუფთავდა!", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, "ჩანაწერების გასუფთავება ვერ მოხერხდა!", Toast.LENGTH_LONG).show();
    }

    /**
     * The main settings screen. It shows the rs.ge user and car, lets the realization type be
     * picked and saved, stores key_rl as it is typed, and opens sub-screens 1 to 5 through
     * switchContent.
     */
    public static class Fragm_mtav extends Fragment
            implements View.OnClickListener {
        public static final String ITEM_ID = "mtavari";
        RadioGroup rg_my;
        RadioButton rb_dis, rb_pris, rb_kombi;
        SharedPreferences pref;
        SharedPreferences.Editor m_editor;
        EditText key_rl1;
        Settings_my mActivity;
        Button bt_rsge, bt_car, bt_flags, bt_flag_add, bt_SQL_clear, bt_sv_mt;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup
                container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_mtav_fr, null);
            mActivity = (Settings_my) getActivity();
            pref = mActivity.pref;
            key_rl1 = (EditText) view.findViewById(R.id.t_st_dist_kd);
            bt_rsge = (Button) view.findViewById(R.id.bt_rsge);
            bt_car = (Button) view.findViewById(R.id.bt_car);
            bt_flags = (Button) view.findViewById(R.id.bt_flags);
            bt_flag_add = (Button) view.findViewById(R.id.bt_flag_dam);
            bt_SQL_clear = (Button) view.findViewById(R.id.bt_SQL_Clear);
            rg_my = (RadioGroup) view.findViewById(R.id.RG_My);
            rb_dis = (RadioButton) view.findViewById(R.id.rb_distrib);
            rb_pris = (RadioButton) view.findViewById(R.id.rb_priseil);
            rb_kombi = (RadioButton) view.findViewById(R.id.rb_kombi);
            bt_sv_mt = (Button) view.findViewById(R.id.bt_save_stmt);
            bt_rsge.setOnClickListener(this);
            bt_car.setOnClickListener(this);
            bt_flags.setOnClickListener(this);
            bt_flag_add.setOnClickListener(this);
            bt_SQL_clear.setOnClickListener(this);
            bt_sv_mt.setOnClickListener(this);
            // The watcher is attached before set_params fills the field, so the setText there
            // already triggers afterTextChanged and writes p_key_rl back under key_rl unchanged.
            key_rl1.addTextChangedListener(generalTextWatcher);
            set_params();
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("პარამეტრები");
        }

        /**
         * Reads only the static fields, so it shows whatever updateView or a sub-screen last left
         * in them.
         */
        public void set_params() {
            key_rl1.setText(p_key_rl);
            bt_rsge.setText("rs.ge-ს მომხ: " + p_rs_us1);
            bt_car.setText("მანქანის ნომერი: " + p_car);
            bt_flags.setText("სხვა პარამეტრები");
            bt_flag_add.setText("დამატებითი პარამ.");
            bt_SQL_clear.setText("მონაცემთა გასუფთავება");
            // Exactly one radio button ends up checked. p_rl_type 1 checks rb_dis, 0 checks
            // rb_pris, and any other value, such as 3, checks rb_kombi.
            if (p_rl_type == 1) {
                rb_dis.setChecked(true);
                rb_pris.setChecked(false);
                rb_kombi.setChecked(false);
            } else if (p_rl_type == 0) {
                rb_pris.setChecked(true);
                rb_dis.setChecked(false);
                rb_kombi.setChecked(false);
            } else {
                rb_kombi.setChecked(true);
                rb_pris.setChecked(false);
                rb_dis.setChecked(false);
            }
            // While p_sw_srv is on, the type cannot be changed or saved here. That flag is set on
            // the flags screen, and this method runs again each time the view is rebuilt in
            // onCreateView.
            rb_pris.setEnabled(!p_sw_srv);
            rb_dis.setEnabled(!p_sw_srv);
            rb_kombi.setEnabled(!p_sw_srv);
            bt_sv_mt.setEnabled(!p_sw_srv);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_rsge:
                    mActivity.setFragmentTitle("rs.ge");
                    mActivity.switchContent(1);
                    break;
                case R.id.bt_car:
                    mActivity.setFragmentTitle("ტრანსპორტი");
                    mActivity.switchContent(2);
                    break;
                case R.id.bt_flags:
                    mActivity.setFragmentTitle("სხვა");
                    mActivity.switchContent(3);
                    break;
                case R.id.bt_flag_dam:
                    mActivity.setFragmentTitle("დამატებითი");
                    mActivity.switchContent(4);
                    break;
                case R.id.bt_SQL_Clear:
                    mActivity.setFragmentTitle("ბაზის გასუფთავება");
                    mActivity.switchContent(5);
                    break;
                case R.id.bt_save_stmt:
                    // Maps the checked button to the stored type: rb_distrib gives 1 and rb_kombi
                    // gives 3. Anything else, including rb_priseil or no checked button (-1),
                    // gives 0.
                    p_rl_type = rg_my.getCheckedRadioButtonId() == R.id.rb_distrib ? 1 :
                            rg_my.getCheckedRadioButtonId() == R.id.rb_kombi ? 3 : 0;
                    m_editor = pref.edit();
                    m_editor.putInt("rlz_type", p_rl_type);
                    m_editor.commit();
                    break;
            }
        }

        /**
         * Only afterTextChanged acts. It commits the whole field text under key_rl after every
         * edit, so each typed character is saved at once.
         */
        private TextWatcher generalTextWatcher = new TextWatcher() {
            double rd11 = 0.0;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    m_editor = pref.edit();
                    m_editor.putString("key_rl", key_rl1.getText().toString());
                    m_editor.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Shows fragment i (0 main, 1 rs.ge, 2 cars, 3 flags, 4 dam, 5 clearing) under its ITEM_ID
     * tag. These are the same tags onCreate looks up when restoring.
     */
    public void switchContent(int i) {
        String caption;
        Fragment nextFrag = null;
        switch (i) {
            case 0:
                nextFrag = mFragm_mtav;
                caption = Fragm_mtav.ITEM_ID;
                break;
            case 1:
                nextFrag = mFragmSett_rs;
                caption = Fragm_Sett_rs.ITEM_ID;
                break;
            case 2:
                nextFrag = mFragm_Cars;
                caption = Fragm_Cars.ITEM_ID;
                break;
            case 3:
                nextFrag = mFragm_Flags;
                caption = Fragm_Flags.ITEM_ID;
                break;
            case 4:
                nextFrag = mFragm_dam;
                caption = Fragm_dam.ITEM_ID;
                break;
            case 5:
                nextFrag = mFragm_SQL_Clear;
                caption = Fragm_SQL_Clear.ITEM_ID;
                break;
            default:
                caption = "";
                break;
        }
        FragmentManager fm = getSupportFragmentManager();
        while (fm.popBackStackImmediate()) ;
        if (nextFrag != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, nextFrag, caption);
            // The main fragment is not added to the back stack, so Back from it is handled by the
            // activity rather than by popping a transaction.
            if (!(nextFrag instanceof Fragm_mtav))
                ft.addToBackStack(caption);
            ft.commit();
            // cur_Fragment is set right away, although commit applies the transaction later;
            // onRsGeReturn compares it to decide whether to refresh the cars screen.
            cur_Fragment = nextFrag;
        }
    }

    /**
     * Sets both the window title and the action bar title to the same text.
     */
    protected void setFragmentTitle(String s) {
        setTitle(s);
        getActionBar().setTitle(s);
    }

    /**
     * Edits the first driver's TIN and name, the car, and txt_misam. For any type other than 1 it
     * also edits a second driver and car. A name field is enabled only while its ucxo switch is
     * on. Saving validates the TINs, stores the values and then asks rs.ge for the names.
     */
    public static class Fragm_Cars extends Fragment
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public static final String ITEM_ID = "cars";
        EditText car, mdz_tin, mdz_nm, txt_misam, car2, mdz_tin2, mdz_nm2;
        Button bt_click;
        Settings_my mActivity;
        Switch car2_ucxo, car_ucxo, mdz_ucxo, mdz_ucxo2;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup
                container, Bundle savedInstanceState) {
            mActivity = (Settings_my) getActivity();
            View view;
            // Type 1 uses sett_cars_d_fr and hides its bt_call_rsge button. The second-driver
            // views are looked up only for other types and stay null under type 1, so every use of
            // them is guarded by p_rl_type != 1.
            if (p_rl_type == 1) {
                view = inflater.inflate(R.layout.sett_cars_d_fr, null);
                ImageButton bt_cl_rs = (ImageButton) view.findViewById(R.id.bt_call_rsge);
                bt_cl_rs.setVisibility(View.GONE);
            } else {
                view = inflater.inflate(R.layout.sett_cars_p_fr, null);
                mdz_tin2 = (EditText) view.findViewById(R.id.t_st_mdzg2);
                mdz_nm2 = (EditText) view.findViewById(R.id.tv_st_mdz_name2);
                car2 = (EditText) view.findViewById(R.id.t_st_car2);
                mdz_ucxo2 = (Switch) view.findViewById(R.id.sw_mdz_ucxo2);
                car2_ucxo = (Switch) view.findViewById(R.id.sw_car2_ucxo);
                mdz_ucxo2.setOnCheckedChangeListener(this);
                car2_ucxo.setOnCheckedChangeListener(this);
            }
            txt_misam = (EditText) view.findViewById(R.id.t_st_adress);
            mdz_tin = (EditText) view.findViewById(R.id.t_st_mdzg);
            mdz_nm = (EditText) view.findViewById(R.id.tv_st_mdz_name);
            mdz_ucxo = (Switch) view.findViewById(R.id.sw_mdz_ucxo);
            car_ucxo = (Switch) view.findViewById(R.id.sw_car_ucxo);
            car = (EditText) view.findViewById(R.id.t_st_car);
            bt_click = (Button) view.findViewById(R.id.bt_rsge_ok);
            bt_click.setOnClickListener(this);
            mdz_ucxo.setOnCheckedChangeListener(this);
            car_ucxo.setOnCheckedChangeListener(this);
            set_params();
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("მძღოლი, მანქანა");
        }

        /**
         * The listeners are already attached when the setChecked calls run. A state change here
         * therefore passes through onCheckedChanged, which writes the same value back into the
         * static field and sets the name field's enabled state.
         */
        public void set_params() {
            txt_misam.setText(p_txt_misam);
            mdz_tin.setText(p_mdz_tin);
            mdz_nm.setText(p_mdz_nm);
            car.setText(p_car);
            mdz_ucxo.setChecked(p_mdz_ucxo);
            car_ucxo.setChecked(p_car_ucxo);
            mdz_ucxo.setOnCheckedChangeListener(this);
            car_ucxo.setOnCheckedChangeListener(this);
            mdz_nm.setEnabled(p_mdz_ucxo);
            if (p_rl_type != 1) {
                mdz_tin2.setText(p_mdz_tin2);
                mdz_nm2.setText(p_mdz_nm2);
                car2.setText(p_car2);
                mdz_ucxo2.setChecked(p_mdz_ucxo2);
                car2_ucxo.setChecked(p_car2_ucxo);
                mdz_nm2.setEnabled(p_mdz_ucxo2);
            }
        }

        @Override
        public void onClick(View view) {
            // A TIN must have exactly 11 characters unless its ucxo flag is on. For example, a
            // 10-character entry with p_mdz_ucxo false shows the toast and returns before anything
            // is saved. The second driver is checked the same way, but only for types other than
            // 1.
            if ((mdz_tin.getText().toString().length() != 11) && !p_mdz_ucxo) {
                Toast.makeText(mActivity, "არასწორი პირადი ნომერი", Toast.LENGTH_LONG).show();
                return;
            }
            if (p_rl_type != 1)
                if ((mdz_tin2.getText().toString().length() != 11) && !p_mdz_ucxo2) {
                    Toast.makeText(mActivity, "არასწორი პირადი ნომერი", Toast.LENGTH_LONG).show();
                    return;
                }

            // The switch flags are taken from the static fields, which onCheckedChanged updated as
            // soon as each switch moved; the text fields are read here.
            SharedPreferences.Editor m_editor = mActivity.pref.edit();
            if (p_rl_type != 1) {
                p_mdz_tin2 = mdz_tin2.getText().toString();
                p_car2 = car2.getText().toString();
                m_editor.putString("mdg_tin2", p_mdz_tin2);
                m_editor.putString("car2", p_car2);
                m_editor.putBoolean("car2_ucxo", p_car2_ucxo);
                m_editor.putBoolean("mdz_ucxo2", p_mdz_ucxo2);
                // The second name is stored only while p_mdz_ucxo2 is on; otherwise it is left for
                // the lookup result in onRsGeReturn.
                if (p_mdz_ucxo2) {
                    p_mdz_nm2 = mdz_nm2.getText().toString();
                    m_editor.putString("mdg_name2", p_mdz_nm2);
                }
            }
            p_txt_misam = txt_misam.getText().toString();
            p_mdz_tin = mdz_tin.getText().toString();
            p_car = car.getText().toString();
            m_editor.putString("misam_st", p_txt_misam);
            m_editor.putString("mdg_tin", p_mdz_tin);
            m_editor.putString("car", p_car);
            m_editor.putBoolean("car_ucxo", p_car_ucxo);
            m_editor.putBoolean("mdz_ucxo", p_mdz_ucxo);
            // A foreign driver can't be looked up on rs.ge, so his typed name is the one kept.
            if (p_mdz_ucxo) {
                p_mdz_nm = mdz_nm.getText().toString();
                m_editor.putString("mdg_name", p_mdz_nm);
            }

            m_editor.commit();
            // cl_rs(1) looks up the p_mdz_tin value just set above. onRsGeReturn then stores the
            // name unless p_mdz_ucxo is on, and for types other than 1 it requests the second
            // driver's name.
            mActivity.cl_rs(1);
        }

        /**
         * Updates only the static flags and the enabled state of the name fields. Nothing reaches
         * the preferences until bt_click is pressed, so a changed switch stays in memory only
         * until then.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.sw_mdz_ucxo:
                    p_mdz_ucxo = isChecked;
                    mdz_nm.setEnabled(p_mdz_ucxo);
                    break;
                case R.id.sw_car_ucxo:
                    p_car_ucxo = isChecked;
                    break;
                case R.id.sw_mdz_ucxo2:
                    p_mdz_ucxo2 = isChecked;
                    mdz_nm2.setEnabled(p_mdz_ucxo2);
                    break;
                case R.id.sw_car2_ucxo:
                    p_car2_ucxo = isChecked;
                    break;
            }
        }
    }

    /**
     * The miscellaneous on/off settings. Each is written to the preferences as soon as its switch
     * changes.
     */
    public static class Fragm_Flags extends Fragment
            implements CompoundButton.OnCheckedChangeListener {
        public static final String ITEM_ID = "flags";
        Switch sw_gadaxda, sw_dg, sw_jg, sw_srv, sw_sr_WS, sw_nulovani, sw_fasdakleba, sw_region_add_address,
                sw_saert_pris, sw_sn_shem;
        Settings_my mActivity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup
                container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_flags, null);
            mActivity = (Settings_my) getActivity();
            sw_gadaxda = (Switch) view.findViewById(R.id.sw_gadaxda);
            sw_dg = (Switch) view.findViewById(R.id.sw_dg);
            sw_jg = (Switch) view.findViewById(R.id.sw_jg);
            sw_srv = (Switch) view.findViewById(R.id.sw_srv);
            sw_sr_WS = (Switch) view.findViewById(R.id.sw_sr_WS);
            sw_nulovani = (Switch) view.findViewById(R.id.sw_nulovani);
            sw_fasdakleba = (Switch) view.findViewById(R.id.sw_fasdakleba);
            sw_region_add_address = (Switch) view.findViewById(R.id.sw_region_addr);
            sw_saert_pris = (Switch) view.findViewById(R.id.sw_saert_pris);
            sw_sn_shem = (Switch) view.findViewById(R.id.sw_sn_shem);
            sw_gadaxda.setOnCheckedChangeListener(this);
            sw_dg.setOnCheckedChangeListener(this);
            sw_jg.setOnCheckedChangeListener(this);
            sw_srv.setOnCheckedChangeListener(this);
            sw_nulovani.setOnCheckedChangeListener(this);
            sw_fasdakleba.setOnCheckedChangeListener(this);
            sw_region_add_address.setOnCheckedChangeListener(this);
            sw_saert_pris.setOnCheckedChangeListener(this);
            sw_sn_shem.setOnCheckedChangeListener(this);
            sw_sr_WS.setOnCheckedChangeListener(this);
            // The listeners are attached before set_params runs, so any setChecked there that
            // changes a switch's state commits the same stored value again.
            set_params();
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("სხვადასხვა");
        }

        public void set_params() {
            sw_gadaxda.setChecked(p_sw_gadaxda);
            sw_dg.setChecked(p_sw_dg);
            sw_jg.setChecked(p_sw_jg);
            sw_srv.setChecked(p_sw_srv);
            sw_sr_WS.setChecked(p_sw_srv_ws);
            // sw_sr_WS can be changed only while the serv flag is on; onCheckedChanged keeps this
            // in step when sw_srv moves.
            if (p_sw_srv)
                sw_sr_WS.setEnabled(true);
            else
                sw_sr_WS.setEnabled(false);
            // the switch shows the inverse of the stored "nulovani" flag
            sw_nulovani.setChecked(!p_nulovani);
            sw_fasdakleba.setChecked(p_fasdakleba);
            sw_region_add_address.setChecked(p_region_add_address);
            sw_saert_pris.setChecked(p_saert_pris);
            sw_sn_shem.setChecked(p_sn_shem);
        }

        /**
         * Writes only the key for the switch that changed and commits it. It then reloads all ten
         * fields this screen covers from the preferences, so after each change those fields match
         * what is stored.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences pref = mActivity.pref;
            SharedPreferences.Editor m_editor = pref.edit();
            switch (buttonView.getId()) {
                case R.id.sw_sr_WS:
                    m_editor.putBoolean("WS_SQL", isChecked);
                    break;
                case R.id.sw_dg:
                    m_editor.putBoolean("saq_dg", isChecked);
                    break;
                case R.id.sw_jg:
                    m_editor.putBoolean("saq_jg", isChecked);
                    break;
                case R.id.sw_fasdakleba:
                    m_editor.putBoolean("fasdakleba", isChecked);
                    break;
                case R.id.sw_region_addr:
                    m_editor.putBoolean("region_add_address", isChecked);
                    break;
                case R.id.sw_nulovani:
                    // The mapping is inverted: unchecking the switch stores nulovani as true, and
                    // set_params shows true as unchecked, so the value round-trips.
                    m_editor.putBoolean("nulovani", !isChecked);
                    break;
                case R.id.sw_gadaxda:
                    m_editor.putBoolean("avt_gadaxda", isChecked);
                    break;
                case R.id.sw_saert_pris:
                    m_editor.putBoolean("saert_pris", isChecked);
                    break;
                case R.id.sw_sn_shem:
                    m_editor.putBoolean("sn_shem", isChecked);
                    break;
                case R.id.sw_srv:
                    m_editor.putBoolean("serv", isChecked);
                    if (isChecked)
                        sw_sr_WS.setEnabled(true);
                    else
                        sw_sr_WS.setEnabled(false);
                    break;
            }
            m_editor.commit();
            p_sw_gadaxda = pref.getBoolean("avt_gadaxda", false);
            p_sw_dg = pref.getBoolean("saq_dg", false);
            p_sw_jg = pref.getBoolean("saq_jg", false);
            p_sw_srv = pref.getBoolean("serv", false);
            p_sw_srv_ws = pref.getBoolean("WS_SQL", false);
            p_nulovani = pref.getBoolean("nulovani", false);
            p_fasdakleba = pref.getBoolean("fasdakleba", false);
            p_region_add_address = pref.getBoolean("region_add_address", false);
            p_saert_pris = pref.getBoolean("saert_pris", false);
            p_sn_shem = pref.getBoolean("sn_shem", true);
        }
    }

    /**
     * The extra on/off settings. It follows the same write, commit and reload pattern as
     * Fragm_Flags.
     */
    public static class Fragm_dam extends Fragment
            implements CompoundButton.OnCheckedChangeListener {
        public static final String ITEM_ID = "dam";
        Switch sw_dabr_knt, sw_promo, sw_dz_saqon, sw_dz_price, sw_dbr_date1, sw_obieqtis_tipi, sw_nulid_datv, sw_shemos_flg2;
        Settings_my mActivity;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup
                container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_dam, null);
            mActivity = (Settings_my) getActivity();
            sw_dabr_knt = (Switch) view.findViewById(R.id.sw_dabr_knt);
            sw_dabr_knt.setOnCheckedChangeListener(this);
            sw_promo = (Switch) view.findViewById(R.id.sw_promo);
            sw_dz_saqon = (Switch) view.findViewById(R.id.sw_dz_saqon);
            sw_dbr_date1 = (Switch) view.findViewById(R.id.sw_dbr_date1);
            sw_shemos_flg2 = (Switch) view.findViewById(R.id.sw_shemos_flg2);
            sw_obieqtis_tipi = (Switch) view.findViewById(R.id.sw_obieqtis_tipi);
            sw_nulid_datv = (Switch) view.findViewById(R.id.sw_nulid_datv);
            sw_promo.setOnCheckedChangeListener(this);
            sw_dbr_date1.setOnCheckedChangeListener(this);
            sw_shemos_flg2.setOnCheckedChangeListener(this);
            sw_obieqtis_tipi.setOnCheckedChangeListener(this);
            sw_nulid_datv.setOnCheckedChangeListener(this);
            sw_dz_saqon.setOnCheckedChangeListener(this);
            set_params();
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("სხვადასხვა");
        }

        public void set_params() {
            sw_dabr_knt.setChecked(p_dabr_knt);
            sw_dbr_date1.setChecked(p_dbr_date1);
            sw_shemos_flg2.setChecked(p_shemos_flg2);
            sw_obieqtis_tipi.setChecked(p_obieqtis_tipi);
            sw_nulid_datv.setChecked(p_nulid_datv);
            sw_promo.setChecked(p_promo);
            sw_dz_saqon.setChecked(p_dz_saqon);
        }

        /**
         * Each handled switch writes its key and commits. The reload afterwards refreshes the
         * eight fields of this screen from storage, p_sh_price included.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences pref = mActivity.pref;
            SharedPreferences.Editor m_editor = pref.edit();
            switch (buttonView.getId()) {
                case R.id.sw_dabr_knt:
                    m_editor.putBoolean("dabr_knt", isChecked);
                    break;
                case R.id.sw_promo:
                    m_editor.putBoolean("promo", isChecked);
                    break;
                case R.id.sw_shemos_flg2:
                    m_editor.putBoolean("shemos_flg2", isChecked);
                    break;
                case R.id.sw_obieqtis_tipi:
                    m_editor.putBoolean("obieqtis_tipi", isChecked);
                    break;
                case R.id.sw_nulid_datv:
                    m_editor.putBoolean("nulid_datv", isChecked);
                    break;
                case R.id.sw_dz_saqon:
                    m_editor.putBoolean("db_dz_saqon", isChecked);
                    break;
                case R.id.sw_sh_price:
                    m_editor.putBoolean("db_dz_saqon", isChecked);
                    break;
                case R.id.sw_dbr_date1:
                    m_editor.putBoolean("dbr_date1", isChecked);
                    break;
            }
            m_editor.commit();
            p_dabr_knt = pref.getBoolean("dabr_knt", false);
            p_dbr_date1 = pref.getBoolean("dbr_date1", false);
            p_shemos_flg2 = pref.getBoolean("shemos_flg2", false);
            p_obieqtis_tipi = pref.getBoolean("obieqtis_tipi", true);
            p_nulid_datv = pref.getBoolean("nulid_datv", true);
            p_promo = pref.getBoolean("promo", false);
            p_dz_saqon = pref.getBoolean("db_dz_saqon", false);
            p_sh_price = pref.getBoolean("db_sh_price", false);
        }
    }

    /**
     * Edits the rs.ge user and password, and starts a user check or a units request.
     */
    public static class Fragm_Sett_rs extends Fragment
            implements View.OnClickListener {
        public static final String ITEM_ID = "rsge";
        Button bt_ok1, bt_rsge_units;
        Settings_my mActivity;
        EditText rs_pass1, rs_user1;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup
                container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_rs_user_fr, null);
            mActivity = (Settings_my) getActivity();
            rs_user1 = (EditText) view.findViewById(R.id.t_rs_user1);
            rs_pass1 = (EditText) view.findViewById(R.id.t_rs_pass1);
            bt_ok1 = (Button) view.findViewById(R.id.bt_rsge_ok1);
            bt_rsge_units = (Button) view.findViewById(R.id.bt_rsge_units);
            bt_ok1.setOnClickListener(this);
            bt_rsge_units.setOnClickListener(this);
            set_params();
            return view;
        }

        public void set_params() {
            rs_user1.setText(p_rs_us1);
            rs_pass1.setText(p_rs_ps1);
        }

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("rs.ge-ს პარამეტრები");
        }

        /**
         * Both buttons first copy the trimmed texts into the static fields. Only the OK button
         * also saves them and checks the user with cl_rs(0); the units button calls cl_rs(2)
         * without saving.
         */
        @Override
        public void onClick(View view) {
            p_rs_us1 = rs_user1.getText().toString().trim();
            p_rs_ps1 = rs_pass1.getText().toString().trim();
            if (view.getId() == R.id.bt_rsge_units) {
                mActivity.cl_rs(2);
            } else {
                SharedPreferences.Editor m_editor = mActivity.pref.edit();
                m_editor.putString("rs_us", p_rs_us1);
                m_editor.putString("rs_ps", p_rs_ps1);
                m_editor.commit();
                mActivity.cl_rs(0);
            }
        }
    }

    /**
     * Three buttons, each clearing one scope of local records after the user confirms.
     */
    public static class Fragm_SQL_Clear extends Fragment
            implements View.OnClickListener {
        public static final String ITEM_ID = "SQL_Clear";
        Settings_my mActivity;
        Button bt_cl_vl, bt_cl_klients, bt_cl_all;
        /**
         * Holds the id of the button that opened the dialog. The initial -1 matches no case, so a
         * confirmation with no recorded button clears nothing.
         */
        int bt_id3 = -1;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup
                container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sett_sql_clear, null);
            mActivity = (Settings_my) getActivity();
            bt_cl_vl = (Button) view.findViewById(R.id.bt_cl_vl);
            bt_cl_klients = (Button) view.findViewById(R.id.bt_cl_klients);
            bt_cl_all = (Button) view.findViewById(R.id.bt_cl_all);
            bt_cl_vl.setOnClickListener(this);
            bt_cl_klients.setOnClickListener(this);
            bt_cl_all.setOnClickListener(this);
            return view;
        }

        /**
         * Both dialog buttons share dialogClickListener, which acts only on the positive one; the
         * negative button just closes the dialog.
         */
        public void satr_dialog(String msg, String ge_yes, String ge_no) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
            builder1.setMessage(msg);
            builder1.setPositiveButton(ge_yes, dialogClickListener);
            builder1.setNegativeButton(ge_no, dialogClickListener);
            builder1.show();
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the remembered button to the clear_db scope: bt_cl_vl gives 1,
                // bt_cl_klients 2 and bt_cl_all 3.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    switch (bt_id3) {
                        case R.id.bt_cl_vl:
                            mActivity.clear_db(1);
                            break;
                        case R.id.bt_cl_klients:
                            mActivity.clear_db(2);
                            break;
                        case R.id.bt_cl_all:
                            mActivity.clear_db(3);
                            break;
                    }
                }
            }
        };

        @Override
        public void onResume() {
            super.onResume();
            mActivity.setFragmentTitle("ბაზის გასუფთავება");
        }

        @Override
        public void onClick(View view) {
            // Stores the id before showing the dialog, because the dialog listener reads it only
            // when the user answers.
            bt_id3 = view.getId();
            satr_dialog("დაადასტურეთ არჩევანი", "დადასტურება", "უარყოფა");
        }
    }

    @Override
    public void onRsGeReturn(String methodName, int byTypen, String result, Object callBackFlg) {
        switch (methodName) {
            case "get_waybill_units":
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                // callBackFlg is unboxed to boolean, so it must be a non-null Boolean. When it is
                // true, the units result is followed by a request for error codes, whose result
                // comes back here under get_error_codes.
                if ((boolean) callBackFlg) mRsGe_my.get_error_codes();
                break;
            case "get_error_codes":
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                break;
            case "chek_service_user":
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                break;
            case "get_name_from_tin": {
                m_editor = pref.edit();
                // Type 0 fills the first driver's name and type 2 the second's, unless that driver
                // is foreign and his typed name stays. Otherwise nothing is written, but the
                // commit still runs.
                if (byTypen == 0 && !p_mdz_ucxo) {
                    p_mdz_nm = result;
                    m_editor.putString("mdg_name", p_mdz_nm);
                }
                if (byTypen == 2 && !p_mdz_ucxo2) {
                    p_mdz_nm2 = result;
                    m_editor.putString("mdg_name2", p_mdz_nm2);
                }
                m_editor.commit();
                // For types other than 1, the first lookup (byTypen 0) starts a second one with
                // type 2 for p_mdz_tin2. When that returns, byTypen is 2 and the chain stops; with
                // type 1 only one lookup runs. The single & evaluates both sides but gives the
                // same result as &&.
                if ((p_rl_type != 1) & byTypen != 2)
                    mRsGe_my.get_name_from_tin(2, p_mdz_tin2);
                // Refreshes the cars screen only when it is the fragment last switched to, so it
                // shows the stored names. The other screens read the fields when they are next
                // built.
                if (cur_Fragment == mFragm_Cars)
                    mFragm_Cars.set_params();
                break;
            }
        }
    }
}

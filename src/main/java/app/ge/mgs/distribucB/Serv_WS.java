package app.ge.mgs.distribucB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.interf.MGS_Listener;
import app.ge.mgs.distribucb.R;

/**
 * Server screen for the web-service path. Its choices live under the srv_ws_* keys of the
 * "My_settings" preferences, the chosen address goes to srv_IP, and the work is passed to MGS_WS.
 */
public class Serv_WS extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, MGS_Listener {

    RadioGroup rg_1;
    RadioButton rb_1, rb_2;
    Button bt_cham,bt_atv,bt_nashti_upd;
    ImageButton bt_re,bt_clear;
    TextView tv1;
    int cnt_mn1;
    String txt_1 = "";
    /**
     * Which job was started last: 0 upload, 1 download, 2 stock update.
     */
    int flg_ch1 = 0;
    MGS_WS mMGS_ws;
    DB_zedd mDB_zedd;

    /**
     * Static, so all instances share it; every onCreate reassigns it.
     */
    static SharedPreferences pref;
    SharedPreferences.Editor m_editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srv_info);
        rg_1 = (RadioGroup) findViewById(R.id.cr_1);
        rb_1 = (RadioButton) findViewById(R.id.rbt_1);
        rb_2 = (RadioButton) findViewById(R.id.rbt_2);
        bt_atv = (Button) findViewById(R.id.bt_atv);
        bt_cham = (Button) findViewById(R.id.bt_cham);
        bt_nashti_upd = (Button) findViewById(R.id.bt_nashti_upd);
        bt_re = (ImageButton) findViewById(R.id.bt_re);
        bt_clear = (ImageButton) findViewById(R.id.bt_cleat);
        tv1 = (TextView) findViewById(R.id.txt_1);
        bt_cham.setOnClickListener(this);
        bt_nashti_upd.setOnClickListener(this);
        bt_atv.setOnClickListener(this);
        rg_1.setOnCheckedChangeListener(this);
        pref = getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        mDB_zedd = new DB_zedd(this);
        // These two stay hidden on this screen, but enbl_my still toggles whether they are
        // enabled. The web service has no stock update, so its button is hidden too.
        bt_re.setVisibility(View.GONE);
        bt_clear.setVisibility(View.GONE);
        bt_nashti_upd.setVisibility(View.GONE);

        mMGS_ws = new MGS_WS(this);
        mMGS_ws.setReturn(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        rb_1.setText("გლობალური: " + pref.getString("srv_ws_glb", ""));
        rb_2.setText("ლოკალური: " + pref.getString("srv_ws_loc", ""));

        try {
            // A missing key defaults to "1" (global). A non-numeric value throws and is caught,
            // and then this code checks neither option. Any number other than 1 selects local.
            Integer cnt1 = new Integer(pref.getString("srv_ws_rb", "1"));
            if (cnt1 == 1) {
                // setChecked fires onCheckedChanged, which onCreate registered, and that writes
                // "1" or "2" back. A stored "3" therefore becomes "2".
                rb_1.setChecked(true);
            } else {
                rb_2.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mn_serv, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent mIntent = new Intent(this, Srv_WS_Set.class);
            startActivity(mIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // All buttons are disabled before any branch runs.
        enbl_my(false);
        // Every click copies the checked option's address into srv_IP, where MGS_WS reads it,
        // before the chosen job starts. commit() writes synchronously.
        m_editor = pref.edit();
        if (rb_1.isChecked()) {
            m_editor.putString("srv_IP", pref.getString("srv_ws_glb", ""));
        } else {
            m_editor.putString("srv_IP", pref.getString("srv_ws_loc", ""));
        }
        m_editor.commit();

        if (v.getId()==R.id.bt_cham){
            // Resetting here makes every download begin at the first of the two confirmations.
            cnt_mn1 = 0;
            new AlertDialog.Builder(Serv_WS.this)
                    .setMessage("დაადასტურეთ ჩამოტვირთვა. გაფრთხილებთ ძველი მონაცემები განადგურდება!")
                    .setOnCancelListener(d -> enbl_my(true))
                    .setPositiveButton("ჩამოტვირთვა", dialogClickListener)
                    .setNegativeButton("გაუქმება", dialogClickListener).show();
        }
        else if (v.getId()==R.id.bt_atv){
            // Upload starts only when this check passes. Otherwise the buttons are re-enabled and
            // a message is shown instead.
            if (mDB_zedd.getSrvAtvirtZeddShemocmeba()) {
                flg_ch1 = 0;
                tv1.setText("მიმდინარეობს ატვირთვა");
                mMGS_ws.Save_Data();
            }
            else{
                enbl_my(true);
                tv1.setText("მონაცემთა ნაწილი ატვირთულია. ჯერ მოამზადეთ ჩანაწერები ხელახლა ატვირთვისთვის");
            }
        }
        else if (v.getId()==R.id.bt_nashti_upd){
            flg_ch1 = 2;
            tv1.setText("მიმდინარეობს ნაშთის განახლება");
        }
    }

    /**
     * Runs only after both confirmations. If the check fails, no request is made, the buttons are
     * re-enabled and a warning is shown.
     */
    private void cham_saq(){  // ჩამოტვირთვა ხელახავად
        if (mDB_zedd.getSrvAutvZeddShemocmeba()) {
            flg_ch1 = 1;
            tv1.setText("მიმდინარეობს ჩამოტვირთვა");
            mMGS_ws.Get_And_Data();
        }
        else{
            enbl_my(true);
            tv1.setText("დარჩენილია სერვერზე აუტვირთავი ჩანაწერები!!!");
        }
    }

    private void enbl_my(boolean b) {
        bt_cham.setEnabled(b);
        bt_atv.setEnabled(b);
        bt_re.setEnabled(b);
        bt_clear.setEnabled(b);
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // Two-step confirmation with one shared listener. The first positive sets 1
                    // and opens the second dialog, and the second positive resets to 0 and
                    // downloads. Negative, like a dismissed dialog, gives the buttons back and
                    // leaves the counter, and the next download click resets it.
                    if (cnt_mn1==0) {
                        cnt_mn1 = 1;
                        new AlertDialog.Builder(Serv_WS.this)
                                .setMessage("დაადასტურეთ ჩამოტვირთვა ხელახლა")
                                .setOnCancelListener(d -> enbl_my(true))
                                .setPositiveButton("დადასტურება", dialogClickListener)
                                .setNegativeButton("გაუქმება", dialogClickListener).show();

                    }
                    else if (cnt_mn1==1){
                        cnt_mn1 = 0;
                        cham_saq();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    enbl_my(true);
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores "1" for global and "2" for local. onResume reads it back.
        m_editor = pref.edit();
        if(rb_1.isChecked()){
            m_editor.putString("srv_ws_rb", "1");
        }
        else {
            m_editor.putString("srv_ws_rb", "2");
        }
        m_editor.commit();
    }

    @Override
    public void onMGSReturn(String str, int indx, String error_txt, Object any_obj) {
        // As Sevr_Info.Return_SQL_s_req: the buttons come back, an error text is shown as it is,
        // and an empty one counts as success, worded by flg_ch1.
        enbl_my(true);
        if (error_txt.length() > 0) {
            tv1.setText(error_txt);
        }
        else{
            if (flg_ch1==1){
                tv1.setText("ჩამოტვირთვა დასრულდა");
            }
            else if (flg_ch1==0){
                tv1.setText("ატვირთვა დასრულდა");
            }
            else if (flg_ch1==2){
                tv1.setText("განახლება დასრულდა");
            }
        }
    }
}

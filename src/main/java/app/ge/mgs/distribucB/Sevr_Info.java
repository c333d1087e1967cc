/*
 * Server screen for the direct database path. The user picks a global or a local address, and the
 * buttons start a download (AsyncRequest), an upload (AsyncInsert) or a stock update
 * (MsSQL_nashti), or they run the local re-prepare and clear steps through DB_zedd. The choices
 * live in "My_settings" under srv_glb, srv_loc, srv_rb, srv_port and srv_baza, and each click
 * copies the chosen address into srv_IP before any job starts. The background jobs report back
 * through Return_SQL_s_req, which gives the buttons back and shows either the returned error text
 * or a completion message picked by flg_ch1.
 */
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
import app.ge.mgs.distribucB.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucB.mssql.AsyncInsert;
import app.ge.mgs.distribucB.mssql.AsyncRequest;
import app.ge.mgs.distribucB.mssql.MsSQL_nashti;
import app.ge.mgs.distribucb.R;

public class Sevr_Info extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Ret_SQL_s_req {

    RadioGroup rg_1;
    RadioButton rb_1, rb_2;
    Button bt_cham,bt_atv,bt_nashti_upd;
    ImageButton bt_re,bt_clear;
    TextView tv1;
    /**
     * Tracks the two-step download confirmation. It is 0 before the first dialog is answered and 1
     * after the first positive answer.
     */
    int cnt_mn1;
    String txt_1 = "";
    /**
     * Records which background job was started last: 0 for upload, 1 for download, 2 for stock
     * update. Return_SQL_s_req reads it to word its success message.
     */
    int flg_ch1 = 0;
    MsSQL_nashti srv_upd;
    AsyncRequest srv_req;
    AsyncInsert  srv_ins;
    DB_zedd mDB_zedd;

    /**
     * Static, so every instance shares one reference, and each onCreate reassigns it.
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
        // bt_re and bt_clear are both wired to this listener here, and bt_nashti_upd stays
        // visible.
        bt_re.setOnClickListener(this);
        bt_clear.setOnClickListener(this);
        bt_atv.setOnClickListener(this);
        rg_1.setOnCheckedChangeListener(this);
        pref = getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        mDB_zedd = new DB_zedd(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels are rebuilt on every resume, so addresses edited in Serv_Sett show when the
        // user returns.
        rb_1.setText("გლობალური: " + pref.getString("srv_glb", ""));
        rb_2.setText("ლოკალური: " + pref.getString("srv_loc", ""));

        try {
            // srv_rb holds "1" for the global option, and any other number checks the local one. A
            // non-numeric value throws, the catch swallows it, and the radio state stays as it
            // was. Checking a button here fires onCheckedChanged, which writes the same value
            // back.
            Integer cnt1 = new Integer(pref.getString("srv_rb", "1"));
            if (cnt1 == 1) {
                rb_1.setChecked(true);
                txt_1 = pref.getString("srv_glb", "");
            } else {
                rb_2.setChecked(true);
                txt_1 = pref.getString("srv_loc", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Appends port and database with their defaults. For example, the host "srv" with no
        // stored port or database gives "srv:1433/MGS_AND".
        txt_1+=":"+pref.getString("srv_port", "1433")+"/"+pref.getString("srv_baza", "MGS_AND");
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
            Intent mIntent = new Intent(this, Serv_Sett.class);
            startActivity(mIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // All buttons are disabled first. Return_SQL_s_req, a successful local step or a download
        // not confirmed re-enables them.
        enbl_my(false);
        // Runs on every click, so the job that follows sees the address that is checked now.
        // commit() writes synchronously before the job is created.
        m_editor = pref.edit();
        if (rb_1.isChecked()) {
            m_editor.putString("srv_IP", pref.getString("srv_glb", ""));
        } else {
            m_editor.putString("srv_IP", pref.getString("srv_loc", ""));
        }
        m_editor.commit();

        // The download only opens the first dialog here. Resetting cnt_mn1 makes the shared
        // listener start at step one, even if an earlier sequence was cancelled halfway.
        if (v.getId()==R.id.bt_cham){
            cnt_mn1 = 0;
            new AlertDialog.Builder(Sevr_Info.this)
                    .setMessage("დაადასტურეთ ჩამოტვირთვა. გაფრთხილებთ ძველი მონაცემები განადგურდება!")
                    .setOnCancelListener(d -> enbl_my(true))
                    .setPositiveButton("ჩამოტვირთვა", dialogClickListener)
                    .setNegativeButton("გაუქმება", dialogClickListener).show();
        }
        else if (v.getId()==R.id.bt_atv){
            // The upload starts only when getSrvAtvirtZeddShemocmeba returns true. Otherwise the
            // buttons come back at once and a message is shown instead.
            if (mDB_zedd.getSrvAtvirtZeddShemocmeba()) {
                flg_ch1 = 0;
                tv1.setText("მიმდინარეობს ატვირთვა");
                // A new task object is made for each click, and ret_proc is set to this activity
                // so the result arrives in Return_SQL_s_req.
                srv_ins = new AsyncInsert(this);
                srv_ins.ret_proc = this;
                srv_ins.execute();
            }
            else{
                enbl_my(true);
                tv1.setText("მონაცემთა ნაწილი ატვირთულია. ჯერ მოამზადეთ ჩანაწერები ხელახლა ატვირთვისთვის");
            }
        }
        else if (v.getId()==R.id.bt_nashti_upd){
            flg_ch1 = 2;
            tv1.setText("მიმდინარეობს ნაშთის განახლება");
            srv_upd = new MsSQL_nashti(this);
            srv_upd.ret_proc = this;
            srv_upd.execute();
        }
        else if (v.getId()==R.id.bt_re){
            tv1.setText("ხელახლა ატვირტვისთვის მომზადება");
            // The local steps run on the spot, with no callback. The buttons are re-enabled only
            // when the DB_zedd call returns true. On false they stay disabled and the "preparing"
            // text stays shown.
            if (mDB_zedd.xelax_atvrtva()) {
                tv1.setText("მონაცემები მზადაა ხელახლა ატვირთისთვის");
                enbl_my(true);
            }
        }
        else if (v.getId()==R.id.bt_cleat){
            tv1.setText("ასატვირთი მონაცემების გასუფთავება");
            if (mDB_zedd.gasufTaveba()){
                tv1.setText("ასატვირთი მონაცემები არ არის");
                enbl_my(true);
            }
        }
    }

    /**
     * Reached only after the second positive answer. The download runs only when
     * getSrvAutvZeddShemocmeba returns true, and otherwise the buttons come back with a message.
     */
    private void cham_saq(){  // ჩამოტვირთვა ხელახავად
        if (mDB_zedd.getSrvAutvZeddShemocmeba()) {
            flg_ch1 = 1;
            tv1.setText("მიმდინარეობს ჩამოტვირთვა");
            srv_req = new AsyncRequest(this);
            srv_req.ret_proc = this;
            srv_req.execute();
        }
        else{
            enbl_my(true);
            tv1.setText("დარჩენილია სერვერზე აუტვირთავი ჩანაწერები!!!");
        }
    }

    /**
     * Toggles four buttons. bt_nashti_upd is not among them, so it stays enabled while a job runs.
     */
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
                        // This second dialog reuses the same listener, so its positive answer
                        // lands in the cnt_mn1==1 branch below.
                        new AlertDialog.Builder(Sevr_Info.this)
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
        // Stores the choice so that onResume can restore it: "1" when rb_1 is checked, "2"
        // otherwise.
        m_editor = pref.edit();
        if(rb_1.isChecked()){
            m_editor.putString("srv_rb", "1");
        }
        else {
            m_editor.putString("srv_rb", "2");
        }
        m_editor.commit();
    }

    @Override
    public void Return_SQL_s_req(String ret_s) {
        enbl_my(true);
        if (ret_s.length() > 0) {
            tv1.setText(ret_s);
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

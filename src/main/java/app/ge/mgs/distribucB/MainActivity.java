/*
 * Main menu of a distribution app that sends each button to another activity or dialog, passing an
 * integer "type" or "par_1" extra that selects the target's mode. On every resume it reloads the
 * "My_settings" preferences into static fields. It rolls the stored date range forward when the
 * day has changed, and shows or hides button groups by role (rl_type) and server mode (fl_sw_srv).
 * Buttons stay enabled only for the default user or a listed user or device. Until a "registred"
 * reply is stored for the current user, each resume posts the user and device identifiers in a
 * background task. The date picker, the waybill type dialog and RsGe_my report back through the
 * listener methods this class implements.
 */
package app.ge.mgs.distribucB;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.dialog.Goods_dg_df;
import app.ge.mgs.distribucB.dialog.MyDateTimepicker;
import app.ge.mgs.distribucB.dialog.Satrans_nsht_type_df;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucb.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends FragmentActivity implements RsGe_Listener, View.OnClickListener, MyDateTimepicker.onDatePicerClickListener, Satrans_nsht_type_df.onStNshTypeRetClickListener {
    /**
     * Assigned in onCreate and read by onResume, the click handlers and SendDataMGS through the
     * class, so nothing here may touch it before onCreate has run.
     */
    public static SharedPreferences pref;
    FragmentManager fragmentManager;
    EditText dt_prs1, dt_pay1;
    TextView txt_user1;
    View layout_ax_tran, layout_ax_qvez, layout_date, lt_zedd_cl, lt_zedd;

    Button m_bt_tranz, m_bt_newz, m_bt_newdb, m_bt_satr_close, m_bt_klients, m_bt_new_shiga;
    ImageButton m_bt_zedds, m_bt_tran_zedds, m_bt_dabr, m_bt_registracia, m_bt_MGS_Serv, m_bt_datvirtva, m_bt_nashti, m_bt_shigas, m_bt_new_satr, m_bt_shemos;
    SharedPreferences.Editor m_editor;
    ImageButton m_bt_rsge_qsez, m_bt_rsge_dabr, m_bt_rsge_trans, m_bt_rsge_shiga;
    private RsGe_my mRsGe_my;
    Button m_bt_rsge_satr;
    /**
     * Shared by get_date and str_to_date. Parsing ignores the pattern's digit count for numbers,
     * so unpadded strings such as "5.3.yyyy", written by onResume, parse as well as padded ones.
     */
    protected static final SimpleDateFormat geo_format = new SimpleDateFormat("dd.MM.yyyy",
            Locale.ENGLISH);
    public static Calendar cal_miw = Calendar.getInstance();
    public static Calendar cal_gad = Calendar.getInstance();
    /**
     * Start and end of the date range shown in dt_prs1 and dt_pay1; set in onResume from the
     * stored strings and in return_DatePicker from the picker result.
     */
    static Date miw_date, gad_date;
    /**
     * Role read from "rlz_type": 1 shows only the layout_ax_qvez group and the distributor label,
     * 3 shows both groups, and any other value shows only the layout_ax_tran group.
     */
    static int rl_type;
    /**
     * Snapshots of preference strings, refreshed on every onResume and read by update_txt,
     * kodis_shem, registrcia and SendDataMGS.
     */
    static String rs_us2, rs_ps2, mdz_name2, mdz_tin2, un_id2, car2;
    /**
     * key_dg_fl makes new_zd1 open the Goods_dg_df dialog instead of an activity; fl_sw_srv
     * switches the server-mode button layout in onResume.
     */
    static boolean key_dg_fl, fl_sw_srv = false;
    private int PERMISSION_REQUEST_CODE;
    /**
     * Used for both buttons of my_dialog. Only the positive button acts: it asks mRsGe_my to run
     * close_waybill_st, whose outcome arrives later in onRsGeReturn.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    mRsGe_my.close_waybill_st();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Sets the activity title and the action bar title to the same text; update_txt calls it only
     * for role 1.
     */
    protected void setFragmentTitle(String fragmentTitle) {
        this.setTitle(fragmentTitle);
        getActionBar().setTitle(fragmentTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Must come before any other line that reads pref, because the static field is shared by
        // every later callback.
        pref = getSharedPreferences("My_settings", Context.MODE_PRIVATE);

        fragmentManager = getSupportFragmentManager();

        m_bt_newz = (Button) findViewById(R.id.x_bt_newz);
        m_bt_zedds = (ImageButton) findViewById(R.id.x_bt_zedds);
        m_bt_rsge_qsez = (ImageButton) findViewById(R.id.bt_qvez_rsge);
        m_bt_newz.setOnClickListener(this);
        m_bt_zedds.setOnClickListener(this);
        m_bt_rsge_qsez.setOnClickListener(this);

        m_bt_tranz = (Button) findViewById(R.id.x_bt_tran);
        m_bt_tran_zedds = (ImageButton) findViewById(R.id.x_bt_tr_zdds);
        m_bt_rsge_trans = (ImageButton) findViewById(R.id.bt_tran_rsge);
        m_bt_tranz.setOnClickListener(this);
        m_bt_tran_zedds.setOnClickListener(this);
        m_bt_rsge_trans.setOnClickListener(this);

        m_bt_newdb = (Button) findViewById(R.id.x_bt_newdb);
        m_bt_dabr = (ImageButton) findViewById(R.id.x_bt_dabr);
        m_bt_rsge_dabr = (ImageButton) findViewById(R.id.bt_dbr_rsge);
        m_bt_newdb.setOnClickListener(this);
        m_bt_dabr.setOnClickListener(this);
        m_bt_rsge_dabr.setOnClickListener(this);
        mRsGe_my = new RsGe_my(this);
        // Registers this activity so RsGe_my results come back through onRsGeReturn.
        mRsGe_my.setReturn(this);

        m_bt_new_shiga = (Button) findViewById(R.id.x_bt_new_sh);
        m_bt_satr_close = (Button) findViewById(R.id.bt_satr_close);
        m_bt_shigas = (ImageButton) findViewById(R.id.x_bt_shigas);
        m_bt_rsge_shiga = (ImageButton) findViewById(R.id.bt_rsge_shigas);
        m_bt_new_shiga.setOnClickListener(this);
        m_bt_satr_close.setOnClickListener(this);
        m_bt_shigas.setOnClickListener(this);
        m_bt_rsge_shiga.setOnClickListener(this);

        m_bt_registracia = (ImageButton) findViewById(R.id.x_bt_registracia);
        m_bt_MGS_Serv = (ImageButton) findViewById(R.id.bt_MGS_Serv);
        m_bt_datvirtva = (ImageButton) findViewById(R.id.bt_datvirtva);
        m_bt_nashti = (ImageButton) findViewById(R.id.bt_nashti);
        m_bt_shemos = (ImageButton) findViewById(R.id.bt_shemos);
        m_bt_registracia.setOnClickListener(this);
        m_bt_MGS_Serv.setOnClickListener(this);
        m_bt_datvirtva.setOnClickListener(this);
        m_bt_nashti.setOnClickListener(this);
        m_bt_shemos.setOnClickListener(this);

        m_bt_klients = (Button) findViewById(R.id.x_bt_address);
        m_bt_klients.setOnClickListener(this);

        m_bt_rsge_satr = (Button) findViewById(R.id.bt_mt_rsge);
        m_bt_new_satr = (ImageButton) findViewById(R.id.bt_new_satr);
        m_bt_rsge_satr.setOnClickListener(this);
        m_bt_new_satr.setOnClickListener(this);


        layout_date = findViewById(R.id.layout_date);
        layout_ax_tran = findViewById(R.id.layout_ax_tran);
        lt_zedd = findViewById(R.id.lt_satr);
        lt_zedd_cl = findViewById(R.id.lt_satr_cl);
        layout_ax_qvez = findViewById(R.id.layout_ax_qvez);

        dt_prs1 = (EditText) findViewById(R.id.txt_date_cr);
        dt_pay1 = (EditText) findViewById(R.id.txt_date_pay);
        // Removing the key listeners makes both date fields read-only, so dates change only
        // through MyDateTimepicker and return_DatePicker.
        dt_pay1.setKeyListener(null);
        dt_prs1.setKeyListener(null);
        txt_user1 = (TextView) findViewById(R.id.txt_user);
        dt_prs1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyDateTimepicker mydialog = new MyDateTimepicker();

                Bundle args = new Bundle();
                // The picker opens on the stored start date; "vrt1" 1 tells it to report back with
                // vrt 1 so return_DatePicker writes miw_date.
                args.putString("date", pref.getString("miw_date", ""));
                args.putInt("vrt1", 1);
                mydialog.setArguments(args);
                mydialog.show(fragmentManager, "MyDateTimepicker");
            }
        });
        dt_pay1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MyDateTimepicker mydialog = new MyDateTimepicker();

                Bundle args = new Bundle();
                // Same picker, opened on the end date; "vrt1" 2 routes the result to gad_date.
                args.putString("date", pref.getString("gad_date", ""));
                args.putInt("vrt1", 2);
                mydialog.setArguments(args);
                mydialog.show(fragmentManager, "MyDateTimepicker");
            }
        });

        // Runs on every creation; the grant results are not handled in this class.
        requestMultiplePermissions();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.x_bt_newz:
                // "t" selects the "tmp_key_m_t" preference inside new_zd1, and 6 is passed on as
                // the "type" extra.
                new_zd1("t", 6);
                break;
            case R.id.x_bt_shigas:
                Intent m_zd2 = new Intent(MainActivity.this, Zedds.class);
                m_zd2.putExtra("type", 1);
                startActivity(m_zd2);
                break;
            case R.id.x_bt_zedds:
                Intent m_zd1 = new Intent(MainActivity.this, Qvezedds.class);
                m_zd1.putExtra("type", 6);
                startActivity(m_zd1);
                break;
            case R.id.bt_qvez_rsge:
                Intent m_qr = new Intent(MainActivity.this, Satransp_rs.class);
                m_qr.putExtra("type", 6);
                startActivity(m_qr);
                break;
            case R.id.x_bt_tr_zdds:
                Intent m_trz = new Intent(MainActivity.this, Qvezedds.class);
                m_trz.putExtra("type", 2);
                startActivity(m_trz);
                break;
            case R.id.x_bt_tran:
                new_zd1("t", 2);
                break;
            case R.id.bt_tran_rsge:
                Intent m_tr = new Intent(MainActivity.this, Satransp_rs.class);
                m_tr.putExtra("type", 2);
                startActivity(m_tr);
                break;

            case R.id.x_bt_newdb:
                // "db" takes the return path in new_zd1: a separate New_Zednadebi mode when
                // "dabr_knt" is set, and New_Dabrun otherwise.
                new_zd1("db", 0);
                break;
            case R.id.bt_dbr_rsge:
                Intent m_qrd = new Intent(MainActivity.this, Satransp_rs.class);
                m_qrd.putExtra("type", 5);
                startActivity(m_qrd);
                break;
            case R.id.x_bt_dabr:
                Intent m_dabr = new Intent(MainActivity.this, Dabruneba.class);
                startActivity(m_dabr);
                break;
            case R.id.x_bt_address:
                Intent m_adr = new Intent(MainActivity.this, Klients.class);
                startActivity(m_adr);
                break;
            case R.id.bt_mt_rsge:
                Intent m_ns = new Intent(MainActivity.this, Satransp_rs.class);
                m_ns.putExtra("type", 4);
                startActivity(m_ns);
                break;
            case R.id.bt_nashti:
                Intent m_nashti = new Intent(MainActivity.this, Nashti.class);
                startActivity(m_nashti);
                break;
            case R.id.bt_MGS_Serv:
                // The "WS_SQL" flag picks which of two server screens opens.
                if (pref.getBoolean("WS_SQL", false) == true) {
                    Intent m_MGS_Serv_ws = new Intent(MainActivity.this, Serv_WS.class);
                    startActivity(m_MGS_Serv_ws);
                } else {
                    Intent m_MGS_Serv = new Intent(MainActivity.this, Sevr_Info.class);
                    startActivity(m_MGS_Serv);
                }

                break;
            case R.id.x_bt_registracia:
                Intent m_registr = new Intent(MainActivity.this, Registracions.class);
                startActivity(m_registr);
                break;
            case R.id.x_bt_new_sh:
                // New_Zednadebi is opened in mode 14 with key_zd 0; bt_datvirtva below uses mode
                // 22.
                Intent m_qshiga = new Intent(MainActivity.this, New_Zednadebi.class);
                m_qshiga.putExtra("par_1", 14);
                m_qshiga.putExtra("key_zd", 0);
                startActivity(m_qshiga);
                break;
            case R.id.bt_rsge_shigas:
                Intent m_qr1 = new Intent(MainActivity.this, Satransp_rs.class);
                m_qr1.putExtra("type", 1);
                startActivity(m_qr1);
                break;
            case R.id.bt_new_satr:
                // The chosen type returns through return_nsht_type, which opens New_Zednadebi with
                // it.
                Satrans_nsht_type_df mydialog1 = new Satrans_nsht_type_df();
                mydialog1.show(fragmentManager, "Satrans_nsht_type_df");
                break;
            case R.id.bt_satr_close:
                // Only asks for confirmation; the close runs in dialogClickListener once the
                // positive button is pressed.
                my_dialog("დაადასტურეთ ზედნადების დახურვის ბრძანება", "დასრულება");

                break;
            case R.id.bt_datvirtva:
                Intent m_dv = new Intent(MainActivity.this, New_Zednadebi.class);
                m_dv.putExtra("par_1", 22);
                m_dv.putExtra("key_zd", 0);
                startActivity(m_dv);
                break;
            case R.id.bt_shemos:
                Intent m_qr2 = new Intent(MainActivity.this, Satransp_rs.class);
                m_qr2.putExtra("type", 10);
                startActivity(m_qr2);
                break;
        }
    }

    /**
     * tml labels the positive button; both buttons share dialogClickListener, which ignores the
     * negative one.
     */
    public void my_dialog(String msgDialog, String tml) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msgDialog).setPositiveButton(tml, dialogClickListener)
                .setNegativeButton("გაუქმება", dialogClickListener).show();

    }

    public String get_date(Date date) {
        return geo_format.format(date);
    }

    /**
     * The ParsePosition overload returns null instead of throwing when the text does not parse, so
     * an empty or malformed preference yields null.
     */
    public Date str_to_date(String str_date) {
        ParsePosition pos = new ParsePosition(0);
        return geo_format.parse(str_date, pos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // HERE FOR DATE UPATE
        Date date;
        Calendar cal = Calendar.getInstance();
        // Yesterday is the fallback, so a missing or unparsable "cur_date" counts as a day change
        // and triggers the recalculation below.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        try {
            String strDate = pref.getString("cur_date", "");
            date = str_to_date(strDate);
            if (date == null) {
                date = cal.getTime();
            }
        } catch (Exception e) {// empty_date
            date = cal.getTime();
        }
        // Formatting today and parsing it back drops the time of day, giving today at midnight,
        // the same form as the stored "cur_date".
        Date new_date = str_to_date(DateFormat.format("dd.MM.yyyy", new Date()).toString());
        // the stored dates are recalculated once the day has changed
        long caldif = Math.abs(date.getTime() - new_date.getTime());
        // Both dates are midnights, so on the same day the difference is 0, and on any other day
        // it is about a day's worth of milliseconds or more, well over the 1000 ms threshold.
        if (caldif > 1000) {
            // A fresh calendar holds today, so the shift below starts from the day of this resume.
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.getFirstDayOfWeek();
            // setFirstDayOfWeek does not renumber DAY_OF_WEEK. A Saturday
            // moves two days to Monday, and any other day moves one, so a Friday becomes Saturday.
            int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

            if (currentDay == Calendar.SATURDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, 2);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            int y1 = calendar.get(Calendar.YEAR);
            int m1 = calendar.get(Calendar.MONTH);
            int d1 = calendar.get(Calendar.DAY_OF_MONTH);
            m_editor = pref.edit();
            // Written without zero padding and with the month shifted from Calendar's zero-based
            // index, so day 5 of month index 2 is stored as "5.3." followed by the year.
            m_editor.putString("miw_date", d1 + "." + (m1 + 1) + "." + y1);

            // gad_date becomes today.
            calendar = Calendar.getInstance();
            int y2 = calendar.get(Calendar.YEAR);
            int m2 = calendar.get(Calendar.MONTH);
            int d2 = calendar.get(Calendar.DAY_OF_MONTH);
            m_editor.putString("gad_date", d2 + "." + (m2 + 1) + "." + y2);

            // Stored padded, so the next resume on the same day parses to the same midnight and
            // skips the recalculation.
            String cur_date = DateFormat.format("dd.MM.yyyy", new_date).toString();
            m_editor.putString("cur_date", cur_date);
            // Committed before the reads below, so miw_date and gad_date pick up the new values.
            m_editor.commit();
        }

        // An empty preference gives null here, because str_to_date returns null when nothing
        // parses.
        miw_date = str_to_date(pref.getString("miw_date", ""));
        gad_date = str_to_date(pref.getString("gad_date", ""));
        // The default user string is the same one kodis_shem treats as unrestricted.
        rs_us2 = pref.getString("rs_us", "s22:12345678910");
        rs_ps2 = pref.getString("rs_ps", "123456");
        mdz_name2 = pref.getString("mdg_name", "");
        mdz_tin2 = pref.getString("mdg_tin", "");
        un_id2 = pref.getString("un_id", "");
        try {
            rl_type = pref.getInt("rlz_type", 1);
        } catch (Exception e) {// older versions stored the value as a string
            String rl_type_str = pref.getString("rlz_type", "1");
            m_editor = pref.edit();
            m_editor.putInt("rlz_type", new Integer(rl_type_str));
            m_editor.commit();
        }
        rl_type = pref.getInt("rlz_type", 1);
        key_dg_fl = pref.getBoolean("saq_dg", false);
        fl_sw_srv = pref.getBoolean("serv", false);
        car2 = pref.getString("car", "");

        // update_txt runs before the layout changes below, so the label already reflects the role
        // and car read above.
        update_txt();
        licenzireba();

        if (fl_sw_srv) {
            dt_prs1.setText(get_date(miw_date));
            dt_pay1.setText(get_date(gad_date));
        } else {
            layout_date.setVisibility(View.GONE);
        }


        // =================[Start] Lt_Btn
        if (fl_sw_srv) {
            // Server mode hides the new-waybill button and shows the server screen button; the
            // date row appears only for roles other than 1.
            m_bt_new_satr.setVisibility(View.GONE);
            m_bt_MGS_Serv.setVisibility(View.VISIBLE);
            if (rl_type == 1) {
                layout_date.setVisibility(View.GONE);
            } else {
                layout_date.setVisibility(View.VISIBLE);
            }
        } else {
            m_bt_new_satr.setVisibility(View.VISIBLE);
            m_bt_MGS_Serv.setVisibility(View.GONE);
            layout_date.setVisibility(View.GONE);

        }
        // This row and lt_zedd below never show together: both need role 1, one needs server mode
        // on and the other off.
        if (fl_sw_srv && rl_type == 1) {
            lt_zedd_cl.setVisibility(View.VISIBLE);
        } else {
            lt_zedd_cl.setVisibility(View.GONE);
        }
        if (fl_sw_srv == false && rl_type == 1) {
            lt_zedd.setVisibility(View.VISIBLE);
        } else {
            lt_zedd.setVisibility(View.GONE);
        }
        if ((rl_type == 1 || rl_type == 3) && fl_sw_srv) {
            m_bt_datvirtva.setVisibility(View.VISIBLE);
        } else {
            m_bt_datvirtva.setVisibility(View.GONE);
        }
        // Visible only when "shemos_flg2" is set, independent of role and server mode.
        if (pref.getBoolean("shemos_flg2", false)) {
            m_bt_shemos.setVisibility(View.VISIBLE);
        } else {
            m_bt_shemos.setVisibility(View.GONE);
        }
        // Role 1 shows only the layout_ax_qvez group, role 3 both groups, any other role only
        // layout_ax_tran.
        if (rl_type == 1) {
            layout_ax_tran.setVisibility(View.GONE);
            layout_ax_qvez.setVisibility(View.VISIBLE);
        } else if (rl_type == 3) {
            layout_ax_tran.setVisibility(View.VISIBLE);
            layout_ax_qvez.setVisibility(View.VISIBLE);
        } else {
            layout_ax_tran.setVisibility(View.VISIBLE);
            layout_ax_qvez.setVisibility(View.GONE);
        }
        // =================[End] Lt_Btn

        registrcia();
    }

    /**
     * Sends a registration only when the current user differs from the last user the server
     * confirmed. The default "dauregistrirebeli" differs from any real user, so a fresh install
     * always sends, and every resume repeats the request until SendDataMGS stores a match.
     */
    private void registrcia() {
        String rs_us_rg_tmp = pref.getString("rs_us_rg1", "dauregistrirebeli");
        if (!rs_us2.equals(rs_us_rg_tmp)) {
            String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            ArrayList<String> imeis = getIMEI(this);
            // The body looks like "rs=<user>&imei=[id1, id2]_<android id>"; the list prints in
            // ArrayList form, and "[]" appears when no device id could be read.
            new SendDataMGS().execute("rs=" + rs_us2 + "&imei=" + imeis.toString() + "_" + android_id);
        }
    }

    public void requestMultiplePermissions() {
        // Requests the storage, SMS, phone-state, call and internet permissions in one prompt,
        // whose result is not handled here.
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, READ_SMS, READ_PHONE_STATE, CALL_PHONE, INTERNET, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Chooses among three entry paths. "db" with "dabr_knt" set opens New_Zednadebi in mode 18.
     * Otherwise key_dg_fl opens the Goods_dg_df dialog, and without it New_Dabrun or New_Qvezd
     * opens. The last two paths carry the saved "tmp_key_m_<vrt>" id, for example "tmp_key_m_db",
     * as key_m.
     */
    private void new_zd1(String vrt, int Qvezd_gar) {
        if (vrt.equals("db") && pref.getBoolean("dabr_knt", false)) {

            Intent chan_pat = new Intent(MainActivity.this, New_Zednadebi.class);
            chan_pat.putExtra("par_1", 18);
            chan_pat.putExtra("key_zd", 0);
            chan_pat.putExtra("key_m", 0);
            startActivity(chan_pat);
        } else if (key_dg_fl == true) {
            long key_m;
            try {
                // getLong throws if the preference holds another type; the catch falls back to 0.
                key_m = pref.getLong("tmp_key_m_" + vrt, 0);
            } catch (Exception e) {
                key_m = 0;
            }
            Bundle args = new Bundle();
            args.putLong("key_zd", 0);
            args.putLong("key_m", key_m);
            args.putInt("key_vrt", vrt.equals("db") ? 2 : 1);// 1- qvezedds, 2-
            // dabruneba
            args.putString("key_kl", "");
            args.putInt("type", Qvezd_gar);
            Goods_dg_df mydialog = new Goods_dg_df();
            mydialog.setArguments(args);
            mydialog.show(getSupportFragmentManager(), "Goods_dg");

        } else {
            Intent m_dabr = null;
            if (vrt.equals("db")) {
                m_dabr = new Intent(MainActivity.this, New_Dabrun.class);
            } else {
                m_dabr = new Intent(MainActivity.this, New_Qvezd.class);
            }
            long key_m;
            try {
                key_m = pref.getLong("tmp_key_m_" + vrt, 0);
            } catch (Exception e) {
                key_m = 0;
            }
            // Extras here go in as ints for key_zd, while the dialog path above stores key_zd as a
            // long, so each receiver must read with the matching getter.
            m_dabr.putExtra("key_zd", 0);
            m_dabr.putExtra("key_m", key_m);
            m_dabr.putExtra("key_dg", -1);
            m_dabr.putExtra("key_kl", "");
            m_dabr.putExtra("type", Qvezd_gar);
            startActivity(m_dabr);
        }

    }

    /**
     * Returns a one-element list: the SIM serial on API 23 and above, and an empty string below
     * that.
     */
    public ArrayList<String> getSimCardNumber() {
        ArrayList<String> sim_imei = new ArrayList<String>();
        String simSerialNumber = "";
        TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT > 22) {
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            simSerialNumber = tMgr.getSimSerialNumber();
        }

        sim_imei.add(simSerialNumber);
        return sim_imei;
    }

    /**
     * Below API 23 it reads the single device id. From API 23 on it asks for slots 0 and 1
     * separately, skipping any slot that throws, so the list holds between zero and two entries.
     * Any other failure leaves whatever was collected.
     */
    public ArrayList<String> getIMEI(FragmentActivity main_) {
        ArrayList<String> imei = new ArrayList<String>();
        try {
            TelephonyManager tel_ = (TelephonyManager) main_.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT < 23) {
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                String imei1 = tel_.getDeviceId();
                imei.add(imei1);
            } else {
                for (int i = 0; i < 2; i++) {
                    try {
                        String imei2 = tel_.getDeviceId(i);
                        imei.add(imei2);
                    } catch (Exception e2) {
                    }
                }


            }
        } catch (Exception e1) {

        }
        return imei;
    }

    // true when this user and device are not licensed
    private boolean kodis_shem() {
        // The default user string always passes the check, so an unconfigured install keeps its
        // buttons enabled.
        if (rs_us2.equals("s22:12345678910")) {
            return false;
        }
        if (un_id2.length() >= 0) {
            // un_id2 must equal one entry exactly; an empty un_id2 matches none and falls through
            // to the device check.
            String[] un_id_tmp = new String[]{"1413852", "896947", "1014299", "1149251", "731937", "2091967", "2566786", "975945", "2589970"
                    , "2519338", "1147364", "2276427", "2619763", "2631446", "2630351", "2567442", "1127477"
                    , "1529483", "2660677", "2659631", "2666059", "2678689", "1404280", "2688496", "272845", "2712074"
                    , "2663419", "2510025", "2966461"};
            for (String un_id : un_id_tmp) {
                if (un_id.equals(un_id2)) {
                    return false;
                }
            }
        }
        // Any device id from getIMEI that equals an entry here also passes; if none match, the
        // method returns true and licenzireba disables the buttons.
        String[] imei_tmp = new String[]{"352994080134347", "866685023459192", "352985050909825", "353156077702093", "864532025829166"
                , "862120027716201", "865897023655387", "862597039937273", "869432025909495", "354649083073995"
                , "862678034058974", "865281023568686", "869901027174241", "357963057022897", "353131066969722"
                , "353131066969730", "352158091105585"};
        for (String imei_tmp1 : imei_tmp) {
            ArrayList<String> device_s = getIMEI(this);
            for (String imei_dev : device_s) {
                if (imei_tmp1.equals(imei_dev)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Disables 19 buttons when kodis_shem returns true; bt_satr_close and bt_shemos are not in the
     * list and stay enabled.
     */
    private void licenzireba() {
        boolean lic = kodis_shem();

        m_bt_newz.setEnabled(!lic);
        m_bt_newdb.setEnabled(!lic);
        m_bt_klients.setEnabled(!lic);
        m_bt_rsge_satr.setEnabled(!lic);
        m_bt_new_shiga.setEnabled(!lic);
        m_bt_zedds.setEnabled(!lic);
        m_bt_dabr.setEnabled(!lic);
        m_bt_registracia.setEnabled(!lic);
        m_bt_MGS_Serv.setEnabled(!lic);
        m_bt_rsge_qsez.setEnabled(!lic);
        m_bt_rsge_dabr.setEnabled(!lic);
        m_bt_rsge_shiga.setEnabled(!lic);
        m_bt_tranz.setEnabled(!lic);
        m_bt_tran_zedds.setEnabled(!lic);
        m_bt_rsge_trans.setEnabled(!lic);
        m_bt_shigas.setEnabled(!lic);
        m_bt_new_satr.setEnabled(!lic);
        m_bt_datvirtva.setEnabled(!lic);
        m_bt_nashti.setEnabled(!lic);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings and About open their own screens; any other item goes to the default handling.
        if (id == R.id.action_settings) {
            Intent sttng = new Intent(MainActivity.this, Settings_my.class);
            startActivity(sttng);
            return true;
        } else if (id == R.id.action_about) {
            Intent sttng = new Intent(MainActivity.this, Aboutt.class);
            startActivity(sttng);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the date fields, the title and the user label from the static fields and
     * preferences. It runs from onResume and again after each date pick.
     */
    private void update_txt() {

        if (fl_sw_srv) {
            dt_prs1.setText(get_date(miw_date));
            dt_pay1.setText(get_date(gad_date));
        }

        if (rl_type == 1) {
            // For role 1 the title is the stored "st_ch_date" text.
            setFragmentTitle(pref.getString("st_ch_date", ""));
        }
        // The label joins user, role text, "key_rl", car, and the mdz name and tin; role 1 adds a
        // line with "st_ch_nomeri" and "st_ch_date".
        txt_user1.setText(rs_us2 + " " + (rl_type == 1 ? "დისტრიბუტორი" : "პრისეილერი") + " (" + pref.getString("key_rl", "") + ")"
                + "\nტრანს.: " + car2 + " მძღ.: " + mdz_name2 + " (" + mdz_tin2 + ")");
        if (rl_type == 1) {
            txt_user1.setText(txt_user1.getText() + "\nსატრ. №: "
                    + pref.getString("st_ch_nomeri", "") + " (" + pref.getString("st_ch_date", "") + ")");
        }

    }

    @Override
    public void onRsGeReturn(String m_funqcia, int m_count, String m_ret_string, Object m_object) {
        int option = 0;

        switch (m_funqcia) {
            case "close_waybill":
                option = 0;
                break;
            default:
                option = -1;
        }
        switch (option) {
            case 0:
                Toast.makeText(this, m_ret_string, Toast.LENGTH_LONG).show();
                // m_object is expected to be a Boolean. The server text is shown first, then
                // either a fixed closed message on true or the same text again on false.
                if ((Boolean) m_object == true) {
                    Toast.makeText(this, "ზედნადები დახურულია", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, m_ret_string, Toast.LENGTH_LONG).show();
                }

                break;
            default:
                return;
        }
    }

    /**
     * Posts the registration body and keeps the reply in str. onPostExecute tests that field,
     * which holds the same value doInBackground returned.
     */
    class SendDataMGS extends AsyncTask<String, Void, String> {
        String str = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlRequest = params[0];
                HttpURLConnection connection = null;
                try {
                    String yourURL = "https://server.example/my.php";
                    URL url = new URL(yourURL);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    // Content-Length counts the bytes in the platform default charset, while the
                    // body below is written as UTF-8.
                    connection.setRequestProperty("Content-Length", "" + urlRequest.getBytes().length);

                    OutputStream os = connection.getOutputStream();
                    os.write(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? urlRequest.getBytes(StandardCharsets.UTF_8) : null);
                    connection.connect();

                    int responseCode = connection.getResponseCode();

                    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // A non-200 reply yields an empty string. Failures become prefixed messages
                    // such as "IOException:...", so only a body of exactly "registred" counts as
                    // success.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        byte[] byteBuffer = new byte[8192];
                        int len;
                        while ((len = is.read(byteBuffer)) != -1) {
                            buffer.write(byteBuffer, 0, len);
                        }
                        byte[] byterray = buffer.toByteArray();
                        // Below KitKat str stays null, so onPostExecute never records a
                        // registration there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            str = new String(byterray, StandardCharsets.UTF_8);
                        }
                    } else {
                        str = "";
                    }

                } catch (MalformedURLException e) {
                    str = "MalformedURLException:" + e.getMessage();
                } catch (IOException e) {
                    str = "IOException:" + e.getMessage();
                } catch (Exception e) {
                    str = "Exception:" + e.getMessage();
                }

            } catch (Exception e) {
                e.printStackTrace();
                str = e.getMessage();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String yourResult) {
            super.onPostExecute(yourResult);
            // Storing the current user under "rs_us_rg1" makes registrcia skip the request on
            // later resumes until the user changes.
            if (str != null && str.equals("registred")) {
                m_editor = MainActivity.pref.edit();
                m_editor.putString("rs_us_rg1", rs_us2);
                m_editor.commit();
            }
        }
    }

    @Override
    public void return_DatePicker(int vrt, String ret_date) {
        m_editor = pref.edit();
        if (vrt == 1) {
            miw_date = str_to_date(ret_date);
            m_editor.putString("miw_date", ret_date);
        } else {
            gad_date = str_to_date(ret_date);
            m_editor.putString("gad_date", ret_date);
        }
        // Formatting, parsing and formatting again yields today's date padded as "dd.MM.yyyy", the
        // form onResume compares against.
        String cur_date = DateFormat.format("dd.MM.yyyy", str_to_date(DateFormat.format("dd.MM.yyyy", new Date()).toString())).toString();
        m_editor.putString("cur_date", cur_date);
        m_editor.commit();
        update_txt();
    }

    @Override
    public void return_nsht_type(int vrt, String send_dt) {
        Intent chan_pat = new Intent(MainActivity.this, New_Zednadebi.class);
        chan_pat.putExtra("par_1", vrt);
        chan_pat.putExtra("dt1", send_dt);
        startActivity(chan_pat);

    }
}

/*
 * Sends SOAP 1.2 requests over HTTP to a service whose host is kept in the srv_IP preference. It
 * turns each XML reply into list objects for the caller, or into local database and preference
 * writes. Each public request method wraps its parameters and the stored credentials in XMLHEAD
 * and XMLFOOT, then calls SendXML. SendXML records the function ID and starts MGS_Async, which
 * posts the body in the background and, on the UI thread, passes the reply to the parser chosen by
 * mFuncID. Parsers find values by plain string search, and the list walkers share the cursors
 * str_index1 and end_index1. setReturn must be called before a reply arrives, and each instance
 * runs one request at a time, because a new call overwrites mFuncID.
 */
package app.ge.mgs.distribucB;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.ge.mgs.distribucB.db.DB_Satransp;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.interf.MGS_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucB.ob.List_1_ob;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucB.ob.List_mk_ob;
import app.ge.mgs.distribucB.ob.Region_ob;
import app.ge.mgs.distribucB.ob.Satransp1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

public class MGS_WS {
    /**
     * Opening of the SOAP 1.2 envelope up to the Body element. Every request body is this text,
     * then one operation element, then XMLFOOT.
     */
    private static final String XMLHEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>";
    private static final String XMLFOOT = "</soap12:Body></soap12:Envelope>";
    /**
     * The user name is HTML-escaped when the constructor runs and pasted as-is into the rs_us
     * element of every request. It is static, so the most recently built instance sets it for all
     * instances.
     */
    private static String p_rs_us1;
    /**
     * The password is escaped and shared in the same way as the user name, and goes into rs_ps.
     */
    private static String p_rs_ps1;
    private static String SendError = "";
    /**
     * Get_Brunva_mk sets this field to 1, but no request in this class reads it.
     */
    private static int vrt1 = 0;
    private static boolean stat_gauqm8=false, stat_shen8=false;


    /**
     * Static, so every instance reads the same "My_settings" store. It supplies srv_IP for the URL
     * and Host header, and key_rl for several requests. Route data received from the server is
     * also written into it.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor m_editor;


    /**
     * Day.month.year format, shared by every instance. Save_Data uses it to format outgoing
     * document dates, and it parses date fields from the server.
     */
    protected static final SimpleDateFormat geo_format = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    private  DB_err mDB_err;
    private Context mContext;


    /**
     * Set by SendXML just before the task starts. It is read in the background for the SOAPAction
     * header and again on the UI thread to pick the reply parser and to tag every listener call.
     */
    private String mFuncID;
    private MGS_Listener mMGS_Listener;
    private ArrayList<Satransp1> satr_list = new ArrayList<>();


    private Cur_zedd_ob cr_wb = null, cr_RS_zddr;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdf_full = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Shared cursors for the list walkers. GetValueByTagNameList moves str_index1 forward and
     * GetValueByTagNameListLast moves end_index1 backward. Each caller must reset the relevant
     * cursor before starting a new walk.
     */
    private int str_index1,end_index1;


    /**
     * Needs a Context to open the preference store and the DB_err helper. Credentials are read and
     * escaped once here, so changes made to them later take effect only when a new instance is
     * built.
     */
    public MGS_WS(Context mContext) {
        this.mContext = mContext;
        pref = this.mContext.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        p_rs_us1= TextUtils.htmlEncode(pref.getString("rs_us","s22:12345678910"));
        p_rs_ps1= TextUtils.htmlEncode(pref.getString("rs_ps","123456"));
        mDB_err=new DB_err(mContext);
    }

   public void setReturn(MGS_Listener mMGS_Listener){
        this.mMGS_Listener=mMGS_Listener;
   }
    /**
     * Uses parse with a ParsePosition, which returns null instead of throwing when the text is not
     * a day.month.year date. Callers must therefore accept a null Date.
     */
    public Date geo_str_to_date(String ck_date) {
        ParsePosition pos = new ParsePosition(0);
        return geo_format.parse(ck_date, pos);
    }




    /**
     * One use per request: execute posts the body passed as the first argument and hands the whole
     * reply text to onPostExecute.
     */
    public class MGS_Async extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(final String... params) {
            String ret1 = "";
            // The endpoint path and port are fixed; only the host comes from the srv_IP
            // preference, which is empty when it was never saved.
            String url11 = "http://" + pref.getString("srv_IP", "") + ":1222/MGSService/MyData.asmx";

            URL url1;
            URLConnection urlCon;
            OutputStream out;
            InputStream input;

            try {
                url1 = new URL(url11);
                urlCon = url1.openConnection();
                urlCon.setReadTimeout(30000);
                urlCon.setDoOutput(true);
                // Only the first argument is sent, and it must already be a complete SOAP
                // envelope.
                final String body = params[0];
                //buffer it
                byte[] bodyBuffer = new byte[0];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bodyBuffer = body.getBytes(StandardCharsets.UTF_8);
                }

                urlCon.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

                // Content-Length counts bytes, not characters, so Georgian text that takes several
                // UTF-8 bytes per character is measured correctly.
                urlCon.setRequestProperty("Content-Length", String.valueOf(bodyBuffer.length));
                urlCon.setRequestProperty("Host", pref.getString("srv_IP", ""));
                // The action name is the SOAP operation name, which is why each request method
                // passes the same name to SendXML that it uses for its XML element.
                urlCon.setRequestProperty("SOAPAction", "http://tempuri.org/" + mFuncID);

                out = null;
                // A failed write is caught here so the stream is still closed. Its message is
                // stored in the static SendError field, and the code then goes on to read the
                // response.
                try {
                    out = urlCon.getOutputStream();
                    out.write(bodyBuffer);
                } catch (IOException e) {
                    SendError = e.getMessage();
                } finally {
                    if (out != null)
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }

                urlCon.getDoInput();
                // An IOException here, or anywhere else in the exchange, is caught by the outer
                // handler and leaves ret1 empty. onPostExecute then reports that as a connection
                // error.
                input = urlCon.getInputStream();

                Scanner inStream = new Scanner(input);

                // nextLine drops line breaks, so a multi-line reply is joined into one string. The
                // tag searches therefore work on a single line.
                while (inStream.hasNextLine())
                    ret1 += (inStream.nextLine());
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret1;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final String ret1) {
            // An empty or near-empty reply, which includes every failed exchange, gets the fixed
            // connection-error message and a null payload without any parsing.
            if (ret1.trim().length() < 3) {
                mMGS_Listener.onMGSReturn(mFuncID,0,"შეცდომა დაკავშირებისას",null);
            } else {
                if (ret1.length() > 0) {
                    // Picks the parser from mFuncID, not from the reply. Each parser reads the
                    // content of the named result wrapper. The four Get_Brunva variants share one
                    // parser because their replies use the same STATUS/ID/SN/NAME header and SIA
                    // rows. A function ID with no case, including save_waybill, gets no listener
                    // call.
                    switch (mFuncID) {
                        case "save_waybill":
                            break;
                        case "Get_Debt":
                            get_Debt_ret(GetValueByTagNameHeader(ret1, "rt_Objects"));
                            break;
                        case "Get_Brunva":
                            get_Brunva_ret(GetValueByTagNameHeader(ret1, "BRUNVA"));
                            break;
                        case "Get_Brunva_mk":
                            get_Brunva_ret(GetValueByTagNameHeader(ret1, "BRUNVA"));
                            break;
                        case "Get_Brunva_sq":
                            get_Brunva_ret(GetValueByTagNameHeader(ret1, "BRUNVA"));
                            break;
                        case "Get_Brunva_sq_sh":
                            get_Brunva_ret(GetValueByTagNameHeader(ret1, "BRUNVA"));
                            break;
                        case "Get_tmps_zedds":
                            get_tmp_zedds_rt(GetValueByTagNameHeader(ret1, "BRUNVA"));
                            break;
                        case "Get_Brunva_sq_srl":
                            get_Brunva_ret_sr(GetValueByTagNameHeader(ret1, "BRUNVA"));
                            break;
                        case "Save_Data":
                            save_Data_ret(GetValueByTagNameHeader(ret1, "BRUNVA"));
                            break;
                        case "Get_And_Data":
                            get_And_Data_ret(GetValueByTagNameHeader(ret1, "BRUNVA"));
                            break;
                    }
                }
            }
        }
    }


    /**
     * The ID is stored before execute, so it is in place for doInBackground and onPostExecute.
     * execute must be called on the UI thread, as AsyncTask requires.
     */
    private void SendXML(String data, String FuncID) {
        mFuncID = FuncID;
        new MGS_Async().execute(data);
    }

    /**
     * Asks for debt records by the sn value. sn is inserted without escaping, so it must not
     * contain XML special characters.
     */
    public void get_Debt(String sn) {
        final String data = XMLHEAD + "<Get_Debt xmlns=\"http://tempuri.org/\">" +
                "<rs_us>" + p_rs_us1 + "</rs_us>" +
                "<rs_ps>" + p_rs_ps1 + "</rs_ps><sn>" + sn + "</sn>" +
                "</Get_Debt>" + XMLFOOT;
        SendXML(data, "Get_Debt");
    }


    /**
     * The ID element carries the long's decimal text. The reply goes to get_Brunva_ret.
     */
    public void Get_Brunva(long id) {
        final String data = XMLHEAD + "<Get_Brunva xmlns=\"http://tempuri.org/\">" +
                "<rs_us>" + p_rs_us1 + "</rs_us>" +
                "<rs_ps>" + p_rs_ps1 + "</rs_ps><ID>" + id + "</ID>" +
                "</Get_Brunva>" + XMLFOOT;
        SendXML(data, "Get_Brunva");
    }
    /**
     * Uploads every document returned by mDB_err.get_data(), each with its goods lines, and the
     * clients from get_Klients(3), as one Save_Data request. Numbers go in as String.valueOf text
     * and free text is HTML-escaped. save_Data_ret then marks the local rows as sent only when the
     * server reports success.
     */
    public void Save_Data() {
        String zedd_list="",goods_list,zedds;
        for(Cur_zedd_ob w:mDB_err.get_data()){
            // Reset for each document, so each zedd element carries only its own goods lines.
            goods_list="";
            ArrayList <Goods1> gd_lst=new ArrayList<>();
            for(Goods1 g:w.getGoods_list()){
                String goods="";
                goods+=XML_add_el("id",String.valueOf(g.getId()));
                goods+=XML_add_el("key_p",String.valueOf(g.getKey_p()));
                goods+=XML_add_el("price",String.valueOf(g.getPrice()));
                goods+=XML_add_el("raod",String.valueOf(g.getRaod()));
                goods+=XML_add_el("tanxit",String.valueOf(g.getTanxit()));
                goods+=XML_add_el("status1",String.valueOf(g.getStatus1()));
                goods+=XML_add_el("key_srv",String.valueOf(g.getKey_srv()));
                // Each goods element holds seven child fields. For example, a line with id 5
                // produces <goods><id>5</id><key_p>…</key_p>…</goods>.
                goods_list+=XML_add_el("goods",goods);
            }
            String zedd="";
            zedd+=XML_add_el("goods_list",goods_list);
            zedd+=XML_add_el("id",String.valueOf(w.getId1()));
            zedd+=XML_add_el("key_m",String.valueOf(w.getKey_m()));
            zedd+=XML_add_el("rsge",String.valueOf(w.getRsge()));
            // The date is sent in geo_format, day.month.year, and not in the yyyy-MM-dd formats of
            // sdf.
            zedd+=XML_add_el("date",geo_format.format(w.getDate1()));
            zedd+=XML_add_el("type",String.valueOf(w.getType3()));
            zedd+=XML_add_el("status",String.valueOf(w.getStatus1()));
            // If the document number is null, calling trim throws. That case, or any exception
            // here, sends an empty zedd_nom element instead of stopping the upload.
            try {
                zedd += XML_add_el("zedd_nom", TextUtils.htmlEncode(w.getZd_nom1().trim()));
            }catch (Exception e){
                zedd += XML_add_el("zedd_nom", "");
            }

            zedd+=XML_add_el("tanxit",String.valueOf(w.getTanxit1()));
            zedd+=XML_add_el("tin",TextUtils.htmlEncode(w.getBuyer_tin().trim()));
            zedd+=XML_add_el("Tanxa",String.valueOf(w.getTanxa1()));
            zedd+=XML_add_el("key_dg",String.valueOf(w.getKey_dg()));
            zedd+=XML_add_el("key_srv",String.valueOf(w.getkey_srv()));
            // The key_gz element takes the document's parent ID from getPar_id.
            zedd+=XML_add_el("key_gz",String.valueOf(w.getPar_id()));
            zedd_list+=XML_add_el("zedd",zedd);
        }
        zedds=XML_add_el("zedds",zedd_list);
        String klient_list="";
        // Clients are selected from the local database with argument 3 and go into a klients
        // element after the zedds element.
        for(Klient_ob k:mDB_err.get_Klients(3)){
            String klient="";
            klient+=XML_add_el("key_m",String.valueOf(k.getID()));
            klient+=XML_add_el("key_rg",String.valueOf(k.getKey_rg()));
            klient+=XML_add_el("kat2",String.valueOf(k.getKey_kt2()));
            klient+=XML_add_el("key_rl",String.valueOf(k.getKey_rl()));
            klient+=XML_add_el("key_kl",TextUtils.htmlEncode(k.getSn().trim()));
            klient+=XML_add_el("name_m",TextUtils.htmlEncode(k.getName_ob().trim()));
            klient+=XML_add_el("name_kl",TextUtils.htmlEncode(k.getName_rs().trim()));
            klient+=XML_add_el("misam",TextUtils.htmlEncode(k.getAdrress().trim()));
            // A missing mobile or second phone number becomes an empty element, as for zedd_nom
            // above.
            try {
                klient += XML_add_el("mobile", TextUtils.htmlEncode(k.getMobile1().trim()));
            }catch (Exception e){
                klient += XML_add_el("mobile", "");
            }
            try {
                klient += XML_add_el("tel2", TextUtils.htmlEncode(k.getTel2().trim()));
            }catch (Exception e){
                klient += XML_add_el("tel2", "");
            }
            klient_list+=XML_add_el("klient",klient);
        }
        String klients=XML_add_el("klients",klient_list);
        // The documents and clients become one data element, which is then placed inside the
        // operation's data parameter.
        final String request=XML_add_el("data",zedds+klients);

        final String data = XMLHEAD + "<Save_Data xmlns=\"http://tempuri.org/\">" +
                "<rs_us>" + p_rs_us1 + "</rs_us>" +
                "<rs_ps>" + p_rs_ps1 + "</rs_ps>" +
                "<data>" + request + "</data>" +
                "</Save_Data>" + XMLFOOT;
        SendXML (data, "Save_Data");
    }

    /**
     * Besides sending the ID, this sets the static vrt1 field to 1.
     */
    public void Get_Brunva_mk(long id) {
        vrt1=1;
        final String data = XMLHEAD + "<Get_Brunva_mk xmlns=\"http://tempuri.org/\">" +
                "<rs_us>" + p_rs_us1 + "</rs_us>" +
                "<rs_ps>" + p_rs_ps1 + "</rs_ps><ID>" + id + "</ID>" +
                "</Get_Brunva_mk>" + XMLFOOT;
        SendXML(data, "Get_Brunva_mk");
    }
    /**
     * The vrt1 parameter hides the static field of the same name, so VRT_1 carries the caller's
     * value.
     */
    public void Get_Brunva_sq(long key_p,long id,int vrt1) {

        final String data = XMLHEAD + "<Get_Brunva_sq xmlns=\"http://tempuri.org/\">" +
                "<rs_us>" + p_rs_us1 + "</rs_us>" +
                "<rs_ps>" + p_rs_ps1 + "</rs_ps>" +
                "<ID_P>" + key_p + "</ID_P>" +
                "<ID_M>" + id + "</ID_M>" +
                "<VRT_1>" + vrt1 + "</VRT_1>" +
                "</Get_Brunva_sq>" + XMLFOOT;
        SendXML(data, "Get_Brunva_sq");
    }
    /**
     * Sends only the goods key. The reply is parsed by get_Brunva_ret_sr, which reads different
     * row tags from the other Get_Brunva variants.
     */
    public void Get_Brunva_sq_srl(int key_p) {

        final String data = XMLHEAD + "<Get_Brunva_sq_srl xmlns=\"http://tempuri.org/\">" +
                "<rs_us>" + p_rs_us1 + "</rs_us>" +
                "<rs_ps>" + p_rs_ps1 + "</rs_ps>" +
                "<ID_P>" + key_p + "</ID_P>" +
                "</Get_Brunva_sq_srl>" + XMLFOOT;
        SendXML (data, "Get_Brunva_sq_srl");
    }

    /**
     * The bar code is HTML-escaped; rsge and key_kl are inserted as they are.
     */
    public void Get_Brunva_sq_sh(long rsge,String bar_code,String key_kl) {

        final String data = XMLHEAD + "<Get_Brunva_sq_sh xmlns=\"http://tempuri.org/\">" +
                "<rs_us>" + p_rs_us1 + "</rs_us>" +
                "<rs_ps>" + p_rs_ps1 + "</rs_ps>" +
                "<ID_P>" + rsge + "</ID_P>" +
                "<BAR_CODE>" + TextUtils.htmlEncode(bar_code) + "</BAR_CODE>" +
                "<KEY_KL>" + key_kl + "</KEY_KL>" +
                "</Get_Brunva_sq_sh>" + XMLFOOT;
        SendXML(data, "Get_Brunva_sq_sh");
    }

  /**
   * key_rl comes from preferences, empty if never saved. The reply's documents and goods lines are
   * stored through mDB_err.cham_Ws in get_tmp_zedds_rt.
   */
  public void Get_tmps_zedds() {

       final String data = XMLHEAD + "<Get_tmps_zedds xmlns=\"http://tempuri.org/\">" +
                "<rs_us>" + p_rs_us1 + "</rs_us>" +
                "<rs_ps>" + p_rs_ps1 + "</rs_ps>" +
                "<key_rl>" + pref.getString("key_rl","") + "</key_rl>" +
                "</Get_tmps_zedds>" + XMLFOOT;
        SendXML(data, "Get_tmps_zedds");
    }


    /**
     * Downloads the route data for the saved key_rl. get_And_Data_ret stores it through
     * DB_Satransp and saves the route header into preferences.
     */
    public void Get_And_Data() {
        final String data = XMLHEAD + "<Get_And_Data xmlns=\"http://tempuri.org/\">" +
                "<rs_us>" + p_rs_us1 + "</rs_us>" +
                "<rs_ps>" + p_rs_ps1 + "</rs_ps>" +
                "<key_rl>" + pref.getString("key_rl","") + "</key_rl>" +
                "</Get_And_Data>" + XMLFOOT;
        SendXML(data, "Get_And_Data");
    }

    private void get_Debt_ret(String mStr) {
        // txt_sub1 keeps only the text before <Objects>, so Status and Err_msg are read from the
        // header and never from a field inside a record.
        String list1,cur1 = txt_sub1(mStr), cur3 = "";
        ArrayList<List_mk_ob> mList = new ArrayList<>();
        list1 = GetValueByTagName(mStr, "Objects");
        // Any Status of zero or below is reported with the server's Err_msg and no list.
        if (!((new Integer(GetValueByTagName(cur1, "Status")) > 0))) {
            mMGS_Listener.onMGSReturn(mFuncID,0,"შეცდომა: " + GetValueByTagName(cur1, "Err_msg"),null);
        } else {
            // Resets the shared forward cursor, which an earlier walk may have left anywhere, so
            // the walk over Object records starts at the beginning.
            str_index1 = 0;
            if (list1.length() > 0) {

                // Records are walked in document order. A record whose ID or Debt does not parse
                // as a number is skipped silently, because the catch is empty.
                cur3 = GetValueByTagNameList(list1, "Object");
                while (cur3.length() > 0) {
                    List_mk_ob g1 = new List_mk_ob();
                    try {
                        g1.setID(new Long(GetValueByTagName(cur3, "ID")));
                        g1.setName(GetValueByTagName(cur3, "Name"));
                        g1.setVali(new Double(GetValueByTagName(cur3, "Debt")));
                        mList.add(g1);
                    } catch (Exception e) {
                    }
                    cur3 = GetValueByTagNameList(list1, "Object");
                }
                // The listener gets the list of parsed records. If there are none, it gets the
                // fixed not-found message with a null payload.
                if (mList.size() > 0) {
                    mMGS_Listener.onMGSReturn(mFuncID,0,"",mList);
                } else {
                    mMGS_Listener.onMGSReturn(mFuncID,0,"ჩანაწერი ვერ მოიძებნა",null);
                }
            } else {
                mMGS_Listener.onMGSReturn(mFuncID,0,"ჩანაწერი ვერ მოიძებნა",null);
            }
        }
    }


    private void get_Brunva_ret_sr(String mStr) {
        String list1,cur1,cur3;
        ArrayList<List_mk_ob> mList = new ArrayList<>();
        // SIA holds the rows. txt_sub2 cuts the reply before <SIA>, so STATUS, ID, BAR_KOD and
        // NAME come from the header and not from same-named tags inside rows.
        list1 = GetValueByTagName(mStr, "SIA");
        cur1 = txt_sub2(mStr);
        if (!((new Integer(GetValueByTagName(cur1, "STATUS")) > 0))) {
            mMGS_Listener.onMGSReturn(mFuncID,0,"შეცდომა: " + GetValueByTagName(cur1, "Err_msg"),null);
        } else {
            // Header values are parsed once and copied into every row object, so each row carries
            // the item's ID, name and bar code.
            long mon=new Long(GetValueByTagName(cur1, "ID"));
            String bar_nom=GetValueByTagName(cur1, "BAR_KOD");
            String name=GetValueByTagName(cur1, "NAME");
            str_index1 = 0;
            if (list1.length() > 0) {
                str_index1 = 0;
                // The backward walk starts at the end of the SIA text, so the rows reach mList in
                // reverse document order.
                end_index1 = list1.length();
                cur3 = GetValueByTagNameListLast(list1, "MIMD");
                while (cur3.length() > 0) {
                    List_mk_ob g1 = new List_mk_ob();
                    try {
                        g1.setID(mon);
                        g1.setName(name);
                        g1.setSN(bar_nom);
                        // Misam combines the row's NAME_M and KEY_KL joined by a hyphen. Quantity,
                        // price and remainder come from RAOD, PRISE and NASHTI.
                        g1.setMisam(GetValueByTagName(cur3, "NAME_M")+"-"+GetValueByTagName(cur3,"KEY_KL"));
                        g1.setKey_rl(new Integer(GetValueByTagName(cur3, "KEY_RL")));
                        g1.setTanxit(new Double(GetValueByTagName(cur3, "RAOD")));
                        g1.setTanxa(new Double(GetValueByTagName(cur3, "PRISE")));
                        g1.setVali(new Double(GetValueByTagName(cur3, "NASHTI")));
                            g1.setDate1(GetValueByTagName(cur3, "DATE"));

                        mList.add(g1);
                    } catch (Exception e) {
                    }
                    cur3 = GetValueByTagNameListLast(list1, "MIMD");
                }
                if (mList.size() > 0) {
                    mMGS_Listener.onMGSReturn(mFuncID,0,"",mList);
                } else {
                    mMGS_Listener.onMGSReturn(mFuncID,0,"ჩანაწერი ვერ მოიძებნა",null);
                }
            } else {
                mMGS_Listener.onMGSReturn(mFuncID,0,"ჩანაწერი ვერ მოიძებნა",null);
            }
        }
    }
    private void get_tmp_zedds_rt(String mStr) {
        ArrayList<Cur_zedd_ob> mList = new ArrayList<>();
        ArrayList<Goods1> mList1 = new ArrayList<>();
        // Two lists are read from the same reply: SIA holds the document rows as MIMD and
        // GOODS_SIA holds the goods lines as goods.
        String w_list=GetValueByTagName(mStr, "SIA");
        String w_list1=GetValueByTagName(mStr, "GOODS_SIA");
        String cur1 = txt_sub2(mStr), cur3;
        // This reply spells the error tag ERR_MSG, while get_Brunva_ret_sr reads Err_msg.
        if (!((new Integer(GetValueByTagName(cur1, "STATUS")) > 0))) {
            mMGS_Listener.onMGSReturn(mFuncID,0,"შეცდომა: " + GetValueByTagName(cur1, "ERR_MSG"),null);

        } else {
            str_index1 = 0;
            // Only the SIA list decides whether there is anything to store. An empty GOODS_SIA
            // still lets the documents through with no goods lines.
            if (w_list.length() > 0) {
                // end_index1 is set to the length of the goods list before its backward walk, and
                // set again for the document list below, because one walk leaves it near zero.
                end_index1 = w_list1.length();str_index1 = 0;
                cur3 = GetValueByTagNameListLast(w_list1, "goods");
                while (cur3.length() > 0) {
                    // A goods line that fails to parse is skipped. Its key_chq, key_zd and rsge
                    // link it to the server records, and tanxa_2 and prise2 give the amount and
                    // unit price.
                    Goods1 g1 = new Goods1();
                    try {
                        g1.setKey_srv(new Long(GetValueByTagName(cur3, "key_chq")));
                        g1.setId(new Long(GetValueByTagName(cur3, "key_zd")));
                        g1.setRsge(new Long(GetValueByTagName(cur3, "rsge")));
                        g1.setKey_p(new Integer(GetValueByTagName(cur3, "key_p")));
                        g1.setRaod(new Double(GetValueByTagName(cur3, "raod")));
                        g1.setTanxit(new Double(GetValueByTagName(cur3, "tanxa_2")));
                        g1.setPrice(new Double(GetValueByTagName(cur3, "prise2")));

                        mList1.add(g1);
                    } catch (Exception e) {
                    }
                    cur3 = GetValueByTagNameListLast(w_list1, "goods");
                }
                end_index1 = w_list.length();str_index1 = 0;
                cur3 = GetValueByTagNameListLast(w_list, "MIMD");
                while (cur3.length() > 0) {
                    Cur_zedd_ob g1 = new Cur_zedd_ob();
                    try {
                        g1.setkey_srv(new Long(GetValueByTagName(cur3, "key_zd")));
                        g1.setRsge(new Long(GetValueByTagName(cur3, "rsge")));
                        g1.setKey_dg(new Integer(GetValueByTagName(cur3, "key_dg")));
                        g1.setPromo(new Integer(GetValueByTagName(cur3, "promo")));
                        g1.setKey_m(new Integer(GetValueByTagName(cur3, "key_m")));
                        g1.setStatus1(new Integer(GetValueByTagName(cur3, "stat_rs")));
                        // The document type depends only on the key_rl preference: 6 when it is
                        // "1" or unset, otherwise 2.
                        if(("1".equals(pref.getString("key_rl","1")))){g1.setType3(6);}else {g1.setType3(2);}

                        g1.setTanxit1(new Double(GetValueByTagName(cur3, "tanxa_2")));
                        g1.setTanxa1(new Double(GetValueByTagName(cur3, "tanxa")));
                            // A date that does not parse is stored as null, because
                            // geo_str_to_date returns null instead of throwing.
                            g1.setDate1(geo_str_to_date(GetValueByTagName (cur3,"date")));
                        mList.add(g1);
                    } catch (Exception e) {
                    }
                    cur3 = GetValueByTagNameListLast(w_list, "MIMD");
                }
                if (mList.size() > 0) {
                    // Documents and goods are stored together by cham_Ws. Any result above zero
                    // counts as success, and then the completion text is passed as the payload
                    // with an empty message.
                    long ret=mDB_err.cham_Ws(mList,mList1);
                    if(ret>0) {
                        mMGS_Listener.onMGSReturn(mFuncID,0,"","ჩამოტვირთვა დასრულდა");
                    }else{
                        mMGS_Listener.onMGSReturn(mFuncID,0,"შეცდომა მონაცემების დამუშავებისას",null);
                    }
                } else {
                    mMGS_Listener.onMGSReturn(mFuncID,0,"ჩანაწერი ვერ მოიძებნა",null);
                }
            } else {
                mMGS_Listener.onMGSReturn(mFuncID,0,"ჩანაწერი ვერ მოიძებნა",null);
            }
        }
    }

    private void get_Brunva_ret(String mStr) {
        String list1,cur1,cur3;
        ArrayList<List_mk_ob> mList = new ArrayList<>();
        // Same header and row handling as get_Brunva_ret_sr. Here the header supplies SN, the rows
        // supply TANXA1, TANXA and VALI, and the rows again come out last to first.
        list1 = GetValueByTagName(mStr, "SIA");
        cur1 = txt_sub2(mStr);
        if (!((new Integer(GetValueByTagName(cur1, "STATUS")) > 0))) {
            mMGS_Listener.onMGSReturn(mFuncID,0,"შეცდომა: " + GetValueByTagName(cur1, "ERR_MSG"),null);
        } else {
            // A header ID that does not parse as a number throws here, outside any catch. Only row
            // failures are skipped.
            long mon=new Long(GetValueByTagName(cur1, "ID"));
            String bar_nom=GetValueByTagName(cur1, "SN");
            String name=GetValueByTagName(cur1, "NAME");
            str_index1 = 0;
            if (list1.length() > 0) {
                str_index1 = 0;
                end_index1 = list1.length();
                cur3 = GetValueByTagNameListLast(list1, "MIMD");
                while (cur3.length() > 0) {
                    List_mk_ob g1 = new List_mk_ob();
                    try {
                        g1.setID(mon);
                        g1.setName(name);
                        g1.setSN(bar_nom);

                        g1.setKey_rl(new Integer(GetValueByTagName(cur3, "KEY_RL")));
                        g1.setTanxit(new Double(GetValueByTagName(cur3, "TANXA1")));
                        g1.setTanxa(new Double(GetValueByTagName(cur3, "TANXA")));
                        g1.setVali(new Double(GetValueByTagName(cur3, "VALI")));
                            g1.setDate1(GetValueByTagName(cur3, "DATE"));

                        mList.add(g1);
                    } catch (Exception e) {
                    }
                    cur3 = GetValueByTagNameListLast(list1, "MIMD");
                }
                if (mList.size() > 0) {
                    mMGS_Listener.onMGSReturn(mFuncID,0,"",mList);
                } else {
                    mMGS_Listener.onMGSReturn(mFuncID,0,"ჩანაწერი ვერ მოიძებნა",null);
                }
            } else {
                mMGS_Listener.onMGSReturn(mFuncID,0,"ჩანაწერი ვერ მოიძებნა",null);
            }
        }
    }


    // <BRUNVA><STATUS>int</STATUS><ERR_MSG>text</ERR_MSG></BRUNVA>; on success the sent clients,
    // documents and lines are marked sent, as the SQL upload marks them
    private void save_Data_ret(String mStr) {
        // STATUS is taken from its first occurrence anywhere in the reply. A value of zero or
        // below passes the server's ERR_MSG on with a null payload.
        if (!((new Integer(GetValueByTagName(mStr, "STATUS")) > 0))) {
            mMGS_Listener.onMGSReturn(mFuncID,0,"შეცდომა: " + GetValueByTagName(mStr, "ERR_MSG"),null);
        } else if (mDB_err.upd_post_SQl_srv_send(1) && mDB_err.upd_post_SQl_srv_send(2)) {
            mMGS_Listener.onMGSReturn(mFuncID,0,"",null);
        } else {
            mMGS_Listener.onMGSReturn(mFuncID,0,"შეცდომა მონაცემების განახლებისას",null);
        }
    }

    // <BRUNVA><STATUS/><ERR_MSG/> then MTAVARI (the route's fields) and the lists KLIENTS, PR_JG,
    // GOODS_DG, MOMC_KT2, REGION, MXARE, NASHTI, SK_NASHTI, GOODS of <MIMD> rows, whose tags are the
    // columns the SQL download (AsyncRequest) reads; stored as AsyncRequest stores them
    private void get_And_Data_ret(String mStr) {
        // An error STATUS returns before anything is stored or written to preferences.
        if (!((new Integer(GetValueByTagName(mStr, "STATUS")) > 0))) {
            mMGS_Listener.onMGSReturn(mFuncID,0,"შეცდომა: " + GetValueByTagName(mStr, "ERR_MSG"),null);
            return;
        }
        Cur_zedd_ob mt_mon=new Cur_zedd_ob();
        ArrayList<Klient_ob> klient_obs=new ArrayList<>();
        ArrayList<List_2_ob> momc_kt2s=new ArrayList<>();
        ArrayList<Region_ob> Regions=new ArrayList<>();
        ArrayList<List_1_ob> mxareObs=new ArrayList<>();
        ArrayList<Goods1> goods_all=new ArrayList<>();
        String ret;
        // One try covers every list. A single row whose number fields do not parse drops the whole
        // import with the processing-error message, while the other parsers skip bad rows.
        try {
            for (String cur3 : XML_rows(mStr, "KLIENTS")) {
                Klient_ob curKo = new Klient_ob();
                curKo.setID(new Long(GetValueByTagName(cur3, "key_m")));
                curKo.setSn(GetValueByTagName(cur3, "key_kl"));
                curKo.setName_ob(GetValueByTagName(cur3, "name_m"));
                curKo.setName_rs(GetValueByTagName(cur3, "name_kl"));
                curKo.setAdrress(GetValueByTagName(cur3, "misam"));
                curKo.setMobile1(GetValueByTagName(cur3, "mobile"));
                curKo.setTel2(GetValueByTagName(cur3, "tel2"));
                curKo.setCity1(GetValueByTagName(cur3, "city"));
                curKo.setKey_dg(new Integer(GetValueByTagName(cur3, "key_dg")));
                curKo.setVali(new Double(GetValueByTagName(cur3, "vali1")));
                curKo.setKey_rl(new Integer(GetValueByTagName(cur3, "key_rl")));
                curKo.setKey_rg(new Integer(GetValueByTagName(cur3, "key_rg")));
                curKo.setKey_kt2(new Integer(GetValueByTagName(cur3, "key_kt2")));
                curKo.setShen_my(GetValueByTagName(cur3, "shen_my"));
                curKo.setShen_srv(GetValueByTagName(cur3, "shen_srv"));
                curKo.setFasd(new Double(GetValueByTagName(cur3, "fasd")));
                klient_obs.add(curKo);
            }
            // Product groups and goods departments use the same row layout and differ only in the
            // tag that holds their key.
            ArrayList<List_2_ob> goods_pjs=list_2_rows(mStr, "PR_JG", "key_pj"), goods_dgs=list_2_rows(mStr, "GOODS_DG", "key_dg");
            for (String cur3 : XML_rows(mStr, "MOMC_KT2")) {
                List_2_ob curKT2 = new List_2_ob();
                curKT2.setID(new Integer(GetValueByTagName(cur3, "kat2")));
                curKT2.setName_eng(GetValueByTagName(cur3, "name_eng"));
                curKT2.setName(GetValueByTagName(cur3, "name"));
                momc_kt2s.add(curKT2);
            }
            for (String cur3 : XML_rows(mStr, "REGION")) {
                Region_ob curOb = new Region_ob();
                curOb.setKey_rg(new Integer(GetValueByTagName(cur3, "key_rg")));
                curOb.setKey_mx(new Integer(GetValueByTagName(cur3, "key_mx")));
                curOb.setName(GetValueByTagName(cur3, "name"));
                curOb.setEnb1(new Integer(GetValueByTagName(cur3, "enb1")));
                Regions.add(curOb);
            }
            for (String cur3 : XML_rows(mStr, "MXARE")) {
                List_1_ob curOb = new List_1_ob();
                curOb.setID(new Integer(GetValueByTagName(cur3, "key_mx")));
                curOb.setName(GetValueByTagName(cur3, "name"));
                mxareObs.add(curOb);
            }
            // MTAVARI is optional. Without it mt_mon keeps its default fields and no preferences
            // are written, but NASHTI is still attached and everything is saved.
            String mt = GetValueByTagName(mStr, "MTAVARI");
            if (mt.length() > 0) {
                mt_mon.setId1(new Long(GetValueByTagName(mt, "zd_id")));
                mt_mon.setZd_nom1(GetValueByTagName(mt, "zd_nom"));
                mt_mon.setRsge(new Long(GetValueByTagName(mt, "rsge")));
                mt_mon.setComment(GetValueByTagName(mt, "name_rl"));
                mt_mon.setCar1(GetValueByTagName(mt, "car_nom1"));
                mt_mon.setDr_sn1(GetValueByTagName(mt, "drv1_SN"));
                mt_mon.setDr_nm1(GetValueByTagName(mt, "drv1_nm"));
                mt_mon.setAddress(GetValueByTagName(mt, "misam"));
                mt_mon.setKey_m(new Integer(GetValueByTagName(mt, "key_sk")));
                // If the route date is missing or malformed, it becomes null. Formatting it for
                // st_ch_date below then throws, and the outer catch turns that into the
                // processing-error message.
                mt_mon.setDate1(geo_str_to_date(GetValueByTagName(mt, "date")));
                // Saves the route's cars, drivers, document number, date, store and address as
                // preferences for later use. commit writes them at once, before the data reaches
                // DB_Satransp.
                m_editor = pref.edit();
                m_editor.putString("mdg_tin", mt_mon.getDr_sn1());
                m_editor.putString("car", mt_mon.getCar1());
                m_editor.putString("mdg_tin2", GetValueByTagName(mt, "drv2_SN"));
                m_editor.putString("car2", GetValueByTagName(mt, "car_nom2"));
                m_editor.putString("st_ch_nomeri", mt_mon.getZd_nom1());
                m_editor.putString("st_ch_date", geo_format.format(mt_mon.getDate1()));
                m_editor.putInt("rlz_type", new Integer(GetValueByTagName(mt, "real_tp")));
                m_editor.putString("key_sk", String.valueOf(mt_mon.getKey_m()));
                m_editor.putString("misam_st", mt_mon.getAddress());
                m_editor.putString("mdg_name", mt_mon.getDr_nm1());
                m_editor.putString("mdg_name2", GetValueByTagName(mt, "drv2_nm"));
                // Each flag is true unless the tag holds exactly "0". A missing tag gives "",
                // which also counts as true.
                m_editor.putBoolean("car_ucxo", !GetValueByTagName(mt, "car1_ucxo").equals("0"));
                m_editor.putBoolean("car2_ucxo", !GetValueByTagName(mt, "car2_ucxo").equals("0"));
                m_editor.putBoolean("mdz_ucxo", !GetValueByTagName(mt, "drv1_ucxo").equals("0"));
                m_editor.putBoolean("md_ucxo2", !GetValueByTagName(mt, "drv2_ucxo").equals("0"));
                m_editor.commit();
            }
            // NASHTI stock rows become the route document's goods list. SK_NASHTI is parsed
            // separately, from the same reply, when chamot is called.
            mt_mon.setGoods_list(nashti_rows(mStr, "NASHTI"));
            for (String cur3 : XML_rows(mStr, "GOODS")) {
                Goods1 goods1 = new Goods1();
                goods1.setKey_p(new Long(GetValueByTagName(cur3, "key_p")));
                goods1.setBar_code(GetValueByTagName(cur3, "BAR_CODE"));
                goods1.setW_name(GetValueByTagName(cur3, "W_NAME"));
                goods1.setPrice(new Double(GetValueByTagName(cur3, "PRICE")));
                goods1.setErt_id(new Integer(GetValueByTagName(cur3, "ert_kd")));
                goods1.setErteuli(GetValueByTagName(cur3, "ert"));
                goods1.setVat_type(new Integer(GetValueByTagName(cur3, "dbg_tp")));
                // The excise value is always stored as zero for downloaded goods.
                goods1.setAqcizi(0);
                goods1.setKey_dg(new Integer(GetValueByTagName(cur3, "key_dg")));
                goods1.setKey_pj(new Integer(GetValueByTagName(cur3, "key_pj")));
                goods1.setCona(new Double(GetValueByTagName(cur3, "cona")));
                goods1.setKuti(new Double(GetValueByTagName(cur3, "kuti")));
                goods1.setK_Price(new Double(GetValueByTagName(cur3, "k_price")));
                goods_all.add(goods1);
            }
            DB_Satransp satransp=new DB_Satransp(mContext);
            // The reference tables are saved first. chamot runs only when that step returns an
            // empty string, and any text it returns becomes the listener message.
            ret=satransp.save_momc_kt2(momc_kt2s,Regions,mxareObs);
            if(ret.length()==0)
                ret=satransp.chamot(mt_mon,klient_obs,goods_all,goods_pjs,goods_dgs,nashti_rows(mStr, "SK_NASHTI"));
        } catch (Exception e) {
            e.printStackTrace();
            ret="შეცდომა მონაცემების დამუშავებისას";
        }
        // One listener call covers every path that gets past the status check. An empty message
        // means both storage steps returned empty strings; otherwise it holds their text or the
        // processing-error message.
        mMGS_Listener.onMGSReturn(mFuncID,0,ret,null);
    }

    // group rows: key1, NAME, enb1
    private ArrayList<List_2_ob> list_2_rows(String text1, String tag1, String key1) {
        // Used for PR_JG and GOODS_DG. A row whose key or enb1 does not parse throws out to
        // get_And_Data_ret's catch.
        ArrayList<List_2_ob> l2_list=new ArrayList<>();
        for (String cur3 : XML_rows(text1, tag1)) {
            List_2_ob curList2 = new List_2_ob();
            curList2.setID(new Integer(GetValueByTagName(cur3, key1)));
            curList2.setName(GetValueByTagName(cur3, "NAME"));
            curList2.setEnb1(new Integer(GetValueByTagName(cur3, "enb1")));
            l2_list.add(curList2);
        }
        return l2_list;
    }

    // stock rows: key_sch, key_p, raod (the stock), prise1, prise2
    private ArrayList<Goods1> nashti_rows(String text1, String tag1) {
        ArrayList<Goods1> goods_list=new ArrayList<>();
        for (String cur3 : XML_rows(text1, tag1)) {
            Goods1 good11 = new Goods1();
            // key_sch goes into the goods object's server key and prise1 into its minimum price,
            // next to the stock quantity and price.
            good11.setKey_srv(new Long(GetValueByTagName(cur3, "key_sch")));
            good11.setKey_p(new Integer(GetValueByTagName(cur3, "key_p")));
            good11.setNashti(new Double(GetValueByTagName(cur3, "raod")));
            good11.setPric_mn(new Double(GetValueByTagName(cur3, "prise1")));
            good11.setPrice(new Double(GetValueByTagName(cur3, "prise2")));
            goods_list.add(good11);
        }
        return goods_list;
    }

    // the <MIMD> rows of list tag1, in their order
    private ArrayList<String> XML_rows(String text1, String tag1) {
        // Returns an empty list when tag1 is absent, since the list text is then empty.
        ArrayList<String> rows=new ArrayList<>();
        String list1=GetValueByTagName(text1, tag1), cur3;
        // Resets the shared forward cursor for this list. Rows are collected in full before the
        // caller parses them, so the next XML_rows call can reset the cursor again safely.
        str_index1 = 0;
        // An empty row such as <MIMD></MIMD> returns "", which also marks the end, so the walk
        // stops there and ignores the rows after it.
        while ((cur3 = GetValueByTagNameList(list1, "MIMD")).length() > 0)
            rows.add(cur3);
        return rows;
    }

    // Walks the tag occurrences backwards, moving end_index1 before each match found
    private String GetValueByTagNameListLast(String text1, String tag1) {
        // Callers set end_index1 to the text length first. Example for
        // "<MIMD>a</MIMD><MIMD>b</MIMD>" (length 28): starts at 14 and ends at 21 return "b" and
        // set end_index1 to 14-4=10. The next call finds 0 and 7, returns "a", and 0-4 is clamped
        // to 0. The third call finds no end tag at or before 0 and returns "".
        String retText = "";
        try {
            int xmlStartTag = text1.lastIndexOf("<" + tag1 + ">", end_index1);
            int xmlEndTag = text1.lastIndexOf("</" + tag1 + ">", end_index1);

            if (xmlStartTag > -1 && xmlEndTag > -1) {
                end_index1 = xmlStartTag - tag1.length();
                if (end_index1 < 0) {
                    end_index1 = 0;
                }
                // lastIndexOf('<', xmlEndTag) is the end tag's own position, so the slice is
                // exactly the text between the two tags, nested markup included.
                retText = text1.substring(text1.indexOf('>', xmlStartTag) + 1, text1.lastIndexOf('<', xmlEndTag));
            }
        } catch (Exception e) {
        }
        return retText;
    }

    /**
     * Matches the opening tag by prefix, without its '>', so a result wrapper that carries
     * attributes such as an xmlns declaration is still found. This method has no try, so a closing
     * tag found before the opening one throws.
     */
    private String GetValueByTagNameHeader(String text1, String tag1) {
        String retText = "";

        int xmlStartTag = text1.indexOf("<" + tag1);
        int xmlEndTag = text1.indexOf("</" + tag1 + ">");
        if (xmlStartTag > -1 && xmlEndTag > -1) {
            retText = text1.substring(text1.indexOf('>', xmlStartTag) + 1, text1.lastIndexOf('<', xmlEndTag));
        }
        return retText;

    }

    /**
     * Takes the first exact <tag> and the first </tag> in the whole text. Any exception from a bad
     * pair is swallowed and gives "", the same value as a missing tag.
     */
    private String GetValueByTagName(String text1, String tag1) {
        String retText = "";
        try {
            int xmlStartTag = text1.indexOf("<" + tag1 + ">");
            int xmlEndTag = text1.indexOf("</" + tag1 + ">");
            if (xmlStartTag > -1 && xmlEndTag > -1) {
                retText = text1.substring(text1.indexOf('>', xmlStartTag) + 1, text1.lastIndexOf('<', xmlEndTag));
            }
        } catch (Exception e) {
        }
        return retText;

    }


    // Walks the tag occurrences forwards, moving str_index1 past each match found
    private String GetValueByTagNameList(String text1, String tag1) {
        // Example for "<MIMD>a</MIMD><MIMD>b</MIMD>" with str_index1 at 0: the first call finds 0
        // and 7, returns "a" and sets the cursor to 7+4=11, which is inside "</MIMD>" and past its
        // '<'. The second call finds 14 and 21, returns "b" and sets the cursor to 25. The third
        // call finds no start tag and returns "".
        String retText = "";
        try {
            int xmlStartTag = text1.indexOf("<" + tag1 + ">", str_index1);
            int xmlEndTag = text1.indexOf("</" + tag1 + ">", str_index1);
            if (xmlStartTag > -1 && xmlEndTag > -1) {
                str_index1 = xmlEndTag + tag1.length();
                retText = text1.substring(text1.indexOf('>', xmlStartTag) + 1, text1.lastIndexOf('<', xmlEndTag));
            }
        } catch (Exception e) {
        }
        return retText;

    }


    private String txt_sub1(String text1) {

        // Keeps the header before the records so that header fields are not matched inside
        // records. Text without <Objects> is returned whole.
        return text1.indexOf("<Objects>") < 0 ? text1 : text1.substring(0, text1.indexOf("<Objects>"));
    }

    private String txt_sub2(String text1) {

        // Same cut at the first <SIA>. A reply without SIA rows is searched whole for its header
        // fields.
        String ret_txt=text1;
        if(text1.indexOf("<SIA>")>=0){
            ret_txt= text1.substring(0, text1.indexOf("<SIA>"));
        }
        return ret_txt;
    }


    private String XML_add_el(String name, String value) {
        // Does no escaping, so callers must HTML-encode free text before passing it in. Numeric
        // strings are inserted as they are.
        return "<" + name + ">" + value + "</" + name + ">";
    }

}

package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import static app.ge.mgs.distribucB.Jobs.*;
import static org.robolectric.Shadows.shadowOf;

/** The transfer tests' data (the user's settings, points and a client, goods, truck stock) and screen steps. */
class TransferData {
    static long client;

    /**
     * The settings J4/J5 leave, two points ("მაღაზია", "საწყობი"), a client known to rs.ge owing 100,
     * and the same two goods in both catalogues (ordered: შაქარი, წყალი).
     */
    static DB_err seed() throws Exception {
        Jobs.prefs().edit().putString("un_id", "731").putString("mdg_tin", "01001011111")
                .putString("car", "AA-001-AA").putString("misam_st", "თბილისი, საწყობი 1").commit();
        DB_err d = new DB_err(RuntimeEnvironment.getApplication());
        d.add_klient(kl("", "საწყობი", "თბილისი, საწყობი 1"));
        d.add_klient(kl("", "მაღაზია", "ბათუმი, მაღაზია 3"));
        Klient_ob k = kl("206322102", "შპს კლიენტი", "ქუთაისი, ბაზარი 5");
        k.setVali(100);
        client = d.add_klient(k);
        for (int par : new int[]{5, 6}) {
            d.add_goods(gd("4860001000017", "წყალი 0.5ლ", 1, 0.8), par);
            d.add_goods(gd("4860001000024", "შაქარი", 2, 2.5), par);
        }
        return d;
    }

    /** Truck stock as a download leaves it: a t_qseli line outside any document (nsh1 1). */
    static void stock(long key_p, double q, double price) {
        db().execSQL("INSERT INTO t_qseli "
                + "(Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge) VALUES (0,?,?,?,?,1,1,0)", new Object[]{key_p, price, q, q * price});
    }

    static Klient_ob kl(String sn, String name, String addr) {
        Klient_ob k = new Klient_ob();
        k.setSn(sn);
        k.setName_ob(name);
        k.setAdrress(addr);
        return k;
    }

    static Goods1 gd(String bar, String name, int unit, double price) {
        Goods1 g = new Goods1();
        g.setBar_code(bar);
        g.setW_name(name);
        g.setErt_id(unit);
        g.setPrice(price);
        return g;
    }

    /** The waybill the stand-in stored last. */
    static RsGeServer.Waybill last(RsGeServer srv) {
        List<RsGeServer.Waybill> l = srv.waybills();
        return l.get(l.size() - 1);
    }

    /** The screen a main-menu button opens. */
    static New_Zednadebi open(MainActivity m, int button) {
        m.findViewById(button).performClick();
        return open(shadowOf(m).getNextStartedActivity());
    }

    static New_Zednadebi open(Intent i) {
        return build(New_Zednadebi.class, i);
    }

    /** J21's way in: bt_new_satr, the kind's radio button (date and time as offered), then the screen. */
    static New_Zednadebi satr(MainActivity m, int radio) {
        m.findViewById(R.id.bt_new_satr).performClick();
        AlertDialog t = dialog(m, "Satrans_nsht_type_df");
        ((RadioButton) t.findViewById(radio)).setChecked(true);
        ok(t);
        return open(shadowOf(m).getNextStartedActivity());
    }

    /** J19 on its screen: start point row 1, end point row 0, the quantities of goods rows 0, 1; then the button. */
    static New_Zednadebi transfer(MainActivity m, String q0, String q1, int button) {
        New_Zednadebi a = open(m, R.id.x_bt_new_sh);
        a.findViewById(R.id.btn_call_clients).performClick();
        pick(a, "Klients_df", 1);
        a.findViewById(R.id.btn_promo).performClick();
        pick(a, "Klients_df", 0);
        ok(qty(a, "Goods_m_df", 0, q0));
        ok(qty(a, "Goods_m_df", 1, q1));
        click(a, button);
        return a;
    }

    /** Clicks a row of the dialog's list, then its positive button. */
    static void pick(FragmentActivity a, String tag, int row) {
        AlertDialog d = dialog(a, tag);
        ListView lv = d.findViewById(R.id.list_x);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        ok(d);
    }

    /** Taps the screen's goods row and types the quantity in the dialog that opens. */
    static AlertDialog qty(New_Zednadebi a, String tag, int row, String q) {
        ListView lv = a.findViewById(R.id.list_x);
        lv.performItemClick(null, row, 0);
        AlertDialog d = dialog(a, tag);
        type(d, R.id.txt_raod, q);
        return d;
    }

    /** A list row as shown: its first texts joined by " | " (a footer shows txt_ft). */
    static String row(ListView lv, int i) {
        View r = lv.getAdapter().getView(i, null, lv);
        return r.findViewById(R.id.txt_ft) != null ? text(r, R.id.txt_ft) : text(r, R.id.txt_1) + " | " + text(r, R.id.txt_2);
    }
}

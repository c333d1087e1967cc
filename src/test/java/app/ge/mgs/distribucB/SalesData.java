package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ge.mgs.distribucB.db.DB_Satransp;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucb.R;

import static app.ge.mgs.distribucB.Jobs.*;
import static org.robolectric.Shadows.shadowOf;


/**
 * The sale and return tests' data (a downloaded route) and the clicks the editors need.
 */
class SalesData {
    static final String WATER = "4860001000017", SUGAR = "4860001000024", JUICE = "4860001000031";
    static final long kl1 = 20010, kl2 = 20011;

    /**
     * A route as the server download leaves it (DB_Satransp.chamot): the distributor waybill 1002
     * in st_zedd, water 48 x 0.8, sugar 20 x 2.5 (at least 2.2) and, in goods group 2, juice
     * 10 x 3 on the truck, clients 206322102 and 404400400 of region 1 with no debt.
     */
    static void route() throws Exception {
        Jobs.prefs().edit().putString("un_id", "731").putString("misam_st", "თბილისი, საწყობი 1")
                .putString("car", "AA-001-AA").putString("mdg_tin", "01001011111").commit();
        Cur_zedd_ob st = new Cur_zedd_ob();
        st.setId1(1);
        st.setRsge(1002);
        st.setDate1(new Date());
        st.setStatus1(1);
        st.setZd_nom1("100000002");
        ArrayList<Goods1> g = new ArrayList<>();
        g.add(goods(1, WATER, "წყალი 0.5ლ", 1, 48, 0.8, 1));
        g.add(goods(2, SUGAR, "შაქარი", 2, 20, 2.5, 1));
        g.add(goods(3, JUICE, "წვენი 1ლ", 1, 10, 3, 2));
        g.get(1).setPric_mn(2.2);
        st.setGoods_list(g);
        ArrayList<Klient_ob> k = new ArrayList<>();
        k.add(klient(kl1, "206322102", "შპს კლიენტი", "ბათუმი, მაღაზია 3"));
        k.add(klient(kl2, "404400400", "შპს მომწოდებელი", "თბილისი, საწყობი 1"));
        ArrayList<List_2_ob> dg = new ArrayList<>();
        dg.add(group(1, "ძირითადი"));
        dg.add(group(2, "სასმელები"));
        new DB_Satransp(RuntimeEnvironment.getApplication()).chamot(st, k, g, new ArrayList<List_2_ob>(), dg,
                new ArrayList<Goods1>());
    }

    private static Goods1 goods(long id, String bc, String name, int unit, double q, double price, int dg) {
        Goods1 g = new Goods1();
        g.setKey_p(id);
        g.setBar_code(bc);
        g.setW_name(name);
        g.setErt_id(unit);
        g.setErteuli("");
        g.setPrice(price);
        g.setNashti(q);
        g.setKey_dg(dg);
        return g;
    }

    private static Klient_ob klient(long id, String sn, String name, String address) {
        Klient_ob k = new Klient_ob();
        k.setID(id);
        k.setSn(sn);
        k.setName_ob(name);
        k.setName_rs(name);
        k.setAdrress(address);
        k.setKey_rg(1);
        k.setKey_dg(1);
        return k;
    }

    private static List_2_ob group(int id, String name) {
        List_2_ob o = new List_2_ob();
        o.setID(id);
        o.setName(name);
        o.setEnb1(1);
        return o;
    }

    static double debt(long kl) {
        return num("SELECT SUM(vali) FROM klients_vl WHERE arx=0 AND key_m=?", kl);
    }

    /** The text of the list's last footer. */
    static String footer(ListView lv) {
        List<View> f = shadowOf(lv).getFooterViews();
        return text(f.get(f.size() - 1), R.id.txt_ft);
    }

    /** Opens an editor with the extras its callers put: document, client, goods group. */
    static <T extends FragmentActivity> T open(Class<T> c, long zd, long m, int dg) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("key_zd", zd).putExtra("key_m", m)
                .putExtra("key_dg", dg).putExtra("key_kl", "");
        return build(c, i);
    }

    /** Picks the client with tax id sn in the editor's Klients_df. */
    static void pickClient(FragmentActivity a, String sn) {
        a.findViewById(R.id.btn_call_clients).performClick();
        AlertDialog d = dialog(a, "Klients_df");
        ListView lv = d.findViewById(R.id.list_x);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Klient_ob) lv.getAdapter().getItem(i)).getSn().trim().equals(sn))
                click(lv, i);
        ok(d);
    }

    /** Opens the goods line with bar code bc in the editor's list. */
    static AlertDialog goods(FragmentActivity a, String bc) {
        ListView lv = a.findViewById(R.id.list_x);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Goods1) lv.getAdapter().getItem(i)).getBar_code().trim().equals(bc))
                click(lv, i);
        return dialog(a, "Goods_df");
    }

    /** Types a quantity (and a price when given) into the goods line bc, then saves it. */
    static AlertDialog line(FragmentActivity a, String bc, String qty, String price) {
        AlertDialog d = goods(a, bc);
        type(d, R.id.txt_raod, qty);
        if (price != null) type(d, R.id.txt_price, price);
        ok(d);
        return d;
    }
}

/*
 * Shows the goods stock list from the local database and lets the user narrow it, view totals and
 * ask for return data for one item. onCreate binds the views, wires the web-service callback and
 * starts call_db_prod_list, whose result fills goods_List_all and, through adap1, a working copy
 * goods_List, the adapter and a totals footer. The buttons rebuild the adapter from
 * goods_List_all, and the group dialog's callback, retLst2Click, filters the current adapter. A
 * long press on a row calls the web service, and onMGSReturn opens Ob_Brunva with the returned
 * list.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.adapter.Sia_3_goods_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.dialog.List_1_df;
import app.ge.mgs.distribucB.interf.MGS_Listener;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Nashti extends FragmentActivity implements View.OnClickListener, List_1_df.onlst2_SiaClickListener, MGS_Listener {
    SearchView txt_sq_fnd;
    ListView lv10;

    ImageButton btn_goods_all, btn_goods_sherch, btn_group, btn_call_clients, btn_send, btn_clr;

    /**
     * goods_List_all keeps the full loaded set; goods_List is always a separate copy of it, so
     * clearing or filtering goods_List never touches the source.
     */
    ArrayList<Goods1> goods_List,
            goods_List_all;
    boolean flg_dist1;
    View footer1;
    int grp_vl12;
    Sia_3_goods_ad cur_Adapter;

    /**
     * Money totals rebuilt by adap1; jm_cona sums row quantity times getCona for the weight figure
     * in the footer.
     */
    double tnx_nashti,
            tnx_gawerili, tnx_fasd, tnx_ax_nashti, jm_cona;
    TextView txt_ob;
    LayoutInflater inflater;

    LinearLayout lyt1;
    DB_err mDB_err;

    private Context context = null;
    private MGS_WS mMGS_WS;


    public Nashti() {
        goods_List = new ArrayList<>();
        goods_List_all = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_zednadebi);

        mDB_err = new DB_err(this);
        inflater = this.getLayoutInflater();

        lv10 = (ListView) findViewById(R.id.list_x);
        lyt1 = (LinearLayout) findViewById(R.id.lt_klient1);
        btn_call_clients = (ImageButton) findViewById(R.id.btn_call_clients);

        btn_goods_all = (ImageButton) findViewById(R.id.nq_btn_saq);
        btn_goods_sherch = (ImageButton) findViewById(R.id.nq_btn_mimd);
        btn_send = (ImageButton) findViewById(R.id.nq_btn_send);

        btn_group = (ImageButton) findViewById(R.id.nq_btn_grp);

        btn_clr = (ImageButton) findViewById(R.id.nq_btn_clr);
        txt_sq_fnd = (SearchView) findViewById(R.id.fnd_txt);

        mMGS_WS = new MGS_WS(this);
        // Registers this activity as the receiver of onMGSReturn, which must happen before any
        // service call from the context menu.
        mMGS_WS.setReturn(this);

        registerForContextMenu(lv10);
        btn_clr.setVisibility(View.GONE);
        btn_send.setVisibility(View.GONE);
        lyt1.setVisibility(View.GONE);

        btn_goods_all.setOnClickListener(this);
        btn_goods_sherch.setOnClickListener(this);
        btn_group.setOnClickListener(this);

        // The load runs on every start, a recreated activity included.
        new call_db_prod_list(this).execute("");
    }

    /**
     * Reads the stock list off the main thread; the weak reference lets onPostExecute skip its
     * work when the activity is gone or finishing.
     */
    public class call_db_prod_list extends AsyncTask<String, Void, ArrayList<Goods1>> {

        private final WeakReference<Activity> activityWeakRef;

        public call_db_prod_list(Activity context) {
            activityWeakRef = new WeakReference<>(context);
        }

        @Override
        protected ArrayList<Goods1> doInBackground(String... text) {
            return mDB_err.get_nashti();
        }

        @Override
        protected void onPostExecute(ArrayList<Goods1> my_Result) {
            if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing()) {
                goods_List_all = my_Result;
                // A null result is ignored silently, an empty one only shows a toast, so adap1
                // runs just for a non-empty list.
                if (goods_List_all != null) {
                    if (goods_List_all.size() == 0) {
                        Toast.makeText(Nashti.this, "საქონლის ჩანაწერები ვერ მოინახა", Toast.LENGTH_LONG).show();
                    } else {
                        goods_List = new ArrayList<>(goods_List_all);
                        adap1();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nq_btn_grp:
                // Clears the group choice before the dialog opens; par_1 = 3 is passed to
                // List_1_df as its mode, and the pick comes back through retLst2Click.
                grp_vl12 = 0;
                List_1_df newFr = new List_1_df();
                Bundle b2 = new Bundle();
                b2.putInt("par_1", 3);
                newFr.setArguments(b2);
                newFr.show(getSupportFragmentManager(), "List_1_df");
                break;
            case R.id.nq_btn_mimd:
                txt_sq_fnd.setIconified(true);
                // Keeps only rows whose getRaod is non-zero, for example three loaded rows with
                // quantities 0, 2, 5 leave two rows; the footer is not recalculated here.
                goods_List.clear();
                for(Goods1 temp : goods_List_all)
                if(temp.getRaod()!=0)
                    goods_List.add(temp);
                cur_Adapter = new Sia_3_goods_ad(this, goods_List,
                        R.layout.lst_2_1, 20);
                lv10.setAdapter(cur_Adapter);
                break;
            case R.id.nq_btn_saq:
                txt_sq_fnd.setIconified(true);
                // Restores the full list in a fresh copy so later clears don't empty
                // goods_List_all.
                goods_List = new ArrayList<>(goods_List_all);
                cur_Adapter = new Sia_3_goods_ad(this, goods_List,
                        R.layout.lst_2_1, 20);
                lv10.setAdapter(cur_Adapter);
                break;
        }
    }

    @Override
    public void retLst2Click(int vl) {
        if (vl > 0) {
            grp_vl12 = vl;
            // With no goods loaded there is no list to filter.
            if (cur_Adapter != null) cur_Adapter.getFilter().filter(
                    grp_vl12 + "|" + txt_sq_fnd.getQuery());
        } else {
            Toast.makeText(Nashti.this, "ჩანაწერი არჩეული არ არის",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void adap1() {
        // Any exception from removing the old footer, such as when none was added yet, is
        // swallowed so the rebuild still runs.
        try {
            lv10.removeFooterView(footer1);
        } catch (Exception e) {
        }
        // jm_cona is not in this reset, so its value carries over from earlier calls.
        tnx_nashti = tnx_gawerili = tnx_ax_nashti = tnx_fasd = 0;

        for (Goods1 g : goods_List) {
            try {
                if (g.getRaod() != 0)
                    tnx_gawerili = tnx_gawerili + g.getTanxit();
            } catch (Exception e) {
            }
            try {
                // Remaining value is price times stock minus quantity; with price 2, stock 10 and
                // quantity 3 this adds 14.
                tnx_ax_nashti = tnx_ax_nashti + (g.getPrice() * (g.getNashti() - g.getRaod()));
            } catch (Exception e) {
            }
            try {
                if (g.getRaod() != 0)
                    jm_cona = jm_cona + (g.getRaod() * g.getCona());
            } catch (Exception e) {
            }
            tnx_nashti = tnx_nashti + (g.getNashti() * g.getPrice());

            // Recomputed on each pass, so after the loop it is total stock value minus remaining
            // value minus written-out amount; with stock value 20, remaining 14 and written-out 5
            // it gives 1.
            tnx_fasd = tnx_nashti - tnx_ax_nashti - tnx_gawerili;

        }

        cur_Adapter = new Sia_3_goods_ad(this, goods_List,
                R.layout.lst_2_1, 20);
        footer1 = createFooter("ნაშთი: " + mDB_err.my_Dec(tnx_nashti)
                + "; გაწერილი: " + mDB_err.my_Dec(tnx_gawerili)
                + "; წონით: " + mDB_err.my_Dec(jm_cona / 1000, 3) + " ტონა"
                + "; დარჩა: " + mDB_err.my_Dec(tnx_ax_nashti)
                + "; ფასდაკლება: " + mDB_err.my_Dec(tnx_fasd)

        );
        // The footer is added before setAdapter, which the older ListView API requires for footers
        // to appear.
        lv10.addFooterView(footer1);
        lv10.setAdapter(cur_Adapter);
    }

    View createFooter(String txt) {
        View v1 = inflater.inflate(R.layout.footer, null, false);
        TextView txt_ft = (TextView) v1.findViewById(R.id.txt_ft);
        txt_ft.setText(txt);

        return v1;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        menu.add(0, 7, 0, R.string.S_brunva);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // The row comes from the current adapter, so the position matches whichever list (all,
        // non-zero or filtered) is on screen.
        Goods1 p1 = cur_Adapter.getItem(info.position);
        switch (item.getItemId()) {

            case 7:// brunva
                // The item key is narrowed to int for the call; the answer arrives asynchronously
                // in onMGSReturn under the name "Get_Brunva_sq_srl".
                mMGS_WS.Get_Brunva_sq_srl((int) p1.getKey_p());
                break;


        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onMGSReturn(String where, int ret, String Er, Object value) {

        // Any non-empty error text is shown and ends handling, whichever call produced it.
        if (Er.length() > 0) {

            Toast.makeText(this, Er, Toast.LENGTH_LONG).show();
            return;
        }

        switch (where) {

            case "Get_Brunva_sq_srl":
                ArrayList list = (ArrayList) value;
                if (list.size() > 0) {
                    // A non-empty result list is handed to Ob_Brunva as parcelables with variant
                    // 3; an empty one only shows a toast.
                    Intent intent = new Intent(Nashti.this, Ob_Brunva.class);
                    intent.putParcelableArrayListExtra("List", list);
                    intent.putExtra("variant", 3);
                    startActivity(intent);
                } else
                    Toast.makeText(Nashti.this, "ჩანაწერები არ არის",
                            Toast.LENGTH_LONG).show();

                break;

        }

    }
}

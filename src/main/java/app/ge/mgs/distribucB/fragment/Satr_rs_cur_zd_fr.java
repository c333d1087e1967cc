/*
 * Shows one waybill passed in the "zedd" argument: three header lines and a list that switches
 * between its goods lines and its sub-waybills each time the title text is tapped, with a totals
 * footer for each view. fill_data rebuilds the list and footer from scratch whenever the view is
 * made or switched. A long press either flips a goods line's enabled flag or, for type 10 with
 * flg_bunva set, opens a returns menu. Choosing that item asks MGS_WS for return data, and
 * onMGSReturn then opens Ob_Brunva with the records. The button hands the waybill to the host
 * activity through onButtonClickListener.
 */
package app.ge.mgs.distribucB.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.MGS_WS;
import app.ge.mgs.distribucB.Ob_Brunva;
import app.ge.mgs.distribucB.adapter.Goods_ad;
import app.ge.mgs.distribucB.adapter.Qvez_ad;
import app.ge.mgs.distribucB.interf.MGS_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Sub_Waybill;
import app.ge.mgs.distribucb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Satr_rs_cur_zd_fr extends Fragment implements MGS_Listener, View.OnClickListener {
    public static final String ITEM_ID = "rs_cr_zd_satr";
    TextView tv0, tv1, tv2, tv3;
    ListView lv1;
    Button bt1;
    Cur_zedd_ob cur_satr;
    Goods_ad curSatrSaqAd;
    Qvez_ad qvz_ad;
    Goods1 cr_gd1;
    View rootView;
    LayoutInflater inflater;
    View footer1;
    private MGS_WS mMGS_WS;
    /**
     * Read from the "flg_bunva" argument; together with type 10 it makes a long press open the
     * returns menu instead of toggling a line.
     */
    private boolean flg_bunva = false;
    private int crt_vrt45 = 0; // type_zd
    /**
     * Which list is shown: 1 for goods lines, 2 for sub-waybills; txt_click flips it.
     */
    int dt_vrt1 = 1;
    ArrayList<Goods1> cur_goods = new ArrayList<>();
    ArrayList<Sub_Waybill> sub_wb = new ArrayList<>();
    /**
     * Two-digit day and month and a four-digit year, separated by dots.
     */
    private final static SimpleDateFormat dt_Format_ge = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

    public Satr_rs_cur_zd_fr() {
    }

    onButtonClickListener mOnButtonClickListener;

    public interface onButtonClickListener {
        public void ButtonClick(Cur_zedd_ob cr_zd, int btn_var);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mOnButtonClickListener = (onButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onButtonClickListener");
        }
    }

    /**
     * Each tap toggles dt_vrt1 between 1 and 2 and rebuilds the list, so taps alternate goods,
     * sub-waybills, goods.
     */
    View.OnClickListener txt_click = new View.OnClickListener() {
        public void onClick(View v) {
            if (dt_vrt1 == 1) {
                dt_vrt1 = 2;
            } else {
                dt_vrt1 = 1;
            }
            fill_data();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    View createFooter(String tt1) {
        View view = inflater.inflate(R.layout.footer, null, false);
        TextView tv1 = (TextView) view.findViewById(R.id.txt_ft);
        tv1.setText(tt1);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_cur_zedd, container, false);
        this.inflater = inflater;
        Bundle bundle = getArguments();
        // Arguments must be set. A missing "zedd" leaves cur_satr null, which empties the headers
        // and the list.
        cur_satr = bundle.getParcelable("zedd");
        flg_bunva = bundle.getBoolean("flg_bunva", false);
        // Defaults to 0 when absent, which keeps the returns menu off.
        crt_vrt45 = bundle.getInt("type_zd", 0);
        tv0 = (TextView) rootView.findViewById(R.id.text0);

        tv1 = (TextView) rootView.findViewById(R.id.text1);
        tv2 = (TextView) rootView.findViewById(R.id.text2);
        tv3 = (TextView) rootView.findViewById(R.id.text3);
        lv1 = (ListView) rootView.findViewById(R.id.content_frame_fr);
        mMGS_WS = new MGS_WS(getActivity());
        mMGS_WS.setReturn(this);
        lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Registration happens at press time, and returning false lets the same press
                    // go on to open the menu.
                    if (crt_vrt45 == 10 && flg_bunva) {
                        registerForContextMenu(lv1);
                    } else {
                        // Flips enb1 between 0 and 1 and writes the line back at its position; any
                        // exception leaves the list as it was.
                        cr_gd1 = (Goods1) parent.getItemAtPosition(position);
                        cr_gd1.setEnb1(cr_gd1.getEnb1() == 1 ? 0 : 1);
                        cur_goods.set(position, cr_gd1);
                        curSatrSaqAd.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                }

                return false;
            }
        });
        bt1 = (Button) rootView.findViewById(R.id.bt1);
        tv0.setOnClickListener(txt_click);
        if (cur_satr != null) {
            String tt1 = "";
            try {
                // Any failure while formatting the date leaves tt1 empty, and the header still
                // shows the rest.
                tt1 = String.format(dt_Format_ge.format(cur_satr.getDate1()));
            } catch (Exception ex) {
            }
            // Type 4 rows show a labelled date, car and driver. All other types show date with
            // number, buyer tin with name, and car with address.
            if (cur_satr.getType3() == 4) {
                tv1.setText("თარიღი: " + tt1);
                tv2.setText("მანქანა: " + cur_satr.getCar1());
                tv3.setText("მძღ.: " + cur_satr.getDr_nm1());
            } else {
                tv1.setText(tt1 + " - " + cur_satr.getZd_nom1());
                tv2.setText(cur_satr.getBuyer_tin() + " - " + cur_satr.getBuyer_nm());
                tv3.setText(cur_satr.getCar1() + "; " + cur_satr.getAddress());
            }
        } else {
            tv1.setText("");
            tv2.setText("");
            tv3.setText("");
        }
        bt1.setText(R.string.S_chamot);
        bt1.setOnClickListener(this);
        fill_data();
        return rootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The returns item is for goods lines, so the sub-waybill list gets no menu.
        if (crt_vrt45 == 10 && flg_bunva && dt_vrt1 == 1) {
            menu.add(0, 8, 0, R.string.S_brunva);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // No header view is added, so the menu position indexes the goods adapter directly. The
        // menu only gets an item in goods mode, and item 8 is its only entry, so the id is not
        // checked.
        int ch_poz = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        Goods1 cr_gd2 = curSatrSaqAd.getItem(ch_poz);
        // The reply comes back in onMGSReturn.
        mMGS_WS.Get_Brunva_sq_sh(cr_gd2.getRsge(), cr_gd2.getBar_code(), cur_satr.getBuyer_tin());
        return super.onContextItemSelected(item);
    }

    private void fill_data() {
        // Adapter and footer are cleared first, so repeated switching never stacks footers.
        lv1.setAdapter(null);
        try {
            lv1.removeFooterView(footer1);
        } catch (Exception ex) {
        }
        // Any failure here, such as a null cur_satr, sets both lists to null and ends in the empty
        // branch below.
        try {
            cur_goods = cur_satr.getGoods_list();
            sub_wb = cur_satr.getSub_Waybills();
        } catch (Exception ex) {
            cur_goods = null;
            sub_wb = null;
        }
        // Both adapters are built on every call; only the one matching dt_vrt1 is set on the list.
        curSatrSaqAd = new Goods_ad(getActivity(), cur_goods, R.layout.lst_2);
        qvz_ad = new Qvez_ad(getActivity(), sub_wb);
        if (cur_goods != null && dt_vrt1 == 1) {

            // The goods footer shows the waybill's stored total, not a sum of its lines.
            footer1 = createFooter("სულ თანხით: " + cur_satr.getTanxit1());
            tv0.setText("საქონლის სია");
            // Not selectable, so a long press on the footer opens no returns item.
            lv1.addFooterView(footer1, null, false);
            lv1.setAdapter(curSatrSaqAd);
        } else if (sub_wb != null && dt_vrt1 == 2) {
            double tnxt1 = 0.0;
            double rs_sum = 0.0;
            for (Sub_Waybill per : sub_wb) {
                // Sub-waybills with a negative status are skipped. For example, amounts 10 and 5.5
                // with quantities 2 and 1.25, all with status 0, give 15.50 and 3.250 in the
                // footer, printed with the device locale's decimal mark.
                if (per.getStatus1() >= 0) {
                    tnxt1 += per.getTanxit();
                    rs_sum += per.getRaod_sum();
                }
            }
            tv0.setText("ზედნადებები");
            footer1 = createFooter("სულ თანხით: " + String.format("%.2f", tnxt1)+" (რაოდ.:"+String.format("%.3f", rs_sum)+")");
            lv1.addFooterView(footer1);
            lv1.setAdapter(qvz_ad);
        } else {
            // Reached when the chosen list is null; the title and the list are left empty.
            try {
                lv1.removeFooterView(footer1);
            } catch (Exception ex) {
            }
            lv1.setAdapter(null);
            tv0.setText("");
        }
    }

    @Override
    public void onClick(View v) {

        // The clicked view is not checked: the button is the only view using this listener, and it
        // always sends variant 1.
        mOnButtonClickListener.ButtonClick(cur_satr, 1);
    }

    @Override
    public void onMGSReturn(String call_nm, int error, String err_msg, Object objs) {
        // call_nm is not checked, so every reply from mMGS_WS is handled as returns data; err_msg
        // must not be null.
        if (err_msg.length() > 0) {
            Toast.makeText(getActivity(), err_msg, Toast.LENGTH_LONG).show();
        } else {
            // A non-empty list opens Ob_Brunva with the records under "List" and variant 2; an
            // empty list only shows a toast.
            ArrayList wbb = (ArrayList) objs;
            if (wbb.size() > 0) {
                Intent intent11 = new Intent(getActivity(), Ob_Brunva.class);
                intent11.putParcelableArrayListExtra("List", wbb);
                intent11.putExtra("variant", 2);
                startActivity(intent11);
            } else {
                Toast.makeText(getActivity(), "ჩანაწერები არ არის", Toast.LENGTH_LONG).show();
            }
        }
    }
}

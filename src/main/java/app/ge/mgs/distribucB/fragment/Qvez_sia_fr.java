/*
 * Lists the waybill rows passed in the "zedds" argument and shows a footer with goods and sum
 * totals. A long press opens a context menu to upload, cancel or delete a row. Upload and cancel
 * go through RsGe_my, whose replies come back in onRsGeReturn; the row is then reloaded from
 * DB_zedd, written back into satr_list, and the adapter is told to redraw. The menu handler, the
 * reply handlers and the footer observer all share satr_list, and each change to it is followed by
 * notifyDataSetChanged, which also refreshes the totals. Row clicks go to the host activity
 * through onZ_SiaClickListener, which onAttach requires it to implement.
 */
package app.ge.mgs.distribucB.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.RsGe_my;
import app.ge.mgs.distribucB.adapter.Zedds_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class Qvez_sia_fr extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, RsGe_Listener {

    /**
     * The row most recently reloaded from DB_zedd after a reply; it replaces the stale entry in
     * satr_list.
     */
    Cur_zedd_ob cur_zedd4;
    RsGe_my mRsGe_my;
    public static final String ITEM_ID = "Qvez_sia_fr";
    DB_zedd mDB_zedd;
    private DB_err mDB_err;
    SearchView fnd_txt1;
    ListView lv1;
    public Zedds_ad adapt1;
    /**
     * Local id of the row picked in the context menu; the close_waybill reply reads it again
     * later.
     */
    private long mcur_zd4_id;
    /**
     * Rows shown in the list, replaced in onCreateView by the argument list. The list has no
     * header view, so a row's index here equals its list position.
     */
    ArrayList<Cur_zedd_ob> satr_list = new ArrayList<>();
    LayoutInflater inflater;
    Activity mActivity;
    /**
     * Position of the row last picked in the context menu; it stays -1 until a menu item is
     * chosen.
     */
    int ch_poz = -1;
    /**
     * The row the last upload or cancel was asked for. Its reply reloads that row by id and puts
     * it back wherever it stands then, as other rows may be chosen or deleted meanwhile.
     */
    Cur_zedd_ob rq_zedd;
    View footer1;
    private String txt_err1;
    DecimalFormat twoDForm;
    DecimalFormatSymbols symbols;

    public Qvez_sia_fr() {
        // Only the default symbols are fetched here; onCreateView sets the decimal separator to a
        // dot before it builds the formatter.
        symbols = DecimalFormatSymbols.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_sia, container, false);
        // Arguments must be set, as the bundle is read below without a null check.
        Bundle bundle = getArguments();
        this.inflater = inflater;
        mActivity = getActivity();
        mDB_zedd = new DB_zedd(mActivity);
        lv1 = (ListView) rootView.findViewById(R.id.list_x);
        lv1.setOnItemLongClickListener(this);
        registerForContextMenu(lv1);
        symbols.setDecimalSeparator('.');
        // Prints up to two decimals with a dot separator and drops trailing zeros: 12.50 gives
        // "12.5", 3.456 gives "3.46" and 10.0 gives "10".
        twoDForm = new DecimalFormat("0.##", symbols);
        satr_list = bundle.getParcelableArrayList("zedds");
        mRsGe_my = new RsGe_my(mActivity);
        mRsGe_my.setReturn(this);
        fnd_txt1 = (SearchView) rootView.findViewById(R.id.fnd_txt);
        fnd_txt1.setVisibility(View.GONE);
        // With a null or empty list no adapter is set, adapt1 stays null and no footer is shown;
        // onResume checks for that.
        if (satr_list != null && satr_list.size() != 0) {
            adapt1 = new Zedds_ad(getActivity(), satr_list, R.layout.lst_4);
            try {
                // Any exception from this removal is ignored and the build goes on.
                lv1.removeFooterView(footer1);
            } catch (Exception ex) {
            }
            double tnt_sum1 = 0;
            double tna_sum1 = 0;
            for (Cur_zedd_ob per : satr_list) {
                // Rows with a negative status are left out, including -2, which the cancel action
                // treats as already cancelled. For example, rows of (status 0, goods 2, sum 10.5)
                // and (status -2, goods 5, sum 20) give goods 2 and sum 10.5.
                if (per.getStatus1() >= 0) {
                    tnt_sum1 += per.getTanxit1();
                    tna_sum1 += per.getTanxa1();
                }
            }
            footer1 = createFooter("სულ საქონელი: " + twoDForm.format(tnt_sum1) + " თანხა: " + twoDForm.format(tna_sum1));
            // Not selectable, so a long press on the footer opens no row menu.
            lv1.addFooterView(footer1, null, false);
            lv1.setAdapter(adapt1);
            // The totals are summed again the same way whenever a row is deleted or reloaded.
            adapt1.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    double tnt = 0, tna = 0;
                    for (Cur_zedd_ob per : satr_list) {
                        if (per.getStatus1() >= 0) {
                            tnt += per.getTanxit1();
                            tna += per.getTanxa1();
                        }
                    }
                    ((TextView) footer1.findViewById(R.id.txt_ft)).setText("სულ საქონელი: " + twoDForm.format(tnt) + " თანხა: " + twoDForm.format(tna));
                }
            });
        }
        mDB_err = new DB_err(mActivity);
        lv1.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Inflates the footer layout with no parent and puts the given totals text into its single
     * text view.
     */
    View createFooter(String tt1) {
        View view = inflater.inflate(R.layout.footer, null, false);
        TextView tv1 = (TextView) view.findViewById(R.id.txt_ft);
        tv1.setText(tt1);
        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false lets the long press go on to open the context menu registered in
        // onCreateView.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Ids 3, 4 and 5 are the ones onContextItemSelected dispatches on.
        menu.add(0, 3, 0, R.string.S_atvirtva);
        menu.add(0, 4, 0, R.string.S_gauqmeba);
        menu.add(0, 5, 0, R.string.S_delete);
    }

    onZ_SiaClickListener mOnZ_siaClickListener;

    public interface onZ_SiaClickListener {
        /**
         * onItemClick passes 0, 2 and the clicked position for variant, type_vz and poz.
         */
        public void siaClick(Cur_zedd_ob cr_zd, int variant, int type_vz, int poz);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mOnZ_siaClickListener = (onZ_SiaClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onZ_SiaClickListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapt1 != null) {
            // Redraws the rows when the fragment comes back and, through the observer, sums the
            // footer totals again.
            adapt1.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // An upload or cancel also keeps its row in rq_zedd, because the result arrives later, in
        // onRsGeReturn and rt_wb_gauq, which write the reloaded row back where it then stands.
        ch_poz = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        // The id is taken before the action is chosen, so the close_waybill reply later uses this
        // row's id.
        mcur_zd4_id = satr_list.get(ch_poz).getId1();

        if (item.getItemId() == 3) {                                       // ატვირთვა
            // A row with an RS id above zero is already uploaded, and a row with no goods lines is
            // refused too; only otherwise is the upload sent.
            if (satr_list.get(ch_poz).getRsge() > 0) {
                Toast.makeText(mActivity, "ზედნადები უკვე ატვირთულია", Toast.LENGTH_LONG).show();
            } else if (satr_list.get(ch_poz).getGoods_list().size() == 0) {
                Toast.makeText(mActivity, "გადახდის ატვირთვა შეუძლებელია", Toast.LENGTH_LONG).show();
            } else {
                rq_zedd = satr_list.get(ch_poz);
                mRsGe_my.save_waybill(mcur_zd4_id, 2);
            }
        } else if (item.getItemId() == 4) {                                  // გაუქმება
            // Cancelling needs an RS id, and status -2 marks a row as already cancelled. The
            // request is sent with the RS id, not the local id.
            if (satr_list.get(ch_poz).getRsge() == 0) {
                Toast.makeText(mActivity, "აუტვირთავი ზედნადები ვერ გაუქმდება", Toast.LENGTH_LONG).show();
            } else if (satr_list.get(ch_poz).getStatus1() == -2) {
                Toast.makeText(mActivity, "ზედნადები უკვე გაუმებულია", Toast.LENGTH_LONG).show();
            } else {
                rq_zedd = satr_list.get(ch_poz);
                mRsGe_my.ref_waybill(satr_list.get(ch_poz).getRsge());
            }
        } else if (item.getItemId() == 5) {                                // წაშლა
            // Only rows without an RS id are deleted. The database record goes first, then the
            // list entry, and the notify refreshes both the rows and the totals.
            if (satr_list.get(ch_poz).getRsge() > 0) {
                Toast.makeText(mActivity, "ატვირთული ზედნადების წაშლა არ შეიძლება ზედნადები ვერ გაუქმდება", Toast.LENGTH_LONG).show();

            } else {
                mDB_zedd.delete_zedd(satr_list.get(ch_poz).getId1(), "t");
                satr_list.remove(ch_poz);
                adapt1.notifyDataSetChanged();
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Runs only after a cancel reply with a true payload. It marks the requested waybill
     * cancelled and swaps the reloaded record into its place, if it is still listed.
     */
    public void rt_wb_gauq() {
        // zedd_gauq reports whether the local record was updated; on false the list is left as is
        // and an error toast is shown.
        if (mDB_zedd.zedd_gauq(rq_zedd.getId1(), "t")) {
            cur_zedd4 = mDB_zedd.getZedd(rq_zedd.getId1(), "t");
            if (satr_list.indexOf(rq_zedd) >= 0) satr_list.set(satr_list.indexOf(rq_zedd), cur_zedd4);
            adapt1.notifyDataSetChanged();
        } else {
            Toast.makeText(mActivity, "შეცდომა მონაცემთა შენახვისას", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRsGeReturn(String call_nm, int error, String err1, Object o) {
        switch (call_nm) {
            case "save_waybill": {
                // A non-empty err1 is the failure path; err1 must not be null, since length() is
                // called on it.
                if (err1.length() > 0) {
                    Toast.makeText(mActivity, err1, Toast.LENGTH_LONG).show();
                } else {
                    // An empty err1 does not settle the result: the row is reloaded, and an RS id
                    // above zero decides which toast is shown.
                    cur_zedd4 = mDB_zedd.getZedd(rq_zedd.getId1(), "t");
                    if (cur_zedd4.getRsge() > 0) {
                        Toast.makeText(mActivity, "ზედნადები აიტვირთა", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, "ზედნადები არ აიტვირთა!!!", Toast.LENGTH_LONG).show();
                    }
                    // A row deleted meanwhile is no longer listed, so the list is left alone.
                    if (satr_list.indexOf(rq_zedd) >= 0) {
                        satr_list.set(satr_list.indexOf(rq_zedd), cur_zedd4);
                        adapt1.notifyDataSetChanged();
                    }
                }
            }
            break;
            case "close_waybill": {
                // err1 is shown even when empty. Unlike the other replies, this one writes back at
                // ch_poz using mcur_zd4_id, both set by the latest menu choice, and it stores
                // status 2 before reloading the record.
                Toast.makeText(mActivity, err1, Toast.LENGTH_LONG).show();
                if (mDB_zedd.zedd_st_update(mcur_zd4_id, 2, "t")) {
                    cur_zedd4 = mDB_zedd.getZedd(mcur_zd4_id, "t");
                    satr_list.set(ch_poz, cur_zedd4);
                    adapt1.notifyDataSetChanged();
                } else {
                    Toast.makeText(mActivity, "შეცდომა მონაცემთა შენახვისას", Toast.LENGTH_LONG).show();
                }
            }
            break;
            case "ref_waybill": {
                Toast.makeText(mActivity, err1, Toast.LENGTH_LONG).show();
                // The payload must be a Boolean, since it is cast and unboxed; the err1 toast
                // above is shown whatever the payload.
                boolean flg1 = (Boolean) o;
                if (flg1) {
                    rt_wb_gauq();
                }
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row object and its list position go to the host, with fixed values 0 and 2 for
        // variant and type_vz.
        mOnZ_siaClickListener.siaClick((Cur_zedd_ob) parent.getItemAtPosition(position), 0, 2, position);
    }
}

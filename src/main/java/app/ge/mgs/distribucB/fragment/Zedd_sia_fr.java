/*
 * Shows a list of waybill rows handed in through the fragment arguments, under a footer that
 * totals goods and amounts. Tapping a row passes it to the host activity's onRT_SiaClickListener,
 * which onAttach requires the host to implement. A long press opens a context menu to upload,
 * cancel or delete the row. Upload and cancel go through RsGe_my, whose later replies arrive in
 * onRsGeReturn, which reloads the row from DB_err and swaps it into zedd_list. Each change to
 * zedd_list is followed by notifyDataSetChanged, so the observer recomputes the footer.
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
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class Zedd_sia_fr extends Fragment implements
        AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, RsGe_Listener
{

    public static final String ITEM_ID = "Qvez_sia_fr";
    SearchView fnd_txt1;
    ListView listView;
    View footer1;
    LayoutInflater inflater;
    onRT_SiaClickListener monRT_SiaClickListener;
    /**
     * Stays -1 until a context menu item is chosen; after that it holds the list position of that
     * row.
     */
    int selectedPosition = -1;
    DecimalFormat twoDForm;
    RsGe_my rsGeClient;
    Activity mActivity;
    /**
     * Id of the row last chosen from the menu, captured before the menu action is checked; the
     * close_waybill reply reads it.
     */
    private long mcur_zd4_id;
    /**
     * The row the last upload or cancel was asked for. Its reply reloads that row by id and puts
     * it back wherever it stands then, as other rows may be chosen or deleted meanwhile.
     */
    Cur_zedd_ob rq_zedd;
    private String txt_err1;
    private DB_err mDB_err;
    /**
     * Read from argument "par_1" (default 1) and passed with each DB_err lookup, delete and
     * upload.
     */
    private int waybillType;
    public Zedds_ad adapt1;
    /**
     * The fragment edits this list in place and then notifies the adapter built over it.
     */
    ArrayList<Cur_zedd_ob> zedd_list = new ArrayList<>();
    Cur_zedd_ob cur_zedd4;
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {

        // The footer is added as not selectable, so the position always names a real row; 0 and 2
        // are passed unchanged for the host to interpret.
        monRT_SiaClickListener.siaClick((Cur_zedd_ob) arg0.getItemAtPosition(arg2), 0, 2, arg2);

    }

    /**
     * Implemented by the host activity; onAttach casts the activity to it.
     */
    public static interface onRT_SiaClickListener {
        public void siaClick(Cur_zedd_ob pcur_zd4, int party,
                             int url1, int cur_pos);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_sia, container, false);
        // The arguments must be present and hold a "zedds" list.
        Bundle parameters = getArguments();
        this.inflater = inflater;

        mActivity = getActivity();
        listView = (ListView) view.findViewById(R.id.list_x);
        listView.setOnItemLongClickListener(this);

        registerForContextMenu(listView);

        symbols.setDecimalSeparator('.');
        // Up to two decimals with trailing zeros dropped and '.' as separator in any locale, so
        // 4.5 gives "4.5" and 3.0 gives "3".
        twoDForm = new DecimalFormat("0.##", symbols);

        zedd_list = parameters.getParcelableArrayList("zedds");
        waybillType = parameters.getInt("par_1", 1);

        rsGeClient = new RsGe_my(mActivity);
        // Replies from the client come back to this fragment through onRsGeReturn.
        rsGeClient.setReturn(this);

        fnd_txt1 = (SearchView) view.findViewById(R.id.fnd_txt);
        fnd_txt1.setVisibility(View.GONE);

        adapt1 = new Zedds_ad(getActivity(), zedd_list, R.layout.lst_4);

        try {
            listView.removeFooterView(footer1);
        } catch (Exception ex) {
        }

        // Rows with negative status, such as -2 for a cancelled one, are left out: rows (status 0,
        // 3 goods, 10 amount) and (status -2, 1.5, 2.25) give totals 3 and 10.
        double tot1 = 0, tot2 = 0;
        for (Cur_zedd_ob ob : zedd_list) {
            if (ob.getStatus1() >= 0) {
                tot1 = tot1 + ob.getTanxit1();
                tot2 = tot2 + ob.getTanxa1();
            }
        }
        footer1 = createFooter("სულ საქონელი: " + twoDForm.format(tot1)
                + " თანხა: " + twoDForm.format(tot2));
        // The footer is added before setAdapter, since older platform versions accept footers only
        // before an adapter is set. It is not selectable, so a long press on it opens no row menu.
        listView.addFooterView(footer1, null, false);
        listView.setAdapter(adapt1);
        // The totals are summed again the same way whenever a row is deleted or reloaded.
        adapt1.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                double tot1 = 0, tot2 = 0;
                for (Cur_zedd_ob ob : zedd_list) {
                    if (ob.getStatus1() >= 0) {
                        tot1 = tot1 + ob.getTanxit1();
                        tot2 = tot2 + ob.getTanxa1();
                    }
                }
                ((TextView) footer1.findViewById(R.id.txt_ft)).setText("სულ საქონელი: " + twoDForm.format(tot1)
                        + " თანხა: " + twoDForm.format(tot2));
            }
        });
        mDB_err = new DB_err(mActivity);
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Inflated with no parent; the observer later rewrites the txt_ft text inside this view.
     */
    View createFooter(String text) {
        View view = inflater.inflate(R.layout.footer, null);
        TextView txt_ft = (TextView) view.findViewById(R.id.txt_ft);
        txt_ft.setText(text);
        return view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        // Returning false lets the long press go on to the context menu registered for the list.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Item ids 3, 4 and 5 are the ones matched in onContextItemSelected.
        menu.add(0, 3, 0, R.string.S_atvirtva);
        menu.add(0, 4, 0, R.string.S_gauqmeba);
        menu.add(0, 5, 0, R.string.S_delete);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a
            // ClassCastException.
            monRT_SiaClickListener = (onRT_SiaClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onZ_SiaClickListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the footer and redraws rows when the fragment comes back into view.
        adapt1.notifyDataSetChanged();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // An upload or cancel also keeps its row in rq_zedd, because the server reply arrives
        // later in onRsGeReturn, which refreshes that row where it then stands.
        selectedPosition = info.position;
        mcur_zd4_id = zedd_list.get(selectedPosition).getId1();
        // Upload is sent only when getRsge() is not above zero and the row has at least one goods
        // entry.
        if (item.getItemId() == 3) {//ატვირთვა
            if (zedd_list.get(selectedPosition).getRsge() > 0) {//ატვირთულია
                Toast.makeText(mActivity, "ზედნადები უკვე ატვირთულია", Toast.LENGTH_LONG).show();
            } else if (zedd_list.get(selectedPosition).getGoods_list().size() == 0) {//საქონელი არ არის?
                Toast.makeText(mActivity, "საქონლის ჩამონათვალი არ არის", Toast.LENGTH_LONG).show();
            } else {
                rq_zedd = zedd_list.get(selectedPosition);
                rsGeClient.save_waybill(mcur_zd4_id, waybillType);

            }
        } else if (item.getItemId() == 4) {//გაუქმება
            // Cancel needs a nonzero getRsge(), which is the value sent to ref_waybill, and a
            // status other than -2.
            if (zedd_list.get(selectedPosition).getRsge() == 0) {//არ არის ატვირთული
                Toast.makeText(mActivity, "აუტვირთავი ზედნადები ვერ გაუქმდება", Toast.LENGTH_LONG).show();
            } else if (zedd_list.get(selectedPosition).getStatus1() == -2) {
                Toast.makeText(mActivity, "ზედნადები უკვე გაუმებულია", Toast.LENGTH_LONG).show();
            } else {
                rq_zedd = zedd_list.get(selectedPosition);
                rsGeClient.ref_waybill(zedd_list.get(selectedPosition).getRsge());
            }

        } else if (item.getItemId() == 5) {//წაშლა
            if (zedd_list.get(selectedPosition).getRsge() > 0) {//ატვირთულია
                Toast.makeText(mActivity,
                        "ატვირთული ზედნადების წაშლა არ შეიძლება ზედნადები ვერ გაუქმდება", Toast.LENGTH_LONG).show();
            } else {

                // The row is deleted from the database before it leaves the list, so the same
                // position is still valid for both.
                mDB_err.delete_zedd(zedd_list.get(selectedPosition).getId1(), waybillType);
                zedd_list.remove(selectedPosition);
                // Triggers the observer, which drops the removed row from the footer totals.
                adapt1.notifyDataSetChanged();
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRsGeReturn(String method, int status, String messege, Object list) {
        // Dispatches on the method name the client reports; unknown names are ignored.
        switch (method) {
            case "close_waybill":
                Toast.makeText(mActivity, messege, Toast.LENGTH_LONG).show();
                // Marks the row under mcur_zd4_id with status 2, then reloads it into the position
                // last chosen from the menu.
                if (mDB_err.zedd_st_update(mcur_zd4_id, 2, "sh")) {
                    cur_zedd4 = mDB_err.get_zedd(mcur_zd4_id, waybillType);
                    zedd_list.set(selectedPosition, cur_zedd4);
                    adapt1.notifyDataSetChanged();
                } else {
                    Toast.makeText(mActivity, "შეცდომა მონაცემთა შენახვისას",
                            Toast.LENGTH_LONG).show();
                }

                break;
            case "save_waybill":
                // A nonempty message is treated as a failure: it is shown and the list is left
                // unchanged.
                if (messege.length() > 0) {
                    Toast.makeText(mActivity, messege, Toast.LENGTH_LONG).show();
                } else {

                    cur_zedd4 = mDB_err.get_zedd(rq_zedd.getId1(), waybillType);
                    // Success is judged by the reloaded row: a positive getRsge() after the upload
                    // counts as uploaded.
                    if (cur_zedd4.getRsge() > 0) {
                        Toast.makeText(mActivity, "ზედნადები აიტვირთა", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, "ზედნადები არ აიტვირთა!!!", Toast.LENGTH_LONG).show();

                    }
                    // indexOf compares with Cur_zedd_ob.equals, so a row that has been deleted
                    // meanwhile gives -1 and nothing is replaced.
                    if (zedd_list.indexOf(rq_zedd) >= 0) {

                        zedd_list.set(zedd_list.indexOf(rq_zedd), cur_zedd4);
                        adapt1.notifyDataSetChanged();
                    }
                }
                break;
            case "ref_waybill":
                Toast.makeText(mActivity, messege, Toast.LENGTH_LONG).show();
                // For this reply the list argument carries a Boolean success flag; false leaves
                // the row as it was.
                boolean result = (Boolean) list;
                if (result) {
                    // The local cancel is recorded first, and the row is reloaded only if that
                    // write succeeds.
                    if (mDB_err.zedd_gauq(rq_zedd.getId1(), "sh")) {
                        cur_zedd4 = mDB_err.get_zedd(rq_zedd.getId1(), waybillType);
                        if (zedd_list.indexOf(rq_zedd) >= 0) zedd_list.set(zedd_list.indexOf(rq_zedd), cur_zedd4);
                        adapt1.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mActivity, "შეცდომა მონაცემთა შენახვისას",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    public void rt_wb_gauq() {
    }
}

/*
 * Shows a searchable list of Satransp1 records from the fragment arguments, with a footer that
 * totals their getTanxit1 amounts. Taps on records and context-menu choices go to the host
 * activity, bound in onAttach, as the record plus two codes. onCreateView reads "zedds" and
 * "type_zd". The type it reads also decides which context menu appears.
 */
package app.ge.mgs.distribucB.fragment;

import android.app.Activity;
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

import app.ge.mgs.distribucB.adapter.Satr_zd_ad;
import app.ge.mgs.distribucB.ob.Satransp1;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class Satr_rs_sia_fr extends Fragment implements  AdapterView.OnItemLongClickListener,
                            AdapterView.OnItemClickListener, SearchView.OnQueryTextListener
{
    SearchView fnd_txt1;
    Satr_zd_ad adapt1;
    ListView lv1;
    public static  int ch_vrt1;
    ArrayList<Satransp1> satr_list =new ArrayList<Satransp1>();
    /**
     * List type read from "type_zd" (0 when absent); it is given to the adapter, and the value 10
     * switches the context menu to ids 8, 6 and 7.
     */
    private int crt_vrt45 = 0;
    View rootView;
    LayoutInflater inflater;
    View footer1;
    onSiaClickListener mOnSiaClickListener;
    DecimalFormat twoDForm;

    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

    public static final String ITEM_ID = "rs_satr_sia_rs";

    public interface onSiaClickListener{
        void siaClick(Satransp1 obj, int menu_item_code, int func_code);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        Satransp1 selected = (Satransp1) adapter.getItemAtPosition(position);
        // Menu code 0 with function code 2 tells the host this is a plain tap, not a context-menu
        // action.
        mOnSiaClickListener.siaClick(selected,0,2);
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fr_sia, container, false);
        Bundle bndl1 = getArguments();
        this.inflater = inflater;
        lv1 = (ListView) rootView.findViewById(R.id.list_x);
        lv1.setOnItemLongClickListener(this);
        registerForContextMenu(lv1);
        satr_list = bndl1.getParcelableArrayList("zedds");
        crt_vrt45 = bndl1.getInt("type_zd",0);
        twoDForm  = new DecimalFormat("0.##",symbols);
        fnd_txt1 = (SearchView) rootView.findViewById(R.id.fnd_txt);
        fnd_txt1.setOnQueryTextListener(this);
        fnd_txt1.setQueryHint("ს/ნ ან დასახელება");
        // On a null or empty list no adapter or footer is set and adapt1 stays null; the search
        // callback's catch absorbs that.
        if (satr_list != null && satr_list.size() !=0)  {
            adapt1 = new Satr_zd_ad(getActivity(), satr_list, R.layout.lst_4,crt_vrt45);
            double sum_t =0;
            try {
                // Drops a footer kept from an earlier pass so the list carries only one total; any
                // exception here is swallowed.
                lv1.removeFooterView(footer1);
            } catch (Exception e) {  }
            // total over items with non-negative status
            for(int i=0;i<satr_list.size();i++) {
                // Worked example: statuses 0, -1 and 2 with amounts 10, 5 and 2.5 give 12.5, since
                // the -1 row is skipped; "0.##" then prints 12.5, or 12 for 12.0.
                if(satr_list.get(i).getStatus1() >=0) sum_t =sum_t+satr_list.get(i).getTanxit1();
            }
            footer1 = createFooter("სულ საქონელი: " + twoDForm.format(sum_t));
            // The footer is added before setAdapter because older ListView versions reject
            // addFooterView after an adapter is set. It is not selectable, so a long press on it
            // opens no row menu.
            lv1.addFooterView(footer1, null, false);
            lv1.setAdapter(adapt1);
        }
        lv1.setOnItemClickListener(this);
        return rootView;
    }

    View createFooter(String txt) {
        View footerView = inflater.inflate(R.layout.footer, null);
        TextView txt_ft = (TextView) footerView.findViewById(R.id.txt_ft);
        txt_ft.setText(txt);
        return footerView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        // Ids 1 to 5 serve every list type except 10, and ids 6 to 8 serve only type 10; the
        // chosen id is passed on unchanged as menu_item_code.
        if (crt_vrt45 !=10 ) {
            menu.add(0, 1, 0, R.string.S_chamotvirtva);
            menu.add(0, 2, 0, R.string.S_gaaqtiureba);
            menu.add(0, 3, 0, R.string.S_dasruleba);
            menu.add(0, 4, 0, R.string.S_gauqmeba);
            menu.add(0, 5, 0, R.string.S_delete);
        } else {
            menu.add(0, 8, 0, R.string.S_vali );
            menu.add(0, 6, 0, R.string.S_dadastureba);
            menu.add(0, 7, 0, R.string.S_uaryofa);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement onSiaClickListener; any other activity fails here with a
        // ClassCastException that names it.
        try { mOnSiaClickListener = (onSiaClickListener) activity; }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onSiaClickListener");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos=info.position;
        // Function code 1 marks a context-menu action; the record is looked up through the adapter
        // at the pressed row's position.
        mOnSiaClickListener.siaClick(adapt1.getItem(pos),item.getItemId(),1);
        return super.onContextItemSelected(item);
    }

    public void onResume() {
        super.onResume();
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
        // Returning false leaves the long press unhandled, so the list goes on to show the context
        // menu registered in onCreateView.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        try {
            adapt1.getFilter().filter(s);
        } catch (Exception e) {  }
        return false;
    }

}

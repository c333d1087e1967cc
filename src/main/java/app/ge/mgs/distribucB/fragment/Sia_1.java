/*
 * Shows a searchable list of List_2_ob records from the arguments and lets the user enable or
 * disable one through a context menu. Each change is saved with DB_err before the list is redrawn.
 * Taps and each resume are reported to a ReturnM_listener. That listener must be set through
 * setMreturn before the fragment resumes, since onResume calls it directly. par_1, read from the
 * arguments, is passed both to the adapter and to each database update.
 */
package app.ge.mgs.distribucB.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import app.ge.mgs.distribucB.adapter.Sia_1_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.interf.ReturnM_listener;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

public class Sia_1 extends Fragment  implements AdapterView.OnItemClickListener , SearchView.OnQueryTextListener
{
    SearchView fnd_txt1;
    private Sia_1_ad adapt1;
    ListView lv1;

    private ReturnM_listener mReturnM_listener;
    /**
     * Record kind from "par_1" (0 when absent), given to the adapter and to update_object.
     */
    private int par_1;
    SharedPreferences pref;
    DB_err mDB_err;
    ArrayList<List_2_ob> object_list = new ArrayList<List_2_ob>();
    private List_2_ob crt_ob = new List_2_ob();
    public static final String ITEM_ID = "Sia_1";

    public void setMreturn(ReturnM_listener mReturn) {
        this.mReturnM_listener = mReturn;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        List_2_ob selected = (List_2_ob) adapter.getItemAtPosition(position);
        // Codes 0, 2, 0 with the tapped record mark a plain selection for the host.
        mReturnM_listener.onMReturn(ITEM_ID, 0, 2, 0, selected);
    }
    @Override
    public boolean onQueryTextChange(String s) {
        try {
            adapt1.getFilter().filter(s);
        } catch (Exception e) {  }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports ITEM_ID with code -1 and no record on every resume.
        mReturnM_listener.onMReturn(ITEM_ID, 0, -1, 0, null);
        try {
            // When the list was null or empty there is no adapter, and the exception is swallowed.
            adapt1.notifyDataSetChanged();
        } catch (Exception e) {  }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 3, 0, R.string.S_enable);
        menu.add(0, 6, 0, R.string.S_disable);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        crt_ob = adapt1.getItem(info.position);
        // Only ids 3 and 6 are offered, so 3 sets Enb1 to 1 and 6 sets it to 0.
        if (item.getItemId() == 3)  crt_ob.setEnb1(1);
        else crt_ob.setEnb1(0);
        // A result above zero counts as saved; only then is the entry replaced and the rows
        // redrawn, otherwise an error toast is shown.
        if (mDB_err.update_object(crt_ob,par_1) > 0) {
            object_list.set(info.position, crt_ob);
            adapt1.notifyDataSetChanged();
        } else Toast.makeText(getActivity(), "შეცდომა მონაცემების განახლებისას", Toast.LENGTH_LONG).show();
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_sia_find, container, false);
        Bundle bndl1 = getArguments();
        lv1 = (ListView) rootView.findViewById(R.id.list_x);
        pref = getActivity().getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        object_list = bndl1.getParcelableArrayList("objeqts");
        par_1 = bndl1.getInt("par_1",0);
        if (object_list != null && object_list.size() !=0)  {
            // The "serv" setting, false when unset, is read once here and handed to the adapter.
            boolean use_serv = pref.getBoolean("serv", false);
            adapt1 = new Sia_1_ad(getActivity(), object_list, par_1, use_serv);
            lv1.setAdapter(adapt1);
        }
        fnd_txt1 = (SearchView) rootView.findViewById(R.id.fnd_txt);
        fnd_txt1.setOnQueryTextListener(this);
        lv1.setOnItemClickListener(this);
        registerForContextMenu(lv1);
        // Created with the view, so it exists before any context-menu choice can reach
        // onContextItemSelected.
        mDB_err = new DB_err(getActivity());
        return rootView;
    }
}

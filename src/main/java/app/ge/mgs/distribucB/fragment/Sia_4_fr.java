/*
 * Shows a searchable list of List_4_ob records from the arguments and lets the user enable or
 * disable one through a context menu saved with DB_err. When par_1 is 5 it can also fetch related
 * records from a web service and open them in Ob_Brunva. Taps and resumes go to a ReturnM_listener
 * that must be set through setMreturn before the fragment resumes. The service answer comes back
 * through onMGSReturn, because the fragment registers itself as the MGS_WS listener when its view
 * is built.
 */
package app.ge.mgs.distribucB.fragment;

import android.content.Intent;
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

import app.ge.mgs.distribucB.MGS_WS;
import app.ge.mgs.distribucB.Ob_Brunva;
import app.ge.mgs.distribucB.adapter.Sia_4_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.interf.MGS_Listener;
import app.ge.mgs.distribucB.interf.ReturnM_listener;
import app.ge.mgs.distribucB.ob.List_4_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

public class Sia_4_fr extends Fragment  implements AdapterView.OnItemClickListener , SearchView.OnQueryTextListener, MGS_Listener
{
    SearchView fnd_txt1;
    private Sia_4_ad adapt1;
    ListView lv1;
    private ReturnM_listener mReturnM_listener;
    private int par_1;
    DB_err mDB_err;
    ArrayList<List_4_ob> object_list = new ArrayList<List_4_ob>();
    private List_4_ob crt_ob;
    private MGS_WS mMGS_WS;
    /**
     * ID of the most recently tapped record; stays 0 until a tap.
     */
    public int cur_id1;
    public static final String ITEM_ID = "Sia_4_fr";

    public void setMreturn(ReturnM_listener mReturn) {
        this.mReturnM_listener = mReturn;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        List_4_ob selected = (List_4_ob) adapter.getItemAtPosition(position);
        cur_id1 = selected.getID();
        // Codes 0, 2, 0 with the tapped record mark a plain selection for the host; code -1 with
        // no record is sent on each resume.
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
        mReturnM_listener.onMReturn(ITEM_ID, 0, -1, 0, null);
        try {
            // When the list was null or empty there is no adapter, and the exception is swallowed.
            adapt1.notifyDataSetChanged();
        } catch (Exception e) {  }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item 7 is offered only when par_1 is 5; ids 3 and 6 are always offered.
        if (par_1 == 5) menu.add(0, 7, 0, R.string.S_brunva);
        menu.add(0, 3, 0, R.string.S_enable);
        menu.add(0, 6, 0, R.string.S_disable);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        crt_ob = adapt1.getItem(info.position);
        // Ids 3 and 6 set Enb1 to 1 or 0 and save it with update_Enb1, where a result above zero
        // counts as saved; the remaining id, 7, starts the service lookup for the record's ID.
        if (item.getItemId() == 3 || item.getItemId() == 6) {
            if (item.getItemId() == 3)  crt_ob.setEnb1(1);
            else if (item.getItemId() == 6)  crt_ob.setEnb1(0);
            if (mDB_err.update_Enb1(crt_ob,par_1) > 0 ) {
                object_list.set(info.position, crt_ob);
                adapt1.notifyDataSetChanged();
            } else Toast.makeText(getActivity(), "შეცდომა მონაცემების განახლებისას", Toast.LENGTH_LONG).show();
        } else {
            // The result is handled in onMGSReturn under the type "Get_Brunva_sq_srl".
            mMGS_WS.Get_Brunva_sq_srl(crt_ob.getID());
        }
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
        object_list = bndl1.getParcelableArrayList("objeqts");
        par_1 = bndl1.getInt("par_1", 0);
        if (object_list != null && object_list.size() !=0)  {
            adapt1 = new Sia_4_ad(getActivity(), object_list);
            lv1.setAdapter(adapt1);
        }
        fnd_txt1 = (SearchView) rootView.findViewById(R.id.fnd_txt);
        fnd_txt1.setOnQueryTextListener(this);
        lv1.setOnItemClickListener(this);
        registerForContextMenu(lv1);
        mDB_err = new DB_err(getActivity());
        mMGS_WS = new MGS_WS(getActivity());
        // Routes service answers to onMGSReturn; a new MGS_WS is made each time the view is built.
        mMGS_WS.setReturn(this);


        return rootView;
    }

    @Override
    public void onMGSReturn(String type, int status, String error, Object oResponse) {
        Intent i1;
        // A non-empty error is shown as a toast and the response is ignored; only an empty error
        // lets the type be handled.
        if (error.length() > 0) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }
        else {
            // Only "Get_Brunva_sq_srl" is handled; any other type is ignored.
            switch (type) {
                case "Get_Brunva_sq_srl":
                    ArrayList br_list = (ArrayList) oResponse;
                    // A non-empty list opens Ob_Brunva with the records under "List" and variant
                    // 3; an empty one only shows a toast.
                    if (br_list.size() >0) {
                        i1 = new Intent(getActivity(), Ob_Brunva.class);
                        i1.putParcelableArrayListExtra("List", br_list);
                        i1.putExtra("variant",3);
                        startActivity(i1);
                    }
                    else {
                        Toast.makeText(getActivity(),"ჩანაწერები არ არის", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
}

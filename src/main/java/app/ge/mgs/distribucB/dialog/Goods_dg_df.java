/*
 * Shows the groupings from DB_err.get_dgs in a list that can be searched; tapping a row stores it
 * as the selection, and typed text filters the adapter. The confirm button sends the selected
 * group's key on according to key_vrt. Value 1 opens New_Qvezd with key_zd, key_m, key_dg, key_kl
 * and type; value 2 opens New_Dabrun with the same keys except type; value 3 passes the key to the
 * host Klients activity. With no row selected, only a toast is shown.
 */
package app.ge.mgs.distribucB.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.Klients;
import app.ge.mgs.distribucB.New_Dabrun;
import app.ge.mgs.distribucB.New_Qvezd;
import app.ge.mgs.distribucB.adapter.Goods_dg_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.Goods_dg_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

public class Goods_dg_df extends DialogFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    public static final String ITEM_ID = "Goods_dg";
    View customDialogView;
    TextView txt_nm;
    DB_err mDB_err;
    SearchView fnd_txt1;
    ListView lv1;
    Goods_dg_ad adapt1;
    private Goods_dg_ob cur_Goods_dg;
    /**
     * These hold the caller's arguments so the confirm handler can pass them on; type8 defaults to
     * 6.
     */
    long zd_id2,key_m2; int type8 = 6;  String key_kl2;
    int key_vrt2;
    public interface onGdg_SiaClickListener {
        void siaGdgClick(Goods_dg_ob goods, int position, int flag);
    }

    onGdg_SiaClickListener mOnGdg_siaClickListener;

    ArrayList<Goods_dg_ob> goods_dg_list = new ArrayList<>();

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        view.setSelected(true);
        // The tapped row is only remembered here; nothing happens until the confirm button reads
        // it.
        cur_Goods_dg = (Goods_dg_ob) parent.getItemAtPosition(position);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle bundle = getArguments();
        zd_id2 = 0;
        key_m2 = 0;

        try{
            zd_id2 = bundle.getLong("key_zd", 0);
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            key_m2 = bundle.getLong("key_m", 0);
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            // Without a key_vrt argument the mode is 1, so confirming opens New_Qvezd.
            key_vrt2 = bundle.getInt("key_vrt", 1);
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            key_kl2 = bundle.getString("key_kl", "");
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            type8 = bundle.getInt("type", 6);
        }catch(Exception e){
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        customDialogView = inflater.inflate(R.layout.fr_sia_find, null);
        builder.setView(customDialogView);

        fnd_txt1 = (SearchView) customDialogView.findViewById(R.id.fnd_txt);
        fnd_txt1.setOnQueryTextListener(this);

        mDB_err = new DB_err(getActivity());

        lv1 = (ListView) customDialogView.findViewById(R.id.list_x);
        lv1.setOnItemClickListener(this);

        goods_dg_list = mDB_err.get_dgs();

        // The adapter is created only for a non-empty list; otherwise adapt1 stays null, which
        // onQueryTextChange checks.
        if(goods_dg_list != null && goods_dg_list.size()!=0 ){
            adapt1 = new Goods_dg_ad(getActivity(), goods_dg_list);
            lv1.setAdapter(adapt1);

        }

        builder.setTitle(R.string.S_dajgufeba);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // dg stays -1 when no row was tapped, because calling getKey_dg on a null
                // selection throws and the exception is caught.
                int dg = -1;

                try{
                    dg = cur_Goods_dg.getKey_dg();
                }catch (Exception e){
                }

                if (dg == -1) {
                    Toast.makeText(getActivity(), "აირჩიეთ დაჯგუფება", Toast.LENGTH_LONG).show();
                }else if(key_vrt2 == 1){

                    Intent intent = new Intent(getActivity(), New_Qvezd.class);
                    intent.putExtra("key_zd", zd_id2);
                    intent.putExtra("key_m", key_m2);
                    intent.putExtra("key_dg", cur_Goods_dg.getKey_dg());
                    intent.putExtra("key_kl", key_kl2);
                    // Only the New_Qvezd route passes type; New_Dabrun gets the other four extras.
                    intent.putExtra("type", type8);

                    startActivity(intent);

                }else if(key_vrt2 == 2){
                    Intent intent = new Intent(getActivity(), New_Dabrun.class);
                    intent.putExtra("key_zd", zd_id2);
                    intent.putExtra("key_m", key_m2);
                    intent.putExtra("key_dg", cur_Goods_dg.getKey_dg());
                    intent.putExtra("key_kl", key_kl2);

                    startActivity(intent);

                }else if(key_vrt2 == 3){
                    // Mode 3 requires the host activity to be Klients; any other host makes this
                    // cast throw ClassCastException.
                    Klients activity = (Klients) getActivity();
                    activity.dialog_goods_dg_ret(cur_Goods_dg.getKey_dg());

                }


            }
        });
        builder.setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        return builder.create();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; filtering is already
        // done on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // no adapter when the group list is empty
        if (adapt1 != null)
            adapt1.getFilter().filter(s);
        // Each keystroke filters the list, and returning false leaves the SearchView's own
        // handling in place.
        return false;
    }
}

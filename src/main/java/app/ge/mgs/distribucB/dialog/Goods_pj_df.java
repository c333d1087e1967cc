/*
 * A dialog that lists Goods_pj_ob records loaded from DB_err.get_pjs() and lets the user pick one,
 * narrowing the list through the Goods_pj_ad adapter's filter as search text changes. Tapping a
 * row remembers it in crnt_pj. The positive button sends that row's getKey_pj() to the hosting
 * activity through dialog_goods_pj_ret, or 0 if no row was tapped. The host must implement
 * onpr_jg_SiaClickListener, and this is checked in onAttach.
 */
package app.ge.mgs.distribucB.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import app.ge.mgs.distribucB.adapter.Goods_pj_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.Goods_pj_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

public class Goods_pj_df extends DialogFragment implements
        SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener  {
    public static final String ITEM_ID = "Goods_pj_df";
    Goods_pj_ad adapt1;
    ListView lv1;
    View customDialogView;
    SearchView fnd_txt1;
    onpr_jg_SiaClickListener mOnpr_jg_siaClickListener;
    ArrayList<Goods_pj_ob> goods_pj_list = new ArrayList<>();
    DB_err mDB_err;
    /**
     * Holds the last tapped row and stays null until a row is tapped.
     */
    Goods_pj_ob crnt_pj;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set View
        customDialogView = getActivity().getLayoutInflater().inflate(
                R.layout.fr_sia_find, null);
        builder.setView(customDialogView);

        fnd_txt1 = (SearchView) customDialogView.findViewById(R.id.fnd_txt);
        fnd_txt1.setOnQueryTextListener(this);

        mDB_err = new DB_err(getActivity());
        lv1 = (ListView) customDialogView.findViewById(R.id.list_x);
        lv1.setOnItemClickListener(this);
        // The adapter is created only when rows exist, so adapt1 may remain null.
        goods_pj_list = mDB_err.get_pjs();
        if (!(goods_pj_list == null || goods_pj_list.size() == 0)) {
            adapt1 = new Goods_pj_ad(getActivity(), goods_pj_list);
            lv1.setAdapter(adapt1);
        }
        builder.setTitle(R.string.S_dajgufeba);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int crn_pj=0;
                try {
                    // If no row was tapped, crnt_pj is null, the resulting exception is swallowed,
                    // and 0 is sent.
                    crn_pj=crnt_pj.getKey_pj();
                }
                catch (Exception ignored){}
                mOnpr_jg_siaClickListener.dialog_goods_pj_ret(crn_pj);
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
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        view.setSelected(true);
        // The item is read from the adapter at the tapped position rather than from goods_pj_list.
        crnt_pj=(Goods_pj_ob) parent.getItemAtPosition(i);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submitting the search does nothing extra, because filtering already happens on every
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The null check covers the case where the list was empty and no adapter was set.
        if (adapt1 != null)
            adapt1.getFilter().filter(newText); // search listview
        return false;
    }

    public interface onpr_jg_SiaClickListener {
        void dialog_goods_pj_ret(int pj_key);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnpr_jg_siaClickListener = (onpr_jg_SiaClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GadaxdaDialogFragmentListener");
        }
    }

}

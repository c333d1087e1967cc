/*
 * Shows a searchable list of List_2_ob rows loaded through DB_err for the group code in the
 * "par_1" argument and returns the chosen row's ID to the host activity. onItemClick records the
 * last clicked row. The SearchView passes text straight to the Sia_1_ad filter. The positive
 * button reports either the row ID or -1 through onlst2_SiaClickListener, which is captured in
 * onAttach.
 */
package app.ge.mgs.distribucB.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import app.ge.mgs.distribucB.adapter.Sia_1_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

public class List_1_df extends DialogFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    View customDialogView;
    List_2_ob mList_2_ob;
    ArrayList<List_2_ob> mList_2_obs = new ArrayList<>();
    ListView lv1;
    Sia_1_ad adapt1;
    SearchView fnd_txt1;
    public static final String ITEM_ID = "List_1_df";
    /**
     * Read from the arguments and used both for the database query and for the adapter.
     */
    int par_1;

    DB_err mDB_err;
    SharedPreferences pref;

    /* Listener */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // Only the most recent click counts, and the row is reported only when the positive button
        // is pressed.
        mList_2_ob = (List_2_ob) parent.getItemAtPosition(position);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        customDialogView = inflater.inflate(R.layout.fr_sia_find, null);
        Bundle args = getArguments();
        par_1 = args.getInt("par_1");

        builder.setView(customDialogView);
        fnd_txt1 = customDialogView.findViewById(R.id.fnd_txt);
        fnd_txt1.setOnQueryTextListener(this);

        mDB_err = new DB_err(getActivity());

        pref = getActivity().getSharedPreferences("My_settings",
                Context.MODE_PRIVATE);// 0 - for private mode

        lv1 = customDialogView.findViewById(R.id.list_x);
        lv1.setOnItemClickListener(this);

        // The second argument to get_objeqts is passed as true here. Null or empty results leave
        // the list without an adapter.
        mList_2_obs = mDB_err.get_objeqts(par_1, true);

        if (!(mList_2_obs == null || mList_2_obs.size() == 0)) {
            // The adapter also receives the "serv" preference, which defaults to false when it is
            // not stored.
            adapt1 = new Sia_1_ad(getActivity(), mList_2_obs, par_1, pref.getBoolean("serv", false));
            lv1.setAdapter(adapt1);
        }

        builder.setTitle(R.string.S_dajgufeba);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Closing without clicking a row sends -1 instead of an ID.
                if (mList_2_ob != null) {
                    mOnlst2_siaClickListener.retLst2Click(mList_2_ob.getID());
                } else {
                    mOnlst2_siaClickListener.retLst2Click(-1);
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

    /**************************** Интерфейс **************************/
    public interface onlst2_SiaClickListener {
        void retLst2Click(int id);
    }

    onlst2_SiaClickListener mOnlst2_siaClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnlst2_siaClickListener = (onlst2_SiaClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement GadaxdaDialogFragmentListener");
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {//search
        // adapt1 is null when the query returned no rows, so filtering is skipped then.
        if (adapt1 != null)
            adapt1.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {//search
        return false;
    }

}

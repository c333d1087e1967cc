/*
 * Shows a searchable list of List_mk_ob rows supplied in the arguments and returns the chosen
 * row's ID to the host activity. The arguments also provide the title ("satauri") and the positive
 * button text ("button_ok"). onItemClick records the last clicked row. On the positive button, the
 * row ID, or -1 if no row was clicked, goes to onlst2_SiaClickListener, which takes a long id.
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

import app.ge.mgs.distribucB.adapter.Sia_2_ad;
import app.ge.mgs.distribucB.ob.List_mk_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

public class List_2_df extends DialogFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    View customDialogView;
    /**
     * Stays null until a row is clicked, which makes the positive button send -1.
     */
    List_mk_ob mList_mk_ob;
    ArrayList<List_mk_ob> mList_mk_obs = new ArrayList<>();
    ListView lv1;
    Sia_2_ad adapt1;
    SearchView fnd_txt1;
    public static final String ITEM_ID = "List_2_df";
    SharedPreferences pref;
    String satauri = "";
    String button_txt="";

    /* Listener */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        mList_mk_ob = (List_mk_ob) parent.getItemAtPosition(position);
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // There is no null check here, because onCreateDialog always creates adapt1 before the
        // SearchView can deliver text.
        adapt1.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        customDialogView = inflater.inflate(R.layout.fr_sia_find, null);
        Bundle args = getArguments();
        // The caller must supply "objeqts", "satauri" and "button_ok". The adapter below is built
        // even if the list is empty or null.
        mList_mk_obs = args.getParcelableArrayList("objeqts");
        satauri= args.getString("satauri");
        button_txt=args.getString("button_ok");

        builder.setView(customDialogView);
        fnd_txt1 = customDialogView.findViewById(R.id.fnd_txt);
        fnd_txt1.setOnQueryTextListener(this);

        pref = getActivity().getSharedPreferences("My_settings",
                Context.MODE_PRIVATE);// 0 - for private mode

        lv1 = customDialogView.findViewById(R.id.list_x);
        lv1.setOnItemClickListener(this);
        // The adapter is created unconditionally, unlike in List_1_df, which is what
        // onQueryTextChange relies on.
        adapt1 = new Sia_2_ad(getActivity(), mList_mk_obs);
        lv1.setAdapter(adapt1);

        builder.setTitle(this.satauri);
        builder.setCancelable(false);
        builder.setPositiveButton(button_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Without a clicked row, -1 is sent. Because the interface takes a long, the int
                // from getID is widened.
                if (mList_mk_ob != null) {
                    mOnlst2_siaClickListener.retLst2Click(mList_mk_ob.getID());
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
        /**
         * The host activity must implement this interface. onAttach throws a ClassCastException
         * otherwise.
         */
        void retLst2Click(long id);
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

}

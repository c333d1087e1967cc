/*
 * Lets the user pick one Klient_ob from a searchable list passed in the arguments and returns it
 * to the host activity through onK_SiaClickListener. onCreateDialog wires the SearchView to the
 * Klients_ad filter and the ListView to onItemClick, which records the picked row in cur_Client. A
 * button toggles a search mode stored in SharedPreferences under "flt_vrt_kl_zd"; kr_fnd_vrt then
 * reloads that mode and updates the button icon and query hint. Choosing the positive button hands
 * back cur_Client.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;

import app.ge.mgs.distribucB.adapter.Klients_ad;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

public class Klients_df extends DialogFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private Klient_ob cur_Client;
    View customDialogView;
    public static final String ITEM_ID = "Klients_df";
    ListView lv1;
    SearchView fnd_txt1;

    ArrayList<Klient_ob> klients_list = new ArrayList<>();
    ArrayList<Klient_ob> klients_full = new ArrayList<>();
    Klients_ad adapt1;
    ImageButton bt_fnd_vrt;
    /**
     * Holds 1 or 2 once set. It starts at 0 and is loaded from preferences only in kr_fnd_vrt.
     */
    int fnd_vrt1;
    SharedPreferences pref;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so only klients_fragment items remain rather than being
        // merged with existing entries.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.klients_fragment, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /* Listener */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // The last clicked row replaces the client passed in the arguments. Without a click, the
        // original client is what gets returned.
        cur_Client = (Klient_ob) parent.getItemAtPosition(position);
    }

    @Override
    public boolean onQueryTextChange(String newText) {//search
        if (adapt1 != null)
            adapt1.getFilter().filter("0|0|" + newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {//search
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // The arguments must hold "klient", "klients" and "title". A missing client list leaves
        // the ListView without an adapter.
        cur_Client = args.getParcelable("klient");
        klients_list = args.getParcelableArrayList("klients");
        if (klients_list != null)
            klients_full = new ArrayList<>(klients_list);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        pref = getActivity().getApplicationContext().getSharedPreferences("My_settings", Context.MODE_PRIVATE);// 0 - for private mode

        builder.setView(customDialogView = inflater.inflate(R.layout.fr_sia_find_bt, null));
        fnd_txt1 = customDialogView.findViewById(R.id.fnd_txt);
        fnd_txt1.setOnQueryTextListener(this);

        bt_fnd_vrt = customDialogView.findViewById(R.id.bt_fnd_vrt);
        bt_fnd_vrt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // toggles the search mode between 1 and 2
                if (fnd_vrt1 == 1) {
                    fnd_vrt1 = 2;
                } else {
                    fnd_vrt1 = 1;
                }
                // The new mode is committed synchronously before kr_fnd_vrt reads it back. Because
                // fnd_vrt1 starts at 0, the first click stores 1.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("flt_vrt_kl_zd", fnd_vrt1);
                editor.commit();
                kr_fnd_vrt();
            }
        });

        lv1 = customDialogView.findViewById(R.id.list_x);// select list with id
        lv1.setOnItemClickListener(this);// set action listender
        // The adapter is created only for a non-empty list, so adapt1 stays null otherwise.
        if (!(klients_list == null || klients_list.size() == 0)) {
            adapt1 = new Klients_ad(getActivity(), klients_list);
            lv1.setAdapter(adapt1);
        }
        builder.setTitle(args.getString("title"));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The edit_bt and pos arguments are always 0 from this dialog. cur_Client may
                // still be the argument value or null.
                mOnK_siaClickListener.KlientsSiaClick(cur_Client, 0, 0);
            }
        });

        builder.setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

    /**
     * Reads the stored mode (default 1) and chooses the icon and query hint for it. Any value
     * other than 1 uses the second icon and hint.
     */
    private void kr_fnd_vrt() {
        try {
            fnd_vrt1 = pref.getInt("flt_vrt_kl_zd", 1);
        } catch (Exception e) {
            fnd_vrt1 = 1;
        }
        if (fnd_vrt1 == 1) {
            bt_fnd_vrt.setImageResource(android.R.drawable.ic_menu_info_details);
            fnd_txt1.setQueryHint("ს/ნ ან დასახელება");
        } else {
            bt_fnd_vrt.setImageResource(android.R.drawable.ic_menu_mylocation);
            fnd_txt1.setQueryHint("მისამართი");
        }
    }

    /**************************** Интерфейс **************************/
    public interface onK_SiaClickListener {
        void KlientsSiaClick(Klient_ob cur_tnb, int edit_bt, int pos);
    }

    onK_SiaClickListener mOnK_siaClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement onK_SiaClickListener. Otherwise attaching fails
            // with a ClassCastException.
            mOnK_siaClickListener = (onK_SiaClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement GadaxdaDialogFragmentListener");
        }
    }

}

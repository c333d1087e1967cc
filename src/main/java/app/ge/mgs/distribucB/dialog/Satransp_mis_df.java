/*
 * Lets the user edit four values kept in the private "My_settings" preferences under "mdg_tin",
 * "mdg_name", "car" and "misam_st". onCreateDialog loads them into the views. The lookup button
 * sends the typed mdg_tin text to RsGe_my, whose answer comes back through onRsGeReturn and
 * replaces the name label. Save writes all four values from the views, commits, and only then
 * calls the host's return_mis, so the host can read the new values from the preferences. onAttach
 * requires the host activity to implement onSatrRetClickListener.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ge.mgs.distribucB.RsGe_my;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucb.R;

public class Satransp_mis_df  extends  DialogFragment implements RsGe_Listener {

    public static final String ITEM_ID= "Satransp_mis_df";
    RsGe_my mRsGe_my;
    EditText etxt_car,etxt_mdzgoli_id,etxt_misam;
    View customDialogView;
    SharedPreferences pref;
    SharedPreferences.Editor m_editor;
    ImageButton bt_call_rsge;
    Button bt_1;
    TextView txt_mgz_nm;
    onSatrRetClickListener mOnSatrRetClickListener;

    @Override
    public void onRsGeReturn(String id, int id_1, String item1, Object ob1) {
        // Only a non-empty result replaces the label, so an empty lookup answer keeps the name
        // loaded from preferences or from an earlier lookup.
        if(item1.length()>0){
            txt_mgz_nm.setText(item1);
        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        customDialogView = inflater.inflate(R.layout.sett_cars_d_fr, null);
        pref= getActivity().getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        mRsGe_my=new RsGe_my(getActivity());
        // Registers this dialog as the receiver of RsGe_my results, which is how onRsGeReturn is
        // reached after the lookup button is pressed.
        mRsGe_my.setReturn(this);
        // Inflate and set the layout for the dialog
        // Pass null as the parent  view because its going in the dialog
        // layout
        builder.setView(customDialogView).setCancelable(false)
                .setPositiveButton(R.string.S_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        m_editor=pref.edit();
                        m_editor.putString("mdg_tin",etxt_mdzgoli_id.getText().toString());
                        // The saved name is the label's text, not a field the user types, so it
                        // holds either the stored name or the last lookup result.
                        m_editor.putString("mdg_name",txt_mgz_nm.getText().toString());
                        m_editor.putString("car",etxt_car.getText().toString());
                        m_editor.putString("misam_st",etxt_misam.getText().toString());
                        // commit writes synchronously, so the values are stored before return_mis
                        // runs on the next line.
                        m_editor.commit();
                        // The array is empty; the saved data reaches the host only through the
                        // preferences.
                        mOnSatrRetClickListener.return_mis(new String[0]);
                    }
                })
                .setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Cancelling writes nothing, so the preferences keep their previous
                        // values.
                        dialog.cancel();

                    }
                });
        bt_call_rsge = (ImageButton) customDialogView.findViewById(R.id.bt_call_rsge);
        bt_call_rsge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up whatever text is currently typed in the id field, not the stored value;
                // the result arrives later in onRsGeReturn.
                mRsGe_my.get_name_from_tin(0,etxt_mdzgoli_id.getText().toString());
            }
        });
        bt_1=(Button) customDialogView.findViewById(R.id.bt_rsge_ok);
        // The layout's own confirm button is hidden, so saving goes only through the dialog's
        // positive button.
        bt_1.setVisibility(View.GONE);
        txt_mgz_nm=(TextView) customDialogView.findViewById(R.id.tv_st_mdz_name);
        etxt_car=(EditText) customDialogView.findViewById(R.id.t_st_car);
        etxt_mdzgoli_id=(EditText) customDialogView.findViewById(R.id.t_st_mdzg);
        etxt_misam=(EditText) customDialogView.findViewById(R.id.t_st_adress);
        // Missing keys load as empty text, so on first use all four views start blank.
        etxt_mdzgoli_id.setText(pref.getString("mdg_tin",""));

        txt_mgz_nm.setText(pref.getString("mdg_name",""));
        etxt_misam.setText(pref.getString("misam_st",""));
        etxt_car.setText(pref.getString("car",""));

        return builder.create();

        //onCreateDialog
    }

    // callback მიმთვლელ ფრაგმენტში დასანერებელი
 public interface onSatrRetClickListener {
     public void return_mis(String[] values) ;
 }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the onSatrRetClickListener so we can send events to the host
            mOnSatrRetClickListener = (onSatrRetClickListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement onSatrRetClickListener");
        }
    }

}    //class

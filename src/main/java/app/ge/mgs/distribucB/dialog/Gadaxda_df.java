/*
 * Payment dialog for one client. It reads the client, the key_dg_fl flag and cur_zd_id from the
 * arguments, then shows the client's vali and name. On every keystroke in the amount field it
 * shows the remainder, which is vali minus the amount. On confirm it records the payment through
 * DB_zedd.add_gadaxda. If that succeeds, it stores the displayed remainder as the client's new
 * vali and reports the client with key 1 to the host activity. onAttach requires the host activity
 * to implement the listener.
 */
package app.ge.mgs.distribucB.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Gadaxda_df extends DialogFragment {
	
	public final static String ITEM_ID = "gadaxda";
	private Klient_ob cur_Client;
	private long cr_zd_id;
	DB_zedd mDB_zedd;
	private TextView txtvl1;
	private EditText txttnx1;
	private TextView txtnashti1;
	private TextView txtinfo1;
	private int key_dg_fl;
	DecimalFormat twoDForm;
	DecimalFormatSymbols symbols = java.text.DecimalFormatSymbols.getInstance();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	Bundle bundle = getArguments();
        cur_Client=bundle.getParcelable("klient");
        key_dg_fl = bundle.getInt("key_dg_fl");
        // Bundle.getInt returns 0 when the key is absent, so the fallback in the catch is seldom
        // reached.
        try {
        	cr_zd_id = bundle.getInt("cur_zd_id");
		} catch (Exception e) {
			cr_zd_id = 0;
		}

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.gadaxda, null);
        builder.setView(view); 
     
        symbols.setDecimalSeparator('.');
		twoDForm = new DecimalFormat("0.####",symbols);
		txtvl1 = (TextView) view.findViewById(R.id.gad_vali);
		txttnx1 = (EditText) view.findViewById(R.id.gad_tanxa);
		txtnashti1 = (TextView) view.findViewById(R.id.gad_nashti);
		txtinfo1 = (TextView) view.findViewById(R.id.gad_info);
		
		// The field is cleared before the watcher is attached below, so this setText does not
		// trigger setValue.
		txttnx1.setText("");
        
        if (cur_Client!=null) {
        	txtvl1.setText(""+cur_Client.getVali());
        	txtinfo1.setText(cur_Client.getName_ob()+" ("+cur_Client.getSn()+")");
		}
        builder.setTitle(R.string.S_gadaxda);
        builder.setCancelable(false);
                
        builder.setPositiveButton(R.string.S_gadaxda, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            mDB_zedd = new DB_zedd(getActivity());


            // Empty or non-numeric input counts as a payment of 0.
            Double dbl_tanxa = 0.;
			try {
				dbl_tanxa = new Double(txttnx1.getText().toString());
			} catch (Exception e) {}
			
			boolean gr = mDB_zedd.add_gadaxda(cur_Client,dbl_tanxa,key_dg_fl);
            	

				if (gr) {
					// The new balance is read back from the remainder text that setValue last
					// wrote, not recomputed here, so it must parse as a Double.
					cur_Client.setVali(new Double(txtnashti1.getText().toString()));
					mGadaxdaDialogFragmentListener.onFinishGadaxdaDialog(cur_Client, 1);					
				} else Toast.makeText(getActivity(), "გადახდა ვერ განხორციელდა!", Toast.LENGTH_LONG).show();
			
            }
        });

        
        
        builder.setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            }
        });
        
        Dialog dialog = builder.create();
		
        // Attached after the field is cleared, so only the user's typing recalculates the
        // remainder.
        txttnx1.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s,int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
				setValue();
			}
			
		});
    
        return dialog;
    }
    
    /**
     * Example: vali 100 and an entry of 30.5 give "69.5"; the "0.####" pattern keeps up to four
     * decimals, and unparsable input leaves the remainder equal to vali.
     */
    private void setValue() {
		
		if (cur_Client!=null) {
			
			Double dbl_tanxa = 0.;
			try {
				dbl_tanxa = new Double(txttnx1.getText().toString());
			} catch (Exception e) {}
			
			Double dbl_nashti = cur_Client.getVali()-dbl_tanxa;
			
			txtnashti1.setText(twoDForm.format(dbl_nashti));
		}
	}

	/**
	 * The host gets the updated client and key 1 after a successful payment.
	 */
	public interface GadaxdaDialogFragmentListener {
        void onFinishGadaxdaDialog(Klient_ob klient,int ikey);
    }
    
    GadaxdaDialogFragmentListener mGadaxdaDialogFragmentListener;
    
    @Override
	public void onAttach(Activity activity){
        super.onAttach(activity);
        try {
        	mGadaxdaDialogFragmentListener = (GadaxdaDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement GadaxdaDialogFragmentListener");
        }
    }
}

/*
 * Dialog for editing a goods line: quantity (raod), unit price and line total (tanxit). It reads a
 * Goods1 and the nsht_cont flag (default true) from the arguments and fills the three fields. One
 * shared watcher then keeps the fields consistent: editing quantity or price sets total = price ×
 * quantity, and editing the total sets price = total / quantity. When nsht_cont is set, a quantity
 * above getNashti is rolled back to the last value. Save parses the fields, treating bad input as
 * 0, writes them into the goods object and passes it to the host, which must be a New_Dabrun.
 */
package app.ge.mgs.distribucB.dialog;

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

import app.ge.mgs.distribucB.New_Dabrun;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Goods_db_df extends DialogFragment {
	
	public final static String ITEM_ID = "Goods_df";
	private Goods1 cur_Goods;
	View customDialogView;
    TextView txt_nm;
    TextView txt_ert;
    EditText txt_raod;
    EditText txt_price;
    EditText txt_tanxit;
    private boolean nsht_cont;
    
    DecimalFormat twoDForm;
    DecimalFormatSymbols symbols = java.text.DecimalFormatSymbols.getInstance();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Bundle bundle = getArguments();
        cur_Goods=bundle.getParcelable("goods");
        nsht_cont =bundle.getBoolean("nsht_cont", true);
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        customDialogView = inflater.inflate(R.layout.goods_qvez, null);
        builder.setView(customDialogView);        
                
        symbols.setDecimalSeparator('.');
		twoDForm = new DecimalFormat("0.####",symbols);
		
		txt_nm= (TextView) customDialogView.findViewById(R.id.txt_1);
		txt_ert= (TextView) customDialogView.findViewById(R.id.txt_2);
		txt_raod = (EditText) customDialogView.findViewById(R.id.txt_raod);
		txt_price = (EditText) customDialogView.findViewById(R.id.txt_price);
		txt_tanxit = (EditText) customDialogView.findViewById(R.id.txt_tanxit);
		
	    // Detaches the watcher so that filling the fields below cannot start a recalculation.
	    try {	        
	        txt_tanxit.removeTextChangedListener(generalTextWatcher);
	        txt_price.removeTextChangedListener(generalTextWatcher);
	        txt_raod.removeTextChangedListener(generalTextWatcher);
	    } catch (Exception e) {	   	    
	    	e.printStackTrace();
	    }

        txt_nm.setText(cur_Goods.getW_name()+" ("+cur_Goods.getBar_code()+")");
        txt_ert.setText(cur_Goods.getErteuli());
        // A current price of 0 means none was set, so the base price is shown instead.
        if (cur_Goods.getCur_price()==0) {
        	txt_price.setText(""+cur_Goods.getPrice());	
		} else txt_price.setText(""+cur_Goods.getCur_price());	
        
        // A zero quantity or total is shown as an empty field, not "0.0".
        if (cur_Goods.getRaod()!=0) {
        	txt_raod.setText(""+cur_Goods.getRaod());	
		} else txt_raod.setText("");
        
        if (cur_Goods.getTanxit()!=0) {
        	txt_tanxit.setText(""+cur_Goods.getTanxit());	
		} else txt_tanxit.setText("");
        
        
        // The watcher is attached only after all fields are filled.
        txt_raod.addTextChangedListener(generalTextWatcher);
        txt_tanxit.addTextChangedListener(generalTextWatcher);
        txt_price.addTextChangedListener(generalTextWatcher);
        
        builder.setCancelable(false);
                
        builder.setPositiveButton(R.string.S_save, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	// The cast throws ClassCastException if the dialog is hosted by any other
            	// activity.
            	New_Dabrun mGoods_activ = (New_Dabrun) getActivity();
            	Double dbl_raod = 0.,dbl_price = 0.,dbl_tanxit = 0.;
            	try {
            		dbl_raod = new Double(txt_raod.getText().toString());
            	} catch (Exception e) {}
            	try {
            		dbl_price = new Double(txt_price.getText().toString());
            	} catch (Exception e) {}
            	try {
            		dbl_tanxit = new Double(txt_tanxit.getText().toString());
            	} catch (Exception e) {}
            	cur_Goods.setCur_price(dbl_price);
            	cur_Goods.setRaod(dbl_raod);
            	cur_Goods.setTanxit(dbl_tanxit);
            	mGoods_activ.dialog_goods_ret(cur_Goods);
            }
        });
                
        builder.setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            }
        });
        
        return builder.create();
    }
    
    private TextWatcher generalTextWatcher = new TextWatcher() {
    	
    	// Holds the quantity text after the latest change in any watched field, and is used to
    	// roll back a quantity that exceeds stock.
    	double previousRaod=0.0d;
    	

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
			// Listeners of the fields not being edited are detached while values are recalculated
			boolean change_1_r = false;
            boolean change_2_r = false;
            boolean change_3_r = false;
            
            if (txt_raod.hasFocus()) {
            	txt_tanxit.removeTextChangedListener(generalTextWatcher);
            	txt_price.removeTextChangedListener(generalTextWatcher);
            	change_1_r = true;
            	change_3_r = true;
            }
            if (txt_tanxit.hasFocus()) {
            	txt_raod.removeTextChangedListener(generalTextWatcher);
            	txt_price.removeTextChangedListener(generalTextWatcher);
            	change_2_r = true;
            	change_1_r = true;
            }
            if (txt_price.hasFocus()) {
            	txt_tanxit.removeTextChangedListener(generalTextWatcher);
            	txt_raod.removeTextChangedListener(generalTextWatcher);
            	change_3_r = true;
            	change_2_r = true;
            }
           
            // Each unparsable field counts as 0 in the calculation.
            double dbl_raod = 0.d,dbl_price = 0.d, dbl_tanxit = 0.d;
            

			try {
				dbl_price = new Double(txt_price.getText().toString());
			} catch (Exception e) {
				dbl_price = 0.d;
			}

        	try {
				dbl_raod = new Double(txt_raod.getText().toString());
			} catch (Exception e) {
				dbl_raod = 0.d;
			}
			
        	try {
				dbl_tanxit = new Double(txt_tanxit.getText().toString());
			} catch (Exception e) {
				dbl_tanxit = 0.d;
			}
			
			try {
	        	if(txt_raod.hasFocus()||txt_price.hasFocus()) {
	        		
	        		
	        		// Example: with stock 10 and a previous quantity of 5, typing 15 resets the
	        		// field to "5.0". The watcher is removed around the setText so that the reset
	        		// does not run this method again.
	        		if (dbl_raod>cur_Goods.getNashti()&&nsht_cont) {
	        			
	        			txt_raod.removeTextChangedListener(generalTextWatcher);
	        			
	        		
	        			txt_raod.setText(String.valueOf(previousRaod));
	        			txt_raod.addTextChangedListener(generalTextWatcher);
	            		
	        			Toast.makeText(getActivity(),"არასაკმარისი ნაშთი", Toast.LENGTH_LONG).show();
	            		
				    } else {
				    						
						// The product is rounded to at most four decimals and parsed back; for
						// example, price 2.5 and quantity 3 give 7.5.
						double mtn = Double.valueOf(twoDForm.format(dbl_price*dbl_raod));
						
						// Nothing is written when either factor is zero or the total already
						// matches; a zero quantity also clears the total.
						if (dbl_price==0||dbl_raod==0||dbl_tanxit==mtn) {
					    	if (dbl_raod==0) {
					    		txt_tanxit.setText("");	
							}
							
						} else {
							// Totals below 0.01 are shown as "0"; for example, 0.004 becomes "0".
							if(mtn<0.01) {
								txt_tanxit.setText("0");
							} else txt_tanxit.setText(String.valueOf(mtn));

						}	
				    }
				} else if (txt_tanxit.hasFocus()) {
					
					// With a quantity of 0 the division gives Infinity or NaN; its formatted text
					// fails to parse, so mtn_p falls back to 0 and the check below skips the
					// write. Example: total 10 and quantity 4 give price 2.5.
					double mtn_p = 0.d;
					try {
						mtn_p = Double.valueOf(twoDForm.format(dbl_tanxit/dbl_raod));
					} catch (Exception e) {
						mtn_p = 0.d;
					}
					
					if (dbl_tanxit==0||dbl_raod==0||dbl_price==mtn_p) {
						
						
					} else txt_price.setText(String.valueOf(mtn_p));
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			
        	// Reattaches only the watchers removed above, so the watched fields respond to edits
        	// again.
        	if(change_1_r) {
        		txt_price.addTextChangedListener(generalTextWatcher);
        	}
        	if(change_2_r) {
        		txt_raod.addTextChangedListener(generalTextWatcher);
        	}
        	if(change_3_r) {
        		txt_tanxit.addTextChangedListener(generalTextWatcher);
        	}
		}
		@Override
		public void afterTextChanged(Editable s) {
			// An empty or non-numeric quantity leaves previousRaod at 0, so a later rollback shows
			// "0.0".
			previousRaod=0.d;
			try {
				previousRaod = new Double(txt_raod.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

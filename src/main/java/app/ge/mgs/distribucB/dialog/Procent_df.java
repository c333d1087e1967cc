/*
 * Edits a percentage with one decimal place using three digit pickers, and returns it to the host
 * activity as an integer in tenths of a percent. onCreateDialog splits the incoming cur_value into
 * tens, units and tenths digits. onValueChange stops the whole part from being zero and refreshes
 * the label. The confirm button recombines the digits. The callback is the attached activity cast
 * to Spinner_df.Spinner_DialogFragmentListener, not the interface declared in this class.
 */
package app.ge.mgs.distribucB.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucb.R;

public class Procent_df  extends DialogFragment implements NumberPicker.OnValueChangeListener {
	/**
	 * Starting value in tenths of a percent, so 125 means 12.5%.
	 */
	private int cur_sp1;
    private  TextView txt_1;
    private  TextView txt_mdz;
    private  TextView txt_prc;
    Spinner_df.Spinner_DialogFragmentListener spinnerDialogFragmentListener; 
    private NumberPicker spn10;
    private NumberPicker spn1;
    private NumberPicker spn01;
	public static final String ITEM_ID = "Procent";
	public interface Spinner_DialogFragmentListener {  
        public  void onFinishNumb_Picker(int result);  
      } 
 
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		 // Only spn10 and spn1 register this listener, so it runs when a whole-number digit moves.
		 // Moving spn01 does not reach it.
		 int spn_10 =   spn10.getValue();
		 int spn_1  =   spn1.getValue();
	        // Both whole digits at zero means a value below 1.0. spn1 is pushed to 1 and a toast
	        // is shown, so after any change to a whole digit the whole part is at least 1.
	        if(spn_10 ==0&&spn_1 ==0){
	        		Toast.makeText(getActivity(), 
	        				"არ შეიძლება 0.1-ზე ნაკლები მნიშვნელობის არჩევა", Toast.LENGTH_LONG).show();
	        		spn1.setValue(1); 	        	  
	        }
	        // The digits are concatenated, not added, so 0, 3, 0 appears as 03.0 after the prompt
	        // text.
	        txt_1.setText("მიუთითეთ პროცენტი"+spn10.getValue()+spn1.getValue()+"."+spn01.getValue());
	 }
	
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		 Bundle args = getArguments();
			// Falls back to 30, meaning 3.0%, when the key is absent. getArguments must still
			// return a bundle.
			cur_sp1 = args.getInt("cur_value", 30);
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());// Use the Builder  class for convenient dialog construction
		 LayoutInflater inflater = getActivity().getLayoutInflater();	   // Get the layout inflater
	     View view=inflater.inflate(R.layout.numb_picker, null );   // Inflate and set the layout for the dialog
	     builder.setView(view); 	  
	     
	     txt_1 = (TextView) view.findViewById(R.id.txt_1);
	     txt_mdz = (TextView) view.findViewById(R.id.txt_p);
	     txt_prc = (TextView) view.findViewById(R.id.textView2);
	     txt_mdz.setText(".");txt_prc.setText("%");
	     spn10 = (NumberPicker) view.findViewById(R.id.numberPicker10);
	     spn1 = (NumberPicker) view.findViewById(R.id.numberPicker0);
	     spn01 = (NumberPicker) view.findViewById(R.id.numberPicker01);
	     
	     
	 // Each picker holds one decimal digit, so the combined range is 0 to 999, that is 0.0% to
	 // 99.9%. cur_value is expected to lie in that range.
	 spn1.setMinValue(0);
	 spn1.setMaxValue(9);
	 spn01.setMinValue(0);
	 spn01.setMaxValue(9);
	 spn10.setMinValue(0);
	 spn10.setMaxValue(9);

	 // Digit split for 125: (125%100)/10 = 2 goes to spn1, 125%10 = 5 to spn01, and 125/100 = 1 to
	 // spn10.
	 spn1.setValue (new Integer((cur_sp1%100)/10));
	 spn01.setValue(cur_sp1%10);
	 spn10.setValue(new Integer(cur_sp1/100));

	 
     spn1.setOnValueChangedListener(this);
     spn10.setOnValueChangedListener(this);
	 
	        // Initial label. A starting value under 10 is shown unchanged, because the zero check
	        // runs only on a change.
	        txt_1.setText("მიუთითეთ პროცენტი"+spn10.getValue()+spn1.getValue()+"."+spn01.getValue());

	        builder.setCancelable(false);
 		       builder.setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {
 		           @Override
 		           public void onClick(DialogInterface dialog, int id) {
 		        	   // Inverse of the split above: digits 1, 2, 5 give 125.
 		        	   int procent = spn10.getValue()*100+spn1.getValue()*10+spn01.getValue();
 		            	   spinnerDialogFragmentListener.onFinishNumb_Picker(procent);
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
	    public void onAttach(Activity activity) {      
	        super.onAttach(activity);         
	        try {  
	        	// An activity that does not implement Spinner_df.Spinner_DialogFragmentListener
	        	// fails here at attach time.
	        	spinnerDialogFragmentListener = (Spinner_df.Spinner_DialogFragmentListener) activity;  
	        } catch (ClassCastException e) {  
	            throw new ClassCastException(activity.toString() + " must implement GadaxdaDialogFragmentListener");  
	        }  
	    }

	 }

/*
 * Asks the user for one of three options plus a date and time, and returns them to the host
 * activity as a numeric type code and a text timestamp. onCreateDialog wires the buttons first and
 * then looks up the views. This order works because the confirm handler reads the fields only when
 * clicked. onAttach must have stored the activity before that click.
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
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import app.ge.mgs.distribucb.R;

public class Satrans_nsht_type_df  extends DialogFragment{
	RadioGroup  mRadioGroup;
    RadioButton rb_01,rb_02,rb_03;
    DatePicker mDatePicker;
    TimePicker mTimePicker;
    View customDialogView;
  	public static final String ITEM_ID = "Satrans_nsht_type_df";
    
    onStNshTypeRetClickListener mOnStNshTypeRetClickListener;
    public interface onStNshTypeRetClickListener{
  		public  void return_nsht_type(int nsht_type,String date);
     }
    
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());// Use the Builder  class for convenient dialog construction
		 LayoutInflater inflater = getActivity().getLayoutInflater();	   // Get the layout inflater
	     customDialogView=inflater.inflate(R.layout.dlg_satr_chamotv, null);   // Inflate and set the layout for the dialog
	     builder.setView(customDialogView);	    
	       builder.setCancelable(false);
	       builder.setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
	        	   // Stays -1 when no radio button is checked.
	        	   int nsht_type = -1;
  	       		   // Each of the three buttons maps to a fixed code: rb_1 to 11, rb_2 to 12, rb_3
  	       		   // to 13.
  	       		   switch (mRadioGroup.getCheckedRadioButtonId()) {
     	        	    case R.id.rb_1:
     	        	    	nsht_type = 11;
     	        	    	break;
     	        		case R.id.rb_2:
     	        			nsht_type = 12;	
     	        			break;
     	        		case R.id.rb_3:
     	        			nsht_type = 13;	
     	        			break;
     	        		}
          
  	       		 // Parts are not zero-padded and the month is shifted from zero-based. Day 5,
  	       		 // month index 2, 9:07 gives "5.3." plus the year, then " 9:7:00". Seconds are
  	       		 // always 00.
  	       		 String return_date = mDatePicker.getDayOfMonth()+ "." +(mDatePicker.getMonth() + 1 )+ "." +mDatePicker.getYear()+" "
	       		 					+ mTimePicker.getCurrentHour()+ ":"+mTimePicker.getCurrentMinute()+":00";
  	        	    	mOnStNshTypeRetClickListener.return_nsht_type(nsht_type,return_date);
	           }
	       	});
	       
	       builder.setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   dialog.cancel();
	           }
	       });
	       // These lookups come after the handlers are built, which is fine because the handlers
	       // read the fields only at click time.
	       mRadioGroup = (RadioGroup) customDialogView.findViewById(R.id.rg_0);           
	       rb_01=(RadioButton)  customDialogView.findViewById(R.id.rb_1);
	       rb_02=(RadioButton)  customDialogView.findViewById(R.id.rb_2);
	       rb_03=(RadioButton)  customDialogView.findViewById(R.id.rb_3);
	       mDatePicker = (DatePicker) customDialogView.findViewById(R.id.datePicker);
	       mTimePicker=(TimePicker)  customDialogView.findViewById(R.id.timePicker);
	       // 24-hour view, so getCurrentHour returns 0 to 23 with no AM/PM field.
	       mTimePicker.setIs24HourView(true);
	       rb_01.setText("ნაშთის გადმოტანა");
	       rb_02.setText("ცარიელი ზედნადები");
	       rb_03.setText("ძველის გაგრძელება");
	       return builder.create(); 
	}
	
    @Override
    public void onAttach(Activity activity) {	       
        super.onAttach(activity);
        try {  
        	// An activity that does not implement onStNshTypeRetClickListener fails here at attach
        	// time.
        	mOnStNshTypeRetClickListener = (onStNshTypeRetClickListener) activity;  
        } catch (ClassCastException e) {  
            throw new ClassCastException(activity.toString() + " must implement onSatrRetClickListener");  
        }  
    }
}

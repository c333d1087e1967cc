/*
 * Lets the user pick a day, starting from a date string passed in the arguments, and returns it to
 * the host activity as a zero-padded day.month.year string together with the caller's vrt1 code.
 * For two codes, the confirm click also stores in the My_settings preferences how many days lie
 * between now and the picked day: code 18 writes def_dabr_days and code 0 writes ist_interval. Any
 * other code stores nothing. The activity is captured in onAttach and the picker in
 * onCreateDialog, and both must be set before the confirm button runs.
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
import android.widget.DatePicker;

import app.ge.mgs.distribucb.R;

import java.util.Calendar;
import java.util.Date;

public class MyDateTimepicker extends DialogFragment{
		DatePicker mDatePicker;
	    /**
	     * Caller-supplied code read from the arguments. It selects which preference, if any, is
	     * written, and it is passed back to the callback unchanged.
	     */
	    int vrt1;
	    View customDialogView;
	  	public static final String ITEM_ID = "MyDateTimepicker";
	    
		onDatePicerClickListener mOnDatePicerClickListener;
	    public interface onDatePicerClickListener{
	  		public  void return_DatePicker(int vrt,String date);
	     }
	    
		@Override 
		public Dialog onCreateDialog(Bundle savedInstanceState) {	
			 // Requires an arguments bundle holding a "date" string of the form day.month.year and
			 // an int "vrt1". A missing bundle or a date with fewer than three parts fails here or
			 // at updateDate.
			 Bundle bundle = this.getArguments();
			 String dateFromScreen= bundle.getString("date");
			 // The dot is escaped because split takes a regex, and a bare dot would match every
			 // character.
			 String[] splitdate  = dateFromScreen.split("\\.");
					 vrt1= bundle.getInt("vrt1");
			 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());// Use the Builder  class for convenient dialog construction
			// Get the layout inflater
		    LayoutInflater inflater = getActivity().getLayoutInflater();	   
		    customDialogView=inflater.inflate(R.layout.dlg_datepicker, null);  // Inflate and set the layout for the dialog
		    builder.setView(customDialogView);	    
		       builder.setCancelable(false);
		       builder.setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		       		    if	(vrt1==18){
		           	   Calendar today	 = Calendar.getInstance();
		          	    today.setTime(new Date());
		           	   SharedPreferences  sPref =  getActivity().getSharedPreferences("My_settings", Context.MODE_PRIVATE);
		     		   SharedPreferences.Editor ed = sPref.edit();
		           	   // Cloning today and then setting only year, month and day keeps the current
		           	   // time of day. Both instants therefore share the same clock time.
		           	   Calendar selected=(Calendar) today.clone();
		        	   selected.set(mDatePicker.getYear(),mDatePicker.getMonth(),mDatePicker.getDayOfMonth());	        	   
		        	   // The millisecond difference is divided by 86,400,000 and truncated. A day
		        	   // picked three days back stores 3, today stores 0, and a future day gives a
		        	   // negative count.
		        	   ed.putInt("def_dabr_days", (int) ((today.getTime().getTime()-selected.getTime().getTime())/(1000*60*60*24)));    
		        	   // commit writes synchronously, so the value is saved before the callback
		        	   // below runs.
		        	   ed.commit();
		           }
		           else if	(vrt1==0){
		         	   Calendar today	 = Calendar.getInstance();
		        	   today.setTime(new Date());
		         	   SharedPreferences  sPref =  getActivity().getSharedPreferences("My_settings", Context.MODE_PRIVATE);
		         	   SharedPreferences.Editor ed = sPref.edit();
		         	   Calendar selected=(Calendar) today.clone();
		      	   	   selected.set(mDatePicker.getYear(),mDatePicker.getMonth(),mDatePicker.getDayOfMonth());
		    	   	   // Same computation as the code-18 branch, stored under ist_interval
		    	   	   // instead.
		    	   	   ed.putInt("ist_interval", (int) ((today.getTime().getTime()-selected.getTime().getTime())/(1000*60*60*24)));    

		    	   	   ed.commit();
		           } 
		     		    // DatePicker months are zero-based, hence the +1. The %02d padding turns
		     		    // day 5 of month index 2 into "05.03." followed by the four-digit year.
		     		    String dateStr = String.format("%02d", mDatePicker.getDayOfMonth())+"."+
				  	   		 String.format("%02d", mDatePicker.getMonth() + 1)+"."+
				      	   	 String.format("%04d", mDatePicker.getYear());
		           mOnDatePicerClickListener.return_DatePicker(vrt1,dateStr);
		           }
		       	});
		       
		       builder.setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });
		       mDatePicker=(DatePicker) customDialogView.findViewById(R.id.datePicker);
		       // Reverses that format. The parts are day, month and year, and the month is lowered
		       // by one for the zero-based picker, so "05.03" sets day 5 and month index 2. A
		       // non-numeric part throws NumberFormatException.
		       mDatePicker.updateDate(  new Integer(splitdate[2]), new Integer(splitdate[1])-1,new Integer(splitdate[0]));

		       return builder.create(); 
		}
		
	    @Override
	    public void onAttach(Activity activity) {	       
	        super.onAttach(activity);
	        try {  
	        	// An activity that does not implement onDatePicerClickListener fails here at
	        	// attach time.
	        	mOnDatePicerClickListener = (onDatePicerClickListener) activity;  
	        } catch (ClassCastException e) {  
	            throw new ClassCastException(activity.toString() + " must implement onSatrRetClickListener");  
	        }  
	    }
}

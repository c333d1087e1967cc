/*
 * Shows a searchable list of regions loaded with DB_err.get_regions() and hands the chosen region
 * back to the host activity. onAttach stores the activity as the callback. onCreateDialog fills
 * the list and wires the buttons. Each tap stores the row in cur_reg, and the confirm button sends
 * that stored row. Typing in the SearchView filters the adapter's rows without changing the stored
 * choice.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import app.ge.mgs.distribucB.adapter.Region_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.Region_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

public class Region_df  extends DialogFragment   implements AdapterView.OnItemClickListener,SearchView.OnQueryTextListener{	
	Region_ad adapt1;
	/**
	 * Last region tapped. It is null until a tap happens, and the confirm button sends it as is.
	 */
	private Region_ob cur_reg;
	ArrayList<Region_ob> regs_list = new ArrayList<Region_ob>();
	DB_err  mDB_err;
    View customDialogView;   
    SearchView  fnd_txt1;
    ListView      lv1 ;
  	public static final String ITEM_ID = "Momc_kt2_df";
	//----------------
    onReg_SiaClickListener monReg_SiaClickListener;
    public interface onReg_SiaClickListener{
  		/**
  		 * The host activity implements this. The dialog always passes 0 for id and sp_id.
  		 */
  		public  void  siaRegClick(Region_ob row,int id,long sp_id);
     }
    //----------------
     @Override 
	  public  void onItemClick(AdapterView<?> parent,View mView,int arg2,long id){ 
         mView.setSelected(true);	          
         // Each tap overwrites the previous choice with the adapter's item at that position.
         cur_reg=(Region_ob) parent.getItemAtPosition(arg2); 
	}
  	@Override 
  	 public Dialog onCreateDialog(Bundle sis) { 
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    // Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    // Inflate and set the layout for the dialog
	    customDialogView=inflater.inflate(R.layout.fr_sia_find, null);
	    builder.setView(customDialogView);

	    fnd_txt1   =  (SearchView) customDialogView.findViewById(R.id.fnd_txt);
	    fnd_txt1.setOnQueryTextListener(this);   
		
	    mDB_err = new  DB_err(getActivity());
	    lv1 = (ListView)  customDialogView.findViewById(R.id.list_x);
	    lv1.setOnItemClickListener(this);
	    
	    regs_list = mDB_err.get_regions();
		// The adapter exists only for a non-null, non-empty result. Otherwise adapt1 stays null,
		// which is why onQueryTextChange checks it.
		if(regs_list!=null){
			if(regs_list.size()!=0){
				 adapt1=new Region_ad(getActivity(),regs_list);
				 lv1.setAdapter(adapt1);
		    }
		}	
	    builder.setTitle(R.string.S_regioni);  
	    builder.setCancelable(false);
	    builder.setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Uses the listener stored in onAttach, and sends cur_reg even when it is
	            	   // still null.
	            	   monReg_SiaClickListener.siaRegClick(cur_reg, 0, 0);
	               }
	           });
	    
	    builder.setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.cancel();
	               }
	           });
        return builder.create(); 
    }
    
	public boolean onQueryTextChange(String mString) {
		// no adapter when the list came back empty
		if(adapt1!=null)adapt1.getFilter().filter(mString); 
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}
	public boolean onQueryTextSubmit(String mString) {
		return false;
	} 
	
	   @Override  
			    public void onAttach(Activity activity) {      
			        super.onAttach(activity);         
			        try {  
			            // An activity that does not implement onReg_SiaClickListener fails here at
			            // attach time, not at the first button press.
			            monReg_SiaClickListener = (onReg_SiaClickListener) activity;  
			        } catch (ClassCastException e) {  
			            throw new ClassCastException(activity.toString() + " must implement Region_df.onReg_SiaClickListener");  
			        }  
			    } 

}

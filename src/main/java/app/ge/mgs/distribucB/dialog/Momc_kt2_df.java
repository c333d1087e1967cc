/*
 * Shows a searchable list of records loaded with DB_err.get_objeqts(2, true) and hands the chosen
 * row back to the host activity. onAttach stores the activity as the callback. onCreateDialog
 * builds the list and the buttons. onItemClick keeps the last tapped row in cur_Momc_kt2, and the
 * confirm button passes that row out. Text typed in the SearchView goes to the adapter's filter,
 * which narrows the visible rows but leaves the stored selection unchanged until another tap.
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

import app.ge.mgs.distribucB.adapter.Momc_kt2_ad;
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

public class Momc_kt2_df extends DialogFragment   implements AdapterView.OnItemClickListener,SearchView.OnQueryTextListener{	
	Momc_kt2_ad adapt1;
	/**
	 * Last row tapped. It stays null until the user taps a row, and the confirm button sends
	 * whatever it holds at that moment, including null.
	 */
	private List_2_ob cur_Momc_kt2 ;
	ArrayList<List_2_ob> Momc_kt2_list = new ArrayList<List_2_ob>();
	DB_err  mDB_err;
    View customDialogView;   
    SearchView  fnd_txt1;
    ListView      lv1 ;
	public static final String ITEM_ID = "Momc_kt2_df";
	//----------------
  	onkt2_SiaClickListener mOnkt2_siaClickListener;
    /**
     * The host activity implements this. The dialog always calls it with 0 for both id and sp_id.
     */
    public interface onkt2_SiaClickListener{
  		public  void  siakt2Click(List_2_ob row,int id,int sp_id);
     }
    //----------------
     @Override 
	  public  void onItemClick(AdapterView<?> parent,View mView,int arg2,long id){ 
         mView.setSelected(true);	          
         // The row is read through the parent, so it is whatever the adapter returns for that
         // position. Each tap replaces the previous choice.
         cur_Momc_kt2=(List_2_ob) parent.getItemAtPosition(arg2); 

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
	    
	    Momc_kt2_list = mDB_err.get_objeqts(2,true);
		// The adapter is created only for a non-null, non-empty result. Otherwise adapt1 stays
		// null, which is why onQueryTextChange checks it.
		if(Momc_kt2_list!=null){
			if(Momc_kt2_list.size()!=0){
				 adapt1=new Momc_kt2_ad(getActivity(),Momc_kt2_list);
				 lv1.setAdapter(adapt1);
		    }
		}	
	    builder.setTitle(R.string.S_ob_typi);  
	    builder.setCancelable(false);
	    builder.setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	    // This depends on onAttach having stored the activity. The row is passed
	            	    // on exactly as stored.
	            	    mOnkt2_siaClickListener.siakt2Click(cur_Momc_kt2, 0, 0);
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
        	// The cast enforces the contract. An activity that does not implement
        	// onkt2_SiaClickListener fails here at attach time with a ClassCastException, not
        	// later when the button is pressed.
        	mOnkt2_siaClickListener = (onkt2_SiaClickListener) activity;  
        } catch (ClassCastException e) {  
            throw new ClassCastException(activity.toString() + " must implement GadaxdaDialogFragmentListener");  
        }  
    }
}

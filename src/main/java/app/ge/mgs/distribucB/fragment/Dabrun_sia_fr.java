/*
 * Shows the records passed in through the fragment arguments as a list, with a footer that sums
 * two amounts across them. A long press on a row opens a menu to upload, complete, cancel, delete
 * or clear. Upload, complete and cancel go out through mRsGe_my, which answers in onRsGeReturn.
 * There the row is read again from mDB_zedd, swapped into satr_list, and the adapter refresh
 * recounts the footer. Delete and clear change the local database and the list at once. A plain
 * tap hands the row to the hosting activity, which onAttach requires to implement
 * onZ_SiaClickListener.
 */
package app.ge.mgs.distribucB.fragment;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.RsGe_my;
import app.ge.mgs.distribucB.adapter.Dabrun_s_ad;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class Dabrun_sia_fr extends Fragment implements RsGe_Listener,AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener {
	
	  ListView lv1;
	  public Dabrun_s_ad adapt1;
	  /**
	   * Replaced in onCreateView by the list from the arguments. Menu positions index into it, and
	   * the footer totals are read from it.
	   */
	  ArrayList<Cur_zedd_ob> satr_list =new ArrayList<Cur_zedd_ob>();
	  public static final String ITEM_ID = "Dabrun_sia_fr";
	  onZ_SiaClickListener mOnZ_siaClickListener;
	  Activity mActivity;
	  LayoutInflater inflater;
	  /**
	   * The row a menu item was last chosen on, -1 until then.
	   */
	  int ch_poz=-1;
	  /**
	   * Id of the row the last menu item was chosen on; upload passes it to save_waybill.
	   */
	  private long mcur_zd4_id;
	  /**
	   * The row the last upload, complete or cancel was asked for. Its reply reloads that row by
	   * id and puts it back wherever it stands then, as other rows may be chosen, deleted or
	   * cleared meanwhile.
	   */
	  Cur_zedd_ob rq_zedd;
	  /**
	   * Fresh copy of a row read back from the database after a reply; it takes the place of
	   * rq_zedd in the list.
	   */
	  Cur_zedd_ob cur_zedd4;
	  DB_zedd mDB_zedd;
	  SearchView fnd_txt1;
	  View footer1;
	  RsGe_my mRsGe_my;
	  DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
	  /**
	   * Built in onCreateView as "0.##" with a '.' separator, so it prints at most two decimals:
	   * 2.5 gives "2.5", 3.0 gives "3" and 1.234 gives "1.23".
	   */
	  DecimalFormat twoDForm ;
	  
	  
	  /**
	   * Implemented by the host activity; onItemClick calls it with action 0, par_1 2 and the
	   * tapped position.
	   */
	  public interface onZ_SiaClickListener{
			public void siaClick(Cur_zedd_ob zedd,int action,int par_1,int item_pos);
		}
	    
	    


	 
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
	 
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fr_sia, container, false);
			Bundle args = getArguments();
			mActivity=getActivity();
			this.inflater=inflater;
			mDB_zedd=new DB_zedd(mActivity);
			mRsGe_my = new RsGe_my(mActivity);
			// Replies to save_waybill, close_waybill and ref_waybill come back to onRsGeReturn on
			// this fragment.
			mRsGe_my.setReturn(this);
			
			lv1=(ListView) rootView.findViewById(R.id.list_x);
		    lv1.setOnItemLongClickListener(this);
		    // A long press opens onCreateContextMenu; onItemLongClick returns false so the press
		    // is not consumed and the menu still shows.
		    registerForContextMenu(lv1);
		    
		    // The separator is forced so the totals read the same whatever the device locale.
		    symbols.setDecimalSeparator('.');
		    twoDForm = new DecimalFormat("0.##", symbols);
		   
		 
		    // If the arguments hold no "zedds" list, this is null, no adapter or footer is set,
		    // and adapt1 stays null.
		    satr_list=args.getParcelableArrayList("zedds");
		    
		    
			fnd_txt1=(SearchView) rootView.findViewById(R.id.fnd_txt);
			fnd_txt1.setVisibility(View.GONE);
	    	
	    	if (satr_list!=null && satr_list.size()!=0){
	        	 adapt1 = new Dabrun_s_ad(mActivity,satr_list,R.layout.lst_4 );
	        	 
	        	 // Drops a footer left from an earlier onCreateView; any exception from the call
	        	 // is ignored.
	        	 try{lv1.removeFooterView(footer1);}catch(Exception e){}
	         	 double tanxit=0;
	        	 double tanxa1=0;
	        	 // Footer totals are summed here, and again whenever a row is deleted, reloaded or the
	        	 // list cleared. Rows 2.5 and 3 give "5.5".
	        	 for (Cur_zedd_ob z : satr_list) {
	        		 tanxit=tanxit+ z.getTanxit1();
	        	 	 tanxa1=tanxa1+ z.getTanxa1();
	     			}
	        	 footer1=createFooter("სულ საქონელი: "+ twoDForm.format(tanxit)+" თანხა: "+ twoDForm.format(tanxa1));
	        	 // The footer is added before setAdapter, which older ListView versions require. It is
	        	 // not selectable, so a long press on it opens no row menu.
	        	 lv1.addFooterView(footer1, null, false);
	         	 lv1.setAdapter(adapt1);
	         	 // Updates the text of the footer view already in the list rather than adding a
	         	 // new one. After a clear both sums are 0 and show "0".
	         	 adapt1.registerDataSetObserver(new DataSetObserver() {
	         		 @Override
	         		 public void onChanged() {
	         			 double tanxit=0;
	         			 double tanxa1=0;
	         			 for (Cur_zedd_ob z : satr_list) {
	         				 tanxit=tanxit+ z.getTanxit1();
	         				 tanxa1=tanxa1+ z.getTanxa1();
	         			 }
	         			 ((TextView) footer1.findViewById(R.id.txt_ft)).setText("სულ საქონელი: "+ twoDForm.format(tanxit)+" თანხა: "+ twoDForm.format(tanxa1));
	         		 }
	         	 });
	         	
	             
	        }
		    
	    	lv1.setOnItemClickListener(this);
		   
		    
			return rootView;
		}
	 
	    /**
	     * Uses the inflater saved in onCreateView, so it only works after that has run.
	     */
	    View createFooter(String text) {
			View root;
			root = inflater.inflate(R.layout.footer, null);
			TextView txt_sum = (TextView)root.findViewById(R.id.txt_ft );
			txt_sum.setText(text);

			return root;
		}
	 
	 
	 /**
	  * All five items are offered for every row; whether an action is allowed is checked only when
	  * it is chosen, on ids 3, 7, 4, 5 and 6.
	  */
	 @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	      
	      menu.add(Menu.NONE, 3, Menu.NONE, R.string.S_atvirtva);
	      menu.add(Menu.NONE, 7, Menu.NONE, R.string.S_dasruleba);
	      menu.add(Menu.NONE, 4, Menu.NONE, R.string.S_gauqmeba); 
	      menu.add(Menu.NONE, 5, Menu.NONE, R.string.S_delete);
	      menu.add(Menu.NONE, 6, Menu.NONE, R.string.S_gasuftaveba); 
	   }
	 

	  
	  @Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			
			try{
				// Fails early with a clear message if the host activity cannot receive row taps.
				mOnZ_siaClickListener=(onZ_SiaClickListener) activity;
			}catch (ClassCastException e){
				throw new ClassCastException(activity.toString()
						+ " must implement onZ_SiaClickListener");
			}
		}
	  
	  
	  @Override
	  public void onResume() {
		 super.onResume();
		 if (adapt1 != null) {
			 // Refreshing here also reruns the footer totals through the observer.
			 adapt1.notifyDataSetChanged();
		 }
	  }
	
	  				
	  @Override
	   public boolean onContextItemSelected(MenuItem item) {
	                        
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	      
		  // The footer sits after the rows, so a row's position is also its index in satr_list.
		  ch_poz= info.position;
          // Read before the action is known, so clear also reads the chosen row.
          mcur_zd4_id =satr_list.get(ch_poz).getId1();
		 
		  if (item.getItemId() == 3) {
	    	  
	    	  // Upload needs a row with no remote number yet (getRsge() not above 0) and at least
	    	  // one good. With rsge 0 and three goods it calls save_waybill(id, 5).
	    	  if (satr_list.get(ch_poz).getRsge()>0){
	    		  Toast.makeText(mActivity, "ზედნადები უკვე ატვირთულია", Toast.LENGTH_LONG).show();
	    	  }else if (satr_list.get(ch_poz).getGoods_list().size()==0){
	    		  Toast.makeText(mActivity, "გადახდის ატვირთვა შეუძლებელია", Toast.LENGTH_LONG).show();
	    	  }else {
	    		 rq_zedd=satr_list.get(ch_poz);
	    		 mRsGe_my.save_waybill(mcur_zd4_id, 5); 
	    	  }
	    	  		  
	       
	      }else if (item.getItemId() == 4) {
	    	  
	    	  // Cancel needs a remote number and a status other than -2.
	    	  if (satr_list.get(ch_poz).getRsge()==0){
	    		  Toast.makeText(mActivity, "აუტვირთავი ზედნადები ვერ გაუქმდება", Toast.LENGTH_LONG).show();
	    	  }else if (satr_list.get(ch_poz).getStatus1()==-2){
	    		  Toast.makeText(mActivity, "ზედნადები უკვე გაუმებულია", Toast.LENGTH_LONG).show();
	    	  }else {
	    		 rq_zedd=satr_list.get(ch_poz);
	    		 mRsGe_my.ref_waybill(satr_list.get(ch_poz).getRsge()); 
	    	  }	    	  
	       
	      } else if (item.getItemId() == 5) {
	    	  
	    	  // Delete is refused only for an uploaded row whose status is 0 or more. A row with
	    	  // rsge 12 and status -2 can be deleted; one with rsge 12 and status 1 cannot.
	    	  if (satr_list.get(ch_poz).getRsge()>0 && satr_list.get(ch_poz).getStatus1() >=0){
	    		  Toast.makeText(mActivity, "ატვირთული ზედნადების წაშლა არ შეიძლება. ზედნადები ვერ წაიშლება", Toast.LENGTH_LONG).show();
	    	  }else {
	    		  // The database row goes first, then the list entry by position; the refresh
	    		  // recounts the footer.
	    		  mDB_zedd.delete_zedd(satr_list.get(ch_poz).getId1(),"db");
	    		  satr_list.remove(ch_poz);
	    		  adapt1.notifyDataSetChanged();
	    	  }
	       
	      } else if (item.getItemId() == 6) {
	        
	         // Clear runs with no per-row check and empties both the stored table and the list.
	         mDB_zedd.dabr_zedss_clear();
	         satr_list.clear();
	         adapt1.notifyDataSetChanged();
	      }else if (item.getItemId() == 7) {
	    	  
	    	  // Complete needs a remote number and a status of exactly 1.
	    	  if (satr_list.get(ch_poz).getRsge()==0){
	    		  Toast.makeText(mActivity, "აუტვირთავი ზედნადები ვერ დასრულდება", Toast.LENGTH_LONG).show();
	    	  }else if (satr_list.get(ch_poz).getStatus1()!= 1){
	    		  Toast.makeText(mActivity, "მხოლოდ აქტიური ზედნადებებისათვის", Toast.LENGTH_LONG).show();
	    	  }else {
	    		 rq_zedd=satr_list.get(ch_poz);
	    		 mRsGe_my.close_waybill(satr_list.get(ch_poz).getRsge()); 
	    	  }
	    	  
	       
	      }
	      // The result from super is returned whichever item was handled.
	      return super.onContextItemSelected(item);
	   }
	  
	  
	  
	  
	  @Override
	  public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	         return false;	      
	  }

	
	  



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The row object comes from the adapter at the tapped position.
		mOnZ_siaClickListener.siaClick((Cur_zedd_ob) parent.getItemAtPosition(position), 0,2, position);
		
	}
	
	
	/**
	 * Runs after a successful remote cancel. It marks the requested row and reloads it into its
	 * place in the list, if it is still there.
	 */
	public void rt_wb_gauq (){
		
	    	 
		  // Only when zedd_gauq reports success is the row read back; otherwise an error message
		  // shows and the list is left as it was.
		  if (mDB_zedd.zedd_gauq(rq_zedd.getId1(), "db")){
		    cur_zedd4=mDB_zedd.getZedd(rq_zedd.getId1(), "db");
		    if (satr_list.indexOf(rq_zedd)>=0) satr_list.set(satr_list.indexOf(rq_zedd), cur_zedd4);
		    adapt1.notifyDataSetChanged();
				    
		   }else {
			 Toast.makeText(mActivity, "შეცდომა მონაცემთა შენახვისას", Toast.LENGTH_LONG).show();
			}
    		  
	 }
	 
	 /**
	  * Runs after a successful remote complete: it stores status 2, reads the row back and puts it
	  * in place of rq_zedd if that is still in the list.
	  */
	 public void rt_wb_dasruleba (){
			
		   
		if (mDB_zedd.zedd_st_update(rq_zedd.getId1(),2, "db")){
		    cur_zedd4=mDB_zedd.getZedd(rq_zedd.getId1(), "db");
			if (satr_list.indexOf(rq_zedd)>=0) satr_list.set(satr_list.indexOf(rq_zedd), cur_zedd4);
			adapt1.notifyDataSetChanged();
				    
		   }else {
		 		Toast.makeText(mActivity, "შეცდომა მონაცემთა შენახვისას", Toast.LENGTH_LONG).show();
		   }
	    		  
	 }




	@Override
	public void onRsGeReturn(String method, int coode, String message,
			Object result) {
		
		// Other method names are ignored.
		switch (method) {
		case "save_waybill" :
		    // A non-empty message means the upload reported a problem; it is shown and the row
		    // stays unchanged.
		    if (message.length()>0){
		    	 Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		    	
		      }else {
		    		// The row is read back to see whether the upload stored a remote number; above
		    		// 0 counts as uploaded.
		    		cur_zedd4=mDB_zedd.getZedd(rq_zedd.getId1(), "db");
		    		if (cur_zedd4.getRsge()>0){
		    		  	Toast.makeText(mActivity, "ზედნადები აიტვირთა", Toast.LENGTH_LONG).show();	
		    		}else {
		    			Toast.makeText(mActivity, "ზედნადები არ აიტვირთა!!!", Toast.LENGTH_LONG).show();
		    		}
		    		// If the requested row was deleted or the list cleared meanwhile, nothing is
		    		// replaced or refreshed.
		    		if (satr_list.indexOf(rq_zedd)>=0) {
		    			satr_list.set(satr_list.indexOf(rq_zedd), cur_zedd4);
		    			adapt1.notifyDataSetChanged();
		    		}
		    			
		    	
		    	    	
		      }
			break;
		case "close_waybill":
			
			 Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		     // The message shows either way; only a true result updates the local row.
		     if ((Boolean) result){ 
		    	 rt_wb_dasruleba ();	
		       }
			break;
		case "ref_waybill":
			
			 Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		     if ((Boolean) result){ 
		    	 rt_wb_gauq ();	
		       }
			break;	
			}
		
	}


}

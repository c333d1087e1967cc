/*
 * Lists Goods1 items from lst_2_1 and filters them by product group and search text. getCount and
 * getItem read mGoods1s, which each filter result replaces. The first filter run copies the
 * current list into mGoods1_sruli, and every later run searches that copy, so clearing the text
 * brings back the full list. Rows show the name with barcode, the remaining stock, either the line
 * total or the base price, and a colour from status, quantity and the two prices.
 */
package app.ge.mgs.distribucB.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Goods2_Ad extends ArrayAdapter<Goods1> implements Filterable {
    private Context context;
    List<Goods1> mGoods1s;
    List<Goods1> mGoods1_sruli;
        
    private int layout_my;
    
    public Goods2_Ad(Context context, List<Goods1> mGoods1s) {
                super(context,R.layout.lst_2_1, mGoods1s);
                this.context = context;
                this.mGoods1s = mGoods1s;
                layout_my=R.layout.lst_2_1;
                }
    @Override
    public int getPosition(Goods1 item) {
            return super.getPosition(item);
    }

    @Override
    public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
    }


  private class ViewHolder{
        TextView txt1;
        TextView txt2;
        TextView txt22;
      }

  		@Override
  		public int getCount() {
  			return this.mGoods1s.size();
  		}

  		@Override
  		public Goods1 getItem(int position) {
  			return this.mGoods1s.get(position);
  		}

  		@Override
  		public long getItemId(int position) {
  			// Every row reports the same id, 0.
  			return 0;
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			ViewHolder holder = null;

  			// Recycled rows reuse the ViewHolder from their tag; only new rows are inflated and
  			// looked up.
  			if(convertView==null){
  				LayoutInflater inflater=(LayoutInflater) context
  						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  				convertView=inflater.inflate(layout_my, null);
  				holder=new ViewHolder();
  				holder.txt1=(TextView)convertView.findViewById(R.id.txt_1);
  				holder.txt2=(TextView)convertView.findViewById(R.id.txt_2);
  				holder.txt22=(TextView)convertView.findViewById(R.id.txt_3);
  				convertView.setTag(holder);
  			}
  			else{
  				holder=(ViewHolder)convertView.getTag();
  			}
  			Goods1 gd_ob1=getItem(position);
  			
  			holder.txt1.setText(gd_ob1.getW_name()+" ("+gd_ob1.getBar_code()+")");
  			String adr_2="ნაშთი: ";
  			
  			adr_2=adr_2+gd_ob1.getNashti();
  			
  			holder.txt2.setText(adr_2); 
  			
  			// A quantity above zero shows "quantity x current price = sum"; zero or a negative
  			// quantity shows only getPrice.
  			if(gd_ob1.getRaod()>0){
	  			holder.txt22.setText(gd_ob1.getRaod()+" x "+gd_ob1.getCur_price()+" = "+gd_ob1.getTanxit());
  			}else{
  				holder.txt22.setText(""+gd_ob1.getPrice());
  			}
  			double raod=0;
  			try {
  				raod=gd_ob1.getRaod();
	        } catch (Exception e) {	}
  	
  			// A positive getRsge shows the name in bold; resetting it to normal otherwise matters
  			// because rows are recycled.
  			if(gd_ob1.getRsge()>0){
				holder.txt1.setTypeface(null, Typeface.BOLD);
			}else{
				holder.txt1.setTypeface(null, Typeface.NORMAL);
			}
			int Color_S = Color.argb(100, 255, 255, 255);
			// The checks run in order: negative status is red, a nonzero quantity green, getPrice
			// differing from getPrice2 yellow, otherwise opaque white. A row with status -1 and
			// quantity 2 is therefore red.
			if(gd_ob1.getStatus1()<0) 			Color_S = Color.argb(100, 255, 6, 72);			
			else if(raod!=0) 	Color_S = Color.argb(100, 6, 255, 72);
			else if(gd_ob1.getPrice()!=gd_ob1.getPrice2())Color_S = Color.argb(100, 255, 247, 33);
			else 				Color_S = Color.argb(255, 255, 255, 255);
    		
  			convertView.setBackgroundColor(Color_S );  
  			
  			return convertView;
  		}
  		
      // constraint format: "<group id>|<search text>"
      @Override
      public Filter getFilter() {
          // Per android.widget.Filter, performFiltering runs on a worker thread and publishResults
          // on the UI thread.
          return new Filter() {

              @SuppressWarnings("unchecked")
              @Override
              protected void publishResults(CharSequence constraint,FilterResults results) {
                  // With an empty constraint this makes mGoods1s the snapshot list itself, so both
                  // fields then refer to one list.
                  mGoods1s = (ArrayList<Goods1>) results.values;
                  notifyDataSetChanged();
              }

              @Override
              protected FilterResults performFiltering(CharSequence constraint) 
              {
            	  
                  FilterResults results = new FilterResults();
                  List<Goods1> filteredArrList = new ArrayList<Goods1>();
                  
                  // The snapshot is taken only on the first run, from whatever mGoods1s holds
                  // then, and later runs never refresh it.
                  if (mGoods1_sruli == null) {
                      mGoods1_sruli = new ArrayList<Goods1>(mGoods1s);
                  }
                  if (constraint == null || constraint.length() == 0) {
                      results.count = mGoods1_sruli.size();
                      results.values = mGoods1_sruli;
                  } else {
                	  Locale locale = Locale.getDefault();
                	  
                      // Example: "3|Milk" is lowercased and split into "3" and "milk". "0|" splits
                      // into "0" and "", because a positive limit keeps the trailing empty string.
                      String[] cons=constraint.toString().toLowerCase(locale).split("\\|",2);
                      // A non-numeric group part throws NumberFormatException. A constraint
                      // without '|' yields a single element, so reading cons[1] throws
                      // ArrayIndexOutOfBoundsException.
                      int groupid1= new Integer(cons[0]);
                                           
                      
                      if (cons[1] == null || cons[1].length() == 0) {  
                    	  
                          // Group 0 stands for every group, so "0|" restores the whole snapshot.
                          if (groupid1 == 0) {
                              
                              results.count = mGoods1_sruli.size();
                              results.values = mGoods1_sruli;
                          }else {               
                              for (int i = 0; i < mGoods1_sruli.size(); i++) {
                                  
                                  Goods1 c_ob = mGoods1_sruli.get(i);                                  
                                  if (c_ob.getKey_pj()==groupid1) filteredArrList.add(c_ob);
                              }
                              results.count = filteredArrList.size();
                              results.values = filteredArrList;
                          }
                      }else {               
                          for (int i = 0; i < mGoods1_sruli.size(); i++) {
                              
                              Goods1 c_ob = mGoods1_sruli.get(i);
                              
                              // Matches against the lowercased "barcode name", so "3|milk" keeps
                              // the items whose barcode or name contains "milk" and whose
                              // getKey_pj is 3. Because of the joining space, a search text can
                              // also match across the end of the barcode and the start of the
                              // name.
                              String m_text=(c_ob.getBar_code()+" "+c_ob.getW_name()).toLowerCase(locale);                              
                              if (m_text.contains(cons[1])) {
                                  if (groupid1 == 0) {
                                      filteredArrList.add(c_ob);
                                  }else if (c_ob.getKey_pj()==groupid1) {
                                      filteredArrList.add(c_ob);
                                  }
                              }//end if
                          }//end for
                          results.count = filteredArrList.size();
                          results.values = filteredArrList;
                      }//end if
                  } //end else
                    return results;
              }
          };
      }//end filter   	
}

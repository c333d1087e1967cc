/*
 * Lists Goods1 items from lst_2_1 and filters them by product group and search text. getCount and
 * getItem read mGoods1s, which each filter result replaces. The first filter run snapshots the
 * current list into mGoods1_sruli, and later runs search that snapshot, so clearing the text
 * brings back the full list. Rows show the name with barcode and then either the line total or the
 * base price; the name is bold when getRsge is positive, and the row is coloured by status and
 * quantity.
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

public class Goods_db_ad extends ArrayAdapter<Goods1> implements Filterable {
    private Context context;
    List<Goods1> mGoods1s;
    List<Goods1> mGoods1_sruli;
        
    private int layout_my;
    
    public Goods_db_ad(Context context, List<Goods1> mGoods1s) {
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
  			
  			// A quantity above zero shows "quantity x current price = sum" on the second line;
  			// zero or a negative quantity shows only getPrice.
  			if(gd_ob1.getRaod()>0){
	  			holder.txt2.setText(gd_ob1.getRaod()+" x "+gd_ob1.getCur_price()+" = "+gd_ob1.getTanxit());
  			}else{
  				holder.txt2.setText(""+gd_ob1.getPrice());
  			}
  			double raod=0;
  			try {
  				raod=gd_ob1.getRaod();
	        } catch (Exception e) {	}
  	
  			// Resetting the typeface to normal is needed because a recycled row may still be bold
  			// from an earlier item.
  			if(gd_ob1.getRsge()>0){
				holder.txt1.setTypeface(null, Typeface.BOLD);
			}else{
				holder.txt1.setTypeface(null, Typeface.NORMAL);
			}
			int Color_S = Color.argb(100, 255, 255, 255);
			// Negative status is red first; otherwise any nonzero quantity, even a negative one,
			// is green, and the rest is opaque white. Status -1 with quantity 4 is therefore red.
			if(gd_ob1.getStatus1()<0) 			Color_S = Color.argb(100, 255, 6, 72);			
			else if(raod!=0) 	Color_S = Color.argb(100, 6, 255, 72);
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
                	  
                      // Example: "5|Tea" is lowercased and split into "5" and "tea". "0|" splits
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
                              
                              // Matches against the lowercased "barcode name", so "5|tea" keeps
                              // the items whose barcode or name contains "tea" and whose getKey_pj
                              // is 5; with group 0, every matching item is kept.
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

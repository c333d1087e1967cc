/*
 * Shows Cur_zedd_ob waybills as four-line rows in a layout chosen by the caller: number with date,
 * buyer with TIN, address, and the amount with the paid sum. A background colour is worked out
 * only for records whose getRsge is positive, from the status and the getKrqt flag; all other rows
 * stay opaque white.
 */
package app.ge.mgs.distribucB.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Dabrun_s_ad extends ArrayAdapter<Cur_zedd_ob>  {

    private Context context;
    List<Cur_zedd_ob> mCur_zedd_obs;
    private int layout_my;
    /**
     * The formatter is static, so one day.month.year formatter is shared by every instance of this
     * adapter.
     */
    private final static SimpleDateFormat dt_Format_ge = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
   
    DecimalFormat twoDForm;
    DecimalFormatSymbols  symbols = DecimalFormatSymbols.getInstance();
    
    public Dabrun_s_ad(Context context, List<Cur_zedd_ob> mCur_zedd_obs, int layout_id) {
                super(context,layout_id, mCur_zedd_obs);
                this.context = context;
                this.mCur_zedd_obs = mCur_zedd_obs;   
                layout_my=layout_id;
                this.symbols.setDecimalSeparator('.');
            	 this.twoDForm = new DecimalFormat("0.##", symbols);
                
           }

		private class ViewHolder{
        	TextView zd_txt1;
        	TextView zd_txt2;
    		TextView zd_txt3;
    		TextView zd_txt4;
		}

          @Override
		public void notifyDataSetChanged() {
		      super.notifyDataSetChanged();
		}
   		@Override
   		public int getCount() {
   			return this.mCur_zedd_obs.size();
   		}

   		@Override
   		public Cur_zedd_ob getItem(int position) {
   			return this.mCur_zedd_obs.get(position);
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
   				holder.zd_txt1=(TextView)convertView.findViewById(R.id.txt_1);
   				holder.zd_txt2=(TextView)convertView.findViewById(R.id.txt_2);
   				holder.zd_txt3=(TextView)convertView.findViewById(R.id.txt_3);
   				holder.zd_txt4=(TextView)convertView.findViewById(R.id.txt_4);
   				convertView.setTag(holder);
   			}
   			else{
   				holder=(ViewHolder)convertView.getTag();
   			}
   			Cur_zedd_ob zed_ob=getItem(position);			
   			
   			
            String buyer_2="---";
            String adr_2="---";
   			// The number and the date are guarded separately, so a failing getter leaves "---" in
   			// its place while the other part still shows.
   			try {
   				buyer_2= zed_ob.getZd_nom1();
   			} catch (Exception e) {	}
   			
   			try {
   				adr_2= dt_Format_ge.format(zed_ob.getDate1());
   	        } catch (Exception e) {	}
   			holder.zd_txt1.setText("ზედნ. №"+buyer_2+" ("+adr_2+")");
            
   			// The buyer name and TIN are not guarded; a null value is printed by string
   			// concatenation as "null".
   			buyer_2=zed_ob.getBuyer_nm();
   			buyer_2=buyer_2+" ("+zed_ob.getBuyer_tin()+")";   			
   			holder.zd_txt2.setText(buyer_2);
   			
   			holder.zd_txt3.setText(zed_ob.getAddress());
            
   			// The amount uses the "0.##" pattern with a '.' separator, while the paid sum is
   			// appended in its default string form.
   			adr_2="თანხით: "+this.twoDForm.format(zed_ob.getTanxit1());
   			adr_2=adr_2+" გადაიხ.: "+zed_ob.getTanxa1();
  			
   			holder.zd_txt4.setText(adr_2);
   			
			int Color_S =  Color.argb(255, 255, 255, 255);
			int status_D=zed_ob.getStatus1();
			int zed_krqt=zed_ob.getKrqt();
			long md_rsga_var=zed_ob.getRsge();
			
			// Example: rsge 5, krqt 0 and status 12 fall to the default branch and, being over 9,
			// get light blue, while status 3 gets light green. With rsge 0 the row stays opaque
			// white whatever the status.
			if(md_rsga_var>0){
    			switch ((zed_krqt==1)?1:status_D) {
    			case 1:
    				Color_S = Color.argb(100, 255, 254, 15);
    				break;
    			case 2:
    				Color_S = Color.argb(100, 6, 255, 72);
    				break;
    			case -2:
    				Color_S = Color.argb(100, 255, 0, 90);
    				break;
    			default:
    				if(status_D>9)Color_S = Color.argb(100, 102, 178, 255);
    				else Color_S = Color.argb(100, 178, 255, 102);
    			}
    			// When krqt is 1 the switch picks the case 1 yellow, but this line replaces it, so
    			// krqt 1 always ends as sky blue.
    			if(zed_krqt==1) Color_S = Color.argb(100, 0, 191, 255);
			}
			
  			// The colour is set on every call, so a recycled row never keeps the previous record's
  			// colour.
  			convertView.setBackgroundColor(Color_S );     			
   			return convertView;
   		}
}

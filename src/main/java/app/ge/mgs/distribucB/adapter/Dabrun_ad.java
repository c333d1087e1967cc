/*
 * Shows Sub_Waybill entries as two-line rows from lst_2. The first line names the buyer or shows
 * the internal-transport label, depending on the type. The second gives the amount and quantity,
 * and the background reflects the status. Rows come straight from the list passed to the
 * constructor, so changes to that list appear after notifyDataSetChanged.
 */
package app.ge.mgs.distribucB.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ge.mgs.distribucB.ob.Sub_Waybill;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class Dabrun_ad extends ArrayAdapter<Sub_Waybill>  {

    private Context context;
    List<Sub_Waybill> sub_ws;
    DecimalFormat twoDForm;
    DecimalFormatSymbols  symbols = DecimalFormatSymbols.getInstance();
    private int layout_my;
    
    
    public Dabrun_ad(Context context, List<Sub_Waybill> sub_ws) {
                super(context,R.layout.lst_2, sub_ws);
                this.context = context;
                this.sub_ws = sub_ws;  
                layout_my=R.layout.lst_2;
                
                // Forcing '.' as the separator keeps 12.5 from printing with a locale comma; the
                // "0.##" pattern drops trailing zeros, so 12.0 prints as "12".
                this.symbols.setDecimalSeparator('.');
            	 this.twoDForm = new DecimalFormat("0.##", symbols);
           }
  private class ViewHolder{
        TextView txt1;
        TextView txt2;
      }

  		@Override
  		public int getCount() {
  			return this.sub_ws.size();
  		}
  
  		@Override
  		public Sub_Waybill getItem(int position) {
  			return this.sub_ws.get(position);
  		}
  
  		@Override
  		public long getItemId(int position) {
  			// Every row reports the same id, 0.
  			return 0;
  		}
  		@Override
  		public View getView(int position, View convertView, ViewGroup parent) {
  			ViewHolder holder = null;
  
  			// A row is inflated only when no recycled view is given; recycled rows reuse the
  			// ViewHolder stored in their tag and skip findViewById.
  			if(convertView==null){
  				LayoutInflater inflater=(LayoutInflater) context
  						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  				convertView=inflater.inflate(layout_my, null);
  				holder=new ViewHolder();
  				holder.txt1=(TextView)convertView.findViewById(R.id.txt_1);
  				holder.txt2=(TextView)convertView.findViewById(R.id.txt_2);
  				convertView.setTag(holder);
  			}
  			else{
  				holder=(ViewHolder)convertView.getTag();
  			}
  			Sub_Waybill subwbl=getItem(position);

  			String buyer_2="";
  	  		// Type 6 shows "name (TIN)", and each getter has its own try, so a failing TIN still
  	  		// leaves the name. Type 1 gets the fixed internal-transport label, and any other type
  	  		// gets an empty line.
  	  		if (subwbl.getType1()==6) {
  				try {
  					buyer_2= subwbl.getB_Nm();
			        } catch (Exception e) {	}	
  	  			try {
  					buyer_2= buyer_2+" ("+subwbl.getB_Tin()+")";
			        } catch (Exception e) {		}
  	  		}else if(subwbl.getType1()==1){
  	  			buyer_2="შიგა გადაზიდვა";
  	  		}
  	  		holder.txt1.setText(buyer_2);
           
           String adr_2="თანხით: ";
           
  	  		adr_2=adr_2+this.twoDForm.format(subwbl.getTanxit());
  	  		adr_2=adr_2+" რაოდ.:";
  	  		// Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, then divides back to
  	  		// 3.14.
  	  		adr_2=adr_2+Math.round(subwbl.getRaod_sum()*100)/100.0;
  			holder.txt2.setText(adr_2); 
  			int Color_S = Color.argb(255, 255, 255, 255);
			// Status 1 is translucent yellow, 2 green and -2 red; any other status keeps opaque
			// white. Setting the colour every time also clears a colour left on a recycled row.
			switch (subwbl.getStatus1()) {
			case 1:
				Color_S = Color.argb(100, 255, 254, 15);
				break;
			case 2:
				Color_S = Color.argb(100, 6, 255, 72);
				break;
			case -2:
				Color_S = Color.argb(100, 255, 0, 90);
				break;
			}
  			convertView.setBackgroundColor(Color_S );  
  			return convertView;
  		}
 
}

/*
 * Shows Goods1 items as two-line rows in a layout chosen by the caller: the name with barcode,
 * then "quantity x price = sum". The background is green when getEnb1 is 1 and opaque white
 * otherwise. Rows come straight from the list passed to the constructor, so changes to that list
 * appear after notifyDataSetChanged.
 */
package app.ge.mgs.distribucB.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import java.util.List;

public class Goods_ad extends ArrayAdapter<Goods1> {

    private Context context;
    List<Goods1> mGoods1s;
    
    private int layout_my;
    
    public Goods_ad(Context context,  List<Goods1> mGoods1s, int layout_id) {
                super(context,layout_id,  mGoods1s);
                this.context = context;
                this.mGoods1s = mGoods1s;     
                layout_my=layout_id;
                
            }

  private class ViewHolder{
        TextView txt1;
        TextView txt2;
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

  			// A row is inflated only when none is recycled; recycled rows reuse the ViewHolder
  			// from their tag.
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
  			Goods1 goods=getItem(position);
            holder.txt1.setText(goods.getW_name()+" ("+goods.getBar_code()+")");
  			String adr_2="";
  			// Uses getPrice here, whereas the filtering goods adapters show getCur_price in the
  			// line total.
  			adr_2=goods.getRaod()+" x "+goods.getPrice();
  	  		adr_2=adr_2+" = "+ goods.getTanxit();
  			holder.txt2.setText(adr_2);  	

			int Color_S = Color.argb(255, 255, 255, 255) ;
			int enb_var= goods.getEnb1();
			// Any getEnb1 value other than 1, including 0 or a negative value, gives opaque white.
			Color_S = (enb_var == 1 ? Color.argb(100, 6, 255, 72)
					: Color.argb(255, 255, 255, 255));
  			convertView.setBackgroundColor(Color_S );     			
  			
  			return convertView;
  		}
}

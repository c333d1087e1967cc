/*
 * Renders Sub_Waybill records as two-line rows with a party text, a formatted amount and a
 * quantity total, and tints each row by its status. There is no filter, so getCount, getItem and
 * getView read only the list given to the constructor.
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

public class Qvez_ad extends ArrayAdapter<Sub_Waybill> {
    private Context context;
    private int layout_my;
    List<Sub_Waybill> sub_ws;
    DecimalFormatSymbols symbols;
    DecimalFormat twoDForm;

    public Qvez_ad(Context context, List<Sub_Waybill> sub_w) {
        super(context, R.layout.lst_2, sub_w);
        this.symbols = DecimalFormatSymbols.getInstance();
        this.context = context;
        this.sub_ws = sub_w;
        this.layout_my = R.layout.lst_2;
        // The decimal separator is forced to '.' so amounts look the same under any default
        // locale. "0.##" drops trailing zeros and keeps at most two decimals: 12.5 shows as 12.5,
        // 7.0 as 7 and 3.456 as 3.46.
        this.symbols.setDecimalSeparator('.');
        this.twoDForm = new DecimalFormat("0.##", this.symbols);
    }

    @Override
    public int getCount() {
        return this.sub_ws.size();
    }

    @Override
    public Sub_Waybill getItem(int i) {
        return this.sub_ws.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated and both TextViews are looked up once; a recycled row supplies its
        // holder through the tag.
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layout_my, null);
            viewHolder = new ViewHolder();
            viewHolder.txt1 = (TextView) view.findViewById(R.id.txt_1);
            viewHolder.txt2 = (TextView) view.findViewById(R.id.txt_2);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Sub_Waybill sub_Waybill = getItem(i);
        String str = "";
        // Type 6 shows getB_Nm followed by getB_Tin in parentheses. Each call is in its own try,
        // so a failure in the first still appends the second to an empty start. Type 1 shows a
        // fixed label, and any other type leaves the line empty.
        if (sub_Waybill.getType1() == 6) {
            try {
                str = sub_Waybill.getB_Nm();
            } catch (Exception e) {
            }
            try {
                str = str + " (" + sub_Waybill.getB_Tin() + ")";
            } catch (Exception e2) {
            }
        } else if (sub_Waybill.getType1() == 1) {
            str = "შიგა გადაზიდვა";
        }

        viewHolder.txt1.setText(str);
        viewHolder.txt2.setText("თანხით: " + this.twoDForm.format(sub_Waybill.getTanxit()) + " რაოდ.:" + sub_Waybill.getRaod_sum());

        // The colour is reset on every bind so a recycled row drops its old tint: status 1 gives
        // translucent yellow, 2 translucent green, -2 translucent red, and anything else opaque
        // white.
        int row_clr = Color.argb(255, 255, 255, 255);
        int ord_s = sub_Waybill.getStatus1();
        if (ord_s == 1) {
            row_clr = Color.argb(100, 255, 254, 15);
        } else if (ord_s == 2) {
            row_clr = Color.argb(100, 6, 255, 72);
        } else if (ord_s == -2) {
            row_clr = Color.argb(100, 255, 0, 90);
        }

        view.setBackgroundColor(row_clr);
        return view;
    }

    private class ViewHolder {
        TextView txt1;
        TextView txt2;
    }
}

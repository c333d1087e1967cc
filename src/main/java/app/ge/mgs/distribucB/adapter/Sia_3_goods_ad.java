/*
 * Binds Goods1 items to rows of a layout chosen by the caller. Each row gets a name line, a
 * quantity line and an amount line, and their wording depends on the mode number par_1 (and, for
 * modes 14 and 22, on par_2). Each row is then tinted by status, entered quantity and stock. The
 * filter shares two lists with getView: mGoods1s is what the list shows, and mGoods1_sruli is a
 * full snapshot made on the first filter run. The filter replaces mGoods1s with its result and
 * redraws. Filtering expects text of the form "<key>|<search>".
 */
package app.ge.mgs.distribucB.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Sia_3_goods_ad extends ArrayAdapter<Goods1>  implements Filterable{

    private Context context;
    /**
     * Rows currently shown, read by getCount, getItem and getItemId. publishResults replaces it,
     * so after a filter it no longer refers to the list passed to the constructor.
     */
    List<Goods1> mGoods1s;
    /**
     * Unfiltered copy taken the first time performFiltering runs and searched by every later
     * filter. It is null until then, and items added to the original list after that are not seen
     * by the filter.
     */
    List<Goods1> mGoods1_sruli;
    private int layout_my;

    /**
     * Display mode set by the caller. Modes 11 to 13, 14, 18, 20 and 22 get their own text in
     * getView, and other values reach only the default branches.
     */
    private int par_1;
    /**
     * Sub-mode read only for modes 14 and 22; the four-argument constructor leaves it at 0.
     */
    private int par_2 = 0;

    /**
     * Both constructors set the decimal separator to '.', so my_Dec can parse back the text it
     * formats whatever the device locale.
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();

    SharedPreferences pref;

    public Sia_3_goods_ad(Context c, List<Goods1> l_goods1_ob, int lm, int i1)
    {
        super(c, lm, l_goods1_ob);

        this.context = c;
        this.mGoods1s = l_goods1_ob;
        layout_my=lm;
        par_1=i1;
        symbols.setDecimalSeparator('.');
    }

    public Sia_3_goods_ad(Context c, List<Goods1> l_goods1_ob, int lm, int i1, int i2)
    {
        super(c, lm, l_goods1_ob);

        this.context = c;
        this.mGoods1s = l_goods1_ob;
        layout_my=lm;
        par_1=i1;
        par_2=i2;
        symbols.setDecimalSeparator('.');
    }

    /**
     * Delegates to ArrayAdapter, which searches the list handed to super, not mGoods1s after a
     * filter has replaced it.
     */
    @Override
    public int getPosition(Goods1 item) {
        return super.getPosition(item);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    @Override
    public int getCount()
    {
        return mGoods1s.size();
    }

    @Override
    public Goods1 getItem(int position)
    {
        return mGoods1s.get(position);
    }

    /**
     * Returns the item's own id, so ids follow items rather than positions.
     */
    @Override
    public long getItemId(int i)
    {
        return mGoods1s.get(i).getId();
    }

    private class ViewHolder
    {
        TextView txt1;
        TextView txt2;
        TextView txt3;
    }


    @Override
    public  View getView(final int position, View view, ViewGroup parent)
    {
        final Sia_3_goods_ad.ViewHolder holder;
        View rowView = view;

        // Inflates only when no recycled row is given. The holder stored as the tag saves repeated
        // findViewById calls when a row is reused.
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layout_my, null);

            holder = new ViewHolder();

            holder.txt1 = (TextView) rowView.findViewById(R.id.txt_1);
            holder.txt2 = (TextView) rowView.findViewById(R.id.txt_2);
            holder.txt3 = (TextView) rowView.findViewById(R.id.txt_3);

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        final  Goods1 l_Goods1 = getItem(position);

        holder.txt1.setText(l_Goods1.getW_name()+" ("+l_Goods1.getBar_code()+")");
        // Line two by mode. In modes 11 to 13 a nonzero entered quantity is shown as stock plus
        // entry equals total. s supplies '+' only for non-negative quantities, because a negative
        // one prints its own minus sign: stock 5 with quantity -2 reads as 5, then -2, then = and
        // 3.
        switch (par_1){
            case 11:
            case 12:
            case 13:
                if(l_Goods1.getRaod() != 0) {
                    String s=(l_Goods1.getRaod()>=0?"+":"");
                    holder.txt2.setText("სულ: " + l_Goods1.getNashti() + s + l_Goods1.getRaod()+"="+(l_Goods1.getNashti() + l_Goods1.getRaod()));
                }
                else  {
                    holder.txt2.setText("ნაშთი: " + l_Goods1.getNashti());
                }

                break;

            case 14:
            case 22:
                // When par_2 is 1, line two adds tanxit to stock, and line three shows the
                // quantity with its quotient by getKuti in brackets, both rounded to one decimal.
                // Otherwise line two shows stock alone and line three adds the quantity to tanxit.
                // An empty string is written for a zero quantity so a recycled row drops its old
                // text.
                if(par_2==1) {
                    holder.txt2.setText("ნაშთი: "+l_Goods1.getNashti()+ (l_Goods1.getTanxit()!=0?" + "+my_Dec(l_Goods1.getTanxit(),1)+" = "+my_Dec(l_Goods1.getTanxit()+l_Goods1.getNashti(),1):""));
                    holder.txt3.setText(l_Goods1.getRaod()!=0?my_Dec(l_Goods1.getRaod(),1)+" ("+my_Dec_St(l_Goods1.getRaod()/l_Goods1.getKuti(),1)+")":"");
                }else{
                    holder.txt2.setText("საწ. ნაშთი: "+l_Goods1.getNashti());
                    holder.txt3.setText( my_Dec(l_Goods1.getTanxit(),1)+(l_Goods1.getRaod()!=0?" + "+my_Dec(l_Goods1.getRaod(),1)+" = "+my_Dec(l_Goods1.getTanxit()+l_Goods1.getRaod(),1):""));
                }

                break;
            case 18:
                holder.txt2.setText("გაწერილი: " + l_Goods1.getNashti());
                break;

            case 20:
                // Mode 20 shows stock minus quantity after one-decimal rounding, e.g. 10 and 3
                // give "10.0-3.0=7.0". When the quantity is 0 only the stock is shown.
                holder.txt2.setText(my_Dec(l_Goods1.getNashti(),1)+
                        (l_Goods1.getRaod()==0?"":"-"+my_Dec(l_Goods1.getRaod(),1)+"="+my_Dec(l_Goods1.getNashti()-l_Goods1.getRaod(),1)));
                break;

        }
        // Line three for modes 11 to 13: stock plus quantity is rounded to two decimals. If that
        // is nonzero, it is shown times the current price (when a quantity was entered) or the
        // list price, equal to tanxit; otherwise only the list price is shown.
        if(par_1>10 && par_1<14){
            double k=my_Dec(l_Goods1.getRaod()+l_Goods1.getNashti(),2);
            if(k!=0){
                holder.txt3.setText(k + " x " + (l_Goods1.getRaod() != 0 ? l_Goods1.getCur_price() : l_Goods1.getPrice()) + " = " + l_Goods1.getTanxit());
            }
            else {
                holder.txt3.setText("" + l_Goods1.getPrice());
            }
        }
        else
        {
            // Other modes: 20 shows stock value and, after a slash, tanxit. 22 keeps what the
            // first switch wrote. Every remaining mode, 14 included, writes line three again as
            // quantity times current price or the plain price.
            switch (par_1) {
                case 20:
                   holder.txt3.setText(my_Dec(l_Goods1.getNashti()*l_Goods1.getPrice(),1)+(l_Goods1.getRaod()==0?"":" / "+my_Dec(l_Goods1.getTanxit(),1)));
                   break;
                case 22:
                   break;
                default:
                    if(l_Goods1.getRaod()>0) {
                        holder.txt3.setText(l_Goods1.getRaod() + " x " + l_Goods1.getCur_price() + " = " + l_Goods1.getTanxit());
                    }
                    else {
                        holder.txt3.setText("" + l_Goods1.getPrice());
                    }
            }
        }
        // Local copy of the quantity, used only by the colouring below.
        double raod=0;
        try {
            raod=l_Goods1.getRaod();
        }catch (Exception ex){raod=0;}

        // The name is bold when getRsge is positive; the else branch resets a recycled row that
        // was bold.
        if(l_Goods1.getRsge()>0){
            holder.txt1.setTypeface(null, Typeface.BOLD);
        }else{
            holder.txt1.setTypeface(null, Typeface.NORMAL);
        }

        int kolo=0;

        // Tint precedence: a negative status1 gives translucent red, then any nonzero quantity
        // gives translucent green, then positive stock gives yellow, but only in modes 11 to 13.
        // Everything else is opaque white, which also clears a recycled row's colour.
        if(l_Goods1.getStatus1()<0)
            kolo=Color.argb(100,255,6,72);
        else if(raod!=0)
            kolo=Color.argb(100,6,255,72);
         else if(l_Goods1.getNashti()>0)
            if(par_1>10 && par_1<14)
                kolo=Color.argb(255,255,255,0);
            else
                kolo=Color.argb(255,255,255,255);
        else
            kolo=Color.argb(255,255,255,255);

        rowView.setBackgroundColor(kolo);

        return rowView;
    }


    /**
     * Rounds x to i decimals by formatting with the pattern "0." plus i zeros and parsing the text
     * back. DecimalFormat's default half-even rounding applies, e.g. 7.25 with i=1 gives "7.2" and
     * so 7.2.
     */
    public Double my_Dec(Double x, int i){
        String f="0.";
        for (Integer kv=1;kv<=i;kv++)
            f+="0";

        DecimalFormat df= new DecimalFormat(f,symbols);
        return (new Double(df.format(x)));
    }

    /**
     * Same rounding as my_Dec, but returns the formatted text, so trailing zeros stay, e.g. 3 with
     * i=1 gives "3.0".
     */
    public String my_Dec_St(Double x, int i){
        String f="0.";
        for (Integer kv=1;kv<=i;kv++)
            f+="0";

        DecimalFormat df= new DecimalFormat(f,symbols);
        return (df.format(x));
    }

    @Override
    public Filter getFilter() {
        return new Filter(){

            // Runs on the UI thread with what performFiltering returned. Swapping mGoods1s and
            // notifying is what makes the list show the subset.
            @Override
            protected void publishResults(CharSequence ch_s, Filter.FilterResults filterResults) {
                mGoods1s=(ArrayList<Goods1>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence ch_s) {
                Filter.FilterResults fr = new Filter.FilterResults();
                List<Goods1> filterredGoods1 = new ArrayList<>();
                String fl_s="";

                if(mGoods1_sruli==null){
                    mGoods1_sruli = new ArrayList<>(mGoods1s);
                }

                if(ch_s==null || ch_s.length()==0) {
                    fr.count=mGoods1_sruli.size();
                    fr.values = mGoods1_sruli;
                }else{

                    Locale curLocale= Locale.getDefault();
                    // Lowercasing happens before the split, so the search text is compared in
                    // lowercase with the lowercased item text. A missing '|' makes sArray[1]
                    // throw, and a non-numeric key part makes the Integer parse throw.
                    String constraint = ch_s.toString().toLowerCase(curLocale);

                    // constraint format: "<key_pj>|<search text>", key_pj 0 means any
                    String[] sArray = constraint.split("\\|",2);


                    Integer fl= new Integer(sArray[0]);

                    fl_s=sArray[1];

                    // With search text, an item is kept when its "barcode name" text contains the
                    // text and, unless the key is 0, its key_pj equals the key. For example,
                    // "3|milk" keeps only key-3 items whose text contains "milk".
                    if(fl_s!=null && fl_s.length()!=0){
                        for (int i = 0; i < mGoods1_sruli.size(); i++) {
                            Goods1 l_Goods1 = mGoods1_sruli.get(i);
                            if((l_Goods1.getBar_code()+ " " + l_Goods1.getW_name()).toLowerCase(curLocale).contains(fl_s))

                            if(fl==0)
                                filterredGoods1.add(l_Goods1);
                            else if(l_Goods1.getKey_pj() == fl)
                                filterredGoods1.add(l_Goods1);
                        }
                        fr.count=filterredGoods1.size();
                        fr.values = filterredGoods1;
                    }else
                    {
                        // Empty search text: key 0 returns the whole snapshot, and any other key
                        // keeps only items with that key_pj.
                        if(fl==0) {
                            fr.count = mGoods1_sruli.size();
                            fr.values = mGoods1_sruli;
                        }else{
                            for (int i = 0; i < mGoods1_sruli.size(); i++) {
                                Goods1 l_Goods1 = mGoods1_sruli.get(i);
                                if (l_Goods1.getKey_pj() == fl)
                                    filterredGoods1.add(l_Goods1);
                            }
                            fr.count = filterredGoods1.size();
                            fr.values = filterredGoods1;
                        }
                    }
                }
                return fr;
            }
        };
    }

}

/*
 * Renders Cur_zedd_ob records in a layout chosen by the caller. Each row shows a heading with
 * number and date, the buyer name with getBuyer_tin in brackets, the address, and the amount and
 * paid sums with two decimals. Rows whose getRsge is positive are coloured by getKrqt and
 * getStatus1, and all others stay white. There is no filtering, so the rows are exactly the list
 * passed in.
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

public class Zedds_ad extends ArrayAdapter<Cur_zedd_ob> {

    private Context context;
    List<Cur_zedd_ob> mCur_zedd_obs;
    private int layout_my;
    /**
     * Default-locale symbols with '.' forced as the decimal separator, so twoDForm prints e.g.
     * 1234.5 as "1234.50" on any device.
     */
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
    DecimalFormat twoDForm;

    /**
     * Day.month.year pattern with an English locale, shared as one static instance by every
     * adapter.
     */
    private static final SimpleDateFormat dt_Format_ge = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);


    public Zedds_ad(Context c, List<Cur_zedd_ob> l_zedd_ob, int lm)
    {
        super(c, lm, l_zedd_ob);

        this.context = c;
        this.mCur_zedd_obs = l_zedd_ob;
        layout_my=lm;

        symbols.setDecimalSeparator('.');
        twoDForm = new DecimalFormat("0.00",symbols);
    }
    @Override
    public int getCount()
    {
        return mCur_zedd_obs.size();
    }

    @Override
    public Cur_zedd_ob getItem(int position)
    {
        return mCur_zedd_obs.get(position);
    }

    @Override
    public long getItemId(int i)
    {
        // Always 0, so item ids do not identify rows.
        return 0;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder
    {
        TextView zd_txt1;
        TextView zd_txt2;
        TextView zd_txt3;
        TextView zd_txt4;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        final ViewHolder mViewHolder;
        View rowView = view;

        //ტემპლეიტი არ არსებობს ამიტომ ვქმნი რო რიპეიტ არ მოვაგდო ამას
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layout_my, null);

            mViewHolder = new ViewHolder();

            mViewHolder.zd_txt1 = (TextView) rowView.findViewById(R.id.txt_1);
            mViewHolder.zd_txt2 = (TextView) rowView.findViewById(R.id.txt_2);
            mViewHolder.zd_txt3 = (TextView) rowView.findViewById(R.id.txt_3);
            mViewHolder.zd_txt4 = (TextView) rowView.findViewById(R.id.txt_4);
            rowView.setTag(mViewHolder);
        }
        else {
            mViewHolder = (ViewHolder) rowView.getTag();
        }

        final Cur_zedd_ob l_Cur_zedd_ob = getItem(position);

        // "---" stays in place when a getter throws. A null number becomes empty so the length
        // check below can run.
        String zd_nom="---", date="---";

        try {
            zd_nom=l_Cur_zedd_ob.getZd_nom1();
            if(zd_nom==null)
                zd_nom="";
        }catch (Exception e){}

        try {
            date=dt_Format_ge.format(l_Cur_zedd_ob.getDate1());
        }catch (Exception e){}

        // The number appears in the heading only when getTanxit1 is nonzero and the number is not
        // empty. With number 15 the heading reads ზედნ. №15 followed by the date in brackets;
        // otherwise it shows only the date.
        if(l_Cur_zedd_ob.getTanxit1()!=0 && zd_nom.length()!=0)
            mViewHolder.zd_txt1.setText("ზედნ. №"+zd_nom+" ("+date+")");
        else
            mViewHolder.zd_txt1.setText(""+date);
        mViewHolder.zd_txt2.setText(l_Cur_zedd_ob.getBuyer_nm()+" ("+l_Cur_zedd_ob.getBuyer_tin()+")");
        mViewHolder.zd_txt3.setText(l_Cur_zedd_ob.getAddress());
        mViewHolder.zd_txt4.setText("თანხით: "+ twoDForm.format(l_Cur_zedd_ob.getTanxit1())+" გადაიხ.: "+twoDForm.format(l_Cur_zedd_ob.getTanxa1()));

        int status = l_Cur_zedd_ob.getStatus1();
        int krqt = l_Cur_zedd_ob.getKrqt();
        long rs = l_Cur_zedd_ob.getRsge();
        int kolo=Color.argb(255,255,255,255);

        // Precedence for a positive getRsge: krqt 1 gives light blue whatever the status.
        // Otherwise status 1 is yellow, 2 green, -2 red, above 9 blue, and any other status light
        // green. kolo starts white, so records with rsge 0 or less get white, and recycled rows
        // lose their old tint.
        if(rs>0){
            if(krqt==1) {
                kolo = Color.argb(100, 0, 191, 255);
            }
            else if(status==1)
                kolo=Color.argb(100,255,254,15);
            else if(status==2)
                kolo=Color.argb(100,6,255,72);
            else if(status==-2)
                kolo=Color.argb(100,255, 0, 90);
            else if(status>9)
                kolo=Color.argb(100,102, 178, 255);
            else
                kolo=Color.argb(100,178, 255, 102);
        }

        rowView.setBackgroundColor(kolo);

        return rowView;
    }

}

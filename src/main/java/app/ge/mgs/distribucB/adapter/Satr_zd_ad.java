/*
 * Binds Satransp1 records to a four-line list row and lets the list be narrowed by a text filter.
 * getView takes each record from getItem and fills the four text views held by a ViewHolder cached
 * in the row's tag. It colours the text and backgrounds from the confirmed, corrected and status
 * values. The filter replaces mSatransp1s, the list that getCount and getItem read, with a
 * filtered copy and calls notifyDataSetChanged. A snapshot in mSatransp1_full is kept for
 * restoring the full list. Rows are recycled, so every branch sets each text and colour that
 * another branch could have changed.
 */
package app.ge.mgs.distribucB.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.ge.mgs.distribucB.ob.Satransp1;
import app.ge.mgs.distribucb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Satr_zd_ad extends ArrayAdapter<Satransp1> implements Filterable {
    private Context context;
    private int layout_my;
    private int viewMode;
    /**
     * List that getCount, getItem and getView read. It starts as the list passed to the
     * constructor and is replaced by each filter result.
     */
    List<Satransp1> mSatransp1s;
    /**
     * Null until the first filtering run. After that it is a copy of all records that every later
     * run searches and that an empty constraint brings back.
     */
    List<Satransp1> mSatransp1_full;
    /**
     * Shared by all instances. It writes the record date as zero-padded two-digit day and month,
     * then the four-digit year, joined by dots.
     */
    private static final SimpleDateFormat dt_Format_ge = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

    public Satr_zd_ad(Context context, List<Satransp1> sts_a, int resource, int viewMode_in) {
        super(context, resource, sts_a);
        this.context = context;
        this.mSatransp1s = sts_a;
        this.layout_my = resource;
        this.viewMode = viewMode_in;
    }

    /**
     * Counts the current, possibly filtered, list rather than the list the superclass was built
     * with.
     */
    public int getCount() {
        return mSatransp1s.size();
    }

    public Satransp1 getItem(int position) {
        return mSatransp1s.get(position);
    }

    /**
     * Returns 0 for every position, so the ids do not tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        TextView zd_txt1;
        TextView zd_txt2;
        TextView zd_txt3;
        TextView zd_txt4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A row is inflated only when there is no recycled view. Its four text views are looked up
        // once and stored in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layout_my, null);
            holder = new ViewHolder();
            holder.zd_txt1 = convertView.findViewById(R.id.txt_1);
            holder.zd_txt2 = convertView.findViewById(R.id.txt_2);
            holder.zd_txt3 = convertView.findViewById(R.id.txt_3);
            holder.zd_txt4 = convertView.findViewById(R.id.txt_4);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Satransp1 ss1 = getItem(position);
        String DateI_ge="";
        String zd_nom_s="";
        // If the getter throws, "---" stands in for the number, so one bad record does not stop
        // the row from drawing.
        try {
            zd_nom_s=ss1.getZd_nom1();
        } catch (Exception ignored) {
            zd_nom_s="---";
        }
        // Any exception while reading or formatting the date, such as a missing date, shows "---"
        // instead.
        try {
            DateI_ge=dt_Format_ge.format(ss1.getDate1());
        } catch (Exception ignored) {
            DateI_ge="---";
        }

        String txt_s="";
        try {
            txt_s="ზედნ. №"+ zd_nom_s;
        } catch (Exception ignored) {      }
        try {
            txt_s=txt_s+ " ("+DateI_ge+")";
        } catch (Exception ignored) {      }


        // A positive confirmed1 adds one suffix, a negative one adds another, and zero adds none.
        // The same three cases choose the first line's background further down.
        if (ss1.getConfirmed1()<0){
            txt_s=txt_s+"-უარყოფ.";
        }else if (ss1.getConfirmed1()>0){
            txt_s=txt_s+"-დადასტ.";
        }
        holder.zd_txt1.setText(txt_s);


        // viewMode 10 uses its own label for the person line. Other modes use the driver-and-car
        // wording when type1 is 1 or 4, and the buyer wording for any other type.
        if (viewMode==10){
            holder.zd_txt2.setText( "გამყ.: " + ss1.getDr_nm1() + " (" + ss1.getDr_sn1() + ")") ;
            holder.zd_txt3.setText("მისამ: "+ss1.getCar1()) ;

        }else {
            if ((ss1.getType1()!=4) && (ss1.getType1()!=1)) {
                holder.zd_txt2.setText("მყიდვ.: " + ss1.getDr_nm1() + " (" + ss1.getDr_sn1() + ")");
                holder.zd_txt3.setText("მისამ: " + ss1.getCar1());

            }else {
                holder.zd_txt2.setText("მძღ.: " + ss1.getDr_nm1() + " (" + ss1.getDr_sn1() + ")");
                holder.zd_txt3.setText("მანქანა: " + ss1.getCar1());

            }
        }

        holder.zd_txt4.setText("თანხით: " + ss1.getTanxit1());

        //---------------------background and font
        if ((ss1.getCorrected1() > 0) && (ss1.getStatus1() > 0)) {
            // Red text marks a record whose corrected1 and status1 are both above zero. Every
            // other record gets black, which also clears red left on a recycled row.
            holder.zd_txt1.setTextColor(Color.argb(255, 255, 100, 100));
            holder.zd_txt2.setTextColor(Color.argb(255, 255, 100, 100));
            holder.zd_txt3.setTextColor(Color.argb(255, 255, 100, 100));
            holder.zd_txt4.setTextColor(Color.argb(255, 255, 100, 100));
        } else {
            holder.zd_txt1.setTextColor(Color.argb(255, 0, 0, 0));
            holder.zd_txt2.setTextColor(Color.argb(255, 0, 0, 0));
            holder.zd_txt3.setTextColor(Color.argb(255, 0, 0, 0));
            holder.zd_txt4.setTextColor(Color.argb(255, 0, 0, 0));

        }

        // Only the first line gets a background from confirmed1: opaque red for negative, opaque
        // green for positive and transparent for zero.
        if (ss1.getConfirmed1()<0){
            holder.zd_txt1.setBackgroundColor(Color.argb(255,255, 0, 90));
        } else if (ss1.getConfirmed1()>0) {
            holder.zd_txt1.setBackgroundColor(Color.argb(255, 6, 255, 72));
        } else {
            holder.zd_txt1.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }


        // The row background defaults to opaque white. Status1 values 1, 2 and -2 replace it with
        // translucent yellow, green and red at alpha 100 of 255. Any other status keeps white.
        int col=Color.argb(255, 255, 255, 255);
        if (ss1.getStatus1()==1) {
            col=Color.argb(100, 255, 254, 15);
        } else if (ss1.getStatus1()==2) {
            col=Color.argb(100, 6, 255, 72);
        } else if (ss1.getStatus1()==-2) {
            col=Color.argb(100, 255, 0, 90);
        }
        convertView.setBackgroundColor(col);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. The cast holds because performFiltering returns either
                // the snapshot or a new result list, and both are ArrayLists.
                mSatransp1s = (ArrayList<Satransp1>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Satransp1> filteredList = new ArrayList<Satransp1>();
                // The snapshot is taken only on the first run, from whichever list is current
                // then. Every later run searches this copy, not the displayed list.
                if (mSatransp1_full == null)
                    mSatransp1_full = new ArrayList<Satransp1>(mSatransp1s);

                // Null or empty text returns the snapshot itself, which restores every record.
                if (constraint == null || constraint.length() == 0) {
                    results.count = mSatransp1_full.size();
                    results.values = mSatransp1_full;
                } else {
                    final Locale locale = Locale.getDefault();
                    String filterPatternlocal = constraint.toString().toLowerCase(locale);
                for (int i = 0; i < mSatransp1_full.size(); i++) {
                    Satransp1 satransp = mSatransp1_full.get(i);
                    // Matches against the name and surname joined by a space, both lowercased in
                    // the default locale. For example, name "ab" and surname "cd" give "ab cd",
                    // which the filter text "B C" matches.
                    String wh_s = satransp.getDr_nm1() + " " + satransp.getDr_sn1();
                    wh_s=wh_s.toLowerCase(locale);
                    if (wh_s.contains(filterPatternlocal)) {
                        filteredList.add(satransp);
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            }
                return results;
            }
        };
    }





}

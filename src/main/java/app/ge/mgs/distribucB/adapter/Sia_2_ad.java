/*
 * Lists List_mk_ob entries as two-line rows, with the entry's toString text above its getVali
 * amount, and filters them by that text. getCount, getItem and getItemId read list_mk_obs_fl,
 * which publishResults replaces before calling notifyDataSetChanged. list_mk_obs_all holds the
 * full snapshot taken on the first filtering run, and an empty constraint restores it.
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

import app.ge.mgs.distribucB.ob.List_mk_ob;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Sia_2_ad extends ArrayAdapter<List_mk_ob> implements Filterable {
    private Context context;
    private int layout_my;
    /**
     * Displayed list. It is the constructor's list until a filter result replaces it.
     */
    List<List_mk_ob> list_mk_obs_fl;
    List<List_mk_ob> list_mk_obs_all;
    /**
     * Prints at most four decimals and drops trailing zeros, using the default locale's separator.
     * For example, 2.0 shows as "2", 12.5 as "12.5" and 3.14159 as "3.1416".
     */
    DecimalFormat twoDForm;
    public Sia_2_ad(Context context, List<List_mk_ob> list_mk_obs_in) {
        super(context,  R.layout.lst_4, list_mk_obs_in);
        this.context = context;
        this.list_mk_obs_fl = list_mk_obs_in;
        this.layout_my = R.layout.lst_2;
        DecimalFormatSymbols semi =DecimalFormatSymbols.getInstance();
        twoDForm = new DecimalFormat("0.####",semi);
    }

    public int getCount() {
        return list_mk_obs_fl.size();
    }

    public List_mk_ob getItem(int position) {
        return list_mk_obs_fl.get(position);
    }

    public long getItemId(int position) {
        // Uses the entry's own ID, so ids survive the position changes caused by filtering.
        return list_mk_obs_fl.get(position).getID();
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    private class ViewHolder {
        TextView txt1;
        TextView txt2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up the two text views only for new rows. Recycled rows take their
        // holder from the tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layout_my, null);
            holder = new ViewHolder();
            holder.txt1 = convertView.findViewById(R.id.txt_1);
            holder.txt2 = convertView.findViewById(R.id.txt_2);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        List_mk_ob li_mk = getItem(position);

        // The first line is toString, the same text the filter searches, so what the user types
        // matches what is shown.
        holder.txt1.setText(li_mk.toString());
        holder.txt2.setText(twoDForm.format(li_mk.getVali()));

        int col;
        // Opaque white when getEnb1 is 1, translucent red otherwise. Both branches set a colour,
        // so recycled rows are always repainted.
        if (li_mk.getEnb1() == 1) {
            col = Color.argb(255, 255, 255, 255);
        } else {
            col = Color.argb(100, 255, 6, 72);
        }
        convertView.setBackgroundColor(col);


        return convertView;
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                list_mk_obs_fl = (ArrayList<List_mk_ob>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<List_mk_ob> filteredList = new ArrayList<>();
                // Copies the displayed list once, on the first run. Later runs search this copy.
                if (list_mk_obs_all == null) {
                    list_mk_obs_all = new ArrayList<>(list_mk_obs_fl);
                }

                // Null or empty text returns the whole snapshot.
                if (constraint == null || constraint.length() == 0) {
                    results.count = list_mk_obs_all.size();
                    results.values = list_mk_obs_all;
                } else {
                    final Locale locale = Locale.getDefault();
                    String filterPatternlocal = constraint.toString().toLowerCase(locale);
                    for (int i = 0; i < (list_mk_obs_all.size()); i++) {
                        List_mk_ob tc = list_mk_obs_all.get(i);
                        // Lowercases toString in the default locale and keeps entries containing
                        // the lowercased text. For example, "ST" keeps "Stock" and "last".
                        String wh_s = tc.toString().toLowerCase(locale);
                        if (wh_s.contains(filterPatternlocal)) {
                            filteredList.add(tc);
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

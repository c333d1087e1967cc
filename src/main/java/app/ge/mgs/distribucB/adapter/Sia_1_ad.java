/*
 * Shows List_2_ob entries as one-line rows of their names, shaded by enabled state, and filters
 * them by name. getCount, getItem and getItemId read mList2_obs, which the filter replaces with
 * its result before calling notifyDataSetChanged. mList2_obs_sruli keeps a snapshot of all entries
 * for clearing the filter. The row layout is fixed to lst_1 rather than passed in.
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

import app.ge.mgs.distribucB.ob.List_2_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Sia_1_ad extends ArrayAdapter<List_2_ob> implements Filterable {
    private Context context;
    private int layout_my;
    private int viewMode;
    private boolean flag;
    /**
     * Displayed list. It is the constructor's list at first, then each filter result.
     */
    List<List_2_ob> mList2_obs;
    /**
     * Null until the first filtering run, then a copy of every entry that later runs search and
     * that empty text restores.
     */
    List<List_2_ob> mList2_obs_sruli;
    public Sia_1_ad(Context context, List<List_2_ob> mList2_obs_in, int viewMode, boolean flog_snd) {
        super(context, R.layout.lst_1, mList2_obs_in);
        this.context = context;
        this.mList2_obs = mList2_obs_in;
        this.layout_my= R.layout.lst_1;
        this.viewMode = viewMode;
        flag=flog_snd;
    }

    public int getCount() {
        return mList2_obs.size();
    }

    public List_2_ob getItem(int position) {
        return mList2_obs.get(position);
    }

    /**
     * Uses the entry's own ID, so a row id stays tied to its entry when filtering changes
     * positions.
     */
    public long getItemId(int position) {
        return mList2_obs.get(position).getID();
    }

    private class ViewHolder {
        TextView txt1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows reuse the TextView stored in their tag. Only new rows are inflated and
        // searched.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layout_my, null);
            holder = new ViewHolder();
                holder.txt1 = convertView.findViewById(R.id.txt_1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        List_2_ob snd1 = getItem(position);

        holder.txt1.setText(snd1.getName());

        // The background is opaque white only when getEnb1 is exactly 1. Any other value, 0 or 2
        // alike, gives translucent red. Both cases set a colour, so a recycled row never keeps the
        // old one.
        int col=Color.argb(255, 255, 255, 255);
        if (snd1.getEnb1() != 1) {
            col=Color.argb(100, 255, 6, 72);
        }
        convertView.setBackgroundColor(col);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because both filtering branches return an ArrayList.
                mList2_obs = (ArrayList<List_2_ob>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<List_2_ob> filteredList = new ArrayList<>();
                // The snapshot is taken on the first filtering run only, from the list shown at
                // that moment.
                if (mList2_obs_sruli == null)
                    mList2_obs_sruli = new ArrayList<>(mList2_obs);

                // Null or empty text hands back the whole snapshot.
                if (constraint == null || constraint.length() == 0) {
                    results.count = mList2_obs_sruli.size();
                    results.values = mList2_obs_sruli;
                } else {
                    final Locale locale = Locale.getDefault();
                    String filterPatternlocal = constraint.toString().toLowerCase(locale);
                for (int i = 0; i < (mList2_obs_sruli.size()); i++) {
                    List_2_ob snd = mList2_obs_sruli.get(i);
                    // Case-insensitive substring match on the name in the default locale. For
                    // example, "AR" keeps an entry named "Cart".
                    String wh_s = snd.getName().toLowerCase(locale);
                    if (wh_s.contains(filterPatternlocal)) {
                        filteredList.add(snd);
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

/*
 * Presents List_2_ob entries as one-line rows of their names and filters them by a
 * case-insensitive substring of the name. The private displayed list feeds getCount, getItem and
 * getView. The filter's performFiltering builds matches from a one-time copy of the full list, and
 * publishResults makes those matches the displayed list before triggering a redraw. An empty query
 * brings back the entire copied set.
 */
package app.ge.mgs.distribucB.adapter;

import android.content.Context;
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

public class Momc_kt2_ad extends ArrayAdapter<List_2_ob> implements Filterable {
    private Context mContext;
    private int layout_my;
    /**
     * Current rows; initially the constructor's list, later each published filter result.
     */
    private List<List_2_ob> mList2_obs;
    /**
     * Copy of all entries, created lazily by the first performFiltering call and reused by every
     * later call.
     */
    private List<List_2_ob> mList2_obSruli;

    public Momc_kt2_ad(Context context, List<List_2_ob> objects) {
        super(context, R.layout.lst_1, objects);
        this.mContext = context;
        this.mList2_obs = objects;
        this.layout_my = R.layout.lst_1;
    }

    @Override
    public int getCount() {
        return this.mList2_obs.size();
    }

    @Override
    public List_2_ob getItem(int position) {
        return this.mList2_obs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Id 0 is returned for every position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // The ViewHolder is built and tagged only when a row is inflated, so later binds skip the
        // findViewById lookup.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layout_my, null);
            viewHolder = new ViewHolder();
            viewHolder.txt1 = convertView.findViewById(R.id.txt_1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        List_2_ob List_2_ob = getItem(position);
        viewHolder.txt1.setText(List_2_ob.getName());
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
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // The worker-thread result becomes the row source here, on the UI thread, so count
                // and lookups stay consistent with what is drawn.
                Momc_kt2_ad.this.mList2_obs = (ArrayList) filterResults.values;
                Momc_kt2_ad.this.notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();

                List filteredArrayNames = new ArrayList();
                // Because the copy is made only once, narrowing always starts from all entries.
                // Example: with entries North and South, "th" gives both, and a following "so"
                // gives South.
                if (mList2_obSruli == null) {
                    mList2_obSruli = new ArrayList(mList2_obs);
                }

                // Null or zero-length text republishes the full copy.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = mList2_obSruli.size();
                    filterResults.values = mList2_obSruli;
                } else {
                    Locale locale = Locale.getDefault();
                    // Both the query and each name use the default locale's lowercase form, so the
                    // match ignores case.
                    String string = charSequence.toString().toLowerCase(locale);

                    for (int i = 0; i < mList2_obSruli.size(); i++) {
                        List_2_ob List_2_ob = mList2_obSruli.get(i);

                        String str = List_2_ob.getName().toLowerCase(locale);

                        if (str.contains(string)) {
                            filteredArrayNames.add(List_2_ob);
                        }
                    }

                    filterResults.count = filteredArrayNames.size();
                    filterResults.values = filteredArrayNames;
                }

                return filterResults;
            }
        };
    }

    private class ViewHolder {
        TextView txt1;
    }
}

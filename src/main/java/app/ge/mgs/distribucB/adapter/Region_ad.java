/*
 * Displays Region_ob entries by name, one line per row, and filters them with a case-insensitive
 * substring test on the name. Row count, item lookup and binding all use the displayed list field.
 * The filter narrows a copy of the full list taken on its first run, then publishes the matches as
 * the displayed list and notifies the view. Clearing the query republishes the whole copy.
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

import app.ge.mgs.distribucB.ob.Region_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Region_ad extends ArrayAdapter implements Filterable {
    private Context mContext;
    private int layout_my;
    /**
     * Rows currently shown; replaced by each filter result after construction.
     */
    private List<Region_ob> mRegion_obs;
    /**
     * Complete set, copied from the shown rows the first time performFiltering runs; null before
     * that.
     */
    private List<Region_ob> mRegion_obSruli;


    public Region_ad(Context context, List<Region_ob> region_obs) {
        super(context, R.layout.lst_1, region_obs);
        this.mContext = context;
        this.mRegion_obs = region_obs;
        this.layout_my = R.layout.lst_1;
    }

    @Override
    public int getCount() {
        return this.mRegion_obs.size();
    }

    @Override
    public Region_ob getItem(int position) {
        return this.mRegion_obs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only freshly inflated rows pay for findViewById; reused rows read the holder back from
        // their tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layout_my, null);
            viewHolder = new ViewHolder();
            viewHolder.txt1 = convertView.findViewById(R.id.txt_1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Region_ob region_ob = getItem(position);
        viewHolder.txt1.setText(region_ob.getName());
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
                // Runs on the UI thread, making the computed matches the source for getCount and
                // getItem before the redraw.
                Region_ad.this.mRegion_obs = (ArrayList) filterResults.values;
                Region_ad.this.notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();

                List filteredArrayNames = new ArrayList();
                // Copying only on the first call means each query filters every region, not the
                // last result. Example: with regions Imereti and Kakheti, "et" gives both, and a
                // following "ka" gives Kakheti.
                if (mRegion_obSruli == null) {
                    mRegion_obSruli = new ArrayList(mRegion_obs);
                }

                // An empty or null query publishes the full copy unchanged.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = mRegion_obSruli.size();
                    filterResults.values = mRegion_obSruli;
                } else {

                    Locale locale = Locale.getDefault();
                    // Lowercasing with the default locale on both sides makes "contains" ignore
                    // case.
                    String string = charSequence.toString().toLowerCase(locale);

                    for (int i = 0; i < mRegion_obSruli.size(); i++) {
                        Region_ob region_ob = mRegion_obSruli.get(i);

                        String str = region_ob.getName().toLowerCase(locale);

                        if (str.contains(string)) {
                            filteredArrayNames.add(region_ob);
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

/*
 * Lists Goods_pj_ob items by name in single-line rows and supports narrowing them by a
 * case-insensitive "contains" match on the name. The displayed list backs the count, the item
 * lookup and row binding. The filter computes matches on a worker thread and then installs them as
 * the displayed list before asking the view to refresh. The complete set is copied on the first
 * filter call and serves as the source for every later query.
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

import app.ge.mgs.distribucB.ob.Goods_pj_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Goods_pj_ad extends ArrayAdapter<Goods_pj_ob> implements Filterable {
    private Context context;
    private int layout_my;
    /**
     * Backs getCount, getItem and getView; it begins as the list passed in and is overwritten by
     * whatever the filter publishes.
     */
    List<Goods_pj_ob> mGoods_pj_obList;
    /**
     * Stays null until the first filter call and then holds a separate copy of everything shown at
     * that time; later edits to the original list are not reflected here.
     */
    List<Goods_pj_ob> mGoods_pj_sruli;

    public Goods_pj_ad(Context context, List<Goods_pj_ob> goods_pj_obs) {
        super(context, R.layout.lst_1, goods_pj_obs);
        this.context = context;
        this.mGoods_pj_obList = goods_pj_obs;
        this.layout_my = R.layout.lst_1;
    }

    @Override
    public int getCount() {
        return this.mGoods_pj_obList.size();
    }

    @Override
    public Goods_pj_ob getItem(int position) {
        return this.mGoods_pj_obList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All positions return id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflation and the txt_1 lookup happen only for a new row; reused rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layout_my, null);
            viewHolder = new ViewHolder();
            viewHolder.txt1 = (TextView) convertView.findViewById(R.id.txt_1);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Goods_pj_ob goods_pj_ob = getItem(position);
        viewHolder.txt1.setText(goods_pj_ob.getName());
        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public Filter getFilter() {
        return new Filter() {
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Called on the UI thread with the list from performFiltering, which then drives
                // getCount and getItem until the next filter.
                Goods_pj_ad.this.mGoods_pj_obList = (ArrayList) filterResults.values;
                Goods_pj_ad.this.notifyDataSetChanged();
            }

            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();

                List filteredArrayNames = new ArrayList();
                // Only the first call copies the current list, so queries always search the
                // complete set. For example, names Tea, Tin and Cup with query "t" give Tea and
                // Tin, and a later query "c" still finds Cup.
                if (mGoods_pj_sruli == null) {
                    mGoods_pj_sruli = new ArrayList(Goods_pj_ad.this.mGoods_pj_obList);
                }

                // No query text means no narrowing, and the whole snapshot is published.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = mGoods_pj_sruli.size();
                    filterResults.values = mGoods_pj_sruli;

                } else {
                    Locale locale = Locale.getDefault();
                    // Lowercasing both sides with the default locale makes the contains test
                    // case-insensitive.
                    String string = charSequence.toString().toLowerCase(locale);

                    for (int i = 0; i < mGoods_pj_sruli.size(); i++) {
                        Goods_pj_ob goods_pj_ob = mGoods_pj_sruli.get(i);

                        String str = goods_pj_ob.getName().toLowerCase(locale);

                        if (str.contains(string)) {
                            filteredArrayNames.add(goods_pj_ob);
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

/*
 * Shows Goods_dg_ob items as single-line rows holding each item's name, and lets the list be
 * narrowed by a case-insensitive substring search on that name. getCount, getItem and getView all
 * read one displayed list. The filter swaps that list for its result and calls
 * notifyDataSetChanged so the view redraws. The first filtering pass copies the displayed list
 * into a second field, and every later pass works from that copy rather than from what is
 * currently shown, including an empty query that restores all items.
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

import app.ge.mgs.distribucB.ob.Goods_dg_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Goods_dg_ad extends ArrayAdapter<Goods_dg_ob> implements Filterable {
    private Context context;
    private int layout_my;
    /**
     * The list read by getCount, getItem and getView; it starts as the constructor's list and is
     * replaced by each filter result.
     */
    List<Goods_dg_ob> mGoods_dg_obList;
    /**
     * Full copy made on the first filtering pass and null until then; as a separate ArrayList it
     * does not see later changes to the constructor's list.
     */
    List<Goods_dg_ob> mGoods_dg_sruli;

    public Goods_dg_ad(Context context, List<Goods_dg_ob> goods_dg_obs) {
        super(context, R.layout.lst_1, goods_dg_obs);
        this.context = context;
        this.mGoods_dg_obList = goods_dg_obs;
        this.layout_my = R.layout.lst_1;
    }

    @Override
    public int getCount() {
        return this.mGoods_dg_obList.size();
    }

    @Override
    public Goods_dg_ob getItem(int position) {
        return this.mGoods_dg_obList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layout_my, null);
            viewHolder = new ViewHolder();
            viewHolder.txt1 = (TextView) convertView.findViewById(R.id.txt_1);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Goods_dg_ob goods_dg_ob = getItem(position);
        viewHolder.txt1.setText(goods_dg_ob.getName());
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public Filter getFilter() {
        return new Filter() {
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Runs on the UI thread after performFiltering; the result list itself becomes the
                // displayed list, so getCount and getItem follow its size at once.
                Goods_dg_ad.this.mGoods_dg_obList = (ArrayList) filterResults.values;
                Goods_dg_ad.this.notifyDataSetChanged();
            }

            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();

                List filteredArrayNames = new ArrayList();
                // The snapshot is taken once, on the filter's worker thread, from whatever is
                // shown at that moment, so each query narrows the full set and not the previous
                // result. Example: with items A, Ab and B, the query "b" gives Ab and B, and a
                // following query "a" gives A and Ab.
                if (mGoods_dg_sruli == null) {
                    mGoods_dg_sruli = new ArrayList(Goods_dg_ad.this.mGoods_dg_obList);
                }

                // A null or empty query returns the snapshot itself, which shows every item again.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = mGoods_dg_sruli.size();
                    filterResults.values = mGoods_dg_sruli;
                } else {
                    Locale locale = Locale.getDefault();
                    // The query and each name are lowercased with the same default locale, so a
                    // name matches when it contains the query anywhere, regardless of case.
                    String string = charSequence.toString().toLowerCase(locale);

                    for (int i = 0; i < mGoods_dg_sruli.size(); i++) {
                        Goods_dg_ob goods_dg_ob = mGoods_dg_sruli.get(i);

                        String str = goods_dg_ob.getName().toLowerCase(locale);

                        if (str.contains(string)) {
                            filteredArrayNames.add(goods_dg_ob);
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

/*
 * Shows List_4_ob items in the fixed lst_4 layout with four text fields per row. Enabled items
 * (getEnb1 equal to 1) get a white background and all others a translucent red one. getCount and
 * getItem read mList_4_obs_fl, which the filter replaces with its result. mList_4_ob_all is a full
 * copy taken on the first filter run and searched by every later run, matching the lowercased
 * constraint against getTxt_1.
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

import app.ge.mgs.distribucB.ob.List_4_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Sia_4_ad extends ArrayAdapter<List_4_ob>  implements Filterable {

    private Context context;
    /**
     * Rows shown; starts as the list given to the constructor and is replaced by each
     * publishResults.
     */
    List<List_4_ob> mList_4_obs_fl;
    /**
     * Snapshot of the rows at the first filtering. It is null until then, so later additions to
     * the original list are not seen by the filter.
     */
    List<List_4_ob> mList_4_ob_all;

    private int layout_my;

    public Sia_4_ad(Context c, List<List_4_ob> l_l_4_ob)
    {
        super(c, R.layout.lst_4, l_l_4_ob);
        this.context = c;
        this.mList_4_obs_fl = l_l_4_ob;
        layout_my =R.layout.lst_4;
    }
    @Override
    public int getCount()
    {
        return mList_4_obs_fl.size();
    }

    @Override
    public List_4_ob getItem(int position)
    {
        return mList_4_obs_fl.get(position);
    }

    @Override
    public long getItemId(int i)
    {
        return mList_4_obs_fl.get(i).getID();
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder
    {
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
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

            // The holder's first field is bound to R.id.txt_2 and its second to R.id.txt_1, so
            // getTxt_1 appears in the txt_2 view and getTxt_2 in the txt_1 view.
            mViewHolder.txt1 = (TextView) rowView.findViewById(R.id.txt_2);
            mViewHolder.txt2 = (TextView) rowView.findViewById(R.id.txt_1);
            mViewHolder.txt3 = (TextView) rowView.findViewById(R.id.txt_3);
            mViewHolder.txt4 = (TextView) rowView.findViewById(R.id.txt_4);
            rowView.setTag(mViewHolder);
        }
        else {
            mViewHolder = (ViewHolder) rowView.getTag();
        }

        final List_4_ob mList_4_ob = getItem(position);

        mViewHolder.txt1.setText(mList_4_ob.getTxt_1());
        mViewHolder.txt2.setText(mList_4_ob.getTxt_2());
        mViewHolder.txt3.setText(mList_4_ob.getTxt_3());
        mViewHolder.txt4.setText(mList_4_ob.getTxt_4());

        int kolo=0;

        // Only an exact 1 counts as enabled; every other value tints the row. Both branches set a
        // colour, so a recycled row never keeps an old one.
        if(mList_4_ob.getEnb1() == 1)
            kolo=Color.argb(255,255,255,255);
        else
            kolo=Color.argb(100,255,6,72);

        rowView.setBackgroundColor(kolo);

        return rowView;
    }


    @Override
    public Filter getFilter() {
        return new Filter(){

            @Override
            protected void publishResults(CharSequence ch_s, Filter.FilterResults filterResults) {
                mList_4_obs_fl=(ArrayList<List_4_ob>) filterResults.values;
                notifyDataSetChanged();

            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence ch_s) {
                Filter.FilterResults fr = new Filter.FilterResults();
                List<List_4_ob> filteredList = new ArrayList<>();

                // The copy is made once, before any subset replaces mList_4_obs_fl, so clearing
                // the filter brings every row back.
                if(mList_4_ob_all==null){
                    mList_4_ob_all = new ArrayList<>(mList_4_obs_fl);
                }

                if(ch_s==null || ch_s.length()==0) {
                    fr.count = mList_4_ob_all.size();
                    fr.values = mList_4_ob_all;
                }else{

                    // Plain substring match of the whole lowercased constraint against getTxt_1
                    // only, e.g. "ab" keeps "Abc" and "cAB". No key prefix is parsed here, unlike
                    // the goods filter.
                    Locale curLocale= Locale.getDefault();
                    String constraint = ch_s.toString().toLowerCase(curLocale);
                    for (int i = 0; i < mList_4_ob_all.size(); i++) {
                        List_4_ob l_List_4_ob = mList_4_ob_all.get(i);

                        if(l_List_4_ob.getTxt_1().toLowerCase(curLocale).contains(constraint)  )
                            filteredList.add(l_List_4_ob);
                    }
                    fr.count=filteredList.size();
                    fr.values = filteredList;
                }
                return fr;
            }
        };
    }


}

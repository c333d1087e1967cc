/*
 * Shows client records in a four-line row and filters them by a compound query made of search
 * words, a region key and a debt check. getView binds rows from the displayed list and tints each
 * row by the client's dgg value. The filter snapshots the displayed list once, tests each snapshot
 * entry against every query, and publishes the matches as the new displayed list. Which client
 * text the words are matched against depends on an int read from shared preferences on every
 * query.
 */
package app.ge.mgs.distribucB.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;
import java.util.List;

public class Klients_ad extends ArrayAdapter<Klient_ob>  implements Filterable {
    private Context context;
    private int layout_my;
    /**
     * Row source for getCount, getItem and getView; the base ArrayAdapter gets no list, so rows
     * come only from this field, which the filter replaces with each result.
     */
    public List<Klient_ob> mKlient_obList;
    /**
     * Full set copied on the first filtering pass and null before that.
     */
    public List<Klient_ob> mKlients_sruli ;

    public Klients_ad(Context context, List<Klient_ob> klient_obs) {
        super(context, R.layout.lst_4);
        this.context = context;
        this.mKlient_obList = klient_obs;
        this.layout_my = R.layout.lst_4;
    }

    @Override
    public int getCount() {
        return this.mKlient_obList.size();
    }

    @Override
    public Klient_ob getItem(int position) {
        return this.mKlient_obList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layout_my, null);
            viewHolder = new ViewHolder();

            viewHolder.txt1 = (TextView) convertView.findViewById(R.id.txt_1);
            viewHolder.txt2 = (TextView) convertView.findViewById(R.id.txt_2);
            viewHolder.txt3 = (TextView) convertView.findViewById(R.id.txt_3);
            viewHolder.txt4 = (TextView) convertView.findViewById(R.id.txt_4);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Klient_ob klient_ob = getItem(position);
        // Lines show region and kt2 names with key_rl, then the object name with sn-ID, then a
        // labelled address, then a labelled vali on a fixed translucent pink background.
        viewHolder.txt1.setText(klient_ob.getName_rg() + " (" + klient_ob.getName_kt2() + ") - " + klient_ob.getKey_rl());
        viewHolder.txt2.setText(klient_ob.getName_ob() + " (" + klient_ob.getSn() + "-" + klient_ob.getID() + ")");
        viewHolder.txt3.setText("მის.: " + klient_ob.getAdrress());
        viewHolder.txt4.setText("ვალი: " + klient_ob.getVali());
        viewHolder.txt4.setBackgroundColor(Color.argb(100, 255, 100, 100));
        
        // The background is set on every bind, not only on inflate, so a recycled row never keeps
        // the previous client's tint: dgg 2 gives translucent green, -2 translucent red, and any
        // other value opaque white.
        int dgg = klient_ob.getDgg();
        int row_clr = Color.argb(255, 255, 255, 255);
        if(dgg == 2) {
            row_clr = Color.argb(100, 6, 255, 72);
        }
        else if(dgg == -2){
            row_clr = Color.argb(100, 255, 0, 90);
        }


        convertView.setBackgroundColor(row_clr);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public Filter getFilter() {
        return new Filter() {
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                Klients_ad.this.mKlient_obList = (ArrayList) filterResults.values;
                Klients_ad.this.notifyDataSetChanged();
            }

            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();

                // Taken once from the list shown at that moment, so every later query searches the
                // full set rather than the previous result.
                if (mKlients_sruli == null) {
                    mKlients_sruli = new ArrayList(mKlient_obList);
                }

                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = mKlients_sruli.size();
                    filterResults.values = mKlients_sruli;
                } else {
                    // Lowercased with the default locale. The constraint needs two '|' separators
                    // so that the third split part exists, and the limit of 3 keeps any further
                    // '|' inside the search words.
                    String string = charSequence.toString().toLowerCase();

                    // constraint format: debt flag|region key|search words
                    String[] strarray = string.split("\\|", 3);

                    String fltstr = "";
                    if(strarray[2] != null && strarray[2].length() != 0){
                        fltstr = strarray[2];
                    }

                    // A part that does not parse as an integer, such as an empty string, leaves
                    // its key at 0, and a key of 0 or below turns that check off.
                    int key_rl = 0;
                    try {
                        key_rl = new Integer(strarray[0]);
                    } catch (Exception e) {
                    }

                    int key_rg = 0;
                    try {
                        key_rg = new Integer(strarray[1]);
                    } catch (Exception e) {
                    }

                    // Read on the worker thread for each query, so a changed setting applies from
                    // the next query on; an unset value gives variant 1.
                    SharedPreferences sharedPreferences =
                            context.getApplicationContext()
                                    .getSharedPreferences("My_settings", Context.MODE_PRIVATE);

                    int filter_variant = 1;
                    try {
                        filter_variant = sharedPreferences.getInt("flt_vrt", 1);
                    }
                    catch (Exception e){
                        filter_variant = 1;
                    }

                    List filteredArrayNames = new ArrayList();
                    for (int i = 0; i < mKlients_sruli.size(); i++) {
                        Klient_ob klient_ob = mKlients_sruli.get(i);

                        // Variant 1 matches against the object name, sn and ID joined by spaces;
                        // any other variant matches against the address.
                        String vertikaluri = "";
                        if(filter_variant == 1) {
                            vertikaluri = klient_ob.getName_ob() + " " + klient_ob.getSn() + " " + klient_ob.getID();
                        }
                        else {
                            vertikaluri = klient_ob.getAdrress();
                        }

                        boolean flt_box = true;

                        // Every space-separated word must occur in the lowercased text, in any
                        // order. An empty word, from empty search text or a double space, always
                        // matches because every string contains the empty string. Example: "1|3|ab
                        // 12" keeps a client whose text holds both "ab" and "12", whose region key
                        // is 3 and whose vali is at least 0.05 away from zero.
                        for (String str : fltstr.split(" ")) {
                            if (!vertikaluri.toLowerCase().contains(str)) {
                                flt_box = false;
                                break;
                            }
                        }

                        if (flt_box && key_rg > 0) {
                            if (klient_ob.getKey_rg() != key_rg) {
                                flt_box = false;
                            }
                        }

                        // With a positive first key, clients whose vali is within 0.05 of zero are
                        // dropped, so only balances in either direction remain; vali -0.04 is
                        // dropped and -0.06 is kept.
                        if (flt_box && key_rl > 0) {
                            if (Math.abs(klient_ob.getVali()) < 0.05) {
                                flt_box = false;
                            }
                        }

                        if (flt_box) {
                            filteredArrayNames.add(klient_ob);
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
        TextView txt2;
        TextView txt3;
        TextView txt4;
    }
}

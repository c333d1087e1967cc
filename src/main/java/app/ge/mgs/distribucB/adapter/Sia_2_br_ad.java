/*
 * Shows List_mk_ob entries as two-line detail rows whose labels and fields depend on mode, with no
 * filtering. getCount, getItem and getItemId read the list passed in. Every amount goes through
 * twoDForm, which prints at most four decimals and drops trailing zeros.
 */
package app.ge.mgs.distribucB.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ge.mgs.distribucB.ob.List_mk_ob;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class Sia_2_br_ad extends ArrayAdapter<List_mk_ob> {
    private Context context;
    private int layout_my;
    List<List_mk_ob> list_mk_obs_fl;
    DecimalFormat twoDForm;
    /**
     * Chooses the row wording in getView: 1, 2, or any other value for the third form.
     */
    int mode;
    public Sia_2_br_ad(Context context, List<List_mk_ob> list_mk_obs_in, int mode) {
        super(context,  R.layout.lst_4, list_mk_obs_in);
        this.context = context;
        this.list_mk_obs_fl = list_mk_obs_in;
        this.layout_my = R.layout.lst_2;
        DecimalFormatSymbols semi =DecimalFormatSymbols.getInstance();
        // With "0.####", 10.50 prints as "10.5" and 3.0 as "3", with the default locale's decimal
        // separator.
        twoDForm = new DecimalFormat("0.####",semi);
        this.mode = mode;
    }

    public int getCount() {
        return list_mk_obs_fl.size();
    }

    public List_mk_ob getItem(int position) {
        return list_mk_obs_fl.get(position);
    }

    public long getItemId(int position) {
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
        ViewHolder holder;
        // A row is inflated only when none is recycled. Otherwise the ViewHolder in the tag
        // supplies both text views.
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
        // Mode 1 puts key_rl and a dash in front of the date only when key_rl is above zero. For
        // example, with key_rl 0 and vali 10.50, the line is the date, the label, then "10.5". The
        // second line shows getTanxit and getTanxa under two labels.
        if (mode == 1) {
            if (li_mk.getKey_rl() > 0) {
                holder.txt1.setText(li_mk.getKey_rl() + "-" + li_mk.getDate1() + " - ვალი: " + twoDForm.format(li_mk.getVali()));
            } else {
                holder.txt1.setText(li_mk.getDate1() + " - ვალი: " + twoDForm.format(li_mk.getVali()));
            }
            holder.txt2.setText("    შემოვ.: " + twoDForm.format(li_mk.getTanxit()) + "; გადახდ.: " + twoDForm.format(li_mk.getTanxa()));
        } else if (mode == 2) {
            holder.txt1.setText(li_mk.getKey_rl() + "-" + li_mk.getDate1() + " - ფასი: " + twoDForm.format(li_mk.getVali()));
            holder.txt2.setText("    რაოდ.: " + twoDForm.format(li_mk.getTanxit()) + "; თანხით.: " + twoDForm.format(li_mk.getTanxa()));
        } else {
            holder.txt1.setText(li_mk.getKey_rl() + "-" + li_mk.getDate1() + " - ნაშთი: " + twoDForm.format(li_mk.getVali()));
            holder.txt2.setText("    " + li_mk.getMisam()+ ": " + twoDForm.format(li_mk.getTanxit()) + "x" + twoDForm.format(li_mk.getTanxa()));
        }

        return convertView;
    }

}

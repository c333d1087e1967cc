/*
 * Shows an edit dialog for one Goods1 item taken from the fragment arguments, with three linked
 * number fields (raod, price, tanxit) and a button that switches between two unit modes kept in
 * shared preferences. In the mode stored as true, kutshi is the item's getKuti value, and the
 * fields show price multiplied by it and raod divided by it. One TextWatcher, shared by all three
 * fields, recomputes tanxit as price times raod, or price as tanxit divided by raod, depending on
 * which field has focus. On save, the values are scaled back by kutshi, written into the Goods1
 * and passed to the host New_Qvezd through dialog_goods_ret.
 */
package app.ge.mgs.distribucB.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.New_Qvezd;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Goods_df extends DialogFragment {

    public static final String ITEM_ID = "Goods_df";
    private Goods1 cur_Goods;
    View customDialogView;

    TextView txt_nm, txt_ert;
    EditText txt_raod,txt_price, txt_tanxit;
    Button btn_kuti;
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

    SharedPreferences.Editor m_editor;
    SharedPreferences pref;
    /**
     * flg_kt1 mirrors the "goods_df_kuti" preference; nsht_cont turns on the raod-versus-nshti1
     * limit in the watcher.
     */
    private boolean flg_kt1 = false,nsht_cont;
    /**
     * kutshi is the multiplier between stored values and displayed values; prs_mn and nshti1 hold
     * the minimum price and getNashti already converted to the current unit by init_vl2.
     */
    private double kutshi = 1, prs_mn = 0.0,nshti1 = 0.0;
    DecimalFormat twoDForm;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle bundle = getArguments();
        cur_Goods = bundle.getParcelable("goods");
        // If the argument is missing this defaults to true, so the raod limit applies unless the
        // caller turns it off.
        nsht_cont = bundle.getBoolean("nsht_cont",true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        customDialogView = inflater.inflate(R.layout.goods_qvez, null);
        builder.setView(customDialogView);

        // The separator is forced to '.' because formatted strings are parsed back with new
        // Double, which rejects a locale comma such as "2,5".
        symbols.setDecimalSeparator('.');
        // At most four decimals are kept and trailing zeros are dropped, so 2.50000 becomes "2.5"
        // and 1.0/3 becomes "0.3333".
        twoDForm = new DecimalFormat("0.####",symbols);
        pref = getActivity().getSharedPreferences("My_settings", Context.MODE_PRIVATE);

        txt_nm = (TextView) customDialogView.findViewById(R.id.txt_1);
        txt_ert = (TextView) customDialogView.findViewById(R.id.txt_2);

        txt_raod = (EditText) customDialogView.findViewById(R.id.txt_raod);
        txt_price = (EditText) customDialogView.findViewById(R.id.txt_price);
        txt_tanxit = (EditText) customDialogView.findViewById(R.id.txt_tanxit);
        btn_kuti = (Button) customDialogView.findViewById(R.id.btn_kuti);

        // The unit mode is read from preferences, so the last choice carries over to the next time
        // this dialog opens.
        flg_kt1 = pref.getBoolean("goods_df_kuti", false);

        if(flg_kt1){
            btn_kuti.setText("ყუთი");
            kutshi = cur_Goods.getKuti();
            // A kuti of 0 falls back to 1, so the later divisions by kutshi for raod and nashti
            // never divide by zero.
            if ( kutshi  == 0)
                kutshi =  1;
        }else{
            btn_kuti.setText("ცალი");
            kutshi = 1;
        }

        btn_kuti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_editor = pref.edit();
                // The current label decides the direction of the switch, so each click flips the
                // mode and the stored flag together.
                if (btn_kuti.getText().equals("ცალი")) {
                    btn_kuti.setText("ყუთი");
                    m_editor.putBoolean("goods_df_kuti", true);
                    kutshi = cur_Goods.getKuti();
                    if(kutshi  == 0)
                        kutshi =  1;
                }else {
                    btn_kuti.setText("ცალი");
                    m_editor.putBoolean("goods_df_kuti", false);
                    kutshi = 1;
                }
                // commit writes the flag synchronously before it is read back on the next line,
                // and init_vl2 then redraws every field in the new unit.
                m_editor.commit();
                flg_kt1 = pref.getBoolean("goods_df_kuti", false);
                init_vl2();
            }
        });

        try{
            // Removing first keeps the watcher from being attached twice; removing a listener that
            // is not attached does nothing.
            txt_tanxit.removeTextChangedListener(generalTextWatcher);
            txt_price.removeTextChangedListener(generalTextWatcher);
            txt_raod.removeTextChangedListener(generalTextWatcher);
        }catch (Exception e){
            e.printStackTrace();
        }

        txt_nm.setText(cur_Goods.getW_name() + " ("+cur_Goods.getBar_code()+") - " + cur_Goods.getErteuli());

        txt_ert.setVisibility(View.GONE);

        // Fields are filled before the watchers are attached, so these initial setText calls do
        // not start a recalculation.
        init_vl2();

        txt_raod.addTextChangedListener(generalTextWatcher);
        txt_tanxit.addTextChangedListener(generalTextWatcher);
        txt_price.addTextChangedListener(generalTextWatcher);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.S_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                New_Qvezd activity = (New_Qvezd)getActivity();
                double raod =0.0,price = 0.0,tanxit = 0.0;
                try{
                    raod = new Double(txt_raod.getText().toString());
                }catch (Exception e){}

                try{
                    price = new Double(txt_price.getText().toString());
                }catch (Exception e){}


                // Both values are in the current unit; with kutshi 12 and getPric_mn 1.5, prs_mn
                // is 18, so an entered 17 is refused and nothing is saved.
                if(prs_mn > price){
                    Toast.makeText(getActivity(),"ფასი მინიმალურზე დაბალია!",Toast.LENGTH_LONG).show();
                    dialog.cancel();

                    return;
                }

                try{
                    tanxit = new Double(txt_tanxit.getText().toString());
                }catch (Exception e){}

                // Values go back to the single-unit scale: with kutshi 12, a price of 24 is stored
                // as 2 and a raod of 3 as 36. Formatting and reparsing rounds each value to four
                // decimals.
                cur_Goods.setCur_price(new Double(twoDForm.format(price/kutshi)));
                cur_Goods.setRaod(new Double(twoDForm.format(raod*kutshi)));
                cur_Goods.setTanxit(new Double(twoDForm.format(tanxit)));
                activity.dialog_goods_ret(cur_Goods);


            }
        });

        builder.setNegativeButton(R.string.S_gauqmeba,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();


            }
        });

        return builder.create();
    }

    /**
     * Fills the fields for the current kutshi. When no cur_price is set, box mode with a positive
     * K_Price uses K_Price as it stands; otherwise the price is multiplied by kutshi, for example
     * price 2 and kutshi 12 give 24.
     */
    private void init_vl2(){
        double p1 = 0.0, p2 = 0.0;
        if(cur_Goods.getCur_price() == 0){
            if(flg_kt1 && cur_Goods.getK_Price() > 0){
                p1 = cur_Goods.getK_Price();
            }else{
                p1 =cur_Goods.getPrice()*kutshi;
            }
        }else{
            p1 = cur_Goods.getCur_price()*kutshi;
        }

        try{
            p2 = cur_Goods.getPric_mn() * kutshi;
        }catch (Exception e){
            p2 = 0.0;
        }
        prs_mn = p2;
        // The stock is converted to the current unit: 60 with kutshi 12 gives a limit of 5.
        nshti1 = cur_Goods.getNashti() / kutshi;
        txt_price.setText(twoDForm.format(p1));


        // A zero quantity is shown as an empty field instead of "0".
        if(cur_Goods.getRaod() != 0) {
            txt_raod.setText(twoDForm.format(cur_Goods.getRaod() / kutshi));
        }
        else
            txt_raod.setText("");

        if(cur_Goods.getTanxit() != 0) {
            txt_tanxit.setText(twoDForm.format(cur_Goods.getTanxit()));
        }
        else
            txt_tanxit.setText("");
    }

    /**
     * A single watcher is shared by all three fields; the field that has focus is treated as the
     * source of the edit.
     */
    private TextWatcher generalTextWatcher = new TextWatcher() {
        // These values persist between calls; lastRaod keeps the last accepted quantity and is
        // restored when a new entry exceeds the stock.
        double lastRaod = 0.0,raod;
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        // called after the text has changed
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged, so it records the quantity that has just passed the check.
            // A rejected entry is restored with the listener detached, so this method does not run
            // and the earlier value stays.
            lastRaod = 0.0;
            try{
                lastRaod = new Double(txt_raod.getText().toString());

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // recalculates the dependent fields from the one being edited
        public void onTextChanged(CharSequence s, int start, int before, int after) {

            double price = 0.0, tanxit = 0.0;
            // which listeners to attach again after the update
            boolean fl_raod = false, fl_price = false, fl_tanxit = false;

            // The listeners on the two fields that will be written are removed, so setText there
            // does not call this method again; the flags record which listeners to reattach at the
            // end.
            if (txt_raod.hasFocus()) {
                txt_tanxit.removeTextChangedListener(generalTextWatcher);
                txt_price.removeTextChangedListener(generalTextWatcher);

                fl_price = true;
                fl_tanxit = true;
            }

            if (txt_tanxit.hasFocus()) {
                txt_raod.removeTextChangedListener(generalTextWatcher);
                txt_price.removeTextChangedListener(generalTextWatcher);

                fl_raod = true;
                fl_price = true;
            }

            if (txt_price.hasFocus()) {
                txt_tanxit.removeTextChangedListener(generalTextWatcher);
                txt_raod.removeTextChangedListener(generalTextWatcher);

                fl_raod = true;
                fl_tanxit = true;
            }
            // An empty or unparseable field counts as 0.
            try{
                price = new Double(txt_price.getText().toString());
            }catch (Exception e){
                price = 0.0;

            }

            try{
                raod = new Double(txt_raod.getText().toString());
            }catch (Exception e){
                raod = 0.0;
            }

            try{
                tanxit = new Double(txt_tanxit.getText().toString());
            }catch (Exception e){

                tanxit = 0.0;
            }

            double dd = 0.0;


            try {
                if(txt_raod.hasFocus() || txt_price.hasFocus()){

                    // Over the limit, the previous quantity is put back as String.valueOf text, so
                    // 5 appears as "5.0".
                    if(raod > nshti1 && nsht_cont){
                        txt_raod.removeTextChangedListener(generalTextWatcher);
                        txt_raod.setText(String.valueOf(lastRaod));
                        txt_raod.addTextChangedListener(generalTextWatcher);
                        Toast.makeText(getActivity(),"არასაკმარისი ნაშთი", Toast.LENGTH_LONG).show();
                    }else{
                        // The product is rounded through the formatter before it is compared, so
                        // tanxit is rewritten only when the rounded total really differs.
                        dd = Double.valueOf(twoDForm.format(price*raod));
                        if(price != 0 && raod != 0){
                            if(tanxit != dd) {

                                // Totals below 0.01 are shown as "0".
                                if(dd < 0.01){
                                    txt_tanxit.setText("0");

                                }else if(!flg_kt1 && cur_Goods.getK_Price() > 0 && cur_Goods.getKuti() > 0 && raod % cur_Goods.getKuti() == 0){

                                    txt_tanxit.setText(twoDForm.format(raod * cur_Goods.getK_Price() / cur_Goods.getKuti()));
                                }else
                                    txt_tanxit.setText(String.valueOf(dd));

                            }
                        }else if(raod == 0){
                            txt_tanxit.setText("");
                        }
                    }

                }else if(txt_tanxit.hasFocus()){
                    try {
                        // The unit price follows from the total, for example tanxit 50 and raod 4
                        // give 12.5. When raod is 0 the check below stops the write.
                        dd = Double.valueOf(twoDForm.format(tanxit/raod));
                    } catch (Exception e) {
                        dd = 0.0;
                    }

                    if(tanxit != 0 && raod != 0) {
                        if (price != dd) {

                            txt_price.setText(String.valueOf(dd));
                        }
                    }
                }



            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the listeners removed at the start are reattached, so each field ends with
            // exactly one watcher.
            if (fl_raod == true)
                txt_raod.addTextChangedListener(generalTextWatcher);

            if (fl_price == true)
                txt_price.addTextChangedListener(generalTextWatcher);

            if (fl_tanxit == true)
                txt_tanxit.addTextChangedListener(generalTextWatcher);
        }
    };
}

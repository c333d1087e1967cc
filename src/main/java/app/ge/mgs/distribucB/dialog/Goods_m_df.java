/*
 * A dialog for editing the quantity, price and total of one Goods1 item, which it hands back to
 * the hosting activity through return_goods together with par_1. A toggle button switches the
 * displayed units between plain mode and a mode scaled by kutshi, the item's getKuti() value, and
 * saves the choice in preferences so later dialogs reuse it. After each switch, init_vl2 refills
 * the fields. One shared TextWatcher keeps the fields consistent: editing quantity or price
 * recomputes the total, and editing the total recomputes the price. While nsht_cont is set,
 * quantity is capped at the displayed stock. On save, the displayed values are converted back by
 * kutshi, and when par_1 is 22 only the quantity is written.
 */
package app.ge.mgs.distribucB.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Goods_m_df extends DialogFragment {

    public static final String ITEM_ID = "Goods_m_df";
    View customDialogView;
    Button btn_kuti;
    TextView txt_nm, txt_ert, txt_prs, txt_tnx;
    EditText txt_raod, txt_price, txt_tanxit;
    private Goods1 cur_Goods;
    private boolean nsht_cont;
    private int par_1, par_2 = 0;
    onGoodsClickListener mOnGoodsClickListener;
    boolean pr_bl1 = false;
    /**
     * kutshi is the ratio between displayed and stored quantities: 1 in plain mode, otherwise
     * getKuti(), or 1 when that is 0. nshti1 is the stock in displayed units and is used as the
     * quantity cap.
     */
    private double kutshi = 1, prs_mn = 0, nshti1 = 0;
    private boolean flg_kt1 = false;
    SharedPreferences.Editor m_editor;
    SharedPreferences pref;
    DecimalFormat twoDForm;
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // The arguments must carry a "goods" parcelable, because cur_Goods is dereferenced
        // throughout the dialog without a check.
        cur_Goods = args.getParcelable("goods");
        // Defaults to true, which turns the stock cap on; init_vl2 can clear it later.
        nsht_cont = args.getBoolean("nsht_cont", true);
        try {
            pr_bl1 = args.getBoolean("fasis_dabl", false);
        } catch (Exception e) {
            pr_bl1 = false;
        }
        par_1 = args.getInt("par_1", 0);
        par_2 = args.getInt("par_2", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set View
        customDialogView = getActivity().getLayoutInflater().inflate(R.layout.goods_qvez, null);
        builder.setView(customDialogView);

        // Forcing '.' as the separator lets every string from twoDForm be parsed back with new
        // Double. The "0.####" pattern keeps up to four decimals and drops trailing zeros, so 2.5
        // gives "2.5" and 1/3 gives "0.3333".
        symbols.setDecimalSeparator('.');
        twoDForm = new DecimalFormat("0.####", symbols);
        pref = getActivity().getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        txt_nm = (TextView) customDialogView.findViewById(R.id.txt_1);
        txt_ert = (TextView) customDialogView.findViewById(R.id.txt_2);
        txt_prs = (TextView) customDialogView.findViewById(R.id.txt_prs);
        txt_tnx = (TextView) customDialogView.findViewById(R.id.txt_tnx);
        txt_raod = (EditText) customDialogView.findViewById(R.id.txt_raod);
        txt_price = (EditText) customDialogView.findViewById(R.id.txt_price);
        txt_tanxit = (EditText) customDialogView.findViewById(R.id.txt_tanxit);
        btn_kuti = (Button) customDialogView.findViewById(R.id.btn_kuti);
        // The stored mode is read here and applied below, so the dialog opens in whichever mode
        // was last chosen.
        flg_kt1 = pref.getBoolean("goods_df_kuti", false);
        btn_kuti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_editor = pref.edit();
                // The button's label is the only record of the current mode. The new choice is
                // committed synchronously, flg_kt1 is re-read from the preferences so it matches
                // what was stored, and init_vl2 then redisplays every field in the new units.
                if (btn_kuti.getText().equals("ცალი")) {
                    btn_kuti.setText("ყუთი");
                    m_editor.putBoolean("goods_df_kuti", true);
                    kutshi = cur_Goods.getKuti();
                    // A getKuti() of 0 would make every division by kutshi infinite, so 1 is used
                    // instead.
                    if (kutshi == 0) kutshi = 1;
                } else {
                    btn_kuti.setText("ცალი");
                    m_editor.putBoolean("goods_df_kuti", false);
                    kutshi = 1;
                }
                m_editor.commit();
                flg_kt1 = pref.getBoolean("goods_df_kuti", false);
                init_vl2();
            }
        });
        if (flg_kt1) {
            btn_kuti.setText("ყუთი");
            kutshi = cur_Goods.getKuti();
            if (kutshi == 0) kutshi = 1;
        } else {
            btn_kuti.setText("ცალი");
            kutshi = 1;
        }
        // When "fasis_dabl" is true, price and total cannot be edited, except when par_1 is 22,
        // where those fields are hidden anyway.
        if (pr_bl1 && par_1 != 22) {
            txt_price.setEnabled(false);
            txt_tanxit.setEnabled(false);
        }

        // Removing the watcher before adding it keeps it from being attached twice to the same
        // field, which would make it fire twice per edit.
        try {
            txt_tanxit.removeTextChangedListener(generalTextWatcher);
            txt_price.removeTextChangedListener(generalTextWatcher);
            txt_raod.removeTextChangedListener(generalTextWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        txt_nm.setText(cur_Goods.getW_name() + " (" + cur_Goods.getBar_code() + ")");
        txt_raod.addTextChangedListener(generalTextWatcher);
        // With par_1 22 only the quantity field is shown and watched, so the watcher never touches
        // price or total.
        if (par_1 == 22) {
            txt_price.setVisibility(View.GONE);
            txt_tanxit.setVisibility(View.GONE);
            txt_tnx.setVisibility(View.GONE);
            txt_prs.setVisibility(View.GONE);
        } else {
            txt_tanxit.addTextChangedListener(generalTextWatcher);
            txt_price.addTextChangedListener(generalTextWatcher);
        }

        init_vl2();
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.S_save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        double ss_1, ss_2 = 0;
                        try {
                            // Empty or non-numeric text counts as 0.
                            ss_1 = new Double(txt_raod.getText().toString());
                        } catch (Exception e) {
                            ss_1 = 0;
                        }
                        // Converts the displayed quantity to stored units, so 3 with kutshi 12
                        // stores 36. The format-then-parse step rounds the result to four
                        // decimals.
                        cur_Goods.setRaod(new Double(twoDForm.format(ss_1 * kutshi)));
                        if (par_1 != 22) {
                            try {
                                ss_2 = new Double(txt_price.getText().toString());
                            } catch (Exception e) {
                                ss_2 = 0;
                            }
                            try {
                                ss_1 = new Double(txt_tanxit.getText().toString());
                            } catch (Exception e) {
                                ss_1 = 0;
                            }
                            // Stores the price per stored unit, so 120 with kutshi 12 stores 10.
                            // The total is stored as typed, with no scaling.
                            cur_Goods.setCur_price(new Double(twoDForm.format(ss_2 / kutshi)));
                            cur_Goods.setTanxit(new Double(twoDForm.format(ss_1)));
                        }
                        // The listener is set in onAttach, and par_1 is passed back so the host
                        // can tell which action it asked for.
                        mOnGoodsClickListener.return_goods(cur_Goods, par_1);
                    }
                }); // end of set positive
        builder.setNegativeButton(R.string.S_gauqmeba,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        return builder.create();

    }

    /**
     * Fills all fields in the current units. When cur_price is 0, the price comes from
     * getK_Price() in kutshi mode if that is positive, and otherwise from getPrice() × kutshi; a
     * nonzero cur_price is simply scaled. For example, price 2.5 with kutshi 12 shows 30.
     */
    private void init_vl2() {// init values first
        double tsh = 0;
        // For par_1 from 11 to 14 the stock cap is turned off; nothing in this class turns it back
        // on.
        if (par_1 > 10 && par_1 < 15) nsht_cont = false;

        // tu frasi ro ar aris in kuti-cali da cur_price aris == 0
        if (cur_Goods.getCur_price() == 0) {
            if (flg_kt1 && cur_Goods.getK_Price() > 0)
                tsh = cur_Goods.getK_Price();
            else
                tsh = cur_Goods.getPrice() * kutshi;

        } else
            tsh = cur_Goods.getCur_price() * kutshi;
        prs_mn = cur_Goods.getPric_mn() * kutshi;
        // With par_1 22 and par_2 1, the item's own total is added to the stock before scaling.
        if (par_1 == 22 && par_2 == 1)
            nshti1 = (cur_Goods.getNashti() + cur_Goods.getTanxit()) / kutshi;
        else
            nshti1 = (cur_Goods.getNashti()) / kutshi;

        txt_price.setText(twoDForm.format(tsh));
        // A zero quantity or total shows as an empty field rather than "0".
        if (cur_Goods.getRaod() != 0)
            txt_raod.setText(twoDForm.format(cur_Goods.getRaod() / kutshi));
        else txt_raod.setText("");

        if (cur_Goods.getTanxit() != 0)
            txt_tanxit.setText(twoDForm.format(cur_Goods.getTanxit()));
        else txt_tanxit.setText("");
        // The stock label uses a fixed word in kutshi mode and the item's getErteuli() otherwise.
        if (flg_kt1)
            txt_ert.setText("ნაშთი: " + twoDForm.format(nshti1) + " ყუთი");
        else
            txt_ert.setText("ნაშთი: " + twoDForm.format(nshti1) + " " + cur_Goods.getErteuli());
    }

    private TextWatcher generalTextWatcher = new TextWatcher() {
        // last quantity typed, restored when the stock is exceeded
        double lastRaod = 0;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change to any watched field and records the quantity text at that
            // moment; a parse failure leaves 0.
            lastRaod = 0;
            try {
                lastRaod = new Double(txt_raod.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            boolean re_tx1, re_tx2, re_tx3;
            double tanxit, raod, price;
            re_tx1 = re_tx2 = re_tx3 = false;

            // Focus decides which field the user is editing. The watcher is removed from the other
            // fields so the setText calls below do not re-enter onTextChanged, and the re_tx flags
            // record which fields to re-attach at the end.
            if (txt_raod.hasFocus()) {
                txt_tanxit.removeTextChangedListener(generalTextWatcher);
                txt_price.removeTextChangedListener(generalTextWatcher);
                re_tx1 = re_tx3 = true;
            }
            if (txt_tanxit.hasFocus()) {
                txt_raod.removeTextChangedListener(generalTextWatcher);
                txt_price.removeTextChangedListener(generalTextWatcher);
                re_tx1 = re_tx2 = true;
            }
            if (txt_price.hasFocus()) {
                txt_tanxit.removeTextChangedListener(generalTextWatcher);
                txt_raod.removeTextChangedListener(generalTextWatcher);
                re_tx2 = re_tx3 = true;
            }
            try {
                price = new Double(txt_price.getText().toString());
            } catch (Exception e) {
                price = 0;
            }
            try {
                raod = new Double(txt_raod.getText().toString());
            } catch (Exception e) {
                raod = 0;
            }
            try {
                tanxit = new Double(txt_tanxit.getText().toString());
            } catch (Exception e) {
                tanxit = 0;
            }
            try {
                if (txt_raod.hasFocus() || txt_price.hasFocus()) {
                    // When the quantity exceeds the stock and the cap is on, the text is reset to
                    // lastRaod with the watcher detached so the reset does not recurse, and a
                    // toast is shown.
                    if (raod > nshti1 && nsht_cont) {
                        txt_raod.removeTextChangedListener(generalTextWatcher);
                        txt_raod.setText(String.valueOf(lastRaod));
                        txt_raod.addTextChangedListener(generalTextWatcher);
                        Toast.makeText(getActivity(), "არასაკმარისი ნაშთი", Toast.LENGTH_LONG).show();
                    } else {
                        // The sum is rounded to four decimals. The total is left as it is when
                        // price or quantity is 0 or when it already equals the sum, and it is
                        // cleared when the quantity is 0. For example, price 2.5 and quantity 4
                        // set the total to 10.
                        double sum = new Double(twoDForm.format(price * raod));
                        if (price == 0 || raod == 0 || (tanxit == sum)) {
                            if (raod == 0)
                                txt_tanxit.setText("");
                        } else {
                            // Sums below 0.01 display as "0".
                            if (sum < 0.01)
                                txt_tanxit.setText("0");
                            else {
                                // In plain mode, a quantity that is an exact multiple of getKuti()
                                // is priced at getK_Price() per multiple. With kuti 12, K_Price 28
                                // and quantity 24, the total is 56 instead of 24 × price.
                                if (!flg_kt1 && cur_Goods.getK_Price() > 0
                                        && cur_Goods.getKuti() > 0
                                        && (raod % cur_Goods.getKuti() == 0))
                                    txt_tanxit.setText(twoDForm.format(cur_Goods.getK_Price() * raod / cur_Goods.getKuti()));
                                else
                                    txt_tanxit.setText(String.valueOf(sum));
                            }
                        }
                    }
                } else if (txt_tanxit.hasFocus()) {
                    // Editing the total derives a rounded unit price, so total 10 and quantity 4
                    // give 2.5. The guard below skips the update when total or quantity is 0, and
                    // it also skips it when the price already matches.
                    double unitPrice = 0;
                    try {
                        unitPrice = new Double(twoDForm.format(tanxit / raod));
                    } catch (Exception ignored) {
                    }
                    if (tanxit != 0 && raod != 0)
                        if (price != unitPrice)
                            txt_price.setText(String.valueOf(unitPrice));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-attaches the watcher to exactly the fields that were detached above.
            if (re_tx1)
                txt_price.addTextChangedListener(generalTextWatcher);
            if (re_tx2)
                txt_raod.addTextChangedListener(generalTextWatcher);
            if (re_tx3)
                txt_tanxit.addTextChangedListener(generalTextWatcher);
        }
    };

    public interface onGoodsClickListener {
        void return_goods(Goods1 cur_Goods, int act_typ);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement onGoodsClickListener; otherwise attaching fails
            // with a ClassCastException.
            mOnGoodsClickListener = (onGoodsClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onSatrRetClickListener");
        }
    }

}

/*
 * Shows one Goods1 item in a dialog, lets the user edit the txt_raod and txt_price fields, and
 * reports the edited item back to the host activity. onCreateDialog reads the item from the
 * arguments and fills the views before attaching a shared TextWatcher. While the user types, the
 * watcher recomputes txt_sul (nashti + raod) and the amount label (sul × price). On save, the same
 * inputs are parsed again and written into the Goods1 object, which goes to the
 * onG_st_ClickListener captured in onAttach. The dialog cannot be dismissed by back or outside
 * touch, so only the two buttons close it.
 */
package app.ge.mgs.distribucB.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Goods_st_df extends DialogFragment {
    /**
     * Built in onCreateDialog with pattern "0.####", so it keeps at most four fraction digits and
     * drops trailing zeros. For example, 1.23456 becomes "1.2346" and 5.0 becomes "5".
     */
    DecimalFormat twoDForm;
    EditText txt_price, txt_raod;
    TextView txt_nm, txt_ert, txt_nashti, txt_sul, txt_tanxit;
    View customDialogView;
    private Goods1 cur_Goods;
    public static final String ITEM_ID = "Goods_st_df";
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

    /**
     * A single instance is attached to both txt_raod and txt_price, so typing in either field runs
     * the same recalculation.
     */
    private TextWatcher generalTextWatcher = new TextWatcher() {
        double lastRaod = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            lastRaod = 0;
            try {
                lastRaod = new Double(txt_raod.getText().toString());
            } catch (Exception ignored) {ignored.printStackTrace();
            }
        }

        // Parses all four text views and derives sul and res_price from them. It writes only to
        // txt_tanxit and txt_sul, and neither of those has the watcher attached.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // detach the watcher from the other field while recalculating, so its updates don't re-trigger it
            boolean raod_fo = false, price_fo = false;
            if (txt_raod.hasFocus()) {
                txt_price.removeTextChangedListener(generalTextWatcher);
                raod_fo = true;
            }
            if (txt_price.hasFocus()) {
                txt_raod.removeTextChangedListener(generalTextWatcher);
                price_fo = true;
            }
            // Each parse falls back to 0.0 when the text is empty or not a number, so a blank
            // field counts as zero instead of aborting the update.
            double f_price = 0.0;
            try {
                f_price = new Double(txt_price.getText().toString());
            } catch (Exception ignored) {
            }
            double nashti = 0.0;
            try {
                nashti = new Double(txt_nashti.getText().toString());
            } catch (Exception ignored) {
            }
            double raod = 0.0;
            try {
                raod = new Double(txt_raod.getText().toString());
            } catch (Exception ignored) {
            }
            double tanxit = 0.0;
            try {
                tanxit = new Double(txt_tanxit.getText().toString());
            } catch (Exception ignored) {
            }
            try {
                // Both values go through twoDForm and back to double, so they are rounded to four
                // decimals. For example, nashti 2, raod 3 and price 1.5 give sul 5.0 and res_price
                // 7.5.
                double sul = Double.valueOf(twoDForm.format(nashti + raod));
                double res_price = Double.valueOf(twoDForm.format(sul * f_price));
                // The amount label is left as it is when price or raod is zero, or when the parsed
                // label already equals res_price. In that branch it is cleared only when raod is
                // zero.
                if (f_price == 0 | raod == 0 || tanxit == res_price) {
                    if (raod == 0) {
                        txt_tanxit.setText("");
                    }
                } else {
                    // Any result below 0.01 is shown as 0 rather than as a tiny fraction.
                    if (res_price < 0.01) {
                        txt_tanxit.setText("თანხით: 0 ლ.");
                    } else {
                        txt_tanxit.setText("თანხით: " + res_price + " ლ.");
                    }

                }

                txt_sul.setText(String.valueOf(sul));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the listener removed at the start of this call is re-added, so each field ends
            // up with exactly the watcher it had before.
            if (raod_fo) {
                txt_price.addTextChangedListener(generalTextWatcher);
            }
            if (price_fo) {
                txt_raod.addTextChangedListener(generalTextWatcher);
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // The caller must supply arguments holding a Goods1 parcelable under "goods". Otherwise
        // getArguments or cur_Goods is null and the later calls throw.
        cur_Goods = args.getParcelable("goods");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        builder.setView(customDialogView = inflater.inflate(R.layout.goods_satr, null));

        // Forcing '.' as the separator keeps twoDForm output parseable by Double.valueOf in
        // locales that use a comma.
        symbols.setDecimalSeparator('.');
        twoDForm = new DecimalFormat("0.####", symbols);

        txt_nm = customDialogView.findViewById(R.id.txt_1);
        txt_ert = customDialogView.findViewById(R.id.txt_2);
        txt_nashti = customDialogView.findViewById(R.id.txt_nashti);
        txt_raod = customDialogView.findViewById(R.id.txt_raod);
        txt_sul = customDialogView.findViewById(R.id.txt_sul);
        txt_price = customDialogView.findViewById(R.id.txt_price);
        txt_tanxit = customDialogView.findViewById(R.id.txt_tanxit);


        // Removing the watcher before filling the fields means the setText calls below do not run
        // a recalculation. It is attached again only after all values are in place.
        try {
            txt_price.removeTextChangedListener(generalTextWatcher);
            txt_raod.removeTextChangedListener(generalTextWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txt_nm.setText(cur_Goods.getW_name() + " (" + cur_Goods.getBar_code() + ")");
        txt_ert.setText(cur_Goods.getErteuli());

        // With both raod and nashti at zero, the fields start empty except for the base price.
        // Otherwise a nonzero raod is shown with getCur_price, while a zero raod falls back to
        // getPrice. The label then shows the stored getTanxit.
        if (cur_Goods.getRaod() == 0 && cur_Goods.getNashti() == 0) {
            txt_price.setText("" + cur_Goods.getPrice());
            txt_raod.setText("");
            txt_tanxit.setText("");
            txt_nashti.setText("" + cur_Goods.getNashti());
            txt_sul.setText("");
        } else {
            if (cur_Goods.getRaod() != 0) {
                txt_raod.setText("" + cur_Goods.getRaod());
                txt_price.setText("" + cur_Goods.getCur_price());
            } else {
                txt_raod.setText("");
                txt_price.setText("" + cur_Goods.getPrice());
            }
            txt_tanxit.setText("სულ თანხით: " + cur_Goods.getTanxit());
            txt_nashti.setText("" + cur_Goods.getNashti());
            // Example: nashti 2 and raod 3.5 show "5.5".
            txt_sul.setText(twoDForm.format(cur_Goods.getNashti() + cur_Goods.getRaod()));
        }
        txt_raod.addTextChangedListener(generalTextWatcher);
        txt_price.addTextChangedListener(generalTextWatcher);


        builder.setCancelable(false);
        builder.setPositiveButton(R.string.S_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // These parses use the same fallback to 0.0 as the watcher, so an empty txt_raod
                // is saved as raod 0.
                double raod = 0.0;
                try {
                    raod = new Double(txt_raod.getText().toString());
                } catch (Exception ignored) {
                }
                double m_price = 0.0;
                try {
                    m_price = new Double(txt_price.getText().toString());
                } catch (Exception ignored) {
                }
                double nashti = 0.0;
                try {
                    nashti = new Double(txt_nashti.getText().toString());
                } catch (Exception ignored) {
                }
                cur_Goods.setCur_price(m_price);
                cur_Goods.setRaod(raod);
                // The amount is recomputed from the parsed fields and is not read from the label.
                // For example, raod 3, nashti 2 and price 1.5 store 7.5.
                cur_Goods.setTanxit(Double.valueOf(twoDForm.format((raod + nashti) * m_price)));
                // The mutated cur_Goods object itself is passed back to the host.
                mOnG_st_clickListener.Return_Goods_satr(cur_Goods);
            }
        });

        builder.setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        return builder.create();
    }
    /**************************** Интерфейс **************************/
    public interface onG_st_ClickListener {
        void Return_Goods_satr(Goods1 cur_tnb);
    }

    onG_st_ClickListener mOnG_st_clickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement onG_st_ClickListener. Otherwise attaching fails
            // with a ClassCastException.
            mOnG_st_clickListener = (onG_st_ClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement GadaxdaDialogFragmentListener");
        }
    }

}

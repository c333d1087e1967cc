/*
 * Shows a number picker dialog built from up to three single-digit wheels and returns the chosen
 * whole number to the host activity. The arguments give the starting value ("cur_value") and the
 * mode ("par11"). In mode 1 two wheels form tens and units; in mode 2 three wheels form hundreds,
 * tens and units, and the label shows the number divided by ten with one decimal. onCreateDialog
 * splits the start value into digits, onValueChange keeps the label in step and blocks an all-zero
 * choice, and the positive button rebuilds the number and passes it to onFinishNumb_Picker.
 */
package app.ge.mgs.distribucB.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucb.R;

public class Spinner_df extends DialogFragment  implements NumberPicker.OnValueChangeListener {

    public static final String ITEM_ID= "Spinner";
    private NumberPicker spn10,spn1,spn01;
    private TextView txt_1,txt_md,txt_end;
    int cur_sp1;
   private  int par_11;
   // the smallest selectable value is 1/mamr1
   private  int mamr1=1;

    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i1) {
        // Reads all three wheels; in mode 1 the hidden third wheel stays at 0, so the check below
        // reduces to the two visible wheels.
        int spn10_val = spn10.getValue();
        int spn1_val = spn1.getValue();
        int spn01_val = spn01.getValue();

         // all digits zero is not allowed
         if ((spn10_val==0 &&
                 spn1_val ==0 &&
                 spn01_val==0)) {
             Toast.makeText(getActivity(), "არ შეიძლება "+(1/mamr1)+"-ზე ნაკლები მნიშვნელობის არჩევა", Toast.LENGTH_LONG).show();

             // With mamr1 at 1 this puts 1 on the middle wheel, so mode 1 then returns 1 and mode
             // 2 returns 10, which the label shows as 01.0 %.
             spn1.setValue(1/mamr1);
         }

         // The label reads the wheels again rather than the locals above, so it includes any
         // correction just made; for example, in mode 2 wheels 1, 2 and 5 show 12.5 %.
         if(par_11==1){
             txt_1.setText("დღეების რაოდენობა: "+spn10.getValue()+""+spn1.getValue()+" დღე.");
         }else if(par_11==2){
             txt_1.setText("მიმდინარე პროცენტი: "+spn10.getValue()+""+spn1.getValue()+"."+spn01.getValue()+" %");
         }else{
             txt_1.setText("გაურკვეველი ოპერაცია:");
         }
    }

    // cur_value - the current value, par11 - the mode (1 = days, 2 = percent)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        Bundle bundle = this.getArguments();
        // the second argument of getInt is returned when the key is missing
        cur_sp1 = bundle.getInt("cur_value", 1);
        try {
            // A missing mode falls back to 1, the two-wheel layout.
            par_11= bundle.getInt("par11",1);
        }catch (Exception e01){
            par_11= 1;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent  view because its going in the dialog
        // layout
        View customDialogView = inflater.inflate(R.layout.numb_picker, null);

        builder.setView(customDialogView);
        txt_1=(TextView) customDialogView.findViewById(R.id.txt_1);
        txt_md=(TextView) customDialogView.findViewById(R.id.txt_p);
        txt_end=(TextView) customDialogView.findViewById(R.id.textView2);

        spn10=(NumberPicker) customDialogView.findViewById(R.id.numberPicker10);
        spn01=(NumberPicker) customDialogView.findViewById(R.id.numberPicker01);
        spn1=(NumberPicker) customDialogView.findViewById(R.id.numberPicker0);
        // Mode 1 hides the third wheel and its separator; any other mode shows the separator as a
        // comma.
        if(par_11==1){
            spn01.setVisibility(View.GONE);
            txt_md.setVisibility(View.GONE);
        }else{
            txt_md.setText(",");
        }

        // Each wheel is one decimal digit, 0 to 9, so mode 1 covers 0 to 99 and mode 2 covers 0 to
        // 999.
        spn1.setMinValue(0);
        spn1.setMaxValue(9);
        spn01.setMinValue(0);
        spn01.setMaxValue(9);
        spn10.setMinValue(0);
        spn10.setMaxValue(9);


        // For a mode other than 1 or 2, no start value is set and no listener is attached, so the
        // wheels stay at their defaults and the label never changes.
        if(par_11==1){
            // Splits the value into digits; for example, 27 gives units 7 and tens 2.
            spn1.setValue(cur_sp1%10);
            spn10.setValue(new Integer(cur_sp1/10));
            spn01.setValue(0);
            spn1.setOnValueChangedListener(this);
            spn10.setOnValueChangedListener(this);
            txt_1.setText("დღეების რაოდენობა: "+cur_sp1+" დღე.");
        }else if(par_11==2) {
            // Splits into three digits; for example, 125 gives hundreds 1, tens 2 and units 5.
            spn1.setValue(new Integer((cur_sp1%100)/10));
            spn01.setValue((cur_sp1%10));
            spn10.setValue(new Integer(cur_sp1/100));
            spn1.setOnValueChangedListener(this);
            spn10.setOnValueChangedListener(this);
            spn01.setOnValueChangedListener(this);
            // Integer division drops the last digit here, so a start value of 125 first shows 12 %
            // until a wheel moves.
            txt_1.setText("მიმდინარე პროცენტი: " + (cur_sp1/10)+" %");
            txt_end.setText(" %");
        }

        builder.setCancelable(false)
                .setPositiveButton(R.string.S_archeva, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Rebuilds the number from the wheels; for example, 2 and 7 give 27 in
                        // mode 1. In any mode other than 1 or 2 the host is not called.
                        if(par_11==1){

                            spinnerDialogFragmentListener.onFinishNumb_Picker(spn10.getValue()*10+spn1.getValue());


                        }else if(par_11==2) {

                            // Digits 1, 2 and 5 give 125, the value the label showed as 12.5 %.
                            spinnerDialogFragmentListener.onFinishNumb_Picker((spn10.getValue() * 100 )
                                                                            + (spn1.getValue() * 10 )
                                                                            + (spn01.getValue()) );
                        }

                    }
                })
                .setNegativeButton(R.string.S_gauqmeba, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();  //onCreateDialog

    }

    public interface Spinner_DialogFragmentListener  {
        /**
         * Called once, when the positive button is pressed, with the rebuilt whole number.
         */
        void onFinishNumb_Picker(int numb);
    }

    Spinner_DialogFragmentListener spinnerDialogFragmentListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the Spinner_DialogFragmentListener so we can send events to the host
            spinnerDialogFragmentListener = (Spinner_DialogFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement GadaxdaDialogFragmentListener");
        }
    }

}    //class

/*
 * Shows one record passed in the arguments under "zedd": its date, buyer name and tin, address,
 * its goods list through Goods_ad and a footer with the total. The edit button hands the record to
 * the host with code 1 and marks the fragment. The next onResume then reloads the record by id
 * from DB_zedd and passes the fresh copy to the host with code -5. It also stores that copy back
 * in the arguments and detaches and reattaches the fragment, so onCreateView draws it again.
 */
package app.ge.mgs.distribucB.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.ge.mgs.distribucB.adapter.Goods_ad;
import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Dabrun_det_fr extends Fragment implements View.OnClickListener{

    public static final String ITEM_ID= "Dabrun_det_fr";
    /**
     * Fixed day.month.year pattern with an English locale, shared by every instance of the
     * fragment.
     */
    private static final SimpleDateFormat dt_Format_ge = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    DecimalFormat twoDForm;

    TextView tv0,tv1,tv2,tv3;
    ListView lv1;
    Button bt1;
    boolean fl_ret=false;
    DB_zedd mDB_zedd;
    Cur_zedd_ob  cur_zedd,ret_zedd;
    /**
     * Starts empty so the adapter gets a list even when no record was passed.
     */
    ArrayList<Goods1> cur_goods = new ArrayList<>();
    Goods_ad curSatrSaqAd;
    onZ_ButtonClickListener mOnZ_buttonClickListener;

    /**
     * Default-locale symbols; the decimal separator is forced to '.' in onCreateView before the
     * formatter is built.
     */
    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the onZ_ButtonClickListener so we can send events to the host
            mOnZ_buttonClickListener = (onZ_ButtonClickListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement onButtonClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database helper is created once per fragment instance and is used only by the reload
        // in onResume.
        mDB_zedd=new DB_zedd(getActivity());
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mMainView = inflater.inflate(R.layout.fr_cur_zedd, container, false);
         // The arguments are read on every onCreateView, which is what lets onResume swap in the
         // reloaded record before recreating the view.
         cur_zedd = getArguments().getParcelable("zedd");

        tv0=(TextView) mMainView.findViewById(R.id.text0);
        tv1=(TextView) mMainView.findViewById(R.id.text1);
        tv2=(TextView) mMainView.findViewById(R.id.text2);
        tv3=(TextView) mMainView.findViewById(R.id.text3);

        symbols.setDecimalSeparator('.');
        // At most two decimals and no trailing zeros: 7.0 prints 7 and 3.456 prints 3.46.
        twoDForm = new DecimalFormat("0.##", symbols);

        lv1=(ListView) mMainView.findViewById(R.id.content_frame_fr);
        bt1= (Button) mMainView.findViewById(R.id.bt1);

        if(cur_zedd != null){
            cur_goods=cur_zedd.getGoods_list();

            tv0.setText("საქონლის სია");
            tv1.setText(String.format("თარიღი: "+dt_Format_ge.format(cur_zedd.getDate1())));
            tv2.setText(cur_zedd.getBuyer_nm()+" ("+cur_zedd.getBuyer_tin()+")");
            tv3.setText(cur_zedd.getAddress());

            // The footer with the total is added only when a record is present.
            View footer = inflater.inflate(R.layout.footer, null);
            TextView txt_f1 = footer.findViewById(R.id.txt_ft);//ფუტერის დეტექტირება

            txt_f1.setText("სულ თანხით: "+twoDForm.format(cur_zedd.getTanxit1()));
            lv1.addFooterView(footer);
        }
        else{
            // Without a record the header is blank and the list shows no goods.
            tv0.setText("");
            tv1.setText("");
            tv2.setText("");
            tv3.setText("");
        }

        curSatrSaqAd=new Goods_ad(getActivity(), cur_goods,R.layout.lst_2);
        lv1.setAdapter(curSatrSaqAd);
        bt1.setText(R.string.S_redaqt);
        bt1.setOnClickListener(this);
        return mMainView;
    }//onCreateView


    @Override
    public void onResume() {
        super.onResume();

        // fl_ret is set only by the edit button, so the database reload runs only when coming back
        // from that edit, not on every resume. The flag is cleared before the host is called, so
        // the reload is sent once. The view is then rebuilt from the reloaded copy.
        if(fl_ret) {
            // Reloads by the id of the record that is currently shown.
            ret_zedd = mDB_zedd.getZedd(cur_zedd.getId1(),"db");
            fl_ret=false;
            mOnZ_buttonClickListener.ButtonClick(ret_zedd ,-5);
            getArguments().putParcelable("zedd", ret_zedd);
            // Detach and attach re-run onCreateView, which reads the updated arguments.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();

        }
    }


    public interface onZ_ButtonClickListener {
        public void ButtonClick(Cur_zedd_ob cur_zedd, int bt_num) ;
    }

    @Override
    public void onClick(View view) {
        // The flag is set before calling the host, so the next onResume after this click reloads
        // the record.
        fl_ret=true;
        mOnZ_buttonClickListener.ButtonClick(cur_zedd , 1) ;
    }
}//class

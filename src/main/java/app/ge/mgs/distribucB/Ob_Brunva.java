/*
 * Shows a list of List_mk_ob rows passed in extras under "List", with a mode under "variant", and
 * writes two summed totals and a date span above it. In mode 1 the summary also shows their
 * difference; other modes show only the two sums.
 */
package app.ge.mgs.distribucB;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import app.ge.mgs.distribucB.adapter.Sia_2_br_ad;
import app.ge.mgs.distribucB.ob.List_mk_ob;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class Ob_Brunva extends FragmentActivity {
	
	ListView lv1;
	TextView tv0,tv1,tv2;
	Sia_2_br_ad cur_Adapter;
	
	ArrayList<List_mk_ob> list_mk_obs;
	DecimalFormat twoDForm;
	DecimalFormatSymbols symbols;
	int Par_1;
	
	public Ob_Brunva() {
		// Symbols come from the default locale, so the decimal separator follows the device.
		symbols = DecimalFormatSymbols.getInstance();
	}
	//fragmentis sautris setis sagit metodi
	protected void setFragmentTitle(String title){
        setTitle(title);
        getActionBar().setTitle(title);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brunva);
		lv1 = (ListView) this.findViewById(R.id.content_frame_fr);
		tv0 = (TextView) findViewById(R.id.text0);
		tv1 = (TextView) findViewById(R.id.text1);
		tv2 = (TextView) findViewById(R.id.text2);
		Bundle args=getIntent().getExtras();
		list_mk_obs=args.getParcelableArrayList("List");
		Par_1=args.getInt("variant");
		// Up to two decimals without trailing zeros: 12.5 shows "12.5" and 3.0 shows "3".
		twoDForm = new DecimalFormat("0.##", symbols);
		tv1.setText(list_mk_obs.get(0).toString());
		// Span runs from the last row's date to the first row's; both lines need a non-empty list.
		tv2.setText(list_mk_obs.get(list_mk_obs.size()-1).getDate1()+"..." + list_mk_obs.get(0).getDate1());
		double m1=0;
		double m2=0;
		for(List_mk_ob mn1:list_mk_obs){
			m1+=mn1.getTanxit();
			// In variant 3 getTanxa is the unit price, so the amount is quantity times price.
			m2+=(Par_1 == 3) ? mn1.getTanxit()*mn1.getTanxa() : mn1.getTanxa();
		}
		// m1 of 100 and m2 of 60 give 40, shown only in mode 1.
		double m3=m1-m2;
		if(Par_1 == 1){
			tv0.setText("შემ. "+twoDForm.format(m1)+"; გად. "+twoDForm.format(m2)+"; ვალი "+ twoDForm.format(m3));
		}else{
			tv0.setText("რაოდ. "+twoDForm.format(m1)+"; თანხით "+ twoDForm.format(m2));
		}
		
		cur_Adapter = new Sia_2_br_ad(this, list_mk_obs, Par_1);
		lv1.setAdapter(cur_Adapter);
	}
	@Override
    protected void onResume() {
        super.onResume();
        
    	
    }
}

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
import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucb.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one internal waybill ("zedd", kind "par_1") with its goods list and a total footer. After
 * an edit through the host, the record is reloaded from the database, sent back with -5 and
 * redrawn.
 */
public class Zedd_det_fr extends Fragment implements View.OnClickListener {

	ListView lv1;
	Button bt1;
	View v1;
	TextView tv0, tv1, tv2, tv3;
	onZ_ButtonClickListener mOnZ_buttonClickListener;
	DecimalFormat twoDForm;
	DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
	Cur_zedd_ob cur_zedd;
	int par_1;
	boolean fl_ret=false;
	private static final SimpleDateFormat dt_Format_ge = new SimpleDateFormat("dd.MM.yyyy",Locale.ENGLISH);

	public interface onZ_ButtonClickListener {
		public void ButtonClick(Cur_zedd_ob zedd, int cel);
	}

	public static final String ITEM_ID = "Zedd_det_fr";

	public Zedd_det_fr() {}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnZ_buttonClickListener = (onZ_ButtonClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onZ_ButtonClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fr_cur_zedd, container, false);
		Bundle x = getArguments();
		cur_zedd = x.getParcelable("zedd");
		par_1 = x.getInt("par_1", 14);
		tv0 = (TextView) rootView.findViewById(R.id.text0);
		tv1 = (TextView) rootView.findViewById(R.id.text1);
		tv2 = (TextView) rootView.findViewById(R.id.text2);
		tv3 = (TextView) rootView.findViewById(R.id.text3);
		symbols.setDecimalSeparator('.');
		twoDForm = new DecimalFormat("0.##", symbols);
		lv1 = (ListView) rootView.findViewById(R.id.content_frame_fr);
		bt1 = (Button) rootView.findViewById(R.id.bt1);
		v1 = inflater.inflate(R.layout.footer, null);
		sack_vl();
		bt1.setText(R.string.S_redaqt);
		bt1.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Adds v1 as a footer on every call, so it must have been removed before a redraw.
	 */
	private void sack_vl() {
		tv0.setText("საქონლის სია");
		// date1 is not parcelled, so a copy rebuilt from a Parcel has no date.
		tv1.setText("თარიღი: " + (cur_zedd.getDate1() == null ? "" : dt_Format_ge.format(cur_zedd.getDate1())));
		// For an internal waybill these are the start and end points.
		tv2.setText(cur_zedd.getSt_address());
		tv3.setText(cur_zedd.getAddress());
		TextView fr_text = (TextView) v1.findViewById(R.id.txt_ft);
		fr_text.setText("სულ თანხით: "+twoDForm.format(cur_zedd.getTanxit1()));
		lv1.addFooterView(v1);
		lv1.setAdapter(new Goods_ad(getActivity(), cur_zedd.getGoods_list(), R.layout.lst_2));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only after the edit button has been pressed.
		if (fl_ret) {
			cur_zedd = new DB_err(getActivity()).get_zedd(cur_zedd.getId1(), par_1);
			fl_ret = false;
			mOnZ_buttonClickListener.ButtonClick(cur_zedd, -5);
			sack_vl();
		}
	}

	@Override
	public void onClick(View v) {
		// The footer is removed before handing off, so the redraw on return adds it once.
		fl_ret=true;
		lv1.removeFooterView(v1);
		mOnZ_buttonClickListener.ButtonClick(cur_zedd, 1);
	}
}

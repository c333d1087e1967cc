package app.ge.mgs.distribucB;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import app.ge.mgs.distribucB.db.DB_Satransp;
import app.ge.mgs.distribucB.dialog.MyDateTimepicker;
import app.ge.mgs.distribucB.fragment.Satr_rs_cur_zd_fr;
import app.ge.mgs.distribucB.fragment.Satr_rs_sia_fr;
import app.ge.mgs.distribucB.interf.MGS_Listener;
import app.ge.mgs.distribucB.interf.RsGe_Listener;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.List_mk_ob;
import app.ge.mgs.distribucB.ob.Satransp1;
import app.ge.mgs.distribucB.ob.Sub_Waybill;
import app.ge.mgs.distribucb.R;

import java.util.ArrayList;

/**
 * Browses the waybills on RS from a picked date: "type" 1, 2, 4, 5 or 6 lists the own waybills of
 * that type, 10 the incoming ones, 0 those of the client "key_kl". Hosts the list
 * (Satr_rs_sia_fr) and the detail (Satr_rs_cur_zd_fr); every request goes through RsGe_my and
 * comes back in onRsGeReturn, but the seller's debt (type 10) is asked of the MGS server.
 */
public class Satransp_rs extends FragmentActivity implements Satr_rs_sia_fr.onSiaClickListener,
		Satr_rs_cur_zd_fr.onButtonClickListener, RsGe_Listener, MyDateTimepicker.onDatePicerClickListener, MGS_Listener {

	RsGe_my mRsGe_my;
	MGS_WS mMGS_WS;
	DB_Satransp mDB_Satransp;
	SharedPreferences pref;
	ArrayList<Satransp1> satr_list = new ArrayList<Satransp1>();
	private int type1;
	private String key_kl;
	/**
	 * First day of the list, in the service form yyyy-MM-dd.
	 */
	private String d_from;
	/**
	 * A download keeps the main waybill and collects its type-6 sub-waybills one request at a
	 * time; chamot_subs is null while no download runs.
	 */
	private Cur_zedd_ob chamot_zd;
	private ArrayList<Cur_zedd_ob> chamot_subs;
	private int sub_poz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_mtavari);
		type1 = getIntent().getIntExtra("type", 0);
		key_kl = getIntent().getStringExtra("key_kl");
		pref = getSharedPreferences("My_settings", Context.MODE_PRIVATE);
		mDB_Satransp = new DB_Satransp(this);
		mRsGe_my = new RsGe_my(this);
		mRsGe_my.setReturn(this);
		mMGS_WS = new MGS_WS(this);
		mMGS_WS.setReturn(this);
		if (savedInstanceState == null) {
			MyDateTimepicker dlg_dt = new MyDateTimepicker();
			Bundle bndle = new Bundle();
			// A client's history (0) opens at the interval last picked for it (the picker stores it
			// for vrt1 0), the other lists at today.
			bndle.putString("date", mDB_Satransp.cr_dt_minus_geo(type1 == 0 ? pref.getInt("ist_interval", 90) : 0));
			bndle.putInt("vrt1", type1);
			dlg_dt.setArguments(bndle);
			dlg_dt.show(getSupportFragmentManager(), MyDateTimepicker.ITEM_ID);
		}
	}

	@Override
	public void return_DatePicker(int vrt, String date) {
		d_from = mDB_Satransp.geo_frm_To_dt_frm(date);
		sack1();
	}

	private void sack1() {
		if (type1 == 10) {
			mRsGe_my.get_buyer_waybills(10, "", "", d_from, "", "", false, false);
		} else if (type1 == 0) {
			mRsGe_my.get_waybills(0, "", key_kl, "", d_from, "", "");
		} else {
			mRsGe_my.get_waybills(type1, "" + type1, "", "", d_from, "", "");
		}
	}

	@Override
	public void siaClick(Satransp1 obj, int menu_item_code, int func_code) {
		// getId1 is the waybill's ID on RS.
		if (func_code == 2) {
			mRsGe_my.get_waybill(type1, obj.getId1());
			return;
		}
		switch (menu_item_code) {
			case 1:
				// Only a transport waybill (type 4) has a local store: the truck.
				if (type1 != 4) {
					Toast.makeText(this, "ჩამოიტვირთება მხოლოდ სატრანსპორტო ზედნადები", Toast.LENGTH_LONG).show();
					break;
				}
				chamot_zd = null;
				chamot_subs = new ArrayList<Cur_zedd_ob>();
				mRsGe_my.get_waybill(type1, obj.getId1());
				break;
			case 2: mRsGe_my.send_waybill(obj.getId1()); break;
			case 3: mRsGe_my.close_waybill(obj.getId1()); break;
			case 4: mRsGe_my.ref_waybill(obj.getId1()); break;
			case 5: mRsGe_my.del_waybill(obj.getId1()); break;
			case 6: mRsGe_my.confirm_waybill(obj.getId1()); break;
			case 7: mRsGe_my.reject_waybill(obj.getId1()); break;
			// For type 10 getDr_sn1 is the seller's tax id.
			case 8: mMGS_WS.get_Debt(obj.getDr_sn1()); break;
		}
	}

	@Override
	public void ButtonClick(Cur_zedd_ob cr_zd, int btn_var) {
		if (btn_var == 1 && type1 != 4) {
			Toast.makeText(this, "ჩამოიტვირთება მხოლოდ სატრანსპორტო ზედნადები", Toast.LENGTH_LONG).show();
		} else if (btn_var == 1) {
			chamot_zd = cr_zd;
			chamot_subs = new ArrayList<Cur_zedd_ob>();
			sub_poz = 0;
			chamot_sub();
		}
	}

	/**
	 * Requests the next type-6 sub-waybill of chamot_zd; RsGe_my takes one request at a time.
	 * When none is left, the main waybill and the collected sub-waybills are saved to the truck.
	 */
	private void chamot_sub() {
		while (sub_poz < chamot_zd.getSub_Waybills().size()) {
			Sub_Waybill sb = chamot_zd.getSub_Waybills().get(sub_poz++);
			if (sb.getType1() == 6) {
				mRsGe_my.get_waybill(6, sb.getID());
				return;
			}
		}
		long rs = mDB_Satransp.save_saq(chamot_zd, chamot_subs);
		chamot_subs = null;
		Toast.makeText(this, rs > 0 ? "ჩამოტვირთვა დასრულდა" : "შეცდომა მონაცემთა შენახვისას", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRsGeReturn(String method, int status, String messege, Object list) {
		// A non-empty message is a result or an error text.
		if (messege.length() > 0) Toast.makeText(this, messege, Toast.LENGTH_LONG).show();
		switch (method) {
			case "get_waybills":
			case "get_buyer_waybills":
			case "get_buyer_waybills_ex":
				if (messege.length() == 0) {
					// The list is RsGe_my's own, cleared by its next list request, so it is copied.
					satr_list = new ArrayList<Satransp1>((ArrayList<Satransp1>) list);
					if (satr_list.size() == 0) {
						Toast.makeText(this, "ჩანაწერები ვერ მოინახა", Toast.LENGTH_LONG).show();
					}
					// An empty list is shown too, so a reload after the last one is deleted clears it.
					sack_sia();
				}
				break;
			case "get_waybill":
				if (messege.length() > 0) {
					chamot_subs = null;
				} else if (chamot_subs == null) {
					sack_det((Cur_zedd_ob) list);
				} else if (chamot_zd == null) {
					chamot_zd = (Cur_zedd_ob) list;
					sub_poz = 0;
					chamot_sub();
				} else {
					chamot_subs.add((Cur_zedd_ob) list);
					chamot_sub();
				}
				break;
			case "send_waybill":
				// Success comes with an empty message and the number as payload.
				if (messege.length() == 0) sack1();
				break;
			default:
				// close, ref, del, confirm and reject report success as Boolean true.
				if (Boolean.TRUE.equals(list)) sack1();
				break;
		}
	}

	@Override
	public void onMGSReturn(String method, int reqCode, String status, Object values_list) {
		// Get_Debt: the error text, or each client object of the tax id with its debt.
		String txt = status;
		if (status.length() == 0)
			for (List_mk_ob ob : (ArrayList<List_mk_ob>) values_list) txt += ob.getName() + " - ვალი: " + ob.getVali() + "\n";
		Toast.makeText(this, txt.trim(), Toast.LENGTH_LONG).show();
	}

	private void sack_sia() {
		Bundle s_args = new Bundle();
		s_args.putParcelableArrayList("zedds", satr_list);
		s_args.putInt("type_zd", type1);
		Satr_rs_sia_fr mSatr_rs_sia_fr = new Satr_rs_sia_fr();
		mSatr_rs_sia_fr.setArguments(s_args);
		setFragmentTitle(R.string.app_name);
		switchContent(mSatr_rs_sia_fr, Satr_rs_sia_fr.ITEM_ID);
	}

	private void sack_det(Cur_zedd_ob zedd) {
		Bundle z_args = new Bundle();
		z_args.putParcelable("zedd", zedd);
		z_args.putInt("type_zd", type1);
		// The turnover item asks the MGS server, which is in use only with "serv" on.
		z_args.putBoolean("flg_bunva", pref.getBoolean("serv", false));
		Satr_rs_cur_zd_fr mSatr_rs_cur_zd_fr = new Satr_rs_cur_zd_fr();
		mSatr_rs_cur_zd_fr.setArguments(z_args);
		setFragmentTitle("ზედნ. №" + zedd.getZd_nom1());
		switchContent(mSatr_rs_cur_zd_fr, Satr_rs_cur_zd_fr.ITEM_ID);
	}

	public void switchContent(Fragment fragment, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		while (fragmentManager.popBackStackImmediate());
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.content_frame, fragment, tag);
			// The list is kept off the back stack, so Back from the detail returns to it.
			if (!(fragment instanceof Satr_rs_sia_fr)) {
				transaction.addToBackStack(tag);
			}
			transaction.commit();
		}
	}

	protected void setFragmentTitle(int resourceId) {
		setTitle(resourceId);
		getActionBar().setTitle(resourceId);
	}

	protected void setFragmentTitle(String title) {
		setTitle(title);
		getActionBar().setTitle(title);
	}
}

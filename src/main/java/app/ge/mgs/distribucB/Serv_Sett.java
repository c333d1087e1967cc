/*
 * Edits six server connection strings kept in the private "My_settings" preferences. onResume
 * fills the fields from the stored values, using defaults for keys never saved. The save button
 * writes all six fields back at once and confirms with a title and a toast.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.ge.mgs.distribucb.R;

public class Serv_Sett extends Activity implements View.OnClickListener {
	SharedPreferences pref;
	SharedPreferences.Editor m_editor;
	EditText gl_ip1,lc_ip1,baza1,port1,user1, pass1;
	Button  bt_save;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srv_sett);
		// This is the same private "My_settings" file that Registrac_4 opens.
		pref = getApplication().getSharedPreferences("My_settings", MODE_PRIVATE);
		gl_ip1 = (EditText) findViewById(R.id.t_srv_gl_IP);
		lc_ip1 = (EditText) findViewById(R.id.t_srv_loc_IP);
		baza1 = (EditText) findViewById(R.id.t_baza);
		port1 = (EditText) findViewById(R.id.t_port);
		user1 = (EditText) findViewById(R.id.t_user1);
		pass1 = (EditText) findViewById(R.id.t_pass1);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(this);
	}

	/**
	 * Defaults apply only to keys that are absent; after a save, even empty strings are stored and
	 * shown as they are.
	 */
	public void updateView() {
		try {
			gl_ip1.setText(pref.getString("srv_glb", ""));
			lc_ip1.setText(pref.getString("srv_loc", "192.168.1.111"));
			port1.setText(pref.getString("srv_port", "1433"));
			baza1.setText(pref.getString("srv_baza", "MGS_AND"));
			user1.setText(pref.getString("srv_user", ""));
			pass1.setText(pref.getString("srv_pass", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}
	/**
	 * Every field is saved on any tap, whether or not it was changed.
	 */
	public void onClick(View v) {
		m_editor = pref.edit();
		m_editor.putString("srv_glb", gl_ip1.getText().toString());
		m_editor.putString("srv_loc", lc_ip1.getText().toString());
		m_editor.putString("srv_port", port1.getText().toString());
		m_editor.putString("srv_baza", baza1.getText().toString());
		m_editor.putString("srv_user", user1.getText().toString());
		m_editor.putString("srv_pass", pass1.getText().toString());


		// commit() writes synchronously, so the values are stored before the confirmation appears.
		m_editor.commit();
		setFragmentTitle("მონაცემები შეინახა");
		Toast.makeText(this, "მონაცემები შეინახა", Toast.LENGTH_LONG).show();

	}

	protected void setFragmentTitle(String title) {
		setTitle(title);
		getActionBar().setTitle(title);

	}
}

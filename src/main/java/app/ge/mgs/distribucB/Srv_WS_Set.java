/*
 * Lets the user edit and store the web-service connection settings: a global address, a local
 * address and a port, kept as strings in the private "My_settings" preferences. onCreate binds the
 * views and hides the database, user, password and text fields. onResume then fills the visible
 * fields from the stored values, and the save button writes them back.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ge.mgs.distribucb.R;

public class Srv_WS_Set extends Activity implements Button.OnClickListener{
	
	 EditText gl_ip1,lc_ip1,baza1,port1,user1,pass1;
	 TextView txt_1;	 
	 Button bt_save;
	 SharedPreferences pref;
	 SharedPreferences.Editor m_editor;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srv_sett);		

	    // The preferences come from the application context, so any screen that opens
	    // "My_settings" in private mode reads the same file.
	    pref = getApplication().getSharedPreferences("My_settings", MODE_PRIVATE);
	  
	    gl_ip1 = (EditText) findViewById(R.id.t_srv_gl_IP);
	    
	    lc_ip1 = (EditText) findViewById(R.id.t_srv_loc_IP);
		baza1 = (EditText) findViewById(R.id.t_baza);
	    port1 = (EditText) findViewById(R.id.t_port);
	    
	    user1= (EditText) findViewById(R.id.t_user1);
	    pass1= (EditText) findViewById(R.id.t_pass1);
	    
	    bt_save = (Button) findViewById(R.id.bt_save);
	    txt_1 = (TextView) findViewById(R.id.txt_1);

	    // The hidden fields stay in the layout, but updateView never fills them and onClick never
	    // saves them.
	    baza1.setVisibility(View.GONE);
	    user1.setVisibility(View.GONE);
	    pass1.setVisibility(View.GONE);
	    txt_1.setVisibility(View.GONE);
	    
	    bt_save.setOnClickListener(this);
	    
			
	}//end onCreate
	
	// saves the server settings
	@Override
	public  void onClick(View v) {

		m_editor = pref.edit();
    	m_editor.putString("srv_ws_glb", gl_ip1.getText().toString());
    	m_editor.putString("srv_ws_loc", lc_ip1.getText().toString());
    	m_editor.putString("srv_ws_port", port1.getText().toString());
					
    	// commit writes synchronously, so the values are stored before the title and toast confirm
    	// the save.
    	m_editor.commit();	
    	setFragmentTitle("მონაცემები შეინახა");
    	Toast.makeText(this, "მონაცემები შეინახა", Toast.LENGTH_LONG).show();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The fields are reloaded on every resume, so any edits the user has not saved are
		// replaced by the stored values.
		updateView();
	}
	public void updateView() {
        // getString throws ClassCastException if a key holds a non-string; the catch prints it and
        // leaves the later fields unfilled. The global address defaults to empty, the local
        // address and port to fixed values.
        try {
        	gl_ip1.setText(pref.getString("srv_ws_glb", ""));
		 	lc_ip1.setText(pref.getString("srv_ws_loc", "192.168.1.111"));
		 	port1.setText(pref.getString("srv_ws_port", "1222"));
                 
         } catch (Exception e) {
                  e.printStackTrace();
         }
}

    protected void setFragmentTitle(String title) {
        setTitle(title);
        getActionBar().setTitle(title);
    }
}

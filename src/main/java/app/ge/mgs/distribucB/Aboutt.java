/*
 * Shows an about screen with author, contact and version lines, and turns three of them into
 * actions: composing a mail in the Gmail app, placing a phone call, and opening a web page.
 * onCreate fills the four text views and registers the activity itself as click listener on the
 * last three, so onClick dispatches on the clicked view's id.
 */
package app.ge.mgs.distribucB;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.ge.mgs.distribucb.R;

public class Aboutt extends Activity implements View.OnClickListener {
    /**
     * Bound in onCreate from the about layout; only the last three react to clicks.
     */
    TextView tv1,tv2,tv3,tv4;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
		tv1=(TextView) findViewById(R.id.txt_1);
		tv2=(TextView) findViewById(R.id.txt_2);
		tv3=(TextView) findViewById(R.id.txt_3);
		tv4=(TextView) findViewById(R.id.txt_4);
		String u_id="";
		SharedPreferences login_prefs;
		login_prefs = getSharedPreferences("My_settings",MODE_PRIVATE);
		u_id=login_prefs.getString("un_id", ""); 
		if (u_id.length()>=0){
			String listak[]={"1149251","731937","2091967","2566786","975945"};
			for(int i=0;i<5;i++){
				if (listak[i].equals(u_id)){
					
				}
			}
		}
		tv1.setText("ავტორი: ნიკა გელაშვილი");
		tv2.setText("eMail: author@mail.example");		
		tv3.setText("tel.: +995 555 00-00-00");		
		// The version text comes from the installed package info and stays blank if that lookup
		// fails.
		tv4.setText("ვერსია: " + getVersion(this));
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
	}
	/**
	 * Reads versionName from this activity's own PackageManager and package name, not through the
	 * passed context.
	 */
	public String getVersion(Context context) {
	    PackageManager manager = this.getPackageManager();
	    String version="";
	    try {
	        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		     String packageAppNameVersion = info.packageName + ":" + info.versionCode ;
		     version=info.versionName;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	    }
	    // Still the empty string when NameNotFoundException was caught, since version keeps its
	    // initial value.
	    return version;
	}
@Override
public void onClick(View v) {
	// Each case catches ActivityNotFoundException, so a missing handler only logs an error instead
	// of ending the activity.
	switch (v.getId()) {
    case R.id.txt_2:
		   	try {
		   		Intent i = new Intent(Intent.ACTION_VIEW);
		   		// The Gmail compose activity is named by explicit class, so if that app is absent
		   		// startActivity throws and the catch below logs it.
		   		i.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		   		i.putExtra(Intent.EXTRA_EMAIL, new String[]{"author@mail.example"});
		   		i.setData(Uri.parse("author@mail.example"));
		   		i.putExtra(Intent.EXTRA_SUBJECT, "Distrib Android");
		   		i.setType("plain/text");
		   		i.putExtra(android.content.Intent.EXTRA_TEXT, "");
		   		startActivity(i);
		   	}
		   	catch (ActivityNotFoundException e) {
		   	    Log.e("email-example", "email failed", e);
		   	}

		   	break;
    case R.id.txt_3:
	   	try {
	   		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +"555000000"));
	   	    // Without CALL_PHONE granted the click just returns: nothing is dialed and no
	   	    // permission is requested here, since ACTION_CALL needs that permission.
	   	    if (ActivityCompat.checkSelfPermission(Aboutt.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)  return;
	   	      startActivity(i);
	   	}
	   	catch (ActivityNotFoundException e) {
	   	    Log.e("dialing-example", "Call failed", e);
	   	}
    	break;
	   	
    case R.id.txt_4:
	   	try {
	   		Intent i = new Intent(Intent.ACTION_VIEW);
	   		// Opens the site with whichever installed app handles a web URL.
	   		i.setData(Uri.parse("http://android2.distrib.example"));
	   		startActivity(i);
	   	}
	   	catch (ActivityNotFoundException e) {
	   		Log.e("web-example", "link failed", e);
	   	}
	   	break;
	   }
}
}

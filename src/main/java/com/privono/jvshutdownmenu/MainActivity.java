/*
 * Settings screen of the app. It restores four checkboxes from the "setting" preferences and sets
 * the system-app box from whether the app's install exists under /system/app. It applies each
 * restored preference by replaying its click handler and loads an interstitial ad. onClick is the
 * single handler for every control: it saves a box's state under its key and applies its effect,
 * such as starting or stopping RegisterReceiverService or running an update check. For the
 * system-app box it instead asks for confirmation before root commands move the app and reboot.
 */
package com.privono.jvshutdownmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privono.about.AboutDialog;
import com.privono.update.task.UpdateChecker;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Главная активность
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate before initControls runs, because onClick uses it as the context for the
	 * service intent.
	 */
	MainActivity activity;
	InterstitialAd interstitialAd = null;
	/**
	 * Each setChecked is followed by onClick on the same box, so every start re-applies the saved
	 * state. That means the service is started or stopped and an update check runs when enabled.
	 * The system-app box is not replayed, so no dialog appears at startup.
	 */
	public void initControls(){
		SharedPreferences preferences = getSharedPreferences("setting",Context.MODE_PRIVATE);
		//Connected
		CheckBox checkActivated = findViewById(R.id.main_check_activated);
		checkActivated.setOnClickListener(this);
			checkActivated.setChecked(preferences.getBoolean("activated",true));
		// Replaying the click writes the same value back to preferences and, with the default
		// true, starts RegisterReceiverService on first launch.
		onClick(checkActivated);
		//Autorun on start
		CheckBox checkAutorun = findViewById(R.id.main_check_autorun);
		checkAutorun.setOnClickListener(this);
			checkAutorun.setChecked(preferences.getBoolean("autorun",true));
		onClick(checkAutorun);
		//Confirm action
		CheckBox checkConfirm = findViewById(R.id.main_check_confirm);
		checkConfirm.setOnClickListener(this);
			checkConfirm.setChecked(preferences.getBoolean("confirm_action",false));
		onClick(checkConfirm);
		//Auto check update
		CheckBox checkUpdate = findViewById(R.id.main_check_update);
		checkUpdate.setOnClickListener(this);
		checkUpdate.setChecked(preferences.getBoolean("check_update",true));
		onClick(checkUpdate);
		//Register as system app
		CheckBox checkSysApp = findViewById(R.id.main_check_sys_app);
		checkSysApp.setOnClickListener(this);
		// Before Lollipop the install is a single file named packageName-1.apk; from Lollipop on
		// it is a directory named packageName-1. These match the paths
		// RootCommands.setAppPartition writes.
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP) {
			checkSysApp.setChecked(new File("/system/app/" + getApplicationContext().getPackageName() + "-1"+".apk").exists());
		}else{
			File file= new File("/system/app/" + getApplicationContext().getPackageName() + "-1");
			checkSysApp.setChecked(file.exists());
			System.out.println("Path: "+file.getAbsolutePath()+" flag: "+file.exists());
		}
		//About
		Button buttonAbout = findViewById(R.id.main_button_about);
		buttonAbout.setOnClickListener(this);
		//Interstitial ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_publisher_id));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void a() {
				if(interstitialAd!=null||interstitialAd.a()!=null) interstitialAd.b();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	@Override
	public void onClick(View v) {
		// Each checkbox branch reads its box again by id rather than through v, so it sees the
		// state the click left behind.
		switch (v.getId()){
			case R.id.main_check_activated:
				boolean activated=((CheckBox) findViewById(R.id.main_check_activated)).isChecked();
				// Saving after startService still works: the service's onCreate, which reads
				// "activated", runs later on the main thread, after apply() has already updated
				// the in-memory preferences.
				Intent serviceIntent = new Intent(activity, RegisterReceiverService.class);
				if(activated) {
						startService(serviceIntent);
				}else{
					stopService(serviceIntent);
				}
				//Save
				SharedPreferences.Editor editor=getSharedPreferences("setting",Context.MODE_PRIVATE).edit();
				editor.putBoolean("activated", activated);
				editor.apply();
				break;
			case R.id.main_check_autorun:{
				boolean checked = ((CheckBox) findViewById(R.id.main_check_autorun)).isChecked();
				SharedPreferences.Editor editor1=getSharedPreferences("setting",Context.MODE_PRIVATE).edit();
				editor1.putBoolean("autorun", checked);
				editor1.apply();
			}
			break;
			case R.id.main_check_confirm:{
				boolean checked = ((CheckBox) findViewById(R.id.main_check_confirm)).isChecked();
				SharedPreferences.Editor editor1=getSharedPreferences("setting",Context.MODE_PRIVATE).edit();
				editor1.putBoolean("confirm_action", checked);
				editor1.apply();
			}
			break;
			case R.id.main_check_update:{
				boolean checked = ((CheckBox) findViewById(R.id.main_check_update)).isChecked();
				SharedPreferences.Editor editor1=getSharedPreferences("setting",Context.MODE_PRIVATE).edit();
				editor1.putBoolean("check_update", checked);
				editor1.apply();
				// The check runs only when the box is on. Because initControls replays this click,
				// it also runs on every onCreate while enabled.
				if(checked){
					try {
						URL versionURL = new URL("http://updates.example/jvShutdownMenu/update/version.xml");
						new UpdateChecker(this,R.drawable.update, getString(R.string.app_name), getString(R.string.app_version)).execute(versionURL);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
			break;
			// The box has already toggled when this runs, and its state is not stored in
			// preferences. Yes moves the install toward the new checked state and reboots. No, or
			// a failure, flips the box back.
			case R.id.main_check_sys_app:{
				try {
					final CheckBox checkBox = (CheckBox) v;
						DialogHelper.showTitledConfirmDialog(this,getString(R.string.reboot_confirm_title),new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													System.out.println("which: "+which);
													if(which==DialogInterface.BUTTON_POSITIVE){
														//Установить флаг сис. приложения и перезагрузить устройство
														try{
															String packageName = getApplicationContext().getPackageName();
															// Checked means move to /system/app, unchecked means
															// move back to /data/app. The reboot runs only after
															// setAppPartition returns, because that method waits
															// for its shell to exit.
															RootCommands.setAppPartition(packageName,checkBox.isChecked());
															RootCommands.reboot();
														}catch(Exception ex){
															ex.printStackTrace();
															checkBox.setChecked(!checkBox.isChecked());
															Toast.makeText(MainActivity.this, "Error: "+ex.toString(), Toast.LENGTH_LONG).show();
														}
													}else{
														checkBox.setChecked(!checkBox.isChecked());
													}
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("Error: "+e.toString());
								}
				}break;
			case R.id.main_button_about:{
				AboutDialog about = new AboutDialog(this,R.style.AboutDialogStyle);
				about.setTitle("jvShutdownMenu");
				about.setBodyText("Vendor: Sample Studio");
				about.setListener(new AboutDialog.AboutClickListener() {
					@Override
					public void onAboutClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
						startActivity(browserIntent);
					}
				});
				about.show();
			}break;
	}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		try {
			SharedPreferences preferences = getSharedPreferences("setting",Context.MODE_PRIVATE);
			// On first launch the flag is set to false; nothing in this class reads it again.
			if(preferences.getBoolean("firstrun",true)){
				SharedPreferences.Editor editor=preferences.edit();
				editor.putBoolean("firstrun", false);
				editor.apply();
			}
			setContentView(R.layout.activity_main);
			initControls();
		}catch (Exception ex){
			Toast.makeText(this, "Error: "+ex.toString(), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

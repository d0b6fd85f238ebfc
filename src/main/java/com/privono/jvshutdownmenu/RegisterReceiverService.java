/*
 * Keeps ShutdownReceiver registered while the app is activated. At creation it reads the
 * "activated" preference. If it is set, the service registers the receiver for
 * close-system-dialogs and screen-off broadcasts and moves itself to the foreground with a
 * persistent notification. Otherwise it stops itself. The receiver is unregistered when the
 * service is destroyed.
 */
package com.privono.jvshutdownmenu;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

public class RegisterReceiverService extends Service {
	/**
	 * Stays null when the service stops itself instead of registering, and onDestroy uses that to
	 * skip unregistering.
	 */
	BroadcastReceiver shutdownReceiver=null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("jvShutdownMenu.RegisterReceiverService.onCreate()");
		SharedPreferences preferences=getSharedPreferences("setting",Context.MODE_PRIVATE);
		// Defaults to false here, so the receiver is registered only after "activated" has been
		// written as true.
		if(preferences.getBoolean("activated",false)){
			System.out.println("jvShutdownMenu.RegisterReceiverService.onCreate()."+"PREFERENCES_SETTING_ACTIVATED");
			IntentFilter filterClose = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
			filterClose.addAction(filterClose.getAction(0));
			filterClose.addAction("android.intent.action.SCREEN_OFF");
			shutdownReceiver=new ShutdownReceiver();
			registerReceiver(shutdownReceiver, filterClose);

			//Создание запущенной службы
			@SuppressWarnings("deprecation")
			Notification.Builder builder =new Notification.Builder(this)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.notification_description))
					.setSmallIcon(R.drawable.icon);
			Notification notification=null;
			// Notification.Builder.build() exists only from API 16 (Jelly Bean); older releases
			// use getNotification().
			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN){
				notification=builder.getNotification();
				System.out.println("jvShutdownMenu.RegisterReceiverService.onCreate()."+"getNotification");
			}else{
				notification=builder.build();
				System.out.println("jvShutdownMenu.RegisterReceiverService.onCreate()."+"build");
			}
			System.out.println("jvShutdownMenu.RegisterReceiverService.onCreate()."+"notification: "+notification);
			// Running in the foreground needs a notification; 281012 is its id.
			startForeground(281012, notification);
		}else{
			System.out.println("jvShutdownMenu.RegisterReceiverService.onCreate()."+"stopSelf()");
			// Stopping from onCreate leads to onDestroy with shutdownReceiver still null.
			stopSelf();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("jvShutdownMenu.RegisterReceiverService.onDestroy()");
		if(shutdownReceiver!=null) unregisterReceiver(shutdownReceiver);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("jvShutdownMenu.RegisterReceiverService.onStartCommand()");
		// START_STICKY asks the system to recreate the service after it is killed, which reruns
		// the preference check in onCreate.
		return START_STICKY;
	}
}

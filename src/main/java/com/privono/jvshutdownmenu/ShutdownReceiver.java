/*
 * Reacts to the broadcasts that RegisterReceiverService registers it for. When system dialogs are
 * closed with reason "globalactions", it closes them again and opens DialogActivity in a new task
 * in their place. On screen-off it broadcasts "DIALOG_ACTIVITY_CLOSED".
 */
package com.privono.jvshutdownmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Перехватчик меню выключения android
 */
public class ShutdownReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		//Отладка
		System.out.println("ShutdownReceiver.onReceive()."+"intent.getAction(): "+intent.getAction());
		if (ctx == null || intent == null) return;
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			ctx.sendBroadcast(new Intent("DIALOG_ACTIVITY_CLOSED"));
		}else {
			String reason = intent.getStringExtra("reason");
			// A close-system-dialogs broadcast without a reason, or with any reason other than
			// "globalactions", is ignored.
			if (reason == null) {
				return;
			}
			if (reason.equalsIgnoreCase("globalactions")) {
				ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

				Intent iShutdown = new Intent(Intent.ACTION_MAIN);
				iShutdown.setClass(ctx, DialogActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
				// non-activity context.
				iShutdown.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(iShutdown);
			}
		}


	}
}

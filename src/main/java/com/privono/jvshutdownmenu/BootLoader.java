/*
 * Receives a broadcast and starts RegisterReceiverService only when the private "setting"
 * preferences hold autorun as true. A missing key counts as false, so nothing starts until the
 * flag has been written.
 */
package com.privono.jvshutdownmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootLoader extends BroadcastReceiver
        {
        @Override
        public void onReceive(Context context, Intent intent)
            {
            System.out.println("jvshutdownmenu.BootLoader.onReceive()");
            if (context == null) return;
            SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            final boolean autorun = prefs.getBoolean("autorun", false);
            if (autorun)
                context.startService(new Intent(context, RegisterReceiverService.class));
            }
        }

/*
 * Runs a delayed shutdown or reboot requested by DialogHelper's timer dialog. onStartCommand turns
 * the "time" extras into a delay, either counted from now (mode 101) or up to the next matching
 * clock time (mode 102). It then schedules a TimerTask on a fresh Timer that calls RootCommands
 * and posts notification 1234567 showing when it fires; tapping it opens
 * DialogCancelTimerActivity. A "stop" extra cancels the notification and stops the service, and
 * onDestroy cancels the pending timer.
 */
package com.privono.jvshutdownmenu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {
	/**
	 * Holds at most one pending task: it is replaced on each new request and cancelled in
	 * onDestroy.
	 */
	Timer timer=null;

	public void cancelNotification(int id) {
		NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(id);
	}
	public void showNotification(int id, Formatter estimatedTime){
		Notification.Builder builder = new Notification.Builder(getApplicationContext())
				.setContentTitle("Timer")
				.setContentText(getString(R.string.task_well_exec) +estimatedTime.toString())
				.setAutoCancel(false)
				.setSmallIcon(R.mipmap.timer);
		Intent intent = new Intent(getApplicationContext(), DialogCancelTimerActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(pIntent);
		NotificationManager notifyMgr = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif=null;
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			notif = builder.getNotification();
		}else{
			notif=builder.build();
		}
		notifyMgr.notify(id, notif);
	}
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timer!=null){
			timer.cancel();
		}
		Toast.makeText(this, "Timer is inactive", Toast.LENGTH_SHORT).show();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null) {
			//Check operate flags
			boolean stopTimer=intent.getBooleanExtra("stop",false);
			if(stopTimer){
				// stopSelf leads to onDestroy, which cancels the timer.
				cancelNotification(1234567);
				stopSelf();
			}
			String[] times = intent.getStringArrayExtra("time");
			if (times != null) {
				// Type 1 shuts down and 2 reboots. The default 0 matches no case, so the task does
				// nothing.
				final int type = intent.getIntExtra("type", 0);
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						try {
							switch (type) {
								case 1:
									RootCommands.shutdown();
									break;
								case 2:
									RootCommands.reboot();
									break;
							}
						}catch(Exception ex){ex.printStackTrace();}
					}
				};
				int mode=intent.getIntExtra("mode",101);
				// A new timer replaces the pending one, which shares its notification.
				if(timer!=null){
					timer.cancel();
				}
				timer = new Timer();
				Formatter estimatedTime=new Formatter();
				// Stays 1000 ms when any field fails to parse, because the sum is assigned only
				// after all three parses succeed.
				long dt=1000;
				try{
					// Worked example: times {"30","1","0"} gives 30+60+0 = 90 s, then 90000 ms.
					dt=Long.parseLong(times[0])+Long.parseLong(times[1])*60+Long.parseLong(times[2])*3600;
					dt*=1000;
					System.out.println("Time: "+times[0]+" "+times[1]+" "+times[2]);
				}catch(Exception ex){
					ex.printStackTrace();
					System.out.println("TimerService.onStart()."+"ex: "+ex.toString());
				}
				// Any mode other than 101 or 102 uses dt as a plain delay from now and leaves the
				// notification text without a time.
				if(mode==101) {
					// The notification shows the clock time at which the task will fire. For
					// example, at 10:00:00 a delay of 90000 ms shows "10:01:30".
					long t1 = System.currentTimeMillis() + dt;
					Calendar calendar=Calendar.getInstance();
					calendar.setTimeInMillis(t1);
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
					estimatedTime.format("%s", dateFormat.format(calendar.getTime()));
				}else if(mode==102){
					Calendar calendar=Calendar.getInstance();
					int hours = calendar.get(Calendar.HOUR_OF_DAY);
					int minutes = calendar.get(Calendar.MINUTE);
					int seconds = calendar.get(Calendar.SECOND);
					// Milliseconds since local midnight. Example: at 00:30:00 a target of 01:05:30
					// gives 3930000-1800000 = 2130000 ms. A time already past today runs tomorrow.
					int time = hours*3600+minutes*60+seconds;
					time*=1000;
					System.out.println("mode: MODE_SCHEDULE delay: "+dt);
					dt-=time;
					dt = dt<0 ? dt+24*3600*1000 : dt;
					System.out.println("mode: MODE_SCHEDULE delay - cur: "+dt+" cur: "+time);
					// Shows the target as entered, unpadded and in hours:minutes:seconds order,
					// for example "1:5:30".
					estimatedTime.format("%s:%s:%s",times[2],times[1],times[0]);
				}
				//register timer
				dt = dt<0 ? 1000 : dt;
				timer.schedule(timerTask, dt);
				//show notification
				showNotification(1234567, estimatedTime);
				Toast.makeText(getApplicationContext(), getString(R.string.timer_hint),Toast.LENGTH_LONG).show();
			}
		}
		return START_STICKY;
	}
}

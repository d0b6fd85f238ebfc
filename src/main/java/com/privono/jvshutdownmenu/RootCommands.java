/*
 * Runs root-only operations as shell commands through su: power off, reboot, reboot to recovery,
 * and moving the app's install between /data/app and /system/app. The power commands start their
 * process and return without waiting or reading output. setAppPartition opens one root shell,
 * writes a script to its stdin line by line and blocks until the shell exits, while a background
 * thread echoes its output. dimScreen needs no root; it changes the given activity's window.
 */
package com.privono.jvshutdownmenu;

import android.app.Activity;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Класс выполнения внутренних команд требующих прав ROOT
 */
public class RootCommands {
	// Possible paths where we expect to find the executable file
	public final static String suPaths[] =
			{
					"/system/bin/su",
					"/system/xbin/su"
			};
	/**
	 * "reboot -p" powers the device off. An IOException means only that the process could not be
	 * started; the command's own result is not checked.
	 */
	public static void shutdown() throws IOException {
		Runtime runtime = Runtime.getRuntime();
		runtime.exec(new String[]{"su", "-c", "reboot -p"});
	}

	/**
	 * Устанавилвает яркость экрана на минимум и не даёт экрану погаснуть
	 * @param activity активность из которой происходим вызов метода
	 */
	public static void dimScreen(Activity activity)
	{
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// 0f requests the lowest brightness override for this window only, and keeping the screen
		// on stops it from timing out while the window is shown.
		params.screenBrightness = 0f;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * Устанавливает приложение в системную папку или в папку /data/app
	 * @param toSystem если true, то установить приложение в системные, иначе в папку пользовательских
	 */
	public static void setAppPartition(String packageName, final boolean toSystem) throws IOException, InterruptedException {
		System.out.println("Utils.setAppSystem.start");
		//Создать копию приложения в в целевой папке, удалить текущую, установить доступ
		Runtime runtime = Runtime.getRuntime();
		// A single shell session is used so that the remount below stays in effect for every later
		// command.
		Process process = runtime.exec("su -c sh");
		final BufferedInputStream inputStream = new BufferedInputStream(process.getInputStream());
		// Drains the shell's output to System.out so the process is not held up by an unread pipe.
		// The thread ends when the stream reaches end of file after the shell exits.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int x = -1;
					while ((x = inputStream.read()) != -1) {
						System.out.print((char) x);
					}
					System.out.println("end threadread");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
		//Запись команды
		outputStream.writeBytes("mount -o rw,remount /system\n");
		outputStream.flush();
		if(toSystem) {
			// Before Lollipop the install is one .apk file. Both the -1 and -2 names are copied
			// and removed; a name that does not exist only makes that command fail, and the shell
			// goes on with the next line.
			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP) {
				System.out.println("SDK < 21");
				//Запись команды
				outputStream.writeBytes("busybox cp /data/app/" + packageName + "-1.apk /system/app/com.privono.jvshutdownmenu-1.apk\n");
				outputStream.flush();
				//Запись команды
				outputStream.writeBytes("busybox cp /data/app/" + packageName + "-2.apk /system/app/com.privono.jvshutdownmenu-1.apk\n");
				outputStream.flush();
				//Запись команды
				outputStream.writeBytes("busybox rm /data/app/" + packageName + "-1.apk\n");
				outputStream.flush();
				outputStream.writeBytes("busybox rm /data/app/" + packageName + "-2.apk\n");
				outputStream.flush();
				//Настроить права
				outputStream.writeBytes("busybox chown root:root /system/app/com.privono.jvshutdownmenu-1.apk\n");
				outputStream.flush();
				outputStream.writeBytes("busybox chmod 755 /system/app/com.privono.jvshutdownmenu-1.apk\n");
				outputStream.flush();
			}else{
				// From Lollipop on, the install is a directory, so it is copied and removed
				// recursively.
				outputStream.writeBytes("cp -r /data/app/" + packageName + "-1 /system/app/" + packageName + "-1" +"\n");
				outputStream.flush();
				outputStream.writeBytes("cp -r /data/app/" + packageName + "-2 /system/app/com.privono.jvshutdownmenu-1\n");
				outputStream.flush();
				outputStream.writeBytes("rm -r /data/app/" + packageName + "-1\n");
				outputStream.flush();
				outputStream.writeBytes("rm -r /data/app/" + packageName + "-2\n");
				outputStream.flush();
				//Настроить права
				outputStream.writeBytes("chown -R root:root /system/app/com.privono.jvshutdownmenu-1\n");
				outputStream.flush();
				outputStream.writeBytes("chmod -R 755 /system/app/com.privono.jvshutdownmenu-1\n");
				outputStream.flush();
			}
		}else {
			if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP) {
				outputStream.writeBytes("busybox cp /system/app/" + packageName + "-1.apk /data/app/com.privono.jvshutdownmenu-1.apk\n");
				outputStream.flush();
				outputStream.writeBytes("busybox rm /system/app/com.privono.jvshutdownmenu-1.apk\n");
				outputStream.flush();
				outputStream.writeBytes("busybox chmod 755 /data/app/com.privono.jvshutdownmenu-1.apk\n");
				outputStream.flush();
			}else{
				outputStream.writeBytes("cp -r /system/app/" + packageName + "-1 /data/app/com.privono.jvshutdownmenu-1\n");
				outputStream.flush();
				outputStream.writeBytes("rm -r /system/app/com.privono.jvshutdownmenu-1\n");
				outputStream.flush();
				outputStream.writeBytes("chmod -R 755 /data/app/com.privono.jvshutdownmenu-1\n");
				outputStream.flush();
			}
		}
		outputStream.writeBytes("mount -o ro,remount /system\n");
		outputStream.flush();
		// "exit" ends the shell, which lets waitFor return. The exit code is not checked, and an
		// interrupt propagates as InterruptedException.
		outputStream.writeBytes("exit\n");
		outputStream.flush();
		process.waitFor();
		System.out.println("Utils.setAppSystem.end");
	}

	public static void reboot() throws IOException {
		Runtime runtime = Runtime.getRuntime();
		runtime.exec( new String[]{ "su", "-c", "reboot" } );
	}

	public static void rebootRecovery() throws IOException {
		Runtime runtime = Runtime.getRuntime();
		runtime.exec( new String[]{ "su", "-c", "reboot recovery" } );
	}
}

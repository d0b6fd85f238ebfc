/*
 * Launches whatever activity the manifest marks as the launcher, lets the update check finish,
 * then prints the screen as text along with the posted notifications; it asserts nothing. The view
 * tree is printed depth first, parents before children. Boxes print as [x] or [ ] with their
 * label, and other non-empty text prints in parentheses.
 */
package com.privono.jvshutdownmenu;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privono.stubs.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: the launcher activity from the package manager, the update
 * server's stand-in behind the proxy; then prints the screen and the notifications. Run it with
 * mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
        {
        @Test
        public void start() throws Exception
            {
            // The returned server is neither kept nor stopped in this test.
            UpdateServer.start();
            Context app = RuntimeEnvironment.getApplication();
            // This is null if the manifest declares no launcher activity, and then the next line
            // throws.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            Host.finishBackgroundWork();
            print(activity.getWindow().getDecorView());
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification posted : manager.getActiveNotifications())
                System.out.println("notification " + posted.getId() + ": "
                        + posted.getNotification().extras.getCharSequence("android.title") + " / "
                        + posted.getNotification().extras.getCharSequence("android.text"));
            }

        private static void print(View view)
            {
            // CompoundButton is tested first because it is also a TextView, which would otherwise
            // print its label in parentheses without the box.
            if (view instanceof CompoundButton)
                System.out.println("[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
            else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println("(" + ((TextView) view).getText() + ")");
            // Containers get no line of their own; their children are visited in order.
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i));
            }
        }

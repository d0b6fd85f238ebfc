/*
 * Checks the power menu in two parts. First, the receiver that opens it when the system power menu
 * appears and closes it when the screen turns off. Second, DialogActivity's buttons, each of which
 * runs one su command and finishes the menu, optionally after a confirm dialog. Each test begins
 * with an empty su log and with confirm_action at its default of off, unless confirmAction sets
 * it.
 */
package com.privono.jvshutdownmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PowerMenuTest
        {
        Application app;

        @Before
        public void setUp() throws Exception
            {
            app = RuntimeEnvironment.getApplication();
            Host.clearSuLog();
            }

        DialogActivity openMenu()
            {
            return Robolectric.buildActivity(DialogActivity.class).setup().get();
            }

        void confirmAction(boolean on)
            {
            // Writes to the same "setting" file the app reads, using commit so the value is stored
            // before the menu opens.
            app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("confirm_action", on).commit();
            }

        @Test
        public void systemMenuOpensThisMenuAndScreenOffClosesIt() throws Exception
            {
            // On the system's globalactions close, the receiver first broadcasts its own
            // close-system-dialogs. It then starts DialogActivity in a new task, which a start
            // from a receiver's context needs.
            new ShutdownReceiver().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
            assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
            Intent menu = shadowOf(app).getNextStartedActivity();
            assertEquals(DialogActivity.class.getName(), menu.getComponent().getClassName());
            assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, menu).setup().get();
            // The buttons start invisible and appear after a delay. The test waits 200 ms of real
            // time, then advances the main looper by 100 ms before expecting all five to be
            // visible.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.shutdownButton).getVisibility());
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int id : new int[]{R.id.shutdownButton, R.id.rebootButton, R.id.recoveryButton, R.id.suspendButton, R.id.timerButton})
                assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

            // Turning the screen off finishes the open menu once the main looper runs.
            new ShutdownReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            }

        @Test
        public void receiverIgnoresOtherReasons()
            {
            // Neither a missing reason nor homekey counts: nothing is broadcast and no menu
            // starts.
            new ShutdownReceiver().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            new ShutdownReceiver().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
            assertNull(shadowOf(app).getNextStartedActivity());
            }

        /**
         * With no confirm dialog, a press must send exactly one line, su -c followed by the
         * command, and then finish the menu.
         */
        void pressRuns(int button, String command) throws Exception
            {
            DialogActivity activity = openMenu();
            activity.findViewById(button).performClick();
            assertEquals("su -c " + command + "\n", Host.suLog(command));
            assertTrue(activity.isFinishing());
            }

        @Test
        public void shutdownPowersOff() throws Exception
            {
            pressRuns(R.id.shutdownButton, "reboot -p");
            }

        @Test
        public void rebootReboots() throws Exception
            {
            pressRuns(R.id.rebootButton, "reboot");
            }

        @Test
        public void confirmActionAsksFirst() throws Exception
            {
            confirmAction(true);
            DialogActivity activity = openMenu();
            activity.findViewById(R.id.shutdownButton).performClick();
            // With confirm on, the press only shows the dialog. The menu stays open until the
            // dialog is answered, and either answer finishes it.
            assertFalse(activity.isFinishing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("su -c reboot -p\n", Host.suLog("reboot -p"));
            assertTrue(activity.isFinishing());

            Host.clearSuLog();
            activity = openMenu();
            activity.findViewById(R.id.rebootButton).performClick();
            assertFalse(activity.isFinishing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
            // An empty log after the full three-second wait shows that the negative answer ran
            // nothing.
            assertEquals("", Host.suLog("reboot"));
            }

        @Test
        public void recoveryRebootsToRecovery() throws Exception
            {
            pressRuns(R.id.recoveryButton, "reboot recovery");
            }

        @Test
        public void suspendDimsTheScreen()
            {
            DialogActivity activity = openMenu();
            // Suspend sets the window's brightness to 0, sets the keep-screen-on flag and finishes
            // the menu.
            activity.findViewById(R.id.suspendButton).performClick();
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            assertEquals(0f, params.screenBrightness, 0f);
            assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertTrue(activity.isFinishing());
            }
        }

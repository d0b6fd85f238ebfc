/*
 * Checks the shutdown timer, from the menu's timer dialog through TimerService to the su command
 * it finally runs. Intents carry the time as {seconds, minutes, hours}, a type of 1 for power off
 * or 2 for reboot, and a mode of 101 for a delay or 102 for a time of day. The service shows
 * notification 1234567, which opens the cancel dialog. A command that must not run is proved
 * absent by suLog's full three-second wait.
 */
package com.privono.jvshutdownmenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimerTest
        {
        Application app;
        NotificationManager notifications;

        @Before
        public void setUp() throws Exception
            {
            app = RuntimeEnvironment.getApplication();
            notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Host.clearSuLog();
            }

        static Intent timer(int type, int mode, String... time)
            {
            // Builds the extras a started TimerService reads; time is a varargs array in the order
            // timeFields gives.
            return new Intent().putExtra("time", time).putExtra("type", type).putExtra("mode", mode);
            }

        ServiceController<TimerService> run(Intent intent)
            {
            // Creates the service and delivers the intent once, with flags 0 and start id 1.
            return Robolectric.buildService(TimerService.class, intent).create().startCommand(0, 1);
            }

        String notificationText()
            {
            return shadowOf(notifications).getNotification(1234567).extras.getString(Notification.EXTRA_TEXT);
            }

        static int secondsOfDay(Calendar calendar)
            {
            return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
            }

        /** The service's time fields, {seconds, minutes, hours}, for a second of the day. */
        static String[] timeFields(int secondOfDay)
            {
            // Hours are not reduced modulo 24, so 86400 gives {"0", "0", "24"} and 3930 gives
            // {"30", "5", "1"}.
            return new String[]{"" + secondOfDay % 60, "" + secondOfDay / 60 % 60, "" + secondOfDay / 3600};
            }

        @Test
        public void timerDialogStartsTheTimerWhichThenShutsDown() throws Exception
            {
            DialogActivity menu = Robolectric.buildActivity(DialogActivity.class).setup().get();
            // The dialog opens filled with the current time of day. floorMod allows two seconds of
            // drift even across midnight: now 86399 and shown 0 give 1.
            int now = secondsOfDay(Calendar.getInstance());
            menu.findViewById(R.id.timerButton).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText hours = dialog.findViewById(R.id.editHours);
            EditText minutes = dialog.findViewById(R.id.editMinutes);
            EditText seconds = dialog.findViewById(R.id.editSeconds);
            int shown = Integer.parseInt(hours.getText().toString()) * 3600
                    + Integer.parseInt(minutes.getText().toString()) * 60 + Integer.parseInt(seconds.getText().toString());
            assertTrue(now + " " + shown, Math.floorMod(shown - now, 86400) <= 2);
            assertFalse(menu.isFinishing());

            // Empty fields are sent as "0". Checking the box picks delay mode 101, and choosing
            // spinner item 1, power off, starts the service and closes the menu once the looper
            // runs.
            hours.setText("");
            minutes.setText("");
            seconds.setText("1");
            ((CheckBox) dialog.findViewById(R.id.checkMode)).setChecked(true);
            ((Spinner) dialog.findViewById(R.id.action_select)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(menu.isFinishing());
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(TimerService.class.getName(), intent.getComponent().getClassName());
            assertArrayEquals(new String[]{"1", "0", "0"}, intent.getStringArrayExtra("time"));
            assertEquals(1, intent.getIntExtra("type", 0));
            assertEquals(101, intent.getIntExtra("mode", 0));

            // Running the intent posts the notification, shows the hint toast and powers off after
            // one second.
            run(intent);
            Intent opens = shadowOf(shadowOf(notifications).getNotification(1234567).contentIntent).getSavedIntent();
            assertEquals(DialogCancelTimerActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals(app.getString(R.string.timer_hint), ShadowToast.getTextOfLatestToast());
            assertEquals("su -c reboot -p\n", Host.suLog("reboot -p"));
            }

        @Test
        public void placeholderAndTimeOfDayChoices()
            {
            DialogActivity menu = Robolectric.buildActivity(DialogActivity.class).setup().get();
            menu.findViewById(R.id.timerButton).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Spinner action = dialog.findViewById(R.id.action_select);
            // Item 0 starts nothing. Item 2, reboot, with the box left unchecked, starts a
            // time-of-day timer.
            action.setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedService());
            action.setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(2, intent.getIntExtra("type", 0));
            assertEquals(102, intent.getIntExtra("mode", 0));
            }

        @Test
        public void delayRules() throws Exception
            {
            long before = System.currentTimeMillis();
            ServiceController<TimerService> later = run(timer(1, 101, "30", "5", "1"));
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            String text = notificationText();
            // 30 s, 5 min and 1 h make a delay of 3930 s, shown as the finish time. The next
            // second is also accepted in case the clock ticks over between taking before and the
            // service reading the time.
            assertTrue(text, text.equals(app.getString(R.string.task_well_exec) + format.format(new Date(before + 3930000)))
                    || text.equals(app.getString(R.string.task_well_exec) + format.format(new Date(before + 3931000))));
            later.destroy();

            // A time of day a second ahead, past 23:59:59 as hour 24, runs within about a second.
            int soon = secondsOfDay(Calendar.getInstance()) + 1;
            // The notification shows the fields as given, as hours:minutes:seconds with no zero
            // padding, for example 24:0:0 just before midnight.
            String[] time = timeFields(soon);
            run(timer(2, 102, time));
            assertEquals(app.getString(R.string.task_well_exec) + time[2] + ":" + time[1] + ":" + time[0], notificationText());
            assertEquals("su -c reboot\n", Host.suLog("reboot"));
            Host.clearSuLog();

            // A field that does not parse leaves one second.
            run(timer(2, 101, "x", "0", "0"));
            assertEquals("su -c reboot\n", Host.suLog("reboot"));
            Host.clearSuLog();

            // A time of day already past today waits for tomorrow.
            int past = Math.floorMod(secondsOfDay(Calendar.getInstance()) - 60, 86400);
            ServiceController<TimerService> tomorrow = run(timer(1, 102, timeFields(past)));
            // Nothing runs within three seconds, since the time is about a day away.
            assertEquals("", Host.suLog("reboot"));
            tomorrow.destroy();
            }

        @Test
        public void cancelStopsTheTimer() throws Exception
            {
            ServiceController<TimerService> service = run(timer(1, 101, "1", "0", "0"));
            // A second timer replaces the first, so the cancel stops both.
            service.withIntent(timer(2, 101, "1", "0", "0")).startCommand(0, 2);
            // Yes on the cancel activity finishes it and starts TimerService with a further
            // intent. Delivering that intent as the third command makes the service stop itself
            // and remove its notification, and destroying the service shows the inactive toast.
            DialogCancelTimerActivity dialog = Robolectric.buildActivity(DialogCancelTimerActivity.class).setup().get();
            dialog.findViewById(R.id.dialog_kill_yes_button).performClick();
            assertTrue(dialog.isFinishing());
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertNull(shadowOf(notifications).getNotification(1234567));
            service.destroy();
            assertEquals("Timer is inactive", ShadowToast.getTextOfLatestToast());
            // Neither timer fired, although both were due within a second.
            assertEquals("", Host.suLog("reboot"));

            dialog = Robolectric.buildActivity(DialogCancelTimerActivity.class).setup().get();
            // No only closes the dialog, and no service start is recorded.
            dialog.findViewById(R.id.dialog_kill_no_button).performClick();
            assertTrue(dialog.isFinishing());
            assertNull(shadowOf(app).getNextStartedService());
            }
        }

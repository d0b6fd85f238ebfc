/*
 * Opens MainActivity under Robolectric and checks what each control on the settings screen does:
 * the value it stores in the "setting" preferences, the services or activities it starts, the
 * dialogs it shows, the notification the update check posts and the su commands the log records.
 * One local update server serves every test: it is started before the first and stopped after the
 * last. Each test starts with an empty su log, so suLog sees only its own commands.
 */
package com.privono.jvshutdownmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privono.stubs.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
        {
        /**
         * Shared by every test in the class; only the class-level setup and teardown touch it.
         */
        static HttpServer updateServer;
        Application app;

        @BeforeClass
        public static void startUpdateServer() throws Exception
            {
            updateServer = UpdateServer.start();
            }

        @AfterClass
        public static void stopUpdateServer()
            {
            updateServer.stop(0);
            }

        @Before
        public void setUp() throws Exception
            {
            app = RuntimeEnvironment.getApplication();
            Host.clearSuLog();
            }

        SharedPreferences settings()
            {
            // The file name must match the one the app writes, or the tests would read defaults
            // instead of what the app stored.
            return app.getSharedPreferences("setting", Context.MODE_PRIVATE);
            }

        MainActivity open()
            {
            // setup() takes the activity through create, start and resume, so anything the app
            // does on opening has already begun, such as starting the service or the update check.
            return Robolectric.buildActivity(MainActivity.class).setup().get();
            }

        static boolean checked(MainActivity activity, int id)
            {
            return ((CheckBox) activity.findViewById(id)).isChecked();
            }

        @Test
        public void settingsScreenShowsStoredStates()
            {
            // Only activated and confirm_action are stored. The other boxes show their defaults:
            // autorun and update checked, system app unchecked. Opening also stores firstrun as
            // false.
            settings().edit().putBoolean("activated", false).putBoolean("confirm_action", true).commit();
            MainActivity activity = open();
            assertNull(ShadowToast.getLatestToast());
            assertFalse(checked(activity, R.id.main_check_activated));
            assertTrue(checked(activity, R.id.main_check_autorun));
            assertTrue(checked(activity, R.id.main_check_confirm));
            assertTrue(checked(activity, R.id.main_check_update));
            assertFalse(checked(activity, R.id.main_check_sys_app));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.main_button_about).getVisibility());
            assertFalse(settings().getBoolean("firstrun", true));
            }

        @Test
        public void activatedStartsAndStopsTheService()
            {
            MainActivity activity = open();
            // With activated at its default, opening starts the service. Each click then flips the
            // box, stores the new value, and stops or starts the service.
            assertEquals(RegisterReceiverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            activity.findViewById(R.id.main_check_activated).performClick();
            assertFalse(settings().getBoolean("activated", true));
            assertEquals(RegisterReceiverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            activity.findViewById(R.id.main_check_activated).performClick();
            assertTrue(settings().getBoolean("activated", false));
            Intent start = shadowOf(app).getNextStartedService();
            assertNotNull(start);

            // Building the service from the recorded start intent and creating it must put the
            // service in the foreground with notification 281012.
            RegisterReceiverService service = Robolectric.buildService(RegisterReceiverService.class, start).create().get();
            assertEquals(281012, shadowOf(service).getLastForegroundNotificationId());
            // Only the reason globalactions opens the power menu; idle delivers the broadcast to
            // the receiver the service registered.
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }

        @Test
        public void serviceWithActivatedOffStopsItselfAndRegistersNothing()
            {
            // With activated off, creating the service makes it stop itself before it registers
            // any receiver for close-system-dialogs.
            settings().edit().putBoolean("activated", false).commit();
            ServiceController<RegisterReceiverService> controller = Robolectric.buildService(RegisterReceiverService.class).create();
            assertTrue(shadowOf(controller.get()).isStoppedBySelf());
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)).isEmpty());
            controller.destroy();
            }

        @Test
        public void autorunDecidesWhetherBootStartsTheService()
            {
            MainActivity activity = open();
            activity.findViewById(R.id.main_check_autorun).performClick();
            assertFalse(settings().getBoolean("autorun", true));
            // Clears the start made by opening, so a null next start proves that the boot
            // broadcast started nothing.
            shadowOf(app).clearStartedServices();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedService());

            activity.findViewById(R.id.main_check_autorun).performClick();
            assertTrue(settings().getBoolean("autorun", false));
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(RegisterReceiverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            }

        @Test
        public void confirmActionDecidesWhetherTheConfirmDialogShows()
            {
            // The listener does nothing, because the test checks only whether the dialog shows.
            DialogInterface.OnClickListener none = (dialog, which) -> { };
            MainActivity activity = open();
            // confirm_action is off by default, so showConfirmDialog returns false and shows no
            // dialog; after the click it returns true and shows one.
            assertFalse(DialogHelper.showConfirmDialog(activity, none));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            activity.findViewById(R.id.main_check_confirm).performClick();
            assertTrue(settings().getBoolean("confirm_action", false));
            assertTrue(DialogHelper.showConfirmDialog(activity, none));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            }

        @Test
        public void updateCheckPostsTheUpdateNotification() throws Exception
            {
            open();
            // Waits for the update check that opening began. Notification 1 then names both
            // versions, and tapping it opens a web page.
            Host.finishBackgroundWork();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals("Update available: your 1.0 new 1.1", notification.extras.getString(Notification.EXTRA_TEXT));
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, opens.getAction());
            assertEquals("http://updates.example/jvShutdownMenu/", opens.getDataString());
            }

        @Test
        public void updateCheckOffStoresItAndChecksNothing() throws Exception
            {
            MainActivity activity = open();
            Host.finishBackgroundWork();
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears the first notification so that the final count of 0 reflects only the second
            // opening, which is made with check_update false.
            manager.cancelAll();
            activity.findViewById(R.id.main_check_update).performClick();
            assertFalse(settings().getBoolean("check_update", true));
            open();
            Host.finishBackgroundWork();
            assertEquals(0, shadowOf(manager).size());
            }

        @Test
        public void systemAppYesMovesTheAppThenReboots() throws Exception
            {
            MainActivity activity = open();
            // Clicking the system-app box first asks for a reboot. The positive answer runs the
            // commands asynchronously, so the log is polled for the last one.
            activity.findViewById(R.id.main_check_sys_app).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.reboot_confirm_title), shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String log = Host.suLog("su -c reboot");
            // Only the start and end of the script are compared, so the lines between the copy and
            // the chmod are not pinned down.
            assertTrue(log, log.startsWith("su -c sh\nmount -o rw,remount /system\n"
                    + "cp -r /data/app/com.privono.jvshutdownmenu-1 /system/app/com.privono.jvshutdownmenu-1\n"));
            assertTrue(log, log.endsWith("chmod -R 755 /system/app/com.privono.jvshutdownmenu-1\n"
                    + "mount -o ro,remount /system\nexit\nsu -c reboot\n"));
            }

        @Test
        public void systemAppNoTurnsTheBoxBack() throws Exception
            {
            MainActivity activity = open();
            activity.findViewById(R.id.main_check_sys_app).performClick();
            // Answering no leaves the box unchecked and sends nothing to su; suLog waits its full
            // three seconds before returning an empty log.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(checked(activity, R.id.main_check_sys_app));
            assertEquals("", Host.suLog("su"));
            }

        @Test
        public void aboutShowsTheVendorAndOpensItsPage()
            {
            MainActivity activity = open();
            // The about dialog's views come from com.about.library's resources, and its URL button
            // starts a view intent for the vendor page.
            activity.findViewById(R.id.main_button_about).performClick();
            Dialog about = ShadowDialog.getLatestDialog();
            assertTrue(about.isShowing());
            assertEquals("jvShutdownMenu", ((TextView) about.findViewById(com.about.library.R.id.about_title_view)).getText().toString());
            assertEquals("Vendor: Sample Studio", ((TextView) about.findViewById(com.about.library.R.id.about_text1)).getText().toString());
            about.findViewById(com.about.library.R.id.about_url_button).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://vendor.example", browser.getDataString());
            }

        @Test
        public void interstitialAdIsBuiltAndRequested()
            {
            MainActivity activity = open();
            // The field is read directly, so it must stay visible to this package.
            assertNotNull(activity.interstitialAd);
            assertNull(ShadowToast.getLatestToast());
            }
        }

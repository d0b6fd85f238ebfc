/*
 * Checks that UpdateChecker posts no notification in four cases: the server offers the current
 * version, the file is missing, its XML is cut short, or no server answers. Each case runs one
 * check and counts the notifications posted afterward.
 */
package com.privono.update.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.privono.stubs.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest
        {
        @Rule
        public TemporaryFolder root = new TemporaryFolder();

        /**
         * get waits for the background part, and idle then runs the posted result, which is when a
         * notification would appear.
         */
        int notificationsAfterCheck(String path) throws Exception
            {
            Context app = RuntimeEnvironment.getApplication();
            AsyncTask<URL, Integer, UpdateInfo> check = new UpdateChecker(app, android.R.drawable.ic_dialog_info, "jvShutdownMenu", "1.0b")
                    .execute(new URL("http://updates.example" + path));
            check.get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
            }

        @Test
        public void noNotificationForTheSameVersionAMissingFileBadXmlOrNoServer() throws Exception
            {
            // The server's 1.0B against the app's 1.0b must count as the same version, so the
            // comparison ignores case.
            Files.write(new File(root.getRoot(), "same.xml").toPath(),
                    "<app version=\"1.0B\" url=\"http://updates.example/\"/>".getBytes(StandardCharsets.UTF_8));
            // The XML is cut off inside an attribute, so parsing fails.
            Files.write(new File(root.getRoot(), "bad.xml").toPath(),
                    "<app version=\"2.0\" url=".getBytes(StandardCharsets.UTF_8));
            // Serves the files in the temporary folder, and is stopped in finally even if an
            // assertion fails.
            HttpServer server = UpdateServer.start(root.getRoot());
            try
                {
                assertEquals(0, notificationsAfterCheck("/same.xml"));
                assertEquals(0, notificationsAfterCheck("/missing.xml"));
                assertEquals(0, notificationsAfterCheck("/bad.xml"));
                }
            finally
                {
                server.stop(0);
                }
            // Runs after the server has stopped, so the request finds nothing listening.
            assertEquals(0, notificationsAfterCheck("/same.xml"));
            }
        }

/*
 * Lets tests wait for the app's background and main-thread work, and read the file of commands
 * that reached su. setUp clears that file, so each test's suLog sees only its own lines.
 */
package com.privono.jvshutdownmenu;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * What the host does between the app's steps: runs the main looper, and lets the update check's
 * background work end; the su stand-in's log (SU_LOG) shows what reached su.
 */
public class Host
        {
        /**
         * If SU_LOG is not set, Paths.get throws on the null, so the class fails to initialise.
         */
        static final Path SU_LOG = Paths.get(System.getenv("SU_LOG"));

        /** The serial executor runs this after the update check, which has then posted its result. */
        public static void finishBackgroundWork() throws Exception
            {
            // A no-op task queued last on the serial executor finishes only after every earlier
            // task, so waiting on it shows that the check's background part is done.
            FutureTask<Void> after = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(after);
            after.get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            }

        public static void clearSuLog() throws Exception
            {
            Files.deleteIfExists(SU_LOG);
            }

        /** The log once it holds the expected line, or as it stands after three seconds. */
        public static String suLog(String expected) throws Exception
            {
            String log = "";
            // This makes up to 60 polls of 50 ms each, so a line that never comes costs the full
            // three seconds.
            for (int i = 0; i < 60 && !log.contains(expected); i++)
                {
                Thread.sleep(50);
                log = Files.exists(SU_LOG) ? new String(Files.readAllBytes(SU_LOG), StandardCharsets.UTF_8) : "";
                }
            return log;
            }
        }

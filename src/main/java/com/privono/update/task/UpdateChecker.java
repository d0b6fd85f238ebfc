/*
 * Checks an XML feed for a different app version off the main thread and posts a system
 * notification when one is found. doInBackground hands its URLs to fetchUpdateInfo, which parses
 * the feed into an UpdateInfo or yields null on any failure. onPostExecute then passes that result
 * to showNotification on the main thread. The context, icon and current version are fixed at
 * construction.
 */
package com.privono.update.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateChecker extends AsyncTask<URL, Integer, UpdateInfo>
        {
        Context context;
        int iconResId;
        String appName = null;
        String currentVersion = null;

        public UpdateChecker(Context context, int iconResId, String appName, String currentVersion)
                {
                this.context = context;
                this.iconResId = iconResId;
                this.appName = appName;
                this.currentVersion = currentVersion;
                }

        @SuppressWarnings("ConstantConditions")
        protected UpdateInfo fetchUpdateInfo(URL... urls)
            {
            InputStream input = null;
            UpdateInfo info = null;
            try
                {
                URL url = urls[0];
                URLConnection connection = url.openConnection();
                input = new BufferedInputStream(connection.getInputStream());

                XmlPullParserFactory parserFactory;
                parserFactory = XmlPullParserFactory.newInstance();
                parserFactory.setNamespaceAware(false);
                XmlPullParser parser = parserFactory.newPullParser();
                parser.setInput(input, "UTF-8");

                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT)
                    {
                    switch (eventType)
                        {
                        case XmlPullParser.START_TAG:
                            {
                            System.out.println("Tag name: " + parser.getName());
                            if (parser.getName().equalsIgnoreCase("app"))
                                {
                                info = new UpdateInfo();

                                info.version = parser.getAttributeValue(null, "version");
                                info.url = parser.getAttributeValue(null, "url");
                                }
                            break;
                            }
                        // Each text event after an app tag overwrites releaseNotes, whitespace
                        // between tags included, so the kept value is the last text node seen. For
                        // example, an app element containing a notes element with the text Fixes,
                        // followed by a line break before the closing app tag, ends with
                        // releaseNotes holding that line break, not Fixes.
                        case XmlPullParser.TEXT:
                            {
                            if (null != info)
                                info.releaseNotes = parser.getText();
                            }
                        }
                    eventType = parser.next();
                    }
                }
            catch (Exception ex)
                {
                ex.printStackTrace();
                System.out.println("Checkers.doInBackground().Exception: " + ex.toString());
                return null;
                }
            finally
                {
                if (input != null)
                    try
                        { input.close(); }
                    catch (IOException ex)
                        {
                        }
                }

            return info;
            }

        /**
         * Called on the main thread from onPostExecute. The notice text shows both the current and
         * the new version.
         */
        protected void showNotification(UpdateInfo info)
            {
            // Only a case-insensitive exact match counts as up to date. Any other version string,
            // older or newer, triggers the notice; a tag without a version triggers none.
            if ((null == info) || (null == info.version) || (info.version.equalsIgnoreCase(currentVersion)))
                return;

            NotificationManager mNotificationManager;

            Notification.Builder mBuilder =
                    new Notification.Builder(context)
                            .setContentTitle("jvShutdownMenu")
                            .setContentText("Update available: your " + currentVersion + " new " + info.version)
                            .setSmallIcon(iconResId);


            // Without a url the notice opens nothing.
            if (null != info.url)
                {
                Uri webpage = Uri.parse(info.url);
                Intent notificationIntent = new Intent(Intent.ACTION_VIEW, webpage);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                mBuilder.setContentIntent(contentIntent);
                }
            Notification note;
            // build() exists only from Jelly Bean on, so older platform levels fall back to
            // getNotification.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                note = mBuilder.getNotification();
            else
                note = mBuilder.build();

            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With the fixed id 1, a later notice replaces an earlier one that is still shown
            // instead of stacking.
            mNotificationManager.notify(1, note);

            }

        @Override
        protected void onPreExecute()
            {
            }

        @Override
        protected UpdateInfo doInBackground(URL... params)
            {
            return fetchUpdateInfo(params);
            }

        protected void onProgress(Integer... progress)
            {
            }

        @Override
        protected void onPostExecute(UpdateInfo result)
            {
            showNotification(result);
            }

        /**
         * Progress updates are forwarded to onProgress, which does nothing. Nothing in this class
         * publishes progress.
         */
        @Override
        protected void onProgressUpdate(Integer[] values)
            {
            onProgress(values);
            }
        }

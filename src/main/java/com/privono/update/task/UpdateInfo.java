/*
 * Plain holder for the version, link and release notes parsed from the feed.
 */
package com.privono.update.task;

public class UpdateInfo
        {
        public String url;
        public String version;
        public String releaseNotes;
        }

/*
 * Defines the column names, SQL type strings and content URIs for the entries table served by
 * FeedDataContentProvider, whose URI matcher maps each path built here to a route over that table.
 * The download URIs select rows by the DOWNLOAD column: the provider's downloads routes require 1,
 * its paused routes 2 and its downloading routes 3. The per-feed helpers add a feed ID segment,
 * which the provider turns into a feed ID condition.
 */
package cn.seldenex.searchmanga.provider;

import static cn.seldenex.searchmanga.provider.FeedDataContract.AUTHORITY;
import static cn.seldenex.searchmanga.provider.FeedDataContract.CONTENT_PREFIX;

import android.net.Uri;
import android.provider.BaseColumns;

public class EntryColumns implements BaseColumns {
    public static final String FEED_ID = "feedid";
    public static final String TITLE = "title";
    public static final String DATE = "date";
    public static final String READ_DATE = "readdate";
    public static final String START_DATE = "startdate";
    public static final String SITE = "site";
    public static final String RATE = "rate";
    public static final String LINK = "link";
    public static final String DOWNLOAD = "download";
    public static final String BOOKMARK = "bookmark";
    public static final String CHAPTER_NUM = "cnum";
    /**
     * COLUMNS and TYPES are parallel arrays: the type at index i belongs to the column at index i,
     * so DATE at index 3 pairs with "DATETIME" and SITE at index 7 with "INT". Both hold 12
     * entries, so a column added to one must be added to the other at the same index.
     */
    public static final String[] COLUMNS = new String[]{_ID, FEED_ID, TITLE, DATE, READ_DATE, START_DATE, RATE, SITE, LINK, DOWNLOAD, BOOKMARK, CHAPTER_NUM};
    public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INT", "TEXT", "DATETIME", "DATETIME", "DATETIME", "INT", "INT", "TEXT", "INT", "INT", "INT"};

    /**
     * Matches the provider's unfiltered entries route. The three URIs below filter only on
     * DOWNLOAD and add no feed condition.
     */
    public static Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/entries");
    public static Uri DOWNLOADS_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/downloads");
    public static Uri DOWNLOADING_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/downloading");
    public static Uri PAUSED_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/paused");

    /**
     * For feedId 5 this builds the path feeds/5/entries. Inserting through that URI stores 5 as
     * the new row's feed ID.
     */
    public static Uri getEntriesUri(long feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId + "/entries");
    }

    /**
     * The String form must hold digits only, because the provider's matcher uses "#" for the ID
     * segment; a value such as "abc" matches no route.
     */
    public static Uri getEntriesUri(String feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId + "/entries");
    }

    /**
     * Rows under this path also need DOWNLOAD=1; the paths built below need 3 and 2.
     */
    public static Uri getDownloadsUri(long feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId + "/downloads");
    }

    public static Uri getDownloadsUri(String feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId + "/downloads");
    }

    public static Uri getDownloadingUri(long feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId + "/downloading");
    }

    public static Uri getDownloadingUri(String feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId + "/downloading");
    }

    public static Uri getPausedUri(long feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId + "/paused");
    }

    public static Uri getPausedUri(String feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId + "/paused");
    }
}

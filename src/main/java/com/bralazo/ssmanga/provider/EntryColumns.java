/*
 * Defines the column names, SQL column types and content URIs for entry rows served by
 * FeedDataContentProvider. PROJECTION and TYPES are parallel arrays. The static URIs and builder
 * methods produce paths that the provider's URI matcher routes, and its downloads, downloading and
 * paused paths all read the same entries table, filtered by the DOWNLOAD column.
 */
package com.bralazo.ssmanga.provider;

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
    /**
     * FeedDataContentProvider filters on this column: the downloads URIs select rows where it
     * equals 1, paused selects 2 and downloading selects 3.
     */
    public static final String DOWNLOAD = "download";
    public static final String BOOKMARK = "bookmark";
    public static final String CHAPTER_NUM = "cnum";
    
    /**
     * Order matters because TYPES holds each column's SQL type at the same index, so PROJECTION[7]
     * (SITE) pairs with TYPES[7] (INT); RATE sits before SITE here even though it is declared
     * after it.
     */
    public static final String[] PROJECTION = { _ID, FEED_ID, TITLE, DATE, READ_DATE, START_DATE, RATE, SITE, LINK, DOWNLOAD, BOOKMARK, CHAPTER_NUM };    
    
    /**
     * The first entry is the primary-key type that goes with _ID; of the other columns, TITLE and
     * LINK are TEXT, the three dates are DATETIME and the rest are INT.
     */
    public static final String[] TYPES = { "INTEGER PRIMARY KEY AUTOINCREMENT", FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_TEXT, FeedDataConstants.TYPE_DATETIME, FeedDataConstants.TYPE_DATETIME, FeedDataConstants.TYPE_DATETIME, FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_TEXT, FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_INT };
    
    /**
     * These four collection URIs map to the provider's ENTRIES, DOWNLOADS, DOWNLOADING and PAUSED
     * codes; they are not final, so reassigning one changes the URI every caller then uses.
     */
    public static Uri CONTENT_URI = Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/entries");
    public static Uri DOWNLOADS_URI = Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/downloads");
    public static Uri DOWNLOADING_URI = Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/downloading");
    public static Uri PAUSED_URI = Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/paused");
    
    public static Uri getEntriesUri(long feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId + "/entries");
    }
    
    /**
     * The string is spliced in as given; the matcher accepts only an all-digit segment at this
     * position, so any other string gives a URI that matches no route.
     */
    public static Uri getEntriesUri(String feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId + "/entries");
    }
    
    /**
     * This builder and the downloading and paused builders below differ only in the last segment,
     * which the provider turns into DOWNLOAD=1, 3 or 2 within one feed.
     */
    public static Uri getDownloadsUri(long feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId + "/downloads");
    }
    
    public static Uri getDownloadsUri(String feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId + "/downloads");
    }
    
    public static Uri getDownloadingUri(long feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId + "/downloading");
    }
    
    public static Uri getDownloadingUri(String feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId + "/downloading");
    }
    
    public static Uri getPausedUri(long feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId + "/paused");
    }
    
    public static Uri getPausedUri(String feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId + "/paused");
    }
}

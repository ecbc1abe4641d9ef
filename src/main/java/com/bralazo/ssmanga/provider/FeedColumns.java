/*
 * Defines the column names, SQL types and content URIs for rows of the provider's feeds table. The
 * generic columns come first, then one column per source site, and getFeedUri builds the
 * single-feed path that the provider routes to its FEED_ID code.
 */
package com.bralazo.ssmanga.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class FeedColumns implements BaseColumns {
    public static final String NAME = "name";
    public static final String ABSTRACT = "abstract";
    public static final String TYPE = "type";
    public static final String LAST_UPDATE = "lastupdate";
    public static final String ERROR = "error";
    public static final String TOTAL = "total";
    public static final String PHOTO = "photo";

    /**
     * Per-site columns; TYPES declares all of them TEXT except CMAX, which is INT.
     */
    public static final String MANGASKY = "mangasky";
    public static final String MANGAREADER = "mangareader";
    public static final String MANGAHERE = "mangahere";
    public static final String TENMANGA = "tenmanga";
    public static final String MANGAEDEN = "mangaeden";
    public static final String KISSMANGA = "kissmanga";
    public static final String GODMANGA = "godmanga";
    public static final String MANGAANIMEA = "mangaanimea";
    public static final String MANGABLE = "mangable";
    public static final String MANGAPARK = "mangapark";
    public static final String WOOTMANGA = "wootmanga";
    public static final String CMAX = "cmax";    
    
    /**
     * PROJECTION and TYPES have 20 entries each and line up by index, e.g. index 4 (LAST_UPDATE)
     * is DATETIME and index 6 (TOTAL) is INT.
     */
    public static final String[] PROJECTION = { _ID, NAME, ABSTRACT, TYPE, LAST_UPDATE, ERROR, TOTAL, PHOTO, MANGASKY, MANGAREADER, MANGAHERE,TENMANGA,MANGAEDEN,KISSMANGA,GODMANGA,MANGAANIMEA,MANGABLE,MANGAPARK,WOOTMANGA,CMAX };
    public static final String[] TYPES = { "INTEGER PRIMARY KEY AUTOINCREMENT", FeedDataConstants.TYPE_TEXT, FeedDataConstants.TYPE_TEXT, FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_DATETIME, FeedDataConstants.TYPE_TEXT, FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_TEXT, FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_INT };
    
    /**
     * Matches the provider's FEEDS code; a delete through it with an empty selection removes every
     * row of the feeds table.
     */
    public static final Uri CONTENT_URI = Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds");
    
    /**
     * Yields .../feeds/<id>; a delete through this URI also starts a background delete of that
     * feed's entries, while update and query touch only the feed row.
     */
    public static final Uri getFeedUri(long feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId);
    }

    /**
     * Only routed by the provider when the string is all digits, since the matcher pattern at this
     * position is "#".
     */
    public static final Uri getFeedUri(String feedId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/feeds/" + feedId);
    }
}

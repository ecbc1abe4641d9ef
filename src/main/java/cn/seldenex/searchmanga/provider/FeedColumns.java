/*
 * Declares the column names, parallel SQL types and URIs of the feeds table in
 * FeedDataContentProvider. Besides its descriptive columns, the table has one column per named
 * source, and those columns use the same names as the source columns in SearchColumns.
 */
package cn.seldenex.searchmanga.provider;

import static cn.seldenex.searchmanga.provider.FeedDataContract.AUTHORITY;
import static cn.seldenex.searchmanga.provider.FeedDataContract.CONTENT_PREFIX;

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
    public static final String SOURCE_MANGASKY = "mangasky";
    public static final String SOURCE_MANGAREADER = "mangareader";
    public static final String SOURCE_MANGAHERE = "mangahere";
    public static final String SOURCE_TENMANGA = "tenmanga";
    public static final String SOURCE_MANGAEDEN = "mangaeden";
    public static final String SOURCE_KISSMANGA = "kissmanga";
    public static final String SOURCE_GODMANGA = "godmanga";
    public static final String SOURCE_MANGAANIMEA = "mangaanimea";
    public static final String SOURCE_MANGABLE = "mangable";
    public static final String SOURCE_MANGAPARK = "mangapark";
    public static final String SOURCE_WOOTMANGA = "wootmanga";
    public static final String SOURCE_CMAX = "cmax";
    /**
     * Parallel to TYPES, with 20 entries each, index for index. The source columns are TEXT except
     * SOURCE_CMAX, the last one, which is INT.
     */
    public static final String[] COLUMNS = new String[]{_ID, NAME, ABSTRACT, TYPE, LAST_UPDATE, ERROR, TOTAL, PHOTO, SOURCE_MANGASKY, SOURCE_MANGAREADER, SOURCE_MANGAHERE, SOURCE_TENMANGA, SOURCE_MANGAEDEN, SOURCE_KISSMANGA, SOURCE_GODMANGA, SOURCE_MANGAANIMEA, SOURCE_MANGABLE, SOURCE_MANGAPARK, SOURCE_WOOTMANGA, SOURCE_CMAX};
    public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "INT", "DATETIME", "TEXT", "INT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "INT"};

    /**
     * Routes to the provider's feeds collection, which is the only feeds URI that accepts inserts.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds");

    /**
     * Deleting through this item URI also starts a background delete of that feed's entries in the
     * provider. Updating through it changes only the feed row.
     */
    public static final Uri getFeedUri(long feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId);
    }

    /**
     * As with the long form, the ID must be all digits for the "#" segment of the provider's
     * matcher to match.
     */
    public static final Uri getFeedUri(String feedId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/feeds/" + feedId);
    }

}

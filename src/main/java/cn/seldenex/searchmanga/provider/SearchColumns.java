/*
 * Declares the search table's column names, parallel SQL types and collection URI. The provider
 * offers no per-row route for this table, so callers address its rows by selection alone. The
 * source column names match those in FeedColumns, but this table has no cmax column.
 */
package cn.seldenex.searchmanga.provider;

import static cn.seldenex.searchmanga.provider.FeedDataContract.AUTHORITY;
import static cn.seldenex.searchmanga.provider.FeedDataContract.CONTENT_PREFIX;

import android.net.Uri;
import android.provider.BaseColumns;

public class SearchColumns implements BaseColumns {
    public static final String HIT = "hit";
    public static final String NAME = "name";
    /**
     * Stored as TEXT under "chapternum", while CHAPTER_NUM in EntryColumns is an INT column named
     * "cnum".
     */
    public static final String CHAPTER_NUM = "chapternum";
    public static final String PHOTO = "photo";
    public static final String DONE = "done";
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
    /**
     * Parallel to TYPES, with 17 entries each, index for index. HIT and DONE are INT, and every
     * other non-key column is TEXT.
     */
    public static final String[] COLUMNS = new String[]{_ID, HIT, NAME, CHAPTER_NUM,PHOTO,DONE, SOURCE_MANGASKY, SOURCE_MANGAREADER, SOURCE_MANGAHERE, SOURCE_TENMANGA, SOURCE_MANGAEDEN, SOURCE_KISSMANGA, SOURCE_GODMANGA, SOURCE_MANGAANIMEA, SOURCE_MANGABLE, SOURCE_MANGAPARK, SOURCE_WOOTMANGA};

    public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INT", "TEXT", "TEXT", "TEXT", "INT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT"};
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/search");
}

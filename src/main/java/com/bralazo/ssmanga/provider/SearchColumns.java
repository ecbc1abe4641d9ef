/*
 * Names the columns, SQL types and URI of the search table. The provider routes only the bare
 * "search" path, so query, update and delete act on the whole table unless the caller adds a
 * selection.
 */
package com.bralazo.ssmanga.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class SearchColumns implements BaseColumns {
    /**
     * HIT and DONE are INT, while NAME, CHAPTER_NUM and PHOTO are TEXT; the chapter-number column
     * here is "chapternum" and TEXT, not the "cnum" INT column of entries.
     */
    public static final String HIT = "hit";
    public static final String NAME = "name";
    public static final String CHAPTER_NUM = "chapternum";
    public static final String PHOTO = "photo";
    public static final String DONE = "done";

    /**
     * Same site column names as FeedColumns, minus cmax; TYPES declares each of them TEXT.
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
    
    /**
     * PROJECTION and TYPES have 17 entries each and pair by index, e.g. index 5 (DONE) is INT.
     */
    public static final String[] PROJECTION = { _ID, HIT, NAME, CHAPTER_NUM, PHOTO, DONE, MANGASKY, MANGAREADER, MANGAHERE,TENMANGA,MANGAEDEN,KISSMANGA,GODMANGA,MANGAANIMEA,MANGABLE,MANGAPARK,WOOTMANGA };
    public static final String[] TYPES = { "INTEGER PRIMARY KEY AUTOINCREMENT", FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_TEXT, FeedDataConstants.TYPE_TEXT, FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_INT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT,FeedDataConstants.TYPE_TEXT};
    
    /**
     * An insert here returns .../search/<rowId>, but the matcher has no search/# route, so that
     * returned URI resolves to no code.
     */
    public static final Uri CONTENT_URI = Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/search");
}

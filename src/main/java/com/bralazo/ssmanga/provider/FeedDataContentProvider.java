/*
 * Serves one SQLite database through content URIs, turning each URI into a table name and a WHERE
 * filter. A static UriMatcher maps paths to integer codes, and query, update and delete each
 * switch on that code. They read the feed id from path segment 1 and the row id from segment 1 or
 * 3, add a download-state test for the download paths, and then AND in the caller's own selection.
 * insert accepts only four collection URIs, and bulkInsert runs insert for each value inside one
 * transaction. onCreate opens the writable database shared by every other method, so it has to run
 * before any of them.
 */
package com.bralazo.ssmanga.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import cn.seldenex.searchmanga.a.MangaCacheManager;
import cn.seldenex.searchmanga.provider.FeedDatabaseHelper;

import java.io.File;

public class FeedDataContentProvider extends ContentProvider {
    private static final String SEARCH_PATH = "search";
    /**
     * Passed to FeedDatabaseHelper when onCreate opens the database.
     */
    private static final String DATABASE_NAME = "manga.db";
    private static final int DATABASE_VERSION = 8;

    private static final String ALTER_TABLE = "ALTER TABLE ";
    private static final String ADD_COLUMN = " ADD ";

    /**
     * Codes come in pairs: a collection path and the same path with a trailing numeric id. The
     * matcher returns them and every switch below compares against them, so each value must stay
     * distinct.
     */
    private static final int FEEDS = 1;
    private static final int FEED_ID = 2;

    private static final int FEED_ENTRIES = 3;
    private static final int FEED_ENTRY_ID = 4;

    private static final int ENTRIES = 5;
    private static final int ENTRY_ID = 6;

    private static final int DOWNLOADS = 7;
    private static final int DOWNLOAD_ID = 8;

    private static final int DOWNLOADING = 9;
    private static final int DOWNLOADING_ID = 10;

    private static final int PAUSED = 11;
    private static final int PAUSED_ID = 12;

    private static final int FEED_DOWNLOADS = 13;
    private static final int FEED_DOWNLOAD_ID = 14;

    private static final int FEED_DOWNLOADING = 15;
    private static final int FEED_DOWNLOADING_ID = 16;

    private static final int FEED_PAUSED = 17;
    private static final int FEED_PAUSED_ID = 18;

    private static final int SITES = 19;
    private static final int SITE_ID = 20;

    private static final int SEARCH = 21;

    /**
     * These path names are also the table names passed to SQLite; downloads, downloading and
     * paused have no table of their own and read the entries table filtered by its download
     * column.
     */
    private static final String FEEDS_PATH = "feeds";
    private static final String ENTRIES_PATH = "entries";
    private static final String SITES_PATH = "sites";

    /**
     * match() returns NO_MATCH for unregistered paths, and "#" accepts only a numeric segment, so
     * .../feeds/abc matches nothing.
     */
    private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    /**
     * Assigned once in onCreate and used by every method; it stays null until onCreate has run.
     */
    private SQLiteDatabase database;

    static {
        // For .../feeds/5/entries the path segments are ["feeds", "5", "entries"], which gives
        // FEED_ENTRIES, and the methods below read the feed id "5" at index 1.
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, FEEDS_PATH, FEEDS);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, FEEDS_PATH + "/#", FEED_ID);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, FEEDS_PATH + "/#/" + ENTRIES_PATH, FEED_ENTRIES);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, FEEDS_PATH + "/#/" + ENTRIES_PATH + "/#", FEED_ENTRY_ID);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, ENTRIES_PATH, ENTRIES);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, ENTRIES_PATH + "/#", ENTRY_ID);
        // The download-state paths are written as literals rather than constants; they must keep
        // matching the strings used by EntryColumns' URI builders.
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "downloads", DOWNLOADS);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "downloads/#", DOWNLOAD_ID);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "downloading", DOWNLOADING);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "downloading/#", DOWNLOADING_ID);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "paused", PAUSED);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "paused/#", PAUSED_ID);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "feeds/#/downloads", FEED_DOWNLOADS);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "feeds/#/downloads/#", FEED_DOWNLOAD_ID);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "feeds/#/downloading", FEED_DOWNLOADING);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "feeds/#/downloading/#", FEED_DOWNLOADING_ID);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "feeds/#/paused", FEED_PAUSED);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, "feeds/#/paused/#", FEED_PAUSED_ID);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, SITES_PATH, SITES);
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, SITES_PATH + "/#", SITE_ID);
        
        URI_MATCHER.addURI(FeedDataConstants.AUTHORITY, SEARCH_PATH, SEARCH);
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#bulkInsert(android.net.Uri, android.content.ContentValues[])
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // insert() writes through the same database object, so every row commits or rolls back
        // together.
        database.beginTransaction();

        // Each element is routed through insert(). A URI that insert() does not accept throws
        // IllegalArgumentException on the first element, and the transaction ends unsuccessful.
        try {
            for (int i = 0; i < values.length; i++) {
                insert(uri, values[i]);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // The count is values.length even when database.insert reports -1 for a row, because
        // insert() then returns null instead of throwing; an empty array commits nothing and
        // returns 0.
        return values.length;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        String table = null;
        // Holds the filter taken from the URI; the caller's where clause is appended after it.
        StringBuilder whereBuf = new StringBuilder();

        switch (URI_MATCHER.match(uri)) {
            case ENTRIES: {
                table = ENTRIES_PATH;
                break;
            }

            case ENTRY_ID: {
                table = ENTRIES_PATH;
                // For entries/42 segment 1 is "42", giving the filter _id=42.
                whereBuf.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;
            }

            case DOWNLOADS: {
                table = ENTRIES_PATH;
                // Collection delete of every entry whose download column is 1; the downloading and
                // paused cases below use 3 and 2.
                whereBuf.append(EntryColumns.DOWNLOAD).append("=1");
                break;
            }

            case DOWNLOAD_ID: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.DOWNLOAD).append("=1");
                whereBuf.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;
            }

            case DOWNLOADING: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.DOWNLOAD).append("=3");
                break;
            }

            case DOWNLOADING_ID: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.DOWNLOAD).append("=3");
                whereBuf.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;
            }

            case PAUSED: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.DOWNLOAD).append("=2");       
                break;
            }

            case PAUSED_ID: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.DOWNLOAD).append("=2");
                whereBuf.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;
            }

            case FEED_ID: {
                // Captured as final so the anonymous thread can use it.
                final String feedId=uri.getPathSegments().get(1);
                // remove the feed's entries in the background
                new Thread(){
                    public void run(){
                        delete(EntryColumns.getEntriesUri(feedId), null, null);
                    }
                }.start();
                table=FEEDS_PATH;
                whereBuf.append(FeedColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;
            }

            case FEED_ENTRIES: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                break;
            }

            // All four id-under-feed routes share one filter: feed id from segment 1, entry id
            // from segment 3. The download-state word in segment 2 is not checked, so
            // feeds/5/paused/9 deletes entry 9 of feed 5 whatever its download value.
            case FEED_ENTRY_ID:
            case FEED_DOWNLOAD_ID:
            case FEED_DOWNLOADING_ID:
            case FEED_PAUSED_ID: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                whereBuf.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                break;
            }

            case FEED_DOWNLOADS: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                whereBuf.append(" AND ").append(EntryColumns.DOWNLOAD).append("=1");
                break;
            }

            case FEED_DOWNLOADING: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                whereBuf.append(" AND ").append(EntryColumns.DOWNLOAD).append("=3");
                break;
            }

            case FEED_PAUSED: {
                table = ENTRIES_PATH;
                whereBuf.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                whereBuf.append(" AND ").append(EntryColumns.DOWNLOAD).append("=2");
                break;
            }

            // No URI filter; with an empty caller where the clause stays empty and
            // SQLiteDatabase.delete removes every row of the table.
            case FEEDS: {
                table = FEEDS_PATH;
                break;
            }

            case SITES: {
                table = SITES_PATH;
                break;
            }
            case SITE_ID: {
                table = SITES_PATH;
                // EntryColumns._ID is the _id name inherited from BaseColumns, the same column
                // name every table here uses.
                whereBuf.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;
            }

            case SEARCH: {
                table = SEARCH_PATH;
                break;
            }
        }

        // The caller's clause is joined after the URI filter, e.g. entries/42 with where
        // "download=1" becomes "_id=42 AND download=1"; whereArgs fill its ? placeholders.
        if (!TextUtils.isEmpty(where)) {
            if (whereBuf.length() > 0) {
                whereBuf.append(" AND ");
            }
            whereBuf.append(where);
        }

        // Returns the number of rows SQLiteDatabase.delete removed.
        return database.delete(table, whereBuf.toString(), whereArgs);
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        // Single-row codes return a ".item" type and collection codes a ".dir" type. Every
        // entry-based path, including downloads, downloading and paused, reports the same entry
        // types.
        String returnValue;
        switch (URI_MATCHER.match(uri)) {
            case ENTRY_ID:
            case FEED_ENTRY_ID:
            case DOWNLOAD_ID:
            case DOWNLOADING_ID:
            case PAUSED_ID:
            case FEED_DOWNLOAD_ID:
            case FEED_DOWNLOADING_ID:
            case FEED_PAUSED_ID:
                returnValue = "ssmanga.android.cursor.item/ssmanga.feeddata.entry";
                break;
            case FEED_ENTRIES:
            case ENTRIES:
            case DOWNLOADS:
            case DOWNLOADING:
            case PAUSED:
            case FEED_DOWNLOADS:
            case FEED_DOWNLOADING:
            case FEED_PAUSED:
                returnValue = "ssmanga.android.cursor.dir/ssmanga.feeddata.entry";
                break;

            case FEED_ID:
                returnValue = "ssmanga.android.cursor.item/ssmanga.feeddata.feed";
                break;
            case FEEDS:
                returnValue = "ssmanga.android.cursor.dir/ssmanga.feeddata.feed";
                break;

            case SITE_ID:
                returnValue = "ssmanga.android.cursor.item/ssmanga.feeddata.site";
                break;
            case SITES:
                returnValue = "ssmanga.android.cursor.dir/ssmanga.feeddata.site";
                break;

            case SEARCH:
                returnValue = "ssmanga.android.cursor.dir/ssmanga.feeddata.search";
                break;

            // Unlike query, update and delete, an unknown URI here throws at once.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return returnValue;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the FEEDS, FEED_ENTRIES, SITES and SEARCH collection paths accept inserts; id paths
        // and the download-state paths fall to the default case and throw.
        long nId;
        switch (URI_MATCHER.match(uri)) {
            case FEEDS:
                nId = database.insert(FEEDS_PATH, null, values);
                break;

            case FEED_ENTRIES:
                // Puts the path's feed id into the caller's ContentValues, replacing any feedid it
                // already carried, so the row always belongs to the feed named in the URI.
                values.put(EntryColumns.FEED_ID, uri.getPathSegments().get(1));
                nId = database.insert(ENTRIES_PATH, null, values);
                break;
            case SITES:
                nId = database.insert(SITES_PATH, null, values);
                break;

            case SEARCH:
                nId = database.insert(SEARCH_PATH, null, values);
                break;

            default:
                throw new IllegalArgumentException("Illegal insert");
        }

        // SQLiteDatabase.insert returns -1 on failure. Otherwise the row id is appended to the
        // request URI, e.g. .../feeds/5/entries plus row 12 gives .../feeds/5/entries/12, which
        // matches FEED_ENTRY_ID.
        if (nId > -1) {
            return ContentUris.withAppendedId(uri, nId);
        }
        else {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // Creates the cache root directory before the database opens. mkdir makes only the last
        // path level, and any exception is ignored so provider creation continues.
        try {
            File manga_folder = new File(MangaCacheManager.ROOT_DIR);
            manga_folder.mkdir();
        } catch (Exception ignored) {
        }
        // getWritableDatabase opens the file, or has the helper create it, and the result is kept
        // for the provider's lifetime.
        database = new FeedDatabaseHelper(getContext(), DATABASE_NAME, DATABASE_VERSION).getWritableDatabase();

        // The provider reports successful creation only when a database was obtained.
        return database != null;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI filter goes into the query builder's where, and the caller's selection is passed
        // separately; SQLiteQueryBuilder joins the two with AND.
        String table = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        StringBuilder where = new StringBuilder();

        switch (URI_MATCHER.match(uri)) {
            case ENTRY_ID:
                table = ENTRIES_PATH;
                where.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case ENTRIES:
                table = ENTRIES_PATH;
                break;

            case DOWNLOADS:
                table = ENTRIES_PATH;
                where.append(EntryColumns.DOWNLOAD).append("=1");
                break;

            case DOWNLOAD_ID:
                table = ENTRIES_PATH;
                where.append(EntryColumns.DOWNLOAD).append("=1");
                where.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case DOWNLOADING:
                table = ENTRIES_PATH;
                where.append(EntryColumns.DOWNLOAD).append("=3");
                break;

            case DOWNLOADING_ID:
                table = ENTRIES_PATH;
                where.append(EntryColumns.DOWNLOAD).append("=3");
                where.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case PAUSED:
                table = ENTRIES_PATH;
                where.append(EntryColumns.DOWNLOAD).append("=2");
                break;

            case PAUSED_ID:
                table = ENTRIES_PATH;
                where.append(EntryColumns.DOWNLOAD).append("=2");
                where.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            // No break: FEED_ID sets the _id filter and falls into FEEDS, which chooses the feeds
            // table.
            case FEED_ID:
                where.append(FeedColumns._ID).append('=').append(uri.getPathSegments().get(1));

            case FEEDS:
                table = FEEDS_PATH;
                break;

            case FEED_ENTRIES:
                table = ENTRIES_PATH;
                where.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                break;

            // Same shared id-under-feed filter as in delete: feed id at segment 1, entry id at
            // segment 3, with no download-state test.
            case FEED_ENTRY_ID:
            case FEED_DOWNLOAD_ID:
            case FEED_DOWNLOADING_ID:
            case FEED_PAUSED_ID:
                table = ENTRIES_PATH;
                where.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                where.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                break;

            case FEED_DOWNLOADS:
                table = ENTRIES_PATH;
                where.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                where.append(" AND ").append(EntryColumns.DOWNLOAD).append("=1");
                break;

            case FEED_DOWNLOADING:
                table = ENTRIES_PATH;
                where.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                where.append(" AND ").append(EntryColumns.DOWNLOAD).append("=3");
                break;

            case FEED_PAUSED:
                table = ENTRIES_PATH;
                where.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                where.append(" AND ").append(EntryColumns.DOWNLOAD).append("=2");
                break;

            case SITES:
                table = SITES_PATH;
                break;
            case SITE_ID:
                table = SITES_PATH;
                where.append(FeedColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case SEARCH:
                table = SEARCH_PATH;
                break;
        }

        qb.setTables(table);
        if (where.length() > 0) {
            // Skipped when empty, so a collection URI such as FEEDS returns all rows that match
            // the caller's selection.
            qb.appendWhere(where);
        }

        // No grouping or having clause is used; projection and sortOrder pass through unchanged,
        // and the caller owns the returned Cursor and closes it.
        return qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Uses the same URI-to-filter mapping as delete, except that FEED_ID updates only the feed
        // row and starts no work on its entries.
        String table = null;
        StringBuilder selection = new StringBuilder();

        switch (URI_MATCHER.match(uri)) {
            case FEEDS:
                table = FEEDS_PATH;
                break;

            case ENTRIES:
                table = ENTRIES_PATH;
                break;

            case ENTRY_ID:
                table = ENTRIES_PATH;
                selection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case DOWNLOADS:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.DOWNLOAD).append("=1");
                break;

            case DOWNLOAD_ID:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.DOWNLOAD).append("=1");
                selection.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case DOWNLOADING:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.DOWNLOAD).append("=3");
                break;

            case DOWNLOADING_ID:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.DOWNLOAD).append("=3");
                selection.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case PAUSED:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.DOWNLOAD).append("=2");
                break;

            case PAUSED_ID:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.DOWNLOAD).append("=2");
                selection.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case FEED_ID:
                table = FEEDS_PATH;
                selection.append(FeedColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case FEED_ENTRIES:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case FEED_ENTRY_ID:
            case FEED_DOWNLOAD_ID:
            case FEED_DOWNLOADING_ID:
            case FEED_PAUSED_ID:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                selection.append(" AND ").append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                break;

            case FEED_DOWNLOADS:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                selection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=1");
                break;

            case FEED_DOWNLOADING:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                selection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=3");
                break;

            case FEED_PAUSED:
                table = ENTRIES_PATH;
                selection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                selection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=2");
                break;

            case SITES:
                table = SITES_PATH;
                break;

            case SITE_ID:
                table = SITES_PATH;
                selection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                break;

            case SEARCH:
                table = SEARCH_PATH;
                break;
        }

        // The caller's clause is joined after the URI filter with AND, as in delete, and whereArgs
        // fill its placeholders.
        if (!TextUtils.isEmpty(where)) {
            if (selection.length() > 0) {
                selection.append(" AND ").append(where);
            } 
            else {
                selection.append(where);
            }
        }

        // Returns the number of rows SQLiteDatabase.update changed.
        return database.update(table, values, selection.toString(), whereArgs);
    }
}

/*
 * Serves the app's SQLite tables (feeds, entries, search and sites) through a ContentProvider.
 * onCreate opens the single writable database that every other method uses, so it must run first.
 * query, update and delete each map the URI through URI_MATCHER to a table. They build a WHERE
 * fragment from the IDs in the path and, on entry routes, from a DOWNLOAD state (1 for downloads,
 * 2 for paused, 3 for downloading), then join it with the caller's selection. insert accepts only
 * four collection routes, and bulkInsert wraps repeated insert calls in one transaction.
 */
package cn.seldenex.searchmanga.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import cn.seldenex.searchmanga.a.MangaCacheManager;

public class FeedDataContentProvider extends ContentProvider {
    private static final String TAG = "FeedDataContentProvider";
    /**
     * Passed with DATABASE_VERSION to FeedDatabaseHelper in onCreate.
     */
    private static final String DATABASE_NAME = "manga.db";
    private static final int DATABASE_VERSION = 8;

    /**
     * Text fragments of an ALTER TABLE ... ADD statement.
     */
    private static final String ADD_COLUMN = " ADD ";
    private static final String ALTER_TABLE = "ALTER TABLE ";

    /**
     * These strings are both URI path segments and the table names passed to SQLite, so renaming
     * one also changes which table the provider reads and writes.
     */
    private static final String FEEDS_PATH = "feeds";
    private static final String ENTRIES_PATH = "entries";
    private static final String SITES_PATH = "sites";
    private static final String SEARCH_PATH = "search";

    /**
     * Route codes returned by URI_MATCHER, on which every switch below dispatches. A URI that
     * matches no pattern yields UriMatcher.NO_MATCH.
     */
    private static final int MATCH_FEEDS = 1;
    private static final int MATCH_FEED_ID = 2;
    private static final int MATCH_FEED_ENTRIES = 3;
    private static final int MATCH_FEED_ENTRY_ID = 4;
    private static final int MATCH_ENTRIES = 5;
    private static final int MATCH_ENTRY_ID = 6;
    private static final int MATCH_DOWNLOADS = 7;
    private static final int MATCH_DOWNLOAD_ID = 8;
    private static final int MATCH_DOWNLOADING = 9;
    private static final int MATCH_DOWNLOADING_ID = 10;
    private static final int MATCH_PAUSED = 11;
    private static final int MATCH_PAUSED_ID = 12;
    private static final int MATCH_FEED_DOWNLOADS = 13;
    private static final int MATCH_FEED_DOWNLOAD_ID = 14;
    private static final int MATCH_FEED_DOWNLOADING = 15;
    private static final int MATCH_FEED_DOWNLOADING_ID = 16;
    private static final int MATCH_FEED_PAUSED = 17;
    private static final int MATCH_FEED_PAUSED_ID = 18;
    private static final int MATCH_SITES = 19;
    private static final int MATCH_SITE_ID = 20;
    private static final int MATCH_SEARCH = 21;
    /**
     * In these patterns, "#" matches a single segment of digits only. The ID segments that the
     * switches later append into SQL text are therefore digit strings.
     */
    private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH, MATCH_FEEDS);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH + "/#", MATCH_FEED_ID);
        // For the path feeds/5/entries/9, getPathSegments() returns [feeds, 5, entries, 9], so the
        // switches read the feed ID at index 1 and the entry ID at index 3.
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH + "/#/" + ENTRIES_PATH, MATCH_FEED_ENTRIES);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH + "/#/" + ENTRIES_PATH + "/#", MATCH_FEED_ENTRY_ID);

        // Top-level item routes carry their ID at index 1, so entries/9 yields 9.
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, ENTRIES_PATH, MATCH_ENTRIES);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, ENTRIES_PATH + "/#", MATCH_ENTRY_ID);
        // downloads, downloading and paused are views over the entries table, told apart only by
        // the DOWNLOAD value that the switches add.
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, "downloads", MATCH_DOWNLOADS);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, "downloads/#", MATCH_DOWNLOAD_ID);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, "downloading", MATCH_DOWNLOADING);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, "downloading/#", MATCH_DOWNLOADING_ID);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, "paused", MATCH_PAUSED);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, "paused/#", MATCH_PAUSED_ID);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH + "/#/downloads", MATCH_FEED_DOWNLOADS);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH + "/#/downloads/#", MATCH_FEED_DOWNLOAD_ID);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH + "/#/downloading", MATCH_FEED_DOWNLOADING);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH + "/#/downloading/#", MATCH_FEED_DOWNLOADING_ID);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH + "/#/paused", MATCH_FEED_PAUSED);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, FEEDS_PATH + "/#/paused/#", MATCH_FEED_PAUSED_ID);

        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, SITES_PATH, MATCH_SITES);
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, SITES_PATH + "/#", MATCH_SITE_ID);

        // The search table has a collection route only, so its rows can be narrowed only by the
        // caller's selection.
        URI_MATCHER.addURI(FeedDataContract.AUTHORITY, SEARCH_PATH, MATCH_SEARCH);
    }

    /**
     * Assigned once in onCreate and shared by every operation, including the thread that delete
     * starts.
     */
    private SQLiteDatabase database;

    /**
     * Runs insert for each value set inside one transaction, so the rows commit together or not at
     * all. If any insert throws, for example IllegalArgumentException for a route other than
     * feeds, feeds/#/entries, search or sites, the exception reaches the caller and endTransaction
     * rolls back everything. The return value is values.length even when some insert returned null
     * for a failed row.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int size = values.length;
        database.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                insert(uri, values[i]);
            }

            // Without this mark, endTransaction rolls back all the inserts made in the loop.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return size;
    }

    /**
     * Returns the number of rows deleted. The URI chooses the table and a fixed condition, and a
     * non-empty caller selection is appended with " AND ". For downloading/7 with selection
     * "title=?", the clause becomes "download=3 AND _id=7 AND title=?".
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableToChange = null;
        final StringBuilder modifiedSelection = new StringBuilder();
        switch (URI_MATCHER.match(uri)) {
            case MATCH_FEEDS:
                tableToChange = FEEDS_PATH;
                break;
            // Removing a feed also removes its entries. A new thread calls delete on
            // feeds/<id>/entries, which removes rows whose feed ID matches, while this call
            // removes the feed row itself. The two deletes are not ordered against each other, and
            // the returned count covers only the feeds table.
            case MATCH_FEED_ID:
                final String feedId = uri.getPathSegments().get(1);
                new Thread() {
                    @Override
                    public void run() {
                        FeedDataContentProvider.this.delete(EntryColumns.getEntriesUri(feedId), null, null);
                    }
                }.start();
                // _ID here is the feeds table's key; EntryColumns._ID and FeedColumns._ID are the
                // same BaseColumns constant.
                modifiedSelection.append(EntryColumns._ID).append('=').append(feedId);
                tableToChange = FEEDS_PATH;
                break;
            case MATCH_FEED_ENTRIES:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            // The URI adds no condition here, so only the caller's selection limits which rows are
            // removed.
            case MATCH_ENTRIES:
                tableToChange = ENTRIES_PATH;
                break;
            // Both the feed ID and the entry ID must match, so an entry ID placed under the wrong
            // feed deletes nothing.
            case MATCH_FEED_ENTRY_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_ENTRY_ID:
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            // For feeds/5/downloads this gives "feedid=5 AND download=1".
            case MATCH_FEED_DOWNLOADS:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=1");
                tableToChange = ENTRIES_PATH;
                break;
            // Three conditions must all hold: the feed ID, the entry ID and DOWNLOAD=1.
            case MATCH_FEED_DOWNLOAD_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                modifiedSelection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=1");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_DOWNLOADS:
                tableToChange = ENTRIES_PATH;
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=1");
                break;
            // An entry whose DOWNLOAD is not 1 is left in place on this route even when its ID
            // matches.
            case MATCH_DOWNLOAD_ID:
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=1");
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_DOWNLOADING:
                tableToChange = ENTRIES_PATH;
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=3");
                break;
            case MATCH_DOWNLOADING_ID:
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=3");
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_PAUSED:
                tableToChange = ENTRIES_PATH;
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=2");
                break;
            case MATCH_PAUSED_ID:
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=2");
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOADING:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=3");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOADING_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                modifiedSelection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=3");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_PAUSED:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=2");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_PAUSED_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                modifiedSelection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=2");
                tableToChange = ENTRIES_PATH;
                break;
            // The search and sites collections add no condition of their own.
            case MATCH_SEARCH:
                tableToChange = SEARCH_PATH;
                break;
            case MATCH_SITES:
                tableToChange = SITES_PATH;
                break;
            case MATCH_SITE_ID:
                modifiedSelection.append(SiteColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = SITES_PATH;
                break;
        }

        // " AND " is added only when a URI condition already exists, so a caller selection on its
        // own gets no leading AND.
        if (!TextUtils.isEmpty(selection)) {
            if (modifiedSelection.length() > 0) {
                modifiedSelection.append(" AND ");
            }
            modifiedSelection.append(selection);
        }
        return database.delete(tableToChange, modifiedSelection.toString(), selectionArgs);
    }

    /**
     * Maps each route to a vendor MIME type: dir types for collections and item types for
     * single-row routes. The download-state views report the entry types.
     */
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case MATCH_FEEDS:
                return "searchmanga.android.cursor.dir/searchmanga.feeddata.feed";
            case MATCH_FEED_ID:
                return "searchmanga.android.cursor.item/searchmanga.feeddata.feed";
            case MATCH_DOWNLOADS:
            case MATCH_ENTRIES:
            case MATCH_FEED_ENTRIES:
            case MATCH_FEED_DOWNLOADS:
            case MATCH_DOWNLOADING:
            case MATCH_FEED_DOWNLOADING:
            case MATCH_PAUSED:
            case MATCH_FEED_PAUSED:
                return "searchmanga.android.cursor.dir/searchmanga.feeddata.entry";
            case MATCH_DOWNLOAD_ID:
            case MATCH_ENTRY_ID:
            case MATCH_FEED_ENTRY_ID:
            case MATCH_FEED_DOWNLOAD_ID:
            case MATCH_DOWNLOADING_ID:
            case MATCH_FEED_DOWNLOADING_ID:
            case MATCH_PAUSED_ID:
            case MATCH_FEED_PAUSED_ID:
                return "searchmanga.android.cursor.item/searchmanga.feeddata.entry";
            case MATCH_SEARCH:
                return "searchmanga.android.cursor.dir/searchmanga.feeddata.search";
            case MATCH_SITES:
                return "searchmanga.android.cursor.dir/searchmanga.feeddata.site";
            case MATCH_SITE_ID:
                return "searchmanga.android.cursor.item/searchmanga.feeddata.site";
            // Any URI outside the table raises IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Only four routes accept inserts; item routes and the download views throw
     * IllegalArgumentException. The method returns the new row's URI, or null when SQLite reports
     * -1 for a failed insert.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = -1;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_FEEDS:
                rowId = database.insert(FEEDS_PATH, null, values);
                break;
            case MATCH_FEED_ENTRIES:
                // The feed ID taken from the path overwrites any FEED_ID in values, which also
                // changes the caller's ContentValues object. Inserting through feeds/5/entries
                // therefore stores feedid 5.
                values.put(EntryColumns.FEED_ID, uri.getPathSegments().get(1));
                rowId = database.insert(ENTRIES_PATH, null, values);
                break;
            case MATCH_SEARCH:
                rowId = database.insert(SEARCH_PATH, null, values);
                break;
            case MATCH_SITES:
                rowId = database.insert(SITES_PATH, null, values);
                break;
            default:
                throw new IllegalArgumentException("Illegal insert");
        }

        if (rowId > -1) {
            // Appends the new row ID to the request URI. With feeds/5/entries and row 42 this
            // returns feeds/5/entries/42, which matches MATCH_FEED_ENTRY_ID.
            return ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    /**
     * Creates the directory at MangaCacheManager.ROOT_DIR and then opens the database. Returning
     * false reports the provider as not started.
     */
    @Override
    public boolean onCreate() {
        try {
            // mkdir creates only the last level of the path, and its result is ignored. Any
            // exception is swallowed so that database setup still runs.
            File feedDir = new File(MangaCacheManager.ROOT_DIR);
            feedDir.mkdir();
        } catch (Exception e) {
        }

        FeedDatabaseHelper helper = new FeedDatabaseHelper(getContext(), DATABASE_NAME, DATABASE_VERSION);
        database = helper.getWritableDatabase();
        return database != null;
    }

    /**
     * Returns a cursor over the chosen table. Unlike delete and update, this method hands the URI
     * condition to SQLiteQueryBuilder.appendWhere and passes the caller's selection separately,
     * and the builder joins the two with AND. No grouping or having clause is used, and sortOrder
     * passes straight through.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String tableToChange = null;

        final StringBuilder modifiedSelection = new StringBuilder();
        // The routes build the same conditions as in delete, except MATCH_FEED_ID, which here only
        // filters by ID and starts no thread.
        switch (URI_MATCHER.match(uri)) {
            case MATCH_FEEDS:
                tableToChange = FEEDS_PATH;
                break;
            case MATCH_FEED_ID:
                modifiedSelection.append(FeedColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = FEEDS_PATH;
                break;
            case MATCH_FEED_ENTRIES:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_ENTRIES:
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_SEARCH:
                tableToChange = SEARCH_PATH;
                break;
            case MATCH_SITES:
                tableToChange = SITES_PATH;
                break;
            // A mismatched feed and entry pair gives an empty cursor, not an error.
            case MATCH_FEED_ENTRY_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_ENTRY_ID:
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOADS:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=1");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOAD_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                modifiedSelection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=1");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_DOWNLOADS:
                tableToChange = ENTRIES_PATH;
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=1");
                break;
            case MATCH_DOWNLOAD_ID:
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=1");
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_DOWNLOADING:
                tableToChange = ENTRIES_PATH;
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=3");
                break;
            case MATCH_DOWNLOADING_ID:
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=3");
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_PAUSED:
                tableToChange = ENTRIES_PATH;
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=2");
                break;
            case MATCH_PAUSED_ID:
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=2");
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOADING:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=3");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOADING_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                modifiedSelection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=3");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_PAUSED:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=2");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_PAUSED_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                modifiedSelection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=2");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_SITE_ID:
                modifiedSelection.append(SiteColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = SITES_PATH;
                break;
        }

        queryBuilder.setTables(tableToChange);
        // appendWhere is called only with a non-empty condition, so collection routes return every
        // row that the caller's selection allows.
        if (modifiedSelection.length() > 0) {
            queryBuilder.appendWhere(modifiedSelection);
        }

        return queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns the number of rows changed. Builds the same table and condition as query and, as
     * delete does, joins a non-empty selection with " AND "; values supply the new column
     * contents.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableToChange = null;
        final StringBuilder modifiedSelection = new StringBuilder();
        switch (URI_MATCHER.match(uri)) {
            case MATCH_FEEDS:
                tableToChange = FEEDS_PATH;
                break;
            // Unlike delete, updating a single feed touches only the feeds table and leaves its
            // entries alone.
            case MATCH_FEED_ID:
                modifiedSelection.append(FeedColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = FEEDS_PATH;
                break;
            case MATCH_FEED_ENTRIES:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_ENTRIES:
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_SEARCH:
                tableToChange = SEARCH_PATH;
                break;
            case MATCH_SITES:
                tableToChange = SITES_PATH;
                break;
            // If the entry belongs to another feed, zero rows change.
            case MATCH_FEED_ENTRY_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_ENTRY_ID:
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOADS:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=1");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOAD_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                modifiedSelection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=1");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_DOWNLOADS:
                tableToChange = ENTRIES_PATH;
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=1");
                break;
            case MATCH_DOWNLOAD_ID:
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=1");
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_DOWNLOADING:
                tableToChange = ENTRIES_PATH;
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=3");
                break;
            case MATCH_DOWNLOADING_ID:
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=3");
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_PAUSED:
                tableToChange = ENTRIES_PATH;
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=2");
                break;
            case MATCH_PAUSED_ID:
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=2");
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOADING:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=3");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_DOWNLOADING_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                modifiedSelection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=3");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_PAUSED:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns.DOWNLOAD).append("=2");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_FEED_PAUSED_ID:
                modifiedSelection.append(EntryColumns.FEED_ID).append('=').append(uri.getPathSegments().get(1));
                modifiedSelection.append(" AND ");
                modifiedSelection.append(EntryColumns._ID).append('=').append(uri.getPathSegments().get(3));
                modifiedSelection.append(" AND ").append(EntryColumns.DOWNLOAD).append("=2");
                tableToChange = ENTRIES_PATH;
                break;
            case MATCH_SITE_ID:
                modifiedSelection.append(SiteColumns._ID).append('=').append(uri.getPathSegments().get(1));
                tableToChange = SITES_PATH;
                break;
        }

        // For example, paused/4 with selection "bookmark=1" gives "download=2 AND _id=4 AND
        // bookmark=1".
        if (!TextUtils.isEmpty(selection)) {
            if (modifiedSelection.length() > 0) {
                modifiedSelection.append(" AND ").append(selection);
            } else {
                modifiedSelection.append(selection);
            }
        }
        return database.update(tableToChange, values, modifiedSelection.toString(), selectionArgs);
    }
}

/*
 * Runs both content provider authorities under Robolectric through one ContentResolver and checks
 * what each must share and refuse. Rows written through one authority are read through the other.
 * Update and delete on the download routes move an entry between the downloads, paused and
 * downloading views by its download value (1, 2 and 3 here). Deleting a feed also clears its
 * entries, though later. Unknown routes, and inserts into routes that take none, throw
 * IllegalArgumentException. Every test runs its body once per authority, and rows from the first
 * pass stay in the database for the second.
 */
package cn.seldenex.searchmanga.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Both providers, as the manifest installs them, over the one manga.db.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDataProvidersTest {
    /**
     * The two authorities; each test loops over both.
     */
    private static final String[] AUTHORITIES = {FeedDataContract.AUTHORITY,
            com.bralazo.ssmanga.provider.FeedDataConstants.AUTHORITY};

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Runs after every test. Each test's application start calls Parse.initialize in
     * MangaApplication.onCreate.
     */
    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    private static Uri uri(String authority, String path) {
        return Uri.parse("content://" + authority + "/" + path);
    }

    /**
     * Every value is put as its string form, so values("site", 99) stores "99" and reads compare
     * strings.
     */
    private static ContentValues values(String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, String.valueOf(value));
        return values;
    }

    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Newest row first: the search route still holds the previous pass's rows, so "_id DESC" picks
     * the one this pass inserted.
     */
    private String read(Uri uri, String column) {
        Cursor cursor = resolver.query(uri, new String[]{column}, null, null, "_id DESC");
        // A route that returns no row fails with its URI as the message.
        assertTrue(uri.toString(), cursor.moveToFirst());
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void storesAndReadsEveryTableThroughEachAuthority() {
        for (String a : AUTHORITIES) {
            // The authority not under test in this pass, used to read back what was written.
            String other = a.equals(AUTHORITIES[0]) ? AUTHORITIES[1] : AUTHORITIES[0];
            // The new feed's id is the last segment of the URI that insert returns.
            String feedId = resolver.insert(uri(a, "feeds"), values("name", "Feed " + a)).getLastPathSegment();
            Uri entry = resolver.insert(uri(a, "feeds/" + feedId + "/entries"), values("title", "Chapter 1"));
            String entryId = entry.getLastPathSegment();
            // An entry inserted under its feed comes back as the nested item URI
            // feeds/{feed}/entries/{entry}, not entries/{entry}.
            assertEquals(uri(a, "feeds/" + feedId + "/entries/" + entryId), entry);
            // Only title was given, so a matching feedid shows the provider takes it from the
            // path.
            assertEquals(feedId, read(entry, "feedid"));
            String siteId = resolver.insert(uri(a, "sites"), values("site", 99)).getLastPathSegment();
            resolver.insert(uri(a, "search"), values("name", "Found " + a));

            // Written through one authority, read through the other.
            assertEquals("Feed " + a, read(uri(other, "feeds/" + feedId), "name"));
            assertEquals("99", read(uri(other, "sites/" + siteId), "site"));
            assertEquals("Found " + a, read(uri(other, "search"), "name"));

            // An item route with no selection updates exactly that one row.
            assertEquals(1, resolver.update(uri(a, "feeds/" + feedId), values("type", 1), null, null));
            assertEquals("1", read(uri(a, "feeds/" + feedId), "type"));
            assertEquals("Chapter 1", read(uri(a, "entries/" + entryId), "title"));
            // Download 1 puts the entry in the downloads view, both by id and under its feed, and
            // in no paused view.
            assertEquals(1, resolver.update(uri(a, "entries/" + entryId), values("download", 1), null, null));
            assertEquals(1, count(uri(a, "downloads/" + entryId)));
            assertEquals(1, count(uri(a, "feeds/" + feedId + "/downloads")));
            assertEquals(0, count(uri(a, "feeds/" + feedId + "/paused")));

            // Updating through the feed's downloads route changes every entry of the feed in that
            // view, here the one, and moves it from downloads to paused.
            assertEquals(1, resolver.update(uri(a, "feeds/" + feedId + "/downloads"), values("download", 2), null, null));
            assertEquals(1, count(uri(a, "paused/" + entryId)));
            assertEquals(0, count(uri(a, "downloads/" + entryId)));
            // A selection on top of a collection route narrows the update to this entry, moving it
            // to downloading.
            assertEquals(1, resolver.update(uri(a, "paused"), values("download", 3), "_id=?", new String[]{entryId}));
            assertEquals(1, count(uri(a, "feeds/" + feedId + "/downloading")));
            assertEquals(1, count(uri(a, "downloading/" + entryId)));
            // Deleting through paused now matches nothing, because the entry's download is 3.
            assertEquals(0, resolver.delete(uri(a, "feeds/" + feedId + "/paused"), null, null));
            // Deleting through downloading with the entry's id removes the row, so it is also gone
            // from its feed's item route.
            assertEquals(1, resolver.delete(uri(a, "downloading"), "_id=?", new String[]{entryId}));
            assertEquals(0, count(uri(a, "feeds/" + feedId + "/entries/" + entryId)));
            // A second entry checks that deletion through entries/{id} works too.
            String second = resolver.insert(uri(a, "feeds/" + feedId + "/entries"), values("title", "Chapter 2")).getLastPathSegment();
            assertEquals(1, resolver.delete(uri(a, "entries/" + second), null, null));
            assertEquals(0, count(uri(a, "entries/" + second)));
        }
    }

    @Test
    public void deletingAFeedAlsoClearsItsEntries() throws InterruptedException {
        for (String a : AUTHORITIES) {
            String feedId = resolver.insert(uri(a, "feeds"), values("name", "Gone")).getLastPathSegment();
            resolver.insert(uri(a, "feeds/" + feedId + "/entries"), values("title", "Chapter 1"));
            resolver.insert(uri(a, "feeds/" + feedId + "/entries"), values("title", "Chapter 2"));
            // An entry under a feed id 100 higher, a feed never inserted, must outlive the
            // deletion of this feed.
            Uri keep = resolver.insert(uri(a, "feeds/" + (Long.parseLong(feedId) + 100) + "/entries"), values("title", "Kept"));

            assertEquals(1, resolver.delete(uri(a, "feeds/" + feedId), null, null));
            assertEquals(0, count(uri(a, "feeds/" + feedId)));
            // The entries go on a thread of the provider's own.
            for (int i = 0; i < 50 && count(uri(a, "feeds/" + feedId + "/entries")) > 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(0, count(uri(a, "feeds/" + feedId + "/entries")));
            assertEquals(1, count(keep));
        }
    }

    @Test
    public void rejectsInsertsAndTypesOfUnknownRoutes() throws InterruptedException {
        // Each row is a route, the cursor kind expected (dir for a collection, item for one row)
        // and the name the type ends with.
        String[][] types = {{"feeds", "dir", "feed"}, {"feeds/1", "item", "feed"},
                {"feeds/1/entries", "dir", "entry"}, {"feeds/1/entries/2", "item", "entry"},
                {"entries", "dir", "entry"}, {"entries/2", "item", "entry"},
                {"downloads", "dir", "entry"}, {"downloads/2", "item", "entry"},
                {"downloading", "dir", "entry"}, {"downloading/2", "item", "entry"},
                {"paused", "dir", "entry"}, {"paused/2", "item", "entry"},
                {"feeds/1/downloads", "dir", "entry"}, {"feeds/1/downloads/2", "item", "entry"},
                {"feeds/1/downloading", "dir", "entry"}, {"feeds/1/downloading/2", "item", "entry"},
                {"feeds/1/paused", "dir", "entry"}, {"feeds/1/paused/2", "item", "entry"},
                {"sites", "dir", "site"}, {"sites/3", "item", "site"}, {"search", "dir", "search"}};
        for (String a : AUTHORITIES) {
            for (String[] route : types) {
                String type = resolver.getType(uri(a, route[0]));
                // For example "feeds/1/entries/2" must give a type that holds ".cursor.item/" and
                // ends with ".feeddata.entry".
                assertTrue(route[0] + " " + type, type.contains(".cursor." + route[1] + "/") && type.endsWith(".feeddata." + route[2]));
            }
            // Every route here takes no insert. The first test inserts only through feeds,
            // feeds/{id}/entries, sites and search.
            for (String path : new String[]{"entries", "feeds/1", "downloads", "feeds/1/entries/2", "nowhere"}) {
                try {
                    resolver.insert(uri(a, path), values("title", "x"));
                    fail("insert into " + path);
                } catch (IllegalArgumentException expected) {
                }
            }
            try {
                // bulkInsert through entries must be refused as well.
                resolver.bulkInsert(uri(a, "entries"), new ContentValues[]{values("title", "x")});
                fail("bulk insert into entries");
            } catch (IllegalArgumentException expected) {
            }
            // The failed bulk insert must not keep the database from another thread's write.
            Thread writer = new Thread(() -> resolver.insert(uri(a, "search"), values("name", "after")));
            // A daemon thread, so a writer left blocked cannot keep the test JVM alive.
            writer.setDaemon(true);
            writer.start();
            // A writer still alive after five seconds means the database was left locked.
            writer.join(5000);
            assertFalse(a, writer.isAlive());
            try {
                // A non-numeric id matches no route, so getType throws.
                resolver.getType(uri(a, "feeds/x"));
                fail("type of feeds/x");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}

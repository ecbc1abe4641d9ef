/*
 * Drives MangaCacheManager against the real content provider under Robolectric, with StandInSite
 * answering the HTTP requests that a site search sends. Each test builds its own rows through the
 * resolver or through manager calls, then reads the tables back by column name. The checks
 * therefore depend on the names hit, done, type, lastupdate, error and mangaanimea. The push
 * checks read the channel list that ParseInstallation keeps, and the disk checks create and remove
 * folders under MangaCacheManager.ROOT_DIR.
 */
package cn.seldenex.searchmanga.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.seldenex.searchmanga.provider.EntryColumns;
import cn.seldenex.searchmanga.provider.FeedColumns;
import cn.seldenex.searchmanga.provider.SearchColumns;
import cn.seldenex.searchmanga.provider.SiteColumns;

import com.parse.ParseInstallation;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App start, site search, subscriptions, read marks and chapter folders, with the app started by
 * Robolectric from the manifest and the site answered by a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class MangaCacheManagerTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final MangaCacheManager manager = new MangaCacheManager(RuntimeEnvironment.getApplication());

    @Rule
    public final StandInSite site = new StandInSite();

    /**
     * Moves to the first row so single-row reads need no extra step; callers that expect no rows
     * only use getCount, and the caller owns the cursor.
     */
    private Cursor query(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * The query text is the full search address, and "ar" is in Naruto but not in Bleach, so only
     * Naruto is filed, under a row named by that manga's address. Returns the row's _id for
     * subscribeManga.
     */
    private long searchedNaruto() {
        assertTrue(manager.searchSites(site.server.url("/search?q=ar").toString(), "0"));
        Cursor row = query(SearchColumns.CONTENT_URI, "name=?", site.address("Naruto"));
        long id = row.getLong(row.getColumnIndex("_id"));
        row.close();
        return id;
    }

    @Test
    public void appStartSeedsTheSitesAndSetsUpPush() {
        // Each of SITE_IDS must have exactly one sites row, written by initSites when the
        // application started.
        for (int siteId : MangaCacheManager.SITE_IDS) {
            Cursor row = query(SiteColumns.CONTENT_URI, "site=?", String.valueOf(siteId));
            assertEquals(1, row.getCount());
            row.close();
        }
        // A non-null installation shows that Parse.initialize ran in MangaApplication.onCreate.
        assertTrue(ParseInstallation.getCurrentInstallation() != null);
    }

    @Test
    public void searchFilesOneRowPerTitleAndCountsHits() {
        searchedNaruto();
        Cursor rows = query(SearchColumns.CONTENT_URI, null);
        assertEquals(1, rows.getCount());
        assertEquals(1, rows.getInt(rows.getColumnIndex("hit")));
        // The site's column holds the address that the site gave for the hit.
        assertEquals(site.address("Naruto"), rows.getString(rows.getColumnIndex("mangaanimea")));
        assertEquals(0, rows.getInt(rows.getColumnIndex("done")));
        rows.close();

        // A second search while the row is still open (done=0) raises hit to 2 instead of adding a
        // row.
        searchedNaruto();
        rows = query(SearchColumns.CONTENT_URI, null);
        assertEquals(1, rows.getCount());
        assertEquals(2, rows.getInt(rows.getColumnIndex("hit")));
        rows.close();

        // Once markAllDone closes every row, no row matches name with done=0, so searchIn inserts
        // a fresh one and the name appears twice.
        manager.markAllDone();
        assertEquals(0, query(SearchColumns.CONTENT_URI, "done=0").getCount());
        searchedNaruto();
        assertEquals(2, query(SearchColumns.CONTENT_URI, "name=?", site.address("Naruto")).getCount());

        // An empty query and q=zz, which matches neither name, both file nothing, so the count
        // stays at 2.
        assertFalse(manager.searchSites("", "0"));
        assertFalse(manager.searchSites(site.server.url("/search?q=zz").toString(), "0"));
        assertEquals(2, query(SearchColumns.CONTENT_URI, null).getCount());
    }

    @Test
    public void subscriptionsMakeFeedsAndPushChannels() {
        // Subscribing twice to the same title leaves a single feed, whose site column is copied
        // from the search row.
        manager.subscribeManga(searchedNaruto());
        manager.subscribeManga(searchedNaruto());
        Cursor feeds = query(FeedColumns.CONTENT_URI, null);
        assertEquals(1, feeds.getCount());
        assertEquals(site.address("Naruto"), feeds.getString(feeds.getColumnIndex("mangaanimea")));
        feeds.close();

        long feedId = manager.getIdByName(site.address("Naruto"));
        assertTrue(feedId > 0);
        assertEquals(-1, manager.getIdByName("Bleach"));
        // The first channel is the address with every run of non-letters removed, so digits,
        // colons, slashes and dots all drop out.
        String letters = site.address("Naruto").replaceAll("[^A-Za-z]+", "");
        List<?> channels = manager.getChannelNames();
        assertEquals(2, channels.size());
        assertEquals(letters, channels.get(0));
        // The second channel is Shard followed by four digits, and the checks after unsubscribe
        // show that it stays.
        assertTrue(channels.get(1).toString().matches("Shard\\d{4}"));
        assertEquals(letters, ParseInstallation.getCurrentInstallation().getList("channels").get(0));

        // An entry is added so that unsubscribe is seen to delete the feed's entries as well as
        // the feed row.
        ContentValues chapter = new ContentValues();
        chapter.put("title", "Chapter 1");
        resolver.insert(EntryColumns.getEntriesUri(feedId), chapter);
        manager.unsubscribe(feedId);
        assertEquals(0, query(FeedColumns.CONTENT_URI, null).getCount());
        assertEquals(0, query(EntryColumns.CONTENT_URI, "feedid=?", String.valueOf(feedId)).getCount());
        // Only the feed's own channel is dropped from the installation.
        List<?> left = ParseInstallation.getCurrentInstallation().getList("channels");
        assertEquals(1, left.size());
        assertTrue(left.get(0).toString().startsWith("Shard"));
    }

    /**
     * Inserts a feed with only a name and returns its new _id from the row's URI.
     */
    private String feed(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return resolver.insert(FeedColumns.CONTENT_URI, values).getLastPathSegment();
    }

    /**
     * type is the read mark: 1 after markAsRead, and 0 after markAsUnread or for a new feed.
     */
    private int type(String feedId) {
        Cursor row = query(FeedColumns.getFeedUri(feedId), null);
        int type = row.getInt(row.getColumnIndex("type"));
        row.close();
        return type;
    }

    @Test
    public void marksFeedsReadAndUnread() {
        String one = feed("One");
        String two = feed("Two");
        manager.markAsRead(one);
        assertEquals(1, type(one));
        assertEquals(0, type(two));
        // A null feed id marks every feed, so Two becomes read too; markAsUnread(null) below does
        // the same.
        manager.markAsRead(null);
        assertEquals(1, type(two));
        manager.markAsUnread(two);
        assertEquals(1, type(one));
        assertEquals(0, type(two));
        manager.markAsUnread(null);
        assertEquals(0, type(one));
    }

    @Test
    public void needsUpdateUntilARecentCleanUpdate() {
        String id = feed("Naruto");
        // A feed that was never updated needs an update.
        assertTrue(manager.needsUpdate(id));
        ContentValues values = new ContentValues();
        values.put("lastupdate", System.currentTimeMillis());
        values.putNull("error");
        resolver.update(FeedColumns.getFeedUri(id), values, null, null);
        // A fresh time with no error means no update is needed.
        assertFalse(manager.needsUpdate(id));
        values.put("error", "no site");
        resolver.update(FeedColumns.getFeedUri(id), values, null, null);
        assertTrue(manager.needsUpdate(id));
        values.putNull("error");
        // A time 201000 ms (201 seconds) back, with no error, is old enough to need an update
        // again.
        values.put("lastupdate", System.currentTimeMillis() - 201000L);
        resolver.update(FeedColumns.getFeedUri(id), values, null, null);
        assertTrue(manager.needsUpdate(id));
        // An id with no feed row answers false.
        assertFalse(manager.needsUpdate("999"));
    }

    @Test
    public void aSiteIsReadyOnceTheChapterHasPages() throws IOException {
        // The chapter folder that readiness looks at is created empty first.
        File chapter = new File(MangaCacheManager.getMangaPath("0", "Ready"));
        chapter.mkdirs();
        // With SITE_8 chosen for the mangaanimea column, an empty folder is not ready, and a
        // single file makes it ready.
        assertTrue(manager.useSite(MangaCacheManager.SITE_8, "mangaanimea"));
        assertFalse(manager.isSiteReady("Ready", "0", null));
        assertTrue(new File(chapter, "p0001.jpg").createNewFile());
        assertTrue(manager.isSiteReady("Ready", "0", null));
        // A fresh manager with no site chosen answers true even for a folder that was never made.
        assertTrue(new MangaCacheManager(RuntimeEnvironment.getApplication()).isSiteReady("Other", "0", null));
    }

    @Test
    public void keepsChaptersOnDisk() throws IOException {
        // The nested folder shows that moveToTrash carries whole subtrees.
        File chapter = new File(MangaCacheManager.getMangaPath("0", "Chapter 1"));
        assertTrue(new File(chapter, "sub").mkdirs());
        assertTrue(new File(chapter, "sub/p0001.jpg").createNewFile());
        assertTrue(new File(chapter, "p0002.jpg").createNewFile());

        MangaCacheManager.moveToTrash("0", "Chapter 1");
        assertFalse(chapter.exists());
        File trashed = new File(MangaCacheManager.getTrashPath("0", "Chapter 1"));
        assertTrue(new File(trashed, "sub/p0001.jpg").exists());
        // The trash path mirrors the chapter path under ROOT_DIR + .trash, with the type folder
        // first and then the name.
        assertEquals(MangaCacheManager.ROOT_DIR + ".trash/0/Chapter 1", trashed.getPath());

        File item = new File(MangaCacheManager.getItemPath("loose"));
        assertTrue(item.mkdirs());
        MangaCacheManager.moveItemToTrash("loose");
        assertTrue(new File(MangaCacheManager.getTrashItemPath("loose")).isDirectory());

        // deleteRecursively is true when the tree is gone, and false for a path that never
        // existed.
        assertTrue(MangaCacheManager.deleteRecursively(new File(MangaCacheManager.ROOT_DIR + ".trash")));
        assertFalse(trashed.exists());
        assertFalse(MangaCacheManager.deleteRecursively(new File(MangaCacheManager.ROOT_DIR, "absent")));
    }
}

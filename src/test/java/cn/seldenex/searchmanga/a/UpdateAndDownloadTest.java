/*
 * Runs feed updates the way a push starts them: a Parse push broadcast is sent, the main looper is
 * drained, and the service that the broadcast started is run by hand on the same intent. Feeds are
 * inserted straight into the provider with the site's address in the mangaanimea column, so each
 * test controls which feeds exist before MangaSite and MangaCacheManager read them. Entries are
 * read back ordered by cnum, the chapter number that downloadTo gives new chapters.
 */
package cn.seldenex.searchmanga.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import cn.seldenex.searchmanga.provider.EntryColumns;
import cn.seldenex.searchmanga.provider.FeedColumns;

import com.bralazo.ssmanga.service.UpdateService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feed updates started by the push broadcast, and chapter downloads, against a MockWebServer
 * that answers as the stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final MangaCacheManager manager = new MangaCacheManager(app);

    @Rule
    public final StandInSite site = new StandInSite();

    /**
     * Returns the new feed's _id; the server knows only Naruto and Bleach, so any other name is
     * answered with a 404.
     */
    private String subscribe(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mangaanimea", site.address(name));
        return resolver.insert(FeedColumns.CONTENT_URI, values).getLastPathSegment();
    }

    private Cursor entries(String feedId) {
        // Sorting by cnum lists chapters in the order the site gave them, because downloadTo
        // numbers new entries from 1.
        return resolver.query(EntryColumns.getEntriesUri(feedId), new String[]{"title", "site", "link", "cnum"}, null, null, "cnum");
    }

    private void runUpdate() {
        // Setting the package makes the broadcast reach only this app's receiver.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"new chapters\"}");
        app.sendBroadcast(push);
        // Idling the main looper lets the receiver run and start UpdateService before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"alert\":\"new chapters\"}", started.getStringExtra("com.parse.Data"));
        // The started service is not run by Robolectric on its own, so it is built here and its
        // intent is handled synchronously.
        Robolectric.buildIntentService(UpdateService.class, started).create().handleIntent();
    }

    @Test
    public void pushUpdatesTheFeedsThatNeedIt() {
        String naruto = subscribe("Naruto");
        String unknown = subscribe("Nobody");
        runUpdate();

        Cursor rows = entries(naruto);
        // Naruto's two chapters arrive with site SITE_8, a link equal to the title, and cnum 1 and
        // 2.
        assertEquals(2, rows.getCount());
        for (int i = 1; rows.moveToNext(); i++) {
            assertEquals("Chapter " + i, rows.getString(0));
            assertEquals(MangaCacheManager.SITE_8, rows.getInt(1));
            assertEquals("Chapter " + i, rows.getString(2));
            assertEquals(i, rows.getInt(3));
        }
        rows.close();
        Cursor feed = resolver.query(FeedColumns.getFeedUri(naruto), new String[]{"lastupdate", "error"}, null, null, null);
        feed.moveToFirst();
        // lastupdate was just written and error cleared, because a site listed chapters.
        assertTrue(System.currentTimeMillis() - feed.getLong(0) < 60000L);
        assertNull(feed.getString(1));
        feed.close();

        feed = resolver.query(FeedColumns.getFeedUri(unknown), new String[]{"error"}, null, null, null);
        feed.moveToFirst();
        // The site does not know Nobody, so that feed gets a non-empty error and no entries.
        assertTrue(feed.getString(0).length() > 0);
        feed.close();
        assertEquals(0, entries(unknown).getCount());

        int requests = site.server.getRequestCount();
        runUpdate();
        assertEquals(2, entries(naruto).getCount());
        // Only the feed with an error asks the site again.
        assertTrue(site.server.getRequestCount() > requests);
        assertEquals(0, entries(unknown).getCount());
        // With the failing feed gone, no feed needs an update, so the third run sends no request
        // at all.
        resolver.delete(FeedColumns.getFeedUri(unknown), null, null);
        requests = site.server.getRequestCount();
        runUpdate();
        assertEquals(requests, site.server.getRequestCount());
    }

    @Test
    public void aChapterListThatFailsToParseListsNothing() {
        String naruto = subscribe("Naruto");
        String unknown = subscribe("Nobody");
        // downloadTo is called on the site object directly, without MangaCacheManager choosing a
        // site.
        MangaSite animea = new MangaAnimeaSource(app);
        // This call leaves Naruto's chapters in the site object's results fields.
        assertTrue(animea.downloadTo(naruto, "0", null));
        // The site answers "not found" for Nobody; Naruto's chapters must not carry over.
        assertFalse(animea.downloadTo(unknown, "0", null));
        assertEquals(0, entries(unknown).getCount());
    }

    @Test
    public void downloadUsesTheRecordedSiteOrFindsOne() {
        // Chapter 1 already records SITE_8 and a link, while Chapter 2 has site 0 and an empty
        // link.
        String feedId = subscribe("Naruto");
        ContentValues chapter = new ContentValues();
        chapter.put("title", "Chapter 1");
        chapter.put("site", MangaCacheManager.SITE_8);
        chapter.put("link", "Chapter 1");
        resolver.insert(EntryColumns.getEntriesUri(feedId), chapter);
        chapter.put("title", "Chapter 2");
        chapter.put("site", 0);
        chapter.put("link", "");
        resolver.insert(EntryColumns.getEntriesUri(feedId), chapter);

        manager.downloadManga(feedId, "0", "Chapter 1");
        assertEquals(0, site.server.getRequestCount());

        // Chapter 2 makes the manager ask the site, which fills in its site and link.
        manager.downloadManga(feedId, "0", "Chapter 2");
        assertTrue(site.server.getRequestCount() > 0);
        Cursor rows = entries(feedId);
        // The count stays at 2 because downloadTo updated Chapter 2 by title instead of inserting
        // it.
        assertEquals(2, rows.getCount());
        rows.moveToPosition(1);
        assertEquals("Chapter 2", rows.getString(0));
        assertEquals(MangaCacheManager.SITE_8, rows.getInt(1));
        assertEquals("Chapter 2", rows.getString(2));
        rows.close();
    }
}

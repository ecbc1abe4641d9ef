/*
 * Coordinates the manga sources. A site table in the SiteColumns provider holds a speed and a
 * ticket count per site id. Searches and downloads walk the sites with ticket>0 from fastest to
 * slowest and build each MangaSite through selectSite. The single site field is shared, so
 * isSiteReady and useSite act on whichever site was selected last. recalculateTickets refills
 * tickets from speed when a pass finds too few usable sites. The class also manages folders under
 * ROOT_DIR with a .trash mirror, the feed and entry rows of subscriptions, and the Parse
 * installation's channel list, which is rebuilt after each subscribe or unsubscribe.
 */
package cn.seldenex.searchmanga.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import cn.seldenex.searchmanga.AppConfig;
import cn.seldenex.searchmanga.provider.EntryColumns;
import cn.seldenex.searchmanga.provider.FeedColumns;
import cn.seldenex.searchmanga.provider.SearchColumns;
import cn.seldenex.searchmanga.provider.SiteColumns;

import com.parse.ParseInstallation;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MangaCacheManager {
    /**
     * EMPTY is both the default link in retryDownload and the value written when an entry's link
     * is cleared.
     */
    public final static String EMPTY = "";

    /**
     * These ids are what the site column stores. selectSite builds a source only for SITE_8; any
     * other id yields a null site, which the loops skip.
     */
    public static final int SITE_0 = 0;
    public static final int SITE_1 = 1;
    public static final int SITE_2 = 2;
    public static final int SITE_3 = 3;
    public static final int SITE_4 = 4;
    public static final int SITE_5 = 5;
    public static final int SITE_6 = 6;
    public static final int SITE_7 = 7;
    public static final int SITE_8 = 8;
    public static final int SITE_9 = 9;
    public static final int SITE_10 = 10;
    public static final int SITE_11 = 11;
    private static final String LOG_TAG = "mangaenglish";

    /**
     * ROOT_DIR is computed once when the class loads and ends with a separator, so names can be
     * appended directly.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".searchmanga" + File.separator;
    /**
     * SITE_IDS, SITE_SPEEDS and SITE_TICKETS are parallel arrays. Index i gives the starting speed
     * and ticket for SITE_IDS[i]; for example, SITE_8 at index 6 starts with speed 25000 and 1
     * ticket. SITE_0 and SITE_2 are not seeded.
     */
    public static final int[] SITE_IDS = {SITE_1, SITE_3, SITE_4, SITE_5, SITE_6, SITE_7,
                                          SITE_8, SITE_9, SITE_10, SITE_11};
    public static final int[] SITE_SPEEDS = {20000, 25000, 18000, 18000, 20000, 20000, 25000, 25000, 20000, 20000};
    public static final int[] SITE_TICKETS = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    private Context context = null;

    /**
     * Overwritten by every selectSite call, and null when the id has no source.
     */
    private MangaSite site = null;

    public MangaCacheManager(Context ctx) {
        context = ctx;
    }

    private void selectSite(final int siteId) {
        switch (siteId) {
            case SITE_8: {
                site = new MangaAnimeaSource(context);
                break;
            }

            default:
                site = null;
                break;
        }
    }

    /**
     * Tries sites until two report hits. The retry argument limits how many times this method
     * calls itself.
     */
    private boolean searchSites(final String myQuery, final String stype, int retry) {
        int sitesHit = 0;
        boolean result = false;

        String selection = "ticket>0";
        String orderBy = "speed";
        Cursor sc = context.getContentResolver().query(SiteColumns.CONTENT_URI, // Uri
                new String[]{"_id", "site", "speed", "ticket"},
                selection, null, orderBy);
        // If no site has tickets left, tickets are refilled first and the query is run again, so a
        // pass still has sites to try.
        if (sc.getCount() <= 0) {
            recalculateTickets();

            sc.close();
            sc = context.getContentResolver().query(SiteColumns.CONTENT_URI, // Uri
                    new String[]{"_id", "site", "speed",
                                 "ticket"}, selection, null, orderBy);
        }

        // Rows arrive fastest first. The loop ends after two sites report hits, so slower sites
        // are tried only when faster ones miss or do not support the query.
        while (sc.moveToNext() && sitesHit < 2) {
            int pno = sc.getInt(0);
            int siteId = sc.getInt(1);
            int speed = sc.getInt(2);
            int ticket = sc.getInt(3);
            if (AppConfig.debug) {
                Log.e(LOG_TAG, "site " + pno + " " + siteId + " " + speed + " " + ticket);
            }

            selectSite(siteId);
            if (site != null) {
                if (site.supports(myQuery, stype)) {
                    boolean hit = site.searchIn(myQuery, stype);
                    result |= hit;
                    if (hit) {
                        sitesHit++;
                    }
                }
            }
        }

        sc.close();
        // Fewer than two hits tops up tickets for the next search, even when one site did hit.
        if (sitesHit < 2) {
            recalculateTickets();
        }

        // With no hit at all, tickets are refilled and the search is repeated. retry values 0, 1
        // and 2 allow three passes in total before false is returned.
        if (!result && retry < 2) {
            recalculateTickets();
            result = searchSites(myQuery, stype, retry + 1);
        }

        return result;
    }

    /**
     * Uses the same site order and refill logic as searchSites, but stops at the first site whose
     * downloadTo succeeds, and uses the same three-pass retry.
     */
    private boolean downloadFromSites(final String feedid, final String stype, final String key,
                                      int retry) {
        boolean result = false;

        String selection = "ticket>0";
        String orderBy = "speed";
        Cursor sc = context.getContentResolver().query(SiteColumns.CONTENT_URI, // Uri
                new String[]{"_id", "site", "speed", "ticket"},
                selection, null, orderBy);

        if (sc.getCount() <= 0) {
            recalculateTickets();

            sc.close();
            sc = context.getContentResolver().query(SiteColumns.CONTENT_URI, // Uri
                    new String[]{"_id", "site", "speed",
                                 "ticket"}, selection, null, orderBy);
        }

        while (sc.moveToNext() && !result) {
            int pno = sc.getInt(0);
            int siteId = sc.getInt(1);
            int speed = sc.getInt(2);
            int ticket = sc.getInt(3);
            if (AppConfig.debug) {
                Log.e(LOG_TAG, "site " + pno + " " + siteId + " " + speed + " " + ticket);
            }

            selectSite(siteId);
            if (site != null && site.supports(feedid, stype)) {
                result = site.downloadTo(feedid, stype, key);
            }
        }

        sc.close();

        if (!result && retry < 2) {
            recalculateTickets();
            result = downloadFromSites(feedid, stype, key, retry + 1);
        }

        return result;
    }

    /**
     * Adds tickets to every site row according to its speed, and clamps the result to a cap for
     * that speed band.
     */
    private void recalculateTickets() {
        int pno = 0;
        int siteId = 0;
        int speed = 0;
        int ticket = 0;
        ContentValues values = null;

        String orderBy = "speed";
        Cursor sc = context.getContentResolver().query(SiteColumns.CONTENT_URI, // Uri
                new String[]{"_id", "site", "speed", "ticket"},
                null, null, orderBy);
        while (sc.moveToNext()) {
            pno = sc.getInt(0);
            siteId = sc.getInt(1);
            speed = sc.getInt(2);
            ticket = sc.getInt(3);
            if (AppConfig.debug) {
                Log.e(LOG_TAG, "calc_ticket1 " + pno + " " + siteId + " " + speed + " " + ticket);
            }

            // A negative count is raised to 0 before tickets are added, so the result always falls
            // between 1 and the band cap.
            if (ticket < 0) {
                ticket = 0;
            }

            // In debug builds caps are tiny: sites under 10000 can reach 2 tickets and all others
            // 1.
            if (AppConfig.debug) {
                if (speed < 10000) {
                    ticket++;
                    if (ticket > 2) {
                        ticket = 2;
                    }
                } else {
                    ticket++;
                    if (ticket > 1) {
                        ticket = 1;
                    }
                }
            } else {
                // Faster sites get more tickets and a higher cap. For example, speed 18000 with
                // ticket 1 falls in the under-30000 band and becomes 7; with ticket 10 it would
                // become 16 and be capped at 12. A site at 60000 or slower gains one ticket, up to
                // 2.
                if (speed < 15000) {
                    ticket += 10;
                    if (ticket > 20) {
                        ticket = 20;
                    }
                } else if (speed < 30000) {
                    ticket += 6;
                    if (ticket > 12) {
                        ticket = 12;
                    }
                } else if (speed < 60000) {
                    ticket += 3;
                    if (ticket > 6) {
                        ticket = 6;
                    }
                } else {
                    ticket++;
                    if (ticket > 2) {
                        ticket = 2;
                    }
                }
            }

            if (AppConfig.debug) {
                Log.e(LOG_TAG, "calc_ticket2 " + pno + " " + siteId + " " + speed + " " + ticket);
            }

            // The update is keyed on the site id, not _id, so every row with that site id receives
            // this value.
            values = new ContentValues();
            values.put("ticket", ticket);
            context.getContentResolver().update(
                    SiteColumns.CONTENT_URI, // Uri
                    values, "site=?", new String[]{Integer.toString(siteId)});
            values.clear();
        }

        sc.close();
    }

    /**
     * Walks the same rows as recalculateTickets but only logs them, and only in debug builds.
     */
    private void showTickets() {
        int pno = 0;
        int siteId = 0;
        int speed = 0;
        int ticket = 0;

        String orderBy = "speed";
        Cursor sc = context.getContentResolver().query(SiteColumns.CONTENT_URI, // Uri
                new String[]{"_id", "site", "speed", "ticket"},
                null, null, orderBy);
        while (sc.moveToNext()) {
            pno = sc.getInt(0);
            siteId = sc.getInt(1);
            speed = sc.getInt(2);
            ticket = sc.getInt(3);
            if (AppConfig.debug) {
                Log.e(LOG_TAG, "show_ticket " + pno + " " + siteId + " " + speed + " " + ticket);
            }
        }

        sc.close();
    }

    /**
     * The results of deleting children are ignored. The return value comes from deleting target
     * itself, which fails if any child is still present, because a non-empty directory cannot be
     * deleted.
     */
    public static boolean deleteRecursively(File target) {
        if (target.exists()) {
            File[] files = target.listFiles();
            // listFiles returns null when target is not a directory or cannot be read, and that
            // case returns true straight away.
            if (files == null) {
                return true;
            }

            int index = 0;
            while (index < files.length) {
                if (files[index].isDirectory()) {
                    deleteRecursively(files[index]);
                } else {
                    files[index].delete();
                }
                index++;
            }
        }

        return target.delete();
    }

    /**
     * For example, getMangaPath("0", "abc") gives ROOT_DIR + "0/abc" on a platform that uses "/"
     * as the separator.
     */
    public static String getMangaPath(String mtype, String name) {
        return ROOT_DIR + mtype + File.separator + name;
    }

    /**
     * The trash tree repeats the manga layout under ROOT_DIR/.trash, so mtype and name map
     * one-to-one.
     */
    public static String getTrashPath(String mtype, String name) {
        return ROOT_DIR + ".trash" + File.separator + mtype + File.separator + name;
    }

    /**
     * mkdirs creates dst itself as well as its parents before renameTo runs; the boolean from
     * renameTo is discarded.
     */
    public static void moveToTrash(String mtype, String name) {
        File src = new File(getMangaPath(mtype, name));
        File dst = new File(getTrashPath(mtype, name));
        dst.mkdirs();
        src.renameTo(dst);
    }

    public static String getItemPath(String name) {
        return ROOT_DIR + name;
    }

    public static void moveItemToTrash(String name) {
        File src = new File(getItemPath(name));
        File dst = new File(getTrashItemPath(name));
        dst.mkdirs();
        src.renameTo(dst);
    }

    public static String getTrashItemPath(String name) {
        return ROOT_DIR + ".trash" + File.separator + name;
    }

    /**
     * Returns the _id of the first feed with this exact name, or -1 when there is none or the
     * query gives no cursor.
     */
    public long getIdByName(String name) {
        long id = -1;

        Cursor sc = context.getContentResolver().query(FeedColumns.CONTENT_URI, null,
                "name=?", new String[]{name}, null);
        if (sc != null) {
            if (sc.getCount() > 0) {
                sc.moveToFirst();
                id = sc.getLong(sc.getColumnIndex("_id"));
            }
            sc.close();
        }
        return id;
    }

    /**
     * With no selection, every search row gets done=1.
     */
    public void markAllDone() {
        ContentValues flags = new ContentValues();
        flags.put("done", 1);

        context.getContentResolver().update(SearchColumns.CONTENT_URI, flags, null, null);

        flags.clear();
    }

    /**
     * Unsubscribe Manga Channel
     */
    public void unsubscribe(long id) {
        // Entries are flagged with download=0 and then deleted, and the feed row is removed last.
        ContentValues values = new ContentValues();
        values.put("download", "0");

        context.getContentResolver().update(EntryColumns.CONTENT_URI, values, "feedid=?",
                new String[]{Long.toString(id)});
        values.clear();

        context.getContentResolver().delete(EntryColumns.CONTENT_URI, "feedid=?",
                new String[]{Long.toString(id)});
        context.getContentResolver().delete(FeedColumns.CONTENT_URI, "_id=?",
                new String[]{Long.toString(id)});

        // The channel list is rebuilt after the feed row is gone, so its name drops out;
        // saveInBackground does not block the caller.
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("channels", getChannelNames());
        installation.saveInBackground();
    }

    // 订阅Manga频道
    public void subscribeManga(long id) {
        // Copies the search row for id into a new feed row. Projection columns 4 to 14 map
        // one-to-one to the feed's per-site columns.
        String title = null;
        Cursor sc = context.getContentResolver().query(
                SearchColumns.CONTENT_URI,
                new String[]{"name", "hit",
                        "chapternum", "photo",
                        "mangasky", "mangareader",
                        "mangahere", "tenmanga",
                        "mangaeden", "kissmanga",
                        "godmanga", "mangaanimea",
                        "mangable", "mangapark",
                        "wootmanga"},
                "_id=?",
                new String[]{Long.toString(id)},
                null
        );
        if (sc != null) {
            if (sc.getCount() > 0) {
                sc.moveToFirst();
                title = sc.getString(0);

                Cursor fc = context.getContentResolver().query(
                        FeedColumns.CONTENT_URI,
                        null,
                        "name=?",
                        new String[]{title},
                        null
                );
                // A feed that already has this name blocks the insert, so subscribing twice keeps
                // one feed, but the channel list is still sent again.
                if (fc == null || fc.getCount() <= 0) {
                    ContentValues values = new ContentValues();
                    values.put("name", title);
                    values.put("abstract", title);
                    // type 0 is the same value that markAsUnread writes, so a new feed starts
                    // unread.
                    values.put("type", 0);
                    values.put("total", 0);
                    values.put("mangasky", sc.getString(4));
                    values.put("mangareader", sc.getString(5));
                    values.put("mangahere", sc.getString(6));
                    values.put("tenmanga", sc.getString(7));
                    values.put("mangaeden", sc.getString(8));
                    values.put("kissmanga", sc.getString(9));
                    values.put("godmanga", sc.getString(10));
                    values.put("mangaanimea", sc.getString(11));
                    values.put("mangable", sc.getString(12));
                    values.put("mangapark", sc.getString(13));
                    values.put("wootmanga", sc.getString(14));
                    context.getContentResolver().insert(FeedColumns.CONTENT_URI, values);
                    values.clear();
                }
                if (fc != null) {
                    fc.close();
                }
            }
            sc.close();
        }

        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("channels", getChannelNames());
        installation.saveInBackground();
    }

    // Set type to 1 on the given feed, or on all feeds when feedid is null
    public void markAsRead(String feedid) {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        context.getContentResolver().update(
                (feedid == null) ? FeedColumns.CONTENT_URI : FeedColumns.getFeedUri(feedid),
                values, null, null);
        values.clear();
    }

    // Set type to 0 on the given feed, or on all feeds when feedid is null
    public void markAsUnread(String feedid) {
        ContentValues values = new ContentValues();
        values.put("type", 0);
        context.getContentResolver().update(
                (feedid == null) ? FeedColumns.CONTENT_URI : FeedColumns.getFeedUri(feedid),
                values, null, null);
        values.clear();
    }

    // True when the feed has an error or its last update is older than 200 seconds
    public boolean needsUpdate(String feedid) {
        boolean result = false;
        // A feed with no row, or a null cursor, gives false.
        Cursor channelCursor = context.getContentResolver().query(
                FeedColumns.getFeedUri(feedid),
                new String[]{"lastupdate", "error"}, null, null, null);
        if (channelCursor != null) {
            if (channelCursor.getCount() > 0) {
                channelCursor.moveToFirst();
                long now = System.currentTimeMillis();
                long mtime = channelCursor.getLong(channelCursor.getColumnIndex("lastupdate"));

                if (channelCursor.getString(channelCursor.getColumnIndex("error")) != null
                        || now > (mtime + 200000L)) {
                    result = true;
                }
            }
            channelCursor.close();
        }

        return result;
    }

    /**
     * Inserts a seed row for each site that is missing and leaves existing rows, with their
     * learned speed and ticket, untouched. Without these rows the "ticket>0" queries find nothing,
     * and searches and downloads return false.
     */
    public void initSites() {
        int length = SITE_SPEEDS.length;
        for (int index = 0; index < length; index++) {
            Cursor sc = context.getContentResolver().query(
                    SiteColumns.CONTENT_URI,
                    null,
                    "site=?",
                    new String[]{Integer.toString(SITE_IDS[index])},
                    null
            );
            if (!sc.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("site", SITE_IDS[index]);
                values.put("speed", SITE_SPEEDS[index]);
                values.put("ticket", SITE_TICKETS[index]);
                context.getContentResolver().insert(SiteColumns.CONTENT_URI, values);
                values.clear();
            }
            sc.close();
        }
    }

    /**
     * Logs the site's row in debug builds, then selects the site and assigns the group if a source
     * exists. It always returns true.
     */
    public boolean useSite(int siteId, String siteKey) {
        if (AppConfig.debug) {
            Cursor sc = context.getContentResolver().query(
                    SiteColumns.CONTENT_URI, // Uri
                    new String[]{"_id", "speed",
                                 "ticket"}, "site=?",
                    new String[]{Integer.toString(siteId)}, null);
            while (sc.moveToNext()) {
                int pno = sc.getInt(0);
                int speed = sc.getInt(1);
                int ticket = sc.getInt(2);
                Log.e(LOG_TAG, "site " + pno + " " + siteId + " " + speed + " " + ticket);
            }

            sc.close();
        }

        selectSite(siteId);
        if (site != null) {
            site.assignGroup(siteKey);
        }

        return true;
    }

    /**
     * Public entry that starts the retry count at 0.
     */
    public boolean searchSites(final String myQuery, final String stype) {
        return searchSites(myQuery, stype, 0);
    }

    /**
     * Delegates to downloadFromSites with retry 0. feedid is the value passed to each site's
     * supports check.
     */
    public boolean findItemByTitle(final String feedid, final String stype, final String key) {
        return downloadFromSites(feedid, stype, key, 0);
    }

    /**
     * Asks the most recently selected site. When none has been selected, or the last id had no
     * source, it reports ready.
     */
    public boolean isSiteReady(String name, String type, String uri) {
        if (site != null) {
            return site.isReady(name, type, uri);
        }

        return true;
    }

    /**
     * Download a manga entry from the site recorded for it. If no usable site
     * is recorded, the entry's site and link are cleared, its folder is deleted,
     * the sites are searched again and the download is retried up to three times.
     */
    public void downloadManga(String feedid, String type, String title) {
        retryDownload(feedid, type, title, 0);
    }

    /**
     * Reads the entry's recorded site and link and that site's ticket count. Then it either
     * fetches from that site or resets the entry and searches again.
     */
    private void retryDownload(String feedid, String type, String title, int retry) {
        if (AppConfig.debug) {
            showTickets();
        }

        int siteId = 0;
        String link = EMPTY;

        Cursor sc = context.getContentResolver().query(
                EntryColumns.getEntriesUri(feedid),
                new String[]{"site", "link"},
                "title=?", new String[]{title}, null
        );
        // When no entry matches, siteId stays 0 and link stays EMPTY, which forces the reset
        // branch.
        sc.moveToFirst();
        if (sc.getCount() > 0) {
            siteId = sc.getInt(0);
            link = sc.getString(1);
        }
        sc.close();

        // A site id with no row keeps ticket 0, which is also treated as unusable.
        int ticket = 0;
        sc = context.getContentResolver().query(
                SiteColumns.CONTENT_URI, // Uri
                new String[]{"ticket"}, "site=?",
                new String[]{Integer.toString(siteId)}, null
        );
        sc.moveToFirst();
        if (sc.getCount() > 0) {
            ticket = sc.getInt(0);
        }

        sc.close();
        if (siteId == 0 || link == null || link.equals(EMPTY) || ticket <= 0) {
            if (retry < 3) {
                ContentValues values = new ContentValues();
                values.put("site", 0);
                values.put("link", EMPTY);

                context.getContentResolver().update(
                        EntryColumns.getEntriesUri(feedid),
                        values, "title=?", new String[]{title});
                values.clear();

                // The title's folder is removed before another site is searched.
                deleteRecursively(new File(getMangaPath(type, title)));

                // The search result is not used; the recursive call reads the entry row again to
                // decide.
                findItemByTitle(feedid, type, title);

                // At retry 3 the reset branch is skipped, so an entry that is still unusable is
                // neither reset nor fetched.
                retryDownload(feedid, type, title, retry + 1);
            }
        } else {
            if (AppConfig.debug) {
                Log.e(LOG_TAG, "DownloadManga  " + siteId + " " + ticket);
            }
            // The entry's site is selected again so fetchInto runs on the matching source.
            selectSite(siteId);
            if (site != null) {
                site.fetchInto(feedid, type, title);
            }
        }
    }

    /**
     * Each feed name keeps only its ASCII letters, so "Abc Def 2" becomes "AbcDef".
     */
    public List<String> getChannelNames() {
        List<String> channels = new ArrayList<>();

        Cursor sc = context.getContentResolver().query(FeedColumns.CONTENT_URI, null, null, null, null);
        if (sc != null) {
            while (sc.moveToNext()) {
                String name = sc.getString(sc.getColumnIndex("name"));
                channels.add(name.replaceAll("[^A-Za-z]+", ""));
            }

            sc.close();
        }

        // Each call adds a fresh random shard from 0 to 255, padded to four digits, so 37 becomes
        // "Shard0037".
        int shard = new Random().nextInt(256);
        DecimalFormat df = new DecimalFormat("0000");
        channels.add("Shard" + df.format(shard));

        return channels;
    }
}

package cn.seldenex.searchmanga.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.seldenex.searchmanga.provider.EntryColumns;
import cn.seldenex.searchmanga.provider.FeedColumns;
import cn.seldenex.searchmanga.provider.SearchColumns;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One manga site: a subclass reads the site, and this class files what it reads into the search,
 * feeds and entries tables under the site's column (siteKey) and number (siteId).
 */
public abstract class MangaSite {
    protected Context context;
    protected String name;
    protected String siteKey;
    protected int siteId;
    protected String baseUrl;
    protected String searchUrl;
    protected int resultCount;
    protected String[] results;
    protected int suggestionIndex;
    protected int suggestionCount;
    protected String[] suggestions;

    protected abstract String formatUrl(String url);

    protected abstract boolean loadSuggestions(String query);

    protected abstract boolean loadChapters(String siteId, String mangaId, String mangaUrl);

    protected abstract String getTitle(String json);

    protected abstract String getAuthor(String json);

    protected abstract String getDescription(String json);

    protected abstract String getImageUrl(String json);

    protected abstract String getStatus(String json);

    protected abstract String getGenre(String json);

    protected abstract String getSummary(String json);

    protected abstract String[] listPages(String siteId, String mangaId, String mangaUrl);

    protected abstract String[] search(String query);

    public boolean supports(String query, String stype) {
        return !TextUtils.isEmpty(query);
    }

    /**
     * Files each hit of search(query) as a search row: a current row (done=0) of the same name
     * counts one hit more, else a new row is made. True when a hit was filed.
     */
    public boolean searchIn(String query, String stype) {
        boolean filed = false;
        String[] hits = search(query);
        if (hits == null) {
            return false;
        }

        for (String hit : hits) {
            String title = (hit == null) ? null : getTitle(hit);
            if (title == null) {
                continue;
            }

            ContentValues values = new ContentValues();
            values.put(siteKey, formatUrl(title));
            Cursor sc = context.getContentResolver().query(SearchColumns.CONTENT_URI,
                    new String[]{SearchColumns._ID, SearchColumns.HIT},
                    "name=? AND done=0", new String[]{title}, null);
            if (sc.moveToFirst()) {
                values.put(SearchColumns.HIT, sc.getInt(1) + 1);
                context.getContentResolver().update(SearchColumns.CONTENT_URI, values,
                        "_id=?", new String[]{Long.toString(sc.getLong(0))});
            } else {
                values.put(SearchColumns.NAME, title);
                values.put(SearchColumns.HIT, 1);
                values.put(SearchColumns.PHOTO, getImageUrl(hit));
                values.put(SearchColumns.DONE, 0);
                context.getContentResolver().insert(SearchColumns.CONTENT_URI, values);
            }
            sc.close();
            filed = true;
        }

        return filed;
    }

    public void assignGroup(String key) {
        siteKey = key;
    }

    /**
     * True when the chapter's folder already holds pages.
     */
    public boolean isReady(String name, String type, String uri) {
        File[] pages = new File(MangaCacheManager.getMangaPath(type, name)).listFiles();
        return pages != null && pages.length > 0;
    }

    /**
     * Lists the chapters of the feed's manga on this site and records site and link on each of
     * the feed's entries, making entries for new chapters. True when the chapter titled key is
     * listed or, with key null, when any chapter is.
     */
    public boolean downloadTo(String feedid, String stype, String key) {
        String address = null;
        Cursor fc = context.getContentResolver().query(FeedColumns.getFeedUri(feedid),
                new String[]{siteKey}, null, null, null);
        if (fc != null) {
            if (fc.moveToFirst()) {
                address = fc.getString(0);
            }
            fc.close();
        }
        if (TextUtils.isEmpty(address) || !loadChapters(String.valueOf(siteId), feedid, address)) {
            return false;
        }

        boolean found = false;
        for (int i = 0; i < resultCount; i++) {
            String chapter = results[i];
            found |= (key == null || key.equals(chapter));

            ContentValues values = new ContentValues();
            values.put(EntryColumns.SITE, siteId);
            values.put(EntryColumns.LINK, formatUrl(chapter));
            int updated = context.getContentResolver().update(EntryColumns.getEntriesUri(feedid),
                    values, "title=?", new String[]{chapter});
            if (updated == 0) {
                values.put(EntryColumns.TITLE, chapter);
                values.put(EntryColumns.DATE, System.currentTimeMillis());
                values.put(EntryColumns.CHAPTER_NUM, i + 1);
                context.getContentResolver().insert(EntryColumns.getEntriesUri(feedid), values);
            }
        }

        return found;
    }

    /**
     * Fetches the pages of the feed's chapter into its folder. The entry's download is 3 while
     * this runs, then 1 when every page is written or 2 when one fails.
     */
    public void fetchInto(String feedid, String type, String title) {
        String link = null;
        Cursor ec = context.getContentResolver().query(EntryColumns.getEntriesUri(feedid),
                new String[]{EntryColumns.LINK}, "title=?", new String[]{title}, null);
        if (ec.moveToFirst()) {
            link = ec.getString(0);
        }
        ec.close();

        String[] pages = listPages(String.valueOf(siteId), feedid, link);
        if (pages == null || pages.length == 0) {
            return;
        }

        setDownload(feedid, title, 3);
        File dir = new File(MangaCacheManager.getMangaPath(type, title));
        dir.mkdirs();
        OkHttpClient client = new OkHttpClient();
        int state = 1;
        for (int i = 0; i < pages.length; i++) {
            String url = formatUrl(pages[i]);
            // ChaKanActivity orders pages by the file name less its first character.
            File file = new File(dir, String.format("p%04d%s", i + 1, extensionOf(url)));
            try {
                Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("HTTP " + response.code());
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                state = 2;
            }
        }
        setDownload(feedid, title, state);
    }

    private static String extensionOf(String url) {
        String last = url.substring(url.lastIndexOf('/') + 1);
        int query = last.indexOf('?');
        if (query >= 0) {
            last = last.substring(0, query);
        }
        int dot = last.lastIndexOf('.');
        return (dot < 0) ? ".jpg" : last.substring(dot).toLowerCase();
    }

    private void setDownload(String feedid, String title, int state) {
        ContentValues values = new ContentValues();
        values.put(EntryColumns.DOWNLOAD, state);
        context.getContentResolver().update(EntryColumns.getEntriesUri(feedid), values,
                "title=?", new String[]{title});
    }
}

/*
 * Declares the sites table's column names, parallel SQL types (four each, with every non-key
 * column INT) and URIs. getSiteUri builds the single-row path that the provider matches as
 * MATCH_SITE_ID, so its ID must be all digits.
 */
package cn.seldenex.searchmanga.provider;

import static cn.seldenex.searchmanga.provider.FeedDataContract.AUTHORITY;
import static cn.seldenex.searchmanga.provider.FeedDataContract.CONTENT_PREFIX;

import android.net.Uri;
import android.provider.BaseColumns;

public class SiteColumns implements BaseColumns {
    public static final String SITE = "site";
    public static final String SPEED = "speed";
    public static final String TICKET = "ticket";
    public static final String[] COLUMNS = new String[]{_ID, SITE, SPEED, TICKET};
    public static final String[] TYPES = new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INT", "INT", "INT"};
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/sites");
    public static final Uri getSiteUri(long siteId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/sites/" + siteId);
    }

    public static final Uri getSiteUri(String siteId) {
        return Uri.parse(CONTENT_PREFIX + AUTHORITY + "/sites/" + siteId);
    }
}

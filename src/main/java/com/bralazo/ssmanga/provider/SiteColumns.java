/*
 * Names the columns, SQL types and URIs of the sites table, which the provider routes as "sites"
 * and "sites/#", filtering the latter on _id.
 */
package com.bralazo.ssmanga.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class SiteColumns implements BaseColumns {
    public static final String SITE = "site";
    public static final String SPEED = "speed";
    public static final String TICKET = "ticket";
        
    public static final String[] PROJECTION = { _ID, SITE, SPEED, TICKET };
    /**
     * Every data column is INT, paired by index with PROJECTION after the primary-key type of _id.
     */
    public static final String[] TYPES = { "INTEGER PRIMARY KEY AUTOINCREMENT", FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_INT, FeedDataConstants.TYPE_INT};
    
    public static final Uri CONTENT_URI = Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/sites");
    
    /**
     * Yields .../sites/<id>, matched as SITE_ID; the String overload below is routed only when the
     * string is all digits.
     */
    public static final Uri getSiteUri(long siteId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/sites/" + siteId);
    }

    public static final Uri getSiteUri(String siteId) {
        return Uri.parse(FeedDataConstants.CONTENT_SCHEME + FeedDataConstants.AUTHORITY + "/sites/" + siteId);
    }
}

/*
 * Holds the URI scheme, provider authority and SQL type names shared by the column classes, which
 * join CONTENT_SCHEME, AUTHORITY and a path to build their URIs.
 */
package com.bralazo.ssmanga.provider;

public class FeedDataConstants {
    public static final String CONTENT_SCHEME = "content://";

    /**
     * The provider registers every matcher route under this constant, so URIs built by the column
     * classes reach it.
     */
    public static final String AUTHORITY = "com.bralazo.ssmanga.provider.FeedData";

    /**
     * Protected, so the column classes in this package can read these for their TYPES arrays.
     */
    protected static final String TYPE_TEXT = "TEXT";
    protected static final String TYPE_DATETIME = "DATETIME";
    protected static final String TYPE_INT = "INT";
    protected static final String TYPE_INTEGER1 = "INTEGER(1)";
    private static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
}

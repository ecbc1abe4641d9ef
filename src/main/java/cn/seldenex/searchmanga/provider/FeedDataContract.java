/*
 * Holds the URI scheme and authority from which every table URI and the provider's matcher are
 * built, plus SQL type names that match the literals in the TYPES arrays.
 */
package cn.seldenex.searchmanga.provider;

public class FeedDataContract {
    public static final String CONTENT_PREFIX = "content://";
    public static final String AUTHORITY = "cn.seldenex.searchmanga.provider.FeedData";
    protected static final String TYPE_TEXT = "TEXT";
    protected static final String TYPE_DATETIME = "DATETIME";
    protected static final String TYPE_INT = "INT";
    private static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
    protected static final String TYPE_BOOLEAN = "INTEGER(1)";
}

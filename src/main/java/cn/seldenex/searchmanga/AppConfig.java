package cn.seldenex.searchmanga;

/**
 * Build-wide switches; debug turns on the site and ticket logging in MangaCacheManager.
 */
public class AppConfig {
    public static boolean debug = false;
}

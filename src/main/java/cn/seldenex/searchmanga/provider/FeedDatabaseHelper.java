package cn.seldenex.searchmanga.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens manga.db for both FeedDataContentProvider classes and creates its four tables from the
 * COLUMNS and TYPES of the column classes. The table names are the providers' path names.
 */
public class FeedDatabaseHelper extends SQLiteOpenHelper {
    private static final String[] TABLES = new String[]{"feeds", "entries", "sites", "search"};
    private static final String[][] COLUMNS = new String[][]{FeedColumns.COLUMNS, EntryColumns.COLUMNS, SiteColumns.COLUMNS, SearchColumns.COLUMNS};
    private static final String[][] TYPES = new String[][]{FeedColumns.TYPES, EntryColumns.TYPES, SiteColumns.TYPES, SearchColumns.TYPES};

    public FeedDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (int t = 0; t < TABLES.length; t++) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(TABLES[t]).append(" (");
            for (int i = 0; i < COLUMNS[t].length; i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(COLUMNS[t][i]).append(' ').append(TYPES[t][i]);
            }
            database.execSQL(sql.append(')').toString());
        }
    }

    /**
     * No older schema is known, so the tables are dropped and made again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            database.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(database);
    }
}

/*
 * Walks every feed row and, for each one that MangaCacheManager says needs an update, asks the
 * sites for its chapters. It then stamps the feed with the current time and either clears its
 * error or stores one. A feed left with an error counts as needing an update again, so it is tried
 * once more on the next run.
 */
package com.bralazo.ssmanga.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import cn.seldenex.searchmanga.a.MangaCacheManager;
import cn.seldenex.searchmanga.provider.FeedColumns;

/**
 * Updates the subscribed feeds that need it: the chapters that their sites list become entries,
 * and each feed records when it was updated and whether a site answered.
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MangaCacheManager manager = new MangaCacheManager(this);
        Cursor feeds = getContentResolver().query(FeedColumns.CONTENT_URI,
                new String[]{FeedColumns._ID, FeedColumns.NAME}, null, null, null);
        if (feeds == null) {
            return;
        }
        while (feeds.moveToNext()) {
            String feedId = feeds.getString(0);
            if (manager.needsUpdate(feedId)) {
                // The boolean alone decides below whether the error column is cleared or set.
                boolean listed = manager.findItemByTitle(feedId, feeds.getString(1), null);

                ContentValues values = new ContentValues();
                // The time is written even when no site answered, so lastupdate records the
                // attempt, not the last success.
                values.put(FeedColumns.LAST_UPDATE, System.currentTimeMillis());
                if (listed) {
                    values.putNull(FeedColumns.ERROR);
                } else {
                    values.put(FeedColumns.ERROR, "No site listed chapters");
                }
                getContentResolver().update(FeedColumns.getFeedUri(feedId), values, null, null);
            }
        }
        feeds.close();
    }
}

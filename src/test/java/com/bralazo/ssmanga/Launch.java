package com.bralazo.ssmanga;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.bralazo.ssmanga.provider.EntryColumns;
import com.bralazo.ssmanga.provider.FeedColumns;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric and opens the folder named by -Dpages in the page viewer, as the
 * chapter list would: the folder becomes a chapter entry, and the viewer gets its path and Uri.
 * Prints what the page indicator shows. Not a test: surefire's default patterns skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        File folder = new File(System.getProperty("pages", ".")).getAbsoluteFile();
        Uri entry = recordChapter(folder);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChaKanActivity.class)
                .putExtra("path", folder.getPath()).setData(entry);
        ChaKanActivity viewer = Robolectric.buildActivity(ChaKanActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page indicator: " + ((TextView) viewer.findViewById(R.id.page)).getText());
    }

    static Uri recordChapter(File folder) {
        ContentValues feed = new ContentValues();
        feed.put(FeedColumns.NAME, folder.getParentFile().getName());
        Uri feedUri = RuntimeEnvironment.getApplication().getContentResolver().insert(FeedColumns.CONTENT_URI, feed);

        ContentValues chapter = new ContentValues();
        chapter.put(EntryColumns.TITLE, folder.getName());
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(EntryColumns.getEntriesUri(feedUri.getLastPathSegment()), chapter);
    }
}

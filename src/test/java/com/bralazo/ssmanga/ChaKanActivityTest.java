/*
 * Drives ChaKanActivity under Robolectric on a temporary chapter folder of three page images named
 * out of order plus one text file. Launch.recordChapter gives the entry URI whose bookmark column
 * the viewer reads and writes. The tests cover turning pages by button, volume key and fling, the
 * go-to-page dialog, the bookmark kept on destroy and offered on reopen, a page load that finishes
 * while the viewer is stopped, controls hiding after two seconds, pinch and button zoom held
 * within 1 and maxZoom, and the orientation preference. The main looper is idled after actions
 * because dialogs and hiding run on it.
 */
package com.bralazo.ssmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseTestReset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The page viewer, opened as the README's start opens it, on three pages and a text file.
 */
@RunWith(RobolectricTestRunner.class)
public class ChaKanActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File folder;
    private Uri entry;

    @Before
    public void makeChapter() throws IOException {
        folder = temp.newFolder("Naruto", "Chapter 1");
        // Pages are ordered by name less its first character, so "01", "02", "03" put a01.png
        // first. notes.txt is not a page, so the counter shows a total of 3.
        for (String name : new String[]{"c03.png", "a01.png", "b02.png", "notes.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                // Each file holds only its name's bytes, not image data.
                out.write(name.getBytes());
            }
        }
        entry = Launch.recordChapter(folder);
    }

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    private ActivityController<ChaKanActivity> open() {
        // The viewer gets the folder as the "path" extra and the entry as the intent's data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChaKanActivity.class)
                .putExtra("path", folder.getPath()).setData(entry);
        // setup takes the activity through create, start and resume. Idling then runs whatever it
        // posted to the main thread.
        ActivityController<ChaKanActivity> controller = Robolectric.buildActivity(ChaKanActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The page counter reads "current/total", 1-based.
     */
    private static String page(ChaKanActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.page)).getText().toString();
    }

    /**
     * Types the text into the open dialog's page_number field, presses its positive button and
     * idles so the page change shows.
     */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.page_number)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void turnsPagesWithButtonsAndVolumeKeys() {
        ChaKanActivity viewer = open().get();
        assertEquals("1/3", page(viewer));
        assertTrue(viewer.pagePaths.get(0).toString().endsWith("a01.png"));

        viewer.findViewById(R.id.next).performClick();
        assertEquals("2/3", page(viewer));
        viewer.findViewById(R.id.prev).performClick();
        assertEquals("1/3", page(viewer));
        // Volume down on page 1 stays there, since there is no earlier page. Volume up turns
        // forward, and volume down turns back.
        viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("1/3", page(viewer));
        viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("2/3", page(viewer));
        viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("1/3", page(viewer));
    }

    @Test
    public void goToPageDialogTakesNumbersOnly() {
        ChaKanActivity viewer = open().get();
        // Tapping the counter opens the go-to-page dialog, titled with bookmark_read.
        viewer.findViewById(R.id.page).performClick();
        assertEquals(viewer.getString(R.string.bookmark_read), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer("3");
        assertEquals("3/3", page(viewer));

        viewer.findViewById(R.id.page).performClick();
        // Neither text that is not a number nor page 9 of 3 moves the viewer off page 3.
        answer("abc");
        assertEquals("3/3", page(viewer));
        answer("9");
        assertEquals("3/3", page(viewer));
    }

    @Test
    public void savesTheBookmarkAndOffersToResume() {
        ActivityController<ChaKanActivity> controller = open();
        // First open: no bookmark is saved yet, so no resume dialog shows.
        assertNull(ShadowAlertDialog.getLatestDialog());
        // goToPage is 1-based. The bookmark written on destroy is the 0-based index, so page 3
        // reads back as 2.
        controller.get().goToPage(3);
        controller.pause().stop().destroy();

        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(entry, new String[]{"bookmark"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(2, cursor.getInt(0));
        cursor.close();

        // Reopening with a saved bookmark shows the bookmark_load dialog.
        ChaKanActivity again = open().get();
        assertEquals(again.getString(R.string.bookmark_load), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer("3");
        assertEquals("3/3", page(again));
    }

    @Test
    public void goingToTheBackgroundKeepsThePageAndLetsItsLoadFinish() throws InterruptedException {
        ActivityController<ChaKanActivity> controller = open();
        ChaKanActivity viewer = controller.get();
        // Collects an uncaught exception from any thread, such as the load's own.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // The page starts loading and the viewer stops before the load reads its path.
            synchronized (viewer.loadLock) {
                // Cleared so that the finished load, which sets it again, can be seen from here.
                viewer.currentBitmap = null;
                viewer.findViewById(R.id.next).performClick();
                controller.pause().stop();
            }
            // Waits up to five seconds for the load to set a bitmap or to crash.
            for (int i = 0; i < 50 && crash[0] == null && viewer.currentBitmap == null; i++) {
                Thread.sleep(100);
            }
        } finally {
            // The default handler is put back even if the wait fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
        // After restart and resume the viewer still shows the page it was on when stopped.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", page(viewer));
    }

    @Test
    public void hidesControlsAfterTwoSeconds() {
        ChaKanActivity viewer = open().get();
        View next = viewer.findViewById(R.id.next);
        next.performClick();
        // Still shown at 1.9 seconds and hidden by 2.1 seconds after the tap, the page counter
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, next.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.page).getVisibility());
    }

    /**
     * Two fingers at y 200 and x 200 ∓ spread, so they stand 2 × spread apart.
     */
    private static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void pinchAndZoomStayWithinBoundsAndFlingTurnsPages() {
        ChaKanActivity viewer = open().get();
        ImageViewTouch image = viewer.imageView;
        assertEquals(1f, image.getScale(), 0.001f);
        View root = viewer.findViewById(R.id.viewer);
        // The second finger goes down with the fingers 200 pixels apart.
        root.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // Widening the gap from 200 to 600 pixels must zoom in past 1.5 but stay below maxZoom.
        for (int spread = 120; spread <= 300; spread += 20) {
            root.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
        }
        assertTrue(image.getScale() > 1.5f && image.getScale() < image.maxZoom);
        // A gap of up to 4000 pixels would overshoot, so the scale must stop at maxZoom.
        for (int spread = 300; spread <= 2000; spread += 100) {
            root.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
        }
        assertEquals(image.maxZoom, image.getScale(), 0.001f);
        // Closing back to 200 pixels must stop at the fitted scale of 1.
        for (int spread = 2000; spread >= 100; spread -= 100) {
            root.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
        }
        assertEquals(1f, image.getScale(), 0.001f);
        // Zooming out from 1 stays at 1, and twenty zoomIn calls overshoot maxZoom and must stop
        // at it.
        image.zoomOut();
        assertEquals(1f, image.getScale(), 0.001f);
        for (int i = 0; i < 20; i++) {
            image.zoomIn();
        }
        assertEquals(image.maxZoom, image.getScale(), 0.001f);

        // onFling reads only the velocities, so null events do. A fling to the left (negative x)
        // turns forward, one to the right turns back, and a mostly vertical one does nothing.
        GestureListener fling = new GestureListener(viewer);
        fling.onFling(null, null, -2000, 100);
        assertEquals("2/3", page(viewer));
        fling.onFling(null, null, 2000, 100);
        assertEquals("1/3", page(viewer));
        fling.onFling(null, null, 100, -2000);
        assertEquals("1/3", page(viewer));
    }

    @Test
    public void followsTheOrientationPreference() {
        // Orientation preference "1" must request portrait.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.key_orientation), "1").commit();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open().get().getRequestedOrientation());
    }
}

/*
 * Shows the image files of one folder as pages, one at a time, in a full-screen viewer. onStart
 * builds the sorted page list and calls showPage, which decodes the chosen file on a background
 * thread and posts the bitmap to the image view. onStop empties the list, so each start rebuilds
 * it. The next/prev buttons, the volume keys and the page-number dialogs move through skipPages or
 * goToPage, which reuse showPage and refresh the fading controls; a 2-second timer hides the
 * controls again. The page reached is saved as a zero-based bookmark through the content URI on
 * destroy and is offered back by a resume dialog on the next start.
 */
package com.bralazo.ssmanga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ChaKanActivity extends AdActivity implements OnClickListener {
	private static final int thumbWidth = 120;
	private static final int thumbHeight = 150;

	/**
	 * Maximum heap in megabytes, set in onCreate; the starting value of 24 falls in the low-memory
	 * case that showPage downsamples for.
	 */
	static long memoryMb = 24;

	ImageViewTouch imageView;
	GestureDetector gestureDetector;
	ScaleGestureDetector scaleDetector;
	private View nextButton;
	private View prevButton;
	private View pageIndicator;
	private ZoomButtonsController zoomButtons;
	private boolean showControls = true;
	private final HideHandler handler = new HideHandler();
	int pageIndex = 0;
	Bitmap currentBitmap = null;
	/**
	 * Every loader thread holds this while it decodes, so at most one page is decoded at a time.
	 */
	Integer loadLock = 0;
	/**
	 * The most recent loader; showPage interrupts it before starting another.
	 */
	private Thread loaderThread = null;
	private final Animation fadeOutNext = new AlphaAnimation(1, 0);
	private final Animation fadeOutPrev = new AlphaAnimation(1, 0);
	private final Animation fadeOutPage = new AlphaAnimation(1, 0);
	private final Animation fadeInNext = new AlphaAnimation(0, 1);
	private final Animation fadeInPrev = new AlphaAnimation(0, 1);
	private final Animation fadeInPage = new AlphaAnimation(0, 1);
	private Uri uri;
	/**
	 * Full paths of the page images in display order, indexed by pageIndex; the list is empty
	 * between onStop and the next onStart.
	 */
	List<String> pagePaths = new ArrayList<>();
	private String path;
	private final Runnable hideRunnable = new Runnable() {
		public void run() {
			hideControls();
		}
	};
	Comparator<File> fileComparator = new Comparator<File>() {

		public int compare(File file, File other) {

			return compareFiles(file, other);
		}

		int compareFiles(File file, File other) {
			// Orders files by their decoded names with the first character dropped, compared as
			// plain strings.
			String name = new String(FileNameDecoder.decode(file.getName())).substring(1);
			return name.compareTo(new String(FileNameDecoder.decode(other.getName())).substring(1));
		}
	};

	private void initZoomButtons(View view) {
		zoomButtons = new ZoomButtonsController(view);
		// The buttons stay on screen until hideControls hides them, rather than timing out on
		// their own.
		zoomButtons.setAutoDismissed(false);
		zoomButtons.setZoomSpeed(100L);
		zoomButtons
				.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {

					public void onVisibilityChanged(boolean visible) {
						if (visible) {
							// Recomputes which zoom directions are allowed each time the buttons
							// appear.
							updateZoomButtons();
						}
					}

					public void onZoom(boolean zoomIn) {
						if (zoomIn) {
							imageView.zoomIn();
						} else {
							imageView.zoomOut();
						}
						// Re-enables or disables the two buttons after each step, since the scale
						// has just changed.
						updateZoomButtons();
					}
				});
	}

	private void initViews(View root, View imageView) {
		nextButton = root.findViewById(R.id.next);
		prevButton = root.findViewById(R.id.prev);
		pageIndicator = root.findViewById(R.id.page);

		nextButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		pageIndicator.setOnClickListener(this);

		// Order matters: initTouchListeners attaches listeners to the three views found above, so
		// they must be looked up first.
		initZoomButtons(imageView);
		initTouchListeners(root);
	}

	private void loadPages(String folder) {
		File dir = new File(folder);
		if (dir.exists()) {
			// listFiles gives null when the folder can't be read, which leaves pagePaths
			// unchanged.
			File[] files = dir.listFiles();

			if (files != null) {
				Arrays.sort(files, fileComparator);

				for (int i = 0; i < files.length; i++) {
					String name = files[i].getName();
					int dot = name.lastIndexOf(".");
					// The extension is everything after the last dot, lower-cased, so "P01.JPG"
					// gives "jpg"; a name with no dot yields the whole name, which matches none of
					// the four types.
					String type = name.substring(dot + 1).toLowerCase();

					if (files[i].isFile()
							&& (type.equals("jpg") || type.equals("png")
									|| type.equals("jpeg") || type
										.equals("bmp"))) {
						// This appends, so pagePaths must be emptied before another call or the
						// pages repeat; onStop does this.
						pagePaths.add(files[i].getPath());
					}
				}
			}
		}
	}

	private void updateButtons() {
		// Prev is needed off the first page and next off the last: with 5 pages and pageIndex 4,
		// needNext is 4 < 4, which is false.
		boolean needPrev = pageIndex > 0;
		boolean needNext = pageIndex < pagePaths.size() - 1;
		boolean showPrev = prevButton.getVisibility() == View.VISIBLE;
		boolean showNext = nextButton.getVisibility() == View.VISIBLE;
		boolean showPage = pageIndicator.getVisibility() == View.VISIBLE;

		// Only a change of state animates, so repeated calls leave the views alone. A button that
		// isn't needed goes GONE, hideControls uses INVISIBLE, and both count as not shown here.
		if (needPrev && !showPrev) {
			fadeInPrev.setDuration(500);
			prevButton.startAnimation(fadeInPrev);
			prevButton.setVisibility(View.VISIBLE);
		} else if (!needPrev && showPrev) {
			fadeOutPrev.setDuration(500);
			prevButton.startAnimation(fadeOutPrev);
			prevButton.setVisibility(View.GONE);
		}

		if (needNext && !showNext) {
			fadeInNext.setDuration(500);
			nextButton.startAnimation(fadeInNext);
			nextButton.setVisibility(View.VISIBLE);
		} else if (!needNext && showNext) {
			fadeOutNext.setDuration(500);
			nextButton.startAnimation(fadeOutNext);
			nextButton.setVisibility(View.GONE);
		}

		// The page indicator fades in whenever it is hidden, on any page.
		if (!showPage) {
			fadeInPage.setDuration(500);
			pageIndicator.startAnimation(fadeInPage);
			pageIndicator.setVisibility(View.VISIBLE);
		}
	}

	private void skipPages(int count) {
		final int futureIndex = pageIndex + count;
		// A step that leaves the list is ignored, so next on the last page and prev on the first
		// do nothing.
		if (futureIndex >= 0 && futureIndex < pagePaths.size()) {
			showPage(futureIndex, showControls);
			refreshControls();
		}
	}

	private void initTouchListeners(View root) {
		gestureDetector = new GestureDetector(this, new GestureListener(this));
		scaleDetector = new ScaleGestureDetector(this, new ScaleListener(this));

		final OnTouchListener viewTouchListener = new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionevent) {
				scheduleHide();
				// Returning false lets the buttons still receive their clicks after the hide timer
				// restarts.
				return false;
			}
		};
		final OnTouchListener imageTouchListener = new OnTouchListener() {

			public boolean onTouch(View view, MotionEvent motionevent) {
				// Restarts the hide timer, then feeds the same event to both the gesture detector
				// and the scale detector.
				viewTouchListener.onTouch(view, motionevent);
				gestureDetector.onTouchEvent(motionevent);
				scaleDetector.onTouchEvent(motionevent);

				// Consuming the event keeps the root receiving the rest of the gesture.
				return true;
			}
		};

		nextButton.setOnTouchListener(viewTouchListener);
		prevButton.setOnTouchListener(viewTouchListener);
		pageIndicator.setOnTouchListener(viewTouchListener);
		root.setOnTouchListener(imageTouchListener);
	}

	private boolean openFolder(String folder) {
		boolean opened = false;
		if (folder != null) {
			loadPages(folder);

			// Opening succeeds only when at least one image file was found.
			if (pagePaths.size() > 0) {
				String first = pagePaths.get(0);

				// pageIndex is kept, so a restart returns to the page being read.
				if (first != null) {
					opened = true;
				}
			}
		}

		return opened;
	}

	final void hideControls() {
		if (nextButton.getVisibility() == View.VISIBLE) {
			fadeOutNext.setDuration(500);
			nextButton.startAnimation(fadeOutNext);
			nextButton.setVisibility(View.INVISIBLE);
		}

		if (prevButton.getVisibility() == View.VISIBLE) {
			fadeOutPrev.setDuration(500);
			prevButton.startAnimation(fadeOutPrev);
			prevButton.setVisibility(View.INVISIBLE);
		}

		if (pageIndicator.getVisibility() == View.VISIBLE) {
			fadeOutPage.setDuration(500);
			pageIndicator.startAnimation(fadeOutPage);
			pageIndicator.setVisibility(View.INVISIBLE);
		}

		zoomButtons.setVisible(false);
	}

	final void goToPage(int number) {
		// Takes a one-based page number, as typed in the dialogs: 1 opens index 0, and
		// out-of-range numbers are ignored.
		int index = number - 1;
		if (index < 0 || index >= pagePaths.size()) {
			return;
		}

		showPage(index, showControls);
		refreshControls();
	}

	final void refreshControls() {
		updateButtons();
		updateZoomButtons();
	}

	final void updateZoomButtons() {
		float zoom = imageView.getScale();
		// Zoom in is allowed below maxZoom, and zoom out only above scale 1.
		zoomButtons.setZoomInEnabled(zoom < imageView.maxZoom);
		zoomButtons.setZoomOutEnabled(zoom > 1);
		zoomButtons.setVisible(true);
	}

	final void scheduleHide() {
		// Removing first keeps one hide pending at a time, so every touch restarts the full 2000
		// ms countdown.
		handler.removeCallbacks(hideRunnable);
		handler.postDelayed(hideRunnable, 2000);
	}

	void showPage(int index, boolean showUI) {
		lastPageTime = System.currentTimeMillis();
		pageIndex = index;

		if (loaderThread != null) {
			loaderThread.interrupt();
		}
		// The path is taken here, as onStop may empty pagePaths before the thread runs; a queued
		// older load is interrupted above, so the newest page is the one decoded.
		final String pagePath = pagePaths.get(pageIndex);
		loaderThread = new Thread(new Runnable() {
			public void run() {
				// Waiting for loadLock lets an older decode finish; a thread interrupted while it
				// waited then sees the flag here and skips decoding.
				synchronized (loadLock) {
					if (!Thread.interrupted()) {

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPurgeable = true;
						options.inSampleSize = 1;

						// Downsample large images when little heap is available
						if (memoryMb <= 24) {
							File file = new File(pagePath);
							// A file over 512 KB (524288 bytes) is decoded at half width and half
							// height, a quarter of the pixels, when the heap is 24 MB or less.
							if (file.length() > 512 * 1024) {
								options.inSampleSize = 2;
							}
						}

						currentBitmap = BitmapFactory
								.decodeFile(pagePath, options);
						// The view is updated through post because it must be touched on the UI
						// thread, not on this loader thread.
						imageView.post(new Runnable() {
							public void run() {
								imageView.showBitmap(currentBitmap, true);
							}
						});
					}
				}
			}
		});
		// The label is set right after the thread starts, so it updates while decoding runs; it
		// reads "3/12" for index 2 of 12 pages.
		loaderThread.start();

		((TextView) pageIndicator).setText((pageIndex + 1) + "/" + pagePaths.size());

		if (showUI) {
			refreshControls();
			scheduleHide();
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch anywhere in the activity brings the controls back and restarts the hide
		// timer before the views handle the event.
		refreshControls();
		scheduleHide();
		return super.dispatchTouchEvent(ev);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next:
			skipPages(1);
			break;
		case R.id.prev:
			skipPages(-1);
			break;
		case R.id.page:
			// Dialog 0 is the go-to-page prompt built in onCreateDialog.
			showDialog(0);
			break;
		}
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewer);

		adLayout = findViewById(R.id.widgets);
		imageView = findViewById(R.id.image);
		path = getIntent().getStringExtra("path");
		uri = getIntent().getData();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View root = findViewById(R.id.viewer);
		initViews(root, imageView);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The orientation preference is stored as a string: "1" locks portrait, "2" locks
		// landscape, and anything else, including the default "0", follows the sensor.
		switch (Integer.valueOf(prefs.getString(getString(R.string.key_orientation), "0"))) {
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;

		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
		// Converts bytes to megabytes: a 64 MB heap gives 67108864 / 1048576 = 64, above the 24 MB
		// downsampling limit.
		memoryMb = Runtime.getRuntime().maxMemory() / 1048576L;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// Reads the saved zero-based bookmark and shows it one-based, so a stored 4 prefills
			// 5.
			Cursor cursor = getContentResolver().query(uri, new String[] {"bookmark" }, null, null, null);
			cursor.moveToFirst();
			int bookmark = cursor.getInt(0) + 1;
			cursor.close();
			final View view = LayoutInflater.from(this).inflate(R.layout.go_to_page, null);
			((EditText) view.findViewById(R.id.page_number)).setText("" + bookmark);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.bookmark_read).setIcon(
					android.R.drawable.ic_dialog_alert).setView(view)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									EditText text = view.findViewById(R.id.page_number);
									String number = text.getText().toString();
									// Clearing the field leaves it empty if the same dialog is
									// shown again.
									text.setText("");
									// Text that is not a number is ignored, and the dialog simply
									// closes.
									try {
										goToPage(Integer.valueOf(number));
									} catch (NumberFormatException e) {
									}
								}
							}).setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		// Dialog 10 is the resume prompt that onStart shows when a bookmark above 0 is stored; it
		// is prefilled the same way as dialog 0.
		case 10:
			Cursor cursor2 = getContentResolver().query(uri, new String[] {
    				"bookmark" }, null, null, null);
			cursor2.moveToFirst();
			int resumePage = cursor2.getInt(0) + 1;
			cursor2.close();
			final View resumeView = LayoutInflater.from(this).inflate(
					R.layout.go_to_page, null);
			((EditText) resumeView.findViewById(R.id.page_number)).setText("" + resumePage);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.bookmark_load).setIcon(
					android.R.drawable.ic_dialog_alert).setView(resumeView)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									EditText text = resumeView.findViewById(R.id.page_number);
									String number = text.getText().toString();
									text.setText("");

									try {
										goToPage(Integer.valueOf(number));
									} catch (NumberFormatException e) {
									}
								}
							}).setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// Cancelling the resume prompt jumps to page 1 only on Ice
										// Cream Sandwich and later.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
											goToPage(1);
										}
									} catch (NumberFormatException e) {
									}
								}
							}).create();
			break;
		}
		return dialog;
	}

	protected void onDestroy() {
		if (zoomButtons != null) {
			zoomButtons.setVisible(false);
		}
		// The zero-based index is saved only past the first page, so finishing on page 1 leaves an
		// earlier bookmark in place.
		if (pageIndex > 0) {
			ContentValues values = new ContentValues();

			values.put("bookmark", pageIndex);
			getContentResolver().update(uri, values, null, null);
			values.clear();
		}

		super.onDestroy();
	}

	/**
	 * Volume down steps back and volume up steps forward, and both are consumed; other keys get
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			skipPages(-1);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			skipPages(1);
			break;
		default:
			return super.onKeyDown(keyCode, keyEvent);
		}
		return true;
	}

	public void onStart() {
		super.onStart();
		if (openFolder(path)) {
			int size = pagePaths.size();

			if (size == 0) {
				finish();
			} else {
				// Clamps a pageIndex kept from before the folder shrank: with 6 pages, a kept 9
				// becomes 5.
				if (size <= pageIndex) {
					pageIndex = size - 1;
				}
				showPage(pageIndex, showControls);
				Cursor cursor = getContentResolver().query(uri,
						new String[] {"bookmark" }, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					// A stored bookmark of 0 brings up no resume prompt.
					if (cursor.getInt(0) > 0) {
						showDialog(10);
					}
					cursor.close();
				}
			}
		} else {
			finish();
		}
	}

	public void onStop() {
		super.onStop();
		// The list is emptied so that the next onStart, which appends through loadPages, rebuilds
		// it without duplicates.
		pagePaths.clear();
		hideControls();
		imageView.clear();
	}

}

/*
 * Opens the PDF file named by the "uri" extra full screen, with a reader control strip 120 dp high
 * overlaid at the bottom. onCreate builds the view tree in code, opens the document and passes the
 * result code to showOpenError; only a zero code attaches the document to the layout view. A
 * single Handler drives the control timing: onResume shows the controls after one second,
 * showControls schedules a hide after five seconds, and touches on the strip and pausing cancel
 * whatever is pending. Window focus changes and the reader listener's d callback also show or hide
 * the controls, and onDestroy releases the document.
 */
package com.jalvalor.android.bluemagazine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.core.DefaultBaseComponents;
import app.core.NetworkLogger;
import app.res.ColorRes;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;

import reader.ReaderControls;

import pages.PageInfo;
import pages.PageListeners;

public class BlueMagazineActivity extends Activity {
	private static final String TAG = BlueMagazineActivity.class.getSimpleName();
	private Document document = null;
	private PDFLayoutView layoutView = null;
	private ReaderControls controls = null;
	/**
	 * Set only by showControls and hideControls, so it always matches the controls' last applied
	 * visibility.
	 */
	private boolean controlsVisible;
	/**
	 * Shared by every show and hide timer, so removeCallbacksAndMessages(null) cancels all of them
	 * at once, including the one-second show posted in onResume.
	 */
	private Handler handler;

	/**
	 * The "name" extra is used only to build the analytics screen name.
	 */
	public static void start(final Context context, final String uri, final String name) {
		Intent intent = new Intent(context, BlueMagazineActivity.class);
		intent.putExtra("uri", uri);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	/**
	 * Sticky immersive mode hides the status and navigation bars; LAYOUT_STABLE keeps the content
	 * from shifting when the bars come back.
	 */
	private void hideControls() {
		controlsVisible = false;
		int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		getWindow().getDecorView().setSystemUiVisibility(visibility);
		controls.setVisibility(View.INVISIBLE);
	}

	/**
	 * Removing older callbacks before posting keeps only one hide pending, so every call restarts
	 * the full 5000 ms countdown.
	 */
	private void showControls() {
		controlsVisible = true;
		int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

		getWindow().getDecorView().setSystemUiVisibility(visibility);
		controls.setVisibility(View.VISIBLE);

		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideControls();
			}
		}, 5000);
	}

	private void updateControls(boolean isInFocus) {
		if(isInFocus) {
			showControls();
		} else {
			hideControls();
		}
	}

	/**
	 * A zero code attaches the document to the layout view and shows no message. Each known
	 * negative code, and any other value, picks its own message; the activity is then closed
	 * through onBackPressed, and the message is logged, shown as a long toast and sent to the
	 * network logger together with the file uri.
	 */
	private void showOpenError(final int err) {
		String errorString = null;
		switch(err) {
			case -10: errorString = "Open Failed: Access denied or Invalid path"; onBackPressed(); break;
			case -3: errorString = "Open Failed: Damaged or Invalid PDF file"; onBackPressed(); break;
			case -2: errorString = "Open Failed: Unknown Encryption"; onBackPressed(); break;
			case -1: errorString = "Open Failed: Invalid Password"; onBackPressed(); break;
			case 0:
				Global.h = 7;
				layoutView.m(document, new ReaderListener());
				break;
			default:
				errorString = "Open Failed: Unknown Error";
				onBackPressed();
				break;
		}

		if(errorString != null) {
			Log.d(TAG, errorString);
			Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
			NetworkLogger.log(Log.ERROR, TAG, errorString + ":" + getIntent().getStringExtra("uri"));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.a(this);
		Global.l = false;

		ViewGroup rootView = new FrameLayout(this);

		layoutView = new PDFLayoutView(this);
		controls = new ReaderControls(this,null);

		layoutView.setBackgroundColor(getResources().getColor(ColorRes.magazine_background));
		rootView.addView(layoutView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// 120 dp is converted to pixels for the current screen density.
		int controlsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
		FrameLayout.LayoutParams controlsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, controlsHeight, Gravity.BOTTOM);
		// The strip is added after the layout view, so it is drawn on top of the page.
		rootView.addView(controls, controlsParams);

		document = new Document();
		String uri = getIntent().getStringExtra("uri");
		int err = document.h(uri, "");
		showOpenError(err);

		// Each page the controls report is passed on to the layout view.
		controls.open(document, new PageListeners.PageChangeListener() {
			@Override
			public void onPageChanged(int page) {
				layoutView.l(page);
			}
		});

		// A press cancels any pending hide so the strip stays up while it is touched, and lifting
		// the finger or cancelling starts a new five-second countdown. Returning false lets the
		// controls handle the touch as well.
		controls.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						showControls();
						break;
					case MotionEvent.ACTION_DOWN:
						//we do not want handler to trigger the hide
						handler.removeCallbacksAndMessages(null);
						break;
				}
				return false;
			}
		});

		handler = new Handler();
		setContentView(rootView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the document and the views that use it only when a document is still held;
		// Global.c() runs in every case.
		if (document != null) {
			controls.close();
			layoutView.i();
			document.b();
			document = null;
		}
		Global.c();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing should show or hide the controls while the screen is paused.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			layoutView.f(savedInstanceState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the field was cleared, the document is taken back from the layout view.
		if (document == null) {
			document = layoutView.k();
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showControls();
			}
		}, 1000);

		// A missing "name" extra is formatted as the text "null".
		Object[] args = new Object[]{ getIntent().getStringExtra("name") };
		DefaultBaseComponents.INSTANCE.getAnalytics().trackScreen(
				String.format("Home - More - Blue Magazine - %s", args));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		layoutView.g(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		updateControls(hasFocus);
	}

	private class ReaderListener implements PDFLayoutView.b_2 {

		@Override
		public void a() {
		}

		@Override
		public void b() {
		}

		@Override
		public void c(int docpage) {
		}

		@Override
		public void d() {
			// Toggles the controls: when they are visible they are hidden, otherwise they are
			// shown and the hide timer restarts.
			boolean isInFocus = !controlsVisible;
			updateControls(isInFocus);
		}

		@Override
		public void e(int docpage) {
		}

		@Override
		public void f(PageInfo info, Page.a_2 desttype) {
		}

		@Override
		public void g(String url) {
		}

	}
}

/*
 * Landscape, full-screen PDF reader. start() carries a uri and a name in the intent. onCreate
 * stacks a PDFLayoutView and bottomBar in a FrameLayout, opens the document and passes it to both.
 * Controls mean the system bars plus bottomBar. Through hideHandler they hide 5 s after being
 * shown, and the lifecycle methods, the touch listener and ViewListener all restart or clear that
 * timer. onDestroy releases bottomBar, the view and the document in that order.
 */
package com.jalvalor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import b.a.a.a.c;

import com.jalvalor.android.BuildConfig;
import com.jalvalor.android.h.Logger;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.util.g;
import com.radaee.view.k;
import com.radaee.view.n;

public class BlueMagazineActivity extends Activity {
	private static final String TAG = "BlueMagazineActivity";
	private Document document = null;
	private PDFLayoutView layoutView = null;
	private g bottomBar = null;
	/**
	 * Only ViewListener.a() reads this flag, to flip the controls to the opposite state.
	 */
	private boolean controlsVisible;
	/**
	 * Created near the end of onCreate. The touch listener, onResume, onPause and showControls all
	 * rely on it already existing.
	 */
	private Handler hideHandler;

	public static void start(final Context context, final String uri, final String name) {
		final Intent intent = new Intent(context, BlueMagazineActivity.class);
		intent.putExtra("uri", uri);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		Global.a(this);
		Global.n = !BuildConfig.BUILD_TYPE.equals("release");
		final FrameLayout content = new FrameLayout(this);
		layoutView = new PDFLayoutView(this);
		bottomBar = new g(this, null);
		content.addView(layoutView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Converts dp to pixels, and the cast truncates. At density 2.0, 120dp becomes a height of
		// 240px and 52dp becomes a bottom margin of 104px.
		final int bottomBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
		final int bottomBarBottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomBarHeight, Gravity.BOTTOM);
		lp.bottomMargin = bottomBarBottomMargin;
		content.addView(bottomBar, lp);

		document = new Document();
		// The int returned by the open call is interpreted by handleOpenResult; 0 means success.
		handleOpenResult(document.a(getIntent().getStringExtra("uri"), ""));
		bottomBar.a(document, new k.a_2() {
			@Override
			public void a(final int pageNo) {
				// Forwards the page number chosen in bottomBar to layoutView.b.
				layoutView.b(pageNo);
			}
		});

		bottomBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// ACTION_DOWN cancels any pending hide while the finger is on the bar. UP and
				// CANCEL call showControls, which restarts the 5 s timer. Every case returns
				// false, so the bar's own touch handling still runs.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						hideHandler.removeCallbacksAndMessages(null);
						return false;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						showControls();
						return false;
					default:
						return false;
				}
			}
		});

		Logger.log(getIntent().getStringExtra("name"));

		hideHandler = new Handler();
		setContentView(content);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (document == null) {
			document = layoutView.e();
		}
		// Each resume shows the controls after 1000 ms, which queues a hide 5 s later; onPause
		// clears both runnables.
		hideHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showControls();
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops queued show and hide runnables so none of them run while the activity is paused.
		hideHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases bottomBar, then the view, then the document. Nulling the field skips this block
		// on any later call, but Global.b() always runs.
		if (document != null) {
			bottomBar.b();
			layoutView.a();
			document.a();
			document = null;
		}
		Global.b();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The view writes its own state into the bundle, and onRestoreInstanceState hands the same
		// bundle back to it.
		layoutView.a(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
			layoutView.b(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus shows the controls and starts the timer; losing focus hides them at once.
		setControlsVisible(hasFocus);
	}

	/**
	 * Code 0 sets Global.j and attaches the document to the view with a ViewListener. Every other
	 * code calls onBackPressed, then toasts and logs a message and reports it with the uri
	 * appended. For example, -3 gives "Open Failed: Damaged or Invalid PDF file".
	 */
	private void handleOpenResult(final int result) {
		String errMsg = null;
		switch (result) {
			case 0:
				Global.j = 7;
				layoutView.a(document, new ViewListener());
				errMsg = null;
				break;
			case -1:
				errMsg = "Open Failed: Invalid Password";
				onBackPressed();
				break;
			case -2:
				errMsg = "Open Failed: Unknown Encryption";
				onBackPressed();
				break;
			case -3:
				errMsg = "Open Failed: Damaged or Invalid PDF file";
				onBackPressed();
				break;
			case -10:
				errMsg = "Open Failed: Access denied or Invalid path";
				onBackPressed();
				break;
			default:
				errMsg = "Open Failed: Unknown Error";
				onBackPressed();
				break;
		}
		if (errMsg != null) {
			Log.d(TAG, errMsg);
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
			c.h().e(TAG, errMsg + ":" + getIntent().getStringExtra("uri"));
		}
	}

	/**
	 * Only a() acts, toggling the controls; every other callback is an empty body.
	 */
	private class ViewListener implements PDFLayoutView.b_2 {
		@Override
		public void a() {
			setControlsVisible(!controlsVisible);
		}

		@Override
		public void a(final int page) {

		}

		@Override
		public void a(final String url) {

		}

		@Override
		public void a(final n note, final Page.a_2 info) {

		}

		@Override
		public void b(final int page) {

		}

		@Override
		public void b() {

		}

		@Override
		public void c() {

		}
	}

	private void setControlsVisible(final boolean visible) {
		if (visible) {
			showControls();
		} else {
			hideControls();
		}
	}

	private void hideControls() {
		controlsVisible = false;
		// IMMERSIVE_STICKY keeps the system bars hidden, and a swipe reveals them only briefly.
		// The bar is made INVISIBLE rather than GONE, so the layout does not change.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		bottomBar.setVisibility(View.INVISIBLE);
	}

	private void showControls() {
		controlsVisible = true;
		// The layout flags stay set, so the content keeps its full-screen layout while the bars
		// are visible.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		bottomBar.setVisibility(View.VISIBLE);
		// Clearing first keeps a single hide queued. Shown at t=0 and touched up at t=3 s, the
		// controls hide at t=8 s.
		hideHandler.removeCallbacksAndMessages(null);
		hideHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideControls();
			}
		}, 5000);
	}
}

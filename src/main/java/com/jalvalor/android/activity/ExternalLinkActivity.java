/*
 * Entry point for incoming links and navigation requests, with no layout of its own. When Play
 * Services is available, a uri whose path starts with /mbp.do is downloaded as JSON through
 * BoardingPassManager. On success MBPActivity opens; on failure the uri goes to a browser. Without
 * a uri, the navigation extra "melladex" starts WebViewActivity on an info page. Whenever no
 * download is pending, the activity finishes right away.
 */
package com.jalvalor.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.a.b.k;
import com.jalvalor.android.R;
import com.jalvalor.android.api.Endpoints;
import com.jalvalor.android.dialogs.InfoDialog;
import com.jalvalor.android.h.BoardingPassManager;
import com.jalvalor.android.h.PlayServicesChecker;
import com.jalvalor.android.h.RequestCallback;
import com.jalvalor.android.receiver.EventReceiver;
import com.jalvalor.android.view.LoadingDialog;

public class ExternalLinkActivity extends Activity {
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	private void handleIntent(Intent intent) {
		Uri uri = intent.getData();
		boolean handled = false;
		// Without Play Services nothing is handled, so the activity finishes at once.
		if (PlayServicesChecker.isAvailable()) {
			if (uri != null) {
				// This is a prefix test on the path, and only this branch sets handled, which
				// keeps the activity open during the download.
				if (uri.getPath().startsWith("/mbp.do")) {
					handled = true;
					openLink(uri);
				}
			} else {
				// open navigation level
				String navigation = intent.getStringExtra("navigation");
				if (!TextUtils.isEmpty(navigation)) {
					// "melladex" is the only recognised value; any other value, or an empty one,
					// just finishes.
					switch (navigation) {
						case "melladex":
							Uri infoUri = new Endpoints.InfoPage(getString(InfoDialog.Type.MBMyMellaDex.getUrlRes())).build();
							if (infoUri != null) {
								Intent webIntent = new Intent(this, WebViewActivity.class);
								webIntent.setData(infoUri);
								webIntent.putExtra("title_extra", InfoDialog.Type.MBMyMellaDex.getTitle());
								webIntent.putExtra("transparent_background", false);
								webIntent.putExtra(EventReceiver.ACTION_MILES_BONUS, "MellaDex");
								// REORDER_TO_FRONT brings an existing WebViewActivity to the front
								// instead of stacking another one.
								webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
										| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(webIntent);
							}
					}
				}
			}
		}

		// After the melladex branch, handled is still false, so this activity finishes once it has
		// launched the web screen.
		if (!handled) {
			finish();
		}
	}

	private void openLink(final Uri uri) {

		showProgress(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				k.b(ExternalLinkActivity.this).a(BoardingPassManager.requestGroup);
			}
		});

		// The format parameter is appended to the incoming query, so /mbp.do?id=5 becomes
		// /mbp.do?id=5&format=json.
		BoardingPassManager.getInstance().download(this, uri.buildUpon().appendQueryParameter("format", "json").build().toString(), new RequestCallback() {
			@Override
			public void onSuccess() {
				hideProgress();
				Intent mbpIntent = new Intent(ExternalLinkActivity.this, MBPActivity.class);
				mbpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mbpIntent.putExtra("show_boarding_pass", true);
				mbpIntent.putExtra("show_added_toast", true);
				startActivity(mbpIntent);
				finish();
			}

			@Override
			public void onFail() {
				hideProgress();
				try {
					// makeMainSelectorActivity with CATEGORY_APP_BROWSER targets the browser app,
					// and setData makes it open the uri that failed.
					Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
					intent.setData(uri);
					startActivity(intent);
					Toast.makeText(ExternalLinkActivity.this, ExternalLinkActivity.this.getString(R.string._failed_to_download_mbp_), Toast.LENGTH_LONG).show();
					finish();
				} catch (ActivityNotFoundException e) {
					// no activity to open browser, ignore
				}
			}

			@Override
			public void onCancel() {
				// Cancelling only hides the dialog and does not finish the activity.
				hideProgress();
			}
		}, false);
	}

	private void showProgress(final DialogInterface.OnCancelListener listener) {
		// A single dialog is created lazily and reused, and each call replaces its cancel
		// listener.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
		}
		progressDialog.show();
		progressDialog.setOnCancelListener(listener);
	}

	private void hideProgress() {
		// Any exception thrown while checking or dismissing the dialog is ignored.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			/* no Op */
		}
	}

}

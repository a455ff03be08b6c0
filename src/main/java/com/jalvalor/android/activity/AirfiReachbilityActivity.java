/*
 * Screen that hosts AirfiFragment. It also has a static helper that decides whether the Airfi
 * network is usable. The helper reports success immediately when NetworkMonitor already says Airfi
 * is connected. Otherwise it chains two requests: AirfiStatus, and only after an HTTP 200 from it,
 * InternetStatus.
 */
package com.jalvalor.android.activity;

import android.content.DialogInterface;

import com.a.a.b.f;
import com.a.b.k;
import com.a.b.y;
import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.BaseActivity;
import com.jalvalor.android.activity.base.BaseFragmentActivity;
import com.jalvalor.android.api.Endpoints;
import com.jalvalor.android.fragment.AirfiFragment;
import com.jalvalor.android.h.NetworkMonitor;
import com.jalvalor.android.h.RequestCallback;

public class AirfiReachbilityActivity extends BaseFragmentActivity {

	@Override
	protected String getScreenTitle() {
		return getString(R.string._navigation_airfi_);
	}

	@Override
	protected androidx.e.a.d createFragment() {
		return AirfiFragment.newInstance();
	}


	/**
	 * Exactly one of onSuccess or onFail is called per invocation, and hideProgress runs on every
	 * path after the callback. When not already connected, the result arrives asynchronously after
	 * this method returns.
	 */
	public static void checkAirfiReachability(final BaseActivity activity, final RequestCallback callback) {
		// The cast selects the OnCancelListener overload, so the dialog is shown with no cancel
		// listener.
		activity.showProgress((DialogInterface.OnCancelListener) null);
		if (NetworkMonitor.getInstance().isAirfiConnected()) {
			callback.onSuccess();
			activity.hideProgress();
		} else {
			k.a(activity).d(new Endpoints.AirfiStatus().build().toString()).b(3000).b("AIRFI", 2).d().b().n()
				.a(new f<y<String>>() {
					@Override
					public void a(Exception e, y<String> result) {
						// A null result or any status other than 200 ends the check here with
						// onFail; the exception argument is not inspected.
						if (result != null && result.e().b() == 200) {
							k.a(activity).d(new Endpoints.InternetStatus().build().toString()).b(3000).b("AIRFI", 2).d()
								.b().n().a(new f<y<String>>() {
									@Override
									public void a(Exception e, y<String> result) {
										if (result != null) {
											final int resultCode = result.e().b();
											// 200(success) or 304(not modified)
											if (resultCode == 200 || resultCode == 304) {
												callback.onSuccess();
											} else {
												callback.onFail();
											}
										} else {
											callback.onFail();
										}
										activity.hideProgress();
									}
								});
						} else {
							callback.onFail();
							activity.hideProgress();
						}
					}
				});
		}
	}
}

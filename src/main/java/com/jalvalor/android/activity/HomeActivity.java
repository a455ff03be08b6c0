/*
 * Runs the home screen's startup sequence and then hosts the home fragment. On a resume with the
 * static showSplash flag set, initialization runs in the background for at least two seconds. The
 * splash view then fades in, followed by the update-required dialog, a what's-new or nag dialog,
 * or the rooted-device warning. Otherwise a resume only calls AppInitializer.initialize. An app
 * link received on create or as a new intent opens the booking screen and turns the splash off,
 * and NagScreenHelper keeps a counter in "nag_screen_prefs" that showSplashAnimation reads to
 * predict whether a dialog will appear.
 */
package com.jalvalor.android.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.e.a.i;
import androidx.e.a.o;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.FragmentHostActivity;
import com.jalvalor.android.api.ApiUrls;
import com.jalvalor.android.fragment.HomeFragment;
import com.jalvalor.android.fragment.NagScreenFragment;
import com.jalvalor.android.fragment.UpdateRequiredFragment;
import com.jalvalor.android.fragment.WebViewFragment;
import com.jalvalor.android.fragment.WhatsNewFragment;
import com.jalvalor.android.service.ApplicationInitService;
import com.jalvalor.android.ui.InfoDialog;
import com.jalvalor.android.util.AppInitializer;
import com.jalvalor.android.util.AppSettings;
import com.jalvalor.android.util.Logger;
import com.jalvalor.android.util.PlayServicesChecker;
import com.jalvalor.android.util.RootDetector;
import com.jalvalor.android.util.ScreenNameProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

public class HomeActivity extends FragmentHostActivity implements DialogInterface.OnDismissListener,
                                               WebViewFragment.Listener,
                                               HomeFragment.Listener, NagScreenFragment.Listener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private NagScreenHelper nagScreen;
    private AsyncTask<Object, Object, Object> initTask;
    private static boolean showSplash = true;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate with Splash:" + showSplash);
        if (checkPlayServices()) {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.a(AppSettings.getInstance().isAnalyticsEnabled());
        }
        // Without an app link, a pending splash starts from a fully transparent splash view for
        // showSplashAnimation to fade in.
        if (getAppLink() != null && PlayServicesChecker.isAvailable()) {
            openAppLink();
            showSplash = false;
        } else if (showSplash) {
            splashView.setAlpha(0);
        }
        nagScreen = new NagScreenHelper(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getAppLink() != null && PlayServicesChecker.isAvailable()) {
            openAppLink();
            showSplash = false;
        }
    }

    private void openAppLink() {
        // Nothing is started when canOpenAppLink refuses; otherwise the booking activity gets the
        // link under "extra_app_link" and opens without a transition.
        if (canOpenAppLink()) {
            Intent intent = new Intent(this, BookAFlightActivity.class);
            Bundle extras = new Bundle();
            extras.putParcelable("extra_app_link", getAppLink());
            intent.putExtras(extras);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before starting keeps a second resume from starting another task;
        // onPause sets it back if the task is cancelled.
        if (!isFinishing() && showSplash) {
            showSplash = false;
            runSplashInit();
        } else {
            AppInitializer.initialize(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A non-null task means initialization had not finished, so the next onResume must run the
        // whole sequence again.
        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
            showSplash = true;
        }
    }

    @Override
    protected androidx.e.a.d createMainFragment() {
        return new HomeFragment();
    }

    @Override
    public void onEventSelected(InfoDialog.Event event) {
        if (event != null) {
            tracker.track(event);
        }
    }

    @Override
    public void onHomeSelected() {
        navigationMenu.close();
        androidx.e.a.d fragment = getSupportFragmentManager().a(R.id.main_fragment);
        // An already visible home fragment is refreshed in place; any other main fragment causes
        // the back stack to be cleared instead.
        if (fragment != null && fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).refresh(true);
        } else {
            clearBackStack();
        }
    }

    public void runSplashInit() {
        initTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                long startMillis = SystemClock.elapsedRealtime();
                ApplicationInitService.initialize(HomeActivity.this);
                // Keep the splash screen visible for at least two seconds
                long sleepMillis = 2000 - (SystemClock.elapsedRealtime() - startMillis);
                // An initialization taking 700 ms leaves 1300 ms to sleep; one taking 2500 ms
                // gives -500 and no sleep.
                if (sleepMillis > 0) {
                    SystemClock.sleep(sleepMillis);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object aResult) {
                showSplashAnimation();
                initTask = null;
            }
        };
        initTask.execute();
    }

    public void showSplashAnimation() {
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(splashView, "alpha", 0, 1);
        alphaAnim.setDuration(1040);
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Without Play services only the update-required dialog is shown, and the nag helper is
        // not consulted.
        if (!PlayServicesChecker.isAvailable()) {
            showUpgradeDialog();
            alphaAnim.start();
        } else {
            final SharedPreferences preferences = getApplicationContext().getSharedPreferences("nag_screen_prefs", MODE_PRIVATE);
            // True exactly when showIfNeeded will show no dialog: the stored version already
            // starts with "4.13.0" and the counter is not 0, the nag is disabled or the user is
            // logged in. The root warning then appears at once; otherwise a dialog is coming, the
            // fade waits 500 ms and the root warning is left to onDismiss. The counter is read
            // here before showIfNeeded increments it.
            if (preferences.getString("WHATS_NEW_SCREEN", "").startsWith("4.13.0")
                    && (preferences.getInt("screen_prefs_counter", -1) != 0
                    || preferences.getBoolean("nag_screen_dont_show_anymore", false)
                    || AppInitializer.isUserLoggedIn())) {
                showRootWarning();
            } else {
                alphaAnim.setStartDelay(500);
            }
            alphaAnim.start();
            nagScreen.showIfNeeded();
        }
    }

    @Override
    public void onTitleChanged(String title) {
        setTitle(title);
    }

    @Override
    public void onTitleReset() {
        setTitle(getScreenTitle());
    }

    @Override
    public void onNagScreenClose() {
        if (nagScreen != null) {
            nagScreen.dismiss();
        }
    }

    private void showRootWarning() {
        // Shown only when the warning is unacknowledged and the device is detected as rooted; OK
        // records the acknowledgement through RootDetector.
        if (!RootDetector.isWarningAcknowledged(this) && RootDetector.isDeviceRooted(this)) {
            new androidx.appcompat.app.d.a_2(this)
                    .a(R.string._rooted_detected_title_)
                    .b(R.string._root_detected_message_)
                    .a(R.string._alert_ok_, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            RootDetector.acknowledgeWarning(HomeActivity.this);
                        }
                    })
                    .c();
        }
    }

    private void showUpgradeDialog() {
        UpdateRequiredFragment.show(getSupportFragmentManager(), new UpdateRequiredFragment.Listener() {
            @Override
            public void onUpdateClicked() {
                // Setting the flag before finishing makes the next HomeActivity run the whole
                // startup sequence again.
                showSplash = true;
                Intent intent = new Intent(Intent.ACTION_VIEW, ApiUrls.getStoreUri());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showRootWarning();
    }

    /**
     * Chooses between the what's-new and the nag dialog and advances the launch counter; the
     * context must be a HomeActivity because showDialog casts it to reach its fragment manager.
     */
    private static class NagScreenHelper {
        private SharedPreferences preferences;
        private Context context;
        private androidx.e.a.c dialog;

        public NagScreenHelper(Context hostActivity) {
            this.context = hostActivity;
        }

        public void showIfNeeded() {
            preferences = context.getSharedPreferences("nag_screen_prefs", MODE_PRIVATE);

            // Normalises a missing counter, read as -1, to 0 so the checks and the increment below
            // never start from -1.
            if (preferences.getInt("screen_prefs_counter", -1) == -1) {
                preferences.edit().putInt("screen_prefs_counter", 0).apply();
            }

            // Any stored version not starting with "4.13.0", including the empty default on a
            // first run, records "4.13.0", resets the counter and shows what's new instead of the
            // nag.
            if (!preferences.getString("WHATS_NEW_SCREEN", "").startsWith("4.13.0")) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("WHATS_NEW_SCREEN", "4.13.0");
                editor.putInt("screen_prefs_counter", 0);
                editor.apply();
                dialog = WhatsNewFragment.newInstance();
                showDialog(dialog);
                if ("4.0.0".equals("4.13.0")) {
                    AppInitializer.handleVersionUpgrade();
                }
            } else if (preferences.getInt("screen_prefs_counter", -1) == 0
                    && !preferences.getBoolean("nag_screen_dont_show_anymore", false) && !AppInitializer.isUserLoggedIn()) {
                dialog = NagScreenFragment.newInstance(false);
                showDialog(dialog);
            }

            // Unless the user opted out, each call advances the counter and wraps 10 to 0; apply()
            // updates the in-memory values at once, so these reads see the writes above. After
            // what's new it goes 0 to 1, calls at 1 to 8 step up, the call at 9 stores 0 and the
            // next call shows the nag, so the nag appears on every tenth call.
            if (!preferences.getBoolean("nag_screen_dont_show_anymore", false)) {
                int counter = preferences.getInt("screen_prefs_counter", -1);
                counter++;
                if (counter == 10) counter = 0;
                preferences.edit().putInt("screen_prefs_counter", counter).apply();
            }
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        private void showDialog(androidx.e.a.c dlg) {
            if (dlg instanceof ScreenNameProvider) {
                Logger.log(((ScreenNameProvider) dlg).getScreenName());
            }
            i fm = ((HomeActivity) context).getSupportFragmentManager();
            // Landscape layouts show it as a dialog tagged "dialog"; otherwise a fragment
            // transaction places it over android.R.id.content with the fade and popup animations.
            if (context.getResources().getBoolean(R.bool.is_landscape)) {
                dlg.show(fm, "dialog");
            } else {
                o transaction = fm.a();
                transaction.a(R.anim.fade_in_phone, 0, R.anim.abc_popup_enter, R.anim.abc_popup_exit);
                transaction.a(android.R.id.content, dlg).a((String) null).c();
            }
        }
    }

    @Override
    protected String getScreenTitle() {
        return null;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; a user-resolvable error also shows the Play
     * services error dialog with request code 9000 but still returns false, and analytics is then
     * left unset.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, 9000).show();
            }
            return false;
        }
        return true;
    }
}

/*
 * Shows one stored notification in full: header texts, label/value detail rows and action rows,
 * with share and delete options. newInstance stores the id in the arguments. onCreate looks the
 * notification up in the NotificationsHelper singleton and marks it read; if the lookup fails, it
 * logs the failure and pops itself. onCreateView builds the content only when the notification was
 * found, and also removes the matching entry from the system notification pane. The navigatedBack
 * flag is set before each user-driven pop so that onCreateAnimation can swap in the exit
 * animation.
 */
package app.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalvalor.android.notifications.NotificationListAdapter;
import com.jalvalor.android.notifications.data.Notification;
import com.jalvalor.android.notifications.data.NotificationAction;
import com.jalvalor.android.notifications.data.NotificationDetail;

import app.analytics.AnalyticsTracker;
import app.api.Endpoints;
import app.core.DefaultBaseComponents;
import app.core.NetworkLogger;
import app.core.NotificationsHelper;
import app.core.TravelDateFormatter;
import app.res.AnimResourceIds;
import app.res.ColorResourceIds;
import app.res.DimenResourceIds;
import app.res.DrawableRes;
import app.res.StringIds;
import app.res.StringResourceIds;

import java.util.Arrays;
import java.util.List;

public class NotificationDetailFragment extends Fragment {
    private static final String TAG = "k";

    private Notification notification;
    private NotificationsHelper dataManager;
    private NotificationDetail[] details;
    private NotificationAction[] actions;
    /**
     * Set only by navigateBack. The pop in onCreate for a missing notification leaves it false, so
     * that pop uses the default animation.
     */
    private boolean navigatedBack = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments, which is why newInstance is the
        // way to build it.
        Bundle args = requireArguments();
        String id = args.getString("NOTIFICATION_ID");
        dataManager = NotificationsHelper.getInstance();
        notification = dataManager.findNotificationById(id);

        // When the lookup fails, notification, actions and details stay null, and every later step
        // has to tolerate that.
        if (notification != null) {
            actions = notification.getActions();
            details = notification.getDetails();

            //Mark notification as read when opened
            dataManager.markAsRead(notification);
        } else {
            NetworkLogger.logException(TAG, "Notification not present in NotificationDetailsFragment!",
                    new RuntimeException("Notification not present in NotificationDetailsFragment!"));
            requireFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Once the flag is set, this returns the exit animation whether enter is true or false.
        if (getActivity() != null && navigatedBack) {
            return AnimationUtils.loadAnimation(getActivity(), AnimResourceIds.exitAnimation);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(DimenResourceIds.Z, container, false);
        // Returns the bare layout when the lookup failed. The fragment is already being popped,
        // and the code below would dereference the null notification.
        if (notification == null) {
            return rootView;
        }
        Toolbar toolbar = rootView.findViewById(ColorResourceIds.b7);
        toolbar.setNavigationIcon(DrawableRes.N);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(StringResourceIds.d);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        long currentTimeStamp = System.currentTimeMillis();
        // Resolution is one second, so the text is relative to now. For example, a timestamp two
        // hours old renders as "2 hours ago" in English.
        String relativeTimeSpanString = DateUtils.getRelativeTimeSpanString((notification.getTimestamp().toInstant()).toEpochMilli(), currentTimeStamp, DateUtils.SECOND_IN_MILLIS).toString();
        ((TextView) rootView.findViewById(ColorResourceIds.b5)).setText(relativeTimeSpanString);
        ((TextView) rootView.findViewById(ColorResourceIds.a5)).setText(notification.getSummary());
        ((TextView) rootView.findViewById(ColorResourceIds.c5)).setText(notification.getTitle());
        ((TextView) rootView.findViewById(ColorResourceIds.Z4)).setText(notification.getMessage());

        if (details != null) {
            ViewGroup genericDetailsRoot = rootView.findViewById(ColorResourceIds.Y4);
            for (NotificationDetail detail : details) {
                View genericDetail = View.inflate(getActivity(), DimenResourceIds.c0, null);
                ((TextView) genericDetail.findViewById(ColorResourceIds.c3)).setText(detail.getLabel());
                TextView valueText = genericDetail.findViewById(ColorResourceIds.X2);
                NotificationDetail.MetaDataType type = detail.getType();
                String value = detail.getValue();
                // Date and Time values are parsed and reformatted through the zoned formatter.
                // Every other type is shown as the raw string.
                switch (type) {
                    case Date:
                        valueText.setText(TravelDateFormatter.INSTANCE.parseAndFormatDate(TravelDateFormatter.INSTANCE.getZonedFormatter(), value, requireActivity()));
                        break;
                    case Time:
                        valueText.setText(TravelDateFormatter.INSTANCE.parseAndFormatTime(TravelDateFormatter.INSTANCE.getZonedFormatter(), value, requireActivity()));
                        break;
                    default:
                        valueText.setText(value);
                        break;
                }
                genericDetailsRoot.addView(genericDetail);
            }
        }

        if (actions != null) {
            // Counts only valid actions. The first valid action gets the first-row layout even
            // when invalid entries come before it.
            int actionIdx = 0;
            ViewGroup actionsRoot = rootView.findViewById(ColorResourceIds.X4);
            for (NotificationAction action : actions) {
                if (action.isValid()) {
                    View actionView = inflateActionRow(actionIdx, inflater, actionsRoot);
                    ((TextView) actionView.findViewById(ColorResourceIds.V6)).setText(action.getTitle());
                    actionsRoot.addView(actionView);
                    actionView.setOnClickListener(v -> onActionClick(action, v));
                    actionIdx++;
                }
            }
        }

        rootView.findViewById(ColorResourceIds.W4).setOnClickListener(this::onShareClick);

        //Remove notification from system notification pane if it exists
        NotificationManager manager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by id.hashCode(), so this clears the system entry only if it was posted with
        // that same int id. Cancelling an id that is not showing does nothing.
        manager.cancel(notification.getId().hashCode());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen records another screen view.
        DefaultBaseComponents.INSTANCE.getAnalytics().trackScreen("Home - Message Center - Detail");
    }

    public static NotificationDetailFragment newInstance(String id) {
        NotificationDetailFragment fragment = new NotificationDetailFragment();
        Bundle args = new Bundle();
        args.putString("NOTIFICATION_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    private void onNavigationClick(View v) {
        navigateBack();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Deletes by reusing the list's bulk path: the notification is added to the adapter's
        // selection before deleteSelected runs. The host activity must implement
        // NotificationsHelper.ViewListener, or the cast throws ClassCastException.
        if (item.getItemId() == ColorResourceIds.V4) {
            NotificationListAdapter adapter = (NotificationListAdapter) dataManager.getAdapter();
            adapter.addToSelection(notification);
            dataManager.deleteSelected();
            navigateBack();
            ((NotificationsHelper.ViewListener) requireActivity()).onItemSelected(1);
            return true;
        }
        return false;
    }

    private void onActionClick(final NotificationAction action, View v) {
        AnalyticsTracker analytics = DefaultBaseComponents.INSTANCE.getAnalytics();
        // The analytics event pairs the notification title with the tapped action's title before
        // the action runs.
        analytics.reportEvent(AnalyticsTracker.AnalyticsEvent.notificationMore(notification.getTitle(), action.getTitle()));
        action.perform(getActivity());
    }

    private void onShareClick(View v) {
        if (notification != null) {
            StringBuilder shareText = new StringBuilder();
            shareText.append(notification.getMessage());
            // Only http or https URLs from an action's "url" meta entry are shared. Each one is
            // passed through Endpoints.removeQueryParams with origin and app_version, then
            // appended after a blank line.
            if (notification.getActions() != null) {
                for (NotificationAction action : notification.getActions()) {
                    if (action.getMeta() != null && action.getMeta().get("url") != null) {
                        String url = action.getMeta().get("url").toString();
                        if (URLUtil.isNetworkUrl(url)) {
                            List<String> paramsToRemove = Arrays.asList(new String[]{"origin", "app_version"});
                            url = removeQueryParams(url, paramsToRemove);
                            shareText.append("\n\n");
                            shareText.append(url);
                        }
                    }
                }
            }
            Intent intent = new Intent()
                    .setAction(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, shareText.toString());
            startActivity(Intent.createChooser(intent, getResources().getString(StringIds.a4)));
        }
    }

    /**
     * Position 0 gets a different row layout from later positions. The row is inflated unattached,
     * and the caller adds it to the parent.
     */
    private LinearLayout inflateActionRow(int position, LayoutInflater inflater, ViewGroup root) {
        return (LinearLayout) inflater.inflate(
                position == 0 ? DimenResourceIds.a0 : DimenResourceIds.b0,
                root, false);
    }

    /**
     * The flag must be set before the pop, because onCreateAnimation reads it while the pop
     * transaction runs.
     */
    private void navigateBack() {
        navigatedBack = true;
        final FragmentManager fm = getParentFragmentManager();
        fm.popBackStack();
    }

    private String removeQueryParams(String url, List<String> queryParamsToRemove) {
        Uri uri = Uri.parse(url);
        return Endpoints.removeQueryParams(uri, queryParamsToRemove).toString();
    }

}

package testsupport;

/*
 * Stand-in for the Play Store's in-app review service (an app this JVM does not have): a Robolectric shadow of
 * ReviewManagerFactory whose manager answers as the store does, through the review library's own
 * FakeReviewManager (a review info for each request; a launched flow completes, whether or not the user rated).
 * It keeps the calls it got in [calls].
 */

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context) {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                calls.add("requestReviewFlow");
                return super.requestReviewFlow();
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                calls.add("launchReviewFlow " + activity.getClass().getSimpleName());
                return super.launchReviewFlow(activity, reviewInfo);
            }
        };
    }
}

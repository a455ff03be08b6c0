package analytics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import backend.StandInBackend;
import http.HttpRequest;
import http.HttpResult;

/**
 * The analytics SDK as the push SDK reaches it (DataCollector.getInstanceFrom(ctx).sendImmediate): an event is
 * stored while the battery is below ora_dc_battery_min_charge_percent, and is sent in a gzip batch to the
 * collector of ora_dc_end_point_config once the battery is charged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCollectorTest {
    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = StandInBackend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void setBattery(Application app, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void eventIsStoredWhileTheBatteryIsLowAndArrivesInABatchAtTheCollectorOnceCharged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setBattery(app, 10);
        DataCollector collector = DataCollector.getInstanceFrom(app);
        // Settings the SDK reads at run time: battery read on each check, a short send interval, the stand-in
        // collector's port.
        assertTrue(collector.config.setConfigValue("ora_dc_battery_check_millis", "1", true));
        assertTrue(collector.config.setConfigValue("ora_dc_send_interval_millis", "200", true));
        assertTrue(collector.config.setConfigValue("ora_dc_end_point_config", "[{\"ora_dc_collection_url\":\""
                + backend.url() + "collector\",\"ora_dc_account_guid\":\"local-account\"}]", true));

        // Events the app stored in earlier tests of this run are not this test's.
        collector.getStore().trimEvents(collector.getStore().getStoredCount());
        long before = 0;
        Event2 event = new Event2();
        event.setParam("wt.ev", "PIO_MC_TEST");
        collector.sendImmediate(event);

        assertEquals(before + 1, collector.getStore().getStoredCount());
        Thread.sleep(1000);
        assertNull("held back while the battery is low", backend.data().get("collector"));
        assertEquals(before + 1, collector.getStore().getStoredCount());

        setBattery(app, 80);
        for (int i = 0; i < 100 && collector.getStore().getStoredCount() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, collector.getStore().getStoredCount());
        JsonArray batches = (JsonArray) backend.data().get("collector");
        assertEquals(1, batches.size());
        assertTrue(batches.get(0).toString().contains("PIO_MC_TEST"));
    }
    @Test
    public void requestQueuedWhileTheAppIsInTheBackgroundIsSentWhenItReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataCollector.setApplication(app);
        // Events are not flushed on leaving, so the SDK holds its HTTP work while the app is in the background.
        assertTrue(DataCollector.getInstance().config.setConfigValue("ora_dc_flush_events_in_app_background", "false", true));
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        screen.pause().stop();
        AtomicReference<HttpResult> answer = new AtomicReference<>();
        HttpManager.getInstance().enqueueRequest(new HttpRequest(backend.url() + "collector"), answer::set);
        Thread.sleep(500);
        assertNull("held while the app is in the background", answer.get());

        screen.restart().resume();
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull("sent once the app is back", answer.get());
        DataCollector.getInstance().config.setConfigValue("ora_dc_flush_events_in_app_background", "true", true);
    }
}

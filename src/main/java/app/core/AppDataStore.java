/*
 * Holds a process-wide cache keyed by CacheKey, two lazily built host lists and a debug flag read
 * from private preferences. init must run first, since getInstance only returns the stored
 * instance. The constructor registers onEvent with LocaleManager, so each language change calls
 * reset, which clears the status store, the teaser cache manager and the shared cache.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.status.StatusRepository;
import app.teaser.TeaserRepository;

public class AppDataStore {
  private static AppDataStore instance;

  /**
   * The map is static, so cached values belong to the class rather than to one instance and are
   * not cleared by a second init call.
   */
  private static HashMap<AppDataStore.CacheKey, Object> cache = new HashMap();
  private SharedPreferences preferences;
  private List<String> allowedHosts;
  private List<String> trustedHosts;

  private AppDataStore(Context context) {
    this.preferences =
        context.getSharedPreferences("app_data_prefs", Context.MODE_PRIVATE);
    LocaleManager.requireInstance().addOnLanguageChangedListener(this::onEvent);
  }

  private void initAllowedHosts() {
    this.allowedHosts = new ArrayList();
    this.allowedHosts.add("airfi.aero");
  }

  private void initTrustedHosts() {
    this.trustedHosts = new ArrayList();
    this.trustedHosts.add("airfi.aero");
  }

  public static AppDataStore getInstance() {
    return instance;
  }

  public static void init(Context context) {
    instance = new AppDataStore(context.getApplicationContext());
  }

  public static enum CacheKey {
    BKGFromAirport,
    BKGToAirport,
    FlightSearchData,
    TTFromAirport,
    TTToAirport;

    private CacheKey() {
    }
  }

  private static enum DebugFlag {
    MOCK_AIRFI_BOX;

    private DebugFlag() {
    }
  }

  private void onEvent(Language l) {
    this.reset();
  }

  public <T> T get(AppDataStore.CacheKey key) {
    // The cast is unchecked: a value of the wrong type surfaces as a ClassCastException where the
    // caller assigns the result, and a missing key gives null.
    return (T) this.getOrDefault(key, (Object)null);
  }

  public Object getOrDefault(AppDataStore.CacheKey key, Object defaultVal) {
    Object val = cache.get(key);
    // A key stored with a null value cannot be told apart from a missing one; both yield
    // defaultVal.
    defaultVal = val == null ? defaultVal : val;
    return defaultVal;
  }

  public List<String> getAllowedHosts() {
    // Built on the first request and reused afterwards; both host lists hold the same single
    // entry.
    if (this.allowedHosts == null) {
      this.initAllowedHosts();
    }

    return this.allowedHosts;
  }

  public List<String> getTrustedHosts() {
    if (this.trustedHosts == null) {
      this.initTrustedHosts();
    }

    return this.trustedHosts;
  }

  public boolean isMockAirfiBox() {
    // Reads the boolean stored under the enum constant's name, and false if it was never written.
    return this.preferences.getBoolean(DebugFlag.MOCK_AIRFI_BOX.name(), false);
  }

  public void reset() {
    BaseComponents components = DefaultBaseComponents.INSTANCE;
    StatusRepository statusStore = components.getStatusStore();
    statusStore.clear();
    TeaserRepository cacheManager = components.getCacheManager();
    cacheManager.clear();
    cache.clear();
  }

  public void put(AppDataStore.CacheKey key, Object value) {
    cache.put(key, value);
  }
}

/*
 * Static helpers for a push and in-app messaging SDK, grouped by concern: permission and
 * connectivity checks, checks that a deep-link URI belongs to this app, building and parsing query
 * strings, date formatting and parsing, debug dumps, reflective access to an optional location
 * library, and retry backoff. The class keeps no state, so methods can be called in any order. The
 * URI checks form a chain: isIamUri calls isSchemeValid, which uses extractSchemeAppId and
 * isAppIdValid, and isAppIdValid may load the SDK configuration file to find the user id. All
 * logging, including routine tracing, goes through PushLogger.error.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;
import androidx.work.Data;

import com.google.firebase.messaging.RemoteMessage;

import core.AppPermission;
import core.PushLogger;
import inapp.InAppMessageType;
import util.ExceptionUtils;
import util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushUtils
{
    public static boolean isAvailable()
    {
        return true;
    }

    public static boolean isEnabled()
    {
        return true;
    }

    /**
     * Looks up the platform permission string carried by the enum value and defers to
     * isPermissionGranted.
     */
    public static boolean hasPermission(final Context context, final AppPermission appPermission)
    {
        return isPermissionGranted(context, appPermission.getPermission());
    }

    public static boolean hasLocationPermission(final Context context)
    {
        // Either grant is enough, and the coarse check runs only when the fine permission is
        // denied.
        return hasPermission(context, AppPermission.LOCATION_FINE) || hasPermission(context, AppPermission.LOCATION_COARSE);
    }

    public static boolean isPermissionGranted(final Context context, final String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Walks every network the ConnectivityManager knows and stops at the first one that reports
     * connected or connecting. A null context or an empty or null network array yields false.
     */
    public static boolean isInternetConnected(final Context context)
    {
        if (context == null)
        {
            PushLogger.error("PIOCU hIC Context missing.. call init");

            return false;
        }

        boolean isConnected = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network[] networks = connectivityManager.getAllNetworks();

        if (networks != null)
        {
            for (final Network network : networks)
            {
                final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                if (networkInfo != null)
                {
                    PushLogger.error("PIOCM hIC network: " + networkInfo.toString());

                    // Counts a network that is still connecting, so true can come back before
                    // traffic can actually flow.
                    if (networkInfo.isConnectedOrConnecting())
                    {
                        isConnected = true;

                        break;
                    }
                }
            }
        }

        PushLogger.error("PIOCU hIC " + isConnected);

        return isConnected;
    }

    public static boolean isServerErrorCode(final int errorCode)
    {
        // Exactly the five codes 500 to 504 match: 503 gives true, while 505 and 499 give false.
        // The int is boxed to Integer for the list lookup.
        return Arrays.asList(500, 501, 502, 503, 504).contains(errorCode);
    }

    /**
     * Takes the user id from the legacy manager, loading the SDK configuration file first if that
     * id is empty. It keeps the part before the underscore and compares it exactly, case included,
     * with appId. For example "abc_xyz" against "abc" gives true. "a_b_c" gives false, because
     * extractAppIdPrefix returns null for anything other than one underscore.
     */
    private static boolean isAppIdValid(final Context context, final String appId)
    {
        boolean isAppIdValid = false;
        final EvdeNorManager evdeNorManager = EvdeNorManager.getLegacyInstance(context);
        String userId = evdeNorManager.getUserId();

        PushLogger.error(StringUtils.concat("CU apiKey: ", TextUtils.isEmpty(userId) ? "(empty)" : "(set)"));

        if (TextUtils.isEmpty(userId))
        {
            final SdkConfigManager sdkConfigManager = SdkConfigManager.INSTANCE;
            final String account = sdkConfigManager.getAccount();
            // With account "acme" the file read is "acme_" plus the base config name; with no
            // account the base name is used as is.
            String config = SdkConstants.configFileName;

            if (!TextUtils.isEmpty(account))
                config = account + "_" + SdkConstants.configFileName;

            // The manager is initialized with the context before the file is read, and the user id
            // is fetched again afterwards because configuring may set it.
            sdkConfigManager.initialize(context);

            sdkConfigManager.configureFromFile(config, null);

            userId = evdeNorManager.getUserId();
        }

        if (!TextUtils.isEmpty(userId))
        {
            if (userId.contains("_"))
                userId = extractAppIdPrefix(userId);

            PushLogger.error(StringUtils.concat("CU appId: ", userId));

            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId))
                isAppIdValid = userId.equals(appId);
        }

        return isAppIdValid;
    }

    /**
     * A scheme such as "pio-abc" is valid only when "abc" matches the configured app id. Any
     * exception raised along the way is logged and turns the result into false instead of
     * propagating.
     */
    public static boolean isSchemeValid(final Context context, final String scheme)
    {
        boolean isSchemeValid = false;

        try
        {
            final String schemeAppId = extractSchemeAppId(scheme);

            if (!TextUtils.isEmpty(schemeAppId) && isAppIdValid(context, schemeAppId))
                isSchemeValid = true;
        }

        catch (final Exception ex)
        {
            PushLogger.error(StringUtils.concat("PIOCU Invalid scheme: ", scheme));
            PushLogger.error(ExceptionUtils.format(ex, new StringBuilder("PIOCU ")));
        }

        return isSchemeValid;
    }

    /**
     * Parses with the default locale's NumberFormat and returns null when parsing fails. An
     * integral text like "12" comes back as a Long, while "1.5" in a locale using '.' comes back
     * as a Double.
     */
    private static Number parseNumber(final String string)
    {
        Number number = null;
        final NumberFormat instance = NumberFormat.getInstance(Locale.getDefault());

        try
        {
            number = instance.parse(string);
        }

        catch (final ParseException e)
        {
            e.printStackTrace();
        }

        return number;
    }

    /**
     * Matches "true" or "false" in any letter case, so "TRUE" passes; null or empty input gives
     * false.
     */
    private static boolean isBooleanString(final String string)
    {
        boolean isBooleanString = false;

        if (!TextUtils.isEmpty(string))
            isBooleanString = "true".equalsIgnoreCase(string) || "false".equalsIgnoreCase(string);

        return isBooleanString;
    }

    /**
     * Accepts text that starts with a digit or the locale's minus sign, followed only by digits
     * and at most one locale decimal separator. With '.' as separator, "-3.5" and "5." pass, while
     * "1.2.3", "1,000" and "1e5" fail.
     */
    private static boolean isNumericString(final String string)
    {
        final DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        final boolean defaultLocaleRtl = isDefaultLocaleRtl();
        final char minusSign = decimalFormatSymbols.getMinusSign();
        final char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
        boolean isNumericString = true;

        // Null or empty input stops here; a single character, including a lone minus sign, is
        // accepted without entering the loop.
        if (TextUtils.isEmpty(string) || (!Character.isDigit(string.charAt(0)) && string.charAt(0) != minusSign))
            return false;

        int stringLength = string.length();

        if (stringLength > 1)
        {
            boolean seenDecimal = false;

            // The first character was already checked above, so scanning starts at index 1.
            for (final char aChar : string.substring(1).toCharArray())
            {
                if (!Character.isDigit(aChar))
                {
                    if (aChar == decimalSeparator)
                    {
                        if (seenDecimal)
                        {
                            isNumericString = false;

                            break;
                        }

                        else
                            seenDecimal = true;
                    }

                    else
                    {
                        isNumericString = false;

                        break;
                    }
                }
            }
        }

        return isNumericString;
    }

    /**
     * True only when the URI is non-null, its scheme resolves to this app's id through
     * isSchemeValid, and its authority is exactly "show_iam", compared case-sensitively.
     */
    public static boolean isIamUri(final Context context, final Uri uri)
    {
        boolean isIamUri = false;

        PushLogger.error("CU iVAU: " + uri);

        if (uri == null)
            return isIamUri;

        final String scheme = uri.getScheme();

        PushLogger.error(StringUtils.concat("CU scheme: ", scheme));

        if (PushUtils.isSchemeValid(context, scheme))
        {
            PushLogger.error("CU iSV");

            final String uriStr = uri.toString();
            final String uri_auth = uri.getAuthority();

            PushLogger.error(StringUtils.concat("CU uri_auth: ", uri_auth));

            if (!TextUtils.isEmpty(uri_auth) && uri_auth.equals("show_iam"))
                isIamUri = !TextUtils.isEmpty(uriStr);
        }

        return isIamUri;
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static HashMap<String, String> parseJsonToMap(final String json) throws JSONException
    {
        return jsonToMap(new JSONObject(json));
    }

    /**
     * Every value is turned into a string with optString, so numbers and nested objects are stored
     * as their text rather than as typed values.
     */
    public static HashMap<String, String> jsonToMap(final JSONObject json)
    {
        final HashMap<String, String> map = new HashMap<>();

        for (final Iterator<String> i = json.keys(); i.hasNext();)
        {
            final String key = i.next();
            final String value = json.optString(key);
            map.put(key, value);
        }

        return map;
    }

    /**
     * Returns null for a null map and an empty string for an empty map. Keys and values are
     * URL-encoded as UTF-8, and an ampersand goes before every pair except the first. For {a:"x
     * y", b:null} the result is "a=x+y" when allowEmptyValues is false, and it also includes "b="
     * when that flag is true. Pair order follows the map's iteration order.
     */
    public static String mapToQueryString(final Map<String, ? extends Object> params, boolean allowEmptyValues)
    {
        String query = null;

        if (params != null)
        {
            final StringBuilder buff = new StringBuilder();

            for (final Map.Entry<String, ? extends Object> entry : params.entrySet())
            {
                final Object experimentValue = entry.getValue();

                // A null value or one whose text is empty is dropped unless allowEmptyValues is
                // set.
                if (allowEmptyValues || (experimentValue != null && !TextUtils.isEmpty(experimentValue.toString())))
                {
                    if (buff.length() > 0)
                        buff.append("&");

                    try
                    {
                        String encodedValue = "";

                        if (experimentValue != null && !TextUtils.isEmpty(experimentValue.toString()))
                            encodedValue = URLEncoder.encode(experimentValue.toString(), "UTF-8");

                        buff.append(String.format("%s=%s", URLEncoder.encode(entry.getKey(), "UTF-8"), encodedValue));
                    }

                    catch (final UnsupportedEncodingException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            query = buff.toString();

            PushLogger.error("PIOCU mTUQS  extra: " + query);
        }

        return query;
    }

    /**
     * Reports whether the Firebase Messaging class can be found on the classpath, which lets
     * callers avoid touching FCM types when it is not there.
     */
    public static boolean isFcmAvailable()
    {
        try
        {
            Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Catches Throwable rather than only ClassNotFoundException, so linkage errors while loading
     * the optional class also just yield false.
     */
    public static boolean isOracleCxLocationAvailable()
    {
        boolean isLocationAvailable = false;

        try
        {
            Class.forName("com.oracle.cx.mobile.location.OracleCXLocationManager");
            isLocationAvailable = true;
        }

        // LocationManager not added to project
        catch (final Throwable e)
        {
            PushLogger.error("PIOCU hLS CX Location library not found: " + e.getMessage());
        }

        return isLocationAvailable;
    }

    public static String getJsonString(final JSONObject json, final String key)
    {
        return getJsonStringWithDefault(json, key, null);
    }

    /**
     * The default is returned when json is null, when the key is absent, or when its value is JSON
     * null; in every other case the value's string form is returned.
     */
    public static String getJsonStringWithDefault(final JSONObject json, final String key, final String defaultValue)
    {
        String value = defaultValue;

        if (json != null && !json.isNull(key))
        {
            value = json.optString(key, null);
        }

        return value;
    }

    /**
     * Splits the text into chunks of 1000 characters because long single log lines can be cut off.
     * A 2500-character text logs three lines of 1000, 1000 and 500 characters, and an empty text
     * logs nothing.
     */
    public static void logLongString(final String text)
    {
        final int maxLogSize = 1000;

        for (int start = 0; start < text.length(); start += maxLogSize)
        {
            PushLogger.error(text.substring(start, Math.min(text.length(), start + maxLogSize)));
        }
    }

    /**
     * Splits on '&', skips pieces without '=', URL-decodes the key and value, and converts the
     * value by type. For "a=5&b=true&c=hi&d=" the result is a as Long 5, b as Boolean true, c as
     * "hi" and d as null. When a key repeats, the later value replaces the earlier one.
     */
    public static Map<String, Object> parseQueryToMap(final String query)
    {
        final Map<String, Object> queryMap = new HashMap<>();

        for (final String param : query.split("&"))
        {
            final int separatorIndex = param.indexOf("=");

            if (separatorIndex < 0)
                continue;

            try
            {
                String value = null;
                Object typeProvidedValue = null;
                final String encodedKey = param.substring(0, separatorIndex);
                final String key = URLDecoder.decode(encodedKey, "UTF-8");

                // A piece ending in '=' is treated as having no value, so both "d=" and "k=ab="
                // store null rather than an empty string or "ab=".
                if (!param.endsWith("="))
                {
                    final String encodedValue = param.substring(separatorIndex + 1);

                    value = URLDecoder.decode(encodedValue, "UTF-8");
                    typeProvidedValue = value;
                }

                // A lone "-" passes the numeric check but does not parse, so the null check below
                // stores it as the raw string. A null value fails the numeric check and goes to
                // the else branch.
                if (isNumericString(value))
                {
                    final Number number = parseNumber(value);

                    // Falls back to the raw string when it cannot be parsed as a number
                    if (number != null)
                        queryMap.put(key, number);

                    else
                        queryMap.put(key, typeProvidedValue);
                }

                else
                {
                    if (isBooleanString(value))
                        typeProvidedValue = Boolean.parseBoolean(value);

                    queryMap.put(key, typeProvidedValue);
                }
            }

            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        return queryMap;
    }

    /**
     * Like parseQueryToMap but with string values only. A key whose piece ends in '=' is left out
     * of the map entirely instead of being stored with a null value, and a later duplicate key
     * replaces an earlier one.
     */
    public static Map<String, String> parseQueryToStringMap(final String query)
    {
        final Map<String, String> queryMap = new HashMap<>();
        final String[] splitParams = query.split("&");
        String key;
        String value;

        for (String param : splitParams)
        {
            int separatorIndex = param.indexOf("=");

            if (separatorIndex < 0)
                continue;

            try
            {
                key = URLDecoder.decode(param.substring(0, separatorIndex), "UTF-8");

                if (!param.endsWith("="))
                {
                    value = URLDecoder.decode(param.substring(separatorIndex + 1), "UTF-8");

                    queryMap.put(key, value);
                }
            }

            catch (final UnsupportedEncodingException ex)
            {
                PushLogger.error("PIOCU uQSTM " + ex.getMessage());
            }
        }

        return queryMap;
    }

    /**
     * Parses both strings with the same ISO-style pattern and returns a negative, zero or positive
     * result as Date.compareTo does. If either string fails to parse, it returns null instead of
     * throwing.
     */
    public static Integer compareIsoDateStrings(String a, String b)
    {
        Integer compareValue = null;

        try
        {
            final Date aDate = PushUtils.parseDate(a, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            final Date bDate = PushUtils.parseDate(b, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");

            compareValue = PushUtils.compareDates(aDate, bDate);
        }

        catch (final ParseException e)
        {
            e.printStackTrace();
        }

        return compareValue;
    }

    /**
     * Throws NullPointerException when a is null.
     */
    public static Integer compareDates(final Date a, final Date b)
    {
        final int compareValue = a.compareTo(b);

        return compareValue;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, so positive values round
     * half up. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(final Context context, final int dp)
    {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float scale = displayMetrics.density;
        final int pixels = (int) (dp * scale + 0.5);

        return pixels;
    }

    public static void logArray(final Object[] array)
    {
        if (array == null)
            return;

        PushLogger.error("PIOCU dA dumping array...");

        for (int i = 0; i < array.length; i++)
            PushLogger.error("PIOCU dA " + array[i]);
    }

    public static void logIntArray(final int[] array)
    {
        if (array == null)
            return;

        PushLogger.error("PIOCU dA dumping int array...");

        for (int i = 0; i < array.length; i++)
            PushLogger.error("PIOCU dA " + array[i]);
    }

    /**
     * Logs the intent's main fields, then its categories and each extra as key = value. Either
     * section is skipped when it is null.
     */
    public static void logIntent(final Intent intent)
    {
        if (intent == null)
            return;

        PushLogger.error("PIOCU dI dumping intent...");

        PushLogger.error("PIOCU dI Action: " + intent.getAction());
        PushLogger.error("PIOCU dI Data: " + intent.getDataString());
        PushLogger.error("PIOCU dI Type: " + intent.getType());
        PushLogger.error("PIOCU dI Package: " + intent.getPackage());
        PushLogger.error("PIOCU dI Scheme: " + intent.getScheme());

        PushLogger.error("PIOCU dI --- ---");

        final Set<String> categories = intent.getCategories();

        if (categories != null)
        {
            final Iterator<String> categoriesIterator = categories.iterator();

            PushLogger.error("PIOCU dI dumping categories...");

            while (categoriesIterator.hasNext())
                PushLogger.error("PIOCU dI [ " + categoriesIterator.next() + " ]");

            PushLogger.error("PIOCU dI --- ---");
        }

        final BaseBundle bundle = intent.getExtras();

        if (bundle != null)
        {
            final Iterator<String> extrasIterator = bundle.keySet().iterator();

            PushLogger.error("PIOCU dI dumping extras...");

            while (extrasIterator.hasNext())
            {
                final String key = extrasIterator.next();
                final String value = "PIOCU dI [" + key + " = " + bundle.get(key) + "]";

                PushLogger.error(value);
            }
        }
    }

    public static <K, V> void logMap(final Map<K, V> map)
    {
        if (map == null)
            return;

        PushLogger.error("PIOCU dM dumping map...");

        for (Map.Entry<K, V> entry : map.entrySet())
            PushLogger.error("PIOCU dM " + entry.getKey() + " : " + entry.getValue());
    }

    /**
     * Logs the message header fields and then the data payload through logMap.
     */
    public static void logRemoteMessage(final RemoteMessage remoteMessage)
    {
        PushLogger.error("PIOCU dMsg -- New Message --");

        PushLogger.error("PIOCU dMsg ID: " + remoteMessage.getMessageId());
        PushLogger.error("PIOCU dMsg Type: " + remoteMessage.getMessageType());
        PushLogger.error("PIOCU dMsg From: " + remoteMessage.getFrom());
        PushLogger.error("PIOCU dMsg To: " + remoteMessage.getTo());
        PushLogger.error("PIOCU dMsg Collapse Key: " + remoteMessage.getCollapseKey());
        PushLogger.error("PIOCU dMsg Sent time: " + remoteMessage.getSentTime());
        PushLogger.error("PIOCU dMsg Priority: " + remoteMessage.getPriority());

        logMap(remoteMessage.getData());

        PushLogger.error("PIOCU dMsg --- ---");
    }

    /**
     * Dumps each key and value of the WorkManager input Data; a null argument logs nothing.
     */
    public static void logWorkerParams(final Data workerParams)
    {
        if (workerParams == null)
            return;

        PushLogger.error("PIOCU dWP dumping worker params...");

        final Set entries = workerParams.getKeyValueMap().entrySet();
        final Iterator iterator = entries.iterator();

        while (iterator.hasNext())
        {
            final Map.Entry entry = (Map.Entry) iterator.next();

            PushLogger.error("PIOCU dWP " + (String) entry.getKey() + " : " + entry.getValue());
        }
    }

    /**
     * Returns a value only for URIs that pass isIamUri. Keys are compared case-insensitively
     * against the still-encoded key, and only the value is decoded with Uri.decode. When a key
     * repeats the last match wins, so "?ID=a%20b&id=c" gives "c" for key "id". A key with no '='
     * after it is skipped.
     */
    public static String getUriQueryParam(final Uri uri, final String key, final Context context)
    {
        String queryParam = null;

        if (uri != null && isIamUri(context, uri))
        {
            final String encodedQuery = uri.getEncodedQuery();
            final String[] queryIterator = encodedQuery != null ? encodedQuery.split("&") : new String[0];

            try
            {
                for (final String item : queryIterator)
                {
                    final int index = item.indexOf("=");

                    if (index < 0)
                        continue;
                    final String itemKey = item.substring(0, index);
                    final String itemValue = Uri.decode(item.substring(index + 1));

                    if (!TextUtils.isEmpty(itemKey) && key.equalsIgnoreCase(itemKey))
                        queryParam = itemValue;
                }
            }

            catch (final IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }

        return queryParam;
    }

    /**
     * Requires exactly one underscore in the input. "abc_def" gives "abc", "_abc" gives an empty
     * string, and "abc", "abc_" and "a_b_c" give null, because split drops trailing empty pieces.
     */
    public static String extractAppIdPrefix(final String appIdPrefix)
    {
        String appId = null;
        final String[] splits = appIdPrefix.split("_");

        if (splits.length == 2)
            appId = splits[0];

        return appId;
    }

    /**
     * The current time formatted with the ISO pattern in the device's default time zone.
     */
    public static String getCurrentIsoDate()
    {
        return getCurrentDate("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    }

    public static String getCurrentDate(final String format)
    {
        final Date currentDateTime = new Date();
        final String currentDate = formatDate(currentDateTime, format);

        PushLogger.error(StringUtils.concat("PIOCU gCDS dt: ", currentDate));

        return currentDate;
    }

    /**
     * Uses Locale.US so that parsing does not change with the device locale. A new formatter is
     * made for each call because SimpleDateFormat cannot be shared across threads. Throws
     * ParseException when the start of the text does not match the pattern.
     */
    public static Date parseDate(final String dateStr, final String dateFormat) throws ParseException
    {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        final Date parsedDate = simpleDateFormat.parse(dateStr);

        PushLogger.error("PIOCU gD dt: " + parsedDate.getTime());

        return parsedDate;
    }

    public static String formatDate(final Date date, final String dateFormat)
    {
        final TimeZone timeZone = TimeZone.getDefault();
        final String dateString = formatDateWithZone(date, dateFormat, timeZone);

        return dateString;
    }

    /**
     * Builds a fresh US-locale formatter on each call and sets the given zone on it, so the same
     * Date renders differently in formatDate, which uses the default zone, and formatDateUtc,
     * which uses UTC.
     */
    private static String formatDateWithZone(final Date date, final String dateFormat, final TimeZone timeZone)
    {
        final DateFormat dateFormatLocal = new SimpleDateFormat(dateFormat, Locale.US);

        dateFormatLocal.setTimeZone(timeZone);

        final String dateString = dateFormatLocal.format(date);

        PushLogger.error(StringUtils.concat("PIOCU gDAS dt: ", dateString));

        return dateString;
    }

    public static String formatDateUtc(final Date date, final String dateFormat)
    {
        final TimeZone timeZone = TimeZone.getTimeZone("UTC");
        final String dateString = formatDateWithZone(date, dateFormat, timeZone);

        return dateString;
    }

    /**
     * Returns date2 minus date1, so the result is positive when date2 is later, or -1 when either
     * date is null. TimeUnit.convert truncates toward zero, so 90,000 ms in MINUTES gives 1 and
     * -90,000 ms gives -1.
     */
    public static long elapsedTime(final Date date1, final Date date2, final TimeUnit timeUnit)
    {
        long timeElapsed = -1;

        if (date1 != null && date2 != null)
        {
            final long diffInMillies = date2.getTime() - date1.getTime();
            timeElapsed = timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
        }

        return timeElapsed;
    }

    /**
     * Matches the text case-insensitively, against each enum constant's toString for alert,
     * fullscreen and interstitial and against the literals "bannerHeader" and "bannerFooter" for
     * banners. Unknown text gives null, and a null argument throws NullPointerException.
     */
    public static InAppMessageType toAlertType(final String messageType)
    {
        InAppMessageType type = null;

        if (messageType.equalsIgnoreCase(InAppMessageType.ALERT.toString()))
            type = InAppMessageType.ALERT;

        else
        {
            if (messageType.equalsIgnoreCase(InAppMessageType.FULLSCREEN.toString()))
                type = InAppMessageType.FULLSCREEN;

            else
            {
                if (messageType.equalsIgnoreCase("bannerHeader"))
                    type = InAppMessageType.BANNER_HEADER;

                else
                {
                    if (messageType.equalsIgnoreCase("bannerFooter"))
                        type = InAppMessageType.BANNER_FOOTER;

                    else
                    {
                        if (messageType.equalsIgnoreCase(InAppMessageType.INTERSTITIAL.toString()))
                            type = InAppMessageType.INTERSTITIAL;
                    }
                }
            }
        }

        return type;
    }

    private static boolean isDefaultLocaleRtl()
    {
        final Locale currentLocale = Locale.getDefault();
        final boolean isLocaleRtl = isRtlLocale(currentLocale);

        return isLocaleRtl;
    }

    /**
     * Decides direction only from the first character of the locale's display name, checking it
     * against both right-to-left directionality classes.
     */
    private static boolean isRtlLocale(final Locale locale)
    {
        final String displayName = locale.getDisplayName();
        final byte direction = Character.getDirectionality(displayName.charAt(0));
        final boolean isRtl = direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;

        return isRtl;
    }

    /**
     * Calls the optional location library through reflection, first its static
     * getInstance(Context) and then getLocationManager() on the returned instance. Any failure,
     * whether a missing class, a missing method or an exception from the invoked code, is logged
     * and gives null. getDeclaredMethod finds only methods declared on that class itself, not
     * inherited ones.
     */
    public static Object getLocationManagerInstance(final Context context)
    {
        Object locationManager = null;
        try
        {
            Class<?> locationManagerClz =  Class.forName("com.oracle.cx.mobile.location.OracleCXLocationManager");
            Method getInstance = locationManagerClz.getDeclaredMethod("getInstance", Context.class);

            Object locationManagerInstance = getInstance.invoke(null, context);
            Method getLocationManagerMethod = locationManagerClz.getDeclaredMethod("getLocationManager");

            locationManager = getLocationManagerMethod.invoke(locationManagerInstance);
        }

        // LocationManager not added to project
        catch (final Exception ex)
        {
            PushLogger.error(ExceptionUtils.format(ex, new StringBuilder("PIOCU gLMI Class not available: ")));
        }

        return locationManager;
    }

    /**
     * Returns null when the URL has no query. Otherwise every '&' token gets an entry. A token
     * without '=' becomes a key with a null value and is not decoded, and so does a token starting
     * with '=', since its index is 0. Unlike the other parsers, the first occurrence of a key is
     * kept: "a=1&a=2&flag&b=" gives a as "1", flag as null and b as null.
     */
    public static Map<String, String> getUrlQueryParams(final URL url)
    {
        final Map<String, String> urlQueryParams = new HashMap<>();
        final String queryString = url.getQuery();

        if (TextUtils.isEmpty(queryString))
        {
            PushLogger.error("PIOCU gQPAM query params not found");
            return null;
        }

        final String[] tokens = queryString.split("&");

        for (final String token : tokens)
        {
            String key = null;
            String value = null;

            final int index = token.indexOf("=");

            try
            {
                if (index > 0)
                    key = URLDecoder.decode(token.substring(0, index), "UTF-8");

                else
                    key = token;

                if (index > 0 && token.length() > (index + 1))
                    value = URLDecoder.decode(token.substring(index + 1), "UTF-8");

                if (!urlQueryParams.containsKey(key))
                    urlQueryParams.put(key, value);
            }

            catch (final UnsupportedEncodingException ex)
            {
                PushLogger.error("PIOCU gQPAM " + ex.getMessage());
            }
        }

        return urlQueryParams;
    }

    /**
     * Returns what follows the "pio-" prefix. "pio-abc" gives "abc", while "pio-" alone, a null or
     * empty scheme, or any other prefix give null.
     */
    public static String extractSchemeAppId(final String scheme)
    {
        String appId = null;

        if (!TextUtils.isEmpty(scheme) && scheme.startsWith("pio-"))
        {
            if (scheme.length() > 4)
            {
                appId = scheme.substring(scheme.indexOf("pio-") + 4);

                PushLogger.error(StringUtils.concat("PIOCU schemeAppId: ", appId));
            }
        }

        return appId;
    }

    /**
     * Doubles a 500 ms base for each attempt and adds random jitter. Attempt 0 gives 600 to 899
     * ms, and attempt 3 gives 4000 plus jitter, or 4100 to 4899 ms. A negative attempt makes the
     * power a fraction below one, which truncates to 0, so only the jitter remains.
     */
    public static long computeBackoffDelay(final int attempt) {
        int min = 500;

        // delay = min * 2^attempt
        long scaledDelay = ((long) min * (long) Math.pow(2, attempt));
        // random jitter from 100 (inclusive) to 900 (exclusive)
        int randomPopulationDelay = ThreadLocalRandom.current().nextInt(100, 900);

        return (long) ((double) scaledDelay + randomPopulationDelay);
    }
}

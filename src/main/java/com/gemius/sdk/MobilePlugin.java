/*
 * Runs as a background service that sends one tracking GET request for each intent it receives.
 * onCreate sets up a shared HTTP client with a persistent cookie store and a custom user agent. It
 * also reads the screen size, colour depth, device id and plugin version once, and every later
 * request reuses those values. onHandleIntent, which IntentService calls for each queued intent in
 * turn on its worker thread, resolves the server prefix, identifier and extra parameters and hands
 * them to doRequest. The client lives as long as the service and is shut down in onDestroy.
 */
package com.gemius.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class MobilePlugin extends IntentService {

    private static String TAG = "GemiusMobilePlugin";
    private static String VERSION = "2.0";
    /**
     * This string serves as the default preferences file name, as the intent extra key that can
     * override that name, and as the cookie store's preferences name.
     */
    public static String SHARED_PREFS_NAME = "GemiusSharedPrefs";
    public static String COOKIESTRING = "GemiusCookieString";
    public static String IDENTIFIER = "GemiusIdentifier";
    public static String EXTRAPARAMS = "GemiusExtraParams";
    public static String SERVERPREFIX = "GemiusServerPrefix";

    private static String SERVERSUFFIX = ".hit.gemius.pl";
    /**
     * A single client handles every request of this service instance, so its cookie store and
     * parameters, set once in onCreate, apply to each call.
     */
    private final DefaultHttpClient httpClient = new DefaultHttpClient();
    private int screenX, screenY, colordepth;
    private String uuid;
    private String flashVersion;

    public MobilePlugin() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PersistentCookieStore.setCookiesPreferancesName(
                SHARED_PREFS_NAME);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        // Attaching the store makes each execute in doRequest send and store cookies through it.
        httpClient.setCookieStore(myCookieStore);

        Log.i(TAG, "Using version " + VERSION + " of GemiusMobilePlugin");

        // Device values are captured here, before any intent is handled, and are appended
        // unchanged to every request URL.
        getSystemProperties();
        // For example, release 4.0.4 on model M with display build B gives "MobilePlugin (Linux;
        // U; Android 4.0.4; M; B)".
        String userAgent = "MobilePlugin (Linux; U; Android " + Build.VERSION.RELEASE +
                "; " + Build.MODEL + "; " + Build.DISPLAY + ")";
        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
    }

    private void getSystemProperties() {
        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenX = display.getWidth();
        screenY = display.getHeight();

        PixelFormat tmpPixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(display.getPixelFormat(), tmpPixelFormat);
        // The bits per pixel of the display's pixel format, for example 32 for RGBA_8888, are sent
        // as the col parameter.
        colordepth = tmpPixelFormat.bitsPerPixel;

        uuid =
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // A match only logs a warning, and the id is still sent as sarg.
        if ("9774d56d682e549c".equals(uuid)) {
            Log.w(TAG, "This device is using duplicated ANDROID_ID");
        }

        // The value "-" means no plugin was found and is sent as is. The second package is tried
        // only when the first lookup failed, and a hit there is prefixed with "Flashlite ".
        flashVersion = "-";
		PackageManager pm = getPackageManager();
		try {
 			flashVersion = pm.getPackageInfo("com.adobe.flashplayer", 0).versionName;
 		} catch (PackageManager.NameNotFoundException e) {
 		}
		if ("-".equals(flashVersion)) {
 			try {
                flashVersion = "Flashlite " + pm.getPackageInfo("com.htc.flashliteplugin", 0).versionName;
 			} catch (PackageManager.NameNotFoundException e) {
 			}
		}
    }

    @Override
    public void onDestroy() {
        httpClient.getConnectionManager().shutdown();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent can name its own preferences file, and the fallback values below are then read
        // from that file.
        String prefsName = intent.getStringExtra(SHARED_PREFS_NAME);
        if (prefsName == null) {
            prefsName = SHARED_PREFS_NAME;
        }
        SharedPreferences settings = getSharedPreferences(prefsName,
                MODE_PRIVATE);

        String serverPrefix;
        // An intent extra takes precedence over the stored preference. If both are missing, the
        // method returns without making a request, and the identifier below follows the same rule.
        if (intent.getStringExtra(SERVERPREFIX) != null) {
            serverPrefix = intent.getStringExtra(SERVERPREFIX);
        } else {
            serverPrefix = settings.getString(SERVERPREFIX, null);
        }
        if (serverPrefix == null) {
            Log.e(TAG, "No SERVERPREFIX in preferences or intent. No request made.");
            return;
        }

        String ident;
        if (intent.getStringExtra(IDENTIFIER) != null) {
            ident = intent.getStringExtra(IDENTIFIER);
        } else {
            ident = settings.getString(IDENTIFIER, null);
        }
        if (ident == null) {
            Log.e(TAG, "No IDENTIFIER in preferences or intent. No request made.");
            return;
        }

        String extraParams;
        if (intent.getStringExtra(EXTRAPARAMS) != null) {
            extraParams = intent.getStringExtra(EXTRAPARAMS);
        } else {
            extraParams = settings.getString(EXTRAPARAMS, null);
        }
        // An empty string counts as absent, so no extra parameter is appended. Unlike the prefix
        // and identifier, a missing value does not stop the request.
        if ("".equals(extraParams)) {
            extraParams = null;
        }

        if (doRequest(serverPrefix, ident, extraParams)) {
            Log.i(TAG, "Request for '" + ident + "' succeeded.");
        } else {
            Log.w(TAG, "Request for '" + ident + "' failed.");
        }
    }

    private boolean doRequest(String serverPrefix, String ident, String extraParams) {
        StringBuilder url = new StringBuilder();
        url.append("http://").append(serverPrefix).append(SERVERSUFFIX);

        url.append("/redot.gif");
        url.append("?l=60&id=").append(ident).append("&sarg=").append(uuid);
        // For example, a 480x800 screen at 32 bits appends "&screen=480x800&col=32".
        url.append("&screen=").append(screenX).append("x").append(screenY).append("&col=").append(colordepth);
        url.append("&fv=").append(URLEncoder.encode(flashVersion));
        if (extraParams != null) {
             url.append("&extra=").append(URLEncoder.encode(extraParams));
        }

        HttpResponse httpResponse;
        HttpGet request = new HttpGet(url.toString());

        try {
            httpResponse = httpClient.execute(request);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                // The body is read fully and discarded. A response without an entity is reported
                // as a failure whatever its status.
                httpEntity.consumeContent();
            } else {
                Log.e(TAG, "HttpEntity is null");
                return false;
            }
            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine == null) {
                Log.e(TAG, "Status line for http response has not yet been set");
                return false;
            }
            int statusCode = statusLine.getStatusCode();
            switch (statusCode) {
            // A 200 status or either redirect status counts as success, and any other code is
            // logged with its reason phrase.
            case HttpStatus.SC_OK:
                return true;
            case HttpStatus.SC_MOVED_PERMANENTLY:
            case HttpStatus.SC_MOVED_TEMPORARILY:
                return true;
            default:
                Log.w(TAG, "Unknown status response("
                        + statusCode + "): " + httpResponse.getStatusLine().getReasonPhrase());
                return false;
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, "Error during request: ", e);
        } catch (IOException e) {
            Log.e(TAG, "Error during request: ", e);
        }
        // Protocol and I/O errors are logged, and the method then returns false.
        return false;
    }

    public String getVersion() {
        return VERSION;
    }

}

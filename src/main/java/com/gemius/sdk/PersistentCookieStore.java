/*
 * Keeps cookies in a BasicCookieStore and mirrors every change to SharedPreferences, so a later
 * instance reloads them. The constructor Base64-decodes and deserializes the stored list into
 * memory; each change updates memory, then save rewrites the whole list. Reads come from memory
 * only, and public methods share the instance lock with save.
 */
package com.gemius.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Cookie store that survives restarts: the cookies are kept in memory and, serialized, under
 * MobilePlugin.COOKIESTRING in the SharedPreferences named by setCookiesPreferancesName.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String TAG = "PersistentCookieStore";
    /**
     * Read only in the constructor, so a name set later applies to stores built afterwards, not
     * existing ones.
     */
    private static String cookiesPreferencesName = "GemiusCookies";

    private final BasicCookieStore cookies = new BasicCookieStore();
    private final SharedPreferences prefs;

    public static void setCookiesPreferancesName(String name) {
        cookiesPreferencesName = name;
    }

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(cookiesPreferencesName, Context.MODE_PRIVATE);
        String stored = prefs.getString(MobilePlugin.COOKIESTRING, null);
        if (stored != null) {
            try {
                // Bad Base64 (IllegalArgumentException), a broken stream or an unknown class is
                // only logged, and the store starts empty instead of construction failing.
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
                @SuppressWarnings("unchecked")
                List<Cookie> list = (List<Cookie>) in.readObject();
                in.close();
                for (Cookie cookie : list) {
                    cookies.addCookie(cookie);
                }
            } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
                Log.w(TAG, "Stored cookies unreadable", e);
            }
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        cookies.addCookie(cookie);
        save();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return cookies.getCookies();
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        // Writes preferences only when a cookie was actually removed.
        boolean removed = cookies.clearExpired(date);
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        save();
    }

    private void save() {
        ArrayList<Cookie> list = new ArrayList<Cookie>();
        for (Cookie cookie : cookies.getCookies()) {
            // With two cookies in memory and one not Serializable, the stored list holds one, and
            // only that one returns after a restart.
            if (cookie instanceof Serializable) {
                list.add(cookie);
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(list);
            out.close();
            // commit writes synchronously; an empty store is saved as an empty list.
            prefs.edit().putString(MobilePlugin.COOKIESTRING, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (IOException e) {
            Log.w(TAG, "Cookies not stored", e);
        }
    }
}

/*
 * Keeps an in-memory map from host to cookie list, loaded from SharedPreferences when the store is
 * built and written back one host entry at a time after each change. add replaces any cookie with
 * the same name, domain and path. get and getCookies turn stored records back into HttpCookie
 * objects, with a Max-Age recomputed from the stored expiry time. Every public method is
 * synchronized, and that lock guards the map. save and removeExpired are only called from the
 * constructor or from those synchronized methods.
 */
package com.galbevio.ykt.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A cookie store kept in SharedPreferences, one entry per host holding that host's cookies as
 * JSON, so a login session outlives the process. Expired cookies are dropped when seen.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "ykt_cookies";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * Host name to its cookies; the same keys name the preference entries that save writes.
     */
    private final Map<String, List<StoredCookie>> cookies = new HashMap<>();

    public PersistentCookieStore(final Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Each stored value is read as the JSON string that save writes. Expired cookies are
            // dropped from memory here, but the preference entry is only rewritten when a later
            // call saves that host.
            final List<StoredCookie> list = gson.fromJson((String) entry.getValue(),
                    new TypeToken<List<StoredCookie>>() { }.getType());
            removeExpired(list, now);
            cookies.put(entry.getKey(), list);
        }
    }

    @Override
    public synchronized void add(final URI uri, final HttpCookie cookie) {
        // The cookie is keyed by the request host. With no URI or no host, its Domain attribute is
        // the key instead.
        final String host = uri != null && uri.getHost() != null ? uri.getHost() : cookie.getDomain();
        List<StoredCookie> list = cookies.get(host);
        if (list == null) {
            list = new ArrayList<>();
            cookies.put(host, list);
        }
        // Earlier matches are removed first, so a later Set-Cookie with the same name, domain and
        // path replaces the old one. An already-expired cookie is not re-added, so a server
        // deletes a cookie by sending it expired.
        final Iterator<StoredCookie> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().sameAs(cookie)) {
                it.remove();
            }
        }
        if (!cookie.hasExpired()) {
            list.add(new StoredCookie(cookie, System.currentTimeMillis()));
        }
        save(host);
    }

    /**
     * Collects cookies from every host entry whose key equals the request host, ignoring case, or
     * whose stored domain matches it by HttpCookie.domainMatches. Expired cookies are pruned and
     * saved on the way.
     */
    @Override
    public synchronized List<HttpCookie> get(final URI uri) {
        final String host = uri.getHost();
        final long now = System.currentTimeMillis();
        final List<HttpCookie> result = new ArrayList<>();
        for (Map.Entry<String, List<StoredCookie>> entry : cookies.entrySet()) {
            if (removeExpired(entry.getValue(), now)) {
                save(entry.getKey());
            }
            for (StoredCookie stored : entry.getValue()) {
                if (entry.getKey().equalsIgnoreCase(host) || HttpCookie.domainMatches(stored.domain, host)) {
                    result.add(stored.toHttpCookie(now));
                }
            }
        }
        return result;
    }

    /**
     * Unlike get, expired cookies are skipped here but are neither removed nor saved.
     */
    @Override
    public synchronized List<HttpCookie> getCookies() {
        final long now = System.currentTimeMillis();
        final List<HttpCookie> result = new ArrayList<>();
        for (List<StoredCookie> list : cookies.values()) {
            for (StoredCookie stored : list) {
                if (!stored.hasExpired(now)) {
                    result.add(stored.toHttpCookie(now));
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        final List<URI> result = new ArrayList<>();
        for (String host : cookies.keySet()) {
            // URIs are rebuilt from the host keys with an http scheme; the original scheme and
            // path are not stored.
            result.add(URI.create("http://" + host));
        }
        return result;
    }

    /**
     * The URI argument is ignored: a matching cookie is removed under every host, and each host is
     * saved as it changes.
     */
    @Override
    public synchronized boolean remove(final URI uri, final HttpCookie cookie) {
        boolean removed = false;
        for (Map.Entry<String, List<StoredCookie>> entry : cookies.entrySet()) {
            final Iterator<StoredCookie> it = entry.getValue().iterator();
            while (it.hasNext()) {
                if (it.next().sameAs(cookie)) {
                    it.remove();
                    removed = true;
                    save(entry.getKey());
                }
            }
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        final boolean hadCookies = !cookies.isEmpty();
        cookies.clear();
        // clear() wipes every key in the ykt_cookies preferences file, which holds only the host
        // entries that save writes.
        prefs.edit().clear().apply();
        return hadCookies;
    }

    /**
     * Writes one host's list as JSON, or removes its key when the list is missing or empty, so no
     * empty entries stay behind. apply() writes asynchronously.
     */
    private void save(final String host) {
        final List<StoredCookie> list = cookies.get(host);
        if (list == null || list.isEmpty()) {
            prefs.edit().remove(host).apply();
        } else {
            prefs.edit().putString(host, gson.toJson(list)).apply();
        }
    }

    private static boolean removeExpired(final List<StoredCookie> list, final long now) {
        boolean removed = false;
        final Iterator<StoredCookie> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().hasExpired(now)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * The persisted form of one cookie. expiry is a wall-clock time in milliseconds, or -1 for a
     * cookie without Max-Age/Expires, which is kept until the server replaces or removes it.
     */
    private static final class StoredCookie {
        String name;
        String value;
        String domain;
        String path;
        int version;
        boolean secure;
        long expiry;

        StoredCookie() {
        }

        StoredCookie(final HttpCookie cookie, final long now) {
            name = cookie.getName();
            value = cookie.getValue();
            domain = cookie.getDomain();
            path = cookie.getPath();
            version = cookie.getVersion();
            secure = cookie.getSecure();
            // Max-Age in seconds becomes an absolute time. With now = 1000 and Max-Age 60, expiry
            // is 61000. A negative Max-Age gives -1. Max-Age 0 gives expiry = now, which
            // hasExpired already treats as expired.
            expiry = cookie.getMaxAge() < 0 ? -1 : now + cookie.getMaxAge() * 1000;
        }

        boolean hasExpired(final long now) {
            return expiry >= 0 && expiry <= now;
        }

        boolean sameAs(final HttpCookie cookie) {
            // Name and domain are compared without case and the path exactly; the value is not
            // compared.
            return name.equalsIgnoreCase(cookie.getName())
                    && equalsIgnoreCase(domain, cookie.getDomain())
                    && (path == null ? cookie.getPath() == null : path.equals(cookie.getPath()));
        }

        HttpCookie toHttpCookie(final long now) {
            final HttpCookie cookie = new HttpCookie(name, value);
            cookie.setDomain(domain);
            cookie.setPath(path);
            cookie.setVersion(version);
            cookie.setSecure(secure);
            // Converts the remaining lifetime back to seconds, rounding down: expiry 61000 at now
            // 31000 gives Max-Age 30.
            cookie.setMaxAge(expiry < 0 ? -1 : (expiry - now) / 1000);
            return cookie;
        }

        private static boolean equalsIgnoreCase(final String a, final String b) {
            return a == null ? b == null : a.equalsIgnoreCase(b);
        }
    }
}

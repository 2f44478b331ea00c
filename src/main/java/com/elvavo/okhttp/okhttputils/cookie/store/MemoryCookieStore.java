package com.elvavo.okhttp.okhttputils.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 使用一个私有的集合按域名在内存中存储Cookie
 */
public class MemoryCookieStore implements CookieStore
{
    /**
     * Keyed by host only, so the path and domain attributes play no part in lookup.
     */
    private final HashMap<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveCookies(HttpUrl url, List<Cookie> cookies)
    {
        List<Cookie> oldCookies = this.cookies.get(url.host());
        List<Cookie> needRemove = new ArrayList<>();
        // A new cookie replaces every stored cookie with the same name. Names are the only thing
        // compared.
        for (Cookie newCookie : cookies)
        {
            for (Cookie oldCookie : oldCookies)
            {
                if (newCookie.name().equals(oldCookie.name()))
                {
                    needRemove.add(oldCookie);
                }
            }
        }
        oldCookies.removeAll(needRemove);
        oldCookies.addAll(cookies);
    }


    @Override
    public synchronized List<Cookie> loadCookies(HttpUrl url)
    {
        // The first lookup creates and stores an empty list, so later saves for this host change
        // that same list. A copy of the stored list is returned, so changes made by the caller do
        // not change the store.
        List<Cookie> cookies = this.cookies.get(url.host());
        if (cookies == null)
        {
            cookies = new ArrayList<Cookie>();
            this.cookies.put(url.host(), cookies);
        }
        return new ArrayList<Cookie>(cookies);
    }
}

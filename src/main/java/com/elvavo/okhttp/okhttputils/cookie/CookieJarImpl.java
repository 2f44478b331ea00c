/*
 * Adapts a CookieStore to OkHttp's CookieJar interface. Cookies received with a response go into
 * the store, and cookies for an outgoing request come out of it, keyed by HttpUrl.
 */
package com.elvavo.okhttp.okhttputils.cookie;

import com.elvavo.okhttp.okhttputils.cookie.store.CookieStore;
import com.elvavo.okhttp.okhttputils.utils.Exceptions;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * CookieJar直接实现这个类，主要为了是操作Cookie仓库
 */
public class CookieJarImpl implements CookieJar
{
    private CookieStore cookieStore;

    /**
     * A null store is rejected here, so both jar methods can call the store without a null check.
     */
    public CookieJarImpl(CookieStore cookieStore)
    {
        if (cookieStore == null)
        {
            Exceptions.throwIllegalArgument("cookieStore can not be null.");
        }
        this.cookieStore = cookieStore;
    }

    /**
     * OkHttp calls this after a response arrives; how cookies for the same URL are merged is up to
     * the store.
     */
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies)
    {
        cookieStore.saveCookies(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url)
    {
        return cookieStore.loadCookies(url);
    }
}

/*
 * Contract for cookie storage keyed by request URL: save the cookies from a response, then load
 * those for a URL.
 */
package com.elvavo.okhttp.okhttputils.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 定义了Cookie存储所具有行为。
 * 1、Cookie存储的时候可以按请求域名分开保存cookie
 * 2、可以通过URl指定，获取其中的Cookie
 */
public interface CookieStore
{
    void saveCookies(HttpUrl url, List<Cookie> cookies);

    List<Cookie> loadCookies(HttpUrl url);
}

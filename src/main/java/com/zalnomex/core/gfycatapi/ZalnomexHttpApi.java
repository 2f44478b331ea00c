/*
 * Builds each request lazily: a public method picks a path and hands it to page, which joins it to
 * the base URL inside a deferred callable, adds count, search text and cursor, and calls get to
 * run the request and parse the JSON reply. The client, parsed base URL and Basic credentials are
 * fixed at construction and shared by every call. Nothing is sent until an Observable is
 * subscribed, and each subscription sends its own request.
 */
package com.zalnomex.core.gfycatapi;

import com.google.gson.Gson;
import com.zalnomex.core.gfycatapi.pojo.OneGfyItem;
import com.zalnomex.core.gfycatapi.pojo.SearchResult;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * ZalnomexAPI over HTTP: GET requests with the app's credentials as Basic authorization, JSON
 * replies. Paths under the base URL: v1/feeds/trending, v1/feeds/search?search_text=,
 * v1/feeds/tags/{tag}, v1/feeds/users/{user}, v1/feeds/me, v1/feeds/reactions/{name} (each with
 * count and an optional cursor) and v1/items/{gfyId}. Without a base URL every call fails.
 */
public class ZalnomexHttpApi implements ZalnomexAPI {
    private final OkHttpClient client;
    private final HttpUrl baseUrl;
    private final String authorization;
    private final Gson gson = new Gson();

    public ZalnomexHttpApi(OkHttpClient client, String baseUrl, String applicationId, String applicationSecret) {
        this.client = client;
        // HttpUrl.parse gives null for text that is not a well-formed http or https URL, so such a
        // base URL fails every call just like a missing one.
        this.baseUrl = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        // The Basic header is built once; String.valueOf turns a null id or secret into the text
        // "null".
        this.authorization = Credentials.basic(String.valueOf(applicationId), String.valueOf(applicationSecret));
    }

    @Override
    public Observable<ZalnomexList> getTrendingGfycats(String cursor, int count) {
        return page(ZalnomexList.class, cursor, count, null, "v1", "feeds", "trending");
    }

    @Override
    public Observable<SearchResult> search(String searchText, String cursor, int count) {
        return page(SearchResult.class, cursor, count, searchText, "v1", "feeds", "search");
    }

    @Override
    public Observable<ZalnomexList> getListForTag(String tag, String cursor, int count) {
        return page(ZalnomexList.class, cursor, count, null, "v1", "feeds", "tags", tag);
    }

    @Override
    public Observable<ZalnomexList> getListForUser(String userName, String cursor, int count) {
        return page(ZalnomexList.class, cursor, count, null, "v1", "feeds", "users", userName);
    }

    @Override
    public Observable<ZalnomexList> getMyGfycats(String cursor, int count) {
        return page(ZalnomexList.class, cursor, count, null, "v1", "feeds", "me");
    }

    @Override
    public Observable<ZalnomexList> getReactions(String reaction, String cursor, int count) {
        return page(ZalnomexList.class, cursor, count, null, "v1", "feeds", "reactions", reaction);
    }

    @Override
    public Observable<OneGfyItem> getOneZalnomexItemObservable(final String gfyId) {
        // Runs on subscription; an IOException thrown here reaches the subscriber through onError.
        return Observable.fromCallable(new Callable<OneGfyItem>() {
            @Override
            public OneGfyItem call() throws IOException {
                return get(url("v1", "items", gfyId).build(), OneGfyItem.class);
            }
        });
    }

    private <T> Observable<T> page(final Class<T> type, final String cursor, final int count, final String searchText,
                                   final String... path) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws IOException {
                // Example: getListForTag("cats", "abc", 30) asks for
                // <base>/v1/feeds/tags/cats?count=30&cursor=abc; addPathSegment percent-encodes
                // each segment, so a "/" in a tag stays inside one segment.
                HttpUrl.Builder url = url(path).addQueryParameter("count", String.valueOf(count));
                if (searchText != null) {
                    url.addQueryParameter("search_text", searchText);
                }
                // A null or empty cursor leaves the parameter out, which is how a first page is
                // asked for.
                if (cursor != null && !cursor.isEmpty()) {
                    url.addQueryParameter("cursor", cursor);
                }
                return get(url.build(), type);
            }
        });
    }

    private HttpUrl.Builder url(String... path) throws IOException {
        // Checked at request time, not in the constructor, so the failure comes through the
        // Observable.
        if (baseUrl == null) {
            throw new IOException("No GIF feed server is configured");
        }
        HttpUrl.Builder builder = baseUrl.newBuilder();
        for (String segment : path) {
            builder.addPathSegment(segment);
        }
        return builder;
    }

    /**
     * Any reply other than a 2xx with a JSON body is an IOException.
     */
    private <T> T get(HttpUrl url, Class<T> type) throws IOException {
        Request request = new Request.Builder().url(url).header("Authorization", authorization).get().build();
        // try-with-resources closes the response and its body on every path, including the throws
        // below.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("GIF feed request failed: " + response.code() + " " + url.encodedPath());
            }
            T result = gson.fromJson(response.body().charStream(), type);
            // Gson returns null when the body holds no JSON value, such as an empty body.
            if (result == null) {
                throw new IOException("Empty GIF feed reply: " + url.encodedPath());
            }
            return result;
        }
    }
}

/*
 * Tests FeedManager paging the trending feed through ZalnomexHttpApi, with an OkHttp interceptor
 * answering every request locally. A request without a cursor gets a first page with a and b and
 * cursor "p2"; any request with a cursor gets a last page with c and an empty cursor. The test
 * fetches the first page, then more, then reads the cache, expecting the pages joined in order
 * with their fields parsed and no request once the cursor is empty.
 */
package com.zalnomex.core.downloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.db.FeedCache;
import com.zalnomex.core.gfycatapi.ZalnomexHttpApi;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest {

    /**
     * Builds one page of JSON; for example page("p2", "a", "b") gives
     * {"cursor":"p2","gfycats":[{"gfyId":"a",...},{"gfyId":"b",...}]}, each item with width 320,
     * height 240, a webp URL from its id, tags "cat, dog" and "fun", and hasTransparency true.
     */
    private static String page(String cursor, String... ids) {
        StringBuilder json = new StringBuilder("{\"cursor\":\"" + cursor + "\",\"gfycats\":[");
        for (int i = 0; i < ids.length; i++) {
            // A comma goes before every item but the first, keeping the array valid JSON.
            json.append(i == 0 ? "" : ",").append("{\"gfyId\":\"").append(ids[i])
                    .append("\",\"width\":320,\"height\":240,\"webpUrl\":\"https://media.test/").append(ids[i])
                    .append(".webp\",\"tags\":[\"cat, dog\",\"fun\"],\"hasTransparency\":true}");
        }
        return json.append("]}").toString();
    }

    private static List<String> ids(ZalnomexList list) {
        List<String> ids = new ArrayList<>();
        for (Zalnomex zalnomex : list.getGfycats()) {
            ids.add(zalnomex.getGfyId());
        }
        return ids;
    }

    @Test
    public void trendingPagesAreFetchedParsedAndKeptInOrder() {
        final List<Request> requests = new ArrayList<>();
        // The interceptor never calls chain.proceed, so no request leaves the process; each
        // request is kept for the checks below.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            requests.add(request);
            String cursor = request.url().queryParameter("cursor");
            // The answer depends only on whether a cursor parameter is present.
            String body = cursor == null ? page("p2", "a", "b") : page("", "c");
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build();
        // The 2 passed here shows up as the count query parameter of the request.
        FeedManager feeds = new FeedManager(new ZalnomexHttpApi(client, "https://gifs.test:8443/", "app", "secret"),
                new FeedCache(RuntimeEnvironment.getApplication(), null), 2);
        FeedIdentifier trending = FeedIdentifier.trending();

        ZalnomexList first = feeds.getGfycats(trending).toBlocking().single();
        assertEquals(List.of("a", "b"), ids(first));
        assertEquals("/v1/feeds/trending", requests.get(0).url().encodedPath());
        assertEquals("2", requests.get(0).url().queryParameter("count"));
        assertTrue(requests.get(0).header("Authorization").startsWith("Basic "));

        feeds.getMoreGfycats(trending).toBlocking().single();
        // The second fetch sends the cursor "p2" that the first page returned.
        assertEquals("p2", requests.get(1).url().queryParameter("cursor"));

        ZalnomexList cached = feeds.getCachedGfycats(trending).toBlocking().single();
        assertEquals(List.of("a", "b", "c"), ids(cached));
        // The cache keeps the last page's cursor, the empty one.
        assertEquals("", cached.getCursor());
        Zalnomex a = cached.getGfycats().get(0);
        // "cat, dog" stays one tag: the comma inside it is not split.
        assertEquals(List.of("cat, dog", "fun"), a.getTags());
        assertEquals(320, a.getWidth());
        assertTrue(a.hasTransparency());
        // The last page closed the feed: nothing more is asked for.
        assertNull(feeds.getMoreGfycats(trending).toBlocking().singleOrDefault(null));
        // Still two requests from the two fetches; neither getCachedGfycats nor the last
        // getMoreGfycats sent one.
        assertEquals(2, requests.size());
    }
}

/*
 * Checks that ZalnomexUtil sets up the GIF SDK against the feed domain stored in preferences,
 * using a local server from StandIn.startServer. pointAt must run before any SDK call: it writes
 * the server's domain under the debug preference key and only then calls initZalnomex. The first
 * test seeds two GIFs and reads the trending and search feeds through GfyCore. The second test
 * asks MediaUtils to download a GIF id the server lacks and waits for the failure progress value.
 * Each test stops its own server in a finally block.
 */
package com.elvavo.elvavo.im.share.zalnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvavo.chat.EmbeddedResource;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.utils.FileUtil;
import com.elvavo.elvavo.utils.MediaUtils;
import com.elvavo.elvavo.utils.PrefStore;
import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.GfyCore;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZalnomexUtilTest {

    /** As ApplicationClass.refreshZalnomexDomain does with the login's ZALNOMEX allocation. */
    private static void pointAt(StandInServer server) {
        // The domain is written before initZalnomex runs, so the SDK set up on the next line uses
        // this server.
        PrefStore.putString2("com.elvavo.setting.debug.zalnomex.domain", server.gifFeedDomain());
        ZalnomexUtil.initZalnomex(RuntimeEnvironment.getApplication());
    }

    // The GIF SDK set up for the stored domain fetches its feeds from that server
    @Test
    public void initZalnomexFetchesFeedsFromTheStoredDomain() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            // Only the first GIF has "cat" in its title or tags, so trending expects both GIFs (2)
            // and the search for "cat" expects exactly one.
            server.addGif(Map.of("title", "Dancing cat", "tags", List.of("cat")), new byte[]{'G', 'I', 'F'});
            server.addGif(Map.of("title", "Sleepy dog", "tags", List.of("dog")), new byte[]{'G', 'I', 'F'});
            pointAt(server);

            // toBlocking().single() waits for the feed's one emitted list and fails if the
            // observable emits none or more than one.
            ZalnomexList trending = GfyCore.getFeedManager().getGfycats(FeedIdentifier.trending()).toBlocking().single();
            assertEquals(2, trending.getGfycats().size());
            ZalnomexList found = GfyCore.getFeedManager().getGfycats(FeedIdentifier.fromSearch("cat")).toBlocking().single();
            assertEquals(1, found.getGfycats().size());
            assertEquals("Dancing cat", found.getGfycats().get(0).getTitle());
        } finally {
            server.stop();
        }
    }

    // A GIF message whose id the server does not know ends its download with progress -1.
    @Test
    public void unknownGifInAMessageReportsAFailedDownload() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            pointAt(server);
            // A one-element array lets the anonymous callback write a value that the test's lambda
            // can read, since captured locals cannot be reassigned.
            int[] progress = {0};
            MediaUtils.downloadZalnomex(new EmbeddedResource(EmbeddedResource.ResourceType.zalnomex,
                    Map.of("gfyId", "NoSuchGif")), new FileUtil.FileCallback() {
                public void onProgress(int value) { progress[0] = value; }
                public void onResult(String result) { }
            });
            // The progress may arrive after downloadZalnomex returns, so the test polls for -1 for
            // up to 10,000 ms instead of checking it at once.
            assertTrue(StandIn.waitFor(() -> progress[0] == -1, 10_000));
        } finally {
            server.stop();
        }
    }
}

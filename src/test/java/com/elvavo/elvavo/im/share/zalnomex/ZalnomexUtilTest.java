package com.elvavo.elvavo.im.share.zalnomex;

import static org.junit.Assert.assertEquals;

import com.elvavo.elvavo.testsupport.StandIn;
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

    // Job 156: the GIF SDK set up for the stored domain fetches its feeds from that server
    @Test
    public void initZalnomexFetchesFeedsFromTheStoredDomain() throws Exception {
        StandInServer server = StandIn.startServer();
        try {
            server.addGif(Map.of("title", "Dancing cat", "tags", List.of("cat")), new byte[]{'G', 'I', 'F'});
            server.addGif(Map.of("title", "Sleepy dog", "tags", List.of("dog")), new byte[]{'G', 'I', 'F'});
            // As ApplicationClass.refreshZalnomexDomain does with the login's ZALNOMEX allocation.
            PrefStore.putString2("com.elvavo.setting.debug.zalnomex.domain", server.gifFeedDomain());
            ZalnomexUtil.initZalnomex(RuntimeEnvironment.getApplication());

            ZalnomexList trending = GfyCore.getFeedManager().getGfycats(FeedIdentifier.trending()).toBlocking().single();
            assertEquals(2, trending.getGfycats().size());
            ZalnomexList found = GfyCore.getFeedManager().getGfycats(FeedIdentifier.fromSearch("cat")).toBlocking().single();
            assertEquals(1, found.getGfycats().size());
            assertEquals("Dancing cat", found.getGfycats().get(0).getTitle());
        } finally {
            server.stop();
        }
    }
}

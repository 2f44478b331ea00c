package com.elvavo.elvavo.ui.channel.chatroom;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelChatRoomFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Job 59 (and 57's post list): the owner types a text post in the channel room and sends it; the
    // server publishes it and the room lists it
    @Test
    public void ownerPublishesTextPostFromChannel() {
        main.openChannel("alice_news", null);
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment, 10000));
        ((EditText) main.findViewById(R.id.chat_edit_text)).setText("Hello subscribers");
        main.findViewById(R.id.chat_send_button).performClick();

        // The server took it: the post carries the server's item id, and the room lists it.
        assertTrue(StandIn.waitFor(() -> {
            DBChannelPostView post = ElvavoCCC.getLatestChannelPostView(new ManagedObjectContext(), "alice_news");
            return post != null && "Hello subscribers".equals(post.getContent()) && !TextUtils.isEmpty(post.getServerId());
        }, 10000));
        RecyclerView posts = main.findViewById(R.id.channel_post_recycler_view);
        assertTrue(StandIn.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0, 5000));
    }
}

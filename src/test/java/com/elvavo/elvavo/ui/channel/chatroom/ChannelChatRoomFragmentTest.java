package com.elvavo.elvavo.ui.channel.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.elvavo.chat.ElvavoCCC;
import com.elvavo.chat.ElvavoCCC$SubscribeStatus;
import com.elvavo.database.DBChannelChatRoom;
import com.elvavo.database.DBChannelPostView;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.MainSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.ui.channel.createpost.CreatePostFragment;
import com.elvavo.elvavo.utils.FileUtil;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelChatRoomFragmentTest {

    private StandInServer server;
    private MainActivity main;
    private ChatSupport.Peer bob;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        bob = ChatSupport.peer(server, "+85291230002", "Bob");
        bob.createChannel("bob_news", "Bob News", "post 1", "post 2");
        main = CallsSupport.mainWithOwnChannel(server);
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
        server.stop();
    }

    private static DBChannelChatRoom room(String channelId) {
        return ElvavoCCC.getChannelChatRoom(new ManagedObjectContext(), channelId);
    }

    /** Opens the channel's room and waits until its list shows the post. */
    private void openAndSee(String channelId, String post) {
        main.openChannel(channelId, null);
        assertTrue(post + " shown", StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment
                && MainSupport.shown(main.findViewById(R.id.channel_post_recycler_view), post) != null, 10000));
    }

    // Job 59, the post composer (CreatePostFragment; nothing in the app opens it, so it is opened for the owner's channel):
    // a picked photo shows with its Delete and Edit buttons above the composer menu (its remove button took the screen)
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void pickedPhotoShownInPostComposer() throws Exception {
        main.getNavigationManager().beginTransaction().add(FragmentInfo.CREATE_POST).setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD)
                .setFragmentProcessor((fragment, info) -> {
                    Bundle arguments = new Bundle();
                    arguments.putString("CHANNEL_ID", "alice_news");
                    fragment.setArguments(arguments);
                }).commit();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof CreatePostFragment, 5000));
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's pick, as the share controller hands it to the screen.
        ((CreatePostFragment) main.getCurrentFragment()).onImageSelected(FileUtil.FileType.Image, Uri.fromFile(photo), false);
        View composer = main.getCurrentFragment().getView();
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(composer, main.getString(R.string.EDIT)) != null, 10000));
        assertTrue(MainSupport.shown(composer, main.getString(R.string.DELETE)) != null);
        assertTrue(composer.findViewById(R.id.thumbnail).getHeight() + " px photo, " + composer.findViewById(R.id.menu).getHeight()
                + " px menu", composer.findViewById(R.id.thumbnail).getHeight() > 0 && composer.findViewById(R.id.menu).getHeight() > 0);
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

    // Job 57: a subscriber opens another user's channel and reads its posts; the server counts the
    // view, and leaving the screen keeps the channel
    @Test
    public void subscriberReadsPostsServerCountsViewsChannelKept() throws Exception {
        bob.invite("bob_news", StandIn.client().getConfiguration().getUserName());
        assertTrue(StandIn.waitFor(() -> room("bob_news") != null, 10000));
        openAndSee("bob_news", "post 2");
        // The note that Bob added the user shows its remove button beside it: a picture a finger's size.
        View notes = main.findViewById(R.id.channel_system_message_recycler_view);
        assertTrue(StandIn.waitFor(() -> MainSupport.shown(notes, "Bob added you") != null, 10000));
        ImageButton remove = notes.findViewById(R.id.btn_remove);
        int finger = Math.round(40 * main.getResources().getDisplayMetrics().density);
        assertTrue(remove.getWidth() + "x" + remove.getHeight(), remove.getDrawable() != null && remove.getWidth() == finger && remove.getHeight() == finger);
        assertTrue("view counted", StandIn.waitFor(() -> server.channelPosts("bob_news").get(1).contains("[+85291234567@"), 10000));

        main.onBackPressed();
        StandIn.waitFor(() -> !(main.getCurrentFragment() instanceof ChannelChatRoomFragment), 5000);
        // A wrong leave would forget the channel within this time.
        StandIn.waitFor(() -> room("bob_news") == null, 500);
        assertEquals(ElvavoCCC$SubscribeStatus.Subscribed, room("bob_news").getSubscribeStatus());
    }

    // Job 57: a channel the user only looked at (not subscribed) is forgotten when the user leaves it
    @Test
    public void channelOnlyLookedAtIsForgottenOnLeave() {
        openAndSee("bob_news", "post 1");
        main.onBackPressed();
        assertTrue(StandIn.waitFor(() -> room("bob_news") == null, 20000));
    }

    // Job 58: a channel link opens another user's channel; its subscribe button subscribes the user
    // at the server and in the store, and the mute button takes its place
    @Test
    public void linkOpensChannelAndSubscribeButtonJoins() throws Exception {
        MainSupport.newIntent(main, new Intent(Intent.ACTION_VIEW, Uri.parse("wispiapp://channel/bob_news")));
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ChannelChatRoomFragment
                && MainSupport.shown(main.findViewById(R.id.channel_post_recycler_view), "post 2") != null, 10000));
        MainSupport.tap(MainSupport.shown(main.findViewById(R.id.channel_bottom_subscribe_button), "Subscribe"));

        assertTrue(StandIn.waitFor(() -> "member".equals(server.channelSubscribers("bob_news").get("+85291234567@127.0.0.1"))
                && room("bob_news").getSubscribeStatus() == ElvavoCCC$SubscribeStatus.Subscribed, 10000));
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.channel_mute_button).isShown(), 5000));
    }
}

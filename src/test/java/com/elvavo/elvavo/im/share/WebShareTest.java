package com.elvavo.elvavo.im.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.elvavo.debug.DebugUtils;
import com.elvavo.elvavo.im.share.location.PreviewLocationFragment;
import com.elvavo.elvavo.im.share.location.SearchLocationType;
import com.elvavo.elvavo.im.share.itunes.ITunesListItemViewHolder;
import com.elvavo.elvavo.im.share.itunes.ITunesPagerFragment;
import com.elvavo.elvavo.im.share.youku.YouKuSearchResultFragment;
import com.elvavo.elvavo.im.share.youtube.YoutubeSearchResultFragment;
import com.elvavo.elvavo.im.share.youtube.YoutubeShareFragment;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.testsupport.ChatSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.elvavo.elvavo.testsupport.StoreSupport;
import com.welvetra.wispiapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Sharing from the web services the app names by host (jobs 37-40), answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebShareTest {

    private StandInServer server;
    private ChatSupport.Peer peer;
    private MainActivity main;

    @Before
    public void openChat() throws Exception {
        server = StandIn.startServer();
        StandIn.signUp(server, "+85261230011", "Alice", "HK");
        peer = ChatSupport.peer(server, "+85261230012", "Bob");
        main = (MainActivity) StandIn.launch();
        assertTrue("client connected", StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000));
        main.openChatRoom(ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid)));
        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.input_send_action) != null, 5_000));
    }

    @After
    public void stop() throws Exception {
        peer.close();
        server.stop();
    }

    private Fragment open(FragmentInfo screen) {
        main.getNavigationManager().beginTransaction().add(screen)
                .setBackStackStrategy(FragmentInfo.BackStackStrategy.ADD).commit();
        StandIn.waitFor(() -> screen.getClazz().isInstance(main.getCurrentFragment()), 5_000);
        return main.getCurrentFragment();
    }

    // Job 37: the device's fix lists the nearest places; picking one sends it, and tapping the bubble previews it
    @Test
    public void nearbyPlaceSharedAndPreviewed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Fragment share = open(FragmentInfo.SHARE_LOCATION);
        RecyclerView places = share.getView().findViewById(R.id.recycler_view);
        assertTrue("nearby places listed", StandIn.waitFor(() -> StoreSupport.shows(places, "Statue Square"), 10_000));
        tap(places, "Statue Square");
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("Statue Square"), 10_000));

        assertTrue(StandIn.waitFor(() -> main.findViewById(R.id.msg_display) != null, 5_000));
        main.findViewById(R.id.msg_display).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof PreviewLocationFragment, 5_000));
        assertTrue(StoreSupport.shows(main.getCurrentFragment().getView(), "Statue Square"));
    }

    // Job 37: a place found by text search around the fix is shared
    @Test
    public void searchedPlaceShared() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Fragment share = open(FragmentInfo.SHARE_LOCATION);
        RecyclerView places = share.getView().findViewById(R.id.recycler_view);
        assertTrue(StandIn.waitFor(() -> StoreSupport.shows(places, "Statue Square"), 10_000));
        search("temple");
        assertTrue("searched place listed", StandIn.waitFor(() -> StoreSupport.shows(places, "Man Mo Temple")
                && !StoreSupport.shows(places, "Statue Square"), 10_000));
        tap(places, "Man Mo Temple");
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("Man Mo Temple"), 10_000));
    }

    // Job 37 with the Foursquare provider (the debug dialog's switch): nearby venues, one shared
    @Test
    public void foursquareVenueShared() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        DebugUtils.setSearchLocationType(SearchLocationType.FOUR_SQUARE);
        Fragment share = open(FragmentInfo.SHARE_LOCATION);
        RecyclerView places = share.getView().findViewById(R.id.recycler_view);
        assertTrue(StandIn.waitFor(() -> StoreSupport.shows(places, "Statue Square"), 10_000));
        tap(places, "Statue Square");
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("place-statue-square"), 10_000));
    }

    // Job 38: a video searched from the web-video share (attach panel) is sent after its details screen
    @Test
    public void youtubeVideoSearchedAndShared() {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_web_video).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeShareFragment
                && StoreSupport.shows(main.getCurrentFragment().getView(), "Kittens meet a puppy"), 10_000));
        search("cat piano");
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeSearchResultFragment
                && StoreSupport.shows(main.getCurrentFragment().getView(), "Cat plays the piano"), 10_000));
        tap(main.getCurrentFragment().getView(), "Cat plays the piano");

        Activity details = openStarted(true);
        assertTrue(StoreSupport.shows(details.getWindow().getDecorView(), "Cat plays the piano"));
        shadowOf(details).clickMenuItem(1001);
        returnResult(details);
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("YtCatPiano1"), 10_000));
    }

    // Job 40: top songs list; a row's preview plays, and sending it reaches the contact
    @Test
    public void itunesSongPreviewedAndShared() {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_music).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof ITunesPagerFragment
                && StoreSupport.shows(main.getCurrentFragment().getView(), "Peak Tram Blues"), 10_000));
        View row = (View) find(main.getCurrentFragment().getView(), "Peak Tram Blues").getParent().getParent();
        assertTrue(StandIn.waitFor(() -> row.findViewById(R.id.iv_btn_play).isShown(), 10_000));
        row.findViewById(R.id.iv_btn_play).performClick();
        assertTrue("preview playing", StandIn.waitFor(() -> ITunesListItemViewHolder.audioPlayer.isPlaying(), 10_000));
        row.findViewById(R.id.btn_send).performClick();
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("Peak Tram Blues"), 10_000));
    }

    // Job 39: a YouKu search (as the YouKu share's search submits it for the room) opens a video's details, whose Send shares it
    @Test
    public void youkuVideoSearchedAndShared() {
        String roomId = ElvavoChatRoom.getRoomByMember(new ElvavoChatMember(peer.jid)).getRoomId();
        main.getNavigationManager().beginTransaction().replace(FragmentInfo.YOUKU_SEARCH_RESULT)
                .setFragmentProcessor((fragment, info) -> ((YouKuSearchResultFragment) fragment)
                        .setLocationSearchParams(roomId, "noodles", null, null, "Bob")).commit();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YouKuSearchResultFragment
                && StoreSupport.shows(main.getCurrentFragment().getView(), "Hand-pulled noodles"), 10_000));
        tap(main.getCurrentFragment().getView(), "Hand-pulled noodles");

        Activity details = openStarted(false);
        assertTrue(StoreSupport.shows(details.getWindow().getDecorView(), "Hand-pulled noodles"));
        assertTrue(shadowOf(first(details.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl()
                .endsWith("/XYK0002NOODL"));
        shadowOf(details).clickMenuItem(1001);
        assertTrue(peer.received(), StandIn.waitFor(() -> peer.received().contains("XYK0002NOODL"), 10_000));
    }

    // Job 38 (check): a search with no match shows the no-result text and lists nothing
    @Test
    public void youtubeSearchWithoutMatchShowsNoResult() {
        main.findViewById(R.id.input_attach_button).performClick();
        main.findViewById(R.id.btn_web_video).performClick();
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeShareFragment, 5_000));
        search("zebra crossing");
        assertTrue(StandIn.waitFor(() -> main.getCurrentFragment() instanceof YoutubeSearchResultFragment
                && main.getCurrentFragment().getView().findViewById(R.id.tv_no_result).isShown(), 10_000));
        assertTrue(((android.widget.ListView) main.getCurrentFragment().getView().findViewById(android.R.id.list)).getCount()
                <= ((android.widget.ListView) main.getCurrentFragment().getView().findViewById(android.R.id.list)).getFooterViewsCount());
    }

    /** Types the query into the toolbar's search and submits it, as the user does. */
    private void search(String query) {
        main.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.main_toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            View action = menu.getItem(i).getActionView();
            if (action instanceof android.support.v7.widget.SearchView) {
                menu.getItem(i).expandActionView();
                ((android.support.v7.widget.SearchView) action).setQuery(query, true);
            } else if (action instanceof android.widget.SearchView) {
                menu.getItem(i).expandActionView();
                ((android.widget.SearchView) action).setQuery(query, true);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The activity the app started last, run as the system runs it (for a result: with its caller). */
    private Activity openStarted(boolean forResult) {
        Intent intent = forResult ? shadowOf(main).peekNextStartedActivityForResult().intent : shadowOf(main).peekNextStartedActivity();
        assertTrue("no activity started", intent != null);
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        controller.create();
        if (forResult) {
            shadowOf(controller.get()).setCallingActivity(main.getComponentName());
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Hands a finished activity's result back to the app, as the system does. */
    private void returnResult(Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the row (the nearest clickable view) that shows the text. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.isClickable() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        assertTrue("nothing to tap shows " + text, view != null);
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) view).getText()).contains(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

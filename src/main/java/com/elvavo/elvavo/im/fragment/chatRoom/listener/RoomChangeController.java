/*
 * Chooses a room listener by chat type and relays its callbacks to the attached listener. Each
 * callback becomes a coded pair pushed into a PublishSubject. The pairs are buffered in 400 ms
 * windows and deduplicated, then delivered on the Android main thread. Call attach first, then
 * start, then detach. detach removes the room listener's registrations and disposes the
 * subscription, and checkActiveState forwards a connection check to the room listener.
 */
package com.elvavo.elvavo.im.fragment.chatRoom.listener;

import android.util.Pair;

import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatType;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.types.BaseRoomListener;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.types.RoomGroupListener;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.types.RoomSingleListener;
import com.elvavo.elvavo.im.fragment.chatRoom.listener.types.RoomSystemListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RoomChangeController implements IRoomChangeListener {

    /**
     * The listener that receives the buffered events on the main thread; set by attach.
     */
    private IRoomChangeListener listener;
    private BaseRoomListener roomListener;
    /**
     * Set by subscribeEvents; the subscriber also reads it to drop events once detach has disposed
     * it.
     */
    private Disposable subscription;

    /**
     * Each event pairs a code with its value: 0 title, 1 subtitle, 2 room info (null value), 3
     * block state, 4 theme. These codes must match the switch in subscribeEvents.
     */
    private final PublishSubject<Pair<Integer, ?>> events = PublishSubject.create();
    /**
     * Must come before start, because start and checkActiveState dereference the room listener
     * created here.
     */
    public void attach(IRoomChangeListener listener, ElvavoChatType roomType, String jid) {
        this.listener = listener;

        roomListener = createRoomListener(roomType, jid);
    }

    public void start() {

        // Subscribes before join because a PublishSubject drops events that have no subscriber;
        // events emitted during join therefore still arrive.
        subscribeEvents();
        roomListener.join();
    }

    public void checkActiveState() {
        Log.debug("checkActiveState...");
        roomListener.checkActiveState();
    }

    public void detach() {

        roomListener.leave();
        if (subscription != null) {

            subscription.dispose();
        }
    }

    /**
     * FACEBOOK and NATIVE share the one-to-one listener, and SMS gets the base class's no-op
     * listener.
     */
    private BaseRoomListener createRoomListener(ElvavoChatType roomType, String roomId) {
        switch (roomType) {
            case FACEBOOK:
            case NATIVE:
                return new RoomSingleListener(this, roomId);

            case SMS:
                return new BaseRoomListener.EmptyListener(this, roomId);

            case SYSTEM_TEAM:
                return new RoomSystemListener(this, roomId);

            case GROUP:
                return new RoomGroupListener(this, roomId);
        }

        // Any chat type not handled above ends here as a NullPointerException.
        throw new NullPointerException();
    }

    @Override
    public void onTitleChanged(String title) {

        events.onNext(new Pair<Integer, Object>(0, title));
    }

    @Override
    public void onSubtitleChanged(String subtitle) {

        events.onNext(new Pair<Integer, Object>(1, subtitle));
    }

    @Override
    public void onRoomInfoChanged() {

        events.onNext(new Pair<Integer, Object>(2, null));
    }

    @Override
    public void onBlockStateChanged(boolean isBlocked) {

        events.onNext(new Pair<Integer, Object>(3, isBlocked));
    }

    @Override
    public void onThemeChanged(String theme) {

        events.onNext(new Pair<Integer, Object>(4, theme));
    }

    private void subscribeEvents() {

            // Example buffer [(1,typing),(0,A),(1,online),(1,typing)]: reversed it is
            // [(1,typing),(1,online),(0,A),(1,typing)]. The set keeps first occurrences, giving
            // [(1,typing),(1,online),(0,A)]. Reversed again this is [(0,A),(1,online),(1,typing)],
            // so identical pairs collapse to their latest position. Pairs compare by both code and
            // value, so different values for the same code are all delivered.
            subscription = events.buffer(400, TimeUnit.MILLISECONDS).filter((Predicate<List<Pair<Integer, ?>>>) pairs -> !pairs.isEmpty())
                    .flatMap((List<Pair<Integer, ?>> pairs) -> {

                        // Newest events first before they are collected into a set
                        Collections.reverse(pairs);
                        List<Pair<Integer, ?>> events = new ArrayList<>(Sets.newLinkedHashSet(pairs));
                        // Back to oldest first, so the latest value is delivered last
                        Collections.reverse(events);
                        return Observable.fromIterable(events);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(e -> {

                        // Items already queued for the main thread can arrive after detach
                        // disposed the subscription; they are dropped here.
                        if (subscription == null || subscription.isDisposed()) {

                            return;
                        }
                        Log.debug("Receiving new Event from Rx: " + e.first);
                        // Catching here keeps the subscription alive; an exception escaping the
                        // consumer would go to the error handler and end the stream.
                        try {
                            switch (e.first) {
                                case 0: {

                                    listener.onTitleChanged((String) e.second);
                                    break;
                                }

                                case 1: {

                                    listener.onSubtitleChanged((String) e.second);
                                    break;
                                }

                                case 2: {

                                    listener.onRoomInfoChanged();
                                    break;
                                }

                                case 3: {

                                    // The boxed Boolean is unboxed by the cast; this only works
                                    // for code 3, whose value is always set from a boolean.
                                    listener.onBlockStateChanged((boolean) e.second);
                                    break;
                                }

                                case 4: {

                                    listener.onThemeChanged((String) e.second);
                                    break;
                                }
                            }
                        } catch (Exception ex) {

                            Log.error("Error notifying Room Changes! ", ex);
                        }
                    }, (e) -> {

                        Log.error("Error notifying Room Changes! ", e);
                    });

    }
}

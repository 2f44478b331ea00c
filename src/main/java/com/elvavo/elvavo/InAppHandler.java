/*
 * Turns clicks on in-app links into screen changes inside MainActivity. The static init creates
 * one shared handler. That handler subscribes to a subject carrying store pack detail queries and
 * registers itself as the ElvavoURLSpan listener. A click with a single segment and no target or
 * queries goes through openPage to a fixed screen. Otherwise segments are matched to ClickedPage
 * constants, and the first one that has a fragment class decides what happens. Pack detail queries
 * travel through the subject so repeats are throttled before navigation, and release disposes that
 * subscription and drops the activity.
 */
package com.elvavo.elvavo;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elvavo.Log;
import com.elvavo.json.IElvavoURLSpanResponder;
import com.elvavo.json.ElvavoURLSpan;
import com.elvavo.elvavo.maaiipath.ClickedPage;
import com.elvavo.elvavo.maaiipath.IElvavoPath;
import com.elvavo.elvavo.main.FragmentInfo;
import com.elvavo.elvavo.main.FragmentNavigationManager.FragmentProcessor;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.store.preview.StorePackStandAloneFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Handles ElvavoURLSpan clicks by navigating within MainActivity. One shared instance is created by
 * init and cleared by release.
 */
public class InAppHandler implements IElvavoURLSpanResponder {
    private static final String TAG = InAppHandler.class.getSimpleName();
    /**
     * Set only by init while still null and cleared by release, so a second init before release
     * keeps the first handler and its activity.
     */
    private static InAppHandler instance;
    private MainActivity activity;
    /**
     * Carries query maps from onClickElvavoURL to the subscription made in subscribeStoreDetail.
     */
    private PublishSubject<Map<String, String>> subject;
    private Disposable disposable;

    /**
     * The subscription is made before the handler is registered as listener, and a PublishSubject
     * delivers nothing to subscribers that join later, so every click reaches a subject that
     * already has its subscriber.
     */
    public InAppHandler(MainActivity activity) {
        this.activity = activity;

        subject = PublishSubject.create();

        disposable = subscribeStoreDetail();
        ElvavoURLSpan.setListFragmentListener(this);
    }

    /**
     * Calls made while an instance exists are ignored, even with a different activity; release
     * must run first to bind a new one.
     */
    public static void init(MainActivity activity) {
        if (instance == null) {
            instance = new InAppHandler(activity);
        }
    }

    /**
     * With no instance this does nothing; afterwards init can create a new handler.
     */
    public static void release() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    // Opens the store pack detail page for the queries emitted through the subject.
    private Disposable subscribeStoreDetail() {
        // Queries within 200 ms of the last one are dropped; each remaining map opens the
        // stand-alone pack detail page, with arguments built from that map.
        return subject.throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(bundle -> {
            // The processor hands the new fragment arguments built from this emission's map.
            activity.getNavigationManager()
                    .beginTransaction()
                    .replace(FragmentInfo.STORE_PACK_STAND_ALONE_ITEM_DETAIL)
                    .setFragmentProcessor((fragment, info) -> {
                        fragment.setArguments(StorePackStandAloneFragment.buildArguments(bundle));
                    }).commit();
        });
    }

    /**
     * Only the subscription is stopped; the subject stays, and later onNext calls reach no
     * subscriber.
     */
    private void dispose() {
        activity = null;
        if (disposable != null) disposable.dispose();
        disposable = null;
    }

    /**
     * url must match a ClickedPage constant name exactly; valueOf throws IllegalArgumentException
     * for any other string, and the exception goes to the caller. Unlike the segment loop, the
     * name is not lower-cased, so "Store" throws while "store" opens FragmentInfo.STORE.
     */
    public void openPage(String url) {
        FragmentInfo fragmentInfo = null;
        ClickedPage page = ClickedPage.valueOf(url);

        switch (page) {
            case account:
                fragmentInfo = FragmentInfo.PROFILE;
                break;
            case setting:
                fragmentInfo = FragmentInfo.SETTING;
                break;
            case call_history:
                fragmentInfo = FragmentInfo.CALLS;
                break;
            case contacts:
                fragmentInfo = FragmentInfo.CONTACTS;
                break;
            case find_friends:
                fragmentInfo = FragmentInfo.FIND_FRIENDS;
                break;
            case keypad:
                fragmentInfo = FragmentInfo.DIAL_PAD;
                break;
            case chats:
                fragmentInfo = FragmentInfo.CHATS;
                break;
            case store:
                fragmentInfo = FragmentInfo.STORE;
                break;
        }

        // Only the eight cases above lead to navigation; any other page leaves fragmentInfo null
        // and nothing changes.
        if (fragmentInfo != null) {
            activity.getNavigationManager()
                    .beginTransaction()
                    .replace(fragmentInfo)
                    .commit();
        }
    }

    /**
     * Example: segments [chats] with an empty target and no queries takes the openPage path and
     * shows CHATS.
     */
    @Override
    public void onClickElvavoURL(final String target, final Map<String, String> queries, List<String> segments) {
        try {
            if (segments.size() == 1 && TextUtils.isEmpty(target) && queries.isEmpty()) {
                openPage(segments.get(0));
                return;
            }

            // Segments are tried in order. Those whose page has no fragment class are skipped, and
            // the first one with a fragment class ends the method at the return below, whether or
            // not it navigated.
            for (int i = 0; i < segments.size(); i++) {
                // Lower-cased because the constant names are lower case, so "Chats" still matches
                // chats.
                String screen = segments.get(i).toLowerCase();
                ClickedPage page = ClickedPage.valueOf(screen);
                Class<? extends Fragment> clazz = page.getFragmentClass();

                if (clazz != null) {
                    FragmentInfo info = FragmentInfo.findByFragmentClass(clazz);

                    // findByFragmentClass may return null; the click then does nothing but still
                    // returns.
                    if (info != null) {
                        // If this single-instance fragment is already showing, its path is reset
                        // instead of pushing it again. Otherwise the new fragment receives target
                        // and queries. Both branches cast to IElvavoPath, so such fragments must
                        // implement it.
                        if (info.isSingleInstance()) {
                            Fragment f = activity.getCurrentFragment();
                            if (info.getClazz().isInstance(f)) {
                                final IElvavoPath path = (IElvavoPath) f;
                                path.reset();
                                activity.showDrawerContent(1);
                            } else {
                                activity.getNavigationManager()
                                        .beginTransaction()
                                        .replace(info)
                                        .setFragmentProcessor(new FragmentProcessor() {
                                            @Override
                                            public void onFragmentChanged(Fragment fragment, FragmentInfo info) {
                                                // The final parameters captured here are read when
                                                // the processor runs, giving the new fragment the
                                                // click's target as its path and the queries as its
                                                // path map.
                                                final IElvavoPath path = (IElvavoPath) fragment;
                                                path.setPath(target);
                                                path.setPaths(queries);
                                            }
                                        }).commit();
                            }
                            return;
                        } else {
                            // Fragments that are neither single-instance nor the pack detail page
                            // are ignored.
                            if (info == FragmentInfo.STORE_PACK_STAND_ALONE_ITEM_DETAIL) {
                                subject.onNext(queries);
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure, including unknown segment names and failed IElvavoPath casts, is only
            // logged at debug.
            Log.debug(TAG, "Handle ElvavoPath error. " + segments.toString());
        }
    }
}

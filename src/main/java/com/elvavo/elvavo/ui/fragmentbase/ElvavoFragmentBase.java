package com.elvavo.elvavo.ui.fragmentbase;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elvavo.connect.IElvavoConnect;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.ApplicationClass$IElvavoConnectListener;
import com.elvavo.elvavo.utils.analytics.trackedclasses.TrackedFragment;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens shown in the main content area. While resumed it listens to the client
 * connection: onElvavoServiceResume when it resumes with a client, onConnected / onConnectionLost
 * when the connection comes and goes. MainActivity calls onFragmentReady when the fragment becomes
 * the centre content, and the drawer callbacks (IDrawerAnimationCallbacks, through
 * ElvavoFragmentDelegate) while the drawer moves.
 */
public abstract class ElvavoFragmentBase extends TrackedFragment {

    private final List<Runnable> pendingWhenConnected = new ArrayList<>();

    private final ApplicationClass$IElvavoConnectListener connectListener = new ApplicationClass$IElvavoConnectListener() {
        @Override
        public void onServiceCreated() {
        }

        @Override
        public void onServiceConnected(final IElvavoConnect connect) {
            // Connect callbacks come from the client's threads; the hooks touch views.
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        runPending();
                        onConnected(connect);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected() {
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        onConnectionLost();
                    }
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        ApplicationClass app = ApplicationClass.getInstance();
        app.addConnectListener(connectListener);
        IElvavoConnect connect = app.getElvavoConnect();
        if (connect != null) {
            onElvavoServiceResume(connect);
        }
        if (isConnected()) {
            runPending();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ApplicationClass.getInstance().removeConnectListener(connectListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (pendingWhenConnected) {
            pendingWhenConnected.clear();
        }
    }

    /* hooks for subclasses */

    /** The fragment resumed while a client exists (connected or not). */
    public void onElvavoServiceResume(IElvavoConnect connect) {
    }

    /** The client connected (or reconnected) while this fragment is resumed. */
    public void onConnected(IElvavoConnect connect) {
    }

    /** The client lost its connection while this fragment is resumed. */
    public void onConnectionLost() {
    }

    /** The fragment became the centre content of the main screen. */
    public void onFragmentReady() {
    }

    /**
     * The enter transition of this fragment ended (animation is null when it had none). Screens
     * that start heavy work only once they are fully shown do it here.
     */
    public boolean onAnimationFinished(Animation animation, int transit) {
        return true;
    }

    @Override
    public Animation onCreateAnimation(final int transit, boolean enter, int nextAnim) {
        if (!enter) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        Animation animation = nextAnim != 0 ? AnimationUtils.loadAnimation(getActivity(), nextAnim) : null;
        if (animation == null) {
            // No enter animation: the fragment is shown once the transaction has run.
            ElvavoServiceExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        onAnimationFinished(null, transit);
                    }
                }
            });
            return null;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (isAdded()) {
                    onAnimationFinished(a, transit);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        return animation;
    }

    /* helpers */

    public boolean isConnected() {
        return ApplicationClass.getInstance().isServerConnected();
    }

    /**
     * Runs the action now when the client is connected, else once it connects (dropped if the
     * fragment is destroyed first).
     */
    public void runWhenConnected(Runnable action) {
        if (isConnected()) {
            action.run();
        } else {
            synchronized (pendingWhenConnected) {
                pendingWhenConnected.add(action);
            }
        }
    }

    private void runPending() {
        List<Runnable> actions;
        synchronized (pendingWhenConnected) {
            actions = new ArrayList<>(pendingWhenConnected);
            pendingWhenConnected.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    /**
     * True when this fragment (or the fragment that holds it) is the one shown in the activity's
     * content container and it is not hidden.
     */
    public boolean isCurrentFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded() || isHidden()) {
            return false;
        }
        Fragment top = this;
        while (top.getParentFragment() != null) {
            top = top.getParentFragment();
        }
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container) == top;
    }

    protected boolean isDrawerOpen() {
        FragmentActivity activity = getActivity();
        View drawer = activity != null ? activity.findViewById(R.id.drawer_layout) : null;
        return drawer instanceof DrawerLayout && ((DrawerLayout) drawer).isDrawerOpen(GravityCompat.START);
    }

    /**
     * The fragment's options go into the action bar only while it is the current content and the
     * drawer is closed.
     */
    public boolean shouldDisplayOptionsMenu() {
        return isCurrentFragment() && !isDrawerOpen();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }
}

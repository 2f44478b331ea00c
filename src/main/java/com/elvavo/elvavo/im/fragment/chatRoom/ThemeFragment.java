/*
 * A fragment base that loads a chat-room theme asset and shares each download's result among
 * fragments. Each fragment owns one ThemeListener, which holds the fragment weakly, and registers
 * it under a key in a static map. loadTheme skips duplicate in-flight requests by tracking assetId
 * plus listKey, then calls AssetUtils.fetchTheme. When that fetch finishes or fails, the result
 * goes to every listener registered under listKey. Those listeners store the theme and call the
 * subclass's onThemeUpdated, and displayChatRoomBackground draws the theme's chat-room background
 * or a default drawable.
 */
package com.elvavo.elvavo.im.fragment.chatRoom;

import android.widget.ImageView;

import com.elvavo.Log;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.utils.asset.AssetUtils;
import com.elvavo.elvavo.utils.asset.IAssetDownloadListener;
import com.elvavo.elvavo.utils.asset.Theme;
import com.elvavo.elvavo.utils.asset.Theme.ThemeDrawableKey;
import com.elvavo.elvavo.utils.image.ImageHolder;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ThemeFragment extends ElvavoFragmentBase {
    /**
     * Holds the fragment through a WeakReference so the static listener lists do not keep a
     * destroyed fragment alive. Callbacks arriving after release only log a warning and return.
     */
    public static class ThemeListener implements IAssetDownloadListener<Theme> {

        public final WeakReference<ThemeFragment> fragmentRef;

        public ThemeListener(ThemeFragment themeFragment) {
            fragmentRef = new WeakReference<ThemeFragment>(themeFragment);
        }

        @Override
        public void transferStarted(String assetId, long maxBytes) {
        }

        @Override
        public void transferProgress(long bytesTransferred) {
        }

        @Override
        public void transferFinished(Theme value) {
            Log.info(logTag, "transferFinished " + value);

            final ThemeFragment themeFragment = fragmentRef.get();
            if (themeFragment == null) {
                Log.warn(logTag, "ChatRoomFragment has been released");
                return;
            }

            // Checked before overwriting, so the options menu is invalidated only when the first
            // theme arrives; later updates only call onThemeUpdated.
            final boolean themeAlreadyFound = themeFragment.theme != null;

            // Stored even if the fragment is not added, so getTheme returns it later although no
            // UI update runs now.
            themeFragment.theme = value;

            if (!themeFragment.isAdded()) {
                return;
            }

            if (!themeAlreadyFound) {
                themeFragment.getActivity().invalidateOptionsMenu();
            }

            themeFragment.onThemeUpdated();
        }

        @Override
        public void transferFailed(int errCode, String assetId) {
            Log.error(logTag, "transferFailed assetId=" + assetId);

            final ThemeFragment themeFragment = fragmentRef.get();
            if (themeFragment == null) {
                Log.warn(logTag, "ChatRoomFragment has been released");
                return;
            }

            if (!themeFragment.isAdded()) {
                return;
            }

            // On failure the stored theme is left as it was, but onThemeUpdated still runs so the
            // subclass can redraw with the current or default look.
            themeFragment.onThemeUpdated();
        }
    }

    static final String logTag = "ThemeFragment";

    /**
     * Keyed by the id given to registerListener, which loadTheme looks up as listKey. The values
     * are plain ArrayLists held in the concurrent map.
     */
    static final Map<String, List<ThemeListener>> listenersByAssetId = new ConcurrentHashMap<String, List<ThemeListener>>();
    /**
     * Entries are assetId and listKey concatenated, e.g. "t1" and "room" give "t1room"; a null
     * listKey gives "t1null".
     */
    static final List<String> pendingDownloads = new CopyOnWriteArrayList<String>();

    /**
     * One listener per fragment instance; ThemeListener keeps Object identity equality, so the
     * contains check in registerListener stops the same fragment from being added twice.
     */
    private ThemeListener listener = new ThemeListener(this);
    Theme theme = null;

    protected final void registerListener(final String assetId) {
        if (assetId == null) {
            return;
        }

        List<ThemeListener> listeners = listenersByAssetId.get(assetId);
        if (listeners == null) {
            listeners = new ArrayList<ThemeListener>();
            listenersByAssetId.put(assetId, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    protected final void unregisterListener(final String assetId) {
        if (assetId == null) {
            return;
        }

        List<ThemeListener> listeners = listenersByAssetId.get(assetId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    protected boolean loadTheme(final String assetId, final String listKey) {
        final String pendingKey = assetId + listKey;
        // A pair already in flight returns false without fetching; that caller gets the result
        // through its registered listener instead.
        if (pendingDownloads.contains(pendingKey)) {
            return false;
        }

        // The key is added before the null check, so a null listKey returns false and leaves the
        // key in place; later calls with the same assetId and a null listKey then return false at
        // the first check.
        pendingDownloads.add(pendingKey);
        if (listKey == null) {
            return false;
        }

        // Returns whatever fetchTheme returns. Each callback first removes the pending key, which
        // lets a later call fetch again, and then notifies the listeners under listKey rather than
        // under assetId.
        return AssetUtils.fetchTheme(assetId, new IAssetDownloadListener<Theme>() {
            @Override
            public void transferFinished(Theme value) {
                pendingDownloads.remove(pendingKey);

                final List<ThemeListener> allListeners = listenersByAssetId.get(listKey);
                if (allListeners != null) {
                    for (ThemeListener listener : allListeners) {
                        listener.transferFinished(value);
                    }
                }
            }

            @Override
            public void transferStarted(String assetId, long maxBytes) {
            }

            @Override
            public void transferProgress(long bytesTransferred) {
            }

            @Override
            public void transferFailed(int errCode, String assetId) {
                pendingDownloads.remove(pendingKey);

                final List<ThemeListener> allListeners = listenersByAssetId.get(listKey);
                if (allListeners != null) {
                    for (ThemeListener listener : allListeners) {
                        listener.transferFailed(errCode, assetId);
                    }
                }
            }
        });
    }

    /**
     * Runs loadTheme on ElvavoServiceExecutor and discards its boolean result.
     */
    protected void loadThemeInBackground(final String assetId, final String listKey) {
        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThemeFragment.this.loadTheme(assetId, listKey);
            }
        });
    }

    protected abstract void onThemeUpdated();

    protected void displayChatRoomBackground(ImageView bg, BitmapDisplayer displayer) {
        Theme theme = getTheme();
        // With no theme the URI is null, and showImageForEmptyUri then shows the default
        // background.
        String bgUrl = theme == null ? null : theme.getDrawableUri(ThemeDrawableKey.chatroom_bg);

        ImageHolder imageHolder = new ImageHolder();
        imageHolder.iconResId = R.drawable.default_chatroom_bg;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_chatroom_bg)
                .showImageOnFail(R.drawable.default_chatroom_bg)
                .showImageOnLoading(R.drawable.default_chatroom_bg)
                .showImageOnLoading(R.drawable.default_chatroom_bg);
        // A null displayer keeps the image loader's default display behaviour.
        if (displayer != null) {
            builder.displayer(displayer);
        }
        ImageLoader.getInstance().displayImage(bgUrl, bg, builder.build());
    }

    protected Theme getTheme() {
        return theme;
    }
}

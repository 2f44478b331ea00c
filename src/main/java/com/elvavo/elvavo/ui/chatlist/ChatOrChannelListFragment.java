package com.elvavo.elvavo.ui.chatlist;

import android.text.TextUtils;

import com.elvavo.elvavo.ui.search.InsidePagerSearchableFragment;

/**
 * A page of ChatsAndChannelsPagerFragment: the chat list or the channel list. The pager's search
 * reaches a page as setSearchMode (search opened or closed) and onSearchQuery (the text typed);
 * clearing the text shows the whole list again through onSearchCleared.
 */
public abstract class ChatOrChannelListFragment extends InsidePagerSearchableFragment {

    @Override
    public void onResume() {
        super.onResume();
        // A page that came back empty (for example a load that ran while the client was not
        // ready) tries again when it is shown.
        if (!isSearchActive() && isListEmpty()) {
            reloadChats();
        }
    }

    @Override
    protected final void onSearchStateChanged(boolean isActive) {
        setSearchMode(isActive);
    }

    @Override
    protected final void onSearchQueryChanged(String query) {
        if (TextUtils.isEmpty(query)) {
            onSearchCleared();
        } else {
            onSearchQuery(query);
        }
    }

    /** Search was opened (true) or closed (false) on the pager. */
    public abstract void setSearchMode(boolean mode);

    /** The search text changed to a non-empty query. */
    public abstract void onSearchQuery(String query);

    /** The search text was cleared; by default every item matches the empty query. */
    public void onSearchCleared() {
        onSearchQuery("");
    }

    /** True when the list shows no item (or has no view). */
    protected abstract boolean isListEmpty();

    /**
     * Loads the list again. Pages whose data source reloads itself on change (the channel list)
     * keep this default.
     */
    public void reloadChats() {
    }
}

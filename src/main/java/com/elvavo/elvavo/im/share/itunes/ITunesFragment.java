/*
 * Declares the search query and hint that each searchable pager page subclass must supply.
 */
package com.elvavo.elvavo.im.share.itunes;

import com.elvavo.elvavo.ui.search.InsidePagerSearchableFragment;

public abstract class ITunesFragment extends InsidePagerSearchableFragment {
    protected abstract String getSearchQuery();

    protected abstract String getSearchHint();
}

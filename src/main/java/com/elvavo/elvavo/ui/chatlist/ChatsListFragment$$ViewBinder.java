/*
 * Binds the three view fields of ChatsListFragment from an inflated layout and clears them again
 * on unbind. bind() looks up each view by its resource id through the Finder and casts it to the
 * field's type where that type is narrower than View. It then returns an InnerUnbinder that holds
 * the target.
 */
package com.elvavo.elvavo.ui.chatlist;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welvetra.wispiapp.R;

public class ChatsListFragment$$ViewBinder<T extends ChatsListFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The string passed with each id names the target field, so ButterKnife can report which
    // binding failed.
    target.mChatList = finder.castView(finder.findRequiredView(source, R.id.chat_list, "field 'mChatList'"), R.id.chat_list, "field 'mChatList'");
    target.mNoResultsLayout = finder.findRequiredView(source, R.id.no_chats_dialog, "field 'mNoResultsLayout'");
    target.mSearchResultEmpty = finder.castView(finder.findRequiredView(source, R.id.search_result_empty, "field 'mSearchResultEmpty'"), R.id.search_result_empty, "field 'mSearchResultEmpty'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ChatsListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks a finished unbind, so a second unbind() throws instead of passing
      // silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Nulls exactly the fields that bind() set, so the fragment keeps no view references after
     * unbind.
     */
    protected void clearViews(T target) {
      target.mChatList = null;
      target.mNoResultsLayout = null;
      target.mSearchResultEmpty = null;
    }
  }
}

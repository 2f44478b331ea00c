/*
 * Assigns the six view fields of a ChannelsListFragment from a view hierarchy and returns an
 * Unbinder that clears them later. bind looks up each id through the Finder as a required view,
 * passing a field description for error messages, and casts it when the field type is narrower
 * than View. The unbinder keeps the target until unbind nulls the same fields and drops its
 * reference.
 */
package com.elvavo.elvavo.ui.chatlist;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.welvetra.wispiapp.R;

public class ChannelsListFragment$$ViewBinder<T extends ChannelsListFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any field is assigned; createUnbinder is protected so a
    // subclass can supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // castView checks the found view against the field type and uses the id and field text to
    // describe a mismatch.
    target.mChannelList = (RecyclerView) finder.castView(finder.findRequiredView(source, R.id.chat_list, "field 'mChannelList'"), R.id.chat_list, "field 'mChannelList'");
    target.mProgressBar = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mNoResultsLayout = finder.findRequiredView(source, R.id.no_chats_dialog, "field 'mNoResultsLayout'");
    // This id comes from a separate library resource class, not the app's own R.
    target.mNoResultsImageView = (ImageView) finder.castView(finder.findRequiredView(source, com.zalnomex.core.R.id.image, "field 'mNoResultsImageView'"), com.zalnomex.core.R.id.image, "field 'mNoResultsImageView'");
    target.mNoResultsTitleTextView = (TextView) finder.castView(finder.findRequiredView(source, R.id.main_text, "field 'mNoResultsTitleTextView'"), R.id.main_text, "field 'mNoResultsTitleTextView'");
    target.mNoResultsDescTextView = (TextView) finder.castView(finder.findRequiredView(source, R.id.empty_items_text, "field 'mNoResultsDescTextView'"), R.id.empty_items_text, "field 'mNoResultsDescTextView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ChannelsListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call throws instead of clearing the
      // fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindFields(target);
      target = null;
    }

    protected void unbindFields(T target) {
      target.mChannelList = null;
      target.mProgressBar = null;
      target.mNoResultsLayout = null;
      target.mNoResultsImageView = null;
      target.mNoResultsTitleTextView = null;
      target.mNoResultsDescTextView = null;
    }
  }
}

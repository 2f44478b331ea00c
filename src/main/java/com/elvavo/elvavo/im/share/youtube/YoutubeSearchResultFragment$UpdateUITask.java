package com.elvavo.elvavo.im.share.youtube;

import android.os.AsyncTask;

import com.elvavo.Log;
import com.elvavo.elvavo.im.share.utility.YoutubeUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Waits for all detail responses of a page in the background. It then converts the snippets to
 * items and binds or appends them on the UI thread.
 */
class YoutubeSearchResultFragment$UpdateUITask extends AsyncTask<Void, Void, Void> {
 final YoutubeSearchResultFragment fragment;

 YoutubeSearchResultFragment$UpdateUITask(YoutubeSearchResultFragment fragment) {
  this.fragment = fragment;
 }
 @Override
 protected Void doInBackground(Void[] params) {
  return awaitAndParse(params);
 }
 @Override
 protected void onPostExecute(Void aVoid) {
  updateUi(aVoid);
 }

 protected Void awaitAndParse(Void[] voids) {
  try {
   if (this.fragment.detailLatch != null) {
    this.fragment.detailLatch.await();
    // Items are built only after every snippet had its chance to receive details.
    this.fragment.items = YoutubeUtils.toYoutubeItems(this.fragment.snippets);
   }
  } catch (JSONException | InterruptedException e) {
   Log.error(YoutubeSearchResultFragment.logTag, "Error on parsing YouTube snippets to items", e);
   // On failure an empty list is used, so updateUi still runs with non-null items.
   this.fragment.items = new ArrayList();
  }
  return null;
 }
 protected void updateUi(Void aVoid) {
  this.fragment.hideLoading();
  this.fragment.runningTasks.clear();

  // The first page creates the adapter, and later pages append to it.
  if (this.fragment.getListAdapter() == null) {
   this.fragment.bindAdapter();
  } else
   ((YoutubeListAdapter)this.fragment.getListAdapter()).addItems(this.fragment.items);
 }
}

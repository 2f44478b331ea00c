/*
 * Lists the items of one store category, chosen by the argument set in `newInstance`. Loading
 * starts from `onResume` or a drawer close while visible: `loadItems` asks the storefront manager,
 * which answers through `onQueryFinished` or `onQueryError`. Those callbacks fill the adapter or
 * show the error dialog on the main thread. From `onCreate` to `onDestroy` the fragment is also
 * registered with `StoreRequestWrapper`, whose download and purchase callbacks refresh the
 * matching row or the whole list. Tapping a row's button starts a purchase or download, and
 * tapping a non-consumable row opens its pack page.
 */
package com.elvavo.elvavo.store.category;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.store.dto.ServerItem;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.store.preview.StorePackFragment;
import com.elvavo.elvavo.store.purchase.IStorePurchaseListener;
import com.elvavo.elvavo.store.purchase.StoreRequestWrapper;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentBase;
import com.elvavo.elvavo.ui.fragmentbase.ElvavoFragmentDelegate.IDrawerAnimationCallbacks;
import com.elvavo.elvavo.widget.recycleview.AbsRecyclerViewAdapter.OnItemClickListener;
import com.elvavo.store.IElvavoStoreQueryFinishedListener;
import com.elvavo.store.ElvavoStorefrontManager;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;
import java.util.Map;

public class StoreCategoryListFragment extends ElvavoFragmentBase
      implements IStorePurchaseListener, IDrawerAnimationCallbacks, OnItemClickListener, IElvavoStoreQueryFinishedListener<List<ServerItem>> {

      /**
       * Read from the arguments in `onCreate`, which throws rather than leave it null.
       */
      private StoreCategoryType categoryType;
      /**
       * Built once on first error and reused, so repeated errors show at most one dialog at a
       * time.
       */
      private AlertDialog errorDialog;
      /**
       * Both are created in `onCreateView` and used by the posted runnables; they are null before
       * the view exists.
       */
      StoreCategoryAdapter adapter;
      View loadingBar;

      public static StoreCategoryListFragment newInstance(StoreCategoryType type) {
            StoreCategoryListFragment fragment = new StoreCategoryListFragment();
            Bundle bundle = new Bundle();
            // The key must match the one read in `onCreate`.
            bundle.putSerializable("category_type", type);
            fragment.setArguments(bundle);
            return fragment;
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arguments = this.getArguments();
            // A fragment built without `newInstance` has no arguments and fails here.
            if(arguments == null) {
                  throw new IllegalArgumentException("bundle is null");
            } else {
                  this.categoryType = (StoreCategoryType)arguments.getSerializable("category_type");
                  if(this.categoryType == null) {
                        throw new IllegalArgumentException("CATEGORY_TYPE is null");
                  } else {
                        // Paired with `removeListener` in `onDestroy`, so callbacks arrive for the
                        // whole fragment lifetime.
                        StoreRequestWrapper.getInstance().addListener(this);
                  }
            }
      }

      @Override
      public void onDestroy() {
            super.onDestroy();
            StoreRequestWrapper.getInstance().removeListener(this);
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.store_category_list_fragment, container, false);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.store_category_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            this.adapter = new StoreCategoryAdapter();
            this.adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(this.adapter);
            this.loadingBar = view.findViewById(R.id.store_category_loading_bar);
            return view;
      }

      @Override
      public void onQueryFinished(final List<ServerItem> items) {
            // Results that arrive while the fragment is not visible are dropped; the next
            // `onResume` or drawer close queries again. Visibility is checked on the calling
            // thread, before posting.
            if(this.isVisible()) {
                  ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        public void run() {
                              StoreCategoryListFragment.this.loadingBar.setVisibility(View.GONE);
                              // Handing over the list and then calling `notifyDataSetChanged`
                              // rebinds every row, and each rebind reruns its busy check.
                              StoreCategoryListFragment.this.adapter.setItems(items);
                              StoreCategoryListFragment.this.adapter.notifyDataSetChanged();
                        }
                  });
            }

      }

      @Override
      public void onQueryError(ElvavoIQ iq) {
            if(this.isVisible()) {
                  ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        public void run() {
                              StoreCategoryListFragment.this.loadingBar.setVisibility(View.GONE);
                              StoreCategoryListFragment.this.showErrorDialog();
                        }
                  });
            }

      }

      protected void loadItems() {
            ElvavoStorefrontManager storefrontManager = ApplicationClass.getInstance().getStorefrontManager();
            // Without a storefront manager nothing is requested and the loading bar is left as it
            // is.
            if (storefrontManager == null) {
                  return;
            }
            // The category identifier keys the request, this fragment receives the answer, and the
            // cache period comes from `StoreRequestWrapper` for the current activity.
            storefrontManager.getItems(this.categoryType.getIdentifier(), 0, 999, StoreCategoryListFragment.this, StoreRequestWrapper.getInstance().getCachePeriod(StoreCategoryListFragment.this.getActivity()));
      }

      @Override
      public void onItemClick(View view, int position) {
            ServerItem item = this.adapter.getItem(position);
            switch(view.getId()) {
                  case R.id.store_item_add:
                        // Offline taps show the no-network dialog and leave the button enabled, so
                        // the user can retry.
                        if(!ElvavoNetworkUtil.isNetworkConnected()) {
                              ElvavoDialogFactory.getInstance().createDefaultNoNetworkDialog(this.getActivity()).show();
                              return;
                        }

                        // Disabled at once so a second tap can't start another request before the
                        // row rebinds.
                        view.setEnabled(false);
                        if(item.isConsumable()) {
                              StoreRequestWrapper.getInstance().purchaseItem(item, this.getActivity());
                        } else {
                              StoreRequestWrapper.getInstance().downloadItem(item);
                        }
                        break;
                  // Row taps on consumable items do nothing; only non-consumables have a pack
                  // page.
                  default:
                        if(!item.isConsumable()) {
                              StorePackFragment packFragment = StorePackFragment.newInstance(item);
                              ((MainActivity) this.getActivity()).getNavigationManager().beginTransaction().replace(packFragment).commit();
                        }
            }

      }

      /**
       * Progress is ignored; the row shows a plain loading view, not a percentage.
       */
      @Override
      public void onProgress(long progress) {
      }

      @Override
      public void onStart(String identifier, long size) {
            // Start of a download rebinds the matching row, so it moves to its loading or loaded
            // state.
            this.refreshItem(identifier);
      }

      @Override
      public void onComplete(int code, String message, String identifier, Map<String, String> extras) {
            // Completion rebinds the matching row the same way, so it reflects the finished state.
            this.refreshItem(identifier);
      }

      @Override
      public void onError(int code, String identifier) {
            // The row is rebound first so its button state is rechecked, then the shared error
            // dialog is shown.
            this.refreshItem(identifier);
            this.postToMain(new Runnable() {
                  public void run() {
                        StoreCategoryListFragment.this.showErrorDialog();
                  }
            });
      }

      final void showErrorDialog() {
            // Shows nothing if the dialog is already up. It is built lazily with the activity
            // current at the first error.
            if(this.errorDialog == null || !this.errorDialog.isShowing()) {
                  if(this.errorDialog == null) {
                        this.errorDialog = ElvavoDialogFactory.getInstance().buildFromResIds(this.getActivity(), R.string.ERROR, R.string.error_generic).create();
                  }

                  this.errorDialog.show();
            }
      }

      @Override
      public void onPurchaseFinished(Boolean success, String message, String identifier) {
            // Purchases may change several rows, so the whole list is rebound rather than one
            // item.
            if(this.isVisible()) {
                  this.refreshList();
            }
      }

      @Override
      public void onItemPurchased(ServerItem item) {
            this.refreshList();
      }

      @Override
      public void onPurchasesComplete() {
      }

      @Override
      public void onResume() {
            super.onResume();
            // Shown with the drawer closed (back from a pack, or the page made after the drawer
            // closed over the store): the items load now, as they do when the drawer closes.
            if (!((MainActivity) this.getActivity()).isDrawerOpen(GravityCompat.START)) {
                  this.onDrawerClosed();
            }
      }

      @Override
      public void onDrawerClosed() {
            // Only a visible fragment loads, so pages behind the current one don't query when the
            // drawer closes.
            if(this.isVisible()) {
                  this.loadItems();
            }

      }

      @Override
      public void prepareDrawerClose() {
      }

      /**
       * Finds the row whose identifier best matches the callback's identifier and rebinds only
       * that row. An empty identifier, or no match, falls back to `refreshList`. On equal lengths
       * the strict `>` keeps the earlier row: for "pack_7", items "pack" and "pack_7" give a match
       * at the second, while two 4-char matches keep the first.
       */
      private void refreshItem(String identifier) {
            if(!TextUtils.isEmpty(identifier)) {
                  int match = -1;
                  for(int i = 0; i < this.adapter.getItemCount(); ++i)  {
                        // Substring match: the item with the longest identifier that appears in
                        // the given one wins, so "abc_2" is preferred over "abc" for "abc_2".
                        String itemIdentifier = this.adapter.getItem(i).getIdentifier();
                        if(identifier.contains(itemIdentifier) && (match < 0 || itemIdentifier.length() > this.adapter.getItem(match).getIdentifier().length())) {
                              match = i;
                        }
                  }
                  if(match >= 0) {
                        // Copied to a final local so the posted runnable can capture it.
                        final int j = match;
                        this.postToMain(new Runnable() {
                              public void run() {
                                    StoreCategoryListFragment.this.adapter.notifyItemChanged(j);
                              }
                        });
                        return;
                  }
            }

            this.refreshList();
      }

      private void refreshList() {
            // When hidden, no rebind happens; the next load rebinds everything anyway.
            if (this.isVisible()) {
                  ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        public void run() {
                              StoreCategoryListFragment.this.adapter.notifyDataSetChanged();
                        }
                  });
            }
      }

      private void postToMain(Runnable runnable) {
            ElvavoServiceExecutor.postToMainThread(runnable);
      }
}

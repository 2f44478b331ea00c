/*
 * Fetches one user's admin setting item for the channel given at construction and reports it to
 * the view only through posted runnables. execute first asks findAdminItem, then calls
 * loadAdminItem unless the model reports the user as cached or pending. It reports not-found when
 * the last lookup it performed yielded nothing.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase;

import com.elvavo.elvavo.ui.channel.channelsettings.admin.AdminSettingItem;
import com.elvavo.elvavo.utils.usecase.Interactor;
import com.elvavo.elvavo.utils.usecase.Interactor.Schedulers;

/**
 * Loads the admin item of a user for displaying
 */
public class GetAdminItemUseCase extends Interactor<GetAdminItemUseCase.View, GetAdminItemUseCase.Model, String> {
    /**
     * Fixed per instance and sent with every model lookup, while the user id arrives as execute's
     * input.
     */
    private String channelId;

    public GetAdminItemUseCase(String channelId, View view, Model model, Schedulers schedulers) {
        super(view, model, schedulers);
        this.channelId = channelId;
    }

    @Override
    protected void execute(String userId) {
        // The loading flag is raised before any model call, and each later branch lowers it right
        // before posting its result.
        postLoading(userId, true);

        AdminSettingItem item;
        item = model.findAdminItem(userId, channelId);

        // A found item is shown at once, but execution goes on, so a load can still follow.
        if (item != null) {
            postLoading(userId, false);
            postItem(userId, item);
        }

        // Load the item unless it is cached or already pending
        if (!(model.isItemCached(userId) || model.isItemPending(userId))) {
            // The load result replaces item, so once a load runs, the final check depends on it
            // alone. If both find and load return items, the view receives loading-off and
            // showAdminItem twice.
            item = model.loadAdminItem(userId, channelId);
            if (item != null) {
                postLoading(userId, false);
                postItem(userId, item);
            }
        }

        // For example, if find returns null and isItemCached is true, no load runs, item stays
        // null and not-found is posted.
        if (item == null) {
            postLoading(userId, false);
            postNotFound(userId);
        }
    }

    private void postNotFound(final String userId) {
        post(new Runnable() {
            @Override
            public void run() {
                getView().showItemNotFound(userId);
            }
        });
    }

    private void postLoading(final String userId, final boolean b) {
        post(new Runnable() {
            @Override
            public void run() {
                getView().setItemLoading(userId, b);
            }
        });
    }

    private void postItem(final String userId, final AdminSettingItem item) {
        post(new Runnable() {
            @Override
            public void run() {
                getView().showAdminItem(userId, item);
            }
        });
    }

    public interface View {
        void showAdminItem(String userId, AdminSettingItem item);

        void setItemLoading(String userId, boolean loading);

        void showItemNotFound(String userId);
    }

    public interface Model {
        AdminSettingItem loadAdminItem(String userId, String channelId);

        boolean isItemCached(String userId);

        AdminSettingItem findAdminItem(String userId, String channelId);

        boolean isItemPending(String userId);
    }
}

/*
 * Resolves the stored contact for one user, posting loading state around the lookup. It then posts
 * either the contact or a request to show a fallback name. When the model marks the user as
 * pending, it returns without posting anything.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase;

import com.elvavo.database.DBNativeContact;
import com.elvavo.elvavo.utils.usecase.Interactor;
import com.elvavo.elvavo.utils.usecase.Interactor.Schedulers;

/**
 * Looks up the contact of a user for displaying.
 * When no contact is found, the view is asked to show the user id as the user's name.
 */
public class GetUserInfoUseCase extends Interactor<GetUserInfoUseCase.View, GetUserInfoUseCase.Model, GetUserInfoUseCase.Param> {
    public GetUserInfoUseCase(View view, Model model, Schedulers schedulers) {
        super(view, model, schedulers);
    }

    @Override
    protected void execute(final Param param) {
        // This early return skips even the loading toggle, so the view gets no callback at all for
        // this call.
        if (model.isItemPending(param.userId)) return;
        postLoading(true);
        // contact is final because the anonymous runnables below capture it.
        final DBNativeContact contact = model.findContact(param.userId);
        // Loading off is posted before the result, so the view clears the indicator first and then
        // receives the contact or name.
        postLoading(false);
        if (contact != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    getView().showContact(param.userId, contact);
                }
            });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // The channel id goes along with the user id so the view has both for the
                    // fallback display.
                    getView().showUserName(param.userId, param.channelId);
                }
            });
        }
    }

    private void postLoading(final boolean b) {
        post(new Runnable() {
            @Override
            public void run() {
                getView().setLoading(b);
            }
        });
    }

    /**
     * Bundles both ids because the Interactor accepts a single input value.
     */
    public static class Param {
        public final String userId;
        public final String channelId;

        public Param(String userId, String channelId) {
            this.userId = userId;
            this.channelId = channelId;
        }
    }

    public interface View {
        void showContact(String userId, DBNativeContact contact);

        void showUserName(String userId, String channelId);

        void setLoading(boolean loading);
    }

    public interface Model {
        DBNativeContact findContact(String userId);

        boolean isItemPending(String userId);
    }
}

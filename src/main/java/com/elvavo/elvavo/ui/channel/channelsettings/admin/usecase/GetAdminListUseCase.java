/*
 * Builds a channel's member list with the owner first and the admins after it, then hands that
 * list to the view. execute takes the channel id as input, reads both parts from the model, and
 * posts loading on, loading off and the list in that order.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase;

import com.elvavo.elvavo.utils.usecase.Interactor;
import com.elvavo.elvavo.utils.usecase.Interactor.Schedulers;

/**
 * Loads the owner followed by the admins of a channel
 */
public class GetAdminListUseCase extends Interactor<GetAdminListUseCase.View, GetAdminListUseCase.Model, String> {
    public GetAdminListUseCase(View view, Model model, Schedulers schedulers) {
        super(view, model, schedulers);
    }

    @Override
    protected void execute(String input) {
        postLoading(true);
        String[] adminIds = model.getAdminIds(input);
        String ownerId = model.getOwnerName(input);
        // One extra slot is kept for the owner, so admins {a, b} give {owner, a, b}. getAdminIds
        // must not return null, or reading length throws.
        String[] allIds = new String[adminIds.length + 1];
        allIds[0] = ownerId;
        // The loop starts at 1 and reads one index behind, shifting every admin up past the owner
        // slot.
        for (int i = 1; i < allIds.length; i++) {
            allIds[i] = adminIds[i-1];
        }
        postLoading(false);
        // The channel id is passed back with the list so the view knows which channel it belongs
        // to.
        postAdminList(input, allIds);
    }

    private void postLoading(final boolean b) {
        post(new Runnable() {
            @Override
            public void run() {
                getView().setListLoading(b);
            }
        });
    }

    private void postAdminList(final String channelId, final String[] adminIds) {
        post(new Runnable() {
            @Override
            public void run() {
                getView().showAdminList(channelId, adminIds);
            }
        });
    }

    public interface View {
        void showAdminList(String channelId, String[] adminIds);

        void setListLoading(boolean loading);
    }

    public interface Model {
        String getOwnerName(String channelId);

        String[] getAdminIds(String channelId);
    }
}

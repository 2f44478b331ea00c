/*
 * Removes a user's admin role in a channel and reports progress and outcome to the view. execute
 * posts a removing flag for the user and calls the model's removeAdmin. It then posts one runnable
 * that clears the flag and shows either success or the RemoveAdminException the model threw.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase;

import com.elvavo.elvavo.utils.usecase.Interactor;
import com.elvavo.elvavo.utils.usecase.Interactor.Schedulers;

public class RemoveAdminUseCase extends Interactor<RemoveAdminUseCase.View, RemoveAdminUseCase.Model, RemoveAdminUseCase.Param> {
    public RemoveAdminUseCase(View view, Model model, Schedulers schedulers) {
        super(view, model, schedulers);
    }

    @Override
    protected void execute(final Param param) {
        post(new Runnable() {
            @Override
            public void run() {
                // The user id goes with the flag so the view can mark which entry is being
                // removed.
                getView().setRemoving(true, param.userId);
            }
        });

        try {
            model.removeAdmin(param.userId, param.channelId);
            post(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag and showing the result share one runnable, so they run
                    // together, in this order.
                    getView().setRemoving(false, param.userId);
                    getView().showAdminRemoved(param.userId);
                }
            });
        } catch (final RemoveAdminException error) {
            // Only RemoveAdminException is handled. Any unchecked exception leaves execute without
            // posting a runnable that clears the flag.
            post(new Runnable() {
                @Override
                public void run() {
                    getView().setRemoving(false, param.userId);
                    getView().showRemoveError(error, param.userId);
                }
            });
        }
    }

    public static class Param {
        public final String channelId;
        public final String userId;

        /**
         * The argument order is userId then channelId, unlike the field order above.
         */
        public Param(String userId, String channelId) {
            this.userId = userId;
            this.channelId = channelId;
        }
    }

    public static class RemoveAdminException extends Exception {
        private static final long serialVersionUID = -4330369779907317009L;

        /**
         * The user id becomes the exception message.
         */
        public RemoveAdminException(String userId) {
            super(userId);
        }
    }

    public interface View {
        void showRemoveError(RemoveAdminException error, String userId);

        void setRemoving(boolean removing, String userId);

        void showAdminRemoved(String userId);
    }

    public interface Model {
        void removeAdmin(String userId, String channelId) throws RemoveAdminException;
    }
}

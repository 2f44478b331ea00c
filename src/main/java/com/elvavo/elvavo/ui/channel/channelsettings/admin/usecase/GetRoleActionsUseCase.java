/*
 * Works out which channel actions the user may use by posting three view updates in order: reset
 * to unmatched with every action disabled, then whether the user's current role in the channel
 * (from the Model) equals the required role, then each action's final enabled state.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase;

import com.elvavo.elvavo.utils.usecase.Interactor;

import java.util.ArrayList;
import java.util.List;

public class GetRoleActionsUseCase extends Interactor<GetRoleActionsUseCase.View, GetRoleActionsUseCase.Model, GetRoleActionsUseCase.Param> {

    /**
     * Input for one check: the required role, the action names to toggle, and the channel whose
     * current role is looked up. actions must be non-null because every posted update iterates it.
     */
    public static class Param {

        public final String role;
        public final String[] actions;
        public final String channelId;

        public Param(final String role, final String[] actions, final String channelId) {
            this.role = role;
            this.channelId = channelId;
            this.actions = actions;
        }
    }

    public interface View {

        /**
         * Specify whether the input role can be matched
         * If not, then everything should be disabled
         */
        void setRoleMatched(final boolean roleMatched);

        void setActionEnabled(final String action, final boolean enabled);
    }

    public interface Model {

        String getRole(final String channelId);
    }


    public GetRoleActionsUseCase(final View view, final Model model, final Schedulers schedulers) {
        super(view, model, schedulers);
    }

    @Override
    protected void execute(final Param param) {
        // Disable all by default
        post(new Runnable() {
            @Override
            public void run() {
                getView().setRoleMatched(false);

                for (String action : param.actions) {
                    getView().setActionEnabled(action, false);
                }
            }
        });

        // Check role
        final String currentRole = model.getRole(param.channelId);
        // equals is called on the required role, so it must be non-null; a null current role just
        // counts as not matched.
        final boolean roleMatched = param.role.equals(currentRole);

        post(new Runnable() {
            @Override
            public void run() {
                getView().setRoleMatched(roleMatched);
            }
        });

        final List<String> enabledActions = new ArrayList<>();

        // Calculate list of actions to enable
        if (roleMatched) {
            for (String action : param.actions) {
                // An action whose name equals the current role stays disabled. For example, with
                // role "admin", current role "admin" and actions {"admin","member"}, only "member"
                // is enabled; on a mismatch the list stays empty.
                if (!action.equals(currentRole)) {
                    enabledActions.add(action);
                }
            }
        }

        // Apply the final enabled state to every action
        post(new Runnable() {
            @Override
            public void run() {
                for (String action : param.actions) {
                    getView().setActionEnabled(action, enabledActions.contains(action));
                }
            }
        });
    }
}

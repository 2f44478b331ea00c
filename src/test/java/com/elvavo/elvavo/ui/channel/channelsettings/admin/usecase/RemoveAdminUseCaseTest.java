/*
 * Checks the order in which RemoveAdminUseCase calls its view and model. Each call is recorded as
 * a string in calls, and the whole list is compared. INLINE runs both background and main work at
 * once on the test thread, so start has finished every step before the assertion.
 */
package com.elvavo.elvavo.ui.channel.channelsettings.admin.usecase;

import static org.junit.Assert.assertEquals;

import com.elvavo.elvavo.utils.usecase.Interactor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdminUseCaseTest {

    /**
     * Running work as soon as it is handed over makes the recorded order match the order in which
     * the use case dispatches it.
     */
    private static final Interactor.Schedulers INLINE = new Interactor.Schedulers() {
        @Override
        public void runInBackground(Runnable work) {
            work.run();
        }

        @Override
        public void runOnMain(Runnable update) {
            update.run();
        }
    };

    private final List<String> calls = new ArrayList<>();

    private final RemoveAdminUseCase.View view = new RemoveAdminUseCase.View() {
        @Override
        public void showRemoveError(RemoveAdminUseCase.RemoveAdminException error, String userId) {
            calls.add("error " + userId + " " + error.getMessage());
        }

        @Override
        public void setRemoving(boolean removing, String userId) {
            calls.add("removing " + removing + " " + userId);
        }

        @Override
        public void showAdminRemoved(String userId) {
            calls.add("removed " + userId);
        }
    };

    @Test
    public void removedAdminStopsProgressAndIsShownRemoved() {
        new RemoveAdminUseCase(view, (userId, channelId) -> calls.add("model " + userId + " " + channelId), INLINE)
                .start(new RemoveAdminUseCase.Param("bob", "ch1"));

        // On success, progress is switched off before the removal is shown.
        assertEquals(List.of("removing true bob", "model bob ch1", "removing false bob", "removed bob"), calls);
    }

    @Test
    public void failedRemovalStopsProgressAndShowsError() {
        new RemoveAdminUseCase(view, (userId, channelId) -> {
            // No model entry is recorded here because the model throws. The test expects this
            // exception's message to read "bob", which gives the "error bob bob" entry.
            throw new RemoveAdminUseCase.RemoveAdminException(userId);
        }, INLINE).start(new RemoveAdminUseCase.Param("bob", "ch1"));

        // Progress stops before the error is shown, in the same order as on success.
        assertEquals(List.of("removing true bob", "removing false bob", "error bob bob"), calls);
    }
}

/*
 * Checks what the application object does when the process starts. The test verifies that the
 * application Robolectric builds is a WispiApplicationClass, that a writable database is open, and
 * that ApplicationClass holds a connect client. It also checks that a receiver for connectivity
 * changes is registered and that at least one job is scheduled.
 */
package com.elvavo.elvavo.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elvavo.database.ElvavoDB;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WispiApplicationClassTest {

    // The process start opens the database, creates the client, registers the platform receiver and schedules the background job.
    @Test
    public void processStartOpensDatabaseCreatesClientAndRegistersReceivers() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WispiApplicationClass);

        assertTrue(ElvavoDB.openWritableDatabase().isOpen());
        assertNotNull(ApplicationClass.getInstance().getElvavoConnect());
        // Receivers registered at run time on the application object are found through its shadow.
        // A non-empty list means at least one receiver listens for CONNECTIVITY_ACTION.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling may finish after start-up returns, so this polls for up to 5 s instead of
        // checking the pending jobs once.
        assertTrue(StandIn.waitFor(() -> !scheduler.getAllPendingJobs().isEmpty(), 5000));
    }
}

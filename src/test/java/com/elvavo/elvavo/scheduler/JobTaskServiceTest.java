package com.elvavo.elvavo.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PowerManager;

import com.elvavo.chat.ChannelPostFactory;
import com.elvavo.chat.ElvavoCCC;
import com.elvavo.database.DBChannelPost;
import com.elvavo.database.DBChatMessage;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.elvavo.testsupport.CallsSupport;
import com.elvavo.elvavo.testsupport.DeviceJobScheduler;
import com.elvavo.elvavo.testsupport.NotificationSupport;
import com.elvavo.elvavo.testsupport.StandIn;
import com.m800.sdk.IM800Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JobTaskServiceTest {

    private StandInServer server;
    private JobScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        server = StandIn.startServer();
        // The user signed up and owns a channel; the app runs in the background.
        StandIn.connect(server, "+85291234567", "Alice");
        assertNotNull(CallsSupport.createChannel("alice_news", "Alice News"));
        scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Milliseconds from now to the next 03:00, as the channel job's latency should be. */
    private static long untilThreeAm() {
        Calendar due = Calendar.getInstance();
        due.set(Calendar.HOUR_OF_DAY, 3);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        if (due.getTimeInMillis() < System.currentTimeMillis()) due.add(Calendar.DATE, 1);
        return due.getTimeInMillis() - System.currentTimeMillis();
    }

    // The app schedules the channel job for 03:00; run by the device's job scheduler
    // while the screen is off, it purges the channel's read posts beyond the latest 100 and
    // schedules the next run
    @Test
    public void channelJobPurgesOldReadPostsAndSchedulesTheNext() throws Exception {
        assertTrue(StandIn.waitFor(() -> scheduler.getPendingJob(1) != null, 10000));
        ManagedObjectContext moc = new ManagedObjectContext();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 101; i++) {
            DBChannelPost post = ChannelPostFactory.createMessagePost(moc, "alice_news", "post " + i);
            post.setDate(1_000_000L + i);
            ids.add(post.getLocalId());
        }
        moc.save();
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        assertFalse(DeviceJobScheduler.runJob(1));
        assertTrue(StandIn.waitFor(() -> ElvavoCCC.getChannelPostsByLocalIds(new ManagedObjectContext(), ids).size() == 100, 10000));
        assertTrue(ElvavoCCC.getChannelPostsByLocalIds(new ManagedObjectContext(), ids.subList(0, 1)).isEmpty());
        JobInfo next = scheduler.getPendingJob(1);
        assertNotNull(next);
        assertEquals(untilThreeAm(), next.getMinLatencyMillis(), 60_000);
    }

    // The channel job's purge takes only read posts; a post not read yet stays, however old
    @Test
    public void channelJobKeepsUnreadPosts() throws Exception {
        assertTrue(StandIn.waitFor(() -> scheduler.getPendingJob(1) != null, 10000));
        ManagedObjectContext moc = new ManagedObjectContext();
        DBChannelPost unread = ChannelPostFactory.createMessagePost(moc, "alice_news", "not read yet");
        unread.setReadStatus(false);
        unread.setDate(500_000L);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 101; i++) {
            DBChannelPost post = ChannelPostFactory.createMessagePost(moc, "alice_news", "post " + i);
            post.setDate(1_000_000L + i);
            ids.add(post.getLocalId());
        }
        moc.save();
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        assertFalse(DeviceJobScheduler.runJob(1));
        assertTrue(StandIn.waitFor(() -> ElvavoCCC.getChannelPostsByLocalIds(new ManagedObjectContext(), ids).size() == 100, 10000));
        assertEquals(1, ElvavoCCC.getChannelPostsByLocalIds(new ManagedObjectContext(),
                Collections.singletonList(unread.getLocalId())).size());
    }

    // A posted notification schedules the hourly notification job; run late at night
    // (03:00 on the device's clock) it rebuilds the notifications from the store, where the
    // message was read meanwhile (written as a restore writes, past the store's listeners), so
    // the message's notification goes; the next run is scheduled an hour on, then cancelled as
    // nothing is left to show
    @Test
    public void lateNightJobRefreshesNotifications() throws Exception {
        NotificationSupport.receive("+85291234567@" + server.domain(), server.createAccount("+85291230002", "Bob", "bob-device")[0]
                + "@" + server.domain(), "msg-123", "See you tomorrow");
        assertTrue(StandIn.waitFor(() -> NotificationSupport.posted("See you tomorrow") != null
                && scheduler.getPendingJob(0) != null, 10000));
        ElvavoCursorFactory.execSqlWithRetry("UPDATE " + DBChatMessage.table.name() + " SET status = '"
                + IM800Message.MessageStatus.INCOMING_READ.name() + "'");
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (3 - hour + 36) % 24 - 12)));
        try {
            assertTrue(DeviceJobScheduler.runJob(0));
            assertEquals(3_600_000, scheduler.getPendingJob(0).getMinLatencyMillis(), 60_000);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(StandIn.waitFor(() -> NotificationSupport.posted("See you tomorrow") == null, 10000));
        assertNull("nothing left to show: no further refresh", scheduler.getPendingJob(0));
    }
}

/*
 * Round-trips postNotification through NotificationSideChannel. asInterface on a local Stub
 * returns the Stub itself. On a plain Binder it returns a proxy that marshals each call into a
 * transaction. The anonymous Binder forwards that transaction to the Stub, which unpacks it and
 * calls Receiver's postNotification. The test then checks the stored fields, including a second
 * call whose tag and notification are null.
 */
package com.fendefen.sobertime.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import app.sidechannel.NotificationSideChannel;
import app.sidechannel.NotificationSideChannel.NotificationSideChannelStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSideChannelTest {

    // The receiving side: the project's Stub, keeping what arrives.
    private static class Receiver extends NotificationSideChannelStub {
        String packageName;
        int id;
        String tag;
        Notification notification;

        @Override
        public void postNotification(String packageName, int id, String tag, Notification notification) {
            this.packageName = packageName;
            this.id = id;
            this.tag = tag;
            this.notification = notification;
        }
    }

    @Test
    public void proxyPostsTheNotificationToTheStubThroughABinder() throws Exception {
        Receiver receiver = new Receiver();
        assertSame(receiver, NotificationSideChannelStub.asInterface(receiver));

        // A binder from another process: no local interface, each transaction handed on to the Stub.
        NotificationSideChannel proxy = NotificationSideChannelStub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Hands the parcelled call straight to the Stub's transact, standing in for the
                // hop between processes.
                return receiver.transact(code, data, reply, flags);
            }
        });
        // The title is read back from the notification's extras after it has crossed the parcel.
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "76598")
                .setContentTitle("Goal reached").build();
        proxy.postNotification("com.fendefen.sobertime", 7, "goal", notification);

        assertEquals("com.fendefen.sobertime", receiver.packageName);
        assertEquals(7, receiver.id);
        assertEquals("goal", receiver.tag);
        assertEquals("Goal reached", receiver.notification.extras.getString(Notification.EXTRA_TITLE));

        // Null tag and null notification must both survive the parcel, and the null notification
        // must overwrite the earlier one.
        proxy.postNotification("com.fendefen.sobertime", 8, null, null);
        assertEquals(8, receiver.id);
        assertNull(receiver.notification);
    }
}

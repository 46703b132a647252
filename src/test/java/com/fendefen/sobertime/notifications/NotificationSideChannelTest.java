package com.fendefen.sobertime.notifications;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.os.Binder;
import android.os.Parcel;

import app.sidechannel.NotificationSideChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSideChannelTest {

    // The remote side: reads the call as the side channel's service would.
    private static class Remote extends Binder {
        String packageName;
        int id;
        String tag;
        Notification notification;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("android.support.v4.app.INotificationSideChannel");
            packageName = data.readString();
            id = data.readInt();
            tag = data.readString();
            if (data.readInt() != 0) {
                notification = Notification.CREATOR.createFromParcel(data);
            }
            return true;
        }
    }

    @Test
    public void proxyPostsTheNotificationThroughTheBinder() throws Exception {
        Remote remote = new Remote();
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "76598")
                .setContentTitle("Goal reached").build();

        NotificationSideChannel.NotificationSideChannelStub.asInterface(remote)
                .postNotification("com.fendefen.sobertime", 7, "goal", notification);

        assertEquals("com.fendefen.sobertime", remote.packageName);
        assertEquals(7, remote.id);
        assertEquals("goal", remote.tag);
        assertEquals("Goal reached", remote.notification.extras.getString(Notification.EXTRA_TITLE));
    }
}

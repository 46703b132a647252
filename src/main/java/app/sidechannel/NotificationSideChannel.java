package app.sidechannel;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {

  /**
   * Resolves to a dotted descriptor that must match the remote side exactly, or the interface
   * token check fails.
   */
  public static final String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

  abstract void postNotification(String packageName, int id, String tag, Notification notification) throws RemoteException;

  public abstract static class NotificationSideChannelStub extends Binder implements NotificationSideChannel {

    // Attached under DESCRIPTOR, so asInterface in this process answers the Stub itself.
    public NotificationSideChannelStub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    // Reads the first call transaction in the order the proxy writes it; other codes go to
    // Binder.
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code != IBinder.FIRST_CALL_TRANSACTION) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      String packageName = data.readString();
      int id = data.readInt();
      String tag = data.readString();
      Notification notification = data.readInt() == 1 ? Notification.CREATOR.createFromParcel(data) : null;
      postNotification(packageName, id, tag, notification);
      return true;
    }

    /**
     * Null yields null. A binder from this process is returned as-is; otherwise calls go through a
     * proxy.
     */
    public static NotificationSideChannel asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof NotificationSideChannel))) {
        return (NotificationSideChannel) iin;
      }
      return new NotificationSideChannelProxy(obj);
    }

    private static class NotificationSideChannelProxy implements NotificationSideChannel {

      private IBinder binder;

      NotificationSideChannelProxy(android.os.IBinder binder) {
        this.binder = binder;
      }

      @Override
      public android.os.IBinder asBinder() {
        return binder;
      }

      @Override
      public void postNotification(String packageName, int id, String tag, Notification notification) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(packageName);
          data.writeInt(id);
          data.writeString(tag);
          SideChannelParcels.writeNullableParcelable(data, notification, 0);
          // The first call transaction is one-way. There is no reply parcel, the call does not
          // wait for the remote side, and remote failures are not reported back.
          binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
    }
  }

  public abstract static class SideChannelParcels {
    // Writes a presence flag, followed by the parcelable when it is not null.
    private static void writeNullableParcelable(Parcel out, Parcelable p, int flags) {
      if (p != null) {
        out.writeInt(1);
        p.writeToParcel(out, flags);
      } else {
        out.writeInt(0);
      }
    }
  }
}

/*
 * Fetches the device's advertising id by binding to the Google Play services identifier service
 * and making one raw Binder transaction on it. A blocking queue of capacity one carries the binder
 * from the connection callback to the calling thread. The calling thread waits on that queue. The
 * parcels and the binding are always released in the finally block, whether the call returns or
 * throws.
 */
package com.game.sdk;

import android.content.*;
import android.os.*;

import java.util.concurrent.*;

public class AdvertisingIdClientClass {
    public static String getGoogleAdId(Context context) throws Exception {
        // The poll below blocks for up to ten seconds while onServiceConnected is delivered on the
        // main looper, so calling from that looper would stall the very callback being waited for.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                queue.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // When bindService returns false, no connection is registered, so this throws before the
        // try block whose finally would unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("No advertising id service");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Advertising id service timed out");
            }
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply, so the
            // string is read only after a normal return.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
            context.unbindService(connection);
        }
    }
}

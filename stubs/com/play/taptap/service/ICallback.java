/*
 * Stand-in for the client side of the store client app's AIDL callback interface (what the aidl
 * tool would generate from ICallback.aidl): the app's billing service answers a licence check
 * through it. Transaction codes are this copy's own.
 */
package com.play.taptap.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {

    void onResult(int status) throws RemoteException;

    void onEnigmaCallback(String mParam) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "com.play.taptap.service.ICallback";
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onEnigmaCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    onResult(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onEnigmaCallback:
                    data.enforceInterface(DESCRIPTOR);
                    onEnigmaCallback(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}

package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for stub implementations of an RPC interface.
 *
 */
public abstract class BinderStub extends Binder implements IInterface 
{
    /**
     * @param descriptor The RPC interface descriptor.
     */
    protected BinderStub(String descriptor) 
    {
        // Lets queryLocalInterface return this object to callers in the same process for this
        // descriptor.
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() 
    {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException 
    {
        // Codes above the user range are system transactions. Those the base class does not handle
        // fall through to dispatchTransact without the interface check.
        if (code > 0x00FFFFFF) {
            // Base: execute default operations or interface specific assigned operations
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Interface specific: verify the interface identifier
            data.enforceInterface(getInterfaceDescriptor());
        }
        
        // Call the implementation specific hook
        return dispatchTransact(code, data, reply, flags);
    }

    /**
     * Handler for the user defined RPC messages.
     * @param code Message identifier.
     * @param data The message data.
     * @param reply The message reply.
     * @param flags The message flags.
     * @return <code>true</code> if the requested operation succeeds,
     * <code>false</code> otherwise.
     */
    protected abstract boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags);
}

package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for implementation classes of an RPC interface.
 *
 */
public abstract class RemoteProxy implements IInterface
{
	private final IBinder binder;
	private final String descriptor;

	/**
	 * @param binder The remote object
	 * @param descriptor The RPC interface descriptor.
	 */
	protected RemoteProxy(IBinder binder, String descriptor) 
	{
		this.binder = binder;
		this.descriptor = descriptor;
	}

	/**
	 * Transacts the specified operation and verifies the result.
	 * Raises an exception if the operation fails.
	 * Both the request and the reply parcel are recycled afterwards.
	 * @param code The operation id.
	 * @param data The operation data.
	 * @throws RemoteException When the operation fails.
	 */
	protected final void transactAndCheck(int code, Parcel data) throws RemoteException 
	{
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(code, data, reply, Constants.DEFAULT_FLAGS);
			// Rethrows any exception the remote side wrote into the reply. Without it, a failed
			// remote call would look like a success.
			reply.readException();
		} finally {
			// The request parcel is recycled here, so callers must not touch it after this call
			// returns or throws.
			data.recycle();
			reply.recycle();
		}
	}

	/**
	 * Obtains a request parcel with the interface token written.
	 * It is recycled by {@link #transactAndCheck(int, Parcel)}.
	 * @return A request parcel.
	 */
	protected final Parcel obtainRequestParcel() 
	{
		Parcel data = Parcel.obtain();
		// The interface token must come first. The stub reads it with enforceInterface before any
		// arguments.
		data.writeInterfaceToken(this.descriptor);
		return data;
	}

	@Override
	public final IBinder asBinder() 
	{
		return binder;
	}
}

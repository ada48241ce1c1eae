/*
 * Holds the flags value RemoteProxy passes to binder transactions.
 */
package app.ipc;

public abstract class Constants
{
	public static final int DEFAULT_FLAGS = 0;
}

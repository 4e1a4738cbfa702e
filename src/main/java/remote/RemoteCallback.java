/*
 * Android binder interface through which a caller is told that a remote connection was established
 * or lost.
 */
package remote;

import android.os.IInterface;

public interface RemoteCallback extends IInterface {
	public void onDisconnected();
	public void onConnected();
}

/*
 * Exposes a result's success flag, BSSID, cancellation flag and address.
 */
package SmartConfig;

import java.net.InetAddress;

public interface IEsptouchResult {
	public boolean isSuc();

	public String getBssid();

	public boolean isCancelled();

	public InetAddress getInetAddress();
}

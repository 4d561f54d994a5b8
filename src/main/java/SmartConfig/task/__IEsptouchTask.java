/*
 * Declares the same five operations as IEsptouchTask plus a DEBUG constant set to true; as an
 * interface field it is implicitly static and final, so implementers read it as a compile-time
 * constant.
 */
package SmartConfig.task;

import SmartConfig.IEsptouchListener;
import SmartConfig.IEsptouchResult;

import java.util.List;

public interface __IEsptouchTask {
	public static final boolean DEBUG = true;

	public void interrupt();
	
	public boolean isCancelled();

	public void setEsptouchListener(IEsptouchListener esptouchListener);

	public IEsptouchResult executeForResult() throws RuntimeException;

	public List<IEsptouchResult> executeForResults(int expectResultCount)
			throws RuntimeException;
}

/*
 * Contract for a task that can be interrupted, checked for cancellation, given a listener, and run
 * for one result or for a requested number of results.
 */
package SmartConfig;

import java.util.List;

public interface IEsptouchTask {
	public void interrupt();
	
	public boolean isCancelled();

	public void setEsptouchListener(IEsptouchListener esptouchListener);

	public IEsptouchResult executeForResult() throws RuntimeException;

	public List<IEsptouchResult> executeForResults(int expectResultCount)
			throws RuntimeException;
}

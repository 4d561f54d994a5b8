/*
 * Contract for receiving each result as it is added.
 */
package SmartConfig;

public interface IEsptouchListener {
    public void onEsptouchResultAdded(IEsptouchResult result);

}

/*
 * Supplies two sets of byte arrays through separate getters.
 */
package SmartConfig.task;

public interface IEsptouchGenerator {
	public byte[][] getDCBytes2();

	public byte[][] getGCBytes2();
}

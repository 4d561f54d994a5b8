/*
 * Exposes the code data both as bytes and as char values.
 */
package SmartConfig.task;

public interface ICodeData {
	public byte[] getBytes();

	public char[] getU8s();
}

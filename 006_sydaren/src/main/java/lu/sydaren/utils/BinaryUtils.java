package lu.sydaren.utils;

/**
 * Binary helpers.
 */
public class BinaryUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * @return the bytes as hexadecimal text, two digits per byte
	 */
	public static String byte2Hex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The 0x0F mask drops sign extension: byte -1 (0xFF) gives "FF", not a negative index.
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}
}

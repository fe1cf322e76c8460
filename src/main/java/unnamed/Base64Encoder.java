/*
 * Turns bytes into standard Base64 text, three input bytes into four characters, and pads a short
 * final group with '='.
 */
package unnamed;

/**
 * Base64 encoding for the Basic authorization header.
 */
public final class Base64Encoder {

	private static final String ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public final String encode(byte[] data) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xff) << 16;
			if (i + 1 < data.length) b |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < data.length) b |= data[i + 2] & 0xff;
			out.append(ALPHABET.charAt((b >> 18) & 0x3f));
			out.append(ALPHABET.charAt((b >> 12) & 0x3f));
			// A final group of one byte gives two characters then "=="; a group of two bytes gives
			// three characters then "=".
			out.append(i + 1 < data.length ? ALPHABET.charAt((b >> 6) & 0x3f) : '=');
			out.append(i + 2 < data.length ? ALPHABET.charAt(b & 0x3f) : '=');
		}
		return out.toString();
	}
}

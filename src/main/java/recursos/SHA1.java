package recursos;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digest of a text, used by Splash to notice a change of device or UID.
 */
public class SHA1 {
	public static final String SHA1 = "SHA-1";

	public static String getStringMessageDigest(String message, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(message.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

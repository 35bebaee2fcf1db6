/*
 * Both methods delegate to java.util.Base64, and decode uses the MIME decoder, so input that is
 * split into lines still decodes.
 */
package dallaVex;

/**
 * Base64编码与解码（标准字母表，编码结果不换行；解码时忽略换行等非Base64字符）。
 */
public class Base64 {

	public static String encodeToString(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}

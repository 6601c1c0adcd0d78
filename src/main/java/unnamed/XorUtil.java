/*
 * XORs each byte with the key's characters in turn, repeating the key. The input array is changed
 * in place and returned, so applying it twice restores the data.
 */
package unnamed;

public final class XorUtil {
    /**
     * 循环使用密钥对数据逐字节异或
     */
    public static byte[] xor(byte[] bytes, String password) {
        int passwordLen = password.length();
        int index = 0;
        for (int i = 0, len = bytes.length; i < len; i++) {
            if (index >= passwordLen) {
                index = 0;
            }
            bytes[i] ^= password.charAt(index);
            index++;
        }
        return bytes;
    }
}

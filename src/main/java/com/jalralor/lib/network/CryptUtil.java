/*
 * XORs each byte with CRYPTKEY in place and returns the same array, so ecrypt and decrypt do the
 * same thing and applying either twice restores the input.
 */
package com.jalralor.lib.network;

public abstract class CryptUtil {
	public static final byte CRYPTKEY = 0x6E;

	/**
	 * 数据加密
	 */
	public static byte[] ecrypt(byte[] src) {
		if (src == null)
			return null;

		for (int i = 0, l = src.length; i < l; i++)
			src[i] = (byte) (src[i] ^ CRYPTKEY);

		return src;
	}

	/**
	 * 数据解密
	 */
	public static byte[] decrypt(byte[] src) {
		for (int i = 0, l = src.length; i < l; i++)
			src[i] = (byte) (src[i] ^ CRYPTKEY);

		return src;
	}
}

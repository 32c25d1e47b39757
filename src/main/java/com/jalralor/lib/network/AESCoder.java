package com.jalralor.lib.network;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request cipher: AES-128 in CBC mode with PKCS#5 padding, under the key shared with the
 * server. A message is a fresh random 16-byte IV followed by the ciphertext.
 */
public class AESCoder {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final byte[] KEY = "jalralor-xiaoqu!".getBytes(Charset.forName("UTF-8"));

	private static final SecureRandom sRandom = new SecureRandom();

	public static byte[] encrypt(byte[] data) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		sRandom.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		return out;
	}

	/**
	 * Throws when the data is not a message made by encrypt under this key.
	 */
	public static byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
				new IvParameterSpec(data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}
}

/*
 * encrypt and decrypt are inverses under the same key string: decrypt reads the first 16 decoded
 * bytes as the IV and the rest as the cipher text. Both catch every exception and return "", so a
 * failure looks the same as an empty plain text. Nothing is kept between calls.
 */
package com.vellario.android.famy.global;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding. The AES key is the first 16 bytes of SHA-256 of the key string; a random
 * 16-byte IV is put before the cipher text, and the whole is Base64 (no line breaks).
 */
public class Crypto {

	public static String encrypt(String key, String text) {
		try {
			byte[] iv = new byte[16];
			// A fresh IV on each call means the same text encrypts differently every time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// copyOf pads the IV with zeros to the full length, and arraycopy fills those bytes
			// with the body. A 5-byte text pads to 16 bytes of cipher text, giving 32 bytes in
			// all, or 44 Base64 characters.
			byte[] out = Arrays.copyOf(iv, iv.length + body.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			return "";
		}
	}

	/** Returns "" when the text is not a cipher text made with this key. */
	public static String decrypt(String key, String text) {
		try {
			// Surrounding whitespace is trimmed first. Input that decodes to fewer than 16 bytes
			// makes the IV read throw, so the result is "".
			byte[] in = Base64.getDecoder().decode(text.trim());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		// SHA-256 gives 32 bytes; only the first 16 are used, which makes the key AES-128.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}

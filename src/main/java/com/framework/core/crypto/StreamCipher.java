package com.framework.core.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts streams with AES in counter mode. Key and counter are derived from the
 * password alone, so a file written in one run is read back in the next. Output is as long as
 * input.
 */
public class StreamCipher {
	private static final byte[] SALT = "StreamCipher salt".getBytes(StandardCharsets.UTF_8);
	private SecretKeySpec key;
	private IvParameterSpec iv;

	public StreamCipher(char[] p_password) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		byte[] material = factory.generateSecret(new PBEKeySpec(p_password, SALT, 1000, 256)).getEncoded();
		key = new SecretKeySpec(material, 0, 16, "AES");
		iv = new IvParameterSpec(material, 16, 16);
		// Fails here, not on first use, when the platform lacks the cipher.
		createCipher(Cipher.ENCRYPT_MODE);
	}

	private Cipher createCipher(int p_mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(p_mode, key, iv);
		return cipher;
	}

	/**
	 * Closing the returned stream writes everything out and closes p_out.
	 */
	public OutputStream encrypt(OutputStream p_out) throws GeneralSecurityException {
		return new CipherOutputStream(p_out, createCipher(Cipher.ENCRYPT_MODE));
	}

	/**
	 * Every read fills the whole array unless the data ends first.
	 */
	public InputStream decrypt(InputStream p_in) {
		Cipher cipher;
		try {
			cipher = createCipher(Cipher.DECRYPT_MODE);
		} catch (GeneralSecurityException e) {
			// The constructor already created one, so this is not reached.
			throw new IllegalStateException(e);
		}
		return new FilterInputStream(new CipherInputStream(p_in, cipher)) {
			@Override
			public int read(byte[] p_buffer, int p_offset, int p_length) throws IOException {
				int total = 0;
				while (total < p_length) {
					int count = super.read(p_buffer, p_offset + total, p_length - total);
					if (count < 0) return total == 0 ? -1 : total;
					total += count;
				}
				return total;
			}
		};
	}
}

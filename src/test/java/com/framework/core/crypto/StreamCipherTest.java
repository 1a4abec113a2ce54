/*
 * Encrypts 92 bytes with one StreamCipher and decrypts them with a new instance using the same
 * password. The source returns at most three bytes per read. Every four-byte read must come back
 * full and in order, and then the stream must end.
 */
package com.framework.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

public class StreamCipherTest {

	@Test
	public void anotherInstanceReadsBackFullIntsFromAStreamThatDeliversFewBytesAtATime() throws Exception {
		byte[] plain = new byte[92];
		for (int i = 0; i < plain.length; i++) plain[i] = (byte) i;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		OutputStream out = new StreamCipher("pw".toCharArray()).encrypt(file);
		out.write(plain);
		out.close();
		// The source hands out at most 3 bytes per read, like a slow file.
		InputStream slow = new ByteArrayInputStream(file.toByteArray()) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 3));
			}
		};
		InputStream in = new StreamCipher("pw".toCharArray()).decrypt(slow);
		byte[] four = new byte[4];
		for (int i = 0; i < plain.length; i += 4) {
			// No single source read supplies four bytes, yet each decrypted read must return all
			// four.
			assertEquals(4, in.read(four));
			assertArrayEquals(new byte[] {plain[i], plain[i + 1], plain[i + 2], plain[i + 3]}, four);
		}
		// 92 is a multiple of four, so the stream ends right after the last full read.
		assertEquals(-1, in.read(four));
	}
}

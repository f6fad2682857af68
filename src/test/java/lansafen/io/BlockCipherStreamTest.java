/*
 * Tests the block-cipher stream pair with Twofish and a fixed 32-byte key. Data written through
 * the output stream and then closed decrypts back through the input stream, and cipher text cut
 * short surfaces as an IOException.
 */
package lansafen.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.jupiter.api.Test;

class BlockCipherStreamTest {
	private static final KeyParameter KEY = new KeyParameter("0123456789abcdef0123456789abcdef".getBytes());
	// 37 bytes: two whole blocks and a part
	private static final byte[] PLAIN = "a text that is not whole blocks long.".getBytes();

	private static byte[] encrypt(byte[] plain) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		BlockCipherOutputStream out = new BlockCipherOutputStream(bout, new TwofishEngine());
		out.init(KEY);
		out.write(plain);
		// Close before reading the buffer, since the last 5 of the 37 bytes do not fill a 16-byte
		// block.
		out.close();
		return bout.toByteArray();
	}

	private static byte[] decrypt(byte[] cipherText) throws IOException {
		BlockCipherInputStream in = new BlockCipherInputStream(new ByteArrayInputStream(cipherText),
				new TwofishEngine());
		in.init(KEY);
		// Try-with-resources on the existing variable closes the input stream after all bytes are
		// read.
		try (in) {
			return in.readAllBytes();
		}
	}

	@Test
	void whatIsWrittenAndClosedReadsBack() throws IOException {
		assertArrayEquals(PLAIN, decrypt(encrypt(PLAIN)));
	}

	@Test
	void brokenPaddingIsAnIOException() throws IOException {
		// The first block alone decrypts to plain text whose last byte is no padding
		byte[] firstBlock = Arrays.copyOf(encrypt(PLAIN), 16);
		assertThrows(IOException.class, () -> decrypt(firstBlock));
	}
}

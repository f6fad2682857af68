/*
 * Tests CryptorBC with a fixed salt and 100 rounds; each check builds fresh cryptors from a
 * passphrase, so a successful round trip shows that two cryptors with the same passphrase agree.
 */
package de.evratia.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CryptorBCTest {
	private static final byte[] SALT = "salt".getBytes();
	private static final byte[] PLAIN = "twenty bytes of text".getBytes();

	private static CryptorBC cryptor(String passphrase) {
		return new CryptorBC(passphrase.toCharArray(), 100, SALT);
	}

	@Test
	void secondCryptorWithSamePassphraseDecryptsTheLayout() throws Exception {
		byte[] cipherText = cryptor("secret").encrypt(PLAIN);
		// Expected layout: a version byte of 1, a byte of 16, then 16 bytes and 32 more; the 20
		// plain bytes take up those last 32.
		assertEquals(1, cipherText[0]);
		assertEquals(16, cipherText[1]);
		assertEquals(2 + 16 + 32, cipherText.length);
		assertArrayEquals(PLAIN, cryptor("secret").decrypt(cipherText));
	}

	@Test
	void unknownVersionIsRefused() {
		byte[] cipherText = cryptor("secret").encrypt(PLAIN);
		cipherText[0] = 2;
		Exception e = assertThrows(Exception.class, () -> cryptor("secret").decrypt(cipherText));
		assertEquals("Unknown stream version", e.getMessage());
	}

	@Test
	void otherPassphraseDoesNotGiveThePlainText() {
		byte[] cipherText = cryptor("secret").encrypt(PLAIN);
		byte[] plain = null;
		try {
			// A wrong passphrase may throw or return other bytes; in both cases plain differs from
			// PLAIN, so either outcome passes.
			plain = cryptor("other").decrypt(cipherText);
		} catch (Exception e) {
			// broken padding is the usual outcome
		}
		assertFalse(Arrays.equals(PLAIN, plain));
	}

	@Test
	void hmacDependsOnTheKey() {
		assertArrayEquals(cryptor("secret").hmac(PLAIN), cryptor("secret").hmac(PLAIN));
		assertFalse(Arrays.equals(cryptor("secret").hmac(PLAIN), cryptor("other").hmac(PLAIN)));
	}
}

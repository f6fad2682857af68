/*
 * Encrypts, decrypts and MACs byte arrays with four 256-bit keys derived once, at construction,
 * from a passphrase by PKCS#5 v2. encrypt runs padded CBC over a cascade of AES, Twofish, Serpent
 * and CAST6 with a fresh random IV, and prepends a version byte, the IV length and the IV. decrypt
 * reads that header and runs the same engines in reverse order. hmac reuses the first key.
 */
package de.evratia.crypto;

import java.security.SecureRandom;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.CAST6Engine;
import org.bouncycastle.crypto.engines.SerpentEngine;
import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

/**
 * In this implementation entire data is encrypted with 4 different ciphers
 * chained in a cascade, using CBC mode.
 */
public class CryptorBC implements ICryptor {
	/**
	 * Written as the first byte of every encrypted result and required by decrypt.
	 */
	private static final int VERSION = 1;
	private KeyParameter key1;
	private KeyParameter key2;
	private KeyParameter key3;
	private KeyParameter key4;

	public CryptorBC(char[] passphrase, int rounds, byte[] salt) {
		generateKeys(passphrase, rounds, salt);
	}

	@Override
	public byte[] decrypt(byte[] cipherText) throws Exception {
		// Expected layout: byte 0 is the version, byte 1 the IV length, then the IV, then the
		// padded CBC ciphertext.
		if (cipherText[0] != VERSION) {
			throw new Exception("Unknown stream version");
		}
		BlockCipher cipher1 = new AESEngine();
		cipher1.init(false, key1);
		BlockCipher cipher2 = new TwofishEngine();
		cipher2.init(false, key2);
		BlockCipher cipher3 = new SerpentEngine();
		cipher3.init(false, key3);
		BlockCipher cipher4 = new CAST6Engine();
		cipher4.init(false, key4);
		int ivLength = cipherText[1];
		// The engines are chained in the reverse of encrypt's order, so the last layer applied is
		// removed first.
		PaddedBufferedBlockCipher decCipher = new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new CascadeCipher(16, cipher4, cipher3,
						cipher2, cipher1)));
		// Plaintext is never longer than the input, so this buffer is big enough; it is trimmed
		// below to the real length.
		byte[] plainText = new byte[cipherText.length];
		// The key slot is null because the engines were keyed above; only the IV is supplied, read
		// from the header at offset 2.
		decCipher.init(false, new ParametersWithIV(null, cipherText, 2,
				ivLength));
		// For a 20-byte message, encrypt produced 2 + 16 + 32 = 50 bytes. This call skips 18
		// header bytes and decrypts 32, and doFinal strips the 12 padding bytes, leaving count at
		// 20.
		int count = decCipher.processBytes(cipherText, ivLength + 2,
				cipherText.length - (ivLength + 2), plainText, 0);
		count += decCipher.doFinal(plainText, count);
		byte[] ret = null;
		if (count < cipherText.length) {
			ret = new byte[count];
			System.arraycopy(plainText, 0, ret, 0, count);
		} else {
			ret = plainText;
		}
		return ret;
	}

	@Override
	public byte[] encrypt(byte[] plainText) {
		BlockCipher cipher1 = new AESEngine();
		cipher1.init(true, key1);
		BlockCipher cipher2 = new TwofishEngine();
		cipher2.init(true, key2);
		BlockCipher cipher3 = new SerpentEngine();
		cipher3.init(true, key3);
		BlockCipher cipher4 = new CAST6Engine();
		cipher4.init(true, key4);
		// One block of random IV, 16 bytes for AES. Its length goes into the header so decrypt can
		// find where the ciphertext starts.
		byte[] iv = new byte[cipher1.getBlockSize()];
		new SecureRandom().nextBytes(iv);
		PaddedBufferedBlockCipher encCipher = new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new CascadeCipher(16, cipher1, cipher2,
						cipher3, cipher4)));
		// Padding adds between 1 and 16 bytes, so one extra block covers the largest case.
		byte[] cipherText = new byte[plainText.length + cipher1.getBlockSize()];
		encCipher.init(true, new ParametersWithIV(null, iv));
		int count = encCipher.processBytes(plainText, 0, plainText.length,
				cipherText, 0);
		// doFinal declares checked exceptions that encrypt's signature cannot pass on, so they are
		// rethrown unchecked.
		try {
			count += encCipher.doFinal(cipherText, count);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		byte[] ret = new byte[count + iv.length + 2];
		ret[0] = VERSION;
		ret[1] = (byte) iv.length;
		System.arraycopy(iv, 0, ret, 2, iv.length);
		System.arraycopy(cipherText, 0, ret, iv.length + 2, count);
		return ret;
	}

	/**
	 * Internal used method to generate four different 256 bit keys from
	 * passphrase
	 * @param passphrase
	 * @param rounds number of rounds of pkcs#5 v2 pbe algo
	 * @param salt salt for pkcs#5 v2 pbe algo
	 */
	private void generateKeys(char[] passphrase, int rounds, byte[] salt) {
		PBEParametersGenerator gen = new PKCS5S2ParametersGenerator();
		byte[] bytes = PBEParametersGenerator.PKCS12PasswordToBytes(passphrase);
		gen.init(bytes, salt, rounds);
		// 1024 bits yields 128 bytes, split into four consecutive 32-byte keys, one per engine.
		KeyParameter param = (KeyParameter) gen.generateDerivedParameters(1024);
		byte[] primaryKey = param.getKey();
		key1 = new KeyParameter(primaryKey, 0, 32);
		key2 = new KeyParameter(primaryKey, 32, 32);
		key3 = new KeyParameter(primaryKey, 64, 32);
		key4 = new KeyParameter(primaryKey, 96, 32);
		// The derived buffer and the password bytes are zeroed once the four keys are built.
		Arrays.fill(primaryKey, (byte) 0);
		Arrays.fill(bytes, (byte) 0);
	}

	@Override
	public byte[] hmac(byte[] data) {
		// HMAC-MD5 keyed with the same bytes as the AES layer; the result is 16 bytes.
		HMac hmac = new HMac(new MD5Digest());
		hmac.init(key1);
		byte[] ret = new byte[hmac.getMacSize()];
		hmac.update(data, 0, data.length);
		hmac.doFinal(ret, 0);
		return ret;
	}

	@Override
	protected void finalize() throws Throwable {
		// Overwrites the arrays returned by getKey with zeros when the garbage collector finalizes
		// this object.
		Arrays.fill(key1.getKey(), (byte) 0);
		Arrays.fill(key2.getKey(), (byte) 0);
		Arrays.fill(key3.getKey(), (byte) 0);
		Arrays.fill(key4.getKey(), (byte) 0);
	}
}

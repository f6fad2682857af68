/*
 * Keeps the one cryptor a handler is built with and passes encryption, decryption and the cryptor
 * itself on to subclasses, which do the actual reading and writing of their store.
 */
package de.evratia.lansafen.storage.profile.impl;

import de.evratia.crypto.ICryptor;
import de.evratia.lansafen.storage.profile.IProfileHandler;

/*
 * Base abstract class for all profile handlers
 */
public abstract class ProfileHandlerAbstract implements IProfileHandler {

	private ICryptor cryptor;

	public ProfileHandlerAbstract(ICryptor cryptor) {
		this.cryptor = cryptor;
	}

	protected byte[] decrypt(byte[] cipherText) throws Exception {
		return cryptor.decrypt(cipherText);
	}

	protected byte[] encrypt(byte[] plainText) {
		return cryptor.encrypt(plainText);
	}

	protected ICryptor getCryptor() {
		return cryptor;
	}

}

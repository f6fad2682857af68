package de.evratia.crypto;

/**
 * Encrypts, decrypts and MACs byte arrays. Decrypt takes data produced by encrypt of the same
 * implementation.
 */
public interface ICryptor {
    /**
     * Encrypts the given data
     * @param plainText data to encrypt
     * @return encrypted data
     */
    byte [] encrypt(byte [] plainText);
    /**
     * Decrypts data produced by encrypt
     * @param cipherText encrypted data
     * @return decrypted data
     * @throws Exception
     */
    byte [] decrypt(byte [] cipherText) throws Exception;
    /**
     * Calculate HMAC for some data e.g. for data validation
     * @param data
     * @return HMAC of the data
     */
    byte [] hmac(byte [] data);
}

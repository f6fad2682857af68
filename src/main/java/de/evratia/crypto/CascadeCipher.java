/*
 * Chains several block ciphers into one BlockCipher, so a mode such as CBC can wrap the whole
 * chain as a single engine. Each block passes through the ciphers in array order, and each cipher
 * reads the output of the one before it.
 */
package de.evratia.crypto;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;

public class CascadeCipher implements BlockCipher {
    /**
     * Reported by getBlockSize only; it is not compared against the chained ciphers' own block
     * sizes.
     */
    private int blockSize;
    private BlockCipher[] ciphers;

    public CascadeCipher(int blockSize, BlockCipher... ciphers) {
        this.blockSize = blockSize;
        this.ciphers = ciphers;
    }

    @Override
    public String getAlgorithmName() {
        StringBuilder sb = new StringBuilder();
        // Joins the chained names with slashes in chain order, e.g. two engines give AES/Twofish.
        for(BlockCipher c : ciphers) {
            if(sb.length() > 0) {
                sb.append('/');
            }
            sb.append(c.getAlgorithmName());
        }
        return sb.toString();
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public void init(boolean forEncryption, CipherParameters params)
            throws IllegalArgumentException {
        //never touch the ciphers here, they are initialized by the caller
    }

    @Override
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff)
            throws DataLengthException, IllegalStateException {
        int ret = 0;
        // Takes everything from inOff to the end of the input array, so temp holds at least one
        // block whenever in has a full block at inOff.
        byte[] temp = new byte[in.length-inOff];
        System.arraycopy(in, inOff, temp, 0, temp.length);
        for(BlockCipher c : ciphers) {
            // Each cipher reads the previous stage's result from temp. Its output is copied back
            // into temp so the next cipher consumes it, and the last stage's output stays in out.
            ret = c.processBlock(temp, 0, out, outOff);
            System.arraycopy(out, outOff, temp, 0, temp.length);
        }
        // Only the last cipher's byte count is returned; a chain of 16-byte ciphers returns 16.
        return ret;
    }

    @Override
    public void reset() {
        for(BlockCipher c : ciphers) {
            c.reset();
        }
    }

}

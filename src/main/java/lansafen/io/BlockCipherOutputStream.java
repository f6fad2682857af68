package lansafen.io;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * OutputStream that encrypts data using a Bouncy Castle BlockCipher (Twofish
 * for example). The stream encrypts data byte by byte and writes the result to
 * an underlying OutputStream.
 */
public class BlockCipherOutputStream extends OutputStream {
    // The Cipher used to encrypt
    private PaddedBufferedBlockCipher paddedCipher = null;

    // The underlying OutputStream
    private OutputStream out = null;

    // Used to store data during the encryption process
    private byte[] result;

    /**
     * The cipher is not usable until init has been called.
     */
    public BlockCipherOutputStream(OutputStream out, BlockCipher cipher) {
        this.out = out;
        this.paddedCipher = new PaddedBufferedBlockCipher(cipher);

        // The result can be up to twice the block size in length
        result = new byte[2 * paddedCipher.getBlockSize()];
    }

    public void write(int i) throws IOException {
        // Bytes are buffered until a whole block fills, so most calls write nothing.
        int len = paddedCipher.processByte((byte) (i & 0xff), result, 0);

        // Check if we have a complete block to write
        if (len == 0)
            return;

        out.write(result, 0, len);
    }

    /**
     * Bytes still held in the cipher's block buffer are not pushed out here; only close emits
     * them.
     */
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Without close the padded final block is never written and the ciphertext is truncated.
     */
    public void close() throws IOException {
        int len = 0;

        try {
            len = paddedCipher.doFinal(result, 0);
        }
        catch (InvalidCipherTextException ex) {
            throw new IOException(ex.getMessage());
        }

        if (len != 0)
            out.write(result, 0, len);

        // Flush before closing the underlying stream
        out.flush();

        out.close();
    }

    /**
     * Must be called before the first write; true selects encryption.
     */
    public void init(CipherParameters params) {
        paddedCipher.init(true, params);
    }
}

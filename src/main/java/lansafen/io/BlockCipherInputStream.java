package lansafen.io;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * InputStream that decrypts data using a Bouncy Castle BlockCipher (Twofish for example).
 * The stream reads encrypted data from an underlying InputStream and decrypts it byte by byte.
 */
public class BlockCipherInputStream extends InputStream {
    // The Cipher used to decrypt
    private PaddedBufferedBlockCipher paddedCipher = null;

    // The underlying InputStream
    private InputStream in = null;

    // Used to store the last decrypted block - bytes from here
    // are returned by the read() method
    private byte[] result, data;

    private int resultOffset = 0;
    private int resultLength = 0;

    private boolean finalized = false;

    public BlockCipherInputStream(InputStream in, BlockCipher cipher) {
        this.in = in;
        paddedCipher = new PaddedBufferedBlockCipher(cipher);

        result = new byte[paddedCipher.getBlockSize()];
        data = new byte[result.length];

        resultOffset = result.length;
    }

    /**
     * Reads the next decrypted byte
     */
    public int read() throws IOException {
        // First, check if the latest block of decrypted data has not been fully read
        if (resultOffset < resultLength) {
            // Hand out the remaining bytes of the last decrypted block before touching the cipher
            // again.
            resultOffset++;
            return result[resultOffset - 1] & 0xff;
        }

        // If not, check if we've got any decrypted data left to read.
        // If we have then read the next byte and return it, otherwise
        // signal EOF
        if (finalized)
            return -1;

        else {
            resultLength = 0;

            // In decrypt mode the padded cipher holds back a full block until the next byte
            // arrives, because that block may be the padded last one. So several input bytes can
            // yield nothing.
            while (resultLength == 0) {
                int i = in.read();

                if (i < 0) {
                    try {
                        // doFinal strips the padding from the held-back block. A block made only
                        // of padding leaves 0 bytes, which means end of stream.
                        resultLength = paddedCipher.doFinal(result, 0);
                        finalized = true;

                        // End of stream
                        if (resultLength == 0)
                            return -1;

                        // Exit loop
                        break;
                    }
                    catch (InvalidCipherTextException ex) {
                        // Bad padding or a final block of the wrong length surfaces here as an
                        // IOException.
                        throw new IOException(ex.getMessage());
                    }
                }

                resultLength = paddedCipher.processByte((byte) (i & 0xff), result, 0);
            }

            resultOffset = 1;
            return result[0] & 0xff;
        }
    }

    /**
     * Closes the underlying InputStream
     */
    public void close() throws IOException {
        in.close();
    }

    /**
     * Must be called before the first read; false selects decryption.
     */
    public void init(CipherParameters params) {
        this.paddedCipher.init(false, params);
    }

    /**
     * Reports only whether doFinal has run, not how many bytes could be read without blocking.
     */
    @Override
    public int available() {
        // Is there more data available?
        return (finalized) ? (0) : (1);
    }
}

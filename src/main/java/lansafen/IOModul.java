package lansafen;

import java.util.Arrays;
import java.util.List;

/**
 * Knows the ciphers a database may be saved with.
 */
public class IOModul {
	private static final List<String> CIPHERS = Arrays.asList(LansaFenConfig.AES,
			LansaFenConfig.TWOFISH, LansaFenConfig.BLOWFISH, LansaFenConfig.SERPENT,
			LansaFenConfig.RC6, LansaFenConfig.CAST6, LansaFenConfig.GOST28147,
			LansaFenConfig.RANDOM);

	/**
	 * Names accepted by LansaFenConfig.setCipherName, RANDOM included.
	 */
	public static List<String> getAvailableCiphers() {
		return CIPHERS;
	}
}

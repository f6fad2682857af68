/*
 * Tests that saving and reloading the static config through the .jpk.cfg file in the user's home
 * folder keeps the last file name only while loading it at startup is on; with that option off,
 * the name reads back as empty.
 */
package lansafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class LansaFenConfigTest {

	@Test
	void lastFileIsRememberedOnlyWhenLoadedAtStartup() {
		LansaFenConfig.setLoadLastFileAtStartup(true);
		LansaFenConfig.setLastFilename("data.jpk");
		LansaFenConfig.saveProperties();
		assertTrue(new File(System.getProperty("user.home"), ".jpk.cfg").isFile());
		LansaFenConfig.setLastFilename("other.jpk");
		LansaFenConfig.loadProperties();
		assertEquals("data.jpk", LansaFenConfig.getLastFilename());

		LansaFenConfig.setLoadLastFileAtStartup(false);
		LansaFenConfig.saveProperties();
		LansaFenConfig.setLastFilename("other.jpk");
		LansaFenConfig.loadProperties();
		assertEquals("", LansaFenConfig.getLastFilename());
	}
}

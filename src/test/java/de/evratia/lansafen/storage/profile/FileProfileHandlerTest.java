/*
 * Tests the file handler built by ProfileHandlerFactory inside a temporary folder. A second
 * handler on the same path reads what the first one wrote, and a new write replaces the old data.
 * A profile class with no handler makes the factory throw.
 */
package de.evratia.lansafen.storage.profile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evratia.crypto.CryptorBC;
import de.evratia.crypto.ICryptor;
import de.evratia.lansafen.storage.profile.impl.file.FileProfile;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileProfileHandlerTest {
	private final ICryptor cryptor = new CryptorBC("secret".toCharArray(), 100, "salt".getBytes());

	@Test
	void secondWriteReplacesTheFirstAndLeavesNoBackup(@TempDir File dir) throws Exception {
		String path = new File(dir, "data.jpk").getPath();
		ProfileHandlerFactory.createHandler(new FileProfile(path), cryptor).writeData("first".getBytes());
		IProfileHandler handler = ProfileHandlerFactory.createHandler(new FileProfile(path), cryptor);
		assertArrayEquals("first".getBytes(), handler.readData());
		handler.writeData("second".getBytes());
		assertArrayEquals("second".getBytes(), handler.readData());
		// No file with the .back suffix may remain after the overwrite.
		assertFalse(new File(path + ".back").exists());
	}

	@Test
	void otherProfileClassIsRefused() {
		// This anonymous IProfile matches no profile class the factory knows, which triggers its
		// error message.
		IProfile profile = new IProfile() {
			public String getName() {
				return "other";
			}

			public void setName(String val) {
			}
		};
		Exception e = assertThrows(Exception.class, () -> ProfileHandlerFactory.createHandler(profile, cryptor));
		assertTrue(e.getMessage().startsWith("No handler found for profile class "));
	}
}

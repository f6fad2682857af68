package lansafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class LansaFenDatabaseTest {

	private static Element rootItem(String child) {
		Element root = DocumentHelper.createElement("item");
		root.addAttribute("name", "root");
		root.addElement("item").addAttribute("name", child);
		return root;
	}

	@Test
	void settingsAndUserDataSurviveTheDocument() throws Exception {
		LansaFenDatabase database = new LansaFenDatabase();
		LansaFenConfig config = database.getConfig();
		config.setX(10);
		config.setY(20);
		config.setWidth(300);
		config.setHeight(200);
		config.setDividor(50);
		config.setLocalBackup(true);
		config.setBackupDir(new File("/tmp/backups"));
		config.setBackupToFTP(true);
		config.setBackupFTPHost("ftp.example.org");
		config.setBackupFTPUser("user");
		config.setBackupFTPPassword("pw");
		config.setAutosaveInterval(5);
		config.setCipherName(LansaFenConfig.TWOFISH);
		database.setUserData(rootItem("mail"));
		// Changing the config and user data marks the database as edited, while a database loaded
		// from a document starts unedited.
		assertTrue(database.wasEdited());

		Document document = DocumentHelper.parseText(database.toDOM().asXML());
		assertEquals(LansaFenConfig.DAT_FILE_VERSION, document.getRootElement().elementText("Version"));
		LansaFenDatabase loaded = new LansaFenDatabase(document);
		LansaFenConfig read = loaded.getConfig();
		assertFalse(loaded.wasEdited());
		assertEquals(10, read.getX());
		assertEquals(20, read.getY());
		assertEquals(300, read.getWidth());
		assertEquals(200, read.getHeight());
		assertEquals(50, read.getDividor());
		assertTrue(read.isLocalBackup());
		// Paths are compared in absolute form, so a File built from the same text matches however
		// it is read back.
		assertEquals(new File("/tmp/backups").getAbsolutePath(), read.getBackupDir().getAbsolutePath());
		assertTrue(read.isBackupToFTP());
		assertEquals("ftp.example.org", read.getBackupFTPHost());
		assertEquals("user", read.getBackupFTPUser());
		assertEquals("pw", read.getBackupFTPPassword());
		assertEquals(5, read.getAutosaveInterval());
		assertEquals(LansaFenConfig.TWOFISH, read.getCipherName());
		assertEquals("mail", loaded.getUserData().element("item").attributeValue("name"));
	}

	@Test
	void onlyAvailableCiphersAreTaken() throws Exception {
		LansaFenConfig config = new LansaFenDatabase().getConfig();
		config.setCipherName(LansaFenConfig.SERPENT);
		// ROT13 is not an available cipher, so the call keeps SERPENT.
		config.setCipherName("ROT13");
		assertEquals(LansaFenConfig.SERPENT, config.getCipherName());

		Document document = DocumentHelper.parseText("<LansaFen><PROPERTIES><CIPHER/></PROPERTIES></LansaFen>");
		// An empty CIPHER element yields the name Zufaellig.
		assertEquals("Zufaellig", new LansaFenDatabase(document).getConfig().getCipherName());
	}

	@Test
	void userDataIsOneRootItem() throws Exception {
		LansaFenDatabase database = new LansaFenDatabase();
		database.setUserData(rootItem("first"));
		Element second = rootItem("second");
		database.setUserData(second);
		assertSame(second, database.getUserData());
		// Setting the user data twice replaces the first root, so TreeData then holds exactly one
		// child.
		assertEquals(1, database.toDOM().getRootElement().element("TreeData").elements().size());

		// A document whose root is the item itself is taken as user data directly, as the very
		// same element.
		Document document = DocumentHelper.parseText("<item name=\"root\"><item name=\"a\"/></item>");
		LansaFenDatabase loaded = new LansaFenDatabase(document);
		assertSame(document.getRootElement(), loaded.getUserData());
		Element third = rootItem("third");
		loaded.setUserData(third);
		assertSame(third, loaded.getUserData());
	}
}

/*
 * Command-line demo that stores items in an encrypted file through a profile handler and reads
 * them back. With extra arguments it builds a root item element with one child item per name,
 * wraps it in a LansaFenDatabase, serializes it as UTF-8 XML, encrypts it and writes it. Then, in
 * every case, it reads, decrypts and parses the data and prints the item names and the configured
 * cipher.
 */
package lansafen;

import de.evratia.crypto.CryptorBC;
import de.evratia.crypto.ICryptor;
import de.evratia.lansafen.storage.profile.IProfileHandler;
import de.evratia.lansafen.storage.profile.ProfileHandlerFactory;
import de.evratia.lansafen.storage.profile.impl.file.FileProfile;

import java.io.ByteArrayInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Example: keeps items in an encrypted data file and prints them back.
 * Arguments: data file, passphrase, then item names to write (none only reads).
 */
public class Example {
	private static final int ROUNDS = 1000;
	/**
	 * The salt is fixed, so runs with the same passphrase build matching cryptors and a later run
	 * can decrypt what an earlier run wrote.
	 */
	private static final byte[] SALT = "LansaFen example salt".getBytes();

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: Example <data file> <passphrase> [item name ...]");
			System.exit(2);
		}
		try {
			FileProfile profile = new FileProfile(args[0]);
			ICryptor cryptor = new CryptorBC(args[1].toCharArray(), ROUNDS, SALT);
			IProfileHandler handler = ProfileHandlerFactory.createHandler(profile, cryptor);
			if (args.length > 2) {
				Element root = DocumentHelper.createElement("item");
				root.addAttribute("name", "root");
				for (int i = 2; i < args.length; i++) {
					root.addElement("item").addAttribute("name", args[i]);
				}
				LansaFenDatabase database = new LansaFenDatabase();
				database.setUserData(root);
				byte[] xml = database.toDOM().asXML().getBytes("UTF-8");
				handler.writeData(cryptor.encrypt(xml));
			}
			// This step also runs after a write, so every write is checked at once by reading it
			// back.
			byte[] xml = cryptor.decrypt(handler.readData());
			Document document = new SAXReader().read(new ByteArrayInputStream(xml));
			LansaFenDatabase database = new LansaFenDatabase(document);
			for (Element item : database.getUserData().elements("item")) {
				System.out.println("Item: " + item.attributeValue("name"));
			}
			System.out.println("Cipher: " + database.getConfig().getCipherName());
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			System.exit(1);
		}
	}
}

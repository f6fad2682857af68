/*
 * Keeps two kinds of settings: per-document ones (window geometry and divider, backup options,
 * autosave interval, cipher name) read from and written to a PROPERTIES element of a dom4j
 * document, and global ones (the last file and whether to reopen it) kept in a Properties file in
 * the user's home directory. The constructor reads PROPERTIES through the setters, then clears
 * wasEdited. saveSettings first stores the global file, then rebuilds PROPERTIES and the Version
 * element in the given document. The backup, cipher, autosave and password setters set wasEdited
 * when the new value differs from the stored one, so callers can detect unsaved changes.
 */
package lansafen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * This class holds Configuration Information
 * 
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class LansaFenConfig {
	// Points to the most recently constructed config; each constructor overwrites it.
	private static LansaFenConfig instance;
	// Shared by all instances; loadProperties replaces it with a fresh object when the file is
	// readable.
	private static Properties properties = new Properties();
	// local only to application
	static final String DATA_FILE_NAME = "data.jpk";
	static final String PROP_FILE_NAME = ".jpk.cfg";
	// Resolves to a file named .jpk.cfg directly inside the user's home directory.
	static final File PROP_FILE = new File(System.getProperty("user.home"), PROP_FILE_NAME);

	// file
	static final String AES = "AES (Rijndael)" ;
	static final String TWOFISH = "Twofish" ;
	static final String BLOWFISH = "Blowfish" ;
	static final String SERPENT = "Serpent" ;
	static final String RC6 = "RC-6" ;
	static final String CAST6 = "CAST-256" ;
	static final String GOST28147 = "GOST-28147" ;
	// Default cipher name, also used where a CIPHER element has no NAME.
	static final String RANDOM = "Zufaellig";
	// Written as the text of the Version element by saveSettings.
	static final String DAT_FILE_VERSION = "1";
	private static final String LAST_FILE_PROPERTY = "LastFile";
	private static final String SAVE_LAST_FILE_NAME = "SaveLastFileName";

	// The geometry defaults stay in effect when the document has no WINDOW element or the document
	// is null.
	private int x = 100;
	private int y = 100;
	private int width = 400;
	private int height = 400;
	private int dividor = 100;
	private boolean backupLocal = false;
	private boolean backupToFTP = false;
	private File backupDir = new File("backup");
	// Stays at RANDOM unless a name accepted by setCipherName replaces it.
	private String cipherName = RANDOM;
	private boolean wasEdited = false;
	private byte[] password = null;
	private String backupFTPHost = "";
	private String backupFTPUser = "";
	private String backupFTPPassword = "";
	private int autosaveInterval = 10;

	static {
		// Runs once when the class is initialised, before any constructor, so global properties
		// are available to static getters right away.
		loadProperties();
	}

	/**
	 * C-TOR
	 * @param doc
	 */
	public LansaFenConfig(Document doc) {
		LansaFenConfig.instance = this;
		// A null document keeps every field at its declared default.
		if (doc == null) {
			return;
		}
		initialize(doc);
	}

	/**
	 * Initializer
	 * @param document
	 */
	private void initialize(Document document) {
		Element root = document.getRootElement();
		// Without PROPERTIES, every field keeps its default and only the edited flag is reset.
		Element propertiesElement = root.element("PROPERTIES");

		if (propertiesElement != null) {
			Element windowElement = propertiesElement.element("WINDOW");
			Attribute attr = null;
			if (windowElement != null) {
				// Each WINDOW attribute must exist and hold an integer: a missing one makes
				// attribute() return null and throw NullPointerException, a non-numeric one throws
				// NumberFormatException.
				this.setX(Integer.parseInt(windowElement.attribute("X").getValue()));
				this.setY(Integer.parseInt(windowElement.attribute("Y").getValue()));
				this.setWidth(Integer.parseInt(windowElement.attribute("WIDTH").getValue()));
				this.setHeight(Integer.parseInt(windowElement.attribute("HEIGHT").getValue()));
				this.setDividor(Integer.parseInt(windowElement.attribute("DIVIDER").getValue()));
			}
			Element backupElement = propertiesElement.element("BACKUP");
			
			if (backupElement != null)
			{
				// Boolean.valueOf yields true only for "true" in any letter case; anything else
				// disables local backup.
				setLocalBackup(Boolean.valueOf(backupElement.attribute("ENABLED").getValue()));
				setBackupDir(new File(backupElement.attribute("DIR").getValue()));
				Element ftpElement = backupElement.element("FTP");
				// The FTP child is optional; without it the FTP fields keep their defaults.
				if(ftpElement != null){
					setBackupToFTP(Boolean.valueOf(ftpElement.attribute("ToFTP").getValue()));
					setBackupFTPHost(ftpElement.attribute("Host").getValue());
					setBackupFTPUser(ftpElement.attribute("User").getValue());
					setBackupFTPPassword(ftpElement.attribute("Password").getValue());
				}
			}
			
			Element autosaveElement = propertiesElement.element("Autosave");
			
			if (autosaveElement != null)
			{
				setAutosaveInterval(Integer.parseInt(autosaveElement.attribute("Interval").getValue()));
			}
			
			Element cipherElement = propertiesElement.element("CIPHER");
			if (cipherElement != null) {
				attr = cipherElement.attribute("NAME");
				// A CIPHER element without NAME falls back to RANDOM; a NAME not in the available
				// ciphers is ignored by setCipherName, leaving the current name.
				if (attr == null) {
					this.setCipherName(RANDOM);
				} else {
					this.setCipherName(attr.getValue());
				}
			}
		}
		// The setters above raise wasEdited on every changed value, so the flag is cleared to make
		// a freshly read document count as unchanged.
		this.setWasEdited(false);
	}

	private void checkInitialized() {
	}

	/**
	 * Method saveSettings.
	 * 
	 * @param document
	 */
	public void saveSettings(Document document) {
		// Stores global properties first; this may also blank LastFile when reopening at startup
		// is off.
		saveProperties();
		Element wind = null;
		Element backupElement = null;
		DocumentFactory docFactory = new DocumentFactory();
		Element propertiesElement = document.getRootElement().element("PROPERTIES");

		if (propertiesElement != null) {
			// The old element is detached so the root ends up with exactly one PROPERTIES after
			// the new one is added.
			propertiesElement.detach();
		}
		// Every setting is written each time, even disabled ones; for example the FTP element
		// appears with empty Host, User and Password when nothing was set.
		propertiesElement = docFactory.createElement("PROPERTIES");

		wind = docFactory.createElement("WINDOW");
		wind.add(docFactory.createAttribute(wind, "X", Integer.toString(this.getX())));
		wind.add(docFactory.createAttribute(wind, "Y", Integer.toString(this.getY())));
		wind.add(docFactory.createAttribute(wind, "WIDTH", Integer.toString(this.getWidth())));
		wind.add(docFactory.createAttribute(wind, "HEIGHT", Integer.toString(this.getHeight())));
		wind.add(docFactory.createAttribute(wind, "DIVIDER", Integer.toString(this.getDividor())));
		propertiesElement.add(wind);

		backupElement = docFactory.createElement("BACKUP");

		backupElement.add(docFactory.createAttribute(backupElement, "ENABLED", this.isLocalBackup() ? "true"
				: "false"));
		// Written as an absolute path so reading it back does not depend on the working directory.
		backupElement.add(docFactory.createAttribute(backupElement, "DIR", this.getBackupDir()
				.getAbsolutePath()));

		Element ftp = docFactory.createElement("FTP");
		ftp.add(docFactory.createAttribute(ftp, "ToFTP", this.isBackupToFTP() ? "true"
				: "false"));
		ftp.add(docFactory.createAttribute(ftp, "Host", this.getBackupFTPHost()));
		ftp.add(docFactory.createAttribute(ftp, "User", this.getBackupFTPUser()));
		ftp.add(docFactory.createAttribute(ftp, "Password", this.getBackupFTPPassword()));
		backupElement.add(ftp);

		propertiesElement.add(backupElement);
		
		Element autosaveElement = docFactory.createElement("Autosave");
		autosaveElement.add(docFactory.createAttribute(autosaveElement, "Interval", Integer.toString(this.getAutosaveInterval())));
		propertiesElement.add(autosaveElement);

		Element cipherElement = docFactory.createElement("CIPHER");
		cipherElement.add(docFactory.createAttribute(cipherElement, "NAME", this.getCipherName()));
		propertiesElement.add(cipherElement);

		// The new PROPERTIES is appended as the last child of the root, after any TreeData.
		document.getRootElement().add(propertiesElement);

		// ADD VERSION NO.
		Element verElement = document.getRootElement().element("Version");
		if (verElement != null) {
			// The old element is removed so the root holds exactly one Version after saving.
			verElement.detach();
		}
		verElement = docFactory.createElement("Version");
		verElement.setText(DAT_FILE_VERSION);
		document.getRootElement().add(verElement);
	}

	/**
	 * @param str
	 */
	public void setPassword(byte[] str) {
		// An array with equal content is no change; otherwise the given array itself is stored and
		// the edited flag set, including when both old and new are null.
		if (password != null && Arrays.equals(password, str))
			return;
		this.setWasEdited(true);
		password = str;
	}

	/**
	 * Returns the password.
	 * 
	 * @return byte[]
	 */
	public byte[] getPassword() {
		checkInitialized();
		return password;
	}

	/**
	 * @return Returns the backupLocal.
	 */
	public boolean isLocalBackup() {
		return backupLocal;
	}

	/**
	 * @param local
	 *            The local backup to set.
	 */
	public void setLocalBackup(boolean local) {
		if (this.backupLocal == local)
			return;
		this.setWasEdited(true);
		this.backupLocal = local;
	}

	/**
	 * @return Returns the backupDir.
	 */
	public File getBackupDir() {
		checkInitialized();
		return backupDir;
	}

	/**
	 * @param dir
	 *            The backupDir to set.
	 */
	public void setBackupDir(File dir) {
		// Compares absolute paths, so "backup" and its absolute form are the same directory and do
		// not mark the config edited.
		if (backupDir.getAbsolutePath().compareTo(dir.getAbsolutePath()) == 0)
			return;
		this.setWasEdited(true);
		this.backupDir = dir;
	}

	/**
	 * @return Returns the cipherName.
	 */
	public String getCipherName() {
		checkInitialized();
		return cipherName;
	}

	/**
	 * @param name
	 *            The cipherName to set.
	 */
	public void setCipherName(String name) {
		// The name is first checked for equality, then for membership in
		// IOModul.getAvailableCiphers; only a new, known name is stored.
		if (cipherName.compareTo(name) == 0)
			return;
		if (!IOModul.getAvailableCiphers().contains(name)) {
			// Encountered unknown Cipher, do not proceed ...
			return;
		}
		this.setWasEdited(true);
		this.cipherName = name;
	}

	/**
	 * @return Returns the dividor.
	 */
	public int getDividor() {
		checkInitialized();
		return dividor;
	}

	/**
	 * @param dividor
	 *            The dividor to set.
	 */
	public void setDividor(int dividor) {
		this.dividor = dividor;
	}

	/**
	 * @return Returns the height.
	 */
	public int getHeight() {
		checkInitialized();
		return height;
	}

	/**
	 * @param height
	 *            The height to set.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @return Returns the width.
	 */
	public int getWidth() {
		checkInitialized();
		return width;
	}

	/**
	 * @param width
	 *            The width to set.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return Returns the x.
	 */
	public int getX() {
		checkInitialized();
		return x;
	}

	/**
	 * @param x
	 *            The x to set.
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * @return Returns the y.
	 */
	public int getY() {
		checkInitialized();
		return y;
	}

	/**
	 * @param y
	 *            The y to set.
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Returns the fileEdited.
	 * 
	 * @return boolean
	 */
	public boolean wasEdited() {
		return wasEdited;
	}

	/**
	 * Sets the fileEdited.
	 * 
	 * @param fileEdited
	 *            The fileEdited to set
	 */
	public void setWasEdited(boolean fileEdited) {
		this.wasEdited = fileEdited;
	}

	/**
	 * Method setBackupToFTP.
	 * 
	 * @param ftp
	 */
	public void setBackupToFTP(boolean ftp) {
		// The value is always assigned; only a real change raises the edited flag.
		if (this.backupToFTP != ftp)
			this.setWasEdited(true);
		this.backupToFTP = ftp;
	}

	/**
	 * Method isBackupToFTP.
	 * 
	 * @return boolean
	 */
	public boolean isBackupToFTP() {
		return backupToFTP;
	}

	/**
	 * Method setBackupFTPHost.
	 * 
	 * @param host
	 */
	public void setBackupFTPHost(String host) {
		// Compares the trimmed stored host with the untrimmed argument, so storing " a" over "a"
		// marks the config edited; a null argument changes nothing.
		if (host != null && getBackupFTPHost().compareTo(host) != 0)
			setWasEdited(true);
		if (host != null)
			backupFTPHost = host;
	}

	/**
	 * Method getBackupFTPHost.
	 * 
	 * @return String
	 */
	public String getBackupFTPHost() {
		// Leading and trailing whitespace is kept in the field but removed on every read, and
		// therefore also in what saveSettings writes.
		return backupFTPHost.trim();
	}

	/**
	 * Method setBackupFTPUser.
	 * 
	 * @param user
	 */
	public void setBackupFTPUser(String user) {
		if (user != null && getBackupFTPUser().compareTo(user) != 0)
			setWasEdited(true);
		if (user != null)
			backupFTPUser = user;
	}

	/**
	 * Method getBackupFTPUser.
	 * 
	 * @return String
	 */
	public String getBackupFTPUser() {
		return backupFTPUser.trim();
	}

	/**
	 * Method setBackupFTPPassword.
	 * 
	 * @param password
	 */
	public void setBackupFTPPassword(String password) {
		if (password != null && getBackupFTPPassword().compareTo(password) != 0)
			setWasEdited(true);
		if (password != null)
			backupFTPPassword = password;
	}

	/**
	 * Method getBackupFTPPassword.
	 * 
	 * @return String
	 */
	public String getBackupFTPPassword() {
		return backupFTPPassword.trim();
	}
	
	/**
	 * Method setAutosaveInterval sets the autosave interval in minutes.
	 * 
	 * @param interval
	 */
	public void setAutosaveInterval(int interval) {
		// The interval is not range-checked; zero or negative values are stored as given.
		if (getAutosaveInterval() != interval)
			setWasEdited(true);
		autosaveInterval = interval;
	}

	/**
	 * Method getAutosaveInterval() returns the Interval.
	 * 
	 * @return int
	 */
	public int getAutosaveInterval() {
		return autosaveInterval;
	}

	/**
	 * Loads the properties from the properties file.
	 */
	public static void loadProperties() {
		try {
			// A missing or unreadable file leaves the current properties untouched.
			if (!PROP_FILE.canRead()) {
				return;
			}
			// A fresh object is loaded so keys absent from the file do not linger from an earlier
			// load.
			properties = new Properties();
			final FileInputStream in = new FileInputStream(PROP_FILE);
			try {
				properties.load(in);
			} finally {
				// Closing in finally releases the file even when load throws.
				in.close();
			}
		} catch (final IOException e) {
			// IO errors are printed and swallowed; the properties may then be partly loaded.
			e.printStackTrace();
		}
	}

	/**
	 * Stores the properties into the properties file.
	 */
	public static void saveProperties() {

		// Forget the last file unless it should be loaded at startup
		if (!getLoadLastFileAtStartup()) {
			setLastFilename("");
		}

		try {
			// A failed createNewFile throws a RuntimeException that the catch below handles like
			// any other failure.
			if (!PROP_FILE.exists()) {
				if (!PROP_FILE.createNewFile()) {
					throw new RuntimeException("Can not create property file");
				}
			}
			final FileOutputStream out = new FileOutputStream(PROP_FILE);
			try {
				properties.store(out, "LansaFen Properties");
			} finally {
				out.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
			// On any failure the file is deleted, so the next start reads no global properties and
			// falls back to defaults.
			PROP_FILE.delete();
		}
	}

	private static String getGlobalProperty(String property) {
		return properties.getProperty(property);
	}

	// Returns inDefault only when the key is absent; a stored empty string is returned as is.
	private static String getGlobalProperty(String property, String inDefault) {
		String val = getGlobalProperty(property);
		if (val == null)
			return inDefault;
		return val;
	}

	private static void setGlobalProperty(String property, String stringValue) {
		properties.setProperty(property, stringValue);
	}

	public static boolean getLoadLastFileAtStartup() {
		// An absent key means false; otherwise Boolean.valueOf decides, so only "true" in any
		// letter case enables reopening.
		String val = getGlobalProperty(SAVE_LAST_FILE_NAME);
		if (val == null)
			return false;
		else
			return Boolean.valueOf(val);
	}

	public static void setLoadLastFileAtStartup(boolean load) {
		setGlobalProperty(SAVE_LAST_FILE_NAME, String.valueOf(load));
	}
	
	public static void setLastFilename(String fname) {
		setGlobalProperty(LAST_FILE_PROPERTY, fname);
	}

	public static String getLastFilename() {
		// Yields "" when no last file was recorded.
		return getGlobalProperty(LAST_FILE_PROPERTY, "");
	}
	

}
// EOC

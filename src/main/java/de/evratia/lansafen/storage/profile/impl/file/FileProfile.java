/*
 * Profile for a local file whose name is fixed to the file path at construction; setName is
 * overridden to ignore changes, so the name keeps matching the path.
 */
package de.evratia.lansafen.storage.profile.impl.file;

import de.evratia.lansafen.storage.profile.impl.BaseProfile;

import javax.xml.bind.annotation.XmlRootElement;

/*
 * Profile that is stored in local file
 */
@XmlRootElement
public class FileProfile extends BaseProfile {
	private static final long serialVersionUID = 1L;
	private String file;

	@SuppressWarnings("unused")
	protected FileProfile() {
	}

	public FileProfile(String file) {
		this.file = file;
		super.setName(file);
	}

	public String getFile() {
		return file;
	}

	@Override
	public void setName(String name) {
		// NOP
	}
}

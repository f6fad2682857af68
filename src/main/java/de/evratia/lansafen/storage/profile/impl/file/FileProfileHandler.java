/*
 * Reads and writes the file given at init as raw bytes, and on each write replaces it through a
 * temporary file while a backup copy is kept until the new content is in place.
 */
package de.evratia.lansafen.storage.profile.impl.file;

import de.evratia.crypto.ICryptor;
import de.evratia.lansafen.storage.profile.impl.ProfileHandlerAbstract;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileProfileHandler extends ProfileHandlerAbstract {

	private File file;

	public FileProfileHandler(ICryptor cryptor) {
		super(cryptor);
	}

	@Override
	public byte[] readData() throws Exception {
		return FileUtils.readFileToByteArray(file);
	}

	@Override
	public void writeData(byte[] data) throws Exception {
		// The old file is moved to a sibling with the extra suffix; on an IOException it is moved
		// back, so a failed write leaves the previous content in place.
		File back = new File(this.file.getAbsolutePath() + ".back");
		if (back.exists()) {
			back.delete();
		}

		if (this.file.exists()) {
			FileUtils.moveFile(file, back);
		}

		File tmp = File.createTempFile(getClass().getSimpleName(), null);
		try {
			FileUtils.writeByteArrayToFile(tmp, data);
			FileUtils.moveFile(tmp, file);
			back.delete();
		} catch (IOException e) {
			tmp.delete();
			if (back.exists()) {
				FileUtils.moveFile(back, file);
			}
			throw e;
		}
	}

	public void init(FileProfile profile) {
		this.file = new File(profile.getFile());
	}

}

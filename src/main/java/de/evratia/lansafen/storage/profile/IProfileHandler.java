package de.evratia.lansafen.storage.profile;

/**
 * readData may return null when the store holds no data yet.
 */
public interface IProfileHandler {
	/*
	 * Reads data from the profile store
	 */
	public byte[] readData() throws Exception;

	/*
	 * Writes data to the profile store
	 */
	public void writeData(byte[] data) throws Exception;
}

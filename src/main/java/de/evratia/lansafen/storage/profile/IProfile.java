package de.evratia.lansafen.storage.profile;

/**
 * Named storage target. An implementation may ignore setName.
 */
public interface IProfile {
	/*
	 * Returns name of profile
	 */
	public String getName();

	/*
	 * Set name of profile
	 */
	public void setName(String val);
}

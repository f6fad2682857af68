/*
 * Abstract serializable base for profiles that holds only the profile's name, read and set through
 * the IProfile accessors; subclasses add their own stored fields.
 */
package de.evratia.lansafen.storage.profile.impl;

import de.evratia.lansafen.storage.profile.IProfile;

import java.io.Serializable;

/*
 * Base class for all profiles, keeps the name
 */
public abstract class BaseProfile implements IProfile, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String val) {
		this.name = val;
	}
}

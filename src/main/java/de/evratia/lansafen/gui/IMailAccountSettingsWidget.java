package de.evratia.lansafen.gui;

import de.evratia.lansafen.storage.profile.impl.mail.MailProfile;

/**
 * Form that edits the settings of one mail provider's account.
 */
public interface IMailAccountSettingsWidget {
	/*
	 * Fills the form from the profile
	 */
	public void showProfile(MailProfile profile);

	/*
	 * Builds a new profile from the form
	 */
	public MailProfile getProfile();

	/*
	 * Name of the provider shown to the user
	 */
	public String getProviderName();
}

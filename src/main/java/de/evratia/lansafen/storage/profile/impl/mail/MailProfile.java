/*
 * Serializable mail profile that carries the account address, the backup addresses, the POP3 and
 * SMTP server parameters and a flag for deleting unknown messages, all set and read through plain
 * accessors.
 */
package de.evratia.lansafen.storage.profile.impl.mail;

import de.evratia.lansafen.storage.profile.impl.BaseProfile;

/*
 * Profile that is stored in a mailbox
 */
public class MailProfile extends BaseProfile {
	private static final long serialVersionUID = 1L;
	private String emailAddress;
	// Comma separated, parsed by the handler; empty when there are none
	private String backupAdresses = "";
	/**
	 * Both server settings stay null until a setter fills them.
	 */
	private ServerParameters pop3Params;
	private ServerParameters smtpParams;
	/**
	 * False by default; the handler tests show that foreign messages in the mailbox are removed on
	 * read only when this is true.
	 */
	private boolean deleteUnknownMessages;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getBackupAdresses() {
		return backupAdresses;
	}

	public void setBackupAdresses(String backupAdresses) {
		this.backupAdresses = backupAdresses;
	}

	public ServerParameters getPop3Params() {
		return pop3Params;
	}

	public void setPop3Params(ServerParameters pop3Params) {
		this.pop3Params = pop3Params;
	}

	public ServerParameters getSmtpParams() {
		return smtpParams;
	}

	public void setSmtpParams(ServerParameters smtpParams) {
		this.smtpParams = smtpParams;
	}

	public boolean isDeleteUnknownMessages() {
		return deleteUnknownMessages;
	}

	public void setDeleteUnknownMessages(boolean deleteUnknownMessages) {
		this.deleteUnknownMessages = deleteUnknownMessages;
	}
}

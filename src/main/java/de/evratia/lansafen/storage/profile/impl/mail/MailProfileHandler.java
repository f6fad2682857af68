/*
 * Keeps the profile data in a mailbox: writeData mails the data to the profile's own address with
 * backup addresses in BCC, and readData fetches the inbox over POP3 and returns the attachment of
 * the newest valid message. Both build a fresh session from fillProperties and use the profile set
 * by init, which must be called first. Sequence numbers are creation times in milliseconds, so the
 * highest is the newest write; older copies and, if the profile asks, messages without the
 * sequence header are flagged deleted and removed when the folder closes.
 */
package de.evratia.lansafen.storage.profile.impl.mail;

import de.evratia.crypto.ICryptor;
import de.evratia.lansafen.storage.profile.impl.ProfileHandlerAbstract;

import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;

public class MailProfileHandler extends ProfileHandlerAbstract {

	private MailProfile profile;

	public MailProfileHandler(ICryptor cryptor) {
		super(cryptor);
	}

	@Override
	public void writeData(byte[] data) throws Exception {
		ServerParameters smtpParams = profile.getSmtpParams();
		Session session = Session.getInstance(fillProperties(profile));
		session.setDebug(true);
		Message msg = DataObject.createMessage(data, System.currentTimeMillis(), session, getCryptor());
		Address adr = new InternetAddress(profile.getEmailAddress());
		Transport transport = session.getTransport();
		msg.setFrom(adr);
		msg.setReplyTo(new Address[] { adr });
		msg.setRecipient(Message.RecipientType.TO, adr);
		// Parsed strictly from a comma-separated list; sendMessage later delivers to the TO
		// address and every one of these.
		msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(profile.getBackupAdresses(), true));
		msg.setSentDate(new Date());
		// Connected only once the message is complete, so a malformed list leaves no open transport.
		transport.connect(smtpParams.getHost(), smtpParams.getPort(), smtpParams.getUsername(),
				smtpParams.getPassword());
		try {
			transport.sendMessage(msg, msg.getAllRecipients());
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public byte[] readData() throws Exception {

		ServerParameters pop3Params = profile.getPop3Params();

		Folder folder = null;
		Session session = Session.getInstance(fillProperties(profile));
		session.setDebug(true);
		Store store = session.getStore();
		try {
			store.connect(pop3Params.getHost(), pop3Params.getPort(), pop3Params.getUsername(),
					pop3Params.getPassword());
			folder = store.getFolder("INBOX");
			// Opened read-write so the deleted flags set below take effect when close(true)
			// expunges them.
			folder.open(Folder.READ_WRITE);
			TreeMap<Long, DataObject> messages = new TreeMap<Long, DataObject>();
			Message[] msgs = folder.getMessages();
			boolean wrongKey = false;
			for (Message msg : msgs) {
				if (DataObject.isUnknownMessage(msg)) {
					if (profile.isDeleteUnknownMessages()) {
						msg.setFlag(Flags.Flag.DELETED, true);
					}
					continue;
				}
				// A known message that read rejects sets wrongKey, which only matters if no
				// message at all passes.
				DataObject data = DataObject.read(msg, getCryptor());
				if (data != null) {
					messages.put(data.getSeqNumber(), data);
				} else {
					wrongKey = true;
				}
			}
			// An empty inbox, or one with no sequence headers, yields null, while known messages
			// that all fail to verify raise the wrong-password exception.
			if (messages.isEmpty()) {
				if (wrongKey) {
					throw new Exception("No data found or wrong password");
				}
				return null;
			}
			// Keep only the newest message, older ones are deleted
			DataObject dataMessage = messages.remove(messages.lastKey());
			for (DataObject data : messages.values()) {
				data.getMessage().setFlag(Flags.Flag.DELETED, true);
			}
			return dataMessage.getData();
		} finally {
			// Closing with expunge also runs after an exception, so messages already flagged are
			// removed then too.
			if (folder != null) {
				try {
					folder.close(true);
				} catch (Exception e) {
					// NOP
				}
			}
			if (store != null) {
				try {
					store.close();
				} catch (Exception e) {
					// NOP
				}
			}
		}
	}

	/**
	 * Chooses pop3 or pop3s and smtp or smtps from each server's SSL flag; getStore and
	 * getTransport use these defaults, and every connect and read timeout is 10000 ms.
	 */
	private static Properties fillProperties(MailProfile profile) {
		ServerParameters pop3Params = profile.getPop3Params();
		ServerParameters smtpParams = profile.getSmtpParams();

		System.out.println("Connecting to " + pop3Params);
		String mailProtocol = pop3Params.isUseSSL() ? "pop3s" : "pop3";
		String transportProtocol = smtpParams.isUseSSL() ? "smtps" : "smtp";

		Properties props = new Properties();
		props.setProperty("mail.smtp.auth", "true");
		props.setProperty("mail.smtps.auth", "true");

		props.setProperty("mail.smtp.starttls.enable", "true");
		props.setProperty("mail.smtp.connectiontimeout", "10000");
		props.setProperty("mail.smtp.timeout", "10000");

		props.setProperty("mail.smtps.connectiontimeout", "10000");
		props.setProperty("mail.smtps.timeout", "10000");
		props.setProperty("mail.smtps.allow8bitmime", "true");

		props.setProperty("mail.store.protocol", mailProtocol);
		props.setProperty("mail.transport.protocol", transportProtocol);

		props.setProperty("mail.pop3.connectiontimeout", "10000");
		props.setProperty("mail.pop3.timeout", "10000");
		props.setProperty("mail.pop3.apop.enable", "true");

		props.setProperty("mail.pop3s.connectiontimeout", "10000");
		props.setProperty("mail.pop3s.timeout", "10000");
		props.setProperty("mail.pop3s.apop.enable", "true");

		return props;
	}

	public void init(MailProfile profile) {
		this.profile = profile;
	}

}

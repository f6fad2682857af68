/*
 * Tests the mail handler against GreenMail SMTP and POP3 servers, started on free loopback ports
 * before each test and stopped after it. Two mailboxes exist, owner and backup, both with the
 * password pw; profile builds a plain, non-SSL profile for either login. messageCount reads the
 * owner's inbox on the server side, so the tests can check which messages the handler left or
 * deleted. The tests cover the newest write winning with cleanup and blind copies, removal of
 * foreign mail only when the profile asks for it, and refusal of data written under another
 * passphrase.
 */
package de.evratia.lansafen.storage.profile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.evratia.crypto.CryptorBC;
import de.evratia.crypto.ICryptor;
import de.evratia.lansafen.storage.profile.impl.mail.MailProfile;
import de.evratia.lansafen.storage.profile.impl.mail.ServerParameters;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Runs the mail handler against GreenMail's SMTP and POP3 servers on loopback.
 */
class MailProfileHandlerTest {
	private static final String HOST = "127.0.0.1";
	private final ICryptor cryptor = cryptor("secret");
	private ServerSetup smtp;
	private ServerSetup pop3;
	private GreenMail greenMail;
	private GreenMailUser owner;

	private static ICryptor cryptor(String passphrase) {
		return new CryptorBC(passphrase.toCharArray(), 100, "salt".getBytes());
	}

	/**
	 * Binding port 0 lets the system choose a free port; the socket is closed on return so that
	 * GreenMail can bind that port.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@BeforeEach
	void startServer() throws IOException {
		smtp = new ServerSetup(freePort(), HOST, ServerSetup.PROTOCOL_SMTP);
		pop3 = new ServerSetup(freePort(), HOST, ServerSetup.PROTOCOL_POP3);
		greenMail = new GreenMail(new ServerSetup[] { smtp, pop3 });
		greenMail.start();
		owner = greenMail.setUser("owner@localhost", "owner", "pw");
		greenMail.setUser("backup@localhost", "backup", "pw");
	}

	@AfterEach
	void stopServer() {
		greenMail.stop();
	}

	private MailProfile profile(String login) {
		MailProfile profile = new MailProfile();
		profile.setEmailAddress(login + "@localhost");
		profile.setPop3Params(new ServerParameters(HOST, pop3.getPort(), login, "pw", false));
		profile.setSmtpParams(new ServerParameters(HOST, smtp.getPort(), login, "pw", false));
		return profile;
	}

	private int messageCount(GreenMailUser user) throws Exception {
		// Reads the inbox through GreenMail's IMAP host manager, which is the server's own mailbox
		// store, not through POP3.
		return greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount();
	}

	@Test
	void readGivesTheNewestWriteAndDeletesTheOlder() throws Exception {
		MailProfile profile = profile("owner");
		profile.setBackupAdresses("backup@localhost");
		IProfileHandler handler = ProfileHandlerFactory.createHandler(profile, cryptor);
		// An empty mailbox reads as null rather than throwing.
		assertNull(handler.readData());
		handler.writeData("first".getBytes());
		Thread.sleep(5);
		handler.writeData("second".getBytes());
		assertEquals(2, messageCount(owner));
		assertNull(greenMail.getReceivedMessages()[0].getHeader("Cc"), "backup is a blind copy");

		// The read returns the second write and leaves one message, so the older message was
		// deleted; the backup mailbox, reached only by blind copy, holds the same data.
		assertArrayEquals("second".getBytes(), handler.readData());
		assertEquals(1, messageCount(owner));
		assertArrayEquals("second".getBytes(),
				ProfileHandlerFactory.createHandler(profile("backup"), cryptor).readData());
	}

	@Test
	void foreignMessageIsDeletedOnlyWhereSet() throws Exception {
		GreenMailUtil.sendTextEmail("owner@localhost", "spam@localhost", "offer", "buy", smtp);
		MailProfile profile = profile("owner");
		// The spam message yields no data, and without the flag it stays in the inbox.
		assertNull(ProfileHandlerFactory.createHandler(profile, cryptor).readData());
		assertEquals(1, messageCount(owner));

		profile.setDeleteUnknownMessages(true);
		assertNull(ProfileHandlerFactory.createHandler(profile, cryptor).readData());
		assertEquals(0, messageCount(owner));
	}

	@Test
	void dataOfAnotherPassphraseIsRefused() throws Exception {
		ProfileHandlerFactory.createHandler(profile("owner"), cryptor("other")).writeData("data".getBytes());
		IProfileHandler handler = ProfileHandlerFactory.createHandler(profile("owner"), cryptor);
		Exception e = assertThrows(Exception.class, handler::readData);
		assertEquals("No data found or wrong password", e.getMessage());
	}
}

/*
 * Tests the custom-provider mail settings form through the IMailAccountSettingsWidget interface
 * and by driving its Swing components directly. The components helper collects the panel's direct
 * children of one type in layout order, and checkBox picks a box by its label. The tests therefore
 * rely on those boxes and fields being direct children in a fixed order. They cover a round trip
 * of a full profile, the SSL boxes switching the ports to their defaults, and the fallback when
 * port text is not a number.
 */
package de.evratia.lansafen.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evratia.lansafen.storage.profile.impl.mail.MailProfile;
import de.evratia.lansafen.storage.profile.impl.mail.ServerParameters;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class CustomMailAccountSettingsPanelTest {
	private final CustomMailAccountSettingsPanel panel = new CustomMailAccountSettingsPanel();

	private JCheckBox checkBox(String text) {
		for (JCheckBox box : components(JCheckBox.class)) {
			if (box.getText().equals(text)) {
				return box;
			}
		}
		// Fails the test, with the missing label as the message, when no box has that text.
		throw new AssertionError(text);
	}

	private <T> List<T> components(Class<T> type) {
		List<T> ret = new ArrayList<T>();
		for (Component c : panel.getComponents()) {
			if (type.isInstance(c)) {
				ret.add(type.cast(c));
			}
		}
		return ret;
	}

	/**
	 * ServerParameters does not override equals, so the fields are compared one by one.
	 */
	private static void assertServer(ServerParameters expected, ServerParameters actual) {
		assertEquals(expected.getHost(), actual.getHost());
		assertEquals(expected.getPort(), actual.getPort());
		assertEquals(expected.getUsername(), actual.getUsername());
		assertEquals(expected.getPassword(), actual.getPassword());
		assertEquals(expected.isUseSSL(), actual.isUseSSL());
	}

	@Test
	void shownProfileComesBackFromTheForm() {
		MailProfile profile = new MailProfile();
		profile.setEmailAddress("me@example.org");
		profile.setBackupAdresses("copy@example.org");
		profile.setPop3Params(new ServerParameters("pop.example.org", 1995, "me", "pop-pw", true));
		profile.setSmtpParams(new ServerParameters("smtp.example.org", 2525, "me2", "smtp-pw", false));
		profile.setDeleteUnknownMessages(true);
		IMailAccountSettingsWidget widget = panel;
		widget.showProfile(profile);

		MailProfile shown = widget.getProfile();
		assertEquals("me@example.org", shown.getEmailAddress());
		assertEquals("copy@example.org", shown.getBackupAdresses());
		assertServer(profile.getPop3Params(), shown.getPop3Params());
		assertServer(profile.getSmtpParams(), shown.getSmtpParams());
		assertTrue(shown.isDeleteUnknownMessages());
		assertEquals("Custom provider", widget.getProviderName());
	}

	@Test
	void sslBoxesSwitchThePortToItsDefault() {
		JCheckBox pop3SSL = checkBox("POP3 with SSL");
		JCheckBox smtpSSL = checkBox("SMTP with SSL");
		// On a fresh panel the first pair of clicks turns SSL on and the second pair turns it off
		// again, giving ports 995 and 465 with SSL and 110 and 25 without.
		pop3SSL.doClick();
		smtpSSL.doClick();
		assertEquals(995, panel.getProfile().getPop3Params().getPort());
		assertEquals(465, panel.getProfile().getSmtpParams().getPort());
		pop3SSL.doClick();
		smtpSSL.doClick();
		assertEquals(110, panel.getProfile().getPop3Params().getPort());
		assertEquals(25, panel.getProfile().getSmtpParams().getPort());
	}

	@Test
	void portTextThatIsNoNumberFallsBack() {
		List<JTextField> fields = components(JTextField.class);
		// email, backup, POP3 host, POP3 port, user, password, SMTP host, SMTP port, ...
		fields.get(3).setText("995x");
		// Both the text 995x and an empty field fall back to the default ports for SSL off, 110
		// and 25.
		fields.get(7).setText("");
		assertEquals(110, panel.getProfile().getPop3Params().getPort());
		assertEquals(25, panel.getProfile().getSmtpParams().getPort());
	}
}

/*
 * Builds a Swing form for a self-configured mail account, laid out with one GridBagLayout: an
 * address, a backup address, POP3 and SMTP host, port, user and password, two SSL toggles and a
 * delete option. showProfile copies a MailProfile into the fields. getProfile builds a new
 * MailProfile from whatever the fields currently hold, so the two act as load and save around user
 * edits. Toggling an SSL box rewrites the matching port field with the standard port for that
 * choice.
 */
package de.evratia.lansafen.gui;

import de.evratia.lansafen.storage.profile.impl.mail.MailProfile;
import de.evratia.lansafen.storage.profile.impl.mail.ServerParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CustomMailAccountSettingsPanel extends JPanel implements
		IMailAccountSettingsWidget {
	/**
	 * The plain ports are preset in the port fields and are also the fallbacks when typed port
	 * text cannot be parsed. The SSL ports are written only by the checkbox listeners.
	 */
	private static final int DEFAULT_POP3_PORT = 110;
	private static final int DEFAULT_SMTP_PORT = 25;
	private static final int DEFAULT_SSL_POP3_PORT = 995;
	private static final int DEFAULT_SSL_SMTP_PORT = 465;
	private JTextField email = new JTextField(20);
	private JTextField pop3Host = new JTextField(20);
	private JTextField pop3Port = new JTextField(5);
	private JTextField pop3User = new JTextField(20);
	private JTextField pop3Password = new JTextField(20);
	private JTextField smtpHost = new JTextField(20);
	private JTextField smtpPort = new JTextField(5);
	private JTextField smtpUser = new JTextField(20);
	private JTextField smtpPassword = new JTextField(20);
	private JCheckBox useSSL_SMTP = new JCheckBox("SMTP with SSL");
	private JCheckBox useSSL_POP3 = new JCheckBox("POP3 with SSL");
	/**
	 * Its tooltip below widens the label's meaning: every unrecognized message, not only spam.
	 */
	private JCheckBox deleteUnknownMessages = new JCheckBox(
			"Delete SPAM messages");
	/**
	 * Shown second in the form, right after the main address, because layout order follows the add
	 * calls, not field order.
	 */
	private JTextField backupEmail = new JTextField(20);
	private static final long serialVersionUID = 1L;

	public CustomMailAccountSettingsPanel() {
		GridBagLayout gb = new GridBagLayout();
		// One constraints object is reused for every component, and values left from the previous
		// block carry over unless reset. That is why each block sets fill, width, weight, insets
		// and column again; the Port labels keep the NORTHWEST anchor this way.
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gb);
		JLabel label = new JLabel("Email address");
		// Labels sit in column 0 and do not stretch. The field after a label gets REMAINDER,
		// making it the last cell of its row, and weightx 1.0 so it takes the extra width.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 0;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(email, c);
		add(email);
		email.setToolTipText("Email address for save the database");

		label = new JLabel("Backup email address");
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 0;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(backupEmail, c);
		add(backupEmail);
		backupEmail
				.setToolTipText("Email address for backup copy of the database");

		label = new JLabel("POP3 server host");
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 0;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		// Host rows hold four cells: the label, the host field, a Port label in column 2 and the
		// port field in column 3. That is why the host field has width 1 here instead of
		// REMAINDER.
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(pop3Host, c);
		add(pop3Host);
		label = new JLabel("Port");
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 2;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 3;
		gb.setConstraints(pop3Port, c);
		add(pop3Port);

		// Starts at the plain POP3 port, 110, until the SSL box or showProfile replaces it.
		pop3Port.setText(Integer.toString(DEFAULT_POP3_PORT));

		label = new JLabel("POP3 server user");
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 0;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(pop3User, c);
		add(pop3User);

		label = new JLabel("POP3 server password");
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 0;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(pop3Password, c);
		add(pop3Password);

		label = new JLabel("SMTP server host");
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 0;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(smtpHost, c);
		add(smtpHost);
		label = new JLabel("Port");
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 2;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 3;
		gb.setConstraints(smtpPort, c);
		add(smtpPort);

		// Same preset for SMTP: 25 until changed.
		smtpPort.setText(Integer.toString(DEFAULT_SMTP_PORT));

		label = new JLabel("SMTP server user");
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 0;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(smtpUser, c);
		add(smtpUser);

		label = new JLabel("SMTP server password");
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 0;
		gb.setConstraints(label, c);
		add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(smtpPassword, c);
		add(smtpPassword);

		// The checkboxes sit in column 1 below the fields, each one taking the rest of its row.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(useSSL_POP3, c);
		add(useSSL_POP3);
		useSSL_POP3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs on user clicks. Every toggle replaces the port text with 995 or 110,
				// discarding any custom port typed earlier.
				if (useSSL_POP3.isSelected()) {
					pop3Port.setText(Integer.toString(DEFAULT_SSL_POP3_PORT));
				} else {
					pop3Port.setText(Integer.toString(DEFAULT_POP3_PORT));
				}
			}
		});
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(useSSL_SMTP, c);
		add(useSSL_SMTP);
		useSSL_SMTP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same rule for SMTP: 465 when selected, 25 when cleared.
				if (useSSL_SMTP.isSelected()) {
					smtpPort.setText(Integer.toString(DEFAULT_SSL_SMTP_PORT));
				} else {
					smtpPort.setText(Integer.toString(DEFAULT_SMTP_PORT));
				}
			}
		});
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 2);
		c.gridx = 1;
		gb.setConstraints(deleteUnknownMessages, c);
		add(deleteUnknownMessages);
		deleteUnknownMessages
				.setToolTipText("Delete all unrecognized email messages from mail folder");
	}

	@Override
	public void showProfile(MailProfile profile) {
		// The fields are filled straight from the profile, so the profile and both of its server
		// parameter objects must be non-null.
		email.setText(profile.getEmailAddress());
		pop3Host.setText(profile.getPop3Params().getHost());
		pop3Port.setText(Integer.toString(profile.getPop3Params().getPort()));
		pop3User.setText(profile.getPop3Params().getUsername());
		pop3Password.setText(profile.getPop3Params().getPassword());
		smtpHost.setText(profile.getSmtpParams().getHost());
		smtpPort.setText(Integer.toString(profile.getSmtpParams().getPort()));
		smtpUser.setText(profile.getSmtpParams().getUsername());
		smtpPassword.setText(profile.getSmtpParams().getPassword());
		// setSelected raises no action event, so setting the boxes here does not trigger the
		// listeners, and the stored ports just loaded stay in place.
		useSSL_POP3.setSelected(profile.getPop3Params().isUseSSL());
		useSSL_SMTP.setSelected(profile.getSmtpParams().isUseSSL());
		deleteUnknownMessages.setSelected(profile.isDeleteUnknownMessages());
		backupEmail.setText(profile.getBackupAdresses());
	}

	@Override
	public MailProfile getProfile() {
		// Always builds a fresh profile; nothing from an earlier showProfile call is carried over
		// beyond what the fields show.
		MailProfile ret = new MailProfile();
		ret.setEmailAddress(email.getText());
		// Falls back to the plain port when the text is not an integer: empty text or "abc" gives
		// 110 even with SSL selected, and the parse error is only printed. Any integer that
		// parses, such as 99999, is used as is.
		int port = DEFAULT_POP3_PORT;
		try {
			port = Integer.parseInt(pop3Port.getText());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		ServerParameters sp = new ServerParameters(pop3Host.getText(), port,
				pop3User.getText(), pop3Password.getText(),
				useSSL_POP3.isSelected());
		ret.setPop3Params(sp);
		// Same fallback for SMTP, which gives 25.
		port = DEFAULT_SMTP_PORT;
		try {
			port = Integer.parseInt(smtpPort.getText());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		sp = new ServerParameters(smtpHost.getText(), port, smtpUser.getText(),
				smtpPassword.getText(), useSSL_SMTP.isSelected());
		ret.setSmtpParams(sp);
		ret.setDeleteUnknownMessages(deleteUnknownMessages.isSelected());
		ret.setBackupAdresses(backupEmail.getText());
		return ret;
	}

	@Override
	public String getProviderName() {
		// A fixed name, since this form is not tied to any preset provider.
		return "Custom provider";
	}

	@Override
	public String toString() {
		// The panel's text form is the provider name, so anything that displays these widgets by
		// toString shows this name.
		return getProviderName();
	}
}

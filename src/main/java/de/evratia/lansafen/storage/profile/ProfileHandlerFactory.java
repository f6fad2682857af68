/*
 * Picks the storage handler that matches the profile's concrete class, builds it with the given
 * cryptor and binds it to the profile through init, so the returned handler is ready for readData
 * and writeData.
 */
package de.evratia.lansafen.storage.profile;

import de.evratia.crypto.ICryptor;
import de.evratia.lansafen.storage.profile.impl.file.FileProfile;
import de.evratia.lansafen.storage.profile.impl.file.FileProfileHandler;
import de.evratia.lansafen.storage.profile.impl.mail.MailProfile;
import de.evratia.lansafen.storage.profile.impl.mail.MailProfileHandler;

public class ProfileHandlerFactory {
	public static IProfileHandler createHandler(IProfile profile,
			ICryptor cryptor) throws Exception {
		assert profile != null;
		if (profile instanceof FileProfile) {
			FileProfileHandler handler = new FileProfileHandler(cryptor);
			handler.init((FileProfile) profile);
			return handler;
		}
		if (profile instanceof MailProfile) {
			MailProfileHandler handler = new MailProfileHandler(cryptor);
			handler.init((MailProfile) profile);
			return handler;
		}
		// With assertions off, a null profile fails both instanceof tests and then throws a
		// NullPointerException from the getClass call here.
		throw new Exception("No handler found for profile class "
				+ profile.getClass().getName());
	}
}

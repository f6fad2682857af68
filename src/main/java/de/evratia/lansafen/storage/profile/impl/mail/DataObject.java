/*
 * Packs a byte payload into a mail message and unpacks it again, tagging each message with two
 * headers: the encrypted sequence number and a keyed checksum over payload and sequence.
 * createMessage builds the message with the payload as its only attachment. read checks a received
 * message against both headers and returns the payload, its sequence and the message, or null when
 * anything does not match. isUnknownMessage separates messages without the sequence header from
 * those that carry it.
 */
package de.evratia.lansafen.storage.profile.impl.mail;

import de.evratia.crypto.ICryptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.util.encoders.Base64;

public class DataObject {

	private static final String SEQ_HEADER = "X-JParol-SEQ";
	private static final String MD_HEADER = "X-JParol-MD";

	/**
	 * A message counts as unknown only when it has no sequence header at all; a header that later
	 * fails to decrypt still makes it known.
	 */
	public static boolean isUnknownMessage(Message msg) throws MessagingException {
		String[] seqs = msg.getHeader(SEQ_HEADER);
		if (seqs == null || seqs.length < 1) {
			return true;
		}
		return false;
	}

	/**
	 * Any exception, such as bad Base64, a failed decryption or a non-numeric sequence, is printed
	 * and turned into null, as are a missing checksum header and a first body part that is not an
	 * attachment.
	 */
	public static DataObject read(Message msg, ICryptor cryptor) {
		try {

			String[] seqs = msg.getHeader(SEQ_HEADER);
			if (seqs == null || seqs.length < 1) {
				return null;
			}
			String val = new String(decrypt(seqs[0], cryptor));
			long seq = Long.parseLong(val);
			seqs = msg.getHeader(MD_HEADER);
			if (seqs == null || seqs.length < 1) {
				return null;
			}
			String checksum = seqs[0];
			Multipart mp = (Multipart) msg.getContent();
			byte[] data = null;
			if (mp.getCount() > 0) {
				Part part = mp.getBodyPart(0);
				String disposition = part.getDisposition();
				if (disposition != null && disposition.equals(Part.ATTACHMENT)) {
					MessageDigest md = MessageDigest.getInstance("SHA-1");
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					DigestOutputStream dout = new DigestOutputStream(bout, md);
					part.getDataHandler().writeTo(dout);
					data = bout.toByteArray();
					// Hash over Msg ID and data
					md.update(Long.toHexString(seq).getBytes());
					// Recomputes the checksum the way createMessage does: SHA-1 over the
					// attachment bytes followed by the sequence in hex (sequence 255 adds the
					// bytes of "ff"), then the cryptor's HMAC, then Base64, compared as strings.
					if (!StringUtils.equals(checksum, new String(Base64.encode(cryptor.hmac(md.digest()))))) {
						return null;
					}
				}
			}
			if (data == null) {
				return null;
			}
			return new DataObject(seq, data, msg);
		} catch (Exception e) {
			System.out.println("Invalid mail message: " + e.getMessage());
		}
		return null;
	}

	public static Message createMessage(byte[] data, long sequence, Session session, ICryptor cryptor)
			throws Exception {

		// The payload goes to a temporary file because the attachment's FileDataSource reads it
		// from there at send time; it is removed at JVM exit, or at once if building fails.
		File file = File.createTempFile(DataObject.class.getSimpleName(), null);
		file.deleteOnExit();
		FileOutputStream fout = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			fout = new FileOutputStream(file);
			DigestOutputStream dout = new DigestOutputStream(fout, md);
			dout.write(data);
			dout.close();
			// Hash over Msg ID and data
			md.update(Long.toHexString(sequence).getBytes());

			MimeMessage msg = new MimeMessage(session);
			BodyPart bodyPart = new MimeBodyPart();
			DataSource ds = new FileDataSource(file);
			bodyPart.setDataHandler(new DataHandler(ds));
			bodyPart.setFileName(System.currentTimeMillis() + ".db");
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(bodyPart);
			msg.setContent(multipart);
			String val = encrypt(Long.toString(sequence), cryptor);
			// Fold lines
			val = MimeUtility.fold(SEQ_HEADER.length(), val);
			msg.setHeader(SEQ_HEADER, val);
			val = new String(Base64.encode(cryptor.hmac(md.digest())));
			// Fold lines
			val = MimeUtility.fold(MD_HEADER.length(), val);
			msg.setHeader(MD_HEADER, val);
			msg.setSubject(new Date().toString());
			return msg;
		} catch (Exception e) {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e1) {
					// NOP
				}
			}
			if (file != null) {
				file.delete();
			}
			throw e;
		}

	}

	public static byte[] decrypt(String base64, ICryptor cryptor) throws Exception {
		byte[] cipherText = Base64.decode(base64.getBytes());
		return cryptor.decrypt(cipherText);
	}

	public static String encrypt(String val, ICryptor cryptor) {
		return new String(Base64.encode(cryptor.encrypt(val.getBytes())));
	}

	public static String hmac(String val, ICryptor cryptor) {
		return new String(Base64.encode(cryptor.hmac(val.getBytes())));
	}

	private long seqNumber;
	private byte[] data;
	private Message message;

	private DataObject(long seqNumber, byte[] data, Message message) {
		super();
		this.seqNumber = seqNumber;
		this.data = data;
		this.message = message;
	}

	public long getSeqNumber() {
		return seqNumber;
	}

	public byte[] getData() {
		return data;
	}

	public Message getMessage() {
		return message;
	}
}

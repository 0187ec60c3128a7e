package com.evvitec.ss.customer;

import java.io.IOException;
import java.util.Date;

/**
 * A key pair of the user on the Signature Server, as the key list names it: its id, its
 * expiration date and whether it may sign; its certificate once fetched.
 */
public class SignerKeyPair {
	private final int id;
	private final Date expirationDate;
	private final boolean canSign;
	private byte[] certificate;

	SignerKeyPair(int id, Date expirationDate, boolean canSign) {
		this.id = id;
		this.expirationDate = expirationDate;
		this.canSign = canSign;
	}

	public int getId() {
		return id;
	}

	public boolean canSign() {
		return canSign;
	}

	public boolean isExpired() {
		// A null expiration date counts as not expired.
		return expirationDate != null && expirationDate.before(new Date());
	}

	/** @return the DER certificate, or null before SignerCommandLayer.getCertificate */
	public byte[] getCertificate() {
		return certificate;
	}

	void setCertificate(byte[] certificate) {
		// Kept as given, not copied.
		this.certificate = certificate;
	}

	/** Names this key pair in a command, under the tag. */
	void pack(int tag, CommandOutputStream cmdOut) throws IOException {
		cmdOut.setTagValue(tag, id);
	}

	/**
	 * Reads the key list body: per key pair its id (tag KEYPAIRID), expiration date
	 * (EXPIRATIONDATE) and key policy (KEYPOLICY, 1 when it may sign), up to the end tag.
	 */
	static SignerKeyPair[] unpackList(ResponseInputStream in) throws IOException {
		java.util.List<SignerKeyPair> list = new java.util.ArrayList<SignerKeyPair>();
		int tag;
		// Each entry must be KEYPAIRID, EXPIRATIONDATE, KEYPOLICY in that order; any other tag
		// fails the whole list. An end tag straight away gives an empty array.
		while ((tag = in.readTag()) != Tags.CustComm_Tag_ENDTAG) {
			if (tag != Tags.CustComm_Attribute_KEYPAIRID) throw new IOException("Unexpected tag " + tag + " in key list");
			int id = in.readInt();
			if (in.readTag() != Tags.CustComm_Attribute_EXPIRATIONDATE) throw new IOException("Missing expiration date in key list");
			Date expiration = in.readDate();
			if (in.readTag() != Tags.CustComm_Attribute_KEYPOLICY) throw new IOException("Missing key policy in key list");
			// Only a policy of exactly 1 allows signing; any other value gives false.
			list.add(new SignerKeyPair(id, expiration, in.readInt() == 1));
		}
		return list.toArray(new SignerKeyPair[list.size()]);
	}
}

package com.evvitec.sydaren.signinglibrary.general;

import com.evvitec.ss.customer.SignerCommandLayer;

/**
 * A signing job between initialiseSigning and the signature: the logon that waits for the
 * answer to its challenge.
 */
public class SignerSignatureJob {
	private final String presentation;
	/**
	 * Kept and returned as the same array, so a caller's changes show here.
	 */
	private final byte[] nonce;
	private final int authentication;
	/**
	 * Held only: nothing in this class logs the layer off or closes it.
	 */
	private final SignerCommandLayer layer;
	private final String description;

	public SignerSignatureJob(String presentation, byte[] nonce, int authentication, SignerCommandLayer layer, String description) {
		this.presentation = presentation;
		this.nonce = nonce;
		this.authentication = authentication;
		this.layer = layer;
		this.description = description;
	}

	/** @return the summary shown to the user for the signature */
	public String getPresentation() {
		return presentation;
	}

	public byte[] getNonce() {
		return nonce;
	}

	/** @return the authentication specification of the logon */
	public int getAuthentication() {
		return authentication;
	}

	public SignerCommandLayer getSignerCommandLayer() {
		return layer;
	}

	public String getDescription() {
		return description;
	}
}

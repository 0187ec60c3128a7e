package com.evvitec.sydaren.signinglibrary.common;

/**
 * The outcome of a signing call: on success the signature.
 */
public class SignatureResult extends Result {
	private final byte[] signature;

	public SignatureResult(int resultCode, String errorDescription) {
		super(resultCode, errorDescription);
		// A failure result carries no signature; getSignature returns null.
		signature = null;
	}

	public SignatureResult(int resultCode, byte[] signature) {
		// On success the description is "".
		super(resultCode);
		this.signature = signature;
	}

	public byte[] getSignature() {
		return signature;
	}
}

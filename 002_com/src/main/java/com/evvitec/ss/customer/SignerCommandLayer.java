package com.evvitec.ss.customer;

import java.io.IOException;

/**
 * The commands of the Signature Server over a logged-on CustomerCommunication.
 */
public class SignerCommandLayer extends CustomerCommunication {

	/** @return a new command layer, not yet connected */
	public static SignerCommandLayer getInstance() {
		return new SignerCommandLayer();
	}

	private ResponseInputStream command(CommandOutputStream cmdOut, String unlock)
			throws IOException, CustCommException, ProtectionException {
		// close() appends the end tag. It must come before toByteArray, or the command goes out
		// unterminated.
		cmdOut.close();
		ResponseInputStream in = new ResponseInputStream(send(cmdOut.toByteArray(), unlock));
		errorHandle(in);
		return in;
	}

	/** @return the key pairs of the logged-on user */
	public SignerKeyPair[] getKeyPairs(String unlock) throws IOException, CustCommException, ProtectionException {
		return SignerKeyPair.unpackList(command(new CommandOutputStream(Tags.CustComm_Command_REQPLIST), unlock));
	}

	/** Fetches the certificate of the key pair, keeps it in the key pair and returns it. */
	public byte[] getCertificate(SignerKeyPair keyPair, String unlock) throws IOException, CustCommException, ProtectionException {
		CommandOutputStream cmdOut = new CommandOutputStream(Tags.CustComm_Command_GETCERTIFICATE);
		keyPair.pack(Tags.CustComm_Attribute_KEYPAIR, cmdOut);
		ResponseInputStream in = command(cmdOut, unlock);
		// The response must begin with the CERTIFICATE tag; anything else is rejected.
		if (in.readTag() != Tags.CustComm_Attribute_CERTIFICATE) throw new CustCommException("No certificate in the response");
		keyPair.setCertificate(in.readByteArray());
		return keyPair.getCertificate();
	}

	/** Has the server sign; the signature is then in sig. */
	public void sign(SignerSignature sig, String unlock) throws IOException, CustCommException, ProtectionException, SignerException {
		// The password is fetched with the unlock value and packed into the command itself, then
		// sent under the same unlock.
		sig.unpackSignResponse(command(sig.packSignCommand(getPassword(unlock)), unlock));
	}

	/** Ends the logon on the server and forgets it here. */
	public void logOff(String unlock) throws IOException, CustCommException, ProtectionException {
		try {
			command(new CommandOutputStream(Tags.CustComm_Command_LOGOFF), unlock);
		} finally {
			// Placed in finally, so initiateProtocol runs even when the LOGOFF command throws.
			initiateProtocol();
		}
	}

	/** Checks that the server answers, without a logon. */
	public void pingAnonymous() throws IOException, CustCommException, ProtectionException {
		CommandOutputStream cmdOut = new CommandOutputStream(Tags.CustComm_Command_PING);
		cmdOut.close();
		// Sent through sendAnonymous without an unlock value, so this works before a logon.
		errorHandle(new ResponseInputStream(sendAnonymous(cmdOut.toByteArray(), null)));
	}
}

package com.evvitec.ss.customer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A command for the Signature Server: the command number, then tag/value pairs, then the end tag
 * written by close().
 */
public class CommandOutputStream extends ByteArrayOutputStream {

	public CommandOutputStream(int commandNo) throws IOException {
		Utils.writeCommandNumber(commandNo, this);
	}

	public void setTagValue(int tag, byte[] value) throws IOException {
		write(tag);
		// A null value is written as an empty array, and a null string below as "". Neither is
		// distinguishable from empty on the wire.
		Utils.writeByteArray(value == null ? new byte[0] : value, this);
	}

	public void setTagValue(int tag, boolean value) {
		write(tag);
		write(value ? 1 : 0);
	}

	public void setTagValue(int tag, String value) throws IOException {
		write(tag);
		Utils.writeString(value == null ? "" : value, this);
	}

	public void setTagValue(int tag, int value) throws IOException {
		write(tag);
		Utils.writeInt(value, this);
	}

	@Override
	public void close() {
		// Writes the end tag on every call, so close must be called exactly once before
		// toByteArray.
		write(Tags.CustComm_Tag_ENDTAG);
	}
}

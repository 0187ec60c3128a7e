/*
 * Serialises a command as tag-length-value fields, each a 2-byte tag, a 4-byte big-endian length
 * and the value, written in call order to an in-memory buffer. The constructor writes the command
 * identifier field first, and chained add calls append further fields.
 */
package com.evvitec.signer.sdk.user.utils;

import com.evvitec.signer.api.user.message.UserCommandType;
import com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EncryptedCommand {

	private ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	private DataOutputStream dataStream = new DataOutputStream(byteStream);

	/**
	 * Every command starts with these 7 bytes: the COMMAND_ID tag, length 1 and the command's
	 * identifier byte.
	 */
	public EncryptedCommand(UserCommandType commandType) throws IOException {
		dataStream.writeShort(UserProtocolCommandTag.COMMAND_ID.getValue());
		dataStream.writeInt(1);
		dataStream.writeByte(commandType.getCommandIdentifierAsByte());
	}

	public EncryptedCommand add(UserProtocolCommandTag commandTag, int number) throws IOException {
		dataStream.writeShort(commandTag.getValue());
		dataStream.writeInt(4);
		dataStream.writeInt(number);
		return this;
	}

	public EncryptedCommand add(UserProtocolCommandTag commandTag, long number) throws IOException {
		dataStream.writeShort(commandTag.getValue());
		dataStream.writeInt(8);
		dataStream.writeLong(number);
		return this;
	}

	public EncryptedCommand add(UserProtocolCommandTag commandTag, String string) throws IOException {
		dataStream.writeShort(commandTag.getValue());
		// The length written is the UTF-8 byte count, not the character count, so "é" is sent with
		// length 2.
		byte[] bytes = string.getBytes("UTF-8");
		dataStream.writeInt(bytes.length);
		dataStream.write(bytes);
		return this;
	}

	public EncryptedCommand add(UserProtocolCommandTag commandTag, byte[] bytes) throws IOException {
		dataStream.writeShort(commandTag.getValue());
		dataStream.writeInt(bytes.length);
		dataStream.write(bytes);
		return this;
	}

	public EncryptedCommand add(UserProtocolCommandTag commandTag, boolean flag) throws IOException {
		dataStream.writeShort(commandTag.getValue());
		dataStream.writeInt(1);
		dataStream.writeBoolean(flag);
		return this;
	}

	/**
	 * Returns a copy of everything written so far; later add calls do not change an array already
	 * returned.
	 */
	public byte[] toByteArray() {
		return byteStream.toByteArray();
	}
}

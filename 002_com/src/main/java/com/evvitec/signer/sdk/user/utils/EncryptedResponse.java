/*
 * Reads a decrypted response as tag-length-value fields in a fixed order. Each typed getter checks
 * that the pending tag equals the expected one, reads the length and value, then reads the
 * following tag into lookAhead, so callers must request fields exactly in the order they were
 * sent. getTL reads only a tag and length, which lets getPolicyEntry step into nested key lists,
 * and getPolicyList reads policies until the appended end marker. Any mismatch raises
 * DeserialisationException carrying the session id.
 */
package com.evvitec.signer.sdk.user.utils;

import com.evvitec.signer.api.common.types.AuthenticationLevel;
import com.evvitec.signer.api.common.types.KeyLevel;
import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.signer.api.user.PolicyEntry;
import com.evvitec.signer.sdk.user.DeserialisationException;
import com.evvitec.signer.sdk.user.SignerUserException;
import com.evvitec.signer.sdk.user.crypto.UserProtocolResponseTag;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EncryptedResponse {

    private ByteArrayInputStream byteIn;
    private DataInputStream dataIn;
    /**
     * Tag of the next field, already consumed from the stream; it becomes (short) 0xffff, that is
     * -1, once all real data has been read.
     */
    short lookAhead;
    /**
     * Used only to label deserialisation errors.
     */
    long sessionId;

    public EncryptedResponse(long sessionId, byte[] data) throws IOException {
        this.sessionId = sessionId;
        // Append a 0xffff end marker so the look-ahead tag can always be read
        byte[] fakeData = new byte[data.length + 2];
        System.arraycopy(data, 0, fakeData, 0, data.length);
        fakeData[fakeData.length-2] = (byte) 0xff;
        fakeData[fakeData.length-1] = (byte) 0xff;
        this.byteIn = new ByteArrayInputStream(fakeData);
        this.dataIn = new DataInputStream(byteIn);
        // Reading the first tag here means every getter can compare against lookAhead without
        // touching the stream first; empty data leaves lookAhead at the end marker.
        this.lookAhead = dataIn.readShort();
    }

    /**
     * Lets optional fields be tested without consuming anything, since the tag was already read.
     */
    private short peekNextTag() {
        return this.lookAhead;
    }

    public int getInt(UserProtocolResponseTag expectedTag) throws IOException, SignerUserException {
        if (this.lookAhead != expectedTag.getValue()) {
            throw new DeserialisationException(this.sessionId, "Unexpected tag occurred in encrypted response: " + this.lookAhead);
        }
        // The length must equal the fixed int size; any other value, including a negative one, is
        // rejected before the value is read.
        int length = this.dataIn.readInt();
        if (length != 4) {
            throw new DeserialisationException(this.sessionId, "Expected length 4 for integer");
        }
        int result = this.dataIn.readInt();
        this.lookAhead = this.dataIn.readShort();
        return result;
    }

    public long getLong(UserProtocolResponseTag expectedTag) throws SignerUserException, IOException {
        if (this.lookAhead != expectedTag.getValue()) {
            throw new DeserialisationException(this.sessionId, "Unexpected tag occurred in encrypted response: " + this.lookAhead);
        }
        int length = this.dataIn.readInt();
        if (length != 8) {
            throw new DeserialisationException(this.sessionId, "Expected length 8 for long");
        }
        long result = this.dataIn.readLong();
        this.lookAhead = this.dataIn.readShort();
        return result;
    }

    public byte getByte(UserProtocolResponseTag expectedTag) throws SignerUserException, IOException {
        if (this.lookAhead != expectedTag.getValue()) {
            throw new DeserialisationException(this.sessionId, "Unexpected tag occurred in encrypted response: " + this.lookAhead);
        }
        int length = this.dataIn.readInt();
        if (length != 1) {
            throw new DeserialisationException(this.sessionId, "Expected length 1 for byte");
        }
        byte result = this.dataIn.readByte();
        this.lookAhead = this.dataIn.readShort();
        return result;
    }

    public boolean getBoolean(UserProtocolResponseTag expectedTag) throws SignerUserException, IOException {
        // Any non-zero byte counts as true.
        return (getByte(expectedTag) != 0);
    }

    public String getString(UserProtocolResponseTag expectedTag) throws SignerUserException, IOException {
        return new String(getBytes(expectedTag), "UTF-8");
    }

    public byte[] getBytes(UserProtocolResponseTag expectedTag) throws SignerUserException, IOException {
        if (this.lookAhead != expectedTag.getValue()) {
            throw new DeserialisationException(this.sessionId, "Unexpected tag occurred in encrypted response: " + this.lookAhead);
        }
        int length = this.dataIn.readInt();
        if (length < 0) {
            throw new DeserialisationException(this.sessionId, "Expected length >=0 for byte array");
        }
        // Rejects a length larger than the bytes still buffered, so a corrupt length cannot
        // trigger a huge allocation.
        if (length > this.byteIn.available()) {
            throw new DeserialisationException(this.sessionId, "Length of byte array exceeds remaining response data");
        }
        byte[] bytes = new byte[length];
        this.dataIn.read(bytes);
        this.lookAhead = this.dataIn.readShort();
        return bytes;
    }

    /**
     * Consumes only a container's tag and length and leaves its value unread, so the next getter
     * reads the first nested field; the returned length tells the caller how far the container
     * extends.
     */
    private int getTL(UserProtocolResponseTag expectedTag) throws SignerUserException, IOException {
        if (this.lookAhead != expectedTag.getValue()) {
            throw new DeserialisationException(this.sessionId, "Unexpected tag occurred in encrypted response: " + this.lookAhead);
        }
        int length = this.dataIn.readInt();
        this.lookAhead = this.dataIn.readShort();
        return length;
    }

    /**
     * A policy entry contains a list of keys nested within.
     */
    public PolicyEntry getPolicyEntry(UserProtocolResponseTag initialLookupTag) throws SignerUserException, IOException {
        // Fields are read in this fixed order; a policy sent with them reordered fails at the
        // first mismatched tag.
        PolicyEntry policyEntry = new PolicyEntry();
        policyEntry.id = this.getLong(UserProtocolResponseTag.POLICY_ID);
        policyEntry.name = this.getString(UserProtocolResponseTag.POLICY_NAME);
        policyEntry.authLevel = AuthenticationLevel.findByNetworkByte(this.getByte(UserProtocolResponseTag.POLICY_AUTH_LEVEL));
        policyEntry.keyLevel = KeyLevel.findByNetworkByte(this.getByte(UserProtocolResponseTag.POLICY_KEY_LEVEL));
        policyEntry.canSign = this.getBoolean(UserProtocolResponseTag.POLICY_CAN_SIGN);
        policyEntry.canDecrypt = this.getBoolean(UserProtocolResponseTag.POLICY_CAN_DECRYPT);
        policyEntry.enabled = this.getBoolean(UserProtocolResponseTag.POLICY_ENABLED);

        policyEntry.keys = new ArrayList<KeyEntry>();
        int keyListTotalLength = this.getTL(UserProtocolResponseTag.KEY_LIST);
        int keyListOffset = 0;
        // Each iteration counts the whole entry including its 6-byte header, so entries of length
        // 40 and 50 give offsets 46 and 96 and the loop stops when a key list length of 96 is
        // reached.
        while (keyListOffset < keyListTotalLength) {
            KeyEntry keyEntry = new KeyEntry();
            int keyEntryTotalLength = this.getTL(UserProtocolResponseTag.KEY_ENTRY);

            keyEntry.keyId = this.getLong(UserProtocolResponseTag.KEY_ID);
            keyEntry.publicKey = this.getBytes(UserProtocolResponseTag.KEY_PUBLIC_KEY);

            // Handle the optional fields
            if (this.peekNextTag() == UserProtocolResponseTag.KEY_EXPIRED_DATE.getValue()) {
                keyEntry.optionalExpiredDate = this.getLong(UserProtocolResponseTag.KEY_EXPIRED_DATE);
            }
            if (this.peekNextTag() == UserProtocolResponseTag.KEY_CERTIFICATE.getValue()) {
                // The certificate container's length is discarded; its nested bytes and display
                // text are read as ordinary fields.
                this.getTL(UserProtocolResponseTag.KEY_CERTIFICATE);
                keyEntry.certificateBytes = this.getBytes(UserProtocolResponseTag.KEY_CERT_BYTES);
                keyEntry.displayText = this.getString(UserProtocolResponseTag.KEY_CERT_DISPLAY_TEXT);
            }

            // 2 bytes tag + 4 bytes length precede each key entry
            keyListOffset += 6 + keyEntryTotalLength;

            policyEntry.keys.add(keyEntry);
        }
        return policyEntry;
    }

    public List<PolicyEntry> getPolicyList(UserProtocolResponseTag expectedTag) throws SignerUserException, IOException {
        if (this.lookAhead != expectedTag.getValue()) {
            throw new DeserialisationException(this.sessionId, "Unexpected tag occurred in encrypted response: " + this.lookAhead);
        }
        // The list length is only checked for sign; the loop reads policies until the end marker,
        // so the policy list has to be the last field in the response.
        int length = this.dataIn.readInt();
        if (length < 0) {
            throw new DeserialisationException(this.sessionId, "Expected length >=0 for list");
        }
        this.lookAhead = this.dataIn.readShort();

        List<PolicyEntry> policies = new ArrayList<PolicyEntry>();
        while (this.lookAhead != (short) 0xffff) {
            PolicyEntry entry = getPolicyEntry(null);
            policies.add(entry);
        }
        return policies;
    }
}

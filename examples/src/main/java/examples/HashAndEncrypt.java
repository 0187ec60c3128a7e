package examples;

import java.security.SecureRandom;
import java.util.HexFormat;

import com.evvitec.crypto.conv.ConvMech;
import com.evvitec.crypto.conv.ConvMode;
import com.evvitec.crypto.conv.ConvType;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashState;
import com.evvitec.crypto.hash.HashType;
import com.evvitec.crypto.pad.PadMode;

/**
 * Example of the hash and block cipher classes: hashes a message with SHA-256 and RIPEMD-160,
 * encrypts it with AES-128 in CBC mode (PKCS#5 padding, random IV), decrypts it again, and
 * prints everything in hex.
 * Arguments: message key (32 hex digits)
 */
public class HashAndEncrypt
{
	public static void main(String[] args) throws Exception
	{
		HexFormat hex = HexFormat.of();
		// UTF-8 bytes, so the digests do not depend on the platform charset.
		byte[] message = args[0].getBytes("UTF-8");
		// parseHex throws IllegalArgumentException on an odd count or a non-hex digit; 32 digits
		// give the 16 bytes of an AES-128 key.
		byte[] key = hex.parseHex(args[1]);

		for (HashType type : new HashType[] { HashType.SHA256, HashType.RIPEMD160 })
		{
			byte[] digest = HashState.start_hash(type).stop_hash(HashPadMode.IMPPAD, message, 0, message.length);
			System.out.println(type + ": " + hex.formatHex(digest));
		}

		// 16 bytes, one AES block, the size of a CBC IV.
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = ConvMech.conv_mes(ConvType.AES128, ConvMode.CBCE, PadMode.PKCS5, key, iv, message);
		// Decryption needs the same key and IV as encryption.
		byte[] decrypted = ConvMech.conv_mes(ConvType.AES128, ConvMode.CBCD, PadMode.PKCS5, key, iv, encrypted);
		System.out.println("IV: " + hex.formatHex(iv));
		System.out.println("AES-128-CBC: " + hex.formatHex(encrypted));
		System.out.println("Decrypted: " + new String(decrypted, "UTF-8"));
	}
}

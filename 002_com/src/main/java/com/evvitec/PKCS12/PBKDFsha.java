package com.evvitec.PKCS12;

import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashState;
import com.evvitec.crypto.hash.HashType;

import java.math.BigInteger;

public class PBKDFsha {
	
	/** PBKDF specifed in PKCS#12, appendix B.
	 * Hash algorithm MUST be SHA-1, so no hash algorithm parameter
	 * @param password password used to derive the key(s)
	 * @param salt the salt
	 * @param id which key is to be derived
	 * @param it_count number of iterations to be performed
	 * @param dkLen the lenght of the desired key
	 * @return the derived key
	 */
	public final static byte[] PBKDF(String password, byte[] salt, int id, int it_count, int dkLen){
		// The password as a BMPString: each char as a big-endian 16-bit unit, with two extra bytes
		// for the 0x0000 terminator: "ab" gives 00 61 00 62 00 00, six bytes.
		byte[] unicodeBytes = new byte[(password.length()*2)+2];
		for(int i=0;i<password.length();i++){
			unicodeBytes[2*i] = (byte)(password.charAt(i) >>> 8);
			unicodeBytes[2*i + 1] = (byte)password.charAt(i);
		}
		// The two trailing zero bytes are already zero in a new array, so these writes only make
		// the terminator explicit.
		unicodeBytes[password.length()*2] = (byte)0; //last byte must be 0
		unicodeBytes[(password.length()*2)+1] = (byte)0;	
		return PBKDF(unicodeBytes, salt, id, it_count, dkLen);
	}


	/** PBKDF specifed in PKCS#12, appendix B.
	 * Hash algorithm MUST be SHA-1, so no hash algorithm parameter
	 * @param password password used to derive the key(s)
	 * @param salt the salt
	 * @param id which key is to be derived
	 * @param it_count number of iterations to be performed
	 * @param dkLen the lenght of the desired key
	 * @return the derived key
	 */
	public final static byte[] PBKDF(byte[] password, byte[] salt, int id, int it_count, int dkLen){
		// Sizes are in bits; u=160 and v=512 give 20-byte digests and 64-byte blocks, which the
		// 20s and v/8 below rely on.
		int u = 160; // SHA1 output size
		int v = 512; // SHA1 block size
		
		// dkLen*8 overflows int once dkLen is above about 268 million.
		int n = dkLen*8; //num bits to return
		
		// Only ids 1, 2 and 3 are accepted; D is v/8 = 64 copies of the id byte.
		if(id < 1 || id > 3){
			throw new IllegalArgumentException("Invalid id");
		}

		byte[] D = new byte[v/8];
		for(int i=0;i<D.length;i++){
			D[i] = (byte)id;
		}

		//Step 2
		//make sure len(salt) = k*v, k int
		byte[] S = mconcat(salt, v*((salt.length*8 + v - 1)/v)/8);
		//make sure len(password) = n*v, n int
		byte[] P = mconcat(password, v*((password.length*8 + v - 1)/v)/8);
		
		//Step 3
		byte[] I = new byte[S.length+P.length];
		System.arraycopy(S, 0, I, 0, S.length);
		System.arraycopy(P, 0, I, S.length, P.length);
		
		//Step 4
		int c = (n + u - 1)/u;
		// The c*20 bytes may exceed dkLen, for example dkLen=24 gives c=2 and A of 40 bytes, which
		// is then truncated.
		byte[] A = new byte[c*20];
		
		for(int i=0;i<c;i++){
			try {
				//Step 5
				//a) SHA1 round 1
				HashState _state = HashState.start_hash(HashType.SHA);
				_state.do_hash(D, 0, D.length);
				byte[] Ai = _state.stop_hash(HashPadMode.IMPPAD, I, 0, I.length);
				
				//b) SHA1 round 2->#iterations
				for(int j=1;j<it_count;j++){
					_state = HashState.start_hash(HashType.SHA);
					Ai = _state.stop_hash(HashPadMode.IMPPAD, Ai, 0, Ai.length);
				}
			
				//can do the output right-away (#d in PKCS12) i.e. move 2nd statement all the way down
				System.arraycopy(Ai, 0, A, i*20, 20);
				
				//Step 6
				byte[] B1 = mconcat(Ai, v/8);
				
				//Step 7
				I = modifyIbyB(I, B1, v);
			} catch (HashException e) {
				// A HashException ends the whole JVM instead of reaching the caller.
				e.printStackTrace();
				System.exit(-1);
			}
				
		}
		
		// When dkLen is a multiple of 20 the buffer is returned directly, without a copy.
		if(A.length == dkLen){
			return A;
		}
		byte[] temp = new byte[dkLen];
		System.arraycopy(A, 0, temp, 0, dkLen);
		return temp;
	}
	
	/**
	 * Repeats input cyclically to exactly bytes_in_output bytes, cutting the last copy short:
	 * "abc" to 7 bytes gives abcabca. An empty or null input yields an empty array, so an empty
	 * salt or password adds nothing to I.
	 */
	private final static byte[] mconcat(byte[] input, int bytes_in_output){
		if(input ==  null || input.length == 0){
			return new byte[0];
		}
		
		byte[] output = new byte[bytes_in_output];
		int i=0;
		for(i=0;i+input.length<output.length;i+=input.length){
			System.arraycopy(input, 0, output, i, input.length);
		}
		//can now have bytes_in_output-i left bytes
		System.arraycopy(input, 0, output, i, output.length-i);
		return output;
	}
	
	private final static byte[] modifyIbyB(byte[] I, byte[] B1, int v){
		byte[] output = new byte[I.length];
		
		BigInteger two_v = new BigInteger("2");
		two_v = two_v.pow(v);
		
		BigInteger biB = new BigInteger(1, B1);	
		
		//for all blocks, Ij=Ij+B+1 mod 2^v
		
		for(int i=0;i<I.length;i+=v/8){
			byte[] temp = new byte[v/8];
			System.arraycopy(I, i, temp, 0, v/8);
			
			// The signum of 1 reads the block as unsigned, so a leading 0x80 byte is not taken as
			// negative.
			BigInteger biI = new BigInteger(1, temp);
			biI = biI.add(biB).add(BigInteger.ONE).mod(two_v);
			
			temp = biI.toByteArray();
			
			if(temp.length > v/8){
				//BigInteger might add an extra byte (above) if the BigInteger is positive and
				//MSb is 1. This can safely be ignored
				System.arraycopy(temp, temp.length-(v/8), output, i, v/8);
			} else if(temp.length == v/8){
				System.arraycopy(temp, 0, output, i, temp.length);
			} else {
				//BigInteger drops leading zero bytes, so the value is right-aligned
				//and the block is left-padded with zeros
				System.arraycopy(temp, 0, output, i + v/8 - temp.length, temp.length);
			}
		}
		
		return output;
	}

}

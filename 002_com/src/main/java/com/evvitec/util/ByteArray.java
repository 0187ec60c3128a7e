/*
 * Wraps a byte array so it can act as a value with content-based equals, hashCode and ordering,
 * and converts between bytes and hex text. The array is held by reference: the constructor stores
 * it and toByteArray returns it, so a change made on either side is seen on the other. The String
 * constructor parses hex through the static toByteArray, and toString prints the bytes back as
 * lowercase hex.
 */
package com.evvitec.util;

import java.io.StringWriter;

public class ByteArray implements Comparable {

	private byte[] value;

	public ByteArray() {
	}

	public ByteArray(byte[] val) {
		value = val;
	}

	public ByteArray(String val) {
		this(toByteArray(val));
	}

	public void append(byte[] app) {
		if ( value==null ) {
			// When empty, the given array itself is adopted rather than copied.
			value = app;
		} else {
			byte[] res = new byte[app.length+value.length];
			System.arraycopy(value,0,res,0,value.length);
			System.arraycopy(app,0,res,value.length,app.length);
			value = res;
		}
	}

	public void resize(int size) {
		byte[] newvalue = new byte[size];
		// Shrinking drops trailing bytes and growing pads with zeros: {1,2,3} resized to 2 gives
		// {1,2}, and resized to 5 gives {1,2,3,0,0}.
		System.arraycopy(value,0,newvalue,0,Math.min(size,value.length));
		value = newvalue;
	}

	public int hashCode() {
		int hashCode=0;
		for ( int i=0;i<value.length;i++ ) {
			// Bytes count as unsigned, so {1, 2} hashes to 31*1+2 = 33.
			hashCode=31*hashCode+((int)value[i]&0xff);
		}
		return hashCode;
	}

	public static final boolean equals(byte[] arr1,byte[] arr2) {
		if ( arr1==null ) {
			if ( arr2==null ) {
				return true;
			}
			return false;
		} else if ( arr2==null) {
			return false;
		}
		if ( arr1.length!=arr2.length ) {
			return false;
		}
		for ( int i=0;i<arr1.length;i++ ) {
			if ( arr1[i]!=arr2[i] ) {
				return false;
			}
		}
		return true;
	}

	public static final int compareTo(byte[] arr1,byte[] arr2) {
		// Length decides first, so a shorter array sorts before any longer one; arrays of equal
		// length then compare bytes as signed values, putting 0x80 (-128) before 0x01.
		if ( arr1.length!=arr2.length ) {
			return arr1.length-arr2.length;
		}
		for ( int i=0; i<arr1.length;i++) {
			if (arr1[i]!=arr2[i]) {
				return arr1[i]-arr2[i];
			}
		}
		return 0;
	}

	public boolean equals(Object obj) {
		if ( !(obj instanceof ByteArray) ) {
			return false;
		}
		return equals(value,((ByteArray)obj).value);
	}

	public int compareTo(ByteArray arr) {
		return compareTo(value,arr.value);
	}

	public int compareTo(Object obj) {
		return compareTo((ByteArray)obj);
	}

	public static final String toString(byte[] arr) {
		StringWriter writer=new StringWriter();
		for ( int i=0; i<arr.length; i++ ) {
			// High nibble first, so (byte)0xAF gives "af".
			int intvalhigh=(arr[i]&0xf0)>>4;
			int intvallow=arr[i]&0xf;
			writer.write(Integer.toHexString(intvalhigh));
			writer.write(Integer.toHexString(intvallow));
		}
		return writer.toString();
	}

	public static final byte[] toByteArray(String hex) {
		// An odd length or a non-hex digit throws NumberFormatException; "0aFF" yields {0x0A,
		// (byte)0xFF}.
		if ( hex.length()%2!=0 ) throw new NumberFormatException();
		byte[] res = new byte[hex.length()/2];
		for ( int i=0; i<hex.length(); i+=2 ) {
			int upper=(int)hex.charAt(i);
			if ( upper>=(int)'0'&&upper<=(int)'9' ) {
				upper=upper-(int)'0';
			} else if ( upper>=(int)'a'&&upper<=(int)'f' ) {
				upper=upper-(int)'a'+10;
			} else if ( upper>=(int)'A'&&upper<=(int)'F' ) {
				upper=upper-(int)'A'+10;
			} else {
				throw new NumberFormatException();
			}
			int lower=(int)hex.charAt(i+1);
			if ( lower>=(int)'0'&&lower<=(int)'9' ) {
				lower=lower-(int)'0';
			} else if ( lower>=(int)'a'&&lower<=(int)'f' ) {
				lower=lower-(int)'a'+10;
			} else if ( lower>=(int)'A'&&lower<=(int)'F' ) {
				lower=lower-(int)'A'+10;
			} else {
				throw new NumberFormatException();
			}
			res[i/2]=(byte)((upper<<4)+lower);
		}
		return res;
	}

	public String toString() {
		return toString(value);
	}

	public static final byte[] copyBytes(byte[] arr,int off,int len) {
		byte[] res = new byte[len];
		System.arraycopy(arr,off,res,0,len);
		return res;
	}

	public byte[] toByteArray() {
		return value;
	}

}

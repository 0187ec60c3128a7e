/*
 * Reads and writes a length-prefixed, big-endian binary format on plain streams, and renders byte
 * arrays as hex for display. Integers go out as four bytes, most significant first. Strings and
 * byte arrays are sent as a four-byte length followed by that many bytes, so each write method
 * pairs with the read method of the same type. Dates travel as two ints: a day count offset by
 * 25202 and the seconds within the day. hexify supplies the two-digit hex text for both the
 * addresses and the bytes of the hex dumps.
 */
package com.evvitec.ss.customer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class Utils {

	// Hex digit characters, indexed by nibble value.
  protected static final String[] hexChars = {
        "0", "1", "2", "3", "4", "5", "6", "7","8", "9", "A", "B", "C", "D", "E", "F"
  };

  /**
   * Big-endian: 0x01020304 goes out as 1, 2, 3, 4, the order readInt expects.
   */
  public static void writeInt(int value, OutputStream os) throws IOException {
    // Most significant byte first.
    os.write((value >>> 24) & 0xFF);
    os.write((value >>> 16) & 0xFF);
    os.write((value >>> 8) & 0xFF);
    os.write(value & 0xFF);
  }

  public static void writeCommandNumber(int m, OutputStream os) throws IOException {
    writeInt(m, os);
  }

  public static void writeString(String s, OutputStream os) throws IOException  {
    int len = s.length();
    writeInt(len, os);
    char[] buffer = s.toCharArray();
    // OutputStream.write keeps only the low 8 bits of each char, so text round-trips through
    // readString unchanged only when every char is at most 0xFF.
    for (int i = 0; i < len; i++)   os.write(buffer[i]);
  }

  public static void writeByteArray(byte[] p, OutputStream os) throws IOException {
    writeInt(p.length, os);
    os.write(p);
  }

	public static void writeDate(Date date, OutputStream os) throws IOException {
		long time = date.getTime()/1000L; // Time in seconds.
    long days = time/86400L; // Time in days.
    long secs = time % 86400L; // Seconds within the day.
    // Integer division truncates toward zero, so before 1970 the remainder is negative; a time of
    // -1 second gives days 0 and secs -1, corrected here to day -1 and second 86399.
    if (secs < 0) {
      secs += 86400L;
      days--;
    }
    days+=25202; // Days between 01 Jan 1901 and 01 Jan 1970.
    // Rejects dates before the offset's start, so the day count written is never negative.
    if (days < 0) throw new IOException("Invalid date format");
    int d = (int)days;
    int s = (int)secs;
    writeInt(d, os);
    writeInt(s, os);
	}

  public static String readString(InputStream is) throws IOException {
    int len = readInt(is); // Length could be zero.
    if (len < 0) throw new IOException("Invalid length of string: " + len);
    byte[] buf = readBytes(is, len);

		char[] s = new char[len];
		int i = 0;
		while (i < len) {
			s[i] = (char)buf[i];
			s[i] &= 0x00FF; // Treat each byte as unsigned.
			i++;
		}
		return new String(s);

  }

	public static byte readByte(InputStream is) throws IOException {
		byte[] buf = new byte[1];
		is.read(buf, 0, 1);
		return buf[0];
	}

  public static byte[] readByteArray(InputStream is) throws IOException {
    int len = readInt(is); // Length could be zero.
    if (len < 0) throw new IOException("End of stream.");
    return readBytes(is, len);
  }

  private static byte[] readBytes(InputStream is, int len) throws IOException {
    // The buffer grows with the data actually received, not with the announced length.
    byte[] buf = new byte[Math.min(len, 8192)];
    int count = 0;
    while (count < len) {
      if (count == buf.length) {
        // Doubling is capped at len, so once count reaches len the buffer is exactly len long; for
        // len 20000 it grows 8192, 16384, 20000.
        byte[] grown = new byte[(int) Math.min((long) len, 2L * buf.length)];
        System.arraycopy(buf, 0, grown, 0, count);
        buf = grown;
      }
      // read may return fewer bytes than asked, so the loop repeats until count reaches len.
      int i = is.read(buf, count, buf.length - count);
      if (i == -1) throw new IOException("End of stream.");
      count += i;
    }
    return buf;
  }

  public static int readInt(InputStream is) throws IOException {
    int rv = 0;
    for (int i = 0; i < 4; i++) {
      int b = is.read();
      if (b == -1) throw new IOException("End of stream reached.");
      b &= 0xFF;
      rv |= b << (24 - i * 8);
    }
    return rv;
  }

	public static int readSizedInt(InputStream is) throws IOException {
	  int intLen = readInt(is);
		// The value must be preceded by its own size field, which has to be exactly 4.
		if (intLen != 4) {
		  throw new IOException("Integer size error in stream.");
		}
		return readInt(is);
	}

	public static Date readDate(InputStream is) throws IOException {
		long days = readInt(is);
		long secs = readInt(is);
		// Reverses writeDate: days 25202 with secs 1 gives 1 second after the 1970 epoch, so
		// Date(1000).
		long seconds = (days - 25202)*86400 + secs;
		return new Date(seconds * 1000L);
	}

	public static Date readSizedDate(InputStream is) throws IOException {
  	int dteLen = readInt(is);
		if (dteLen != 8) {
		  throw new IOException("Date size error in stream.");
		}
		long days = readInt(is);
		long secs = readInt(is);
		long seconds = (days - 25202)*86400 + secs;
		return new Date(seconds*1000L);
	}

	public static String hexDump_html(byte[] buf) {
		return hexDump_html(buf, 0, buf.length);
	}

	public static String hexDump_html(byte[] buf, int offset, int len) {
	    if (buf == null) return "null";;
	    StringBuffer sb = new StringBuffer(256);
	    StringBuffer asciiDump;
	    int addr_index = offset;
	    // The address column shows the low 16 bits of the index, and every row has 16 columns;
	    // bytes past offset plus len are still shown while they lie in buf, and blanks appear only
	    // past its end.
	    while (addr_index < offset + len) {
				asciiDump = new StringBuffer();
		    sb.append(hexify((addr_index >>>  8) & 0xFF));
		    sb.append(hexify((addr_index) & 0xFF));
		    sb.append(":  ");
		    int i = 0;
		    while (i < 16) {
					if (addr_index < buf.length) {
						int byt = buf[addr_index] & 0xFF;
			      sb.append(hexify(byt)).append(' ');
			      // The three HTML-special characters are escaped so the text column renders
			      // literally inside HTML.
			      if (byt == '<') {
			        asciiDump.append("&lt;");
			      } else if (byt == '>') {
			        asciiDump.append("&gt;");
			      } else if (byt == '&') {
			        asciiDump.append("&amp;");
			      } else {
			        asciiDump.append(byt < 0x20 || byt >= 0x7F ? '.' : (char) byt);
			      }
		      } else {
			      sb.append("   ");
			      // As empty as last bytes of line.
			      asciiDump.append(" ");
					}
					i++; addr_index++;
				}
		    sb.append(' ').append(asciiDump).append("<br>");;
			}
		  return sb.toString();
	}

	public static String hexDump(byte[] buf) {
		return hexDump(buf, 0, buf.length);
	}

	public static String hexDump(byte[] buf, int offset, int len) {
    if (buf == null) return "null";
    char[] ascii = new char[16];
    StringBuffer sb = new StringBuffer(256);
    int addr_index = offset;
    while (addr_index < offset + len) {
			sb.append(hexify((addr_index >>>  8) & 0xFF));
    	sb.append(hexify((addr_index) & 0xFF));
    	sb.append(":  ");
    	int i = 0;
    	while (i < 16) {
      	if (addr_index < buf.length) {
					int byt = buf[addr_index] & 0xFF;
        	sb.append(hexify(byt)).append(' ');
          ascii[i] = (byt < 0x20 || byt >= 0x7F ? '.' : (char) byt);
				} else {
	        sb.append("   ");
          ascii[i] = ' ';
				}
				i++; addr_index++;
			}
    	sb.append(' ').append(ascii).append('\n');
		}
  	return sb.toString();
	}

	public static String hexEncode(byte[] buf) {
		if (buf == null) return "";
		// A null array encodes to an empty string; otherwise the work is passed to Base64.
		return Base64.encodeBytes(buf);
	}

	public static byte[] hexDecode(String hexString) {
		return Base64.decode(hexString);
	}

  public static String hexify(int i) {
    // Only the low 8 bits count: 0xAB gives "AB" and 0x1FF gives "FF".
    return hexChars[(i & 0xFF & 0xF0) >>> 4] + hexChars[(i & 0x0F)];
  }

	public static byte[] toByteArray(String s, boolean addTerminator) {
		char[] chars = s.toCharArray();
    int l = chars.length;
    if (addTerminator) l++;
    byte[] buf = new byte[l];
		int i = 0;
		while (i < chars.length) {
			// The cast keeps only each char's low byte; with addTerminator, "AB" becomes {0x41,
			// 0x42, 0}.
			buf[i] = (byte)chars[i];
			i++;
		}
    if (addTerminator) buf[buf.length - 1] = 0;
		return buf;
	}

  protected static byte[] toByteArray(int value) {
    byte[] buf = new byte[4];
		int i = 0;
		while (i < buf.length) {
      // Byte 0 takes bits 24 to 31, so 0x01020304 gives {1, 2, 3, 4}, the same order as writeInt.
      buf[i] = (byte)((value >>> (8 * (3 - i))) & 0xFF);
			i++;
		}
    return buf;
  }

}

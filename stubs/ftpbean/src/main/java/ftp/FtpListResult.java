/*
 * Stand-in for the FtpBean library (package ftp), which is not served: the members that
 * lu.ralnerel.santec.ftp.FTPClient calls, doing the work through Apache Commons Net.
 */
package ftp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPFile;

/**
 * The entries of a folder listing, read as a cursor that starts before the first entry.
 */
public class FtpListResult
{
  /** Entry types */
  public static final int DIRECTORY = 1;
  public static final int FILE = 2;
  public static final int LINK = 3;
  public static final int OTHERS = 4;

  private final FTPFile[] m_Files;
  private int m_Index = -1;

  FtpListResult( final FTPFile[] p_Files )
  {
    m_Files = p_Files;
  }

  /** Moves to the next entry; false when there is none */
  public boolean next()
  {
    if( m_Index + 1 >= m_Files.length )
    {
      return false;
    }
    m_Index++;
    return true;
  }

  public int getType()
  {
    switch(current().getType())
    {
      case FTPFile.DIRECTORY_TYPE:
        return DIRECTORY;
      case FTPFile.FILE_TYPE:
        return FILE;
      case FTPFile.SYMBOLIC_LINK_TYPE:
        return LINK;
      default:
        return OTHERS;
    }
  }

  public String getName()
  {
    return current().getName();
  }

  public long getSize()
  {
    return current().getSize();
  }

  /** The listing's date: "MMM dd HH:mm" for this year, "MMM dd  yyyy" for earlier years */
  public String getDate()
  {
    Calendar l_Timestamp = current().getTimestamp();
    if( l_Timestamp == null )
    {
      return null;
    }
    boolean l_ThisYear = l_Timestamp.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    SimpleDateFormat l_Format = new SimpleDateFormat(l_ThisYear ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.ENGLISH);
    l_Format.setTimeZone(l_Timestamp.getTimeZone());
    return l_Format.format(l_Timestamp.getTime());
  }

  public String getOwner()
  {
    return current().getUser();
  }

  public String getGroup()
  {
    return current().getGroup();
  }

  /** Permissions as in a Unix listing, e.g. "-rw-r--r--" */
  public String getPermission()
  {
    FTPFile l_File = current();
    StringBuilder l_Permission = new StringBuilder();
    l_Permission.append(l_File.isDirectory() ? 'd' : l_File.isSymbolicLink() ? 'l' : '-');
    final char[] l_Letters = { 'r', 'w', 'x' };
    for( int l_Access = FTPFile.USER_ACCESS; l_Access <= FTPFile.WORLD_ACCESS; l_Access++ )
    {
      for( int l_Right = FTPFile.READ_PERMISSION; l_Right <= FTPFile.EXECUTE_PERMISSION; l_Right++ )
      {
        l_Permission.append(l_File.hasPermission(l_Access, l_Right) ? l_Letters[l_Right] : '-');
      }
    }
    return l_Permission.toString();
  }

  private FTPFile current()
  {
    if( m_Index < 0 || m_Index >= m_Files.length )
    {
      throw new IllegalStateException("No current entry");
    }
    return m_Files[m_Index];
  }
}

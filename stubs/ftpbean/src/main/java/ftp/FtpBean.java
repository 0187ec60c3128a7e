/*
 * Stand-in for the FtpBean library (package ftp), which is not served: the members that
 * lu.ralnerel.santec.ftp.FTPClient calls, doing the work through Apache Commons Net.
 */
package ftp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * A connection to one FTP server.
 */
public class FtpBean
{
  private final FTPClient m_Client = new FTPClient();
  private int m_Port = 21;
  private boolean m_Passive = false;

  public FtpBean()
  {
  }

  public void setPort( final int p_Port )
  {
    m_Port = p_Port;
  }

  public void setPassiveModeTransfer( final boolean p_Passive )
  {
    m_Passive = p_Passive;
    if( m_Client.isConnected() )
    {
      applyTransferMode();
    }
  }

  /** Connects to the server and logs in; throws when either fails */
  public void ftpConnect( final String p_Host, final String p_User, final String p_Password ) throws IOException, FtpException
  {
    m_Client.connect(p_Host, m_Port);
    if( !FTPReply.isPositiveCompletion(m_Client.getReplyCode()) )
    {
      String l_Reply = m_Client.getReplyString();
      m_Client.disconnect();
      throw new FtpException(l_Reply);
    }
    if( !m_Client.login(p_User, p_Password) )
    {
      String l_Reply = m_Client.getReplyString();
      m_Client.disconnect();
      throw new FtpException(l_Reply);
    }
    applyTransferMode();
  }

  public void setDirectory( final String p_Directory ) throws IOException, FtpException
  {
    check(m_Client.changeWorkingDirectory(p_Directory));
  }

  /** Lists the current folder */
  public FtpListResult getDirectoryContent() throws IOException, FtpException
  {
    return new FtpListResult(m_Client.listFiles());
  }

  public byte[] getBinaryFile( final String p_Filename ) throws IOException, FtpException
  {
    return retrieve(p_Filename, FTP.BINARY_FILE_TYPE);
  }

  /** Reads a text file; each line ends with the given separator */
  public String getAsciiFile( final String p_Filename, final String p_LineSeparator ) throws IOException, FtpException
  {
    BufferedReader l_Reader = new BufferedReader(new StringReader(new String(retrieve(p_Filename, FTP.ASCII_FILE_TYPE))));
    StringBuilder l_Content = new StringBuilder();
    String l_Line;
    while( (l_Line = l_Reader.readLine()) != null )
    {
      l_Content.append(l_Line).append(p_LineSeparator);
    }
    return l_Content.toString();
  }

  public void putBinaryFile( final String p_Filename, final byte[] p_Content ) throws IOException, FtpException
  {
    store(p_Filename, p_Content, FTP.BINARY_FILE_TYPE);
  }

  /** Writes a text file whose lines are split by the given separator */
  public void putAsciiFile( final String p_Filename, final String p_Content, final String p_LineSeparator ) throws IOException, FtpException
  {
    String l_Content = p_Content.replace(p_LineSeparator, System.lineSeparator());
    store(p_Filename, l_Content.getBytes(), FTP.ASCII_FILE_TYPE);
  }

  public void fileRename( final String p_OldName, final String p_NewName ) throws IOException, FtpException
  {
    check(m_Client.rename(p_OldName, p_NewName));
  }

  public void fileDelete( final String p_Filename ) throws IOException, FtpException
  {
    check(m_Client.deleteFile(p_Filename));
  }

  /** Logs out and disconnects */
  public void close() throws IOException, FtpException
  {
    if( m_Client.isConnected() )
    {
      try
      {
        m_Client.logout();
      }
      finally
      {
        m_Client.disconnect();
      }
    }
  }

  private void applyTransferMode()
  {
    if( m_Passive )
    {
      m_Client.enterLocalPassiveMode();
    }
    else
    {
      m_Client.enterLocalActiveMode();
    }
  }

  private byte[] retrieve( final String p_Filename, final int p_FileType ) throws IOException, FtpException
  {
    check(m_Client.setFileType(p_FileType));
    ByteArrayOutputStream l_Content = new ByteArrayOutputStream();
    check(m_Client.retrieveFile(p_Filename, l_Content));
    return l_Content.toByteArray();
  }

  private void store( final String p_Filename, final byte[] p_Content, final int p_FileType ) throws IOException, FtpException
  {
    check(m_Client.setFileType(p_FileType));
    check(m_Client.storeFile(p_Filename, new ByteArrayInputStream(p_Content)));
  }

  private void check( final boolean p_Success ) throws FtpException
  {
    if( !p_Success )
    {
      throw new FtpException(m_Client.getReplyString());
    }
  }
}

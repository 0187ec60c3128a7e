package lu.ralnerel.santec.ftp;

import ftp.FtpBean;
import ftp.FtpException;
import ftp.FtpListResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple FTP client wrapping the FtpBean library.
 * 
 */
public class FTPClient
{
  //////// PRIVATE DATA MEMBERS ////////
  /** Class logger */
  private static Logger m_Logger = Logger.getLogger(FTPClient.class.getName());
  
  //////// PUBLIC CONSTANTS ////////
  /** Path separator character */
  public static final char c_PathSeparator = '/';
  /** Buffer size used for file operations */
  public static final int c_BufferSize = 1024;
  /** ASCII transfer mode */
  public static final int c_ASCII = 0;
  /** Binary transfer mode */
  public static final int c_Binary = 1;

  
  //////// PRIVATE DATA MEMBERS ////////
  /** FTP client reference */
  private FtpBean m_FTPClient = new FtpBean();
  
  /** Filter pattern for filename matching */
  private Pattern m_MatchPattern;
  
  /** List of files */
  private FtpListResult m_FileList;
  
  /** Connection state */
  private boolean m_isConnected = false;
  
  /** Logging flag */
  private boolean m_Write2Logger;
  
  
  //////// CONSTRUCTORS ////////
  /** Constructor */
  public FTPClient()
  {
    this(true);
  }
  
  /** Constructor */
  public FTPClient(boolean write2logger)
  {
    this.m_Write2Logger = write2logger;
  }

  
  //////// PRIVATE METHODS ////////
  /** Convert the internal file type to the FTP library type
   * 
   * @param p_InternalFileType - internal file descriptor file type
   * @return FTP library corresponding file type
   */
  private int getFTPFileType( final int p_InternalFileType )
  {
    int l_FileType;
    
    switch(p_InternalFileType)
    {
      // This switch and getInternalFileType are inverses: c_File maps to 2, c_Directory to 1,
      // c_Link to 3, and anything else to 0. The internal constants use different numbers, so
      // values must always pass through these converters.
      case FTPFileDescriptor.c_File:
        l_FileType = 2;
        break;
      case FTPFileDescriptor.c_Directory:
        l_FileType = 1;
        break;
      case FTPFileDescriptor.c_Link:
        l_FileType = 3;
        break;
      default:
        l_FileType = 0;
        break;
    }
    
    return l_FileType;
  }
  
  /** Convert the FTP library file type to the internal type
   * 
   * @param p_FTPFileType - FTP library file type
   * @return internal corresponding file type
   */
  private int getInternalFileType( final int p_FTPFileType )
  {
    int l_FileType;
    
    switch(p_FTPFileType)
    {
      case 1:
        l_FileType = FTPFileDescriptor.c_Directory;
        break;
      case 2:
        l_FileType = FTPFileDescriptor.c_File;
        break;
      case 3:
        l_FileType = FTPFileDescriptor.c_Link;
        break;
      default:
        l_FileType = FTPFileDescriptor.c_NotSet;
        break;
    }
    
    return l_FileType;
  }
  
  /** Checks that a file lies within the given folder
   * 
   * @param p_Folder - base folder
   * @param p_Target - file to check
   * @return true if the file lies within the folder
   */
  private static boolean isInsideFolder( final File p_Folder, final File p_Target ) throws IOException
  {
    String l_Base = p_Folder.getCanonicalPath();
    // The trailing separator keeps a sibling folder from passing the prefix test. Without it,
    // /data/in would accept /data/inbox/f. The folder itself never matches, because its canonical
    // path has no trailing separator.
    if( !l_Base.endsWith(File.separator) )
    {
      l_Base = l_Base + File.separator;
    }
    
    // Canonical paths resolve ".." and symbolic links before comparing. With folder /data/in, the
    // target /data/in/../x becomes /data/x and is rejected.
    return p_Target.getCanonicalPath().startsWith(l_Base);
  }
  
  
  //////// PUBLIC METHODS ////////
  /** Connect to an FTP server
   * 
   * @param p_FTPServer - FTP server name (or address)
   * @param p_FTPUser - username
   * @param p_Password - password
   */
  public void connectToServer( final String p_FTPServer, final String p_FTPUser, final String p_Password ) throws FTPClientException
  {
    // Calling again while connected does nothing, even with a different server or user.
    if( m_isConnected == true )
    {
      return;
    }
    
    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, new StringBuilder("Connecting to server ").append(p_FTPServer).append(" as user ").append(p_FTPUser).toString());
    }
    
    // Connect to FTP server
    try
    {
      m_FTPClient.ftpConnect(p_FTPServer, p_FTPUser, p_Password);
      // The flag is set only after ftpConnect returns. A failed attempt leaves the client
      // disconnected and allows a retry.
      m_isConnected = true;
    }
    // Handle FTP exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, "Connection to FTP server failed", p_Exception);
      }
      
      // The tag becomes the message "FTPClient:ConnectFailed". That message is also the
      // translation key used by getLocalizedMessage.
      FTPClientException l_Exception = new FTPClientException("ConnectFailed");
      l_Exception.initCause(p_Exception);
      
      throw l_Exception;
    }
    
    return;
  }
  
  /** Download the list of file from the current directory
   * 
   * @param p_FTPDirectory - FTP directory to list (relative path)
   */
  public void buildFileList( final String p_FTPDirectory ) throws FTPClientException
  {
    // Every public operation returns silently when not connected, so callers cannot tell a skipped
    // call from a successful one.
    if( m_isConnected == false )
    {
      return;
    }
    
    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, new StringBuilder("Building file list of FTP directory ").append(p_FTPDirectory).toString());
    }
    
    try
    {
      // Change dir if required
      if( p_FTPDirectory != null && p_FTPDirectory.length() > 0 )
      {
        m_FTPClient.setDirectory(p_FTPDirectory);
      }
      
      // Fill file list
      m_FileList = m_FTPClient.getDirectoryContent();
    }
    // Handle FTP exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, "Failed to retrieve file list", p_Exception);
      }
      
      FTPClientException l_Exception = new FTPClientException("ListFilesFailed");
      l_Exception.initCause(p_Exception);
      
      throw l_Exception;
    }
    
    return;
  }
  
  /** Changes the FTP directory
   * 
   * @param p_NewDirectory - new directory
   */
  public void changeDirectory( final String p_NewDirectory ) throws FTPClientException
  {
    if( m_isConnected == false )
    {
      return;
    }
    
    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, new StringBuilder("Changing FTP directory to ").append(p_NewDirectory).toString());
    }
    
    try
    {
      // Change dir if required
      if( p_NewDirectory != null && p_NewDirectory.length() > 0 )
      {
        m_FTPClient.setDirectory(p_NewDirectory);
      }
    }
    // Handle FTP exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, "Failed to change directory", p_Exception);
      }
      
      FTPClientException l_Exception = new FTPClientException("ChangeDirectoryFailed");
      l_Exception.initCause(p_Exception);
      
      throw l_Exception;
    }
    
    return;
  }
  
  /** Sets the filename filtering pattern
   * 
   * @param p_MatchPattern - filename matching pattern
   */
  public void setFileMatchPattern( final String p_MatchPattern )
  {
    if( p_MatchPattern != null )
    {
      // An invalid expression throws PatternSyntaxException here. A null pattern turns name
      // filtering off.
      m_MatchPattern = Pattern.compile(p_MatchPattern, Pattern.CASE_INSENSITIVE);
    }
    else
    {
      m_MatchPattern = null;
    }
    
    return;
  }
  
  /** Check the connection status
   * 
   * @return true if connected to an FTP server
   */
  public boolean isConnected()
  {
    return m_isConnected;
  }
  
  /** Sets the FTP server port number
   * 
   * @param p_Port - server port
   */
  public void setPort( final int p_Port )
  {
    m_FTPClient.setPort(p_Port);
    return;
  }

  /** Sets the FTP passive mode
   * 
   * @param p_PassiveMode - true if FTP passive mode is to be used, else use normal mode
   */
  public void setPassiveMode( final boolean p_PassiveMode )
  {
    m_FTPClient.setPassiveModeTransfer(p_PassiveMode);
    return;
  }
  
  /** Gets the file descriptor of the next file matching the pre-set criteria
   * 
   * @param p_FileType - file type filtering mask
   * @return file descriptor if matching, else null
   */
  public FTPFileDescriptor getNextFileDescriptor( final int p_FileType )
  {
    int l_FileType = 0;
    FTPFileDescriptor l_Descriptor = null;
    boolean l_FoundMatch = false;
    
    if( m_isConnected && m_FileList != null )
    {
      // Get the FTP file type matching the internal file type
      int l_FTPFileType = getFTPFileType(p_FileType);
      
      // Get the next file matching criteria
      while( l_FoundMatch == false && m_FileList.next() )
      {
        // Get the file entry type
        l_FileType = m_FileList.getType();
        
        // Check the filtering on the file type
        // Unknown type => no filter on the file type
        if( l_FTPFileType > 0 && l_FileType != l_FTPFileType )
        {
          continue;
        }
        
        // Check the filtering on the file name, if required
        if( m_MatchPattern != null )
        {
          Matcher l_Matcher = m_MatchPattern.matcher(m_FileList.getName());
          // matches() requires the whole name to fit the pattern, not just a part of it. The
          // pattern ignores case, as set in setFileMatchPattern.
          l_FoundMatch = l_Matcher.matches();
        }
        else
        {
          l_FoundMatch = true;
        }
      }
      
      // Create the file descriptor if we found a match
      if( l_FoundMatch )
      {
        // The setters ignore null strings, null dates and sizes of zero or less. Such fields keep
        // the defaults set by the FTPFileDescriptor constructor.
        l_Descriptor = new FTPFileDescriptor();
        l_Descriptor.setFileType(getInternalFileType(l_FileType));
        l_Descriptor.setFileName(m_FileList.getName());
        l_Descriptor.setFileSize(m_FileList.getSize());
        l_Descriptor.setFileDate(m_FileList.getDate());
        l_Descriptor.setFileOwner(m_FileList.getOwner());
        l_Descriptor.setFileGroup(m_FileList.getGroup());
        l_Descriptor.setFilePermission(m_FileList.getPermission());
      }
      else
      {
        l_Descriptor = null;
      }
      
      return l_Descriptor;
    }
    
    return null;
  }

  /** Retrieves the list of files matching the given file type from the current working directory
   * 
   * @param p_FileType - file type filtering mask
   * @return list of file descriptors
   */
  public List<FTPFileDescriptor> getFilteredList( final int p_FileType )
  {
    // This drains what is left of the cursor from buildFileList. A second call without a new
    // buildFileList returns an empty list. The list is also empty when the client is not
    // connected.
    FTPFileDescriptor l_Descriptor;
    List<FTPFileDescriptor> l_FilteredList = new ArrayList<FTPFileDescriptor>();
    
    // Retrieve all the files in the current working directory
    do
    {
      l_Descriptor = getNextFileDescriptor(p_FileType);
      
      // Add the descriptor to the filtered list if matching
      if( l_Descriptor != null )
      {
        l_FilteredList.add(l_Descriptor);
      }
    }
    while( l_Descriptor != null );

    return l_FilteredList;
  }
  
  /** Retrieves the data contained in a remote file
   * 
   * @param p_Filename - remote filename (relative path from current working directory)
   * @param p_Mode - file transfer mode (binary or ASCII)
   * @return array of bytes containing the file data
   */
  public byte[] fetchData( final String p_Filename, final int p_Mode ) throws FTPClientException
  {
    // A null return means "not connected" or "no file name". No exception is thrown in either
    // case.
    if( m_isConnected == false || p_Filename == null )
    {
      return null;
    }
    
    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, new StringBuilder("Fetching data from file ").append(p_Filename).toString());
    }
    
    // Read the remote file contents into memory
    try
    {
      byte[] l_BinaryBuffer;
      
      switch(p_Mode)
      {
        case c_Binary:
          l_BinaryBuffer = m_FTPClient.getBinaryFile(p_Filename);
          break;
        case c_ASCII:
        default:
          // ASCII mode joins lines with "\n". getBytes then encodes with the platform default
          // charset. Any mode other than c_Binary is treated as ASCII.
          String l_ASCIIBuffer = m_FTPClient.getAsciiFile(p_Filename, "\n");
          l_BinaryBuffer = l_ASCIIBuffer.getBytes(); 
          break;
      }
      
      return l_BinaryBuffer;
    }
    // Handle FTP exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, new StringBuilder("Failed to fetch data from file ").append(p_Filename).toString(), p_Exception);
      }
      
      FTPClientException l_Exception = new FTPClientException("DownloadFailed");
      l_Exception.initCause(p_Exception);
      
      throw l_Exception;
    }
  }
  
  /** Puts the data into a remote file
   * 
   * @param p_Filename - remote filename (relative path from current working directory)
   * @param p_Content - byte array containing the data to upload
   * @param p_Mode - file transfer mode (binary or ASCII)
   */
  public void putData( final String p_Filename, final byte[] p_Content, final int p_Mode ) throws FTPClientException
  {
    // Returns without uploading, and without error, when not connected or when the name or content
    // is null.
    if( m_isConnected == false || p_Filename == null || p_Content == null )
    {
      return;
    }

    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, new StringBuilder("Putting file ").append(p_Filename).toString());
    }
    
    // Write the data to the remote file
    try
    {
      switch(p_Mode)
      {
        case c_Binary:
          m_FTPClient.putBinaryFile(p_Filename, p_Content);
          break;
        case c_ASCII:
        default:
          // The bytes are decoded with the platform default charset before the ASCII upload. Any
          // mode other than c_Binary takes this path.
          String l_ASCIIContent = new String(p_Content);
          m_FTPClient.putAsciiFile(p_Filename, l_ASCIIContent, "\n");
          break;
      }
    }
    // Handle FTP exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, new StringBuilder("Failed to upload file ").append(p_Filename).toString(), p_Exception);
      }
      
      FTPClientException l_Exception = new FTPClientException("UploadFailed");
      l_Exception.initCause(p_Exception);
      
      throw l_Exception;
    }
    
    return;
  }
  
  /** Download the given file to a local folder
   *  The directory must exist
   * 
   * @param p_Filename - filename
   * @param p_DownloadPath - local folder where to store the data
   * @param p_Mode - file transfer mode (binary or ASCII)
   */
  public void downloadFile( final String p_Filename, final String p_DownloadPath, final int p_Mode ) throws FTPClientException
  {
    if( m_isConnected == false )
    {
      return;
    }
    
    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, new StringBuilder("Downloading file ").append(p_Filename).append(" to local folder ").append(p_DownloadPath).toString());
    }
    
    // Download the remote file to the pre-defined folder
    FileOutputStream l_FileStream;
        
    try
    {
      // Create a file output stream to store the data on disk
      String l_FolderPath = new StringBuilder(String.valueOf(p_DownloadPath)).append(c_PathSeparator).toString();
      File l_TargetFile = new File(new StringBuilder(l_FolderPath).append(p_Filename).toString());
      // The check runs before the FileOutputStream is opened, so a name such as "../x" creates no
      // file outside the folder. A null folder path becomes the literal folder "null" through
      // String.valueOf.
      if( !isInsideFolder(new File(l_FolderPath), l_TargetFile) )
      {
        throw new IOException(new StringBuilder("File name ").append(p_Filename).append(" resolves outside the download folder").toString());
      }
      // The local file is created or truncated here, before any data is fetched. If fetchData then
      // fails, an empty local file is left behind.
      l_FileStream = new FileOutputStream(l_TargetFile);
      if( l_FileStream == null )
      {
        return;
      }
      
      // Fetch the file data from the FTP server
      byte[] l_Buffer = fetchData(p_Filename, p_Mode);
      
      // Write the data to the local file
      BufferedOutputStream l_Download = new BufferedOutputStream(l_FileStream);
      l_Download.write(l_Buffer);
      l_Download.flush();
      l_Download.close();
    }
    // Handle standard exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, "Failed to download file", p_Exception);
      }
      
      FTPClientException l_Exception = new FTPClientException("DownloadFailed");
      l_Exception.initCause(p_Exception);
      
      throw l_Exception;
    }
    
    return;
  }
  
  /** Upload the given local file to a remote folder
   * 
   * @param p_Filename - filename
   * @param p_SourcePath - path of the local folder
   * @param p_Mode - file transfer mode (binary or ASCII)
   */
  public void uploadFile( final String p_Filename, final String p_SourcePath, final int p_Mode ) throws FTPClientException
  {
    if( m_isConnected == false )
    {
      return;
    }
    
    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, new StringBuilder("Uploading file ").append(p_Filename).append(" from local folder ").append(p_SourcePath).toString());
    }
    
    byte[] l_ByteBuffer = new byte[c_BufferSize];
    int l_Offset = 0;

    // Upload the local file to the current remote folder
    FileInputStream l_FileStream;
    ByteArrayOutputStream l_FileContent;
        
    try
    {
      // Read the file contents from disk
      l_FileStream = new FileInputStream(new StringBuilder(String.valueOf(p_SourcePath)).append(c_PathSeparator).append(p_Filename).toString());
      BufferedInputStream l_Upload = new BufferedInputStream(l_FileStream);
      
      l_FileContent = new ByteArrayOutputStream();
      
      int l_Read;
      // read returns -1 at end of stream, which ends the loop. A 2500-byte file is read in chunks
      // of 1024, 1024 and 452 bytes, so l_Offset ends at 2500.
      while( (l_Read = l_Upload.read(l_ByteBuffer, 0, c_BufferSize)) > 0 )
      {
        l_FileContent.write(l_ByteBuffer, 0, l_Read);
        l_Offset += l_Read;
      }
      
      // Close local file
      l_Upload.close();
      
      // Check if the file contains any data
      if( l_Offset == 0 )
      {
        return;
      }
      else
      {
        putData(p_Filename, l_FileContent.toByteArray(), p_Mode);
      }
    }
    // Handle standard exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, "Failed to upload file", p_Exception);
      }
      
      FTPClientException l_Exception = new FTPClientException("UploadFailed");
      l_Exception.initCause(p_Exception);
      
      throw l_Exception;
    }
    
    return;
  }
  
  /** Rename the file in the current remote folder
   * 
   * @param p_OldFilename - old filename
   * @param p_NewFilename - new filename
   */
  public void renameFile( final String p_OldFilename, final String p_NewFilename ) throws FTPClientException
  {
    if( m_isConnected == false )
    {
      return;
    }
    
    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, new StringBuilder("Renaming file ").append(p_OldFilename).append(" to ").append(p_NewFilename).toString());
    }
    
    // Rename the file on the remote FTP server
    try
    {
      m_FTPClient.fileRename(p_OldFilename, p_NewFilename);
    }
    // Handle FTP exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, "Failed to rename file", p_Exception);
      }
      
      FTPClientException l_Exception = new FTPClientException("RenameFailed");
      l_Exception.initCause(p_Exception);
      
      throw l_Exception;
    }
  }
  
  /** Delete the file in the current remote folder
   * 
   * @param p_Filename - filename
   */
  public void deleteFile( final String p_Filename ) throws FTPClientException
  {
    if( m_isConnected == false )
    {
      return;
    }

    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, new StringBuilder("Deleting file ").append(p_Filename).toString());
    }
    
    try
    {
      m_FTPClient.fileDelete(p_Filename);
    }
    // FTP exceptions are ignored
    catch(FtpException p_Exception) {}
    // Handle standard exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, "Failed to delete file", p_Exception);
      }
      
      FTPClientException l_Exception = new FTPClientException("DeleteFailed");
      l_Exception.initCause(p_Exception);
      
      throw l_Exception;
    }
  }
  
  /** Disconnect from the FTP server */
  public void disconnectFromServer()
  {
    if( m_Write2Logger == true )
    {
      m_Logger.log(Level.FINE, "Disconnecting from server");
    }
    
    try
    {
      m_FTPClient.close();
      // The flag is cleared only if close succeeds. After a failed close the client still reports
      // connected, so connectToServer will not reconnect.
      m_isConnected = false;
    }
    // Handle FTP exception
    catch(Exception p_Exception)
    {
      if( m_Write2Logger == true )
      {
        m_Logger.log(Level.WARNING, "Disconnect failed");
      }
    }
    
    return;
  }

}

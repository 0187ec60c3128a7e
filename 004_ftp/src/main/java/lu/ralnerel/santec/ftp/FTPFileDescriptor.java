package lu.ralnerel.santec.ftp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The FTPFileDescriptor class stores the details about a file
 * 
 */
public class FTPFileDescriptor
{
  //////// PUBLIC CONSTANTS ////////
  /** Not set file type */
  public static final int c_NotSet = 0;
  
  /** Simple file type */
  public static final int c_File = 1;
  
  /** Directory type */
  public static final int c_Directory = 2;
  
  /** Link file type */
  public static final int c_Link = 3;
  
  
  //////// PRIVATE DATA MEMBERS ////////
  /** File type */
  private int m_FileType;
  
  /** File name */
  private String m_FileName;
  
  /** File size, in bytes */
  private long m_FileSize;
  
  /** File date */
  private Date m_FileDate;
  
  /** File owner */
  private String m_FileOwner;
  
  /** File group */
  private String m_FileGroup;
  
  /** File permission */
  private String m_FilePermission;
  
  
  //////// PRIVATE CONSTANTS ////////
  /** Date format for files of the current year */
  private final static SimpleDateFormat c_ThisYearDateFormat = new SimpleDateFormat("MMM dd HH:mm", Locale.ENGLISH);
  
  /** Date format for files of past years */
  private final static SimpleDateFormat c_PastYearsDateFormat = new SimpleDateFormat("MMM dd  yyyy", Locale.ENGLISH);
  

  //////// CONSTRUCTOR ////////
  /** Constructor */
  public FTPFileDescriptor()
  {
    m_FileType = c_NotSet;
    m_FileName = new String("");
    m_FileSize = 0;
    // The default date is the moment of construction, not an unknown date.
    m_FileDate = new Date();
    m_FileOwner = new String("");
    m_FileGroup = new String("");
    m_FilePermission = new String("");
  }
  
  /** Constructor */
  public FTPFileDescriptor( final int p_Type, final String p_Name, final long p_Size, final Date p_Date,
      final String p_Owner, final String p_Group, final String p_Permission )
  {
    // Any other type leaves the field at its default 0, which is c_NotSet. Sizes of zero or less
    // leave it at 0.
    if( p_Type == c_File || p_Type == c_Link || p_Type == c_Directory )
    {
      this.m_FileType = p_Type;
    }
    
    if( p_Size > 0 )
    {
      m_FileSize = p_Size;
    }
    
    // Unlike the setters, this constructor stores null values as given.
    m_FileName = p_Name;
    m_FileDate = p_Date;
    m_FileOwner = p_Owner;
    m_FileGroup = p_Group;
    m_FilePermission = p_Permission;
  }

  
  //////// PUBLIC METHODS ////////
  /** Gets the file type
   * 
   * @return descriptor file type
   */
  public int getFileType()
  {
    return this.m_FileType;
  }
  
  /** Gets the file name
   * 
   * @return descriptor file name
   */
  public String getFileName()
  {
    return this.m_FileName;
  }
  
  /** Gets the file size (in bytes)
   * 
   * @return descriptor file size (in bytes)
   */
  public long getFileSize()
  {
    return this.m_FileSize;
  }
  
  /** Gets the file date
   * 
   * @return descriptor file date
   */
  public Date getFileDate()
  {
    return this.m_FileDate;
  }
  
  /** Gets the file owner
   * 
   * @return descriptor file owner
   */
  public String getFileOwner()
  {
    return this.m_FileOwner;
  }
  
  /** Gets the file group
   * 
   * @return descriptor file group
   */
  public String getFileGroup()
  {
    return this.m_FileGroup;
  }
  
  /** Gets the file permission
   * 
   * @return descriptor file permission
   */
  public String getFilePermission()
  {
    return this.m_FilePermission;
  }
  
  /** Sets the file type
   * 
   * @param p_Type - descriptor file type
   */
  public void setFileType( final int p_Type )
  {
    // Invalid types are ignored, so a type can never be reset to c_NotSet once set.
    if( p_Type == c_File || p_Type == c_Link || p_Type == c_Directory )
    {
      this.m_FileType = p_Type;
    }
    
    return;
  }
  
  /** Sets the file name
   * 
   * @param p_Name - descriptor file name
   */
  public void setFileName( final String p_Name )
  {
    if( p_Name != null )
    {
      this.m_FileName = p_Name;
    }
    
    return;
  }
  
  /** Sets the file size (in bytes)
   * 
   * @param p_Size - descriptor file size (in bytes)
   */
  public void setFileSize( final long p_Size )
  {
    // A size of zero or less is ignored and the previous size is kept.
    if( p_Size > 0 )
    {
      this.m_FileSize = p_Size;
    }
    
    return;
  }
  
  /** Sets the file date
   * 
   * @param p_Date - descriptor file date
   */
  public void setFileDate( final Date p_Date )
  {
    if( p_Date != null )
    {
      this.m_FileDate = p_Date;
    }
    
    return;
  }
  
  /** Sets the file date
   * 
   * @param p_DateString - descriptor file date as listed by the server
   */
  public void setFileDate( final String p_DateString )
  {
    boolean l_SuccessfullyParsed = false;
    
    if( p_DateString != null )
    {
      // Store current year
      Calendar l_Calendar = Calendar.getInstance();
      int l_ThisYear = l_Calendar.get(Calendar.YEAR);
    
      // Parse assuming date format: MMM dd HH:mm
      try
      {
        // This format has no year field, so the parsed date falls in 1970. "Mar 05 10:30"
        // therefore parses to 1970-03-05 10:30 before the year is replaced.
        Date l_Date = c_ThisYearDateFormat.parse(p_DateString);
        l_Calendar.setTime(l_Date);
        // Set year to current year, or the previous year when that date would lie more than
        // six months ahead: servers list the time only for files of the last six months
        l_Calendar.set(Calendar.YEAR, l_ThisYear);
        Calendar l_Limit = Calendar.getInstance();
        l_Limit.add(Calendar.MONTH, 6);
        if( l_Calendar.after(l_Limit) )
        {
          l_Calendar.add(Calendar.YEAR, -1);
        }
        
        this.m_FileDate = l_Calendar.getTime();
        l_SuccessfullyParsed = true;
      }
      catch(ParseException p_Exception) {}
      
      if( l_SuccessfullyParsed )
      {
        return;
      }
      
      // Parse assuming date format: MMM dd  yyyy
      try
      {
        // The pattern expects two spaces between day and year, as in "Mar 05  2019".
        Date l_Date = c_PastYearsDateFormat.parse(p_DateString);
        this.m_FileDate = l_Date;
      }
      catch(ParseException p_Exception)
      {
        // A string matching neither format sets the date to now. A null string leaves the date
        // unchanged.
        this.m_FileDate = new Date();
      }
    }
    
    return;
  }
  
  /** Sets the file owner
   * 
   * @param p_Owner - descriptor file owner
   */
  public void setFileOwner( final String p_Owner )
  {
    if( p_Owner != null )
    {
      this.m_FileOwner = p_Owner;
    }
    
    return;
  }
  
  /** Sets the file group
   * 
   * @param p_Group - descriptor file group
   */
  public void setFileGroup( final String p_Group )
  {
    if( p_Group != null )
    {
      this.m_FileGroup = p_Group;
    }
    
    return;
  }
  
  /** Sets the file permission
   * 
   * @param p_Permission - descriptor file permission
   */
  public void setFilePermission( final String p_Permission )
  {
    if( p_Permission != null )
    {
      this.m_FilePermission = p_Permission;
    }
    
    return;
  }
  
}

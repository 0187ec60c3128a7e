package lu.ralnerel.santec.ftp;

import lu.ralnerel.santec.i18n.Translatrix;

/**
 * Exception raised by the FTPClient, with a translatable message.
 * 
 */
public class FTPClientException extends Exception
{
  //////// CONSTRUCTOR ////////
  /** Constructor */
  public FTPClientException()
  {
    super("FTPClient");
  }
  
  /** Constructor with exception tag */
  public FTPClientException( final String p_ExceptionTag )
  {
    // For example, the tag "UploadFailed" gives the message "FTPClient:UploadFailed".
    super(new StringBuilder("FTPClient:").append(p_ExceptionTag).toString());
  }
  
  
  //////// PUBLIC METHODS ////////
  @Override
  public String getLocalizedMessage()
  {
    // The raw message is used as the translation key.
    return Translatrix.getTranslationString(this.getMessage());
  }

}

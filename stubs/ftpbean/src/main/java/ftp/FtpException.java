/*
 * Stand-in for the FtpBean library (package ftp), which is not served: the members that
 * lu.ralnerel.santec.ftp.FTPClient calls, doing the work through Apache Commons Net.
 */
package ftp;

/**
 * Thrown when the FTP server refuses a command.
 */
public class FtpException extends Exception
{
  public FtpException( final String p_Message )
  {
    super(p_Message);
  }
}

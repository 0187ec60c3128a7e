package examples;

import lu.ralnerel.santec.ftp.FTPClient;
import lu.ralnerel.santec.ftp.FTPFileDescriptor;

/**
 * Example of the FTP client: lists a folder of a server and fetches one of its files.
 * Arguments: host port user password folder file
 */
public class FtpBrowse
{
	public static void main(String[] args) throws Exception
	{
		FTPClient client = new FTPClient(false);
		client.setPort(Integer.parseInt(args[1]));
		client.setPassiveMode(true);
		client.connectToServer(args[0], args[2], args[3]);
		// The try starts only after a successful connect, so disconnect is never called for a
		// failed one.
		try
		{
			client.buildFileList(args[4]);
			for (FTPFileDescriptor file : client.getFilteredList(FTPFileDescriptor.c_NotSet))
			{
				System.out.println(file.getFilePermission() + " " + file.getFileSize() + " " + file.getFileDate()
						+ " " + file.getFileName());
			}
			System.out.println("--- " + args[5] + " ---");
			// new String decodes the fetched bytes with the platform's default charset.
			System.out.print(new String(client.fetchData(args[5], FTPClient.c_ASCII)));
		}
		finally
		{
			client.disconnectFromServer();
		}
	}
}

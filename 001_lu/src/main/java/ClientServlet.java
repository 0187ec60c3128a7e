/*
 * Builds a client download archive on the fly from the server's deployed web archive and streams
 * it as the HTTP response. doGet copies selected entries under a GECAMedClient/ prefix and hands
 * the nested native_libs.jar to extractDlls, which writes its .dll files into the same output
 * stream. It then adds hostaddress.txt with the address chosen by JNLPServlet.getHostIP.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lu.ralnerel.santec.gecamed.core.utils.ServerConfig;

import org.apache.log4j.Logger;

public class ClientServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger
			.getLogger(ClientServlet.class.getName());

	public ClientServlet() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setContentType("application/zip");
		response.setDateHeader("Last-Modified", (new Date()).getTime());

		File warFile = new File(ServerConfig.JBOSS_DIR + File.separator
				+ "server" + File.separator + "default" + File.separator
				+ "deploy" + File.separator + "gecamed.war");
		// Opened before the try, so a missing web archive throws out of doGet instead of being
		// logged below.
		FileInputStream fis = new FileInputStream(warFile);
		ZipInputStream zis = null;
		ZipOutputStream zos = null;
		try {
			zis = new ZipInputStream(new BufferedInputStream(fis));
			zos = new ZipOutputStream(new BufferedOutputStream(response
					.getOutputStream()));
			// Level 0 stores the data without deflating it, so the response is about as large as
			// the copied bytes.
			zos.setLevel(Deflater.NO_COMPRESSION);
			ZipEntry inEntry;
			ZipEntry outEntry;
			String hostAddress = JNLPServlet.getHostIP(request, response);

			try {
				while ((inEntry = zis.getNextEntry()) != null) {
					String entryName = inEntry.getName();
					if (entryName.equals("native_libs.jar")) {
						// copy the dlls of native_libs.jar -> native_libs/
						extractDlls(zis, zos);

					} else if (entryName.startsWith("lib/")
							|| entryName.startsWith("native_libs/")
							|| entryName.equals("GECAMedClient.jar")
							|| entryName.startsWith("startGECAMedClient")
							|| entryName.startsWith("icon.")) {
						// add zip entry to output stream.
						String outpath = "GECAMedClient/" + entryName;
						outEntry = new ZipEntry(outpath);
						zos.putNextEntry(outEntry);
						try {
							int len = 0;
							byte b[] = new byte[2048];
							// A read on a ZipInputStream stops at the end of the current entry, so
							// this loop copies one entry only.
							while ((len = zis.read(b)) > 0) {
								zos.write(b, 0, len);
							}
						} finally {
							zos.closeEntry();
						}
					}
				}

				outEntry = null;
				try {
					String outpath = "GECAMedClient/hostaddress.txt";
					outEntry = new ZipEntry(outpath);
					zos.putNextEntry(outEntry);
					zos.write(hostAddress.getBytes("UTF8"));

				} finally {
					zos.closeEntry();
				}
			} finally {
				zis.close();
				zos.close();
			}
		} catch (SocketException se) {
			// SocketException is caught before IOException because it is a subclass. zos is
			// cleared so the finally block does not close it again.
			logger.info("GECAMedClient.zip download canceled");
			zos = null;
		} catch (IOException e) {
			logger.error("Error during GECAMedClient.zip download.", e);
		} finally {
			try {
				if (zis != null)
					zis.close();
			} catch (IOException e) {
				logger.error("Error closing the client download input stream.\n"
						+ e.getMessage());
			}
			try {
				if (zos != null)
					zos.close();
			} catch (IOException e) {
				logger.error("Error closing the client download output stream.\n"
						+ e.getMessage());
			}
		}
	}

	private void extractDlls(ZipInputStream zis, ZipOutputStream zos) {

		// The nested jar is read as a second zip stream over the outer one, which is positioned at
		// the native_libs.jar entry.
		ZipInputStream zis2 = new ZipInputStream(new BufferedInputStream(zis));
		try {
			ZipEntry inEntry;
			while ((inEntry = zis2.getNextEntry()) != null) {
				if (inEntry.getName().endsWith(".dll")) {
					String outpath = "GECAMedClient/native_libs/"
							+ inEntry.getName();
					ZipEntry outEntry = new ZipEntry(outpath);
					zos.putNextEntry(outEntry);
					try {
						int len = 0;
						byte b[] = new byte[2048];
						while ((len = zis2.read(b)) > 0) {
							zos.write(b, 0, len);
						}
					} finally {
						zos.closeEntry();
					}
				}
			}
		} catch (IOException e) {
			// The error is logged and swallowed, so doGet goes on with the next outer entry.
			logger.error("Error extracting the native dlls", e);
		}

	}
}

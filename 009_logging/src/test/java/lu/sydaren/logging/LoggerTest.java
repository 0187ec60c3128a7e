/*
 * Checks how Logger picks a backend. A configuration file named by a system property can choose
 * the implementation and a backend setup file, and it wins over the system property. Without a
 * file the system property decides, and the JRE logger is used by default or when the named class
 * cannot be loaded. It also checks that a code is folded into the message as LTEC:code:text, with
 * the cause's message appended when a cause is given. The properties are JVM-wide, so all three
 * are cleared after each test.
 */
package lu.sydaren.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lu.sydaren.logging.jre.JRELogger;
import lu.sydaren.logging.log4j.LOG4JLogger;

class LoggerTest
{
	@TempDir
	File dir;

	@AfterEach
	void clear()
	{
		// Clearing these after every test keeps one test's backend choice from leaking into the
		// next.
		System.clearProperty(Logger.LOGGER_LOGGING_CONFIGURATION);
		System.clearProperty(Logger.LOGGER_LOGGING_IMPLEMENTATION);
		System.clearProperty(Logger.LOGGER_LOGGING_CUSTOM_CONFIGURATION);
	}

	@Test
	void jreBackendIsDefaultAndFoldsTheErrorCode()
	{
		// Pointing at a file that does not exist forces the path without a configuration file.
		System.setProperty(Logger.LOGGER_LOGGING_CONFIGURATION, new File(dir, "none.properties").getPath());
		Log log = Logger.getLogger(LoggerTest.class);
		assertTrue(log instanceof JRELogger);

		List<LogRecord> records = new ArrayList<LogRecord>();
		// The JRE backend logs through the java.util.logging logger named after the class, so a
		// handler added there captures its records.
		java.util.logging.Logger jul = java.util.logging.Logger.getLogger(LoggerTest.class.getName());
		Handler handler = new Handler()
		{
			public void publish(LogRecord record) { records.add(record); }
			public void flush() {}
			public void close() {}
		};
		jul.addHandler(handler);
		try
		{
			log.error("broken", new Exception("cause"), 42);
			// A code of 0 leaves the message unprefixed, as the second record shows.
			log.warn("plain", 0);
		}
		finally
		{
			jul.removeHandler(handler);
		}
		assertEquals(2, records.size());
		// For example, code 42, text broken and cause message cause give LTEC:42:broken:cause.
		// error maps to SEVERE and warn maps to WARNING.
		assertEquals("LTEC:42:broken:cause", records.get(0).getMessage());
		assertEquals(java.util.logging.Level.SEVERE, records.get(0).getLevel());
		assertEquals("plain", records.get(1).getMessage());
		assertEquals(java.util.logging.Level.WARNING, records.get(1).getLevel());
	}

	@Test
	void propertiesFileSelectsLog4jWithItsCustomConfiguration() throws Exception
	{
		File out = new File(dir, "out.log");
		File log4j = new File(dir, "log4j.properties");
		// Backslashes become slashes because properties files treat a backslash as an escape,
		// which would corrupt Windows paths.
		Files.writeString(log4j.toPath(), "log4j.rootLogger=DEBUG, F\n"
				+ "log4j.appender.F=org.apache.log4j.FileAppender\n"
				+ "log4j.appender.F.File=" + out.getAbsolutePath().replace('\\', '/') + "\n"
				+ "log4j.appender.F.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.appender.F.layout.ConversionPattern=%p %m%n\n");
		File conf = new File(dir, "logging.properties");
		Files.writeString(conf.toPath(), Logger.LOGGER_LOGGING_IMPLEMENTATION + "=" + LOG4JLogger.class.getName() + "\n"
				+ Logger.LOGGER_LOGGING_CUSTOM_CONFIGURATION + "=" + log4j.getAbsolutePath().replace('\\', '/') + "\n");
		System.setProperty(Logger.LOGGER_LOGGING_CONFIGURATION, conf.getPath());
		// the file wins over the system property
		System.setProperty(Logger.LOGGER_LOGGING_IMPLEMENTATION, JRELogger.class.getName());

		Log log = Logger.getLogger("lu.sydaren.test");
		assertTrue(log instanceof LOG4JLogger);
		log.error("failed", 7);
		log.info("hello");
		// Shutting log4j down flushes and closes the file appender, so the log is complete before
		// it is read.
		org.apache.log4j.LogManager.shutdown();

		String text = Files.readString(out.toPath());
		// The code is folded in the same way as in the JRE backend, with no cause part because
		// none was given.
		assertTrue(text.contains("ERROR LTEC:7:failed"), text);
		assertTrue(text.contains("INFO hello"), text);
	}

	@Test
	void systemPropertyIsUsedWithoutFileAndUnknownClassFallsBack()
	{
		System.setProperty(Logger.LOGGER_LOGGING_CONFIGURATION, new File(dir, "none.properties").getPath());
		System.setProperty(Logger.LOGGER_LOGGING_IMPLEMENTATION, LOG4JLogger.class.getName());
		assertTrue(Logger.getLogger("x") instanceof LOG4JLogger);
		// A class name that cannot be loaded falls back to the JRE logger and does not fail.
		System.setProperty(Logger.LOGGER_LOGGING_IMPLEMENTATION, "no.such.Backend");
		assertTrue(Logger.getLogger("x") instanceof JRELogger);
	}
}

/*
 * Adapts the Log contract onto java.util.logging. Each instance wraps a JUL logger named after the
 * requested class. Every convenience method tags its call with a LogLevel code and funnels into
 * log(level, message, throwable, code), which turns the code into a JUL Level. That method then
 * either builds a message carrying the error code or passes message and throwable straight
 * through. Construction can point JUL's configuration-file property at the custom file that Logger
 * published.
 */
package lu.sydaren.logging.jre;

import java.util.logging.Level;

import lu.sydaren.logging.Log;
import lu.sydaren.logging.LogLevel;
import lu.sydaren.logging.Logger;

public class JRELogger extends Logger implements Log
{
	/**
	 * These codes are matched by the switch in log(level, message, t, code); a number changed here
	 * without changing the switch leaves that severity without a JUL level.
	 */
	private final LogLevel LEVEL_INFO = new LogLevel(1);
	private final LogLevel LEVEL_DEBUG = new LogLevel(2);
	private final LogLevel LEVEL_WARN = new LogLevel(3);
	private final LogLevel LEVEL_ERROR = new LogLevel(4);
	private final LogLevel LEVEL_CONF = new LogLevel(5);

	public static Log getLogger(Class clazz)
	{
		return getLogger(clazz.getName());
	}

	public static Log getLogger(String className)
	{
		JRELogger jreLogger = new JRELogger(className);
		return jreLogger;
	}

	private java.util.logging.Logger logger = null;

	/**
	 * The custom file path is the system property Logger sets while resolving the implementation.
	 * JUL's LogManager reads java.util.logging.config.file when it loads its configuration, so
	 * setting it here has effect only if that has not happened yet in this JVM.
	 */
	public JRELogger(String className)
	{
		String customConfigFile = System.getProperty(LOGGER_LOGGING_CUSTOM_CONFIGURATION);
		if(customConfigFile != null && !customConfigFile.equals(""))
		{
			System.setProperty("java.util.logging.config.file", customConfigFile);
		}

		logger = java.util.logging.Logger.getLogger(className);
	}

	public void conf(Error e, int errorCode)
	{
		log(LEVEL_CONF, e, errorCode);
	}

	public void conf(Exception e, int errorCode)
	{
		log(LEVEL_CONF, e, errorCode);
	}

	public void conf(String message)
	{
		log(LEVEL_CONF, message, 0);
	}

	public void conf(String message, Throwable t, int errorCode)
	{
		log(LEVEL_CONF, message, t, errorCode);
	}

	public void conf(Throwable t, int errorCode)
	{
		log(LEVEL_CONF, t, errorCode);
	}

	public void debug(Error e, int errorCode)
	{
		log(LEVEL_DEBUG, e, errorCode);
	}

	public void debug(Exception e, int errorCode)
	{
		log(LEVEL_DEBUG, e, errorCode);
	}

	public void debug(String message)
	{
		log(LEVEL_DEBUG, message, 0);
	}

	public void debug(String message, Throwable t, int errorCode)
	{
		log(LEVEL_DEBUG, message, t, errorCode);
	}

	public void debug(Throwable t, int errorCode)
	{
		log(LEVEL_DEBUG, t, errorCode);
	}

	public void error(Error e, int errorCode)
	{
		log(LEVEL_ERROR, e, errorCode);
	}

	public void error(Exception e, int errorCode)
	{
		log(LEVEL_ERROR, e, errorCode);
	}

	public void error(String message, int errorCode)
	{
		log(LEVEL_ERROR, message, errorCode);
	}

	public void error(String message, Throwable t, int errorCode)
	{
		log(LEVEL_ERROR, message, t, errorCode);
	}

	public void error(Throwable t, int errorCode)
	{
		log(LEVEL_ERROR, t, errorCode);
	}

	public void info(Error e, int errorCode)
	{
		log(LEVEL_INFO, e, errorCode);
	}

	public void info(Exception e, int errorCode)
	{
		log(LEVEL_INFO, e, errorCode);
	}

	/**
	 * Reaches the four-argument log directly with no throwable and code 0, which gives the same
	 * result as the other text-only forms.
	 */
	public void info(String message)
	{
		log(LEVEL_INFO, message, null, 0);
	}

	public void info(String message, Throwable t, int errorCode)
	{
		log(LEVEL_INFO, message, t, errorCode);
	}

	public void info(Throwable t, int errorCode)
	{
		log(LEVEL_INFO, t, errorCode);
	}

	public void log(LogLevel level, Error e, int errorCode)
	{
		log(level, null, e, errorCode);
	}

	public void log(LogLevel level, Exception e, int errorCode)
	{
		log(level, null, e, errorCode);
	}

	public void log(LogLevel level, String message, int errorCode)
	{
		log(level, message, null, errorCode);
	}

	/**
	 * For example, debug("x") carries code 2 and is logged at FINE, so it appears only when the
	 * JUL logger accepts FINE.
	 */
	public void log(LogLevel level, String message, Throwable t, int errorCode)
	{
		java.util.logging.Level _level = null;
		switch(level.getLevel())
		{
		case 1:
			_level = java.util.logging.Level.INFO;
			break;
		case 2:
			_level = java.util.logging.Level.FINE;
			break;
		case 3:
			_level = java.util.logging.Level.WARNING;
			break;
		case 4:
			_level = java.util.logging.Level.SEVERE;
			break;
		case 5:
			_level = java.util.logging.Level.CONFIG;
			break;
		case 0:
		default:
			break;
		}

		// A nonzero code yields one text line, e.g. code 42, message "disk full" and a throwable
		// whose message is "No space" give "LTEC:42:disk full:No space". An empty message adds
		// nothing, and a throwable with no message adds ":null".
		if(errorCode != 0)
		{
			String _msg =
					(new StringBuffer("LTEC:")).append(String.valueOf(errorCode))
							.append( (message == null || message.equals("")) ? "" :
									(new StringBuffer(":")).append(message).toString())
							.append( (t == null) ? ""
									: (new StringBuffer(":")).append(t.getMessage()).toString())
							.toString();
			logger.log(_level, _msg);
		}
		else
		{
			// With code 0 the throwable is handed to JUL whole, so handlers can print its stack
			// trace; the coded branch above keeps only its message.
			logger.log(_level, message, t);
		}
	}

	public void log(LogLevel level, Throwable t, int errorCode)
	{
		log(level, null, t, errorCode);
	}

	public void warn(Error e, int errorCode)
	{
		log(LEVEL_WARN, e, errorCode);
	}

	public void warn(Exception e, int errorCode)
	{
		log(LEVEL_WARN, e, errorCode);
	}

	public void warn(String message, int errorCode)
	{
		log(LEVEL_WARN, message, errorCode);
	}

	public void warn(String message, Throwable t, int errorCode)
	{
		log(LEVEL_WARN, message, t, errorCode);
	}

	public void warn(Throwable t, int errorCode)
	{
		log(LEVEL_WARN, t, errorCode);
	}

	/**
	 * These checks use the same JUL levels as the mapping in log, so isDebuggingEnabled matches
	 * whether debug calls would be emitted.
	 */
	public boolean isInfoEnabled()
	{
		return logger.isLoggable(java.util.logging.Level.INFO);
	}

	public boolean isDebuggingEnabled()
	{
		return logger.isLoggable(java.util.logging.Level.FINE);
	}

	public boolean isConfigEnabled()
	{
		return logger.isLoggable(java.util.logging.Level.CONFIG);
	}

	public boolean isWarningEnabled()
	{
		return logger.isLoggable(java.util.logging.Level.WARNING);
	}

	public boolean isErrorEnabled()
	{
		return logger.isLoggable(java.util.logging.Level.SEVERE);
	}
}

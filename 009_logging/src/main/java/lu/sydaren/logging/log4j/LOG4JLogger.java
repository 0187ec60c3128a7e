/*
 * Adapts the Log contract onto log4j in the same way as the JRE adapter. Convenience methods tag
 * calls with a LogLevel code and funnel into log(level, message, throwable, code), which maps the
 * code to a log4j Priority. Conf and info share INFO. Every call passes this class's name to log4j
 * as the caller's class, set once by the static initializer. Construction can reconfigure log4j
 * from the custom file that Logger published as a system property.
 */
package lu.sydaren.logging.log4j;

import lu.sydaren.logging.Log;
import lu.sydaren.logging.LogLevel;
import lu.sydaren.logging.Logger;
import lu.sydaren.logging.jre.JRELogger;

import org.apache.log4j.LogManager;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

public class LOG4JLogger extends Logger implements Log
{
	/**
	 * These use the same codes as the JRE adapter and are matched by the switch in log(level,
	 * message, t, code).
	 */
	private final LogLevel LEVEL_INFO = new LogLevel(1);
	private final LogLevel LEVEL_DEBUG = new LogLevel(2);
	private final LogLevel LEVEL_WARN = new LogLevel(3);
	private final LogLevel LEVEL_ERROR = new LogLevel(4);
	private final LogLevel LEVEL_CONF = new LogLevel(5);

	/**
	 * This class's fully qualified name. log4j takes it as the wrapper class and skips it when
	 * working out the caller's location for an event.
	 */
	private static final String FQCN;

	public static Log getLogger(Class clazz)
	{
		return JRELogger.getLogger(clazz.getName());
	}

	public static Log getLogger(String className)
	{
		LOG4JLogger log4jLogger = new LOG4JLogger(className);
		return log4jLogger;
	}

	private org.apache.log4j.Logger logger = null;

	/**
	 * When Logger has published a custom file, each new instance reconfigures log4j from that
	 * properties file, so creating loggers repeatedly applies the file again.
	 */
	public LOG4JLogger(String className)
	{
		String customConfigFile = System.getProperty(LOGGER_LOGGING_CUSTOM_CONFIGURATION);
		if(customConfigFile != null && !customConfigFile.equals(""))
		{
			PropertyConfigurator.configure(customConfigFile);
		}

		// LogManager returns the log4j logger registered under this name.
		logger = LogManager.getLogger(className);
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

	public void info(String message)
	{
		log(LEVEL_INFO, message, 0);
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
	 * The mapping is 1 INFO, 2 DEBUG, 3 WARN, 4 ERROR, 5 INFO, so conf(...) and info(...) output
	 * cannot be told apart by priority.
	 */
	public void log(LogLevel level, String message, Throwable t, int errorCode)
	{
		Priority _level = null;
		switch(level.getLevel())
		{
		case 1:
			_level = Priority.INFO;
			break;
		case 2:
			_level = Priority.DEBUG;
			break;
		case 3:
			_level = Priority.WARN;
			break;
		case 4:
			_level = Priority.ERROR;
			break;
		case 5:
			_level = Priority.INFO;
			break;
		case 0:
		default:
			break;
		}

		// The coded text has the same "LTEC:code[:message][:throwable message]" shape as in the
		// JRE adapter; the throwable itself is passed as null, so no stack trace is written.
		if(errorCode != 0)
		{
			String _msg =
					(new StringBuffer("LTEC:")).append(String.valueOf(errorCode))
							.append( (message == null || message.equals("")) ? "" :
									(new StringBuffer(":")).append(message).toString())
							.append( (t == null) ? ""
									: (new StringBuffer(":")).append(t.getMessage()).toString())
							.toString();
			logger.log(FQCN, _level, _msg, null);
		}
		else
		{
			// With code 0 the throwable goes to log4j intact, so appenders can render its stack
			// trace.
			logger.log(FQCN, _level, message, t);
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

	public boolean isInfoEnabled()
	{
		return logger.isInfoEnabled();
	}

	public boolean isDebuggingEnabled()
	{
		return logger.isDebugEnabled();
	}

	/**
	 * Follows INFO because conf messages are logged at INFO.
	 */
	public boolean isConfigEnabled()
	{
		return logger.isInfoEnabled();
	}

	public boolean isWarningEnabled()
	{
		return true;
	}

	public boolean isErrorEnabled()
	{
		return true;
	}

	/**
	 * Caches the Class object resolved in the static initializer so the lookup happens once.
	 */
	static Class ownClass;

	/**
	 * Resolves this class by name through findClass; if the lookup fails, loading the class fails
	 * with NoClassDefFoundError.
	 */
	static
	{
		FQCN = ( (ownClass == null) ? (ownClass = findClass("lu.sydaren.logging.log4j.LOG4JLogger"))
				: ownClass).getName();
	}

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked error so it can be used inside the
	 * static initializer's expression.
	 */
	static Class findClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}

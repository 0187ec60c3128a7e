/*
 * Picks and builds the concrete Log implementation at run time. Each getLogger call reads a
 * properties file, whose path comes from a system property or a default relative path, to find an
 * implementation class name. It falls back to a system property and then to the JRE-backed class,
 * loads that class reflectively and calls its static getLogger(String). While reading the file it
 * publishes the config path and any custom config path as system properties, which the
 * implementation constructors read afterwards, so this lookup must run before construction. On any
 * failure, or if the result is not a Log, a JRELogger is returned.
 */
package lu.sydaren.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

import lu.sydaren.logging.jre.JRELogger;

public abstract class Logger
{
	public static final String LOGGER_LOGGING_IMPLEMENTATION = "lu.sydaren.logging.impl";

	public static final String LOGGER_LOGGING_CONFIGURATION = "lu.sydaren.logging.conf";

	public static final String LOGGER_LOGGING_CUSTOM_CONFIGURATION = "lu.sydaren.logging.conf.custom";

	/**
	 * Fallback implementation class name, used when neither the file nor the system property names
	 * one.
	 */
	public static String LOGGER_DEFAULT_IMPLEMENTATION = "lu.sydaren.logging.jre.JRELogger";

	/**
	 * A relative path, so java.io.File resolves it against the process's working directory.
	 */
	public static String LOGGER_DEFAULT_CONF_PATH = "SydaRen_Logging.properties";

	/**
	 * Precedence works like this: the file named by the conf property, or the default path, is
	 * read first, and its impl entry wins. If the file is absent, unreadable or lacks that entry,
	 * the impl system property is used, and if that is empty too, the JRE implementation.
	 */
	private static Class createDefaultLoggerImplementation() throws InstantiationException,
			IllegalAccessException,
			ClassNotFoundException
	{
		String implementation = null;
		String configPath = null;
		configPath = System.getProperty(LOGGER_LOGGING_CONFIGURATION);
		if(configPath == null || configPath.equals(""))
		{
			configPath = LOGGER_DEFAULT_CONF_PATH;
		}

		File configFile = new File(configPath);
		if(configFile.exists())
		{
			Properties properties = new Properties();
			FileInputStream in = null;
			try
			{
				in = new FileInputStream(configFile);
				properties.load(in);
				implementation = properties.getProperty(LOGGER_LOGGING_IMPLEMENTATION);
				// Publishes the resolved path, even the default one; a read failure clears it
				// again below.
				System.setProperty(LOGGER_LOGGING_CONFIGURATION, configPath);
				String customConfigPath = properties.getProperty(LOGGER_LOGGING_CUSTOM_CONFIGURATION);
				if(customConfigPath != null && !customConfigPath.equals(""))
				{
					System.setProperty(LOGGER_LOGGING_CUSTOM_CONFIGURATION, customConfigPath);
				}
			}
			catch(FileNotFoundException e)
			{
				implementation = null;
				System.clearProperty(LOGGER_LOGGING_CONFIGURATION);
			}
			catch(IOException e)
			{
				implementation = null;
				System.clearProperty(LOGGER_LOGGING_CONFIGURATION);
			}
			finally
			{
				if(in != null)
				{
					try
					{
						in.close();
					}
					catch(IOException e)
					{
					}
				}
			}
		}
		else
		{
			implementation = null;
		}

		if(implementation == null)
		{
			implementation = System.getProperty(LOGGER_LOGGING_IMPLEMENTATION);
			if(implementation == null || implementation.equals(""))
			{
				implementation = LOGGER_DEFAULT_IMPLEMENTATION;
			}
		}

		Class theClass = null;
		// Passing true runs the loaded class's static initializers immediately, before its
		// getLogger is looked up.
		theClass = Class.forName(implementation, true,
				Thread.currentThread().getContextClassLoader());

		return theClass;
	}

	private static Log createDefaultLogImplementation()
	{
		return JRELogger.getLogger(LOGGER_DEFAULT_IMPLEMENTATION);
	}

	public static Log getLogger(Class clazz)
	{
		return getLogger(clazz.getName());
	}

	public static Log getLogger(String className)
	{
		try
		{
			Class logger = createDefaultLoggerImplementation();
			// The implementation must expose a public static getLogger(String). It is invoked with
			// a null receiver, so an instance method would throw and land in the catch below.
			Method method = logger.getMethod("getLogger", (new Class[]
			{ ( (stringClass == null) ? (stringClass = findClass("java.lang.String")) : stringClass) }));

			Object _obj = method.invoke(null, (className));

			if(_obj instanceof Log)
			{
				return (Log)_obj;
			}
			else
			{
				return createDefaultLogImplementation();
			}
		}
		catch(Exception e)
		{
			// Loading or reflection failures are printed to standard error, and the method then
			// falls back to a JRE-backed logger rather than propagating the exception.
			e.printStackTrace();
		}

		return createDefaultLogImplementation();
	}

	static Class stringClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit
	 * inside an expression.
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

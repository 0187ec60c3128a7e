/*
 * Wraps a log4j logger named after one class and hands each level, message and optional throwable
 * to it unchanged.
 */
package lu.ralnerel.santec.gecamed.core.utils;

import org.apache.log4j.Level;

/**
 * Logs for a class over log4j.
 */
public class Logger
{
	private final org.apache.log4j.Logger m_Logger;

	public Logger(Class<?> clazz)
	{
		m_Logger = org.apache.log4j.Logger.getLogger(clazz);
	}

	public void log(Level level, String message)
	{
		m_Logger.log(level, message);
	}

	public void log(Level level, String message, Throwable t)
	{
		m_Logger.log(level, message, t);
	}
}

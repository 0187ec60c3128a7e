/*
 * Declares the logging contract that callers code against. There are five severity families (conf,
 * debug, error, info, warn), each taking a throwable, an error, an exception, plain text, or text
 * plus throwable, along with a numeric error code. Generic log methods take an explicit LogLevel,
 * and queries tell whether a severity would be emitted. In the shown implementations every
 * overload ends up in log(level, text, throwable, code).
 */
package lu.sydaren.logging;

public interface Log
{
	public void conf(Throwable t, int errorCode);
	public void debug(Throwable t, int errorCode);
	public void error(Throwable t, int errorCode);
	public void info(Throwable t, int errorCode);
	public void warn(Throwable t, int errorCode);

	public void conf(Error e, int errorCode);
	public void debug(Error e, int errorCode);
	public void error(Error e, int errorCode);
	public void info(Error e, int errorCode);
	public void warn(Error e, int errorCode);

	/**
	 * Only the error and warn text forms take an error code. The others log with code 0, which the
	 * shown implementations treat as carrying no code.
	 */
	public void conf(String text);
	public void debug(String text);
	public void error(String text, int errorCode);
	public void info(String text);
	public void warn(String text, int errorCode);

	public void conf(String text, Throwable t, int errorCode);
	public void debug(String text, Throwable t, int errorCode);
	public void error(String text, Throwable t, int errorCode);
	public void info(String text, Throwable t, int errorCode);
	public void warn(String text, Throwable t, int errorCode);

	public void conf(Exception e, int errorCode);
	public void debug(Exception e, int errorCode);
	public void error(Exception e, int errorCode);
	public void info(Exception e, int errorCode);
	public void warn(Exception e, int errorCode);

	/**
	 * These let a caller choose the severity at run time instead of picking one of the named
	 * methods.
	 */
	public void log(LogLevel level, Error e, int errorCode);
	public void log(LogLevel level, Exception e, int errorCode);
	public void log(LogLevel level, String text, int errorCode);
	public void log(LogLevel level, String text, Throwable t, int errorCode);
	public void log(LogLevel level, Throwable t, int errorCode);

	public boolean isInfoEnabled();
	public boolean isDebuggingEnabled();
	public boolean isConfigEnabled();
	public boolean isWarningEnabled();
	public boolean isErrorEnabled();
}

package lu.sydaren.logging;

/**
 * A log level as the backends switch on it: 1 info, 2 debug, 3 warn, 4 error, 5 config.
 */
public class LogLevel
{
	/**
	 * Any int is kept; nothing limits it to 1 to 5.
	 */
	private final int level;

	public LogLevel(int level)
	{
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}
}

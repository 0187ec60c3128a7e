package lu.ralnerel.santec.gecamed.testutils;

import lu.ralnerel.santec.gecamed.core.gui.MainFrame;

/** Test helper: the embedded container, started once per JVM on an in-memory database. */
public final class Container
{
	public static synchronized void start() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// until the JVM exits.
		System.setProperty("gecamed.db.url", "jdbc:h2:mem:gecamed;DB_CLOSE_DELAY=-1;MODE=PostgreSQL;NON_KEYWORDS=ROWS,VALUE,KEY,YEAR,MONTH,DAY,USER");
		MainFrame.startServer();
	}
}

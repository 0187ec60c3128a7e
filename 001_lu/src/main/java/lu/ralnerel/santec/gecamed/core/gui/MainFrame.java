package lu.ralnerel.santec.gecamed.core.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import lu.ralnerel.santec.gecamed.address.gui.addressmanagement.AddressImportPanel;
import lu.ralnerel.santec.gecamed.formeditor.gui.FormEditorModule;
import lu.ralnerel.santec.gecamed.patient.gui.PatientManagerModule;
import lu.ralnerel.santec.i18n.Translatrix;

/**
 * The client's main window: the client's modules in tabs, and the owner of its dialogs.
 * main starts the server side in the same JVM (the embedded EJB container on the database of
 * the setting gecamed.db.url) and shows the window.
 */
public class MainFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	/** The database of the program unless the system property gecamed.db.url names another. */
	public static final String c_DefaultDatabase = "jdbc:h2:./gecamed-data/gecamed;MODE=PostgreSQL;NON_KEYWORDS=ROWS,VALUE,KEY,YEAR,MONTH,DAY,USER";

	private static MainFrame c_Instance;

	private final JTabbedPane m_Tabs = new JTabbedPane();

	private MainFrame()
	{
		super("GECAMed");
		getContentPane().add(m_Tabs, BorderLayout.CENTER);
		// Closing the window ends the whole JVM, and with it the embedded server started in main.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/** @return the main window, made on first use */
	public static synchronized MainFrame getInstance()
	{
		if (c_Instance == null)
			c_Instance = new MainFrame();
		return c_Instance;
	}

	/** @return whether the user may administer the program (system property gecamed.user.admin) */
	public static boolean isAdmin()
	{
		// Without the property the user counts as an administrator.
		return Boolean.parseBoolean(System.getProperty("gecamed.user.admin", "true"));
	}

	/** @return the id of the user of the program (system property gecamed.user.id) */
	public static Integer getCurrentUserId()
	{
		// Defaults to user 1. A value that is not a number throws NumberFormatException.
		return Integer.valueOf(System.getProperty("gecamed.user.id", "1"));
	}

	/** Shows the dialog centred on the window; does not wait for it. */
	public static void showDialogCentered(Dialog dialog)
	{
		// Queued on the event thread, so this may be called from any thread. It returns before the
		// dialog shows, even for a modal dialog.
		SwingUtilities.invokeLater(() -> {
			dialog.setLocationRelativeTo(getInstance());
			dialog.setVisible(true);
		});
	}

	public void setWaitCursor(boolean wait)
	{
		// Queued, so the cursor changes only after the pending events have run.
		SwingUtilities.invokeLater(() -> setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR)));
	}

	/** Adds a tab with the module's title and icon. */
	public void addTab(GECAMedTab tab)
	{
		m_Tabs.addTab(tab.getTitle(), tab.getIcon(), tab);
	}

	/** @return the tab shown now */
	public JComponent getCurrentTab()
	{
		// Null while no tab has been added.
		return (JComponent) m_Tabs.getSelectedComponent();
	}

	/** Starts the embedded server on the program's database (or that of gecamed.db.url). */
	public static void startServer() throws NamingException
	{
		Properties environment = new Properties();
		// The OpenEJB local factory starts the container inside this JVM when the first context is
		// made.
		environment.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		// Passed to the container as the JDBC URL of the data source gecamedDS.
		environment.put("gecamedDS.JdbcUrl", System.getProperty("gecamed.db.url", c_DefaultDatabase));
		// The context is made only to start the container and is not kept.
		new InitialContext(environment);
	}

	public static void main(String[] args) throws Exception
	{
		// Started before the window, so the beans are bound before any client code looks them up.
		startServer();
		// Added before the tabs are built, so their texts find their translations.
		Translatrix.addBundle("lu.ralnerel.santec.gecamed.core.gui.resources.CoreResources");
		// The tabs are built on the event thread. main returns only once the window is showing; a
		// failure inside arrives wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = getInstance();
			frame.addTab(new PatientManagerModule());
			frame.addTab(new AddressImportPanel());
			frame.addTab(new FormEditorModule());
			frame.setSize(1000, 750);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}

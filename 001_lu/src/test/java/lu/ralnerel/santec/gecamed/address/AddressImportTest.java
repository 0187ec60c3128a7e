/*
 * End-to-end tests of the address update tab. A test container is started once, and the setup
 * stores three municipalities, a Luxembourg locality and two zips: 1009 with an empty street and
 * 1111 with Old street. It then opens the program's main frame and finds its AddressImportPanel by
 * walking the component tree. The tests click buttons found by their text, fill chooser and dialog
 * fields on the event thread, and poll the remote address service until the effects appear. The
 * frame and the stored data are shared, so what one test changes stays visible to the others.
 */
package lu.ralnerel.santec.gecamed.address;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Municipality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;
import lu.ralnerel.santec.gecamed.address.ejb.session.beans.AddressImportBean;
import lu.ralnerel.santec.gecamed.address.ejb.session.interfaces.AddressImportInterface;
import lu.ralnerel.santec.gecamed.address.gui.addressmanagement.AddressImportPanel;
import lu.ralnerel.santec.gecamed.address.gui.addressmanagement.LocalityEditDialog;
import lu.ralnerel.santec.gecamed.address.gui.addressmanagement.ZipEditDialog;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.gecamed.core.gui.MainFrame;
import lu.ralnerel.santec.gecamed.core.gui.widgets.FileSelectorPanel;
import lu.ralnerel.santec.gecamed.core.gui.widgets.progress.ProgressDialog;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.testutils.EntityStore;
import lu.ralnerel.santec.gecamed.testutils.EntityStoreBean;
import lu.ralnerel.santec.gecamed.testutils.Windows;

/** The program's main frame and its address update tab (needs a display: xvfb-run). */
class AddressImportTest
{
	@TempDir
	static File dir;

	static AddressImportInterface addresses;
	static AddressImportPanel panel;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// Started before any remote lookup through ManagerFactory.
		lu.ralnerel.santec.gecamed.testutils.Container.start();
		EntityStore store = (EntityStore) ManagerFactory.getRemote(EntityStoreBean.class);
		addresses = (AddressImportInterface) ManagerFactory.getRemote(AddressImportBean.class);
		for (String name : new String[] { "Luxembourg", "Esch-sur-Alzette", "Differdange" })
		{
			Municipality m = new Municipality();
			m.setName(name);
			store.store(m);
		}
		Locality luxembourg = new Locality();
		luxembourg.setName("Luxembourg");
		// The municipality's generated id is read back from the service by name.
		luxembourg.setMunicipalityId(municipality("Luxembourg").getId());
		// saveLocality returns the stored locality, whose id the zips need.
		luxembourg = addresses.saveLocality(luxembourg);
		addresses.saveZip(zip(1009, luxembourg, ""));
		addresses.saveZip(zip(1111, luxembourg, "Old street"));

		MainFrame.main(new String[0]);
		// An empty task run through invokeAndWait returns only after the events queued while the
		// frame opened have been handled, so the panel is looked up afterwards.
		SwingUtilities.invokeAndWait(() -> {});
		// find gives null when no such panel exists, leaving panel null.
		panel = (AddressImportPanel) find(MainFrame.getInstance(), c -> c instanceof AddressImportPanel);
	}

	private static Municipality municipality(String name) throws Exception
	{
		// A linear search by exact name; null when no municipality matches.
		for (Municipality m : addresses.getAllMunicipalities())
			if (m.getName().equals(name))
				return m;
		return null;
	}

	private static Zip zip(int code, Locality locality, String street)
	{
		Zip zip = new Zip();
		zip.setZip(code);
		zip.setLocalityId(locality.getId());
		zip.setStreet(street);
		return zip;
	}

	/**
	 * Depth-first, with parents before their children, so list order follows the component tree;
	 * the root itself is not tested.
	 */
	private static List<Component> all(Container root, Predicate<Component> test)
	{
		List<Component> found = new ArrayList<Component>();
		for (Component c : root.getComponents())
		{
			if (test.test(c))
				found.add(c);
			if (c instanceof Container)
				found.addAll(all((Container) c, test));
		}
		return found;
	}

	private static Component find(Container root, Predicate<Component> test)
	{
		List<Component> found = all(root, test);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * index picks among buttons with the same text in tree order, for example 1 for the second
	 * Edit button; an index out of range throws.
	 */
	private static JButton button(Container root, String text, int index)
	{
		return (JButton) all(root, c -> c instanceof JButton && text.equals(((JButton) c).getText())).get(index);
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception
	{
		// Polls every 100 ms for up to 30 seconds and fails the test with "timed out"; an
		// exception from the condition ends the wait at once.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	private static Zip storedZip(int code) throws Exception
	{
		// null when no stored zip has the code.
		for (Zip z : addresses.getAllZips())
			if (z.getZip() == code)
				return z;
		return null;
	}

	/**
	 * Writes an update archive with three UTF-8 entries, aliases.txt, localities.txt and
	 * zipcodes.txt, filled from the given texts.
	 */
	private static File updateFile(String name, String aliases, String localities, String zips) throws Exception
	{
		File file = new File(dir, name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
		{
			String[][] entries = { { "aliases.txt", aliases }, { "localities.txt", localities }, { "zipcodes.txt", zips } };
			for (String[] entry : entries)
			{
				out.putNextEntry(new ZipEntry(entry[0]));
				out.write(entry[1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	private static void importFile(File file) throws Exception
	{
		FileSelectorPanel selector = (FileSelectorPanel) find(panel, c -> c instanceof FileSelectorPanel);
		// invokeLater, because the chooser the click opens is a modal dialog and would block this
		// thread until it closes.
		SwingUtilities.invokeLater(button(selector, "...", 0)::doClick);
		JFileChooser chooser = Windows.showing(JFileChooser.class, 30);
		// the file's name typed into the chooser, then Open
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(chooser, c -> c instanceof JTextField)).setText(file.getPath());
			button(chooser, "Open", 0).doClick();
		});
		// The selector takes the chosen file on its own schedule, so this waits until it reports
		// the path.
		waitFor(() -> file.getPath().equals(selector.getFilePath()));
		JButton importButton = button(panel, "Import", 0);
		// The button must be usable before it is clicked.
		assertTrue(importButton.isEnabled());
		// the event thread stays busy a moment, as with a large file, so the progress dialog's
		// shows wait behind the import's work
		boolean[] enabledWhileImporting = { true };
		SwingUtilities.invokeAndWait(() -> {
			importButton.doClick();
			enabledWhileImporting[0] = importButton.isEnabled();
			try { Thread.sleep(2000); } catch (InterruptedException e) { }
		});
		// The button must already be disabled right after the click, within the same event-thread
		// task.
		assertFalse(enabledWhileImporting[0], "no second import while one runs");
	}

	@Test
	void theFrameComesUpWithItsTabs() throws Exception
	{
		assertTrue(MainFrame.getInstance().isVisible());
		JTabbedPane tabs = (JTabbedPane) find(MainFrame.getInstance().getContentPane(), c -> c instanceof JTabbedPane);
		// The tab is looked up by the literal title Address update.
		assertTrue(tabs.indexOfTab("Address update") >= 0);
	}

	@Test
	void importAddsLocalitiesAndZipsAndRemovesObsoleteOnes() throws Exception
	{
		// Alias Lux stands for Luxembourg. Zip 1009 is kept, 4001 is new in Esch-sur-Alzette, and
		// 1111 is not in the file, so the import must remove it.
		File update = updateFile("addresses.zip", "Lux;Luxembourg\n", "Luxembourg;Luxembourg\nEsch-sur-Alzette;Esch-sur-Alzette\n",
				"# zip;locality;street\n1009;Lux;\n4001;Esch-sur-Alzette;Rue de l'Alzette\n");
		importFile(update);
		// The import runs in the background; this waits until both the new zip and the removal are
		// stored.
		waitFor(() -> storedZip(4001) != null && storedZip(1111) == null);

		Collection<Locality> localities = addresses.getAllLocalities();
		// Esch-sur-Alzette must be stored exactly once, linked to the municipality of the same
		// name, and zip 4001 must point at it.
		assertEquals(1, localities.stream().filter(l -> l.getName().equals("Esch-sur-Alzette")).count(), "saved once");
		Locality esch = localities.stream().filter(l -> l.getName().equals("Esch-sur-Alzette")).findFirst().get();
		assertEquals(municipality("Esch-sur-Alzette").getId(), esch.getMunicipalityId());
		assertEquals(esch.getId(), storedZip(4001).getLocalityId());
		assertNotNull(storedZip(1009));

		// In tree order, the panel's second table is the zip table; its column 1 holds the code.
		JTable zipTable = (JTable) all(panel, c -> c instanceof JTable).get(1);
		// The table reloads separately from the database, so this polls until it shows 4001.
		waitFor(() -> {
			for (int r = 0; r < zipTable.getRowCount(); r++)
				if (Integer.valueOf(4001).equals(zipTable.getValueAt(r, 1)))
					return true;
			return false;
		});
		// the progress dialog is gone once the import ends
		waitFor(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof ProgressDialog && w.isShowing()));

		// a file that is not an update file changes nothing
		File text = new File(dir, "notes.txt");
		// A plain text file, not a zip archive.
		Files.writeString(text.toPath(), "not an archive");
		int before = addresses.getAllZips().size();
		importFile(text);
		// There is no effect to wait for here, so a fixed second passes before the zips are
		// counted again.
		Thread.sleep(1000);
		assertEquals(before, addresses.getAllZips().size());
	}

	@Test
	void addsALocalityAndEditsAZipThroughTheDialogs() throws Exception
	{
		// The first Add button in tree order.
		JButton add = button(panel, "Add", 0);
		// invokeLater, because the dialog the click opens blocks until it closes.
		SwingUtilities.invokeLater(add::doClick);
		Window localityDialog = Windows.showing(LocalityEditDialog.class, 30);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) find(localityDialog, c -> c instanceof JTextField)).setText("Differdange");
			JComboBox<?> municipalities = (JComboBox<?>) find(localityDialog, c -> c instanceof JComboBox);
			// Selects Differdange by its text; null items are skipped.
			for (int i = 0; i < municipalities.getItemCount(); i++)
				if (municipalities.getItemAt(i) != null && municipalities.getItemAt(i).toString().equals("Differdange"))
					municipalities.setSelectedIndex(i);
			button(localityDialog, "OK", 0).doClick();
		});
		waitFor(() -> addresses.getAllLocalities().stream().anyMatch(l -> "Differdange".equals(l.getName())));

		// The cached zip list is reset and the panel reloaded so the table shows the zips as
		// stored now.
		GECAMedLists.resetListAndNotifyListener(Zip.class);
		SwingUtilities.invokeAndWait(panel::reloadZIPPanel);
		JTable zipTable = (JTable) all(panel, c -> c instanceof JTable).get(1);
		waitFor(() -> zipTable.getRowCount() > 0);
		SwingUtilities.invokeAndWait(() -> zipTable.setRowSelectionInterval(0, 0));
		// Column 0 holds the zip id, used afterwards to find the edited zip.
		Integer id = (Integer) zipTable.getValueAt(0, 0);
		// The second Edit button in tree order, which opens the zip dialog.
		SwingUtilities.invokeLater(button(panel, "Edit", 1)::doClick);
		Window zipDialog = Windows.showing(ZipEditDialog.class, 30);
		SwingUtilities.invokeAndWait(() -> {
			// The dialog's last text field in tree order is taken as the street.
			List<Component> fields = all(zipDialog, c -> c instanceof JTextField);
			((JTextField) fields.get(fields.size() - 1)).setText("Grand-Rue");
			button(zipDialog, "OK", 0).doClick();
		});
		// The edited zip keeps its id and now has the new street.
		waitFor(() -> addresses.getAllZips().stream().anyMatch(z -> z.getId().equals(id) && "Grand-Rue".equals(z.getStreet())));
	}
}

/*
 * Provides the address-import tab: the user picks an update file, and the panel imports localities
 * and ZIP codes from it into the server while showing progress, and also lets users add or edit
 * single localities and ZIP codes. An import runs in a fixed order: an AddressUpdater is seeded
 * with the server's current municipalities, localities and ZIPs and reads the file; then new
 * localities are processed and saved; then ZIP lines are processed, new ZIPs saved and obsolete
 * ones deleted. The fields m_Operation and m_NumberOfLines are shared state between each phase and
 * progressChanged, which uses them to choose the progress message and its total. The two list
 * boxes are refilled from the client lists held by GECAMedLists after each change.
 */
package lu.ralnerel.santec.gecamed.address.gui.addressmanagement;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Locality;
import lu.ralnerel.santec.gecamed.address.ejb.entity.beans.Zip;
import lu.ralnerel.santec.gecamed.address.ejb.session.beans.AddressImportBean;
import lu.ralnerel.santec.gecamed.address.ejb.session.beans.AddressManagerBean;
import lu.ralnerel.santec.gecamed.address.ejb.session.interfaces.AddressImportInterface;
import lu.ralnerel.santec.gecamed.address.ejb.session.interfaces.AddressManagerInterface;
import lu.ralnerel.santec.gecamed.address.gui.AddressModuleLoader;
import lu.ralnerel.santec.gecamed.core.ejb.session.beans.ListManagerBean;
import lu.ralnerel.santec.gecamed.core.ejb.session.interfaces.ListManagerInterface;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedColors;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedLists;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedModule;
import lu.ralnerel.santec.gecamed.core.gui.GECAMedTab;
import lu.ralnerel.santec.gecamed.core.gui.MainFrame;
import lu.ralnerel.santec.gecamed.core.gui.widgets.FileSelectorPanel;
import lu.ralnerel.santec.gecamed.core.gui.widgets.progress.ProgressDialog;
import lu.ralnerel.santec.gecamed.core.gui.widgets.progress.ProgressEvent;
import lu.ralnerel.santec.gecamed.core.gui.widgets.progress.ProgressListener;
import lu.ralnerel.santec.gecamed.core.utils.GECAMedUtils;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.i18n.Relocalizable;
import lu.ralnerel.santec.i18n.Translatrix;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AddressImportPanel extends GECAMedTab implements PropertyChangeListener, ActionListener, ProgressListener,
        Relocalizable {
    private static final long serialVersionUID = 1L;

    private static Logger logger = Logger.getLogger(AddressImportPanel.class.getName());

    private AddressImportInterface m_AddressImportInterface;

    private AddressManagerInterface m_AddressManagerInterface;

    private JPanel m_FilePanel;

    private JPanel m_LocalityPanel;

    private JPanel m_ZIPPanel;

    private TitledBorder m_FileBorder;

    private TitledBorder m_LocalityBorder;

    private TitledBorder m_ZIPBorder;

    private JLabel m_UpdateFileCaption;

    private FileSelectorPanel m_AddressUpdateFile;

    private JLabel m_LocalitiesCaption;

    private LocalityListBox m_Localities;

    private JButton m_AddLocalities;

    private JButton m_EditLocalities;

    private JLabel m_ZIPsCaption;

    private ZIPListBox m_ZIPs;

    private JButton m_AddZIPs;

    private JButton m_EditZIPs;

    private AddressUpdater m_Updater;

    private ProgressDialog m_ProgressDialog;

    /**
     * Which import phase is running, one of c_ProcessLocalities, c_ProcessZIPs or c_ImportZIPs;
     * progressChanged switches on it, so each phase must set it before it reports progress.
     */
    private int m_Operation;

    /**
     * Total line or item count of the current phase; it sets the progress bar span and is the
     * second filler of every progress message.
     */
    private Long m_NumberOfLines;

    private JButton m_Import;

    private LocalityEditDialog localityEditDialog;
    private ZipEditDialog zipEditDialog;

    private static Logger m_Logger = Logger.getLogger(AddressImportPanel.class.getName());

    /**
     * Phase codes stored in m_Operation; any other value makes progressChanged ignore events.
     */
    public static final int c_ProcessLocalities = 1;

    public static final int c_ProcessZIPs = 2;

    public static final int c_ImportZIPs = 3;

    private static final String c_AddressUpdateFile = "AddressImportPanel.AddressUpdateFileLabel";

    /**
     * One column of 400dlu that grows; the rows hold the file box at preferred height and the
     * locality and ZIP boxes at 100dlu each, both able to grow.
     */
    private static final String c_Columns = "3dlu,fill:400dlu:grow,3dlu";

    private static final String c_Rows = "3dlu,fill:pref,3dlu,fill:100dlu:grow,3dlu,fill:100dlu:grow,3dlu";

    private static final String c_FileColumns = "3dlu,fill:max(15dlu;pref),10dlu,fill:max(50dlu;pref),10dlu, fill:pref:grow,3dlu";

    private static final String c_FileRows = "3dlu,top:pref,3dlu, top:pref,3dlu";

    /**
     * Eleven columns: the list box spans columns 2 to 10, and the Add and Edit buttons sit in
     * columns 8 and 10 at the right edge.
     */
    private static final String c_LocalityColumns = "3dlu, fill:max(15dlu;pref),10dlu,fill:max(50dlu;pref),10dlu,fill:pref:grow,3dlu, fill:max(20dlu;pref),3dlu, fill:max(20dlu;pref),3dlu";

    private static final String c_LocalityRows = "3dlu,top:100dlu:grow,3dlu,top:pref,3dlu";

    private static final String c_ZIPColumns = "3dlu, fill:max(15dlu;pref),10dlu,fill:max(50dlu;pref),10dlu,fill:pref:grow,3dlu, fill:max(20dlu;pref),3dlu, fill:max(20dlu;pref),3dlu";

    private static final String c_ZIPRows = "3dlu,top:100dlu:grow,3dlu,top:pref,3dlu";

    /**
     * Builds the three bordered boxes, places them in the main form layout and starts loading both
     * lists on a background thread, so the constructor returns before the lists are filled.
     */
    public AddressImportPanel() {
        super();

        setOpaque(false);
        AddressModuleLoader.InitAddressModule();
        CellConstraints l_Constraints = new CellConstraints();

        setTitle(Translatrix.getTranslationString("AddressImportPanel.Title"));
        setIcon(AddressModuleLoader.getIconResource("update_addresses.png"));

        // ZIP code box
        m_ZIPBorder = new TitledBorder(Translatrix.getTranslationString("AddressImportPanel.ZIPBorderTitle"));
        FormLayout l_Layout = new FormLayout(c_FileColumns, c_FileRows);

        // Update file
        m_FileBorder = new TitledBorder(Translatrix.getTranslationString("AddressImportPanel.FileBorderTitle"));

        m_FilePanel = new JPanel();
        m_FilePanel.setOpaque(false);
        m_FilePanel.setLayout(l_Layout);
        m_FilePanel.setBorder(m_FileBorder);

        m_UpdateFileCaption = new JLabel();
        m_UpdateFileCaption.setText(Translatrix.getTranslationString("AddressImportPanel.UpdateFileCaption"));
        m_UpdateFileCaption.setForeground(GECAMedColors.c_LabelColor);
        Font l_CaptionFont = m_UpdateFileCaption.getFont();
        // Captions use three quarters of the default font size, e.g. a 12 point font becomes 9
        // points.
        m_UpdateFileCaption.setFont(l_CaptionFont.deriveFont((float) (l_CaptionFont.getSize() * 0.75)));

        m_AddressUpdateFile = new FileSelectorPanel(MainFrame.getInstance(), c_AddressUpdateFile, 1);
        m_AddressUpdateFile.setOpaque(false);
        m_AddressUpdateFile.addPropertyChangeListener(this);

        m_Import = new JButton();
        // Import stays disabled until propertyChange sees a file that exists.
        m_Import.setEnabled(false);
        m_Import.setIcon(AddressModuleLoader.getIconResource("import_small.png"));
        m_Import.setText(Translatrix.getTranslationString("AddressImportPanel.ImportButton"));
        m_Import.addActionListener(this);

        // Points the file chooser at the install/address_updates folder under the server's
        // GECAMED_DIR; forgetFile drops any earlier selection first. On any failure the stack
        // trace is printed and the chooser keeps its default folder.
        try {
        	ListManagerInterface listManager = (ListManagerInterface) ManagerFactory.getRemote(ListManagerBean.class);
            String dir =  (String) (listManager.getServerInfos()).get("GECAMED_DIR");
            m_Logger.info("install dir is: "+dir);
            m_Logger.info("setting dir: "+new File(dir, "install/address_updates"));
            m_AddressUpdateFile.forgetFile();
            m_AddressUpdateFile.setDir(new File(dir, "install/address_updates"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The caption spans rows 2 to 4 in column 4, while the file chooser (row 2) and the Import
        // button (row 4) are stacked in column 6.
        m_FilePanel.add(m_UpdateFileCaption, l_Constraints.xywh(4, 2, 1, 3));
        m_FilePanel.add(m_AddressUpdateFile, l_Constraints.xywh(6, 2, 1, 1));
        m_FilePanel.add(m_Import, l_Constraints.xywh(6, 4, 1, 1));

        // Locality box
        l_Layout = new FormLayout(c_LocalityColumns, c_LocalityRows);
        m_LocalityBorder = new TitledBorder(Translatrix.getTranslationString("AddressImportPanel.LocalityBorderTitle"));

        m_LocalityPanel = new JPanel();
        m_LocalityPanel.setOpaque(false);
        m_LocalityPanel.setLayout(l_Layout);
        m_LocalityPanel.setBorder(m_LocalityBorder);

        m_LocalitiesCaption = new JLabel();
        m_LocalitiesCaption.setForeground(GECAMedColors.c_LabelColor);
        l_CaptionFont = m_LocalitiesCaption.getFont();
        m_LocalitiesCaption.setFont(l_CaptionFont.deriveFont((float) (l_CaptionFont.getSize() * 0.75)));

        m_Localities = new LocalityListBox();
        m_Localities.setColumnWidths(new int[] { 20, 70, 70, 70 });
        m_Localities.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Any click count of two or more opens the editor, and nothing happens if no row
                // is selected.
                if(e.getClickCount()>=2) {
                    Locality l = m_Localities.getSelectedLocality();
                    if (l != null) {
                        editLocality(l);
                    } 
                }
            }
        });

        m_AddLocalities = new JButton();
        m_AddLocalities.setIcon(GECAMedModule.getSmallIcon("add_line.png"));
        m_AddLocalities.setText(Translatrix.getTranslationString("core.add"));
        m_AddLocalities.addActionListener(this);

        m_EditLocalities = new JButton();
        m_EditLocalities.setIcon(GECAMedModule.getSmallIcon("edit.png"));
        m_EditLocalities.setText(Translatrix.getTranslationString("core.edit"));
        m_EditLocalities.addActionListener(this);

        m_LocalityPanel.add(m_Localities, l_Constraints.xywh(2, 2, 9, 1));
        m_LocalityPanel.add(m_AddLocalities, l_Constraints.xywh(8, 4, 1, 1));
        m_LocalityPanel.add(m_EditLocalities, l_Constraints.xywh(10, 4, 1, 1));
        
        // ZIP code box
        l_Layout = new FormLayout(c_ZIPColumns, c_ZIPRows);

        m_ZIPBorder = new TitledBorder(Translatrix.getTranslationString("AddressImportPanel.ZIPBorderTitle"));

        m_ZIPPanel = new JPanel();
        m_ZIPPanel.setOpaque(false);
        m_ZIPPanel.setLayout(l_Layout);
        m_ZIPPanel.setBorder(m_ZIPBorder);

        m_ZIPsCaption = new JLabel();
        m_ZIPsCaption.setForeground(GECAMedColors.c_LabelColor);
        l_CaptionFont = m_ZIPsCaption.getFont();
        m_ZIPsCaption.setFont(l_CaptionFont.deriveFont((float) (l_CaptionFont.getSize() * 0.75)));
        
        m_ZIPs = new ZIPListBox();
        m_ZIPs.setColumnWidths(new int[] { 20, 30, 100, 100, 15, 15, 15 });
        m_ZIPs.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount()>=2) {
                    Zip l = m_ZIPs.getSelectedZip();
                    if (l != null) {
                        editZip(l);
                    } 
                }
            }
        });

        m_AddZIPs = new JButton();
        m_AddZIPs.setIcon(GECAMedModule.getSmallIcon("add_line.png"));
        m_AddZIPs.setText(Translatrix.getTranslationString("core.add"));
        m_AddZIPs.addActionListener(this);
        m_EditZIPs = new JButton();
        m_EditZIPs.setIcon(GECAMedModule.getSmallIcon("edit.png"));
        m_EditZIPs.setText(Translatrix.getTranslationString("core.edit"));
        m_EditZIPs.addActionListener(this);

        m_ZIPPanel.add(m_ZIPs, l_Constraints.xywh(2, 2, 9, 1));
        m_ZIPPanel.add(m_AddZIPs, l_Constraints.xywh(8, 4, 1, 1));
        m_ZIPPanel.add(m_EditZIPs, l_Constraints.xywh(10, 4, 1, 1));
 
        
        // Main panel
        l_Layout = new FormLayout(c_Columns, c_Rows);

        setLayout(l_Layout);
        add(m_FilePanel, l_Constraints.xywh(2, 2, 1, 1));
        add(m_LocalityPanel, l_Constraints.xywh(2, 4, 1, 1));
        add(m_ZIPPanel, l_Constraints.xywh(2, 6, 1, 1));

        m_ProgressDialog = new ProgressDialog();
        localityEditDialog = new LocalityEditDialog(MainFrame.getInstance());
        zipEditDialog = new ZipEditDialog(MainFrame.getInstance());
        // In demo mode, editing of localities and ZIPs is only allowed for admins
        if(!GECAMedUtils.isDemo() || MainFrame.isAdmin()) {
            m_AddLocalities.setEnabled(true);
            m_EditLocalities.setEnabled(true);
            m_AddZIPs.setEnabled(true);
            m_EditZIPs.setEnabled(true);
        } else {
            m_AddLocalities.setEnabled(false);
            m_EditLocalities.setEnabled(false);
            m_AddZIPs.setEnabled(false);
            m_EditZIPs.setEnabled(false);
        }
        
        new Thread() {
            public void run() {
                reloadLocalityPanel();
                reloadZIPPanel();

            }
        }.start();
        
    }

    /**
     * Looks up the remote address manager once and caches it in the field for later calls.
     */
    private AddressManagerInterface getAddressManagerInterface() {
        if (m_AddressManagerInterface != null) {
            return m_AddressManagerInterface;

       }

        m_AddressManagerInterface = (AddressManagerInterface) ManagerFactory.getRemote(AddressManagerBean.class);

        return m_AddressManagerInterface;
    }

    /**
     * Looks up the remote import session bean on first use and returns the cached instance
     * afterwards.
     */
    private AddressImportInterface getAddressImportInterface() {
        if (m_AddressImportInterface != null) {
            return m_AddressImportInterface;

       }

        m_AddressImportInterface = (AddressImportInterface) ManagerFactory.getRemote(AddressImportBean.class);

        return m_AddressImportInterface;
    }

    /**
     * Fills the locality box from the client list, ordered by name with case ignored. Because a
     * TreeSet keeps one element per comparator value, two localities whose names differ only in
     * case, or whose comparison throws and so yields 0, end up as a single row.
     */
    public void reloadLocalityPanel() {
        List<Locality> l_LocalityList = null;
        l_LocalityList = (List<Locality>) GECAMedLists.getListReference(Locality.class);
        
        TreeSet<Locality> ts = new TreeSet<Locality>(new Comparator<Locality>() {
            public int compare(Locality o1, Locality o2) {
                try {
                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                } catch (Exception e) { };
                return 0;} 
            });
        ts.addAll(l_LocalityList);
        m_Localities.setLocalitys(ts);
    }

    /**
     * Sorts the ZIP list obtained from GECAMedLists in place by ZIP value, treating any comparison
     * that throws as equal, then shows it and sizes the columns to their content.
     */
    public void reloadZIPPanel() {
        List<Zip> l_ZipList = null;
        l_ZipList = (List<Zip>) GECAMedLists.getListReference(Zip.class);
        Collections.sort(l_ZipList, new Comparator<Zip>() {
            public int compare(Zip o1, Zip o2) {
                try {return o1.getZip().compareTo(o2.getZip());}catch (Exception e) { };
                return 0;} 
            });
        
        m_ZIPs.setZIPs(l_ZipList);
        m_ZIPs.packColumns();
    }

    /**
     * Runs the whole import. Localities are saved before any ZIP line is processed, because
     * importLocalities reloads the updater's localities and rebuilds its lookup tables so the ZIP
     * phase sees the localities just added. A false result from either earlier step skips every
     * later step.
     */
    private void importAddresses(File p_File) {
        // Process input files
        boolean success = processUpdateFile(p_File);

        if (success) { // Update locality list at client
        	// Empties the locality box before processing; it is filled again by
        	// reloadLocalityPanel once localities are saved.
        	m_Localities.removeAllLocalitys();
        	processLocalities();
            success = importLocalities();
        }

        if (success) { // Update ZIP code list at client
        	reloadLocalityPanel();
        	m_ZIPs.removeAllZIPs();
        	processZIPCodes();
            // importZIPs returns nothing, so the ZIP box is refilled whether or not the ZIP import
            // succeeded.
            importZIPs();
            reloadZIPPanel();
        }
    }

    /**
     * Returns true only if the updater was seeded with all three server lists and both the update
     * files and the aliases file were read without an exception. A new AddressUpdater is made on
     * each call, so nothing carries over from an earlier import.
     */
    private boolean processUpdateFile(File p_File) {
        boolean l_Success = false;
        AddressImportInterface l_AddressImportInterface = getAddressImportInterface();

        if (l_AddressImportInterface == null) {
            return l_Success;

       }

        m_Updater = new AddressUpdater();

        // Registers the panel so the updater's progress events reach progressChanged.
        m_Updater.addProgressListener(this);

        try {
            m_Updater.setMunicipalities(l_AddressImportInterface.getAllMunicipalities());
            m_Updater.setLocalities(l_AddressImportInterface.getAllLocalities());
            m_Updater.setZips(l_AddressImportInterface.getAllZips());
            m_Updater.extractUpdateFiles(p_File);
            m_Updater.processAliasesFile();
            l_Success = true;
        } catch (Exception p_Exception) {
            m_Logger.log(Level.ERROR, "Failed to process update file", p_Exception);
        }

        return l_Success;
    }

    /**
     * Saves each new locality found by the updater, then gives the updater the server's full
     * locality list and rebuilds its lookup tables. It returns false when there is no updater or
     * bean, when getNewLocalities returns null, or when a save fails; an empty collection still
     * returns true.
     */
    private boolean importLocalities() {
        boolean l_Success = false;

        if (m_Updater == null)
            return l_Success;

        AddressImportInterface l_AddressImportInterface = getAddressImportInterface();

        if (l_AddressImportInterface == null)
            return l_Success;

        try {
            Collection<Locality> l_NewLocalities = m_Updater.getNewLocalities();

            if (l_NewLocalities != null) {
                Iterator<Locality> l_LocalityIterator = l_NewLocalities.iterator();

                while (l_LocalityIterator.hasNext()) {
                    Locality l_Locality = l_LocalityIterator.next();
                    l_Locality = l_AddressImportInterface.saveLocality(l_Locality);
                }

                m_Updater.setLocalities(l_AddressImportInterface.getAllLocalities());
                m_Updater.rebuildLookupTables();
                // Resets the client locality list so reloadLocalityPanel reads the saved
                // localities.
                GECAMedLists.resetListAndNotifyListener(Locality.class);
                l_Success = true;
            }
        } catch (Exception p_Exception) {
            m_Logger.log(Level.ERROR, "Failed to import new localities", p_Exception);
        }

        return l_Success;
    }

    /**
     * Shows a modal-style progress dialog spanning 1 to the locality file's line count and runs
     * processLocalityFile, whose progress events arrive through progressChanged. m_Operation and
     * m_NumberOfLines are set first so those events pick the locality message and total.
     */
    private synchronized void processLocalities() {
        m_Operation = c_ProcessLocalities;
        m_NumberOfLines = m_Updater.getNumberOfLocalityFileLines();
        m_ProgressDialog.setCancelable(false);
        m_ProgressDialog.setProgressBarMode(false);
        m_ProgressDialog.setProgressBarSpan(1, m_NumberOfLines.intValue());
        m_ProgressDialog.setTitle("AddressImportPanel.ProcessingLocalitiesTitle");
        m_ProgressDialog.setMessage("AddressImportPanel.ProcessingLocalitiesMessage", null);
        m_ProgressDialog.pack();
        MainFrame.showDialogCentered(m_ProgressDialog);

        // The line count fills the task message, e.g. "1200" for a file of 1200 lines.
        String[] l_Filler = new String[1];
        l_Filler[0] = m_NumberOfLines.toString();
        m_ProgressDialog.setTask("AddressImportPanel.ProcessingLocalitiesTask", l_Filler);
        
        m_Updater.processLocalityFile();
        m_ProgressDialog.setVisible(false);
        m_ProgressDialog.reset();
    }

    /**
     * Same sequence as processLocalities, for the ZIP code file; m_Operation becomes c_ProcessZIPs
     * so progress uses the ZIP processing message.
     */
    private synchronized void processZIPCodes() {
        m_Operation = c_ProcessZIPs;
        m_NumberOfLines = m_Updater.getNumberOfZIPCodeFileLines();
        m_ProgressDialog.setCancelable(false);
        m_ProgressDialog.setProgressBarMode(false);
        m_ProgressDialog.setProgressBarSpan(1, m_NumberOfLines.intValue());
        m_ProgressDialog.setTitle("AddressImportPanel.ProcessingZIPsTitle");
        m_ProgressDialog.setMessage("AddressImportPanel.ProcessingZIPsMessage", null);
        m_ProgressDialog.pack();
        MainFrame.showDialogCentered(m_ProgressDialog);

        String[] l_Filler = new String[1];
        l_Filler[0] = m_NumberOfLines.toString();
        m_ProgressDialog.setTask("AddressImportPanel.ProcessingZIPsTask", l_Filler);
        m_Updater.processZIPCodeFile();
        m_ProgressDialog.setVisible(false);
        m_ProgressDialog.reset();
    }

    /**
     * Saves every new ZIP, then deletes every obsolete ZIP, reporting progress from this panel
     * after each call. The same dialog is used for both passes: setProgress(0) and a new span
     * restart the bar and a new task message names the delete pass.
     */
    private synchronized void importZIPs() {
        if (m_Updater == null)
            return;

        AddressImportInterface l_AddressImportInterface = getAddressImportInterface();

        if (l_AddressImportInterface == null)
            return;

        m_Operation = c_ImportZIPs;
        // The event's source is this panel, which progressChanged accepts alongside the updater.
        ImportProgress l_Progress = new ImportProgress(this, 0, "");
        Collection<Zip> l_ZIPs = null;

        try {
            l_ZIPs = m_Updater.getNewZips();

            if (l_ZIPs != null) {
                // The bar spans 1 to the number of new ZIPs while the reported line numbers start
                // at 0, e.g. three ZIPs report 0, 1 and 2.
                m_NumberOfLines = Integer.valueOf(l_ZIPs.size()).longValue();
                m_ProgressDialog.setCancelable(false);
                m_ProgressDialog.setProgressBarMode(false);
                m_ProgressDialog.setProgressBarSpan(1, m_NumberOfLines.intValue());
                m_ProgressDialog.setTitle("AddressImportPanel.ImportingZIPsTitle");
                m_ProgressDialog.setMessage("AddressImportPanel.ImportingZIPsMessage", null);
                m_ProgressDialog.pack();
                MainFrame.showDialogCentered(m_ProgressDialog);

                String[] l_Filler = new String[1];
                l_Filler[0] = Integer.valueOf(l_ZIPs.size()).toString();

                int l_Count = 0;

                m_ProgressDialog.setTask("AddressImportPanel.AddingNewZIPsTask", l_Filler);

                Iterator<Zip> l_ZIPIterator = l_ZIPs.iterator();

                while (l_ZIPIterator.hasNext()) {
                    Zip l_ZIP = l_ZIPIterator.next();
                    l_ZIP = l_AddressImportInterface.saveZip(l_ZIP);
                    l_Progress.setLineNumber(l_Count++);
                    progressChanged(l_Progress);
                }
            }

            l_ZIPs = m_Updater.getObsoleteZips();

            if (l_ZIPs != null) {
                m_NumberOfLines = Integer.valueOf(l_ZIPs.size()).longValue();
                m_ProgressDialog.setProgress(0);
                m_ProgressDialog.setProgressBarSpan(1, m_NumberOfLines.intValue());

                String[] l_Filler = new String[1];
                l_Filler[0] = Integer.valueOf(l_ZIPs.size()).toString();

                int l_Count = 0;

                m_ProgressDialog.setTask("AddressImportPanel.RemovingObsoleteZIPsTask", l_Filler);

                Iterator<Zip> l_ZIPIterator = l_ZIPs.iterator();

                while (l_ZIPIterator.hasNext()) {
                    Zip l_ZIP = l_ZIPIterator.next();
                    l_AddressImportInterface.deleteZip(l_ZIP);
                    l_Progress.setLineNumber(l_Count++);
                    progressChanged(l_Progress);
                }

            }

            // This is reached only if every save and delete succeeded. On an exception the ZIP
            // list is not reset and the method hides the dialog, logs and returns.
            GECAMedLists.resetListAndNotifyListener(Zip.class);
            // After a full run the dialog is hidden without reset, unlike the error path below.
            m_ProgressDialog.setVisible(false);
        } catch (Exception p_Exception) {
            m_ProgressDialog.setVisible(false);
            m_ProgressDialog.reset();
            m_Logger.log(Level.ERROR, "Failed to import ZIPs", p_Exception);

            return;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent p_Event) {
        // Reacts only to the file chooser's FileSelectionChanged event and enables Import only
        // when the chosen file exists on disk.
        if (p_Event.getSource() == m_AddressUpdateFile) {
            if (p_Event.getPropertyName().equals("FileSelectionChanged")) {
                File l_File = (File) p_Event.getNewValue();

                m_Import.setEnabled((l_File.exists() ? true : false));
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent p_Event) {
        // Dispatches on the button pressed: Edit works on the selected row and does nothing
        // without a selection, while Add opens the editor on a new empty Locality or Zip.
        if (p_Event.getSource().equals(m_EditLocalities)) { // Edit selected locality
            Locality l = m_Localities.getSelectedLocality();

            if (l != null) {
                editLocality(l);
            }
        } else if (p_Event.getSource().equals(m_AddLocalities)) { // Add new locality
            editLocality(new Locality());
        } else if (p_Event.getSource().equals(m_EditZIPs)) { // Edit selected zip
            Zip l = m_ZIPs.getSelectedZip();
            if (l != null) {
                editZip(l);
            }
        } else if (p_Event.getSource().equals(m_AddZIPs)) { // Add new zip
            editZip(new Zip());
        } else if (p_Event.getSource().equals(m_Import)) {
            // The import runs off the event thread so the wait cursor can show while the server
            // calls run. The finally block restores the cursor and the import button even when the
            // import throws.
            m_Import.setEnabled(false);
            new Thread() {
                @Override
                public void run() {
                    try {
                        MainFrame.getInstance().setWaitCursor(true);
                        importAddresses(new File(m_AddressUpdateFile.getFilePath()));
                    } catch (Exception e) {
                        logger.error("Error importing Addresses", e);
                    } finally {
                        MainFrame.getInstance().setWaitCursor(false);                        
                        m_Import.setEnabled(true);
                    }
                }
            }.start();
        }
    }

    /**
     * Opens the locality editor and saves only when the dialog returns 0. The dialog's locality is
     * saved through the import bean, the client list is reset and the box reloaded; any failure is
     * logged and the box is left unchanged.
     */
    private void editLocality(Locality l) {
        try {
        if(localityEditDialog.editLocality(l).intValue() == 0) {
                l = localityEditDialog.getLocality();
                l = getAddressImportInterface().saveLocality(l);
                GECAMedLists.resetListAndNotifyListener(Locality.class);
                reloadLocalityPanel();
            }
        } catch (Exception e) {
            logger.error("error Editing Locality!", e);
        }
        
    }

    /**
     * Same flow as editLocality for a ZIP: save on result 0, reset the ZIP list, reload the box,
     * log any failure.
     */
    private void editZip(Zip l) {
        try {
        if(zipEditDialog.editZip(l).intValue() == 0) {
                l = zipEditDialog.getZip();
                l = getAddressImportInterface().saveZip(l);
                GECAMedLists.resetListAndNotifyListener(Zip.class);
                reloadZIPPanel();
            }
        } catch (Exception e) {
            logger.error("error Editing Zip!", e);
        }
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see lu.ralnerel.santec.gecamed.core.gui.widgets.progress.ProgressListener#progressChanged(lu.ralnerel.santec.gecamed.core.gui.widgets
     * .progress.ProgressEvent)
     */
    @Override
    public void progressChanged(ProgressEvent p_Event) {
        // Events from other sources are ignored; accepted events are cast to ImportProgress, so
        // both the updater and this panel must send that type.
        if (p_Event.getSource().equals(m_Updater) || p_Event.getSource().equals(this)) {
            ImportProgress l_Event = (ImportProgress) p_Event;

            String[] l_Filler = new String[2];
            l_Filler[0] = Long.valueOf(l_Event.getLineNumber()).toString();
            l_Filler[1] = (m_NumberOfLines != null) ? m_NumberOfLines.toString() : "0";

            // The same line number moves the bar in every phase; only the message key differs.
            switch (m_Operation) {
            case c_ProcessLocalities:
                m_ProgressDialog.setProgress(Long.valueOf(l_Event.getLineNumber()).intValue(),
                        "AddressImportPanel.LocalityProcessingProgress", l_Filler);

                break;

            case c_ProcessZIPs:
                m_ProgressDialog.setProgress(Long.valueOf(l_Event.getLineNumber()).intValue(), "AddressImportPanel.ZIPProcessingProgress",
                        l_Filler);

                break;

            case c_ImportZIPs:
                m_ProgressDialog.setProgress(Long.valueOf(l_Event.getLineNumber()).intValue(), "AddressImportPanel.ZIPImportProgress", 
                        l_Filler);

                break;

            default:
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see lu.ralnerel.santec.i18n.Relocalizable#relocalize()
     */
    @Override
    public void relocalize() {
        // Each component is checked for null, so relocalize leaves out any that do not exist yet;
        // the locality caption gets its text only here, as the constructor sets none.
        if (m_FileBorder != null) {
            m_FileBorder.setTitle(Translatrix.getTranslationString("AddressImportPanel.FileBorderTitle"));
       }

        if (m_UpdateFileCaption != null) {
            m_UpdateFileCaption.setText(Translatrix.getTranslationString("AddressImportPanel.UpdateFileCaption"));
       }

        if (m_LocalityBorder != null) {
            m_LocalityBorder.setTitle(Translatrix.getTranslationString("AddressImportPanel.LocalityBorderTitle"));
       }

        if (m_LocalitiesCaption != null) {
            m_LocalitiesCaption.setText(Translatrix.getTranslationString("AddressImportPanel.LocalitiesCaption"));
       }

        if (m_ZIPBorder != null) {
            m_ZIPBorder.setTitle(Translatrix.getTranslationString("AddressImportPanel.ZIPBorderTitle"));
       }
    }

    @Override
    public void enablePanel(boolean b) {
        // Only the file chooser follows this flag; the Import, Add and Edit buttons keep their
        // state.
        m_AddressUpdateFile.setEditable(b);
    }

	
}

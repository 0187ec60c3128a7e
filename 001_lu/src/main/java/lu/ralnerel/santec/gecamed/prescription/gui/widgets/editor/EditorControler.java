/*
 * Coordinates a prescription editor in which EditorModel holds the prescription data,
 * EditorDrugTableModel holds the drug rows and EditorPanel shows both. Templates, represcription
 * of earlier prescriptions and modify mode all fill these two models. saveData and
 * printPrescription send the result to the remote PrescriptionManager and put the saved
 * prescriptions back into the model. Printing adds a PrintPrescription record to the prescription
 * before it is saved. The type set by switchType decides whether represcribed content goes into
 * the drug table or into the text.
 */
package lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

import lu.ralnerel.santec.gecamed.core.gui.GECAMedModule;
import lu.ralnerel.santec.gecamed.core.gui.MainFrame;
import lu.ralnerel.santec.gecamed.core.utils.ManagerFactory;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Incident;
import lu.ralnerel.santec.gecamed.patient.ejb.entity.beans.Patient;
import lu.ralnerel.santec.gecamed.patient.gui.PatientManagerModule;
import lu.ralnerel.santec.gecamed.patient.gui.incident.IncidentControler;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.Prescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionDrug;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionTemplate;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrintPrescription;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.TemplateDrug;
import lu.ralnerel.santec.gecamed.prescription.ejb.session.beans.PrescriptionManagerBean;
import lu.ralnerel.santec.gecamed.prescription.ejb.session.interfaces.PrescriptionManager;
import lu.ralnerel.santec.gecamed.prescription.gui.util.PrescriptionPrinter;
import lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor.template.ITemplateReceiver;
import lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor.template.TemplateControler;
import lu.ralnerel.santec.i18n.Translatrix;

import org.apache.log4j.Logger;

public class EditorControler implements ITemplateReceiver {

	private static Logger logger = Logger.getLogger(EditorControler.class.getName());
	
	public static final int STATE_READY = 0;
	public static final int STATE_MODIFY_PRESCRIPTION = 1;

	private EditorModel model;
	private EditorPanel panel;
	protected EditorDrugTableModel drugTableModel;

	private Patient currentPatient;

	/**
	 * Gates receiveTemplate. loadPrescriptions sets it back to true on every path.
	 */
	protected boolean editorEnabled = true;

	protected IncidentControler incidentControler;
	/**
	 * Set only by switchType. represcribe compares it with "medicin", so switchType must run
	 * before represcribe.
	 */
	private String type;

	public EditorControler(IncidentControler incidentControler) {

		this.incidentControler = incidentControler;
		model = new EditorModel(this);
		drugTableModel = new EditorDrugTableModel();
		panel = new EditorPanel(model, drugTableModel);

		// Cancel leaves modify mode: a fresh prescription of the same type, dated now, replaces
		// the edited one, its drugs leave the table, and the green background and cancel button
		// go away.
		panel.cancelButton.setAction(new AbstractAction(
				Translatrix.getTranslationString("prescription.core.cancel"), 
				GECAMedModule.getSmallIcon("button_cancel.png")) {
			
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				Prescription p = new Prescription();
				p.setPrescriptionTypeId(model.getPrescription().getPrescriptionTypeId());
				p.setPrescriptionDate(new Date());
				model.setPrescription(p);
				model.fireModelChanged();
				drugTableModel.reset();
				panel.setCancelButtonVisible(false);
				panel.setEditorBackground(Color.WHITE);
			}
		});

		// The action gives the button its label. Clearing the text leaves only the icon, and the
		// label moves to the tooltip.
		panel.cancelButton.setText("");
		panel.cancelButton.setToolTipText(Translatrix.getTranslationString("prescription.core.cancel"));
		
		// Writes the checkbox state straight into the prescription the model is currently holding.
		panel.chronicalCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCurrentChronic(panel.chronicalCheckBox.isSelected());
			}
		});
	}

	/**
	 * True when the drug table has a row with a name or posology, or when the model reports
	 * changes of its own.
	 */
	public boolean isModified() {
		if((!drugTableModel.isModified()) && (!model.isModified())) {
			return false;
		}
		return true;
	}

	public void switchType(String type) {
		this.panel.switchType(type);
		this.model.switchType(type);
		this.type = type;
	}

	/**
	 * Clears all three parts and leaves modify mode, as the cancel action does, and also resets
	 * the panel itself.
	 */
	public void reset() {
		this.model.reset();
		this.panel.reset();
		this.drugTableModel.reset();
		this.panel.setBackground(Color.WHITE);
		panel.setCancelButtonVisible(false);
		panel.setEditorBackground(Color.WHITE);
	}

	public JPanel getPanel() {
		return this.panel;
	}

	//---------------------------------------------------------------------------------------------
	// -- Templates --
	//---------------------------------------------------------------------------------------------
	
	public void receiveTemplate(PrescriptionTemplate template) {

		// Templates are ignored while editorEnabled is false.
		if(this.editorEnabled) {
			// information
			model.addTemplate(template);
	
			// drugs
			if(template.getTemplateDrugs() != null) {
				// Each template drug is converted into a new PrescriptionDrug. A HashSet does not
				// keep the template's order. addDrugs drops the blank trailing row and appends a
				// fresh one.
				Set<PrescriptionDrug> ds = new HashSet<PrescriptionDrug>();
				for(TemplateDrug t : template.getTemplateDrugs()) {
					PrescriptionDrug d = TemplateControler.templateDrug2Drug(t);
					ds.add(d);
				}
	
				drugTableModel.addDrugs(ds);
			}
		}
	}
	//---------------------------------------------------------------------------------------------
	// -- Edition --
	//---------------------------------------------------------------------------------------------

	public void represcribe(Object[] prescArr) {
		// Two prescriptions with texts "A" and "B" give "A\n\nB\n\n". In "medicin" mode each drug
		// is copied, so the new rows do not share objects with the old prescriptions. The
		// LinkedHashSet keeps prescription and drug order, and the result replaces the table. Any
		// other type replaces the text instead.
		if(prescArr != null && prescArr.length > 0) {
			StringBuffer buff = new StringBuffer();
			Set<PrescriptionDrug> drugs = new LinkedHashSet<PrescriptionDrug>();
			for(Object o : prescArr) {
				Prescription p = (Prescription)o;
				buff.append(p.getTextContent() + "\n\n");
				if(type.equals("medicin")) {
					if(p.getPrescriptionDrugs() != null) {
						for(PrescriptionDrug d : p.getPrescriptionDrugs()) {
							drugs.add(d.copy());
						}
					}
				}
			}
			if(type.equals("medicin")) {
				drugTableModel.reset();
				drugTableModel.setNewDrugs(drugs);
			} else {
				model.setTextContent(buff.toString());
				model.fireModelChanged();
			}
		}
	}

	/**
	 * Saves only when the incident is persistent. The model builds the modified prescriptions from
	 * the incident and from PatientManagerModule's current patient, not from the currentPatient
	 * field. The saved list goes back into the model before reset. The background and
	 * fireModelChanged run even when nothing was saved.
	 */
	public void saveData(Incident incident) {
		if(incident != null && incident.isPersistent()) {
			List<Prescription> ps = 
				getManager().savePrescription(
						model.getModifiedPrescriptions(incident, 
								PatientManagerModule.getCurrentPatient()));
			model.setPrescriptions(ps);
			reset();
		}
		panel.setBackground(Color.WHITE);
		model.fireModelChanged();
	}

	// ---------------------------------------------------------------------------------------------
	// -- Call EJB --
	// ---------------------------------------------------------------------------------------------

	protected static PrescriptionManager getManager() {
		// Looks up the remote manager on every call.
		return (PrescriptionManager)ManagerFactory.getRemote(PrescriptionManagerBean.class);
	}

	public void setPatient(Patient currentPatient) {
		// Used only by printPrescription.
		this.currentPatient = currentPatient;
	}

	public JButton getPrintButton() {
		return this.panel.printButton;
	}
	
	public JButton getTemplateButton() {
		return this.panel.templateButton;
	}

	public JButton getCancelButton() {
		return this.panel.cancelButton;
	}


	/**
	 * Returns false when the incident is not persistent, when the model has nothing to print, or
	 * when printing fails. On success the saved prescription replaces the edited one, so later
	 * changes work on the persisted instance.
	 */
	public boolean printPrescription(Incident incident) {
		if(incident != null && incident.isPersistent()) {
			Prescription p = this.model.getCurrentPrescriptionForPrint(currentPatient);
			if (p == null) {
				return false;
			} 
			p.setIncidentId(incident.getId());

			Prescription newPresc = doPrint(p); 
			if(newPresc != null) {
				model.setPrescription(newPresc);
				model.fireModelChanged();
				return true;
			} 
		}
		return false;
	}

	/**
	 * Prints as an original (copy flag false). Only after a successful print does it record the
	 * current user and date and save. It returns the saved prescription, or null with nothing
	 * saved.
	 */
	public static Prescription doPrint(Prescription p) {
		if(PrescriptionPrinter.print(p, false, false)) {
			// save the printed values
			PrintPrescription print = new PrintPrescription();
			print.setPrintedById(MainFrame.getCurrentUserId());
			print.setPrintDate(new Date());
			print.setIsCopy(false);
			print.setPrescription(p);
			// Creates the print set when the prescription has none yet.
			if(p.getPrintPrescriptions() == null) p.setPrintPrescriptions(new HashSet<PrintPrescription>());
			p.getPrintPrescriptions().add(print);
			
			Prescription newPresc = getManager().savePrescription(p);
			return newPresc;
		}
		logger.error("Unable to print prescription!!!!");
		return null;
	}

	/**
	 * Handles a copy the same way, but only for persistent prescriptions. The saved result is
	 * discarded, so the caller's object is not replaced.
	 */
	public static void printCopy(Prescription presc) {
		if(presc != null && presc.isPersistent()) {
			if(PrescriptionPrinter.print(presc, true, false)) {
				// save the printed values
				PrintPrescription print = new PrintPrescription();
				print.setPrintedById(MainFrame.getCurrentUserId());
				print.setPrintDate(new Date());
				print.setIsCopy(true);
				print.setPrescription(presc);
				if(presc.getPrintPrescriptions() == null) presc.setPrintPrescriptions(new HashSet<PrintPrescription>());
				presc.getPrintPrescriptions().add(print);
	
				getManager().savePrescription(presc);
			} else {
				logger.error("Unable to print prescription!!!!");
			}
		}
	}

	public void setCurrentChronic(boolean b) {
		model.getPrescription().setIsChronic(b);
	}

	//---------------------------------------------------------------------------------------------
	// -- LoadData --
	//---------------------------------------------------------------------------------------------

	public void loadPrescriptions(Integer id) {
		// A null id leaves the editor empty but enabled.
		if(id == null) {
			editorEnabled  = true;
			return;
		}
		List<Prescription> presc = getManager().getPrescriptionByIncidentId(id);
		if(presc != null) {
			model.setPrescriptions(presc);
			for(Prescription p : presc) {
				if(p.getPrescriptionDrugs() != null && p.getPrescriptionDrugs().size() > 0) {
					 // Each loaded prescription's drugs are appended to the table in turn.
					 drugTableModel.addDrugs(new HashSet<PrescriptionDrug>(p.getPrescriptionDrugs()));
				}
			}
		}
		
		editorEnabled  = true;
	}

	/**
	 * Only the first selected value is used. The green background and the cancel button mark
	 * modify mode until cancel or reset. The table receives the prescription's own drug objects,
	 * so edits in the table change those objects.
	 */
	public void modifyPrescription(Object[] selectedValues) {
		if(selectedValues != null && selectedValues.length > 0) {
			panel.setEditorBackground(new Color(155, 221, 78));

			Prescription p = (Prescription)selectedValues[0];
			model.setPrescription(p);
			model.fireModelChanged();
			drugTableModel.setNewDrugs(p.getPrescriptionDrugs() == null ? new HashSet<PrescriptionDrug>()
					: new LinkedHashSet<PrescriptionDrug>(p.getPrescriptionDrugs()));
			panel.setCancelButtonVisible(true);
		}
	}
}

/*
 * Presents a list of PrescriptionDrug as a two-column table with two rows per drug. The even row
 * shows the drug as a DrugLight and the odd row shows its posology; column 1 is always empty. The
 * list always ends with a blank drug used as the entry row. Typing a posology into the last row
 * appends another blank drug. For example, three drugs give six rows.
 */
package lu.ralnerel.santec.gecamed.prescription.gui.widgets.editor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import lu.ralnerel.santec.gecamed.prescription.ejb.entity.beans.PrescriptionDrug;
import lu.ralnerel.santec.gecamed.prescription.ejb.entity.dataclasses.DrugLight;

public class EditorDrugTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
	/**
	 * The constructor, reset and deleteDrug keep at least one element in this list.
	 */
	private List<PrescriptionDrug> elements = new ArrayList<PrescriptionDrug>();

	public EditorDrugTableModel() {
		elements.add(new PrescriptionDrug());
		fireTableDataChanged();
	}

	/**
	 * A row counts as a change only when its name or posology is non-empty, so the blank entry row
	 * alone gives false.
	 */
	public boolean isModified() {
		if(elements != null) {
			for(PrescriptionDrug d : elements) {
				if((!"".equals(d.getName()) && d.getName() != null) 
						|| (!"".equals(d.getPosology()) && d.getPosology() != null)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public void reset() {
		elements.clear();
		elements.add(new PrescriptionDrug());
		fireTableDataChanged();
	}

	public int getRowCount() {
		// Row 5 maps to drug index 2, posology row.
		return elements.size() * 2;
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		return "";
	}

	/**
	 * A posology row becomes editable only once the drug on the row above has a name. Column 1 is
	 * never editable.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(columnIndex == 0) {
			if(rowIndex % 2 == 0) return true;	
			PrescriptionDrug drug = elements.get(rowIndex / 2);
			if(drug.getName() == null || drug.getName().equals("")) {
				return false;
			} else {
				return true;
			}
		} 
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PrescriptionDrug drug = elements.get(rowIndex / 2);
		if(rowIndex < 0) {
			return "";
		} else {
			if(columnIndex == 0) {
				
				// Builds a fresh DrugLight on every call, so the editor never holds the drug
				// object itself.
				if(rowIndex % 2 == 0) {
					DrugLight dl = new DrugLight();
					dl.setDrugId(drug.getDrugId());
					dl.setName(drug.getName());
					dl.setForm(drug.getForm());
					dl.setListId(drug.getDrugListId());
					return dl;
				} else {
					String s = drug.getPosology();
					return s;
				}
			} else {
				return "";
			}
		} 
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		PrescriptionDrug drug = elements.get(rowIndex / 2);
		if(rowIndex % 2 == 0) {
			// A DrugLight from the picker brings its id, form and list. Plain text clears these,
			// so a typed name is not tied to an earlier drug id.
			if(aValue instanceof DrugLight) {
				drug.setName(((DrugLight)aValue).getName());
				drug.setForm(((DrugLight)aValue).getForm());
				drug.setDrugId(((DrugLight)aValue).getDrugId());
				drug.setDrugListId(((DrugLight)aValue).getListId());
			} else {
				drug.setName((String)aValue);
				drug.setDrugId(null);
				drug.setDrugListId(null);
				drug.setForm(null);
			}
			fireTableCellUpdated(rowIndex, columnIndex);
		} else {
			drug.setPosology((String)aValue);
			// With four rows, setting row 3 appends a blank drug.
			if(rowIndex == getRowCount() - 1) {
				addDrug();
				fireTableDataChanged();
			}
		}
	}

	public PrescriptionDrug getDrug(int row) {
		return elements.get(row / 2);
	}

	public void addDrug() {
		elements.add(new PrescriptionDrug());
	}

	/**
	 * The blank last element is removed first, so pos counts only real drugs. The blank is then
	 * appended again.
	 */
	public void addDrug(PrescriptionDrug d, int pos) {
		deleteEmptyDrug();
		elements.add(pos, d);
		addDrug();
		fireTableDataChanged();
	}

	public void setNewDrugs(Set<PrescriptionDrug> drugs) {
		reset();
		elements.clear();
		elements.addAll(drugs);
		elements.add(new PrescriptionDrug());
		fireTableDataChanged();
	}

	public void addDrugs(Set<PrescriptionDrug> ds) {
		deleteEmptyDrug();
		elements.addAll(ds);
		addDrug();
		fireTableDataChanged();
	}

	private void deleteEmptyDrug() {
		// Only the last element is checked, and a name of whitespace alone counts as empty.
		PrescriptionDrug d = elements.get(elements.size() - 1);
		if(d.getName() == null || "".equals(d.getName().trim())) {
			elements.remove(elements.size() - 1);
		}
	}

	/**
	 * Either row of a pair removes the drug. Removal uses equals. The list is never left empty.
	 */
	public void deleteDrug(int selectedRow) {
		PrescriptionDrug drug = getDrug(selectedRow);
		elements.remove(drug);
		if(elements.size() < 1) {
			addDrug();
		}
		fireTableDataChanged();
	}

	/**
	 * Leaves out unnamed drugs, which excludes the entry row and any posology-only rows.
	 */
	public List<PrescriptionDrug> getAllDrugs() {
		List<PrescriptionDrug> temp = new ArrayList<PrescriptionDrug>();
		if(elements != null) {
			for(PrescriptionDrug d : elements) {
				if(d.getName() != null && !"".equals(d.getName().trim())) {
					temp.add(d);
				}
			}
		} else {
			return temp;
		}
		return temp;
	}
}

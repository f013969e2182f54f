package lorronia.util;

import lorronia.content.ClipboardContent;

import javax.swing.JTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table Utility.
 */
public class TableUtil {

	// log
	static Logger log = LogManager.getLogger(TableUtil.class);

	// converts the selected view row to the model index, because the table may be sorted
	// and JTable.getSelectedRow() alone does not return the model index
	public static int getModelSelectedRow(JTable table) {
		int rowIndex = table.getSelectedRow();
		if (rowIndex > -1) {
			rowIndex = table.convertRowIndexToModel(rowIndex);
		}
		// -1 is returned unchanged when nothing is selected.
		log.trace("getModelSelectedRow = " + rowIndex);
		return rowIndex;
	}

	public static ClipboardContent getClipboardContent(JTable table, int rowIndex) {

		// Column 0 of the model is expected to hold the ClipboardContent; rowIndex must be a model
		// index, not a view index.
		Object data = table.getModel().getValueAt(rowIndex, 0);
		log.trace("TableUtil get data: " + data);
		return (ClipboardContent) data;
	}
}

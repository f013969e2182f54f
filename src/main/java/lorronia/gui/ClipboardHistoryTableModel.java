/*
 * Adapts a list of ClipboardContent to a JTable, one content per row; the fixed arrays give each
 * column's name and class, and getValueAt answers by column index.
 */
package lorronia.gui;

import lorronia.content.ClipboardContent;

import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * Model of the history and snippet tables: 0 the ClipboardContent (hidden), 1 its icon, 2 its
 * title, 3 its time stamp.
 */
public class ClipboardHistoryTableModel extends AbstractTableModel {

  private static final long serialVersionUID = 1L;
  private static final String[] columnNames = { "", "", "Content", "Time" };
  /**
   * Declaring ImageIcon and Date lets JTable pick its default icon and date renderers for columns
   * 1 and 3.
   */
  private static final Class<?>[] columnClasses = { ClipboardContent.class, ImageIcon.class, String.class, Date.class };

  private List<ClipboardContent> data;

  public ClipboardHistoryTableModel(List<ClipboardContent> data) {
    this.data = data;
  }

  /**
   * Keeps the caller's list as is and fires a full data change, so the table rereads every row and
   * column.
   */
  public void setTableData(List<ClipboardContent> data) {
    this.data = data;
    fireTableDataChanged();
  }

  public int getRowCount() {
    return data.size();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columnClasses[column];
  }

  public Object getValueAt(int row, int column) {
    ClipboardContent clipboardContent = data.get(row);
    switch (column) {
      case 1:
        return clipboardContent.getTableIcon();
      case 2:
        return clipboardContent.getTitle();
      case 3:
        return clipboardContent.getTimeStamp();
      // Column 0, and any index other than 1 to 3, yields the content object itself, so the hidden
      // column holds the object behind each row.
      default:
        return clipboardContent;
    }
  }
}

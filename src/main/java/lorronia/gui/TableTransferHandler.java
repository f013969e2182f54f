/*
 * Supplies the data when a row is dragged out of a table, exporting the selected row's clipboard
 * content. A string entry takes priority, then a file list, then an image, which is exported as a
 * single file found by its stored name in the history directory. Only copying is offered, and null
 * is returned when the component is not a table, no row is selected, or no known flavor is
 * present.
 */
package lorronia.gui;

import lorronia.content.CFileTransferable;
import lorronia.content.ClipboardContent;
import lorronia.content.ClipboardEntry;
import lorronia.util.FileUtil;
import lorronia.util.TableUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.plaf.UIResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TableTransferHandler extends TransferHandler implements UIResource {

  private static final long serialVersionUID = -6091276834273097715L;
  
  static Logger log = LogManager.getLogger(TableTransferHandler.class);

  @Override  
  protected Transferable createTransferable(JComponent c) {
    if (c instanceof JTable) {
      JTable table = (JTable)c;
      int rowIndex = TableUtil.getModelSelectedRow(table);
      if (rowIndex > -1) {      
        // The row index is a model index, so content is read from the model even when the view is
        // sorted.
        ClipboardContent clipboardContent = TableUtil.getClipboardContent(table, rowIndex);
        
        ClipboardEntry stringEntry = clipboardContent.getClipboardEntry(DataFlavor.stringFlavor);      
        if (stringEntry != null) {          
          String str = (String) stringEntry.getTransferData();
          return new StringSelection(str);
        } 
        
        ClipboardEntry fileEntry = clipboardContent.getClipboardEntry(DataFlavor.javaFileListFlavor);      
        if (fileEntry != null) {
          List<File> fileList = (List<File>) fileEntry.getTransferData();
          return new CFileTransferable(fileList);          
        }
        
        ClipboardEntry imageEntry = clipboardContent.getClipboardEntry(DataFlavor.imageFlavor);        
        if (imageEntry != null) {
          // The image is not put in the transfer; a File pointing into the history directory is
          // handed over instead.
          File histDir = FileUtil.getHistoryDir();
          File f = new File(histDir, clipboardContent.getImageFileName());
          List<File> fileList = new ArrayList<File>();
          fileList.add(f);
          return new CFileTransferable(fileList);
        }        
                
      }
    }
    return null;
  }

  /**
   * Limits dragging to copy, so the source table is never asked to remove the row.
   */
  public int getSourceActions(JComponent c) {
    return COPY;
  }
  
}

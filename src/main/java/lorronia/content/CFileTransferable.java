/*
 * Offers a list of files to AWT and Swing data transfer, such as a clipboard, under the single
 * Java file list flavor.
 */
package lorronia.content;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.List;

/**
 * Transferable for a list of files.
 */
public class CFileTransferable implements Transferable
{
	private final List<File> fileList;

	public CFileTransferable(List<File> fileList)
	{
		this.fileList = fileList;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { DataFlavor.javaFileListFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return DataFlavor.javaFileListFlavor.equals(flavor);
	}

	/**
	 * Any other flavor fails with UnsupportedFlavorException. The list given to the constructor is
	 * returned itself, so later changes to that list show through.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return fileList;
	}
}

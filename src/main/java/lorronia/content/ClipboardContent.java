package lorronia.content;

import lorronia.util.CConstants;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Class represent clipboard content.
 */
public class ClipboardContent implements Cloneable, Serializable
{
	/**
	 * Only the entries, time stamp, formatter and snippet flag are saved with the object; the
	 * formatter is saved along with it.
	 */
	private static final long serialVersionUID = 7643770409552544159L;
	private List<ClipboardEntry> entries;
	private Date timeStamp = null; // Times stamp
	private Format formatter; // Formatter for dates
	private boolean snippet; // snippet or not

	public ClipboardContent()
	{
		entries = new Vector<ClipboardEntry>();
		timeStamp = null;
		// Millisecond resolution; a stamp at 14:05:09.042 gives a name ending in "_140509_042".
		// Two contents stamped in the same millisecond get the same file name.
		formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		snippet = false;
		// Set to the creation time, so the file name methods work without ever calling
		// setTimeStamp.
		timeStamp = new Date();
	}

	/**
	 * Add new clipboard entry
	 * 
	 * @param flavor DataFlavor
	 * @param data Object.
	 */
	public void addClipboardEntry(DataFlavor flavor, Object data)
	{
		entries.add(new ClipboardEntry(flavor, data));
	}

	/**
	 * Entries are matched by flavor, not by position, so order does not matter. The time stamp and
	 * the snippet flag are not compared.
	 */
	@Override
	public boolean equals(Object that)
	{
		if (that == null)
			return false;

		if (!(that instanceof ClipboardContent))
			return false;

		ClipboardContent thatCC = (ClipboardContent) that;

		if (thatCC.getSize() != getSize())
			return false;
		else
		{
			for (ClipboardEntry entry : entries)
			{
				// A flavor missing from that gives null here, and that null is passed to
				// entry.equals. If there are duplicate flavors, the first match in that is used.
				ClipboardEntry thatEntry = thatCC.getClipboardEntry(entry
						.getDataFlavor());
				if (!entry.equals(thatEntry))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Return number of data flavors in clipboard.
	 * 
	 * @return number of data flavors in clipboard
	 */
	public int getSize()
	{
		return entries.size();
	}

	/**
	 * Return clipboard entry for given data flavor, or null if no clipboard
	 * entry for given data flavor exist.
	 * 
	 * @param flavor
	 *            DataFlavor data flavor for clipboard entry to return
	 * @return clipboard entry for given data flavor or null if no clipboard
	 *         entry for given data flavor exist
	 */
	public ClipboardEntry getClipboardEntry(final DataFlavor flavor)
	{
		// The first entry added for a flavor wins when a flavor occurs more than once.
		for (ClipboardEntry ce : entries)
		{
			if (ce.getDataFlavor().equals(flavor))
			{
				return ce;
			}
		}

		return null;
	}

	/**
	 * Remove all clipboard entries with DataFlavor = flavor
	 * 
	 * @param flavor
	 *            DataFlavor flavor to remove
	 */
	public void removeEntry(final DataFlavor flavor)
	{
		// Matches are collected first and removed afterwards. Removing inside the for-each would
		// throw ConcurrentModificationException.
		List<ClipboardEntry> toRemove = new Vector<ClipboardEntry>();

		for (ClipboardEntry ce : entries)
		{
			if (ce.getDataFlavor().equals(flavor))
			{
				toRemove.add(ce);
			}
		}

		entries.removeAll(toRemove);
	}

	/**
	 * Will return string which represents clipboard
	 * 
	 * Prio: 1) text 2) file path 3) image
	 * 
	 * @return String
	 */
	public String getTitle()
	{
		// The order of these checks is the priority: text beats a file list, which beats an image.
		// Returns null when none of the three is present.
		ClipboardEntry entry = getClipboardEntry(DataFlavor.stringFlavor);
		if (entry != null)
		{
			return entry.getTransferData().toString();
		}

		entry = getClipboardEntry(DataFlavor.javaFileListFlavor);
		if (entry != null)
		{
			return entry.getTransferData().toString();
		}

		entry = getClipboardEntry(DataFlavor.imageFlavor);
		if (entry != null)
		{
			// getWidth and getHeight give -1 while the image size is not yet known.
			Image image = (Image) entry.getTransferData();
			return "Image: " 
					+ "width = " + image.getWidth(null) + " "
					+ "height = " + image.getHeight(null); 
		}

		return null;
	}

	public Date getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	/**
	 * Return file name for Clipboard object. This will be unique file name for
	 * this clipboard.
	 * 
	 * @return file name for this clipboard
	 */
	public String getFileName() 
	{
		// Needs a non-null time stamp. The name is unique only as far as the stamps differ.
		return formatter.format(timeStamp) 
				+ ".dat";
	}

	/**
	 * Return image file name for Clipboard object. 
	 * This will be unique file name for this clipboard.
	 * 
	 * @return file name for this clipboard
	 */
	public String getImageFileName()
	{
		return formatter.format(timeStamp) 
				+ ".png";
	}

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// This is a shallow copy, so the copy shares the same Date, the same formatter and the
		// same transfer data objects. Only the entry list is new, so adding or removing entries in
		// the copy leaves this one unchanged.
		ClipboardContent cc = (ClipboardContent) super.clone();

		cc.entries = new Vector<ClipboardEntry>();

		for (ClipboardEntry ce : entries)
		{
			cc.addClipboardEntry(ce.getDataFlavor(), ce.getTransferData());
		}

		return cc;
	}

	/**
	 * Return icon which represents this clipboard.
	 * 
	 * Icon is (prio: 1) text icon, 2) file icon, 3) image icon)
	 * 
	 * @return icon which represents this clipboard
	 */
	public ImageIcon getTableIcon()
	{
		// Uses the same priority as getTitle: text, then file list, then image.
		ClipboardEntry entry = getClipboardEntry(DataFlavor.stringFlavor);
		if (entry != null)
		{
			return CConstants.HistoryTable.iconText;
		}

		entry = getClipboardEntry(DataFlavor.javaFileListFlavor);
		if (entry != null)
		{
			return CConstants.HistoryTable.iconFile;
		}

		entry = getClipboardEntry(DataFlavor.imageFlavor);
		if (entry != null)
		{
			return CConstants.HistoryTable.iconImage;
		}

		return null;
	}

	/**
	 * Return is clipboard snippet or not.
	 * 
	 * @return true if clipboard is snippet, otherwise return false
	 */
	public boolean getSnippet()
	{
		return snippet;
	}

	/*
	 * Set if clipboard is snippet
	 * 
	 * @param snippet true if clipboard is snippet, false otherwise
	 */
	public void setSnippet(boolean snippet)
	{
		this.snippet = snippet;
	}
}

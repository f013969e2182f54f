package lorronia.content;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;

/**
 * One data flavor of a clipboard content with its data.
 */
public class ClipboardEntry implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final DataFlavor dataFlavor;
	private final Object transferData;

	public ClipboardEntry(DataFlavor dataFlavor, Object transferData)
	{
		this.dataFlavor = dataFlavor;
		this.transferData = transferData;
	}

	public DataFlavor getDataFlavor()
	{
		return dataFlavor;
	}

	public Object getTransferData()
	{
		return transferData;
	}

	/**
	 * Same flavor and equal data; false for null, which ClipboardContent.equals passes for a
	 * flavor the other content lacks.
	 */
	@Override
	public boolean equals(Object that)
	{
		if (!(that instanceof ClipboardEntry))
			return false;

		ClipboardEntry thatEntry = (ClipboardEntry) that;
		return dataFlavor.equals(thatEntry.dataFlavor)
				&& (transferData == null ? thatEntry.transferData == null
						: transferData.equals(thatEntry.transferData));
	}
}

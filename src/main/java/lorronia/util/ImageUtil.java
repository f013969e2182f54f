package lorronia.util;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * Image utility.
 */
public class ImageUtil {

	/** Window icon, loaded from the working directory. */
	public static final Image icon32 = Toolkit.getDefaultToolkit().getImage("icon32.png");
}

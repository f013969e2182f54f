package lorronia.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Single instance lock.
 */
public class Lock {

	static Logger log = LogManager.getLogger(Lock.class);

	/** Held while the program runs. */
	private static FileLock lock;

	/**
	 * Takes an exclusive lock on the file name.lock in the data directory, waiting for it when
	 * wait is set. Returns true when this process holds the lock, false when another one does.
	 */
	public static synchronized boolean solitaire(String name, boolean wait) throws IOException {
		File file = new File(FileUtil.getDataDir(), name + ".lock");
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		FileLock fileLock = null;
		try {
			fileLock = wait ? raf.getChannel().lock() : raf.getChannel().tryLock();
		} catch (OverlappingFileLockException e) {
			log.trace("Lock already held in this JVM");
		}
		if (fileLock == null) {
			raf.close();
			return false;
		}
		lock = fileLock;
		return true;
	}
}

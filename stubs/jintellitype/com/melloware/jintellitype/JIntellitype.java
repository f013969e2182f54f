/*
 * Stand-in for the Windows global hot-key library (JIntellitype) on other systems. It loads no
 * native code and captures no keys: it keeps the registered combinations, and press plays the
 * operating system by delivering the id registered for a combination to every listener.
 */
package com.melloware.jintellitype;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JIntellitype {

	/** Modifier flags of a hot key, summed into its modifier mask. */
	public static final int MOD_ALT = 1;
	public static final int MOD_CONTROL = 2;
	public static final int MOD_SHIFT = 4;
	public static final int MOD_WIN = 8;

	private static JIntellitype instance;

	/** Registered hot key id to its modifier mask and key code. */
	private final Map<Integer, int[]> hotKeys = new ConcurrentHashMap<Integer, int[]>();
	private final List<HotkeyListener> listeners = new CopyOnWriteArrayList<HotkeyListener>();

	private JIntellitype() {
	}

	/** The real library loads its DLL from here; the stand-in has none to load. */
	public static void setLibraryLocation(String location) {
	}

	public static synchronized JIntellitype getInstance() {
		if (instance == null) {
			instance = new JIntellitype();
		}
		return instance;
	}

	public void registerHotKey(int identifier, int modifier, int keycode) {
		hotKeys.put(identifier, new int[] { modifier, keycode });
	}

	public void unregisterHotKey(int identifier) {
		hotKeys.remove(identifier);
	}

	public void addHotKeyListener(HotkeyListener listener) {
		listeners.add(listener);
	}

	public void cleanUp() {
		hotKeys.clear();
	}

	/** Delivers a registered hot key id to every listener, as the native side does. */
	public void onHotKey(int identifier) {
		if (hotKeys.containsKey(identifier)) {
			for (HotkeyListener listener : listeners) {
				listener.onHotKey(identifier);
			}
		}
	}

	/** Plays the operating system: the combination pressed fires the id registered for it. */
	public void press(int modifier, int keycode) {
		for (Map.Entry<Integer, int[]> hotKey : hotKeys.entrySet()) {
			if (hotKey.getValue()[0] == modifier && hotKey.getValue()[1] == keycode) {
				onHotKey(hotKey.getKey());
			}
		}
	}
}

/*
 * Stand-in for the Windows global hot-key library (JIntellitype) on other systems: the listener
 * that JIntellitype hands each pressed hot key's id to.
 */
package com.melloware.jintellitype;

public interface HotkeyListener {

	void onHotKey(int identifier);
}

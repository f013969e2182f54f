/*
 * Stand-in for the Windows global hot-key library (JIntellitype) on other systems: its failure.
 */
package com.melloware.jintellitype;

public class JIntellitypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JIntellitypeException(String message) {
		super(message);
	}
}

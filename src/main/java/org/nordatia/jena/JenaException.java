/*
 * Unchecked exception for invalid find patterns and store connection failures.
 */
package org.nordatia.jena;

public class JenaException extends RuntimeException {

	public JenaException(String msg) {
		super(msg);
	}

	public JenaException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

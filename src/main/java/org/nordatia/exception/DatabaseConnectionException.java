/*
 * Checked exception that carries both a message and an underlying cause.
 */
package org.nordatia.exception;

public class DatabaseConnectionException extends Exception {
	public DatabaseConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}

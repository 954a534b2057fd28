/*
 * Unchecked exception that carries only a message.
 */
package org.nordatia.exception;

public class NotInitializedException extends RuntimeException {
	public NotInitializedException(String message) {
		super(message);
	}
}

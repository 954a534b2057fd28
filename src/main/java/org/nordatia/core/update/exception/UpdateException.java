package org.nordatia.core.update.exception;

/**
 * Unchecked, so update code can throw it without declaring it.
 */
public class UpdateException extends RuntimeException {
	/**
	 * Carries only a message. There is no constructor that takes a cause.
	 */
	public UpdateException(String message) {
		super(message);
	}
}

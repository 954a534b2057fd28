/*
 * Unchecked; Triple's setters throw it when given a Variable.
 */
package org.nordatia.exception;

public class IllegalVariableException extends RuntimeException {
	public IllegalVariableException(String message) {
		super(message);
	}
}

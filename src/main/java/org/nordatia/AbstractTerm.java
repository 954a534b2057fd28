package org.nordatia;

import java.util.Objects;

/**
 * What Resource, Literal and Variable share: one String value, which toString gives; two terms
 * are equal when class and value match, so a Resource never equals a Literal of the same text.
 */
public abstract class AbstractTerm {
	/**
	 * The value may be null; equals and hashCode go through Objects, so a null value does not
	 * throw.
	 */
	private String value;

	protected AbstractTerm(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return Objects.equals(value, ((AbstractTerm) obj).value);
	}

	@Override
	public int hashCode() {
		// The class is part of the hash, which keeps hashCode consistent with equals, since equals
		// also compares the class.
		return Objects.hash(getClass(), value);
	}
}

package org.nordatia;

import java.util.Objects;

/**
 * A literal value, given by its lexical form; it can stand only as an object. toString gives the value;
 * two instances are equal when class and value match.
 */
public class Literal implements IObject {
	private String value;

	public Literal(String value) {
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
		final Literal other = (Literal) obj;
		return Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), value);
	}
}

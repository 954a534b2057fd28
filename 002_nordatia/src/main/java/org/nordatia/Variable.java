package org.nordatia;

import java.util.Objects;

/**
 * A named variable of a triple pattern; it can stand in any position. toString gives the value;
 * two instances are equal when class and value match.
 */
public class Variable implements ISubject, IPredicate, IObject {
	private String value;

	public Variable(String value) {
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
		final Variable other = (Variable) obj;
		return Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), value);
	}
}

package org.nordatia;

import java.util.Objects;

/**
 * A URI; it can stand in any position of a triple. toString gives the value;
 * two instances are equal when class and value match.
 */
public class Resource implements ISubject, IPredicate, IObject {
	private String value;

	public Resource(String value) {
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
		final Resource other = (Resource) obj;
		return Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), value);
	}
}

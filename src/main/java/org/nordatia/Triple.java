/*
 * A fully bound triple: a TriplePattern whose three setters reject any Variable with
 * IllegalVariableException. Equality and hash code come from the three positions, so hash-based
 * sets keep one copy of each triple.
 */
package org.nordatia;

import java.util.Objects;

import org.nordatia.exception.IllegalVariableException;

public class Triple extends TriplePattern {
	private static final String variableExceptionMessage = "A triple must not contain variables!";
	
	public Triple() {}
	
	/**
	 * Goes through the overriding setters rather than the base constructor, so a Variable in any
	 * position throws here.
	 */
	public Triple(ISubject s, IPredicate p, IObject o) {
		super();
		setSubject(s);
		setPredicate(p);
		setObject(o);
	}
	
	public void setSubject(ISubject subject) {
		// A null argument passes this check, since instanceof is false for null.
		if (subject instanceof Variable) {
			throw new IllegalVariableException(variableExceptionMessage);
		}
		super.setSubject(subject);
	}
	
	public void setPredicate(IPredicate predicate) {
		if (predicate instanceof Variable) {
			throw new IllegalVariableException(variableExceptionMessage);
		}
		super.setPredicate(predicate);
	}
	
	public void setObject(IObject object) {
		if (object instanceof Variable) {
			throw new IllegalVariableException(variableExceptionMessage);
		}
		super.setObject(object);
	}
	
	@Override
	public String toString() {
		// Comma-separated with no spaces, e.g. (s,p,o), unlike the spaced form of TriplePattern.
		StringBuilder result = new StringBuilder("(");
		result.append(getSubject().toString())
			  .append(",").append(getPredicate())
		      .append(",").append(getObject())
		      .append(")");
		return result.toString();
	}
	
	/**
	 * Equal when subject, predicate and object are equal, so sets of triples drop repeats.
	 */
	@Override
	public boolean equals(Object obj) {
		// Exact class match, so a TriplePattern or a subclass with the same parts is never equal
		// to a Triple.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Triple other = (Triple) obj;
		return Objects.equals(getSubject(), other.getSubject())
				&& Objects.equals(getPredicate(), other.getPredicate())
				&& Objects.equals(getObject(), other.getObject());
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(getSubject(), getPredicate(), getObject());
	}
}

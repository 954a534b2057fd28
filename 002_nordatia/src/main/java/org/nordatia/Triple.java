package org.nordatia;

import org.nordatia.exception.IllegalVariableException;

/**
 * A TriplePattern whose positions never hold a Variable; each setter throws
 * IllegalVariableException when given one.
 */
public class Triple extends TriplePattern {
	private static final String variableExceptionMessage = "A triple must not contain variables!";
	
	public Triple() {}
	
	/**
	 * Goes through the overriding setters so constructor arguments are checked too.
	 */
	public Triple(ISubject s, IPredicate p, IObject o) {
		super();
		setSubject(s);
		setPredicate(p);
		setObject(o);
	}
	
	/**
	 * Null passes this check, since instanceof is false for null.
	 */
	public void setSubject(ISubject subject) {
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
		StringBuilder result = new StringBuilder("(");
		// Separated by commas, unlike TriplePattern.toString, which uses spaces.
		result.append(getSubject().toString())
			  .append(",").append(getPredicate())
		      .append(",").append(getObject())
		      .append(")");
		return result.toString();
	}
}

package org.nordatia;

/**
 * A named variable of a triple pattern; it can stand in any position.
 */
public class Variable extends AbstractTerm implements ISubject, IPredicate, IObject {

	/**
	 * The name is stored as given; the Triple setters reject any instance of this class.
	 */
	public Variable(String value) {
		super(value);
	}
}

package org.nordatia;

/**
 * A literal value, given by its lexical form; it can stand only as an object.
 */
public class Literal extends AbstractTerm implements IObject {

	/**
	 * The lexical form is stored as given; no datatype or language is kept.
	 */
	public Literal(String value) {
		super(value);
	}
}

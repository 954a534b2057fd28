package org.nordatia;

/**
 * A URI; it can stand in any position of a triple.
 */
public class Resource extends AbstractTerm implements ISubject, IPredicate, IObject {

	/**
	 * The URI text is stored unchecked; its syntax is not validated here.
	 */
	public Resource(String value) {
		super(value);
	}
}

/*
 * Empty iterator: hasNext is always false, next throws NoSuchElementException, and close has
 * nothing to release.
 */
package org.nordatia.core.query.iterator;

import java.util.NoSuchElementException;

import org.nordatia.Triple;

public class NullTripleIterator extends AbstractTripleIterator {

	public NullTripleIterator()
	{
		next = false;
	}
	
	@Override
	public Triple next()
	{
		throw new NoSuchElementException();
	}
	
	@Override
	protected Triple generateNext() {
		return null;
	}

	@Override
	public void close() {
	}
	
	
}

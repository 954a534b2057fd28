/*
 * Base for triple iterators that keep one triple buffered ahead. next returns the buffered triple
 * and asks the subclass for the following one through generateNext. Subclasses set the next flag
 * to report whether a triple is buffered.
 */
package org.nordatia.core.query.iterator;

import org.nordatia.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTripleIterator implements TripleIterator
{
	private static final Logger log = LoggerFactory.getLogger(AbstractTripleIterator.class);
	
	protected Triple current;
	protected boolean next = false;

	@Override
	public boolean hasNext() {
		return next;
	}

	@Override
	public Triple next() {
		Triple result = current;
		current = generateNext();
		return result;
	}

	protected abstract Triple generateNext();
	
	@Override
	public void remove() {
		log.warn("remove() not supported on TripleIterator!");
	}
}

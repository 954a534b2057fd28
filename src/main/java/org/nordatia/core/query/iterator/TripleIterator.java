/*
 * Triple iterator with a close method; the iterators here close their open result set.
 */
package org.nordatia.core.query.iterator;

import java.util.Iterator;

import org.nordatia.Triple;

public interface TripleIterator extends Iterator<Triple> {
	
	public void close();

}

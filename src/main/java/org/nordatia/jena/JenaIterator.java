/*
 * Adapts a core TripleIterator to Jena's ExtendedIterator, converting each core triple to a Jena
 * triple through Util as it is read. Plain iteration, toList and toSet all consume the same
 * underlying iterator, so once toList or toSet returns the iterator is exhausted. Only hasNext,
 * next, toList, toSet and close do work; the other ExtendedIterator operations throw
 * UnsupportedOperationException.
 */
package org.nordatia.jena;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Filter;
import com.hp.hpl.jena.util.iterator.Map1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.nordatia.core.query.iterator.TripleIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JenaIterator implements ExtendedIterator<Triple> {

	private static final Logger log = LoggerFactory.getLogger(JenaIterator.class);
	/**
	 * The one source of core triples for every traversal method, so each triple can be read only
	 * once across next, toList and toSet.
	 */
	private TripleIterator tripleIterator;

	public JenaIterator(TripleIterator tripleIterator) {
		this.tripleIterator = tripleIterator;
	}

	public Triple removeNext() {
		log.debug("removeNext()");
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public <X extends Triple> ExtendedIterator<Triple> andThen(Iterator<X> other) {
		log.debug("andThen()");
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public ExtendedIterator<Triple> filterKeep(Filter<Triple> f) {
		log.debug("filterKeep()");
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public ExtendedIterator<Triple> filterDrop(Filter<Triple> f) {
		log.debug("filterDrop()");
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public <U> ExtendedIterator<U> mapWith(Map1<Triple, U> map1) {
		log.debug("mapWith()");
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Drains only what is left of the core iterator, so triples already taken with next() are not
	 * in the list.
	 */
	public List<Triple> toList() {
		log.debug("toList()");
		List<Triple> tripleList = new ArrayList<Triple>();
		while (tripleIterator.hasNext())
			tripleList.add(Util.convertTriple(tripleIterator.next()));
		return tripleList;
	}

	/**
	 * Duplicates collapse by Jena Triple equality after conversion, so two core triples that
	 * convert to the same nodes yield one entry.
	 */
	public Set<Triple> toSet() {
		log.debug("toSet()");
		Set<Triple> tripleSet = new HashSet<Triple>();
		while (tripleIterator.hasNext())
			tripleSet.add(Util.convertTriple(tripleIterator.next()));
		return tripleSet;
	}

	/**
	 * Closing is passed straight to the core iterator; nothing is cleared here.
	 */
	public void close() {
		tripleIterator.close();
	}

	public boolean hasNext() {
		log.debug("hasNext()");
		return tripleIterator.hasNext();
	}

	/**
	 * A null from the core iterator is treated as the end and reported as NoSuchElementException,
	 * as the Iterator contract expects past the last element.
	 */
	public Triple next() {
		log.debug("next()");
		org.nordatia.Triple triple = tripleIterator.next();
		if (triple != null)
			return Util.convertTriple(triple);
		else
			throw new NoSuchElementException();
	}

	public void remove() {
		log.debug("remove()");
		throw new UnsupportedOperationException("Not supported yet.");
	}
}

/*
 * Holds one update request's triple set, stored and returned as given; the delete and insert
 * requests only pass their sets here.
 */
package org.nordatia.core;

import java.util.Set;

import org.nordatia.Triple;

public class AbstractUpdateRequest implements UpdateRequest {

	private Set<Triple> triples;
	
	public AbstractUpdateRequest(Set<Triple> triples) {
		this.triples = triples;
	}
	
	@Override
	public Set<Triple> getTriples() {
		return triples;
	}

}

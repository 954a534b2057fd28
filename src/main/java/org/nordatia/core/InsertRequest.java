package org.nordatia.core;

import java.util.Set;

import org.nordatia.Triple;

/**
 * Marks triples to be added. NordaTiaCore.update runs these after the deletes, in the same
 * transaction.
 */
public class InsertRequest extends AbstractUpdateRequest {
	
	public InsertRequest(Set<Triple> triples) {
		super(triples);
	}
	
}

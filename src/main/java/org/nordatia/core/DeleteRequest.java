package org.nordatia.core;

import java.util.Set;

import org.nordatia.Triple;

/**
 * Marks triples to be removed. NordaTiaCore.update runs all deletes before any inserts.
 */
public class DeleteRequest extends AbstractUpdateRequest {
	
	public DeleteRequest(Set<Triple> triples) {
		super(triples);
	}
	
}

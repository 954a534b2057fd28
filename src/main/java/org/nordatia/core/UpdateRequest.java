/*
 * Gives access to the triple set that the core merges across requests.
 */
package org.nordatia.core;

import java.util.Set;

import org.nordatia.Triple;

public interface UpdateRequest {
	public Set<Triple> getTriples();
}

/*
 * Something that gives a text form and a set of Triples.
 */
package org.nordatia.feedback;

import java.util.Set;

import org.nordatia.Triple;

public interface IFeedback {
	public String toString();
	
	public Set<Triple> toRDF();
}

package org.nordatia;

import java.util.HashSet;
import java.util.Set;

/**
 * Triples sharing one subject. The set drops a triple equal to one already added.
 */
public class TripleGroup {
	private ISubject s;
	private Set<Triple> triples = new HashSet<Triple>();
	
	public TripleGroup(ISubject s) {
		this.s = s;
	}
	
	public ISubject getSubject() {
		return s;
	}
	
	/**
	 * Triples already added are not rechecked against the new subject.
	 */
	public void setSubject(ISubject s) {
		this.s = s;
	}
	
	public void addTriple(Triple t) {
		// Compared with the subject's equals; a null group subject throws NullPointerException.
		if (!this.s.equals(t.getSubject())) {
			throw new IllegalArgumentException("The subject of this triple does not match the subject of this triple group!");
		}
		triples.add(t);
	}
	
	/**
	 * Returns the live set, not a copy.
	 */
	public Set<Triple> getTriples() {
		return triples;
	}
}

/*
 * Holds a subject, predicate and object, any of which may be a Variable, set either directly or
 * from a Jena triple. isTriple and getSymbolicRepresentation report which positions are bound, and
 * Triple extends this class to forbid variables.
 */
package org.nordatia;

import com.hp.hpl.jena.graph.Node;

public class TriplePattern {
	private ISubject subject;
	private IPredicate predicate;
	private IObject object;
	
	public TriplePattern() {}
	
	/**
	 * URI nodes become Resource and variable nodes become Variable; any other node kind, such as a
	 * literal or blank node, leaves that position null.
	 */
	public TriplePattern(com.hp.hpl.jena.graph.Triple t) {
		super();
		Node jenaSubject = t.getSubject();
		Node jenaPredicate = t.getPredicate();
		Node jenaObject = t.getObject();
		
		if (jenaSubject.isURI()) {
			subject = new Resource(jenaSubject.getURI());
		} else if (jenaSubject.isVariable()) {
			subject = new Variable(jenaSubject.getName());
		}
		
		if (jenaPredicate.isURI()) {
			predicate = new Resource(jenaPredicate.getURI());
		} else if (jenaPredicate.isVariable()) {
			predicate = new Variable(jenaPredicate.getName());
		}
		
		if (jenaObject.isURI()) {
			object = new Resource(jenaObject.getURI());
		} else if (jenaObject.isVariable()) {
			object = new Variable(jenaObject.getName());
		}
	}
	
	public TriplePattern(ISubject s, IPredicate p, IObject o) {
		super();
		this.subject = s;
		this.predicate = p;
		this.object = o;
	}
	
	/**
	 * True only when no position is a Variable; a null position counts as bound.
	 */
	public boolean isTriple() {
		return !(subject instanceof Variable) && !(predicate instanceof Variable) && !(object instanceof Variable);
	}
	
	public IObject getObject() {
		return object;
	}
	
	public void setObject(IObject object) {
		this.object = object;
	}
	
	public IPredicate getPredicate() {
		return predicate;
	}
	
	public void setPredicate(IPredicate predicate) {
		this.predicate = predicate;
	}
	
	public ISubject getSubject() {
		return subject;
	}
	
	public void setSubject(ISubject subject) {
		this.subject = subject;
	}
	
	/**
	 * Space-separated, e.g. (s p o); needs a non-null subject because its toString is called
	 * directly.
	 */
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("(");
		result.append(this.subject.toString());
		result.append(" ");
		result.append(this.predicate);
		result.append(" ");
		result.append(this.object);
		result.append(")");
		return result.toString();
	}
	
	/**
	 * Shows only the shape: a Variable subject with bound predicate and object gives (? p o), and
	 * all bound gives (s p o).
	 */
	public String getSymbolicRepresentation() {
		StringBuilder result = new StringBuilder();
		result.append("(");
		if (subject instanceof Variable) {
			result.append("? ");
		} else {
			result.append("s ");
		}
		
		if (predicate instanceof Variable) {
			result.append("? ");
		} else {
			result.append("p ");
		}
		
		if (object instanceof Variable) {
			result.append("?");
		} else {
			result.append("o");
		}
		result.append(")");
		return result.toString();
	}
}

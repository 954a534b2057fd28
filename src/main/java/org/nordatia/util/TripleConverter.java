/*
 * Converts triples between Jena's graph Triple and TriplePattern in both directions, mapping each
 * of the three positions by its kind. Each method builds its result as a new, empty instance of
 * the input collection's runtime class and fills it in input order, so a list gives a list and a
 * set gives a set.
 */
package org.nordatia.util;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import java.util.Collection;

import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.TriplePattern;
import org.nordatia.Variable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TripleConverter {
	private static final Logger log = LoggerFactory.getLogger(TripleConverter.class);
	
	/**
	 * Variable nodes become Variable by name, and other subject and predicate nodes become
	 * Resource by URI; objects also split into URI and literal.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<TriplePattern> convertJenaToNordaTia(Collection<Triple> triples) {
		log.debug("Converting " + triples.size() + " to Jena");
		
		Collection<TriplePattern> result = null;
		try {
			// The reflective copy needs an accessible no-argument constructor; without one the
			// checked exceptions below surface as IllegalArgumentException.
			result = (Collection<TriplePattern>) triples.getClass().newInstance();
			for (Triple triple : triples) {
				TriplePattern resultTriple = new TriplePattern();
				Node subject = triple.getSubject();
				Node predicate = triple.getPredicate();
				Node object = triple.getObject();
				
				// Every non-variable subject is read as a URI.
				if (subject.isVariable()) {
					resultTriple.setSubject(new Variable(subject.getName()));
				} else {
					resultTriple.setSubject(new Resource(subject.getURI()));
				}
				
				if (predicate.isVariable()) {
					resultTriple.setPredicate(new Variable(predicate.getName()));
				} else {
					resultTriple.setPredicate(new Resource(predicate.getURI()));
				}
				
				if (object.isVariable()) {
					resultTriple.setObject(new Variable(object.getName()));
				} else if (object.isURI()) {
					resultTriple.setObject(new Resource(object.getURI()));
				} else {
					// Only the lexical form is kept, so a literal's datatype and language tag are
					// not carried over.
					resultTriple.setObject(new Literal(object.getLiteralLexicalForm()));
				}
				
				result.add(resultTriple);
			}
		} catch (InstantiationException ex) {
			log.error(ex.getMessage());
			throw new IllegalArgumentException("Cannot create a collection like " + triples.getClass().getName(), ex);
		} catch (IllegalAccessException ex) {
			log.error(ex.getMessage());
			throw new IllegalArgumentException("Cannot create a collection like " + triples.getClass().getName(), ex);
		}
		
		return result;
	}
	
	/**
	 * Each term's toString() is used as the variable name, URI or literal text; an object that is
	 * neither Variable nor Resource, such as a Literal, becomes a plain literal node.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<Triple> convertNordaTiaToJena(Collection<TriplePattern> triples) {
		log.debug("Converting " + triples.size() + " to NordaTia");
		
		Collection<Triple> result = null;
		
		try {
			result = (Collection<Triple>) triples.getClass().newInstance();
			for (TriplePattern triple : triples) {
				Node subject = null;
				Node predicate = null;
				Node object = null;
				
				if (triple.getSubject() instanceof Variable) {
					subject = Node.createVariable(triple.getSubject().toString());
				} else {
					subject = Node.createURI(triple.getSubject().toString());
				}
				
				if (triple.getPredicate() instanceof Variable) {
					predicate = Node.createVariable(triple.getPredicate().toString());
				} else {
					predicate = Node.createURI(triple.getPredicate().toString());
				}
				
				if (triple.getObject() instanceof Variable) {
					object = Node.createVariable(triple.getObject().toString());
				} else if (triple.getObject() instanceof Resource) {
					object = Node.createURI(triple.getObject().toString());
				} else {
					object = Node.createLiteral(triple.getObject().toString());
				}
				
				// With a set input, Jena triples with equal nodes collapse into one entry.
				result.add(new Triple(subject, predicate, object));
			}
		} catch (InstantiationException ex) {
			log.error(ex.getMessage());
			throw new IllegalArgumentException("Cannot create a collection like " + triples.getClass().getName(), ex);
		} catch (IllegalAccessException ex) {
			log.error(ex.getMessage());
			throw new IllegalArgumentException("Cannot create a collection like " + triples.getClass().getName(), ex);
		} 
		
		return result;
	}
}

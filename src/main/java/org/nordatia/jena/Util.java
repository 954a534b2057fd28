package org.nordatia.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

/**
 * Utility class providing some helper functions for conversion and mapping.
 */
public class Util {

	/**
	 * Converts a triple of the type <code>org.nordatia.Triple</code> to
	 * <code>com.hp.hpl.jena.graph.Triple</code>.
	 * @param triple A <code>org.nordatia.Triple</code> object
	 * @return A corresponding <code>com.hp.hpl.jena.graph.Triple</code> object
	 */
	public static Triple convertTriple(org.nordatia.Triple triple) {

		// Subject and predicate always become URI nodes; the core triple's toString is taken to be
		// the URI.
		Node s = Node.createURI(triple.getSubject().toString());
		Node p = Node.createURI(triple.getPredicate().toString());
		Node o = null;
		// Anything that is not a core Resource is turned into a plain literal from its string
		// form.
		if (triple.getObject() instanceof org.nordatia.Resource) {
			o = Node.createURI(triple.getObject().toString());
		} else {
			o = Node.createLiteral(triple.getObject().toString());
		}
		return new Triple(s, p, o);
	}

	/**
	 * Converts a triple of the type <code>com.hp.hpl.jena.graph.Triple</code> to
	 * <code>org.nordatia.Triple</code>.
	 * @param triple A <code>com.hp.hpl.jena.graph.Triple</code> object
	 * @return A corresponding <code>org.nordatia.Triple</code> object
	 */
	public static org.nordatia.Triple convertTriple(Triple triple) {

		org.nordatia.Triple result = new org.nordatia.Triple();
		Node subject = triple.getSubject();
		Node predicate = triple.getPredicate();
		Node object = triple.getObject();

		result.setSubject(new org.nordatia.Resource(subject.getURI()));
		result.setPredicate(new org.nordatia.Resource(predicate.getURI()));
		if (object.isURI()) {
			result.setObject(new org.nordatia.Resource(object.getURI()));
		} else {
			result.setObject(new org.nordatia.Literal(object.getLiteralLexicalForm()));
		}

		return result;
	}
}

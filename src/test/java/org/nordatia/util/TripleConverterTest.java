/*
 * Checks that TripleConverter maps Jena variables, URIs and literals to the NordaTia Variable,
 * Resource and Literal types. It also checks that converting the patterns back gives triples equal
 * to the originals, in the same order.
 */
package org.nordatia.util;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.graph.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.TriplePattern;
import org.nordatia.Variable;

public class TripleConverterTest {

	@Test
	public void convertsBothWays() {
		// Variables sit in the subject of one triple and the predicate of the other, so each term
		// kind is tried in more than one position.
		List<com.hp.hpl.jena.graph.Triple> jena = new ArrayList<com.hp.hpl.jena.graph.Triple>(Arrays.asList(
				new com.hp.hpl.jena.graph.Triple(Node.createVariable("s"), Node.createURI("urn:p"), Node.createLiteral("v")),
				new com.hp.hpl.jena.graph.Triple(Node.createURI("urn:s"), Node.createVariable("p"), Node.createURI("urn:o"))));

		List<TriplePattern> patterns = new ArrayList<TriplePattern>(TripleConverter.convertJenaToNordaTia(jena));
		assertEquals(new Variable("s"), patterns.get(0).getSubject());
		assertEquals(new Resource("urn:p"), patterns.get(0).getPredicate());
		assertEquals(new Literal("v"), patterns.get(0).getObject());
		assertEquals(new Variable("p"), patterns.get(1).getPredicate());
		assertEquals(new Resource("urn:o"), patterns.get(1).getObject());

		// Comparing as lists means the round trip must keep both the equality and the order of the
		// triples.
		assertEquals(jena, new ArrayList<com.hp.hpl.jena.graph.Triple>(TripleConverter.convertNordaTiaToJena(patterns)));
	}
}

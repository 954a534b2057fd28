/*
 * Builds six triples about one professor and one course, parses the mapping.ttl mapping, and hands
 * the triples to a new core inside one insert request.
 */
package org.nordatia.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Triple;
import org.nordatia.r3m.parser.Mapping;
import org.nordatia.r3m.parser.R3MParser;

/**
 * Sends one insert request through NordaTiaCore.update using the default database map.
 */
public class TestDriverUpdates {

	public static void main(String[] args) throws FileNotFoundException {
		
		Set<Triple> triples = new HashSet<Triple>();
		
		String mappingFile = "mapping.ttl";
		
		Resource course203 = new Resource("http://localhost/uuc/Course203");
		Resource professor2 = new Resource("http://localhost/uuc/Professor2");
		
		Resource foafFirstName = new Resource("http://xmlns.com/foaf/0.1/firstName");
		Resource foafGivenName = new Resource("http://xmlns.com/foaf/0.1/given_name");
		Resource foafMbox = new Resource("http://xmlns.com/foaf/0.1/mbox");
		Resource predicateTeaches = new Resource("http://nordatia.org/edu#teaches");
		Resource predicateCourseNo = new Resource("http://nordatia.org/edu#courseNo");
		Resource predicateTitle = new Resource("http://purl.org/dc/elements/1.1/title");

		// Five triples have literal objects and one has a resource object.
		triples.add(new Triple(professor2, foafMbox, new Literal("miller@university.example")));
		triples.add(new Triple(professor2, foafFirstName, new Literal("Dave")));
		triples.add(new Triple(professor2, foafGivenName, new Literal("Miller")));
		// The object here is the course resource itself, linking the professor's triples to the
		// course triples added next.
		triples.add(new Triple(professor2, predicateTeaches, course203));
		triples.add(new Triple(course203, predicateCourseNo, new Literal("203")));
		triples.add(new Triple(course203, predicateTitle, new Literal("CS 203")));
		
        // A missing mapping file throws FileNotFoundException out of main rather than into the
        // catch below.
        R3MParser parser = new R3MParser(new FileInputStream(mappingFile));
        Mapping mapping = parser.parse();
        
		NordaTiaCore core = new NordaTiaCore(mapping);
		List<InsertRequest> inserts = new ArrayList<InsertRequest>();
		List<DeleteRequest> deletes = new ArrayList<DeleteRequest>();
		inserts.add(new InsertRequest(triples));
		deletes.add(new DeleteRequest(triples));
		
		try {
			// With null deletes, update skips the delete step and only logs it; the inserts are
			// turned into SQL and run in one transaction that commits, or is aborted on an
			// SQLException that surfaces as UpdateException and is printed here.
			core.update(null, null, inserts);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
}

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
		
		Resource subjectX1 = new Resource("http://localhost/uuc/Student1001");
		Resource subjectY1 = new Resource("http://localhost/uuc/Student777");
		Resource subjectX2 = new Resource("http://localhost/uuc/Course101");
		Resource subjectA2 = new Resource("http://localhost/uuc/Course201");
		Resource subjectB2 = new Resource("http://localhost/uuc/Course203");
		Resource subjectC2 = new Resource("http://localhost/uuc/ResearchGroupDBG");
		Resource subjectC3 = new Resource("http://localhost/uuc/Professor3");
		Resource subjectD3 = new Resource("http://localhost/uuc/Professor2");
		Resource subjectE3 = new Resource("http://localhost/uuc/Assistant6");
		
		Resource predicate6 = new Resource("http://xmlns.com/foaf/0.1/firstName");
		Resource predicate15 = new Resource("http://xmlns.com/foaf/0.1/given_name");
		Resource predicate14 = new Resource("http://xmlns.com/foaf/0.1/mbox");
		Resource predicateTeaches = new Resource("http://nordatia.org/edu#teaches");
		Resource predicateCourseNo = new Resource("http://nordatia.org/edu#courseNo");
		Resource predicateTitle = new Resource("http://purl.org/dc/elements/1.1/title");

		// Six triples that describe one professor, one course, and the link between them, all
		// placed in a single set.
		triples.add(new Triple(subjectD3, predicate14, new Literal("miller@university.example")));
		triples.add(new Triple(subjectD3, predicate6, new Literal("Dave")));
		triples.add(new Triple(subjectD3, predicate15, new Literal("Miller")));
		triples.add(new Triple(subjectD3, predicateTeaches, subjectB2));
		triples.add(new Triple(subjectB2, predicateCourseNo, new Literal("203")));
		triples.add(new Triple(subjectB2, predicateTitle, new Literal("CS 203")));
		
        R3MParser parser = new R3MParser(new FileInputStream(mappingFile));
        Mapping mapping = parser.parse();
        
		NordaTiaCore core = new NordaTiaCore(mapping);
		List<InsertRequest> inserts = new ArrayList<InsertRequest>();
		List<DeleteRequest> deletes = new ArrayList<DeleteRequest>();
		// Both requests wrap the same set instance.
		inserts.add(new InsertRequest(triples));
		deletes.add(new DeleteRequest(triples));
		
		try {
			// With deletes passed as null, the delete step is skipped and only the inserts run
			// inside the transaction.
			core.update(null, null, inserts);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
}

package org.nordatia.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Triple;
import org.nordatia.TriplePattern;
import org.nordatia.Variable;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.exception.DatabaseConnectionException;
import org.nordatia.r3m.parser.Mapping;
import org.nordatia.r3m.parser.R3MParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one triple-pattern query against the default database map and logs each result.
 */
public class TestDriverQuery {
		
	private static final Logger log = LoggerFactory.getLogger(TestDriverQuery.class);
    
	public static void main(String[] args) throws FileNotFoundException {
		
		Resource subject = new Resource("http://localhost/uuc/Student1001");
		Resource subject2 = new Resource("http://localhost/uuc/Student3");
		Resource subject15 = new Resource("http://localhost/uuc/Student2");
		Resource subject14 = new Resource("http://localhost/uuc/Professor3");
		Resource subject18 = new Resource("http://localhost/uuc/Course203");
		Resource subject3 = new Resource("http://localhost/uuc/Course503");
		Resource subject12 = new Resource("http://localhost/uuc/ResearchGroupDBG");
		Resource subject16 = new Resource("http://localhost/uuc/Student3000");
		
		Resource predicate6 = new Resource("http://xmlns.com/foaf/0.1/firstName");
		Resource predicate15 = new Resource("http://xmlns.com/foaf/0.1/given_name");
		Resource predicate13 = new Resource("http://xmlns.com/foaf/0.1/name");
		Resource predicate14 = new Resource("http://xmlns.com/foaf/0.1/mbox");
		Resource predicate9 = new Resource("http://nordatia.org/edu#attends");
		Resource predicate7 = new Resource("http://nordatia.org/edu#leads");
		Resource predicate8 = new Resource("http://nordatia.org/edu#unknown");
		
		Literal name0 = new Literal("Bob");
		Literal name1 = new Literal("Alice");
		Literal name2 = new Literal("Anonym");

		Variable uriref = new Variable("obj");
		Variable property2 = new Variable("pred");
		Variable individual1 = new Variable("subj");
		// Subject and object are variables and only the predicate is fixed, so the query matches
		// every triple with the foaf name predicate.
		TriplePattern pattern = new TriplePattern();
        pattern.setSubject(individual1);
        pattern.setPredicate(predicate13);
        pattern.setObject(uriref);
		
        String mappingFile = "bsbm.ttl";
        R3MParser parser = new R3MParser(new FileInputStream(mappingFile));
        Mapping mapping = parser.parse();
		
        NordaTiaCore core = new NordaTiaCore(mapping);
        
        try {
			// A null graph URI selects the mapping's default database map.
			TripleIterator results = core.query(null, pattern);
			
			log.debug("RESULTS:");
			int resCounter = 0;
			while (results.hasNext()) {
				log.debug("calling next()");
				Triple next = results.next();
				// Null results are skipped and not counted, so the numbering covers only real
				// triples.
				if (next != null) {
					log.debug("" + (++resCounter) + next.toString());
				}
				
			}
			
			
		} catch (DatabaseConnectionException ex) {
			ex.printStackTrace();

		}
		
	}
}

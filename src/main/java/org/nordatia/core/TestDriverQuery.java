/*
 * Parses the bsbm.ttl mapping, runs one query on its default database map and logs each matching
 * triple at debug level.
 */
package org.nordatia.core;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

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

public class TestDriverQuery {
		
	private static final Logger log = LoggerFactory.getLogger(TestDriverQuery.class);
    
	public static void main(String[] args) throws FileNotFoundException {
		
		Resource foafName = new Resource("http://xmlns.com/foaf/0.1/name");

		Variable object = new Variable("obj");
		Variable subject = new Variable("subj");
		// Subject and object are variables and only the predicate is a fixed resource.
		TriplePattern pattern = new TriplePattern();
        pattern.setSubject(subject);
        pattern.setPredicate(foafName);
        pattern.setObject(object);
		
        String mappingFile = "bsbm.ttl";
        // A missing mapping file throws FileNotFoundException, which leaves main as declared.
        R3MParser parser = new R3MParser(new FileInputStream(mappingFile));
        Mapping mapping = parser.parse();
		
        NordaTiaCore core = new NordaTiaCore(mapping);
        
        try {
			// A null graph URI selects the mapping's default database map; if the mapping has
			// none, core setup fails and this DatabaseConnectionException is caught below.
			TripleIterator results = core.query(null, pattern);
			
			log.debug("RESULTS:");
			int resCounter = 0;
			while (results.hasNext()) {
				log.debug("calling next()");
				Triple next = results.next();
				// Null results are skipped and not counted, so the counter numbers only the logged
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

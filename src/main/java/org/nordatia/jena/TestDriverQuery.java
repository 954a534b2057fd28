/*
 * Manual driver that logs, numbered, every given_name statement whose object text ends in "Smith",
 * read from an NordaTiaGraph-backed model built from mapping.ttl.
 */
package org.nordatia.jena;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.nordatia.r3m.parser.Mapping;
import org.nordatia.r3m.parser.R3MParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestDriverQuery {

	private static final Logger	log	= LoggerFactory.getLogger(TestDriverQuery.class);

	public static void main(String[] args) throws FileNotFoundException {

		String mappingFile = "mapping.ttl";

		Property foafGivenName = ResourceFactory.createProperty("http://xmlns.com/foaf/0.1/given_name");
		
		R3MParser parser = new R3MParser(new FileInputStream(mappingFile));
		Mapping mapping = parser.parse();
		
		Model model = ModelFactory.createModelForGraph(new NordaTiaGraph(mapping));

		// Null subject and object leave those positions open. The selects override keeps only
		// statements whose object string ends with "Smith": for example "Smith" and "J. Smith"
		// pass and "Smithers" does not.
		StmtIterator results = model.listStatements(
				new SimpleSelector(null, foafGivenName, (RDFNode) null) {
					public boolean selects(Statement s) {
						return s.getObject().toString().endsWith("Smith");
					}
		});
		
		// Numbers the logged statements from 1, since the counter is incremented before it is
		// printed.
		int counter = 0;
		while (results.hasNext()) {
			Statement stmt = results.nextStatement();
			log.debug(++counter + ": " + stmt.asTriple().toString());
		}
	}
}

/*
 * Manual driver that parses a mapping file and wraps the store in a Jena Model through
 * NordaTiaGraph. It applies three adds and one remove inside a single transaction, then logs every
 * statement about the two test resources.
 */
package org.nordatia.jena;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Iterator;

import org.nordatia.r3m.parser.Mapping;
import org.nordatia.r3m.parser.R3MParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestDriver {

	private static final Logger	log	= LoggerFactory.getLogger(TestDriver.class);

	public static void main(String[] args) throws FileNotFoundException {

		// Read from the working directory, the repository root.
		String mappingFile = "mapping.ttl";

		// Fixed resources, properties and plain literals used by both the writes and the lookups
		// below.
		Resource stud1 = ResourceFactory.createResource("http://localhost/uuc/Student1002");
		Resource prof1 = ResourceFactory.createResource("http://localhost/uuc/Professor3");
		Property foafFirstName = ResourceFactory.createProperty("http://xmlns.com/foaf/0.1/firstName");
		Property foafGivenName = ResourceFactory.createProperty("http://xmlns.com/foaf/0.1/given_name");
		Literal bob = ResourceFactory.createPlainLiteral("Bob");
		Literal smith = ResourceFactory.createPlainLiteral("Smith");
		Literal alice = ResourceFactory.createPlainLiteral("Alice");
		Literal chuck = ResourceFactory.createPlainLiteral("Chuck");

		// Throws FileNotFoundException, declared by main, when mapping.ttl is not in the working
		// directory.
		R3MParser parser = new R3MParser(new FileInputStream(mappingFile));
		Mapping mapping = parser.parse();
		
		Model model = ModelFactory.createModelForGraph(new NordaTiaGraph(mapping));

		log.debug("Adding/removing triples");
		// Between begin and commit the four changes only fill the graph's pending sets; commit
		// sends them to the store in one update.
		model.begin();
		model.add(stud1, foafFirstName, bob);
		model.add(stud1, foafGivenName, smith);
		// This removal goes to the delete set because the same triple was not added earlier in
		// this transaction.
		model.remove(prof1, foafFirstName, alice);
		model.add(prof1, foafFirstName, chuck);
		model.commit();

		log.debug("Querying triples");
		// Null predicate and object leave those positions as variables in the core pattern, so
		// every stored statement about stud1 is returned; the cast picks the RDFNode overload.
		StmtIterator results = model.listStatements(stud1, null, (RDFNode) null);
		while (results.hasNext()) {
			Statement stmt = results.nextStatement();
			log.debug(stmt.asTriple().toString());
		}
		log.debug("------------------------------");
		StmtIterator results2 = model.listStatements(prof1, null, (RDFNode) null);
		while (results2.hasNext()) {
			Statement stmt = results2.nextStatement();
			log.debug(stmt.asTriple().toString());
		}
		log.debug("Done!");
	}

	/**
	 * Runs a SPARQL SELECT against the model and logs the bound value of each variable in every
	 * solution.
	 */
	private static void queryTest(String queryString, Model model) {

		Query query = QueryFactory.create(queryString);
		QueryExecution exec = QueryExecutionFactory.create(query, model);
		ResultSet results = exec.execSelect();
		while (results.hasNext()) {
			QuerySolution next = results.nextSolution();
			Iterator<String> vars = next.varNames();
			while (vars.hasNext())
				log.debug(next.get(vars.next()).toString());
		}
		// Releases the query execution once all solutions have been read.
		exec.close();
	}
}

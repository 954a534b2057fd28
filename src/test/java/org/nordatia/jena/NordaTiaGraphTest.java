/*
 * Wraps the sample mapping in a NordaTiaGraph and exposes it as a Jena Model, so statements
 * listed, added and removed through the model become reads and writes on the sample tables. A new
 * mapping and model are made before each test. The tests cover single writes outside a
 * transaction, begin/abort/commit, and executeInTransaction, and each result is checked with SQL
 * against the tables.
 */
package org.nordatia.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.nordatia.Samples.EDU;
import static org.nordatia.Samples.FOAF;
import static org.nordatia.Samples.UUC;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.shared.Command;

import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.nordatia.Samples;
import org.nordatia.r3m.parser.Mapping;

/**
 * The university sample rows as a Jena model.
 */
public class NordaTiaGraphTest {

	private static final Resource STUDENT1 = ResourceFactory.createResource(UUC + "Student1");
	private static final Resource COURSE201 = ResourceFactory.createResource(UUC + "Course201");
	private static final Property ATTENDS = ResourceFactory.createProperty(EDU + "attends");
	private static final Property FIRST_NAME = ResourceFactory.createProperty(FOAF + "firstName");

	private Mapping mapping;
	private Model model;

	@Before
	public void load() throws Exception {
		mapping = Samples.fresh("mapping.ttl");
		model = ModelFactory.createModelForGraph(new NordaTiaGraph(mapping));
	}

	private String attends() throws Exception {
		// The courses Student1 attends, as the list's string form; the sample rows give [101].
		return Samples.rows(mapping, "SELECT course FROM attends WHERE student = ?", 1).toString();
	}

	@Test
	public void driverRenamesInOneTransaction() throws Exception {
		// Runs the sample driver, then checks the rows it writes: person 1002 with its student
		// row, and person 3's first name changed to Chuck.
		TestDriver.main(new String[0]);
		assertEquals(Arrays.asList("Bob|Smith"), Samples.rows(mapping, "SELECT firstname, lastname FROM person WHERE id = ?", 1002));
		assertEquals(Arrays.asList("1"), Samples.rows(mapping, "SELECT semester FROM student WHERE id = ?", 1002));
		assertEquals(Arrays.asList("Chuck"), Samples.rows(mapping, "SELECT firstname FROM person WHERE id = ?", 3));
	}

	@Test
	public void selectorDriverLogsGivenNamesEndingInSmith() throws Exception {
		// Captures the driver's log. Exactly two lines must appear, one for each row with Smith as
		// given name, under its Student and its Person URI.
		StringWriter log = Samples.captureLog(TestDriverQuery.class.getName());
		TestDriverQuery.main(new String[0]);
		assertTrue(log.toString().contains(": " + UUC + "Student1 @" + FOAF + "given_name \"Smith\""));
		assertTrue(log.toString().contains(": " + UUC + "Person1 @" + FOAF + "given_name \"Smith\""));
		assertEquals(2, log.toString().split("\n").length);
	}

	@Test
	public void listsAndWritesStatementsOneAtATime() throws Exception {
		// Outside begin/commit, each remove and add is written at once. Removing Eve and adding
		// Ann leaves Ann in the firstname column, and the new attends row joins 101.
		assertEquals(5, model.listStatements(STUDENT1, null, (RDFNode) null).toList().size());
		model.remove(STUDENT1, FIRST_NAME, ResourceFactory.createPlainLiteral("Eve"));
		model.add(STUDENT1, FIRST_NAME, "Ann");
		model.add(STUDENT1, ATTENDS, COURSE201);
		assertEquals(Arrays.asList("Ann"), Samples.rows(mapping, "SELECT firstname FROM person WHERE id = ?", 1));
		assertEquals("[101, 201]", attends());
		assertTrue(model.contains(STUDENT1, ATTENDS, COURSE201));
	}

	@Test
	public void abortWritesNothingAndARemoveCancelsAnAdd() throws Exception {
		model.begin();
		model.add(STUDENT1, ATTENDS, COURSE201);
		model.abort();
		model.begin();
		model.add(STUDENT1, ATTENDS, COURSE201);
		// Within one transaction, an add followed by a remove of the same triple cancels out, so
		// commit writes nothing. The aborted add before it was never written either.
		model.remove(STUDENT1, ATTENDS, COURSE201);
		model.commit();
		assertEquals("[101]", attends());
	}

	@Test
	public void executeInTransactionCommitsOrWritesNothing() throws Exception {
		try {
			// The command throws after its add, so nothing is written and the exception reaches
			// the caller. The second command returns normally, and its add is committed.
			model.executeInTransaction(new Command() {
				public Object execute() {
					model.add(STUDENT1, ATTENDS, COURSE201);
					throw new IllegalStateException("fails after the add");
				}
			});
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals("[101]", attends());
		model.executeInTransaction(new Command() {
			public Object execute() {
				return model.add(STUDENT1, ATTENDS, COURSE201);
			}
		});
		assertEquals("[101, 201]", attends());
	}
}

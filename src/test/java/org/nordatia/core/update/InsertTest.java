/*
 * Inserts triples into fresh sample rows in one of two ways. Either they run through
 * NordaTiaCore.update and the tables are read back, or Samples.translate builds the statements and
 * feedback without writing anything. Feedback is compared by class, through classes(), together
 * with whether any SQL was produced. One test mixes a delete and a failing insert in one update,
 * to show the delete is undone too.
 */
package org.nordatia.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.nordatia.Samples.EDU;
import static org.nordatia.Samples.FOAF;
import static org.nordatia.Samples.UUC;
import static org.nordatia.Samples.triple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Samples;
import org.nordatia.Triple;
import org.nordatia.core.DeleteRequest;
import org.nordatia.core.InsertRequest;
import org.nordatia.core.NordaTiaCore;
import org.nordatia.core.TestDriverUpdates;
import org.nordatia.core.update.exception.UpdateException;
import org.nordatia.core.update.feedback.DuplicateValue;
import org.nordatia.core.update.feedback.ImplicitTripleAdded;
import org.nordatia.core.update.feedback.MandatoryTriplesMissing;
import org.nordatia.core.update.feedback.TripleIgnored;
import org.nordatia.core.update.feedback.UnknownSubject;
import org.nordatia.core.update.feedback.UnknownTriple;
import org.nordatia.feedback.IFeedback;
import org.nordatia.r3m.parser.Mapping;

/**
 * Inserts into the university sample rows.
 */
public class InsertTest {

	private Mapping mapping;

	@Before
	public void load() throws Exception {
		mapping = Samples.fresh("mapping.ttl");
	}

	/**
	 * Insert requests go in the third argument of update, with null for the deletes.
	 */
	private void update(Triple... inserts) throws Exception {
		new NordaTiaCore(mapping).update(null, null,
				Arrays.asList(new InsertRequest(new HashSet<Triple>(Arrays.asList(inserts)))));
	}

	/**
	 * Translates only; true selects inserts, and nothing is written to the tables.
	 */
	private UpdateResult translate(Triple... inserts) throws Exception {
		return Samples.translate(mapping, true, inserts);
	}

	@Test
	public void driverInsertsProfessorCourseAndLink() throws Exception {
		// Runs the sample update driver, then checks what it adds. That is person row 2 with its
		// professor child row, course 203, and the teaches link between them.
		TestDriverUpdates.main(new String[0]);
		assertEquals(Arrays.asList("Dave|Miller|miller@university.example"),
				Samples.rows(mapping, "SELECT firstname, lastname, email FROM person WHERE id = ?", 2));
		assertEquals(Arrays.asList("2"), Samples.rows(mapping, "SELECT id FROM professor WHERE id = ?", 2));
		assertEquals(Arrays.asList("CS 203"), Samples.rows(mapping, "SELECT title FROM course WHERE nr = ?", 203));
		assertEquals(Arrays.asList("2|203"), Samples.rows(mapping, "SELECT * FROM teaches WHERE course = ?", 203));
	}

	@Test
	public void newSubjectGetsChildParentAndLinkRowsWithItsDefault() throws Exception {
		String s = UUC + "Student1004";
		// Student1004 is new, so person, student and attends rows are all created. Semester isn't
		// given, so its default 1 is added and reported as the only feedback, an
		// ImplicitTripleAdded info. O'Hara also checks quote escaping end to end.
		Triple[] triples = { triple(s, FOAF + "firstName", new Literal("Gil")),
				triple(s, FOAF + "given_name", new Literal("O'Hara")),
				triple(s, EDU + "attends", new Resource(UUC + "Course201")) };
		UpdateResult result = translate(triples);
		assertTrue(result.getFatals().isEmpty());
		assertEquals(Arrays.asList(ImplicitTripleAdded.class), classes(result.getInfos()));
		assertEquals(Collections.singleton(triple(s, EDU + "semester", new Literal("1"))), result.getInfos().get(0).toRDF());

		update(triples);
		assertEquals(Arrays.asList("Gil|O'Hara"), Samples.rows(mapping, "SELECT firstname, lastname FROM person WHERE id = ?", 1004));
		assertEquals(Arrays.asList("1"), Samples.rows(mapping, "SELECT semester FROM student WHERE id = ?", 1004));
		assertEquals(Arrays.asList("201"), Samples.rows(mapping, "SELECT course FROM attends WHERE student = ?", 1004));
	}

	@Test
	public void existingRowIsUpdated() throws Exception {
		// Student1003 already has rows, so mbox updates the existing email column while Fay stays,
		// and the link adds one attends row.
		update(triple(UUC + "Student1003", EDU + "attends", new Resource(UUC + "Course101")),
				triple(UUC + "Student1003", FOAF + "mbox", new Literal("green@university.example")));
		assertEquals(Arrays.asList("Fay|green@university.example"),
				Samples.rows(mapping, "SELECT firstname, email FROM person WHERE id = ?", 1003));
		assertEquals(Arrays.asList("101"), Samples.rows(mapping, "SELECT course FROM attends WHERE student = ?", 1003));
	}

	@Test
	public void feedbackOnExistingValuesAndUnknowns() throws Exception {
		Triple other = triple(UUC + "Student1", FOAF + "firstName", new Literal("Zoe"));
		Triple same = triple(UUC + "Student1", FOAF + "given_name", new Literal("Smith"));
		Triple sameLink = triple(UUC + "Student1", EDU + "attends", new Resource(UUC + "Course101"));
		Triple unmapped = triple(UUC + "Student1", EDU + "leads", new Literal("x"));
		Triple noTable = triple(UUC + "ResearchGroupDBG", FOAF + "name", new Literal("DBG"));
		// One triple per case. A second first name where Eve is stored gives a DuplicateValue
		// naming both values. The given name and the link already present are both ignored. A
		// predicate no map has gives UnknownTriple, and a subject no table fits gives
		// UnknownSubject. With these errors present, no SQL is produced.
		UpdateResult result = translate(other, same, sameLink, unmapped, noTable);

		assertTrue(result.getSqlStatements().isEmpty());
		assertEquals(new HashSet<Object>(Arrays.asList(DuplicateValue.class, UnknownTriple.class, UnknownSubject.class)),
				new HashSet<Object>(classes(result.getErrors())));
		for (IFeedback error : result.getErrors()) {
			if (error instanceof DuplicateValue) {
				assertTrue(error.toString(), error.toString().contains("'Zoe'") && error.toString().contains("'Eve'"));
			} else {
				assertEquals(error.toString(), Collections.singleton(error instanceof UnknownTriple ? unmapped : noTable), error.toRDF());
			}
		}
		assertEquals(Arrays.asList(TripleIgnored.class, TripleIgnored.class), classes(result.getInfos()));
	}

	@Test
	public void constraintsHoldAlsoAfterAnInsertIntoAnExistingRow() throws Exception {
		// mbox on an existing student passes, since that student's mandatory values are already
		// stored.
		assertTrue(translate(triple(UUC + "Student1", FOAF + "mbox", new Literal("eve@university.example"))).getFatals().isEmpty());

		// A new student with only a first name lacks the mandatory given_name. One
		// MandatoryTriplesMissing fatal names it, the semester default is still reported, and no
		// SQL comes out.
		UpdateResult result = translate(triple(UUC + "Student1005", FOAF + "firstName", new Literal("Hal")));
		assertEquals(Arrays.asList(MandatoryTriplesMissing.class), classes(result.getFatals()));
		assertEquals(Arrays.asList(ImplicitTripleAdded.class), classes(result.getInfos()));
		assertTrue(result.getFatals().get(0).toString(), result.getFatals().get(0).toString().contains(FOAF + "given_name"));
		assertTrue(result.getSqlStatements().isEmpty());
	}

	@Test
	public void refusedInsertUndoesTheDeletesOfTheSameUpdate() throws Exception {
		// Deletes Alice and inserts a student whose semester is text. The database refuses the
		// insert and update throws UpdateException. The delete of the same update is undone, so
		// Alice is still stored and no person row 1006 exists.
		Triple alice = triple(UUC + "Professor3", FOAF + "firstName", new Literal("Alice"));
		String s = UUC + "Student1006";
		Triple semester = triple(s, EDU + "semester", new Literal("first"));
		Triple lastname = triple(s, FOAF + "given_name", new Literal("Ives"));
		try {
			new NordaTiaCore(mapping).update(null,
					Arrays.asList(new DeleteRequest(Collections.singleton(alice))),
					Arrays.asList(new InsertRequest(new HashSet<Triple>(Arrays.asList(semester, lastname)))));
			fail("the database refuses a text semester");
		} catch (UpdateException expected) {
		}
		assertEquals(Arrays.asList("Alice"), Samples.rows(mapping, "SELECT firstname FROM person WHERE id = ?", 3));
		assertEquals(Collections.emptyList(), Samples.rows(mapping, "SELECT id FROM person WHERE id = ?", 1006));
	}

	/**
	 * Maps feedback to classes in the same order, so tests can compare kinds as a list or as a
	 * set.
	 */
	private static List<Object> classes(List<IFeedback> feedback) {
		List<Object> result = new ArrayList<Object>();
		for (IFeedback item : feedback) {
			result.add(item.getClass());
		}
		return result;
	}
}

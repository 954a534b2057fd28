/*
 * Deletes triples through NordaTiaCore.update, then reads the sample tables back with plain SQL to
 * see what changed. A new mapping is loaded through Samples.fresh before each test. The last test
 * only translates the delete, so it can inspect the fatal feedback without running any statement.
 */
package org.nordatia.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.nordatia.Samples.EDU;
import static org.nordatia.Samples.FOAF;
import static org.nordatia.Samples.UUC;
import static org.nordatia.Samples.triple;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Samples;
import org.nordatia.Triple;
import org.nordatia.core.DeleteRequest;
import org.nordatia.core.NordaTiaCore;
import org.nordatia.core.update.feedback.DeleteFailed;
import org.nordatia.r3m.parser.Mapping;

/**
 * Deletes from the university sample rows.
 */
public class DeleteTest {

	private Mapping mapping;

	@Before
	public void load() throws Exception {
		mapping = Samples.fresh("mapping.ttl");
	}

	private void delete(Triple... deletes) throws Exception {
		// Delete requests go in the second argument of update and null in the third; InsertTest
		// passes them the other way round.
		new NordaTiaCore(mapping).update(null,
				Arrays.asList(new DeleteRequest(new HashSet<Triple>(Arrays.asList(deletes)))), null);
	}

	@Test
	public void valueIsSetToNull() throws Exception {
		// Deleting one column value writes null into just that column of person row 1. The person
		// row and the student child row both stay.
		delete(triple(UUC + "Student1", FOAF + "firstName", new Literal("Eve")));
		assertEquals(Arrays.asList("null|Smith"), Samples.rows(mapping, "SELECT firstname, lastname FROM person WHERE id = ?", 1));
		assertEquals(Arrays.asList("3"), Samples.rows(mapping, "SELECT semester FROM student WHERE id = ?", 1));
	}

	@Test
	public void wholeRowGoesAfterItsLinkRows() throws Exception {
		String course = UUC + "Course201";
		// Every column value of Course201 and each link that points to it is deleted. So the
		// course row itself goes, and its teaches and attends rows are removed first, since they
		// refer to it. Only the Course101 links remain afterwards.
		delete(triple(course, EDU + "courseNo", new Literal("201")),
				triple(course, "http://purl.org/dc/elements/1.1/title", new Literal("CS 201")),
				triple(UUC + "Professor3", EDU + "teaches", new Resource(course)),
				triple(UUC + "Student1001", EDU + "attends", new Resource(course)));
		assertEquals(Collections.emptyList(), Samples.rows(mapping, "SELECT * FROM course WHERE nr = ?", 201));
		assertEquals(Arrays.asList("3|101"), Samples.rows(mapping, "SELECT * FROM teaches"));
		assertEquals(Arrays.asList("1|101", "1001|101"), Samples.rows(mapping, "SELECT * FROM attends ORDER BY student"));
	}

	@Test
	public void mandatoryValueIsNotDeleted() throws Exception {
		Triple smith = triple(UUC + "Student1", FOAF + "given_name", new Literal("Smith"));
		// With false, translate only builds the delete. given_name is mandatory, so no SQL is
		// generated, and one DeleteFailed carries the refused triple back.
		UpdateResult result = Samples.translate(mapping, false, smith);
		assertTrue(result.getSqlStatements().isEmpty());
		assertEquals(1, result.getFatals().size());
		assertTrue(result.getFatals().get(0) instanceof DeleteFailed);
		assertEquals(Collections.singleton(smith), result.getFatals().get(0).toRDF());
	}
}

package org.nordatia.core.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.nordatia.Samples.EDU;
import static org.nordatia.Samples.FOAF;
import static org.nordatia.Samples.UUC;
import static org.nordatia.Samples.triple;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nordatia.IObject;
import org.nordatia.IPredicate;
import org.nordatia.ISubject;
import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Samples;
import org.nordatia.Triple;
import org.nordatia.TriplePattern;
import org.nordatia.Variable;
import org.nordatia.core.NordaTiaCore;

/**
 * The eight pattern shapes against the university sample rows.
 */
public class QueryTest {

	private static NordaTiaCore core;

	@BeforeClass
	public static void load() throws Exception {
		core = new NordaTiaCore(Samples.fresh("mapping.ttl"));
	}

	private static Set<Triple> query(ISubject s, IPredicate p, IObject o) throws Exception {
		return Samples.drain(core.query(null, new TriplePattern(s, p, o)));
	}

	private static Set<Triple> set(Triple... triples) {
		return new HashSet<Triple>(Arrays.asList(triples));
	}

	@Test
	public void subjectPredicateObjectThroughTheParentTable() throws Exception {
		Triple smith = triple(UUC + "Student1", FOAF + "given_name", new Literal("Smith"));
		assertEquals(set(smith), query(smith.getSubject(), smith.getPredicate(), smith.getObject()));
		assertEquals(set(), query(smith.getSubject(), smith.getPredicate(), new Literal("Jones")));
	}

	@Test
	public void subjectPredicate() throws Exception {
		assertEquals(set(triple(UUC + "Professor3", FOAF + "firstName", new Literal("Alice"))),
				query(new Resource(UUC + "Professor3"), new Resource(FOAF + "firstName"), new Variable("o")));
	}

	@Test
	public void subjectObjectFindsTheLinkTable() throws Exception {
		assertEquals(set(triple(UUC + "Student1001", EDU + "attends", new Resource(UUC + "Course101"))),
				query(new Resource(UUC + "Student1001"), new Variable("p"), new Resource(UUC + "Course101")));
	}

	@Test
	public void subjectListsOwnParentAndLinkColumns() throws Exception {
		String s = UUC + "Student1";
		assertEquals(set(triple(s, EDU + "semester", new Literal("3")),
				triple(s, FOAF + "firstName", new Literal("Eve")),
				triple(s, FOAF + "given_name", new Literal("Smith")),
				triple(s, FOAF + "mbox", new Literal("smith@university.example")),
				triple(s, EDU + "attends", new Resource(UUC + "Course101"))),
				query(new Resource(s), new Variable("p"), new Variable("o")));
	}

	@Test
	public void subjectNoTableMapFitsGivesNothing() throws Exception {
		assertEquals(set(), query(new Resource(UUC + "ResearchGroupDBG"), new Variable("p"), new Variable("o")));
	}

	@Test
	public void predicateObjectMatchesParentAndChildTables() throws Exception {
		assertEquals(set(triple(UUC + "Person1", FOAF + "given_name", new Literal("Smith")),
				triple(UUC + "Student1", FOAF + "given_name", new Literal("Smith"))),
				query(new Variable("s"), new Resource(FOAF + "given_name"), new Literal("Smith")));
	}

	@Test
	public void predicateListsLinkRows() throws Exception {
		assertEquals(set(triple(UUC + "Student1", EDU + "attends", new Resource(UUC + "Course101")),
				triple(UUC + "Student1001", EDU + "attends", new Resource(UUC + "Course101")),
				triple(UUC + "Student1001", EDU + "attends", new Resource(UUC + "Course201"))),
				query(new Variable("s"), new Resource(EDU + "attends"), new Variable("o")));
	}

	@Test
	public void objectFindsEveryLinkToIt() throws Exception {
		Resource course = new Resource(UUC + "Course101");
		assertEquals(set(triple(UUC + "Student1", EDU + "attends", course),
				triple(UUC + "Student1001", EDU + "attends", course),
				triple(UUC + "Professor3", EDU + "teaches", course)),
				query(new Variable("s"), new Variable("p"), course));
	}

	@Test
	public void everythingListsRowsParentsAndLinks() throws Exception {
		Set<Triple> all = query(new Variable("s"), new Variable("p"), new Variable("o"));
		assertTrue(all.contains(triple(UUC + "Course201", "http://purl.org/dc/elements/1.1/title", new Literal("CS 201"))));
		assertTrue(all.contains(triple(UUC + "Professor3", FOAF + "firstName", new Literal("Alice"))));
		assertTrue(all.contains(triple(UUC + "Person3", FOAF + "firstName", new Literal("Alice"))));
		assertTrue(all.contains(triple(UUC + "Professor3", EDU + "teaches", new Resource(UUC + "Course201"))));
	}
}

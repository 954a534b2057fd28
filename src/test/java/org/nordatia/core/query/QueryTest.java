/*
 * Runs each of the eight triple-pattern shapes (subject, predicate and object each bound or a
 * variable) against a NordaTiaCore built from the sample mapping. Results are drained into sets,
 * so result order never matters and duplicates collapse. A single core is created in the class
 * setup and shared by every test, and the tests here only issue queries through it. One test
 * reparses the sample mapping with extra Turtle appended, to reach table and link maps the base
 * file lacks. The last test builds two iterators by hand with its own SQL, to hit edge cases
 * directly.
 */
package org.nordatia.core.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.nordatia.Samples.EDU;
import static org.nordatia.Samples.FOAF;
import static org.nordatia.Samples.UUC;
import static org.nordatia.Samples.triple;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.nordatia.core.query.iterator.ObjectTripleIterator;
import org.nordatia.core.query.iterator.PredicateObjectTripleIterator;
import org.nordatia.core.query.util.LinkTableResult;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.r3m.parser.R3MParser;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;

/**
 * The eight pattern shapes against the university sample rows.
 */
public class QueryTest {

	/**
	 * Shared by every test in the class; it is set once, before any test runs.
	 */
	private static NordaTiaCore core;

	@BeforeClass
	public static void load() throws Exception {
		core = new NordaTiaCore(Samples.fresh("mapping.ttl"));
	}

	/**
	 * Passes null as the first argument of query and drains what it returns into a set, so
	 * equality checks ignore order.
	 */
	private static Set<Triple> query(ISubject s, IPredicate p, IObject o) throws Exception {
		return Samples.drain(core.query(null, new TriplePattern(s, p, o)));
	}

	/**
	 * Builds the expected side as a HashSet, so assertEquals compares by content; set() with no
	 * arguments is the empty expectation.
	 */
	private static Set<Triple> set(Triple... triples) {
		return new HashSet<Triple>(Arrays.asList(triples));
	}

	@Test
	public void subjectPredicateObjectThroughTheParentTable() throws Exception {
		// Fully bound pattern: Smith is read from the person row with the same id as Student1, so
		// the triple comes back. A different literal gives an empty set rather than an error.
		Triple smith = triple(UUC + "Student1", FOAF + "given_name", new Literal("Smith"));
		assertEquals(set(smith), query(smith.getSubject(), smith.getPredicate(), smith.getObject()));
		assertEquals(set(), query(smith.getSubject(), smith.getPredicate(), new Literal("Jones")));
	}

	@Test
	public void subjectPredicate() throws Exception {
		// Subject and predicate bound, object a variable: only Professor3's one firstName value is
		// returned.
		assertEquals(set(triple(UUC + "Professor3", FOAF + "firstName", new Literal("Alice"))),
				query(new Resource(UUC + "Professor3"), new Resource(FOAF + "firstName"), new Variable("o")));
	}

	@Test
	public void subjectObjectFindsTheLinkTable() throws Exception {
		// Only the predicate is unknown; the pair Student1001/Course101 is found as a row of the
		// attends link table, which supplies the attends predicate.
		assertEquals(set(triple(UUC + "Student1001", EDU + "attends", new Resource(UUC + "Course101"))),
				query(new Resource(UUC + "Student1001"), new Variable("p"), new Resource(UUC + "Course101")));
	}

	@Test
	public void subjectListsOwnParentAndLinkColumns() throws Exception {
		String s = UUC + "Student1";
		// Subject only: five triples in all. Semester comes from the student row itself, the two
		// names and mbox from its person parent row, and one attends link from the link table.
		assertEquals(set(triple(s, EDU + "semester", new Literal("3")),
				triple(s, FOAF + "firstName", new Literal("Eve")),
				triple(s, FOAF + "given_name", new Literal("Smith")),
				triple(s, FOAF + "mbox", new Literal("smith@university.example")),
				triple(s, EDU + "attends", new Resource(UUC + "Course101"))),
				query(new Resource(s), new Variable("p"), new Variable("o")));
	}

	@Test
	public void subjectNoTableMapFitsGivesNothing() throws Exception {
		// No table map's URI pattern fits ResearchGroupDBG, so the answer is empty instead of a
		// failure.
		assertEquals(set(), query(new Resource(UUC + "ResearchGroupDBG"), new Variable("p"), new Variable("o")));
	}

	@Test
	public void predicateObjectMatchesParentAndChildTables() throws Exception {
		// Both person row 1 and its student child row carry Smith. The value is reported once
		// under the Person URI and again under the Student URI.
		assertEquals(set(triple(UUC + "Person1", FOAF + "given_name", new Literal("Smith")),
				triple(UUC + "Student1", FOAF + "given_name", new Literal("Smith"))),
				query(new Variable("s"), new Resource(FOAF + "given_name"), new Literal("Smith")));
	}

	@Test
	public void predicateListsLinkRows() throws Exception {
		// Predicate only: one triple per row of the attends table, three rows in the sample.
		assertEquals(set(triple(UUC + "Student1", EDU + "attends", new Resource(UUC + "Course101")),
				triple(UUC + "Student1001", EDU + "attends", new Resource(UUC + "Course101")),
				triple(UUC + "Student1001", EDU + "attends", new Resource(UUC + "Course201"))),
				query(new Variable("s"), new Resource(EDU + "attends"), new Variable("o")));
	}

	@Test
	public void objectFindsEveryLinkToIt() throws Exception {
		Resource course = new Resource(UUC + "Course101");
		// Object only: every link table whose object refers to a course is searched, so attends
		// and teaches rows that point at Course101 both appear.
		assertEquals(set(triple(UUC + "Student1", EDU + "attends", course),
				triple(UUC + "Student1001", EDU + "attends", course),
				triple(UUC + "Professor3", EDU + "teaches", course)),
				query(new Variable("s"), new Variable("p"), course));
	}

	@Test
	public void everythingListsRowsParentsAndLinks() throws Exception {
		// The all-variables answer is too large to list, so only samples are checked. These are a
		// plain course column, a professor's own name, the same person row under its Person URI,
		// and a teaches link.
		Set<Triple> all = query(new Variable("s"), new Variable("p"), new Variable("o"));
		assertTrue(all.contains(triple(UUC + "Course201", "http://purl.org/dc/elements/1.1/title", new Literal("CS 201"))));
		assertTrue(all.contains(triple(UUC + "Professor3", FOAF + "firstName", new Literal("Alice"))));
		assertTrue(all.contains(triple(UUC + "Person3", FOAF + "firstName", new Literal("Alice"))));
		assertTrue(all.contains(triple(UUC + "Professor3", EDU + "teaches", new Resource(UUC + "Course201"))));
	}

	@Test
	public void objectsThatFitNoPatternMatchNothing() throws Exception {
		// A literal object, or a resource outside the course URI pattern, can't fill the attends
		// link's object column. So each of these three shapes yields an empty set rather than
		// failing.
		Resource attends = new Resource(EDU + "attends");
		assertEquals(set(), query(new Variable("s"), attends, new Literal("Smith")));
		assertEquals(set(), query(new Variable("s"), attends, new Resource(UUC + "Person101")));
		assertEquals(set(), query(new Resource(UUC + "Student1"), attends, new Resource(UUC + "Person101")));
	}

	/** A key-only table map, a second link table over attends, and a link table without a property. */
	private static final String EXTRA = "map:database r3m:hasTable map:office, map:alsoAttends, map:unnamed .\n"
			+ "map:office a r3m:TableMap ; r3m:hasTableName \"university.professor\" ; r3m:uriPattern \"Office%%id%%\" ;\n"
			+ " r3m:hasAttribute [ r3m:hasAttributeName \"id\" ; r3m:hasConstraint [ a r3m:PrimaryKey ] ] .\n"
			+ "map:alsoAttends a r3m:LinkTableMap ; r3m:hasTableName \"university.attends\" ; r3m:mapsToObjectProperty edu:alsoAttends ;\n"
			+ " r3m:hasSubjectAttribute [ r3m:hasAttributeName \"student\" ; r3m:hasConstraint [ a r3m:ForeignKey ; r3m:references map:student ] ] ;\n"
			+ " r3m:hasObjectAttribute [ r3m:hasAttributeName \"course\" ; r3m:hasConstraint [ a r3m:ForeignKey ; r3m:references map:course ] ] .\n"
			+ "map:unnamed a r3m:LinkTableMap ; r3m:hasTableName \"university.teaches\" ;\n"
			+ " r3m:hasSubjectAttribute [ r3m:hasAttributeName \"professor\" ; r3m:hasConstraint [ a r3m:ForeignKey ; r3m:references map:professor ] ] ;\n"
			+ " r3m:hasObjectAttribute [ r3m:hasAttributeName \"course\" ; r3m:hasConstraint [ a r3m:ForeignKey ; r3m:references map:course ] ] .\n";

	/**
	 * The extra maps add a key-only map over the professor table, a second property over the
	 * attends rows, and a teaches link with no property. The Smith queries must still return
	 * exactly the two triples. Teaches triples must still be listed, and alsoAttends must appear
	 * beside attends.
	 */
	@Test
	public void keyOnlyTablesAndUnnamedOrSecondLinkTables() throws Exception {
		// Appends the extra Turtle to the sample mapping's text before parsing, so the appended
		// statements can refer to maps the base file defines, such as map:student and map:course.
		byte[] turtle = (new String(Files.readAllBytes(Paths.get("mapping.ttl")), "UTF-8") + EXTRA).getBytes("UTF-8");
		NordaTiaCore extended = new NordaTiaCore(new R3MParser(new ByteArrayInputStream(turtle)).parse());
		Triple smith = triple(UUC + "Student1", FOAF + "given_name", new Literal("Smith"));
		Triple personSmith = triple(UUC + "Person1", FOAF + "given_name", new Literal("Smith"));
		assertEquals(set(smith, personSmith), Samples.drain(extended.query(null, new TriplePattern(new Variable("s"), smith.getPredicate(), smith.getObject()))));
		assertEquals(set(smith, personSmith), Samples.drain(extended.query(null, new TriplePattern(new Variable("s"), new Variable("p"), smith.getObject()))));

		Set<Triple> all = Samples.drain(extended.query(null, new TriplePattern(new Variable("s"), new Variable("p"), new Variable("o"))));
		assertTrue(all.contains(triple(UUC + "Course201", "http://purl.org/dc/elements/1.1/title", new Literal("CS 201"))));
		assertTrue(all.contains(triple(UUC + "Professor3", EDU + "teaches", new Resource(UUC + "Course201"))));
		assertTrue(all.contains(triple(UUC + "Student1001", EDU + "alsoAttends", new Resource(UUC + "Course201"))));
		// attends still counts three rows: the second link map over the same table reports those
		// rows only under alsoAttends.
		assertEquals(3, Samples.drain(extended.query(null, new TriplePattern(new Variable("s"), new Resource(EDU + "attends"), new Variable("o")))).size());

		Resource course = new Resource(UUC + "Course201");
		// The one attends row linking Student1001 to Course201 now comes back under both
		// properties, because both link maps read it.
		assertEquals(set(triple(UUC + "Student1001", EDU + "attends", course), triple(UUC + "Student1001", EDU + "alsoAttends", course)),
				Samples.drain(extended.query(null, new TriplePattern(new Resource(UUC + "Student1001"), new Variable("p"), course))));
	}

	@Test
	public void iteratorsKeepTheRawValueAndReadLinksAfterAnEmptyRow() throws Exception {
		// The first iterator gets a student query that matches no row (id 0) together with a link
		// result. The two attends triples must still come out, so an empty own-row result must not
		// end the iterator before the links are read.
		DatabaseMap university = Samples.parse("mapping.ttl").getDefaultDatabaseMap();
		DatabaseBridge bridge = DatabaseBridge.getDatabaseBridge(university.getDatabaseProperties());
		Resource student = new Resource(UUC + "Student1001");
		TriplePattern anything = new TriplePattern(student, new Variable("p"), new Variable("o"));
		// Pairs the attends link map with the SQL that fetches the course column for student 1001.
		LinkTableResult attends = new LinkTableResult(university.getAllLinkTableMaps().get("attends"), "SELECT course FROM attends WHERE student = 1001");
		assertEquals(set(triple(student.toString(), EDU + "attends", new Resource(UUC + "Course101")),
				triple(student.toString(), EDU + "attends", new Resource(UUC + "Course201"))),
				Samples.drain(new PredicateObjectTripleIterator(anything, university.getAllTableMaps().get("student"),
						"SELECT semester FROM student WHERE id = 0", Arrays.asList(attends), bridge)));

		// The pattern mailto:%%email%% is filled with a value containing a dollar sign and a
		// backslash. The expected resource keeps both unchanged, so the raw value must be inserted
		// literally rather than read as a regex replacement. Because of the URI pattern, the
		// object is a Resource rather than a Literal.
		TriplePattern mbox = new TriplePattern(student, new Resource(FOAF + "mbox"), new Variable("o"));
		assertEquals(set(triple(student.toString(), FOAF + "mbox", new Resource("mailto:a$1\\b@university.example"))),
				Samples.drain(new ObjectTripleIterator(mbox, "mailto:%%email%%", "SELECT 'a$1\\\\b@university.example'", bridge)));
	}
}

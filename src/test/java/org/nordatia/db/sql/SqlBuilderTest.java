/*
 * Checks the exact SQL text of the select, insert, update and delete builders. It also checks the
 * order TopologicalSorter gives statements from their table dependencies, and the parsing and
 * filling of %%name%% URI patterns. Expected strings are compared character for character, so a
 * change to spacing or line breaks in a builder breaks these tests.
 */
package org.nordatia.db.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.nordatia.core.query.util.InstanceUriGenerator;
import org.nordatia.db.sql.query.JoinCondition;
import org.nordatia.db.sql.query.NotNullCondition;
import org.nordatia.db.sql.query.SelectQuery;
import org.nordatia.db.sql.query.ValueCondition;
import org.nordatia.db.sql.update.SQLDelete;
import org.nordatia.db.sql.update.SQLInsert;
import org.nordatia.db.sql.update.SQLStatement;
import org.nordatia.db.sql.update.SQLUpdate;
import org.nordatia.db.sql.update.TopologicalSorter;
import org.nordatia.util.InstanceUriParser;

/**
 * The SQL text builders, the statement order, and the URI pattern helpers they are fed from.
 */
public class SqlBuilderTest {

	@Test
	public void selectQueryJoinsAndAndOrConditions() {
		SelectQuery query = new SelectQuery();
		query.addSelectAttribute("person", "T", "firstname");
		query.addFromTable("person", "T");
		// The same AND condition added twice appears once in the text. The two OR conditions share
		// one parenthesis, and the quote in O'Hara is doubled.
		query.addWhereAndCondition(new ValueCondition("T", "lastname", "O'Hara"));
		query.addWhereAndCondition(new ValueCondition("T", "lastname", "O'Hara"));
		query.addWhereOrCondition(new NotNullCondition("T", "firstname"));
		query.addWhereOrCondition(new NotNullCondition("T", "email"));
		assertEquals("SELECT T.firstname\nFROM person AS T\n\n"
				+ "WHERE (T.lastname = 'O''Hara') AND (T.firstname IS NOT NULL OR T.email IS NOT NULL);", query.getQuery());

		SelectQuery joined = new SelectQuery();
		joined.addSelectAttribute("student", "S", "semester");
		// Each JoinCondition becomes a LEFT JOIN pair in the FROM clause, with pairs separated by
		// commas. The list handed in must still hold both entries afterwards.
		List<JoinCondition> joins = new ArrayList<JoinCondition>(Arrays.asList(
				new JoinCondition("student", "S", "id", "person", "P", "id"), new JoinCondition("course", "C", "nr", "attends", "A", "course")));
		joined.addLeftJoinCondition(joins);
		assertEquals(2, joins.size());
		assertEquals("SELECT S.semester\nFROM \nstudent S LEFT JOIN person P ON S.id = P.id, "
				+ "course C LEFT JOIN attends A ON C.nr = A.course\n;", joined.getQuery());
	}

	@Test
	public void updateStatementsQuoteValues() {
		SQLInsert insert = new SQLInsert();
		insert.setTableName("person");
		insert.addAttribteValue("lastname", "O'Hara");
		assertEquals("INSERT INTO person (lastname) VALUES ('O''Hara');", insert.getStatement());
		// Setting lastname again replaces its value rather than adding a column. null is written
		// as an unquoted NULL, and backslashes are doubled.
		insert.addAttribteValue("lastname", null);
		assertEquals("INSERT INTO person (lastname) VALUES (NULL);", insert.getStatement());
		insert.addAttribteValue("lastname", "C:\\new\\");
		assertEquals("INSERT INTO person (lastname) VALUES ('C:\\\\new\\\\');", insert.getStatement());

		SQLUpdate update = new SQLUpdate();
		update.setTableName("person");
		update.addAttribteValue("firstname", null);
		// Condition values are quoted and escaped the same way as set values.
		update.setConditions(Collections.singletonMap("id", "1'"));
		assertEquals("UPDATE person SET firstname=NULL WHERE id='1''';", update.getStatement());

		SQLDelete delete = new SQLDelete();
		delete.setTableName("person");
		// Each quote inside the value is doubled, so the whole value stays within one string
		// literal.
		delete.addAttribteValue("id", "1' OR '1'='1");
		assertEquals("DELETE FROM person WHERE id='1'' OR ''1''=''1';", delete.getStatement());
	}

	// a cycle that kept re-adding its tables would hang here
	@Test(timeout = 10000)
	public void insertsRunAfterAndDeletesBeforeWhatTheyDependOn() {
		// Dependencies name the tables a statement's table refers to: teaches needs professor and
		// course, and professor needs person.
		SQLStatement link = statement("teaches", "professor", "course");
		SQLStatement child = statement("professor", "person");
		SQLStatement parent = statement("person");
		SQLStatement course = statement("course");
		List<SQLStatement> statements = Arrays.asList(link, child, parent, course);

		// With true, referenced tables come first, as inserts need; with false the order runs the
		// other way, as deletes need.
		List<SQLStatement> inserts = TopologicalSorter.sortStatements(statements, true);
		assertEquals(4, inserts.size());
		assertTrue(inserts.indexOf(parent) < inserts.indexOf(child) && inserts.indexOf(child) < inserts.indexOf(link));
		assertTrue(inserts.indexOf(course) < inserts.indexOf(link));
		List<SQLStatement> deletes = TopologicalSorter.sortStatements(statements, false);
		assertTrue(deletes.indexOf(link) < deletes.indexOf(child) && deletes.indexOf(child) < deletes.indexOf(parent));
		assertTrue(deletes.indexOf(link) < deletes.indexOf(course));

		// A table that also depends on itself is still placed after person, rather than being held
		// back by its own reference.
		SQLStatement mentor = statement("tutor", "tutor", "person");
		assertEquals(Arrays.asList(parent, mentor), TopologicalSorter.sortStatements(Arrays.asList(mentor, parent), true));
		// room and professor depend on each other; both are still returned, in either order.
		SQLStatement room = statement("room", "professor");
		SQLStatement office = statement("professor", "room");
		assertEquals(new HashSet<SQLStatement>(Arrays.asList(room, office)),
				new HashSet<SQLStatement>(TopologicalSorter.sortStatements(Arrays.asList(room, office), true)));
		// With that cycle mixed in, all four statements still come out, and teaches, which depends
		// on professor, is last.
		List<SQLStatement> cycle = TopologicalSorter.sortStatements(Arrays.asList(link, room, office, course), true);
		assertEquals(4, cycle.size());
		assertEquals(link, cycle.get(3));
	}

	/**
	 * A delete serves only as a carrier for a table name and a dependency list.
	 */
	private static SQLStatement statement(String table, String... dependencies) {
		SQLStatement statement = new SQLDelete();
		statement.setTableName(table);
		statement.setDependencies(Arrays.asList(dependencies));
		return statement;
	}

	@Test
	public void uriPatternsAreParsedAndFilled() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "7");
		expected.put("b", "x/y");
		// Each %%name%% captures up to the next fixed text, so b takes x/y including its slash.
		assertEquals(expected, InstanceUriParser.parse("urn:t/%%a%%-%%b%%", "urn:t/7-x/y"));
		// A pattern without placeholders gives null, not an empty map.
		assertNull(InstanceUriParser.parse("urn:t/fixed", "urn:t/fixed"));
		Map<String, String> slashes = new HashMap<String, String>();
		slashes.put("a", "Person");
		slashes.put("b", "7");
		assertEquals(slashes, InstanceUriParser.parse("http://h/%%a%%/%%b%%", "http://h/Person/7"));
		try {
			// A URI that doesn't fit the pattern throws IllegalArgumentException.
			InstanceUriParser.parse("http://h/Course%%nr%%", "http://h/Person101");
			fail("a URI of another pattern has no key");
		} catch (IllegalArgumentException expectedFailure) {
		}

		// generate fills the placeholders it has values for and leaves %%c%% as it stands.
		assertEquals("urn:t/7-x/y/%%c%%", InstanceUriGenerator.generate("urn:t/%%a%%-%%b%%/%%c%%", expected));
	}
}

/*
 * Checks that the R3M parser turns sample Turtle mappings, loaded through Samples, into the
 * expected vocabulary objects. It covers database connection properties, table maps with URI
 * patterns and ontology classes, parent tables and dependencies, and attribute flags such as
 * not-null, default and mandatory. It also covers link tables, foreign keys and lookup of a table
 * map by instance URI. The first three tests read sample files, while the last builds table maps
 * by hand so that insertion order can be controlled.
 */
package org.nordatia.r3m.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.nordatia.Samples;
import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;

public class R3MParserTest {

	@Test
	public void parsesTheUniversityMapping() throws Exception {
		Mapping mapping = Samples.parse("mapping.ttl");
		DatabaseMap databaseMap = mapping.getDefaultDatabaseMap();
		// The default database map must be the very instance registered under the mapping's
		// database URI, not an equal copy.
		assertSame(databaseMap, mapping.getDatabaseMap("http://localhost/mapping/university#database"));
		assertEquals("jdbc:mariadb://localhost:3306/university", databaseMap.getDatabaseProperties().getProperty("jdbcUrl"));
		assertEquals("org.mariadb.jdbc.Driver", databaseMap.getDatabaseProperties().getProperty("jdbcDriver"));
		assertEquals("nordatia", databaseMap.getDatabaseProperties().getProperty("user"));
		assertEquals("nordatia", databaseMap.getDatabaseProperties().getProperty("password"));

		TableMap person = databaseMap.getAllTableMaps().get("person");
		TableMap student = databaseMap.getAllTableMaps().get("student");
		assertEquals("http://localhost/uuc/Student%%id%%", student.getUriPattern());
		assertEquals("http://nordatia.org/edu#Student", student.getOntologyClass());
		// Student inherits from person, and that parent shows up as its only dependency on the
		// next line.
		assertSame(person, student.getParentTable());
		assertEquals(Arrays.asList("person"), student.getDependencies());
		assertEquals("id", person.getPrimaryKeys().iterator().next().getAttributeName());

		// Lookup goes by ontology property, not by column: the given_name property is mapped onto
		// the lastname column.
		AttributeMap lastname = person.getAttributeMapByPropertyName(Samples.FOAF + "given_name");
		assertEquals("lastname", lastname.getAttributeName());
		assertTrue(lastname.isNotNull());

		LinkTableMap attends = databaseMap.getLinkTableMapByPropertyName(Samples.EDU + "attends");
		assertEquals("attends", attends.getTableName());
		assertSame(student, attends.getSubjectAttribute().getForeignKeyTableMap());
		// A link table depends on both its subject and object tables, and the two are compared as
		// sets because their order is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList("student", "course")), new HashSet<String>(attends.getDependencies()));
		// The same link table must be found by its subject alone and by the subject and object
		// pair.
		assertEquals(Arrays.asList(attends), databaseMap.getLinkTableMapsBySubject(student));
		assertEquals(Arrays.asList(attends),
				databaseMap.getLinkTableMapsBySubjectObject(student, databaseMap.getAllTableMaps().get("course")));
	}

	@Test
	public void mandatoryIsNotNullWithoutDefault() throws Exception {
		DatabaseMap databaseMap = Samples.parse("mapping.ttl").getDefaultDatabaseMap();
		AttributeMap lastname = databaseMap.getAllTableMaps().get("person").getAttributeMapByAttributeName("lastname");
		TableMap student = databaseMap.getAllTableMaps().get("student");
		AttributeMap semester = student.getAttributeMapByAttributeName("semester");

		// Lastname is not-null with no default, so it is mandatory and is the only mandatory
		// attribute of person.
		assertTrue(lastname.isMandatory());
		assertEquals(Arrays.asList(lastname), databaseMap.getAllTableMaps().get("person").getMandatoryAttributeMaps());
		// Semester is not-null but has the default "1", so it is not mandatory, and student is
		// left with no mandatory attributes.
		assertTrue(semester.isNotNull() && semester.isDefault());
		assertEquals("1", semester.getDefaultValue());
		assertFalse(semester.isMandatory());
		assertTrue(student.getMandatoryAttributeMaps().isEmpty());
		assertEquals(Arrays.asList(semester), student.getDefaults());
	}

	@Test
	public void foreignKeyTakesTheReferencedUriPattern() throws Exception {
		TableMap product = Samples.parse("bsbm.ttl").getDefaultDatabaseMap().getAllTableMaps().get("product");
		AttributeMap producer = product.getAttributeMapByAttributeName("producer");
		// The producer foreign key carries the URI pattern of the referenced Producer table, while
		// a plain column such as label has no pattern.
		assertTrue(producer.isForeignKey());
		assertEquals("http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/Producer%%nr%%", producer.getUriPattern());
		assertNull(product.getAttributeMapByAttributeName("label").getUriPattern());
	}

	@Test
	public void tableMapByUriTakesTheLongestFixedText() throws Exception {
		TableMap product = tableMap("urn:x/Product%%nr%%");
		TableMap feature = tableMap("urn:x/ProductFeature%%nr%%");
		// Both insertion orders are tried so the lookup cannot depend on which table map was added
		// first.
		for (TableMap[] order : new TableMap[][] { { product, feature }, { feature, product } }) {
			DatabaseMap databaseMap = new DatabaseMap(null);
			databaseMap.addTableMap(order[0]);
			databaseMap.addTableMap(order[1]);
			// "urn:x/ProductFeature5" fits both patterns, since Product% would take "Feature5".
			// The pattern with the longer fixed text, "urn:x/ProductFeature", wins.
			assertSame(feature, databaseMap.getTableMapByUri("urn:x/ProductFeature5"));
			assertSame(product, databaseMap.getTableMapByUri("urn:x/Product5"));
			// With nothing after the fixed text, there is no value for the placeholder, so no
			// table map matches.
			assertNull(databaseMap.getTableMapByUri("urn:x/Product"));
		}
	}

	/**
	 * The pattern doubles as the table name so that the two helper-built maps get distinct names.
	 */
	private static TableMap tableMap(String uriPattern) {
		TableMap tableMap = new TableMap();
		tableMap.setTableName(uriPattern);
		tableMap.setUriPattern(uriPattern);
		return tableMap;
	}
}

/*
 * Checks the database bridge. Two cores built from different mappings each answer from their own
 * database, and a tuple lookup keeps an empty match apart from a failed query.
 */
package org.nordatia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Samples;
import org.nordatia.Triple;
import org.nordatia.TriplePattern;
import org.nordatia.Variable;
import org.nordatia.core.NordaTiaCore;
import org.nordatia.r3m.parser.Mapping;

/**
 * The bridge to each sample database.
 */
public class DatabaseBridgeTest {

	@Test
	public void twoMappingsQueryTheirOwnDatabases() throws Exception {
		// Both cores exist side by side; each query must still reach the database named in its own
		// mapping.
		NordaTiaCore bsbm = new NordaTiaCore(Samples.parse("bsbm.ttl"));
		NordaTiaCore university = new NordaTiaCore(Samples.parse("mapping.ttl"));
		Resource reviewer = new Resource("http://www4.wiwiss.fu-berlin.de/bizer/bsbm/v01/instances/Reviewer1");
		Resource student = new Resource(Samples.UUC + "Student1");
		Resource name = new Resource(Samples.FOAF + "name");
		Resource givenName = new Resource(Samples.FOAF + "given_name");
		assertEquals(Collections.singleton(new Triple(reviewer, name, new Literal("Ann Reviewer"))),
				Samples.drain(bsbm.query(null, new TriplePattern(reviewer, name, new Variable("o")))));
		assertEquals(Collections.singleton(new Triple(student, givenName, new Literal("Smith"))),
				Samples.drain(university.query(null, new TriplePattern(student, givenName, new Variable("o")))));
	}

	@Test
	public void failedLookupIsToldFromAMissingRow() throws Exception {
		Mapping mapping = Samples.parse("mapping.ttl");
		DatabaseBridge bridge = DatabaseBridge.getDatabaseBridge(mapping.getDefaultDatabaseMap().getDatabaseProperties());
		// A missing row gives an empty map, while a column the table lacks gives null, so callers
		// can tell the two cases apart.
		assertEquals(Collections.emptyMap(), bridge.getTupleAttributesValues("person", Collections.singletonMap("id", "99")));
		assertNull(bridge.getTupleAttributesValues("person", Collections.singletonMap("no_such_column", "1")));
	}
}

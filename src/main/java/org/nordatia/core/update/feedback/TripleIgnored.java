package org.nordatia.core.update.feedback;

import org.nordatia.Triple;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;

/**
 * A triple that changes nothing, as the row already holds it or does not hold it.
 */
public class TripleIgnored extends AbstractFeedback {

	/**
	 * Carries exactly one triple, which toRDF returns. The database map is not stored.
	 */
	public TripleIgnored(DatabaseMap databaseMap, TableMap tableMap, Triple triple) {
		super(tableMap, triple);
	}

	@Override
	public String toString() {
		return "Triple " + triple() + " ignored in table " + tableName();
	}
}

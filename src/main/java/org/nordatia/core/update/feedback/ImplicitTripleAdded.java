package org.nordatia.core.update.feedback;

import org.nordatia.Triple;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;

/**
 * A triple taken from a column's default value rather than given.
 */
public class ImplicitTripleAdded extends AbstractFeedback {

	/**
	 * The database map is accepted but not stored. Only the table map and the triple are kept.
	 */
	public ImplicitTripleAdded(DatabaseMap databaseMap, TableMap tableMap, Triple triple) {
		super(tableMap, triple);
	}

	@Override
	public String toString() {
		return "Triple " + triple() + " added implicitly from a default of table " + tableName();
	}
}

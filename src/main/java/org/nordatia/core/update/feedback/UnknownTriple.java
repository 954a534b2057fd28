package org.nordatia.core.update.feedback;

import org.nordatia.Triple;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;

/**
 * A triple whose predicate neither the table, its parents nor a link table maps.
 */
public class UnknownTriple extends AbstractFeedback {

	/**
	 * Reports one triple against the table map that did not map it. The database map is not
	 * stored.
	 */
	public UnknownTriple(DatabaseMap databaseMap, TableMap tableMap, Triple triple) {
		super(tableMap, triple);
	}

	@Override
	public String toString() {
		return "Triple " + triple() + " is not mapped by table " + tableName();
	}
}

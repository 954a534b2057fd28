package org.nordatia.core.update.feedback;

import org.nordatia.Triple;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.nordatia.util.Utils;

/**
 * A delete refused because it would clear mandatory columns; the triples are those values.
 */
public class DeleteFailed extends AbstractFeedback {

	/**
	 * The database map is not kept. The triples are added later through addTriple, one for each
	 * mandatory value.
	 */
	public DeleteFailed(DatabaseMap databaseMap, TableMap tableMap) {
		super(tableMap, null);
	}

	public void addTriple(Triple triple) {
		triples.add(triple);
	}

	@Override
	public String toString() {
		return "Delete failed in table " + tableName() + ", mandatory triples: " + Utils.printCollection(triples);
	}
}

package org.nordatia.core.update.feedback;

import java.util.ArrayList;
import java.util.List;

import org.nordatia.TriplePattern;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.nordatia.util.Utils;

/**
 * A new row lacks values for NotNull columns without a default; the patterns tell which triples
 * are missing. They hold variables, so toRDF gives no triple.
 */
public class MandatoryTriplesMissing extends AbstractFeedback {

	private List<TriplePattern> patterns = new ArrayList<TriplePattern>();

	/**
	 * Starts with no triple and no pattern. Callers add one pattern for each missing column
	 * through addTriplePattern.
	 */
	public MandatoryTriplesMissing(DatabaseMap databaseMap, TableMap tableMap) {
		super(tableMap, null);
	}

	/**
	 * Patterns keep their insertion order, and duplicates are not merged.
	 */
	public void addTriplePattern(TriplePattern pattern) {
		patterns.add(pattern);
	}

	@Override
	public String toString() {
		return "Mandatory triples missing for table " + tableName() + ": " + Utils.printCollection(patterns);
	}
}

package org.nordatia.core.update.feedback;

import org.nordatia.Triple;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;

/**
 * An inserted triple whose value differs from the one the row already holds; it is not written.
 */
public class DuplicateValue extends AbstractFeedback {

	private String value;
	private String dbValue;

	/**
	 * value is what the triple gives and dbValue is what the row holds. Both are used only in
	 * toString.
	 */
	public DuplicateValue(DatabaseMap databaseMap, TableMap tableMap, Triple triple, String value, String dbValue) {
		super(tableMap, triple);
		this.value = value;
		this.dbValue = dbValue;
	}

	@Override
	public String toString() {
		return "Duplicate value in table " + tableName() + " for triple " + triple() + ": the triple gives '"
				+ value + "', the database holds '" + dbValue + "'";
	}
}

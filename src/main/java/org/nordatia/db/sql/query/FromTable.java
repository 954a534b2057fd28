package org.nordatia.db.sql.query;

/**
 * A table and the alias it takes in a FROM clause.
 */
public class FromTable {

	private String table;
	private String alias;

	/**
	 * Both values are kept as given, with no check for null.
	 */
	public FromTable(String table, String alias) {
		this.table = table;
		this.alias = alias;
	}

	public String getTable() {
		return table;
	}

	public String getAlias() {
		return alias;
	}
}

/*
 * Immutable record of one selected column: a variable name, table, alias and attribute.
 * SelectClause renders only alias and attribute, while toString shows all four, for example
 * v->person#p.name.
 */
package org.nordatia.db.sql.query;

public class SelectCondition {
	
	private String variable;
	private String table;
	private String alias;
	private String attribute;
	
	public SelectCondition(String variable, String table, String alias, String attribute) {
		this.variable = variable;
		this.table = table;
		this.alias = alias;
		this.attribute = attribute;
	}
	
	public String getAlias() {
		return alias;
	}

	public String getTable() {
		return table;
	}

	public String getAttribute() {
		return attribute;
	}
	
	public String getVariable() {
		return variable;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(variable).append("->");
		result.append(table).append("#").append(alias);
		result.append(".").append(attribute);
		return result.toString();
	}
}

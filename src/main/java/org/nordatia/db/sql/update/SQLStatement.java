/*
 * Holds a table name, an attribute-to-value map and the names of tables a statement depends on;
 * subclasses render this state as SQL when getStatement is called, and TopologicalSorter orders
 * statements by the table and dependency names.
 */
package org.nordatia.db.sql.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SQLStatement {

	private String tableName;
	/**
	 * Table names this table refers to; TopologicalSorter places their statements on the other
	 * side of this table's.
	 */
	private List<String> dependencies = new ArrayList<String>();
	private Map<String, String> attributeValueMap = new HashMap<String, String>();

	public abstract String getStatement();

	public List<String> getDependencies() {
		return dependencies;
	}
	
	public void setDependencies(List<String> dependencies) {
		this.dependencies = dependencies;
	}
	
	public boolean hasDependencies() {
		return dependencies.size() > 0;
	}
	
	protected String getTableName() {
		return tableName;
	}

	/**
	 * Returns the live map, so changes made through it show in the next getStatement.
	 */
	protected Map<String, String> getAttributeValueMap() {
		return attributeValueMap;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	/**
	 * Putting the same attribute again replaces its earlier value.
	 */
	public void addAttribteValue(String attribute, String value) {
		attributeValueMap.put(attribute, value);
	}
	
	public void setAttributeValueMap(Map<String, String> attributeValueMap) {
		this.attributeValueMap = attributeValueMap;
	}

	// Doubles backslashes and single quotes so a value cannot end its SQL string literal and is
	// stored as it is; null stays null.
	public static String escapeValue(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

}

/*
 * Builds an UPDATE whose SET list comes from the inherited map and whose WHERE clause ANDs the
 * separate conditions map, e.g. {name=Bob's} with {id=7} gives UPDATE t SET name='Bob''s' WHERE
 * id='7';.
 */
package org.nordatia.db.sql.update;

import java.util.HashMap;
import java.util.Map;

public class SQLUpdate extends SQLStatement {

	/**
	 * Written unquoted so a null value becomes SQL NULL rather than a string.
	 */
	private static final String NULL = "NULL";

	private Map<String, String> conditions = new HashMap<String, String>();
	
	public void setConditions(Map<String, String> conditions) {
		this.conditions = conditions;
	}

	public String getStatement() {
		StringBuilder result = new StringBuilder("UPDATE ");
		result.append(getTableName()).append(" SET ");
		for (String attribute : getAttributeValueMap().keySet()) {
			String value = getAttributeValueMap().get(attribute);
			if (value == null) {
				value = NULL;
			} else {
				value = "'" + escapeValue(value) + "'";
			}
			result.append(attribute).append("=").append(value).append(", ");
		}
		int index = result.lastIndexOf(", ");
		// Trims only when a separator was appended, so an empty map does not throw.
		if (index != -1) {
			result.delete(index, result.length());
		}
		result.append(" WHERE ");
		for (String attribute : conditions.keySet()) {
			result.append(attribute).append("='").append(escapeValue(conditions.get(attribute))).append("' AND ");
		}
		index = result.lastIndexOf(" AND ");
		if (index != -1) {
			result.delete(index, result.length());
		}
		result.append(";");
		return result.toString();
	}

}

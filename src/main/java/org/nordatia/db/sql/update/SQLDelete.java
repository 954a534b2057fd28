/*
 * Builds a DELETE whose WHERE clause ANDs together one attribute='escaped value' test per map
 * entry.
 */
package org.nordatia.db.sql.update;

public class SQLDelete extends SQLStatement {

	public String getStatement() {
		StringBuilder result = new StringBuilder("DELETE FROM ");
		result.append(getTableName()).append(" WHERE ");
		for (String key : getAttributeValueMap().keySet()) {
			result.append(key).append("='").append(escapeValue(getAttributeValueMap().get(key))).append("' AND ");
		}
		// Needs at least one entry, or the index is -1.
		int index = result.lastIndexOf(" AND ");
		result.delete(index, result.length());
		result.append(";");
		return result.toString();
	}
	
}

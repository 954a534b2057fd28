/*
 * Builds an INSERT whose column list and VALUES list are filled in the same map loop, so each
 * column lines up with its value; a null value becomes unquoted NULL.
 */
package org.nordatia.db.sql.update;

public class SQLInsert extends SQLStatement {

	public String getStatement() {
		StringBuilder attributes = new StringBuilder();
		StringBuilder values = new StringBuilder();
		
		attributes.append("INSERT INTO ").append(getTableName()).append(" (");
		values.append(" VALUES (");
		
		for (String key : getAttributeValueMap().keySet() ) {
			attributes.append(key).append(",");
			String value = getAttributeValueMap().get(key);
			values.append(value == null ? "NULL" : "'" + escapeValue(value) + "'").append(",");
		}
		
		int attributesLen = attributes.length();
		// Turns the trailing comma into a closing parenthesis, e.g. {a=x} gives INSERT INTO t (a)
		// VALUES ('x');.
		attributes.replace(attributesLen - 1, attributesLen, ")");
		
		int valuesLen = values.length();
		values.replace(valuesLen - 1, valuesLen, ");");
		
		return attributes.append(values).toString();
	}
	
}

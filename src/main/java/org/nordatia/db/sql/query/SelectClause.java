/*
 * Collects selected columns in the order they were added and renders them as SELECT
 * alias.attribute, .... The variable and table stored with each column are not used in the text.
 */
package org.nordatia.db.sql.query;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SelectClause {

	private static final Logger log = LoggerFactory.getLogger(SelectClause.class);
	
	private List<SelectCondition> attributes = new ArrayList<SelectCondition>();

	public SelectClause() {
	}

	public void add(String variable, String table, String alias, String attribute) {
		log.debug("Adding attribute "+alias+"."+attribute+" to select clause");
		// Duplicates are kept, so the same column can be listed twice.
		attributes.add(new SelectCondition(variable, table, alias, attribute));
	}

	public String getSelect() {
		StringBuilder selectBuilder = new StringBuilder("SELECT ");
		for (SelectCondition attribute : attributes) {
			selectBuilder.append(attribute.getAlias()).append(".");
			selectBuilder.append(attribute.getAttribute());
			selectBuilder.append(", ");
		}
		// With no columns, the result is "SELECT " alone.
		int lastIndex = selectBuilder.lastIndexOf(", ");
		if (lastIndex > 0) {
			selectBuilder.delete(lastIndex, selectBuilder.length());
		}
		return selectBuilder.toString();
	}
	
	
}

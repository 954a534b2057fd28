/*
 * Names one aliased column to select. SelectQuery turns it into a SelectCondition with a null
 * variable and table, and toString gives alias.attribute.
 */
package org.nordatia.db.sql.query;

public class SelectVariable {

	private String alias;
	private String attribute;

	public SelectVariable(String alias, String attribute) {
		this.alias = alias;
		this.attribute = attribute;
	}

	public String getAlias() {
		return alias;
	}

	public String getAttribute() {
		return attribute;
	}
	
	@Override
	public String toString() {
		return this.alias+"."+this.attribute;
	}
	

}

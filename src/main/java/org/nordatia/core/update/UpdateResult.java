/*
 * Holds the outcome of one translate call: the SQL statements and four feedback lists, graded
 * fatal, error, warning and info. The lists are stored and returned as given, so callers hold the
 * same lists the handler filled.
 */
package org.nordatia.core.update;

import java.util.List;

import org.nordatia.db.sql.update.SQLStatement;
import org.nordatia.feedback.IFeedback;

public class UpdateResult {
	
	private List<SQLStatement> sqlStatements;
	private List<IFeedback> fatals;
	private List<IFeedback> errors;
	private List<IFeedback> warnings;
	/**
	 * For inserts, these include triples that were ignored and default triples that were added
	 * implicitly.
	 */
	private List<IFeedback> infos;
	
	public UpdateResult(List<SQLStatement> sqlStatements, List<IFeedback> fatals, List<IFeedback> errors, List<IFeedback> warnings, List<IFeedback> infos) {
		this.sqlStatements = sqlStatements;
		this.fatals = fatals;
		this.errors = errors;
		this.warnings = warnings;
		this.infos = infos;
	}
	
	public List<SQLStatement> getSqlStatements() {
		return sqlStatements;
	}
	
	public List<IFeedback> getFatals() {
		return this.fatals;
	}
	
	public List<IFeedback> getErrors() {
		return this.errors;
	}
	
	public List<IFeedback> getWarnings() {
		return this.warnings;
	}
	
	public List<IFeedback> getInfos() {
		return this.infos;
	}
}

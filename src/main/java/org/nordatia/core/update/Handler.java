/*
 * Base for the update handlers: it holds the database mapping, the bridge used to read existing
 * rows, the list of generated SQL statements, and four feedback lists (fatals, errors, warnings,
 * infos) that subclasses fill while translating triples. It also supplies row lookup by subject
 * URI across parent tables and the reduction of parsed URI values to primary-key columns.
 */
package org.nordatia.core.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nordatia.ISubject;
import org.nordatia.Triple;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.db.Tuple;
import org.nordatia.db.sql.update.SQLStatement;
import org.nordatia.feedback.IFeedback;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.nordatia.util.InstanceUriParser;

public abstract class Handler {

	private DatabaseBridge databaseBridge;
	
	protected DatabaseMap databaseMap;
	
	/**
	 * Filled by subclasses and never reset here, so one instance accumulates statements and
	 * feedback over all its translate calls; the getters hand out these same lists.
	 */
	protected List<SQLStatement> sqlStatements = new ArrayList<SQLStatement>();
	protected List<IFeedback> fatals = new ArrayList<IFeedback>();
	protected List<IFeedback> errors = new ArrayList<IFeedback>();
	protected List<IFeedback> warnings = new ArrayList<IFeedback>();
	protected List<IFeedback> infos = new ArrayList<IFeedback>();
	
	public abstract List<SQLStatement> translate(Set<Triple> triples);
	
	public DatabaseBridge getDatabaseBridge() {
		return databaseBridge;
	}

	public void setDatabaseBridge(DatabaseBridge databaseBridge) {
		this.databaseBridge = databaseBridge;
	}
	
	/**
	 * Reads the subject's row, using as lookup criteria the values the URI pattern extracts from
	 * the subject URI, then repeats this for each parent table with the same pattern and links the
	 * results through setParentTuple. When a table has a parent and its own row is missing, an
	 * empty-flagged Tuple keeps the chain so it can still carry the parent's row.
	 */
	public Tuple getTuple(TableMap tableMap, String uriPattern, ISubject subject) {
		Tuple result = databaseBridge.getTuple(tableMap.getTableName(), InstanceUriParser.parse(uriPattern, subject.toString()));
		if (tableMap.getParentTable() != null) {
			
			if (result == null) {
				result = new Tuple();
				result.setEmpty(true);
			}
			
			result.setParentTuple(getTuple(tableMap.getParentTable(), uriPattern, subject));
		}
		
		return result;
	}
	
	public Tuple getTuple(String tableName, Map<String, String> attributeValueMap) {
		return databaseBridge.getTuple(tableName, attributeValueMap);
	}

	/**
	 * Keeps only the entries whose attribute is a primary key of tableMap, with values copied
	 * unchanged; an empty input, or one with no key attributes, yields an empty map.
	 */
	protected Map<String, String> reduceToPrimaryKeys(TableMap tableMap, Map<String, String> attributeValueMap) {
		Map <String, String> results = new HashMap<String, String>();
		
		for (String attribute : attributeValueMap.keySet()) {
			if (tableMap.hasPrimaryKey(attribute)) {
				results.put(attribute, attributeValueMap.get(attribute));
			}
		}
		
		return results;
	}

	public boolean hasFatals() {
		return fatals.size() > 0;
	}
	
	public List<IFeedback> getFatals() {
		return fatals;
	}
	
	public boolean hasErrors() {
		return errors.size() > 0;
	}
	
	public List<IFeedback> getErrors() {
		return errors;
	}
	
	public boolean hasWarnings() {
		return warnings.size() > 0;
	}
	
	public List<IFeedback> getWarnings() {
		return warnings;
	}
	
	public boolean hasInformations() {
		return infos.size() > 0;
	}
	
	public List<IFeedback> getInformations() {
		return infos;
	}
}

package org.nordatia.core.query.iterator;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nordatia.IObject;
import org.nordatia.ISubject;
import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Triple;
import org.nordatia.core.query.exception.QueryException;
import org.nordatia.core.query.util.InstanceUriGenerator;
import org.nordatia.core.query.util.LinkTableResult;
import org.nordatia.core.query.util.TableMapResult;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Yields every attribute of every row as a triple whose predicate is the attribute's ontology
 * property, then one triple per link-table row. Column 1 is the subject key; columns 2..n are
 * attributes.
 */
public class SubjectPredicateObjectTripleIterator extends AbstractTripleIterator {
	private static final Logger log = LoggerFactory.getLogger(SubjectPredicateObjectTripleIterator.class);
	
	private DatabaseBridge databaseBridge = null;
	private List<TableMapResult> tableMapResults = null;
	private List<LinkTableResult> linkTableMapResults = null;
	private int tableMapResultIndex = 0;
	private int linkTableMapResultIndex = 0;
	private ResultSet currentResultSet = null;
	private ResultSetMetaData currentMetadata = null;
	private TableMap currentTableMap = null;
	private LinkTableMap currentLinkTableMap = null;
	/**
	 * Column 1 holds the key, so attributes start at 2. The value is reset to 2 on every new row.
	 */
	private int currentColumn = 2;
	private int numberOfColumns;
	/**
	 * The subject is built once per row and reused for each of that row's column triples.
	 */
	private ISubject currentSubject = null;
	
	public SubjectPredicateObjectTripleIterator(List<TableMapResult> tableMapResults, List<LinkTableResult> linkTableMapResults, DatabaseBridge databaseBridge) {
		this.tableMapResults = tableMapResults;
		this.linkTableMapResults = linkTableMapResults;
		this.databaseBridge = databaseBridge;
		
		current = generateNext();
		if (current != null) next = true;
	}

	@Override
	protected Triple generateNext() {
		log.debug("Generating next triple");
		
		Triple triple = null;
		
		// The index reaches size + 1 only after exhaustion, so the <= test ends TableMap reading
		// for good while still allowing the pass that discovers the last set is empty.
		if (tableMapResults.size() > 0 && tableMapResultIndex <= tableMapResults.size()) triple = generateTripleFromTableMapResult();
		if (triple == null && linkTableMapResults.size() > 0 && linkTableMapResultIndex <= linkTableMapResults.size()) triple = generateTripleFromLinkTableMapResult();
		
		if (triple == null) next = false;
		
		return triple;
	}
	
	private Triple generateTripleFromTableMapResult() {
		log.debug("Generating next triple from TableMap results");
		
		Triple triple = null;
		
		try {
			if (currentResultSet == null || currentTableMap == null) {
				if (!initTableMapResults()) return null;
			}
			
			while (triple == null) {
				// jump out of the column loop if no more columns
				// or if the result set is before the first row (a new result set), we are guaranteed that there is at least one row
				if (currentColumn <= numberOfColumns && !currentResultSet.isBeforeFirst()) {
					// keep on going
				} else {
					// but if .. switch to next row
					currentColumn = 2;
					log.debug("Row exhausted in table: " + currentTableMap.getTableName());
					// .. if there is no next row, switch to the next table
					if (!currentResultSet.next()) {
						log.debug("Table exhausted: " + currentTableMap.getTableName());
						// .. try to switch to the next table
						if (!initTableMapResults()) {
							log.debug("All tables exhausted");
							break; // all tables done 
						} else continue;
					}
					// .. if there is finally a next row, generate the subject
					Map<String, String> pkMap = new HashMap<String, String>();
					pkMap.put(currentTableMap.getPrimaryKeys().iterator().next().getAttributeName(), currentResultSet.getString(1));
					currentSubject = new Resource(InstanceUriGenerator.generate(currentTableMap.getUriPattern(), pkMap));
					// a row of the key alone gives no triple
					if (currentColumn > numberOfColumns) continue;
				}
				// generate the next triple
				String attributeName = currentMetadata.getColumnName(currentColumn);
				// Attribute maps are looked up by column name. A column inherited from a parent
				// table is resolved through that parent map.
				AttributeMap currentAttributeMap = currentTableMap.getAttributeMapByAttributeName(attributeName);
				if (currentAttributeMap == null) {
					TableMap parentTableMap = currentTableMap.getParentTableMapWithAttributeMapByAttributeName(attributeName);
					currentAttributeMap = parentTableMap.getAttributeMapByAttributeName(attributeName);
				}
				String dbValue = currentResultSet.getString(currentColumn);
				if (dbValue == null) {
					log.debug("No triple generated for attribute " + attributeName + " because DB value is null");
					// The column is advanced before continue so a null value is skipped rather
					// than retried forever.
					currentColumn++;
					continue;
				}
				// object and what type it has depends on attribute type 
				IObject object = null;
				if (currentAttributeMap.isForeignKey()) {
					TableMap fkTableMap = currentAttributeMap.getForeignKeyTableMap();
					Map<String, String> fkMap = new HashMap<String, String>();
					fkMap.put(fkTableMap.getPrimaryKeys().iterator().next().getAttributeName(), dbValue);
					object = new Resource(InstanceUriGenerator.generate(fkTableMap.getUriPattern(), fkMap));
				} else if (currentAttributeMap.getUriPattern() != null) {
					// The placeholder %%attribute%% is substituted. A result containing a colon
					// becomes a Resource; otherwise it becomes a Literal.
					String objectValue = currentAttributeMap.getUriPattern().replace("%%" + currentAttributeMap.getAttributeName() + "%%", dbValue);
					if (objectValue.contains(":")) {  // objects are Resources if they contain a colon
						object = new Resource(objectValue);
					} else {
						object = new Literal(objectValue);
					}
				} else {
					object = new Literal(dbValue);
				}
				// The column is advanced before returning so the next call resumes at the
				// following attribute of the same row.
				currentColumn++;
				// triple subject
				triple = new Triple();
				triple.setSubject(currentSubject);
				// triple predicate is the ontology property of the attribute
				triple.setPredicate(new Resource( currentAttributeMap.getOntologyProperty() ));
				// triple object
				triple.setObject(object);	
			}
		} catch (SQLException ex) {
			log.error("Could not generate next triple: " + ex.getMessage());
			// The SQL error also ends iteration, thrown on to the caller.
			ex.printStackTrace();
			throw new QueryException("Could not generate next triple: " + ex.getMessage());
		}
		
		return triple;
	}
	
	private boolean initTableMapResults() throws SQLException {
		boolean result = false;
		if (currentResultSet != null) {
			try {
				currentResultSet.close();
			} catch (SQLException ex) {
				log.error(ex.getMessage());
			}
			currentResultSet = null;
		}
		while (currentResultSet == null) {
			if (tableMapResultIndex >= tableMapResults.size()) {
				tableMapResultIndex++;  // intentionally, so that can have the index as indicator of having exhausted the result set 
				break;
			}
			try {
				currentResultSet = databaseBridge.executeSqlQuery(
						tableMapResults.get(tableMapResultIndex).getSqlQuery()
					);
				// empty result sets are skipped; after probing for a first row the cursor is reset
				if (currentResultSet.next()) {
					// The cursor is rewound after the probe. This relies on a scrollable result
					// set; a forward-only one makes beforeFirst throw, and that query is then
					// skipped.
					currentResultSet.beforeFirst();
					currentMetadata = currentResultSet.getMetaData();
					// With only the key column, numberOfColumns is 1. Each row then gives its
					// subject and no triple, so nothing is emitted for that table.
					numberOfColumns = currentMetadata.getColumnCount();  // columns in pk map (1) plus columns in attribute maps (0-n)
					currentTableMap = tableMapResults.get(tableMapResultIndex).getTableMap();
					result = true;
				} else {
					// An empty result set is closed and dropped, and the loop moves to the next
					// query. This keeps the row-1 guarantee used in
					// generateTripleFromTableMapResult.
					currentResultSet.close();
					currentResultSet = null;
				}
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				currentResultSet = null;
			}
			tableMapResultIndex++;
		}
		return result;
	}
	
	private Triple generateTripleFromLinkTableMapResult() {
		log.debug("Generating next triple from LinkTableMap results");
		
		Triple triple = null;
		
		try {
			if (currentResultSet == null || currentLinkTableMap == null) {
				if (!initLinkTableMapResults()) return null;
			}
			
			while (triple == null) {
				if (currentResultSet.next()) {
					TableMap subjectTableMap = currentLinkTableMap.getSubjectAttribute().getForeignKeyTableMap();
					Map<String, String> pkMap = new HashMap<String, String>();
					pkMap.put(subjectTableMap.getPrimaryKeys().iterator().next().getAttributeName(), currentResultSet.getString(1));
					// triple object is set to TableMap resource
					TableMap objectTableMap = currentLinkTableMap.getObjectAttribute().getForeignKeyTableMap();
					Map<String, String> fkMap = new HashMap<String, String>();
					fkMap.put(objectTableMap.getPrimaryKeys().iterator().next().getAttributeName(), currentResultSet.getString(2));
					IObject dbObject = new Resource(InstanceUriGenerator.generate(objectTableMap.getUriPattern(), fkMap));
					// triple subject
					triple = new Triple();
					triple.setSubject( new Resource(InstanceUriGenerator.generate(subjectTableMap.getUriPattern(), pkMap)) );
					// triple predicate is the ontology property of the link table
					triple.setPredicate( new Resource( currentLinkTableMap.getOntologyProperty() ) );
					// triple object is set to TableMap resource
					triple.setObject(dbObject);					
				} else {
					if (!initLinkTableMapResults()) break;
				}
			}
		} catch (SQLException ex) {
			log.error("Could not generate next triple: " + ex.getMessage());
			throw new QueryException("Could not generate next triple: " + ex.getMessage());
		}
		
		return triple;
	}
	
	private boolean initLinkTableMapResults() throws SQLException {
		boolean result = false;
		if (currentResultSet != null) {
			try {
				currentResultSet.close();
			} catch (SQLException ex) {
				log.error(ex.getMessage());
			}
			currentResultSet = null;
		}
		while (currentResultSet == null) {
			if (linkTableMapResultIndex >= linkTableMapResults.size()) {
				linkTableMapResultIndex++;  // intentionally, so that can have the index as indicator of having exhausted the result set 
				break;
			}
			try {
				currentResultSet = databaseBridge.executeSqlQuery(
						linkTableMapResults.get(linkTableMapResultIndex).getSqlQuery()
					);
				currentLinkTableMap = linkTableMapResults.get(linkTableMapResultIndex).getLinkTableMap();
				result = true;
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				currentResultSet = null;
			}
			linkTableMapResultIndex++;
		}
		return result;
	}

	/**
	 * Only the currently open result set is closed here. Earlier ones were closed when switching.
	 */
	public void close() {
		try {
			if (currentResultSet != null) {
				currentResultSet.close();
			}
		} catch (SQLException ex) {
			log.error("Could not close SQL result set: " + ex.getMessage());
		}
	}
	
}

/*
 * Finds triples whose object is fixed by the pattern while subject and predicate are open. It
 * scans SQL results row by row and column by column and compares each derived value with that
 * object. Table-map results are read first: column 1 of each row is the key that builds the
 * subject URI, and every later column is turned into a resource or literal and, on a match, paired
 * with its attribute's ontology property. Once every table-map query is spent, link-table results
 * are read, where column 1 keys the subject and column 2 keys the object. Both phases share one
 * result set field, and the index counters plus the column cursor let each generateNext call
 * resume where the last one stopped.
 */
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
import org.nordatia.TriplePattern;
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

public class SubjectPredicateTripleIterator extends AbstractTripleIterator {
	
	private static final Logger log = LoggerFactory.getLogger(SubjectPredicateTripleIterator.class);
	
	private DatabaseBridge databaseBridge;
	private List<TableMapResult> tableMapResults;
	private List<LinkTableResult> linkTableMapResults;
	
	/**
	 * Index of the next query to run, not of the one being read; it ends at size + 1 once all are
	 * spent, which is what shuts the phase off in generateNext.
	 */
	private int tableMapResultIndex = 0;
	private int linkTableMapResultIndex = 0;
	
	private ResultSet currentResultSet = null;
	private ResultSetMetaData currentMetadata = null;
	
	/**
	 * Set together with currentMetadata and numberOfColumns whenever a non-empty table result is
	 * opened, and used to map column names back to attribute maps.
	 */
	private TableMap currentTableMap = null;
	private LinkTableMap currentLinkTableMap = null;
	
	/**
	 * Next column to read in the current row; a value above numberOfColumns means the row is
	 * finished and the cursor must move to the next row.
	 */
	private int currentColumn = 2; // column #1 is PK
	private int numberOfColumns;

	private ISubject currentSubject = null;
	/**
	 * The fixed object from the pattern that every derived value is compared with; emitted triples
	 * reuse this instance as their object.
	 */
	private IObject object;

	public SubjectPredicateTripleIterator(TriplePattern pattern, List<TableMapResult> tableMapResults, List<LinkTableResult> linkTableMapResults, DatabaseBridge databaseBridge) {
		this.tableMapResults = tableMapResults;
		this.linkTableMapResults = linkTableMapResults;
		this.databaseBridge = databaseBridge;
		object = pattern.getObject();
		// The first triple is computed eagerly, so the inherited next flag is set only when at
		// least one match exists.
		current = generateNext();
		if (current != null) {
			next = true;
		}
	}

	@Override
	protected Triple generateNext() {
		
		log.debug("Generating next triple");
		
		Triple triple = null;
		
		// The <= test relies on initTableMapResults pushing the index to size + 1 on exhaustion;
		// with two queries the index reaches 2 after the second is opened and 3 once it is spent,
		// so this phase is skipped from then on.
		if (this.tableMapResults.size() > 0 && this.tableMapResultIndex <= this.tableMapResults.size()) {
			triple = generateTripleFromTableMapResult();
		}
		
		// Reached only when the table phase yields nothing, either because it is finished or
		// because tableMapResults is empty.
		if (triple == null && this.linkTableMapResults.size() > 0 && this.linkTableMapResultIndex <= this.linkTableMapResults.size()) {
			triple = generateTripleFromLinkTableMapResult();
		}
		
		// Clearing next here is how the end of iteration is signalled.
		if (triple == null) {
			this.next = false;
		}
		
		return triple;
	}
	
	private Triple generateTripleFromTableMapResult() {
		
		log.debug("Generating next triple from TableMap results");
		
		Triple triple = null;
		
		try {
			
			// Opens the first non-empty table result on first use; false means no table-map query
			// produced any rows.
			if (this.currentResultSet == null || this.currentTableMap == null) {
				if (!initTableMapResults()) {
					return null;
				}
			}
			
			while (triple == null) {
				
				// isBeforeFirst is true right after initTableMapResults rewinds a new result set,
				// so a fresh table is handled like a finished row and the cursor first moves onto
				// row one.
				if (this.currentColumn > this.numberOfColumns || this.currentResultSet.isBeforeFirst()) {
					
					this.currentColumn = 2;
					
					log.debug("Row exhausted in table: " + this.currentTableMap.getTableName());
					
					// end of table reached
					if (!this.currentResultSet.next()) {
						log.debug("Table exhausted: " + this.currentTableMap.getTableName());
						
						// The spent result set is closed inside initTableMapResults; continue then
						// starts the next table from before its first row.
						if (!initTableMapResults()) {
							log.debug("All tables exhausted");
							break;
						}
						continue;
					}
					
					Map<String, String> pkMap = new HashMap<String, String>();
					// Only the first primary-key attribute is mapped, to the key value in column
					// 1, and the subject URI is built from the table's URI pattern.
					pkMap.put(this.currentTableMap.getPrimaryKeys().iterator().next().getAttributeName(), this.currentResultSet.getString(1));
					currentSubject = new Resource(InstanceUriGenerator.generate(this.currentTableMap.getUriPattern(), pkMap));
					// a row of the key alone has no value to compare
					if (this.currentColumn > this.numberOfColumns) {
						continue;
					}
				}
				
				String attributeName = this.currentMetadata.getColumnName(this.currentColumn);
				
				AttributeMap currentAttributeMap = this.currentTableMap.getAttributeMapByAttributeName(attributeName);
				
				// Columns not mapped on this table are looked up on a parent table map that
				// declares the attribute.
				if (currentAttributeMap == null) {
					TableMap parentTableMap = this.currentTableMap.getParentTableMapWithAttributeMapByAttributeName(attributeName);
					currentAttributeMap = parentTableMap.getAttributeMapByAttributeName(attributeName);
				}
				
				String dbValue = this.currentResultSet.getString(this.currentColumn);
				// A null cell produces no object, so the loop moves on to the next column.
				if (dbValue == null) {
					log.debug("No triple generated for attribute " + attributeName + " because DB value is null");
					this.currentColumn++;
					continue;
				}
				
				IObject o;
									
				// A foreign key becomes a resource URI of the referenced table, built from that
				// table's first key attribute and the cell value.
				if (currentAttributeMap.isForeignKey()) {
					TableMap fkTableMap = currentAttributeMap.getForeignKeyTableMap();
					Map<String, String> fkMap = new HashMap<String, String>();
					fkMap.put(fkTableMap.getPrimaryKeys().iterator().next().getAttributeName(), dbValue);
					o = new Resource(InstanceUriGenerator.generate(fkTableMap.getUriPattern(), fkMap));
				}
				else if (currentAttributeMap.getUriPattern() != null) {
					// The %%name%% placeholder is replaced with the cell value, and a result
					// containing a colon is taken as a URI: tag:%%code%% with 42 gives the
					// resource tag:42, while %%code%%-a gives the literal 42-a.
					String objectValue = currentAttributeMap.getUriPattern().replace("%%" + currentAttributeMap.getAttributeName() + "%%", dbValue);
					if (objectValue.contains(":")) {
						o = new Resource(objectValue);
					}
					else {
						o = new Literal(objectValue);
					}
				}
				else {
					o = new Literal(dbValue);
				}
				// Advanced before the comparison so the next call resumes at the following column
				// even when this one matched.
				this.currentColumn++;
				
				// Only an equal value yields a triple; otherwise the loop keeps scanning columns
				// and rows.
				if (o.equals(this.object)) {
					triple = new Triple();
					triple.setSubject(this.currentSubject);
					triple.setPredicate(new Resource(currentAttributeMap.getOntologyProperty()));
					triple.setObject(this.object);
				}
			}
		}
		catch (SQLException ex) {
			
			log.error("Could not generate next triple: " + ex.getMessage());
			ex.printStackTrace();
			
			// Any SQL failure while reading ends iteration with a QueryException, which must be
			// unchecked since no throws clause is declared.
			throw new QueryException("Could not generate next triple: " + ex.getMessage());
		}
		
		return triple;
	}
	
	/**
	 * Closes the current result set and runs queries from tableMapResultIndex onward until one
	 * returns at least one row, leaving it rewound before its first row with metadata, column
	 * count and table map set; returns false when the list is spent.
	 */
	private boolean initTableMapResults() {
		
		boolean result = false;
		
		if (this.currentResultSet != null) {
			try {
				this.currentResultSet.close();
			}
			catch (SQLException ex) {
				log.error(ex.getMessage());
			}
			this.currentResultSet = null;
		}
		
		while (this.currentResultSet == null) {
			// Stepping past size marks the list as spent for the <= test in generateNext.
			if (this.tableMapResultIndex >= this.tableMapResults.size()) {
				this.tableMapResultIndex ++;
				break;
			}
			
			try {
				this.currentResultSet = databaseBridge.executeSqlQuery(this.tableMapResults.get(this.tableMapResultIndex).getSqlQuery());
				// Calling next() and then beforeFirst() tests for an empty result without losing
				// its first row, which needs a scrollable result set; empty results are closed and
				// skipped.
				if (this.currentResultSet.next()) {
					this.currentResultSet.beforeFirst();
					this.currentMetadata = this.currentResultSet.getMetaData();
					this.numberOfColumns = this.currentMetadata.getColumnCount();
					
					this.currentTableMap = this.tableMapResults.get(this.tableMapResultIndex).getTableMap();
					
					result = true;
				}
				else {
					this.currentResultSet.close();
					this.currentResultSet = null;
				}
			}
			catch (SQLException ex) {
				// A failed query is logged and skipped rather than ending iteration.
				log.error(ex.getMessage());
				this.currentResultSet = null;
			}
			
			// Incremented on every attempt, so the index always points past the result being read.
			this.tableMapResultIndex ++;
		}
		
		return result;
	}
	
	/**
	 * Scans link-table rows, where column 1 is the subject key and column 2 the object key, and
	 * returns the first row whose object URI equals the pattern object.
	 */
	private Triple generateTripleFromLinkTableMapResult() {
		
		log.debug("Generating next triple from LinkTableMap results");
		
		Triple triple = null;
		
		try {
			
			// The table phase leaves currentResultSet null, so the first call here opens the first
			// link-table query.
			if (this.currentResultSet == null || this.currentLinkTableMap == null) {
				if (!initLinkTableMapResults()) {
					return null;
				}
			}
			
			while (triple == null) {
				
				if (this.currentResultSet.next()) {
					
					TableMap subjectTableMap = this.currentLinkTableMap.getSubjectAttribute().getForeignKeyTableMap();

					Map<String, String> pkMap = new HashMap<String, String>();
					pkMap.put(subjectTableMap.getPrimaryKeys().iterator().next().getAttributeName(), this.currentResultSet.getString(1));
					
					TableMap objectTableMap = this.currentLinkTableMap.getObjectAttribute().getForeignKeyTableMap();
					
					Map<String, String> fkMap = new HashMap<String, String>();
					fkMap.put(objectTableMap.getPrimaryKeys().iterator().next().getAttributeName(), this.currentResultSet.getString(2));
					// Only the object URI is built before the test; the subject URI is made just
					// for a match.
					IObject dbObject = new Resource(InstanceUriGenerator.generate(objectTableMap.getUriPattern(), fkMap));
					
					if (dbObject.equals(this.object)) {
						triple = new Triple();
						triple.setSubject(new Resource(InstanceUriGenerator.generate(subjectTableMap.getUriPattern(), pkMap)));
						triple.setPredicate(new Resource(this.currentLinkTableMap.getOntologyProperty()));
						triple.setObject(dbObject);
					}
					
				}
				else {
					// A spent link result moves on to the next query; false ends the whole
					// iteration.
					if (!initLinkTableMapResults()) {
						break;
					}
				}
			}
		}
		catch (SQLException ex) {
			log.error("Could not generate next triple: " + ex.getMessage());
			throw new QueryException("Could not generate next triple: " + ex.getMessage());
		}
		
		return triple;
	}
	
	/**
	 * Unlike initTableMapResults this does not check for rows: any query that runs without error
	 * is accepted, and an empty one is passed over by the caller's next() loop.
	 */
	private boolean initLinkTableMapResults() {
		
		boolean result = false;
		
		if (this.currentResultSet != null) {
			try {
				this.currentResultSet.close();
			}
			catch (SQLException ex) {
				log.error(ex.getMessage());
			}
			this.currentResultSet = null;
		}
		
		while (this.currentResultSet == null) {
			if (this.linkTableMapResultIndex >= this.linkTableMapResults.size()) {
				this.linkTableMapResultIndex ++;
				break;
			}
			
			try {
				this.currentResultSet = databaseBridge.executeSqlQuery(this.linkTableMapResults.get(this.linkTableMapResultIndex).getSqlQuery());
				this.currentLinkTableMap = this.linkTableMapResults.get(this.linkTableMapResultIndex).getLinkTableMap();
				result = true;
			}
			catch (SQLException ex) {
				log.error(ex.getMessage());
				this.currentResultSet = null;
			}
			
			this.linkTableMapResultIndex ++;
		}
		
		return result;
	}

	/**
	 * Closes only the result set currently open; earlier ones were closed as each was spent.
	 */
	public void close() {
		try {
			if (this.currentResultSet != null) {
				this.currentResultSet.close();
			}
		}
		catch (SQLException ex) {
			log.error("Could not close SQL result set: " + ex.getMessage());
		}
	}

}

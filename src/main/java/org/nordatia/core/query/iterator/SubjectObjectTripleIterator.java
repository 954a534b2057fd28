/*
 * Turns SQL rows into triples that all share one predicate, taken from the query pattern.
 * Table-map queries run first, and each row gives a key in column 1 and a value in column 2. Once
 * those are used up, the link-table queries run, and each row gives a subject key and an object
 * key. Both phases share one open result set, so the link phase starts only after the table phase
 * has closed it and set it to null. The constructor fetches the first triple ahead of time, and
 * each later call reads rows lazily until one yields a triple or every query is exhausted.
 */
package org.nordatia.core.query.iterator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nordatia.IObject;
import org.nordatia.IPredicate;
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

public class SubjectObjectTripleIterator extends AbstractTripleIterator {
	private static final Logger log = LoggerFactory.getLogger(SubjectObjectTripleIterator.class);
	
	private DatabaseBridge databaseBridge = null;
	private List<TableMapResult> tableMapResults = null;
	private List<LinkTableResult> linkTableMapResults = null;
	/**
	 * Index of the next table-map query to run. Once all queries are exhausted it ends at size +
	 * 1, and the checks in generateNext rely on that.
	 */
	private int tableMapResultIndex = 0;
	private int linkTableMapResultIndex = 0;
	/**
	 * Result set of the query in progress, shared by both phases. Null means the next query must
	 * be opened first.
	 */
	private ResultSet currentResultSet = null;
	private TableMap currentTableMap = null;
	private LinkTableMap currentLinkTableMap = null;
	
	private IPredicate predicate = null;
	
	public SubjectObjectTripleIterator(TriplePattern pattern, List<TableMapResult> tableMapResults, List<LinkTableResult> linkTableMapResults, DatabaseBridge databaseBridge) {
		this.tableMapResults = tableMapResults;
		this.linkTableMapResults = linkTableMapResults;
		this.databaseBridge = databaseBridge;
		
		predicate = pattern.getPredicate();
		
		// Fetches the first triple ahead of time, so next shows from the start whether the query
		// yields anything at all.
		current = generateNext();
		if (current != null) next = true;
	}

	@Override
	protected Triple generateNext() {
		log.debug("Generating next triple");
		
		Triple triple = null;
		
		// The index test stops the table phase for good. With two queries the index reaches 3 once
		// both are exhausted, and 3 <= 2 fails on every later call.
		if (tableMapResults.size() > 0 && tableMapResultIndex <= tableMapResults.size()) triple = generateTripleFromTableMapResult();
		// Link tables are tried only when the table phase produced nothing, so every table-map
		// triple comes before any link-table triple.
		if (triple == null && linkTableMapResults.size() > 0 && linkTableMapResultIndex <= linkTableMapResults.size()) triple = generateTripleFromLinkTableMapResult();
		
		if (triple == null) next = false;
		
		return triple;
	}
	
	private Triple generateTripleFromTableMapResult() {
		log.debug("Generating next triple from TableMap results " + tableMapResultIndex + "/" + tableMapResults.size());
		
		Triple triple = null;
		
		try {
			// currentTableMap is null only before the first query, and currentResultSet is null
			// after a query has been closed, so either case opens the next query.
			if (currentResultSet == null || currentTableMap == null) {
				if (!initTableMapResults()) return null;
			}
			
			while (triple == null) {
				if (currentResultSet.next()) {
					Map<String, String> pkMap = new HashMap<String, String>();
					// Only the first primary key is used, and column 1 is read as its value for
					// the subject URI.
					pkMap.put(currentTableMap.getPrimaryKeys().iterator().next().getAttributeName(), currentResultSet.getString(1));
					String dbValue = currentResultSet.getString(2);
					// A row whose value column is SQL NULL yields no triple, and the loop moves on
					// to the next row.
					if (dbValue == null) {
						log.debug("No triple generated for attribute because DB value is null");
						continue;
					}
					// get a reference to the correct attribute map
					AttributeMap attributeMap = currentTableMap.getAttributeMapByPropertyName(predicate.toString());
					// The property may be mapped on a parent table map instead of this one, so the
					// lookup falls back to the parent.
					if (attributeMap == null) {
						TableMap parentTableMap = currentTableMap.getParentTableMapWithAttributeMapByPropertyName(predicate.toString());
						attributeMap = parentTableMap.getAttributeMapByPropertyName(predicate.toString());
					}
					// object and what type it has depends on attribute type 
					IObject object = null;
					// A foreign-key value becomes the URI of the referenced row, built from that
					// table's pattern and its first primary key.
					if (attributeMap.isForeignKey()) {
						TableMap fkTableMap = attributeMap.getForeignKeyTableMap();
						Map<String, String> fkMap = new HashMap<String, String>();
						fkMap.put(fkTableMap.getPrimaryKeys().iterator().next().getAttributeName(), dbValue);
						object = new Resource(InstanceUriGenerator.generate(fkTableMap.getUriPattern(), fkMap));
					} else if (attributeMap.getUriPattern() != null) {
						// The %%name%% placeholder is replaced with the value. A pattern
						// ex:%%color%% with value red gives ex:red, a Resource by the colon rule,
						// while a bare %%color%% gives the Literal red.
						String objectValue = attributeMap.getUriPattern().replace("%%" + attributeMap.getAttributeName() + "%%", dbValue);
						if (objectValue.contains(":")) {  // objects are Resources if they contain a colon
							object = new Resource(objectValue);
						} else {
							object = new Literal(objectValue);
						}
					} else {
						object = new Literal(dbValue);
					}
					// put the result triple together
					triple = new Triple();
					triple.setSubject( new Resource(InstanceUriGenerator.generate(currentTableMap.getUriPattern(), pkMap)) );
					triple.setPredicate(predicate);
					triple.setObject(object);		
				} else {
					// The current result set has no rows left. The next query is opened and the
					// loop goes on, or it stops with null when no query remains.
					if (!initTableMapResults()) break;
				}
			}
		} catch (SQLException ex) {
			log.error("Could not generate next triple: " + ex.getMessage());
			// An SQL failure while reading rows ends generation by surfacing as a QueryException
			// instead of being skipped.
			throw new QueryException("Could not generate next triple: " + ex.getMessage());
		}
		
		return triple;
	}
	
	/**
	 * Closes any open result set, then runs queries from the current index until one executes.
	 * Queries that throw are logged and skipped. Returns true only if a new result set was opened.
	 */
	private boolean initTableMapResults() {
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
				currentTableMap = tableMapResults.get(tableMapResultIndex).getTableMap();
				result = true;
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				currentResultSet = null;
			}
			tableMapResultIndex++;
		}
		return result;
	}
	
	/**
	 * Uses the same loop as the table phase. Each row gives the subject key in column 1 and the
	 * object key in column 2, and both become URIs through the foreign-key table maps of the link
	 * table's two attributes.
	 */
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
					// triple subject
					triple = new Triple();
					triple.setSubject( new Resource(InstanceUriGenerator.generate(subjectTableMap.getUriPattern(), pkMap)) );
					// triple predicate
					triple.setPredicate(predicate);
					// triple object
					TableMap objectTableMap = currentLinkTableMap.getObjectAttribute().getForeignKeyTableMap();
					Map<String, String> fkMap = new HashMap<String, String>();
					fkMap.put(objectTableMap.getPrimaryKeys().iterator().next().getAttributeName(), currentResultSet.getString(2));
					triple.setObject(new Resource(InstanceUriGenerator.generate(objectTableMap.getUriPattern(), fkMap)));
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
	
	/**
	 * Mirrors initTableMapResults for the link-table queries, with its own index that also ends at
	 * size + 1.
	 */
	private boolean initLinkTableMapResults() {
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
	 * Closes only the result set that is still open, since each earlier one was closed when the
	 * iterator moved to the next query.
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

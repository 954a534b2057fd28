/*
 * Produces triples for a pattern whose predicate and object are fixed and whose subject is open:
 * every row of every table-map result, then every row of every link-table result, becomes one
 * triple. Only column 1 is read, as the key from which the subject URI is built with the table's
 * URI pattern; predicate and object are copied from the pattern, so no value is compared here.
 * Both phases share one result set field, and the index counters let each generateNext call resume
 * where the previous one stopped.
 */
package org.nordatia.core.query.iterator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nordatia.IObject;
import org.nordatia.IPredicate;
import org.nordatia.Resource;
import org.nordatia.Triple;
import org.nordatia.TriplePattern;
import org.nordatia.core.query.exception.QueryException;
import org.nordatia.core.query.util.InstanceUriGenerator;
import org.nordatia.core.query.util.LinkTableResult;
import org.nordatia.core.query.util.TableMapResult;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubjectTripleIterator extends AbstractTripleIterator {
	
	private static final Logger log = LoggerFactory.getLogger(SubjectTripleIterator.class);
	
	private DatabaseBridge databaseBridge;
	private List<TableMapResult> tableMapResults;
	private List<LinkTableResult> linkTableMapResults;
	
	private int tableMapResultIndex = 0;
	private int linkTableMapResultIndex = 0;
	
	private ResultSet currentResultSet = null;
	
	private TableMap currentTableMap = null;
	private LinkTableMap currentLinkTableMap = null;

	/**
	 * Copied into every emitted triple together with object; rows are never checked against them.
	 */
	private IPredicate predicate;
	private IObject object;
	
	public SubjectTripleIterator(TriplePattern pattern, List<TableMapResult> tableMapResults, List<LinkTableResult> linkTableMapResults, DatabaseBridge databaseBridge) {
		this.tableMapResults = tableMapResults;
		this.linkTableMapResults = linkTableMapResults;
		this.databaseBridge = databaseBridge;
		predicate = pattern.getPredicate();
		object = pattern.getObject();
		// The first triple is produced eagerly so next is set only when some row exists.
		current = generateNext();
		if (current != null) {
			next = true;
		}
	}

	@Override
	protected Triple generateNext() {
		
		log.debug("Generating next triple");
		
		Triple triple = null;
		
		// initTableMapResults pushes the index to size + 1 once every query is spent; with one
		// query it goes 0, then 1 after opening, then 2 on exhaustion, so this test fails from
		// then on.
		if (this.tableMapResults.size() > 0 && this.tableMapResultIndex <= this.tableMapResults.size()) {
			triple = generateTripleFromTableMapResult();
		}
		
		// Link results are read only after the table phase returns nothing.
		if (triple == null && this.linkTableMapResults.size() > 0 && this.linkTableMapResultIndex <= this.linkTableMapResults.size()) {
			triple = generateTripleFromLinkTableMapResult();
		}
		
		if (triple == null) {
			this.next = false;
		}
		
		return triple;
	}
	
	private Triple generateTripleFromTableMapResult() {
		
		log.debug("Generating next triple from TableMap results");
		
		Triple triple = null;
		
		try {
			
			if (this.currentResultSet == null || this.currentTableMap == null) {
				if (!initTableMapResults()) {
					return null;
				}
			}
			
			while (triple == null) {
				// Each row becomes one triple; an exhausted result set moves on to the next query.
				if (this.currentResultSet.next()) {
					
					Map<String, String> pkMap = new HashMap<String, String>();
					// Only the first primary-key attribute is used, bound to the value in column
					// 1.
					pkMap.put(this.currentTableMap.getPrimaryKeys().iterator().next().getAttributeName(), this.currentResultSet.getString(1));
					
					triple = new Triple();
					triple.setSubject(new Resource(InstanceUriGenerator.generate(this.currentTableMap.getUriPattern(), pkMap)));
					triple.setPredicate(this.predicate);
					triple.setObject(this.object);
				}
				else {
					if (!initTableMapResults()) {
						break;
					}
				}
			}
		}
		catch (SQLException ex) {
			log.error("Could not generate next triple: " + ex.getMessage());
			// Any SQL failure while reading ends iteration with a QueryException.
			throw new QueryException("Could not generate next triple: " + ex.getMessage());
		}
		
		return triple;
	}
	
	/**
	 * Closes the current set and runs the next query that executes without error, setting its
	 * table map; empty results are accepted and handled by the row loop. Returns false and moves
	 * the index past size once the list is spent.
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
			if (this.tableMapResultIndex >= this.tableMapResults.size()) {
				this.tableMapResultIndex ++;
				break;
			}
			
			try {
				this.currentResultSet = databaseBridge.executeSqlQuery(this.tableMapResults.get(this.tableMapResultIndex).getSqlQuery());
				this.currentTableMap = this.tableMapResults.get(this.tableMapResultIndex).getTableMap();
				result = true;
			}
			catch (SQLException ex) {
				// Failed queries are logged and skipped rather than ending iteration.
				log.error(ex.getMessage());
				this.currentResultSet = null;
			}
			
			this.tableMapResultIndex ++;
		}
		
		return result;
	}
	
	private Triple generateTripleFromLinkTableMapResult() {
		
		log.debug("Generating next triple from LinkTableMap results");
		
		Triple triple = null;
		
		try {
			
			// The table phase ends with currentResultSet null, so the first call here opens the
			// first link-table query.
			if (this.currentResultSet == null || this.currentLinkTableMap == null) {
				if (!initLinkTableMapResults()) {
					return null;
				}
			}
			
			while (triple == null) {
				if (this.currentResultSet.next()) {
					
					// The subject comes from the table referenced by the link table's subject
					// attribute, keyed by column 1; other columns are not read.
					TableMap subjectTableMap = this.currentLinkTableMap.getSubjectAttribute().getForeignKeyTableMap();
					
					Map<String, String> pkMap = new HashMap<String, String>();
					pkMap.put(subjectTableMap.getPrimaryKeys().iterator().next().getAttributeName(), this.currentResultSet.getString(1));
					
					triple = new Triple();
					triple.setSubject(new Resource(InstanceUriGenerator.generate(subjectTableMap.getUriPattern(), pkMap)));
					triple.setPredicate(this.predicate);
					triple.setObject(this.object);
				}
				else {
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
	 * Works as initTableMapResults does, over the link-table queries.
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
	 * Closes only the result set still open; spent ones are closed as the iteration moves on.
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

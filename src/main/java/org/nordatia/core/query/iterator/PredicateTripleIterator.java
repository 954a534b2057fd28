/*
 * Finds, for a fixed subject and a fixed object, the triples whose predicate is unknown. It walks
 * every non-null column of each main SQL row, then every row of a list of link-table queries. It
 * builds an object for each in the same way as PredicateObjectTripleIterator and keeps only those
 * equal to the pattern's object. The predicate of a kept triple is the ontology property of the
 * matching attribute map or link-table map. The main rows are used up before the first link query
 * runs, and one triple is buffered ahead as in the base class.
 */
package org.nordatia.core.query.iterator;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import org.nordatia.IObject;
import org.nordatia.ISubject;
import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Triple;
import org.nordatia.TriplePattern;
import org.nordatia.core.query.exception.QueryException;
import org.nordatia.core.query.util.LinkTableResult;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PredicateTripleIterator extends AbstractTripleIterator {
	private static final Logger log = LoggerFactory
			.getLogger(PredicateTripleIterator.class);

	private DatabaseBridge databaseBridge;
	private ResultSet sqlResultSet;
	private ResultSetMetaData sqlMetadata;
	private int numberOfColumns;
	/**
	 * One-based JDBC column index of the next column to test; above numberOfColumns means the
	 * current row is done.
	 */
	private int currentColumn = 1;
	private boolean mainQueryExhausted = false;

	private List<LinkTableResult> linkTableResults;
	private ResultSet currentLinkTableResult = null;
	private LinkTableMap currentLinkTableMap = null;
	/**
	 * Index of the link query whose result is open; -1 means none has run yet.
	 */
	private int currentResult = -1;
	private int numberOfResults;

	private ISubject subject;
	/**
	 * Every returned triple has an object equal to this one under IObject.equals.
	 */
	private IObject queryObject;

	private TableMap tableMap;

	public PredicateTripleIterator(TriplePattern pattern, TableMap tableMap,
			String mainSqlQuery, List<LinkTableResult> linkTableResults,
			DatabaseBridge databaseBridge) {
		
		subject = pattern.getSubject();
		queryObject = pattern.getObject();
		this.tableMap = tableMap;
		this.databaseBridge = databaseBridge;

		this.linkTableResults = linkTableResults;
		// The list must not be null, since its size is read here.
		numberOfResults = linkTableResults.size();

		try {
			sqlResultSet = databaseBridge.executeSqlQuery(mainSqlQuery);
			if (sqlResultSet != null) {
				sqlMetadata = sqlResultSet.getMetaData();
				numberOfColumns = sqlMetadata.getColumnCount();
			} else {
				mainQueryExhausted = true;
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			mainQueryExhausted = true;
		}

		// Buffers the first match, which can mean reading many rows; if nothing matches, hasNext
		// stays false.
		current = generateNext();

		if (current != null) {
			next = true;
		}
	}

	@Override
	protected Triple generateNext() {
		log.debug("Generating next triple");
		Triple triple = null;

		if (!mainQueryExhausted) {
			triple = generateTripleFromMainQuery();
		}

		if (triple == null) {
			triple = generateTripleFromLinkTableQueries();
		}

		return triple;
	}

	private Triple generateTripleFromMainQuery() {
		Triple triple = null;

		try {
			// Skips null columns and columns whose object does not match, so a single call may
			// scan many rows before it returns.
			while (triple == null) {
				// A new row is read after the last column or while no row is current, as before the
				// first row or in an empty result; the column index restarts at 1.
				if (currentColumn > numberOfColumns
						|| sqlResultSet.getRow() == 0) {
					mainQueryExhausted = !sqlResultSet.next();
					currentColumn = 1;
				}

				if (!mainQueryExhausted) {
					String attributeName = sqlMetadata
							.getColumnName(currentColumn);
					String attributeValue = sqlResultSet
							.getString(currentColumn);
					log.debug("Processing attribute: " + attributeName
							+ " with value: " + attributeValue);
					if (attributeValue != null) {
						// The column name is resolved through this table's attribute maps and then
						// its parent tables.
						AttributeMap attributeMap = bindAttributeMap(
								attributeName, tableMap);
						IObject object = null;
						// A foreign key becomes a resource from the referenced table's URI
						// pattern, filled at its first primary key's placeholder; for example,
						// ex:dept/%%id%% with 4 gives ex:dept/4.
						if (attributeMap.isForeignKey()) {
							TableMap foreignKeyMap = attributeMap
									.getForeignKeyTableMap();
							attributeValue = foreignKeyMap
									.getUriPattern()
									.replace(
											"%%"
													+ foreignKeyMap
															.getPrimaryKeys()
															.iterator()
															.next()
															.getAttributeName()
													+ "%%", attributeValue);
							object = new Resource(attributeValue);
						} else {
							// The attribute's own pattern is filled at %%columnName%%, and a colon
							// in the result makes it a resource, otherwise a literal.
							if (attributeMap.getUriPattern() != null) {
								attributeValue = attributeMap.getUriPattern()
										.replace(
												"%%" + attributeName + "%%",
												attributeValue);
								if (attributeValue.contains(":")) {
									// full URI
									object = new Resource(attributeValue);
								} else {
									// suffix
									object = new Literal(attributeValue);
								}
							} else {
								object = new Literal(attributeValue);
							}
						}

						
						// Only an object equal to the pattern's object yields a triple; if the
						// pattern asks for ex:dept/4, only columns whose built value is equal to
						// it match.
						if (queryObject.equals(object)) {
							triple = new Triple();
							triple.setSubject(subject);
							triple.setPredicate(new Resource(attributeMap
									.getOntologyProperty()));
							triple.setObject(object);
						}
					}
					// The column index advances for every column, whether it matched, held a null
					// or was skipped, so the next call resumes after it.
					currentColumn++;
				} else {
					try {
						sqlResultSet.close();
					} catch (SQLException ex) {
						log.error(ex.getMessage());
					}
					// Returning null here hands the work over to the link queries.
					break;
				}
			}
		} catch (SQLException ex) {
			log.error("Could not generate next triple: " + ex.getMessage());
			throw new QueryException("Could not generate next triple: " + ex.getMessage());
		}

		return triple;
	}

	private Triple generateTripleFromLinkTableQueries() {
		Triple triple = null;

		while (triple == null) {
			try {
				// The object is built from the link row's first column and the target table's URI
				// pattern, then compared with the pattern's object.
				if (currentLinkTableResult != null && currentLinkTableResult.next()) {
					TableMap objTableMap = currentLinkTableMap
							.getObjectAttribute().getForeignKeyTableMap();
					IObject object = new Resource(objTableMap
							.getUriPattern().replace(
									"%%"
											+ objTableMap.getPrimaryKeys()
													.iterator().next()
													.getAttributeName() + "%%",
									currentLinkTableResult.getString(1)));

					// Link rows that do not match leave triple null, so the loop reads the next
					// row.
					if (queryObject.equals(object)) {
						triple = new Triple();
						triple.setSubject(subject);
						triple.setPredicate(new Resource(
								currentLinkTableMap.getOntologyProperty()));
						triple.setObject(object);
					}
				} else {
					// When the open link result is spent, the next query is run; after the last
					// one, next is cleared and null is returned.
					if (currentResult < numberOfResults - 1) {
						if (currentLinkTableResult != null) {
							try {
								currentLinkTableResult.close();
							} catch (SQLException ex) {
								log.error(ex.getMessage());
							}
						}

						currentResult++;
						LinkTableResult curResult = linkTableResults
								.get(currentResult);
						// A null result from executeSqlQuery is treated as spent on the next pass
						// of the loop.
						currentLinkTableResult = databaseBridge
								.executeSqlQuery(curResult.getSqlQuery());
						currentLinkTableMap = curResult.getLinkTableMap();
					} else {
						next = false;
						break;
					}
				}
			} catch (SQLException ex) {
				// A failed link result ends the iteration with the error.
				log.error("Could not generate next triple: " + ex.getMessage());
				throw new QueryException("Could not generate next triple: " + ex.getMessage());
			}
		}

		return triple;
	}

	/**
	 * Looks up the column's attribute map in this table, then recursively in its parents, and
	 * returns null if none of them has it.
	 */
	private AttributeMap bindAttributeMap(String attributeName,
			TableMap tableMap) {
		log.debug("Looking for attribute " + attributeName + " in table "
				+ tableMap.getTableName());
		AttributeMap attributeMap = tableMap
				.getAttributeMapByAttributeName(attributeName);
		if (attributeMap == null) {
			TableMap parentTable = tableMap.getParentTable();
			if (parentTable != null) {
				attributeMap = bindAttributeMap(attributeName, parentTable);
			}
		}
		return attributeMap;
	}

	@Override
	public void close() {
		// Closes the main result and any open link result, and only logs a failure.
		try {
			if (sqlResultSet != null) {
				sqlResultSet.close();
			}
			if (currentLinkTableResult != null) {
				currentLinkTableResult.close();
			}
		} catch (SQLException ex) {
			log.error("Could not close SQL result set: " + ex.getMessage());
		}
	}
}

/*
 * Produces triples for a fixed subject from two sources in turn. First come the non-null columns
 * of each row of a main SQL query, then the rows of a list of link-table queries. A column becomes
 * a triple through the attribute map found in the table map or its parent tables. A link row
 * becomes a resource built from the target table's URI pattern. The main result is drained first,
 * and each link query runs only once the one before it is used up.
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

public class PredicateObjectTripleIterator extends AbstractTripleIterator
{
	private static final Logger log = LoggerFactory.getLogger(PredicateObjectTripleIterator.class);
	
	private DatabaseBridge databaseBridge;
	private ResultSet sqlResultSet;
	private ResultSetMetaData sqlMetadata;
	private int numberOfColumns;
	/**
	 * One-based JDBC index of the next column to read in the current row; a value above
	 * numberOfColumns means the row is used up.
	 */
	private int currentColumn = 1;
	/**
	 * Becomes true once the main query has no more rows or could not run; from then on
	 * generateNext goes straight to the link queries.
	 */
	private boolean mainQueryExhausted = false;

	private List<LinkTableResult> linkTableResults;
	private ResultSet currentLinkTableResult = null;
	private LinkTableMap currentLinkTableMap = null;
	/**
	 * Index in linkTableResults of the query whose result set is open; -1 means no link query has
	 * run yet.
	 */
	private int currentResult = -1;
	private int numberOfResults;
	
	private ISubject subject;
	
	private TableMap tableMap;

	public PredicateObjectTripleIterator(TriplePattern pattern, TableMap tableMap,
			String sqlQuery, List<LinkTableResult> linkTableResults,
			DatabaseBridge databaseBridge)
	{
		subject = pattern.getSubject();
		this.tableMap = tableMap;
		this.databaseBridge = databaseBridge;

		this.linkTableResults = linkTableResults;
		// The list must not be null, since its size is read here; an empty list means only the
		// main query contributes.
		numberOfResults = linkTableResults.size();
		
		try
		{
			sqlResultSet = databaseBridge.executeSqlQuery(sqlQuery);
			if (sqlResultSet != null)
			{
				sqlMetadata = sqlResultSet.getMetaData();
				numberOfColumns = sqlMetadata.getColumnCount();
			}
			else
			{
				mainQueryExhausted = true;
			}
		} catch (SQLException ex)
		{
			log.error(ex.getMessage());
			mainQueryExhausted = true;
		}

		// Buffers the first triple; if the main query failed or returned nothing, this call
		// already starts running the link queries.
		current = generateNext();

		if (current != null)
		{
			next = true;
		}
	}

	@Override
	protected Triple generateNext() {
		log.debug("Generating next triple");
		Triple triple = null;
		
		if (!mainQueryExhausted)
		{
			triple = generateTripleFromMainQuery();
		}
		
		if (triple == null)
		{
			triple = generateTripleFromLinkTableQueries();
		}
		
		return triple;
	}

	private Triple generateTripleFromMainQuery()
	{
		Triple triple = null;
		try {
			// Loops past columns that hold SQL NULL until it builds a triple or the rows run out.
			while (triple == null)
			{
				// Move to the next row when all columns of the current one are used, or when no row
				// is current yet, as before the first row or in an empty result. With 3 columns this
				// reads row 1 columns 1, 2, 3, then row 2 column 1.
				if (currentColumn > numberOfColumns || sqlResultSet.getRow() == 0)
				{
					mainQueryExhausted = !sqlResultSet.next();
					currentColumn = 1;
				}
				
				if(!mainQueryExhausted)
				{
					String attributeName = sqlMetadata.getColumnName(currentColumn);
					String attributeValue = sqlResultSet
							.getString(currentColumn);
					log.debug("Processing attribute: " + attributeName
							+ " with value: " + attributeValue);
					if (attributeValue != null)
					{
						// The column name is looked up in this table's attribute maps and then up
						// the parent chain.
						AttributeMap attributeMap = bindAttributeMap(
								attributeName, tableMap);
						IObject object = null;
						// A foreign-key value is placed into the referenced table's URI pattern at
						// the placeholder named after its first primary key, and always gives a
						// resource. For example, ex:dept/%%id%% with value 4 gives ex:dept/4.
						if (attributeMap.isForeignKey())
						{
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
						}
						else
						{
							// Otherwise, if the attribute has its own URI pattern, the value is
							// set at %%columnName%%, and whether the result contains a colon
							// decides between resource and literal.
							if (attributeMap.getUriPattern() != null)
							{
								attributeValue = attributeMap.getUriPattern()
										.replace(
												"%%" + attributeName + "%%",
												attributeValue);
								if (attributeValue.contains(":"))
								{
									// full URI
									object = new Resource(attributeValue);
								}
								else
								{
									// suffix
									object = new Literal(attributeValue);
								}
							}
							else
							{							
								object = new Literal(attributeValue);
							}
						}
						
						// The column index moves on before the triple is returned, so the next
						// call resumes at the following column of the same row.
						currentColumn++;
						triple = new Triple();
						triple.setSubject(subject);
						// The predicate is the mapped attribute's ontology property, not anything
						// taken from the pattern.
						triple.setPredicate(new Resource(attributeMap
								.getOntologyProperty()));
						triple.setObject(object);
					}
					else
					{
						log.debug("No triple generated for attribute " + attributeName
								+ " because DB value is null");
						currentColumn++;
					}
				}
				else
				{
					try
					{
						sqlResultSet.close();
					} catch (SQLException ex)
					{
						log.error(ex.getMessage());
					}
					// Leaving with triple still null makes generateNext fall through to the link
					// queries.
					break;
				}
			}
		} catch (SQLException ex)
		{
			log.error("Could not generate next triple: " + ex.getMessage());
			throw new QueryException("Could not generate next triple: " + ex.getMessage());
		}
		
		return triple;
	}

	private Triple generateTripleFromLinkTableQueries()
	{
		Triple triple = null;
		
		while (triple == null)
		{
			try
			{
				// Each link row's first column holds the target key. It is set into the target
				// table's URI pattern at its first primary key's placeholder to give the object
				// resource.
				if (currentLinkTableResult != null && currentLinkTableResult.next())
				{
					triple = new Triple();
					triple.setSubject(subject);
					triple.setPredicate(new Resource(currentLinkTableMap.getOntologyProperty()));
					
					TableMap objTableMap = currentLinkTableMap.getObjectAttribute().getForeignKeyTableMap();
					triple.setObject(new Resource(objTableMap.getUriPattern().replace(
							"%%" + objTableMap.getPrimaryKeys().iterator().next().getAttributeName() + "%%", 
							currentLinkTableResult.getString(1))));
				}
				else
				{
					// Once the open link result is spent, the next query in the list is run; after
					// the last one, next is cleared and null is returned.
					if (currentResult < numberOfResults - 1)
					{
						if (currentLinkTableResult != null)
						{
							try {
								currentLinkTableResult.close();
							} catch (SQLException ex){
								log.error(ex.getMessage());
							}
						}
						
						currentResult++;
						LinkTableResult nextResult = linkTableResults.get(currentResult);
						// currentResult starts at -1 and is incremented before use, so the list is
						// read from index 0 up to the last index.
						currentLinkTableResult = databaseBridge.executeSqlQuery(nextResult.getSqlQuery());
						// If executeSqlQuery returns null, the null check at the top of the loop
						// treats it as spent and moves on to the next query.
						currentLinkTableMap = nextResult.getLinkTableMap();
					}
					else
					{
						next = false;
						break;
					}
				}
			} catch (SQLException ex)
			{
				// A failed link result ends the iteration with the error.
				log.error("Could not generate next triple: " + ex.getMessage());
				throw new QueryException("Could not generate next triple: " + ex.getMessage());
			}
		}
		
		return triple;
	}

	/**
	 * Returns the attribute map for a column name from this table, or recursively from its
	 * parents, and null if no table in the chain has it.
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
	public void close()
	{
		// Closes the main result and any open link result; an error while closing is only logged.
		try
		{
			if (sqlResultSet != null)
			{
				sqlResultSet.close();
			}
			if (currentLinkTableResult != null)
			{
				currentLinkTableResult.close();
			}
		} catch (SQLException ex)
		{
			log.error("Could not close SQL result set: " + ex.getMessage());
		}
	}
}

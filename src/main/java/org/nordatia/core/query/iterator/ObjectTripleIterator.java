/*
 * Turns the first column of each row of one SQL query into a triple. The subject and predicate
 * come from the pattern, and the object is built from the column value. The constructor runs the
 * query and buffers the first triple, and each later next reads one more row. The result set is
 * closed when the rows run out, or by close.
 */
package org.nordatia.core.query.iterator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;

import org.nordatia.IObject;
import org.nordatia.IPredicate;
import org.nordatia.ISubject;
import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Triple;
import org.nordatia.TriplePattern;
import org.nordatia.core.query.exception.QueryException;
import org.nordatia.db.DatabaseBridge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectTripleIterator extends AbstractTripleIterator
{
	private static final Logger log = LoggerFactory.getLogger(ObjectTripleIterator.class);
	
	/**
	 * Stays open while rows remain, and is closed either by generateNext at the end of the rows or
	 * by close.
	 */
	private ResultSet sqlResultSet;
	
	private ISubject subject;
	private IPredicate predicate;
	private String uriPattern;

	public ObjectTripleIterator(TriplePattern pattern, String uriPattern, String sqlQuery, DatabaseBridge databaseBridge)
	{
		log.debug("Initializing triple iterator for triple pattern: " + pattern.toString());
		
		subject = pattern.getSubject();
		predicate = pattern.getPredicate();
		this.uriPattern = uriPattern;
		
		try
		{
			sqlResultSet = databaseBridge.executeSqlQuery(sqlQuery);
			if (sqlResultSet != null)
			{
				// Prefetch the first row so hasNext is right before the first call. A null result
				// set or a failed query leaves the iterator empty.
				current = generateNext();
				if (current != null)
				{
					next = true;
				}
			}
			else
			{
				next = false;
			}
		} catch (SQLException ex)
		{
			log.error(ex.getMessage());
			next = false;
		}
	}

	@Override
	protected Triple generateNext()
	{
		log.debug("Generating next triple");
		
		Triple triple = null;
		
		try
		{
			if (sqlResultSet.next())
			{
				String dbValue = sqlResultSet.getString(1);
				IObject o;
				// With a URI pattern, the greedy regex replaces everything from the first %% to
				// the last %% with the value, and quoteReplacement keeps any $ or \ in the value
				// literal. For example, ex:item/%%id%% with value 7 gives Resource ex:item/7,
				// because the pattern contains a colon.
				if (uriPattern != null)
				{
					if (uriPattern.contains(":"))
					{
						o = new Resource(uriPattern.replaceAll("%%.+%%", Matcher.quoteReplacement(dbValue)));
					}
					else
					{
						o = new Literal(uriPattern.replaceAll("%%.+%%", Matcher.quoteReplacement(dbValue)));
					}
				}
				else
				{
					// Without a URI pattern the raw column text becomes a literal.
					o = new Literal(dbValue);
				}
				
				triple = new Triple();
				triple.setSubject(subject);
				triple.setPredicate(predicate);
				triple.setObject(o);				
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
				// next calls this after handing out the last triple, so hasNext turns false at
				// that moment.
				next = false;
				triple = null;
			}
		} catch (SQLException ex)
		{
			// SQL errors end the iteration, thrown on to the caller.
			log.error("Could not generate next triple: " + ex.getMessage());
			throw new QueryException("Could not generate next triple: " + ex.getMessage());
		}
		
		return triple;
	}

	@Override
	public void close()
	{
		try
		{
			if (sqlResultSet != null)
			{
				sqlResultSet.close();
			}
		} catch (SQLException ex)
		{
			log.error("Could not close SQL result set: " + ex.getMessage());
		}
	}
}

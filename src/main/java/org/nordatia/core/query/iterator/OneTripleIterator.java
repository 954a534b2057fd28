/*
 * Checks whether an SQL query returns at least one row, and if it does, yields the pattern's own
 * subject, predicate and object as a single triple. The result set is read and closed inside the
 * constructor, so close has nothing to release.
 */
package org.nordatia.core.query.iterator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.NoSuchElementException;

import org.nordatia.Triple;
import org.nordatia.TriplePattern;
import org.nordatia.db.DatabaseBridge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OneTripleIterator extends AbstractTripleIterator
{
	private static final Logger log = LoggerFactory.getLogger(OneTripleIterator.class);
	
	private Triple triple = null;

	public OneTripleIterator(TriplePattern pattern, String sqlQuery, DatabaseBridge databaseBridge)
	{
		log.debug("Pattern: " + pattern);
		
		try
		{
			ResultSet sqlResult = databaseBridge.executeSqlQuery(sqlQuery);
			if (sqlResult != null && sqlResult.next())
			{
				triple = new Triple();
                triple.setSubject(pattern.getSubject());
				triple.setPredicate(pattern.getPredicate());
				triple.setObject(pattern.getObject());
				
				next = true;
			}
			else
			{
				next = false;
			}
			if (sqlResult != null)
			{
				sqlResult.close();
			}
		} catch (SQLException ex)
		{
			log.error(ex.getMessage());
			// A failed query is logged and leaves an empty iterator instead of throwing.
			next = false;
		}
	}

	/**
	 * Replaces the buffered scheme of the base class: the first call returns the triple and clears
	 * the flag, and any later call throws NoSuchElementException. generateNext is never reached.
	 */
	@Override
	public Triple next()
	{
		if (next)
		{
			next = false;
			return triple;
		}
		else
		{
			throw new NoSuchElementException();
		}
	}
	
	@Override
	protected Triple generateNext()
	{
		return null;
	}
	
	@Override
	public void close()
	{
	}
}

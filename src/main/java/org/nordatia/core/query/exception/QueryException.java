/*
 * Unchecked exception that the iterators throw when reading a result row fails.
 */
package org.nordatia.core.query.exception;

public class QueryException extends RuntimeException
{
	public QueryException(String msg)
	{
		super(msg);
	}
}

/*
 * Answers one triple pattern by choosing one of eight translators according to which of subject,
 * predicate and object are variables, and returns that translator's iterator. When the subject is
 * bound, its string form is looked up as a URI in the database map, and the resulting table map is
 * passed to the translator. When the subject is a variable, no table map is passed. The database
 * map and bridge are set once in the constructor and are shared by every query.
 */
package org.nordatia.core.query;

import org.nordatia.IObject;
import org.nordatia.IPredicate;
import org.nordatia.ISubject;
import org.nordatia.TriplePattern;
import org.nordatia.Variable;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.core.query.translator.ObjectPatternTranslator;
import org.nordatia.core.query.translator.OneTripleTranslator;
import org.nordatia.core.query.translator.PredicateObjectPatternTranslator;
import org.nordatia.core.query.translator.PredicatePatternTranslator;
import org.nordatia.core.query.translator.SubjectObjectPatternTranslator;
import org.nordatia.core.query.translator.SubjectPatternTranslator;
import org.nordatia.core.query.translator.SubjectPredicateObjectPatternTranslator;
import org.nordatia.core.query.translator.SubjectPredicatePatternTranslator;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryCore
{
	private static final Logger log = LoggerFactory.getLogger(QueryCore.class);
	
	private DatabaseMap databaseMap;
	private DatabaseBridge databaseBridge;
	
	public QueryCore(DatabaseMap databaseMap, DatabaseBridge databaseBridge)
	{
		this.databaseMap = databaseMap;
		this.databaseBridge = databaseBridge;
	}
		
	/**
	 * Every branch calls translatePattern on a new translator with null as the second argument, so
	 * no state carries over from one query to the next.
	 */
	public TripleIterator query(TriplePattern pattern)
	{
		log.debug("Translating query " + pattern.toString()
				+ " on DatabaseMap: " + (databaseMap.getGraphUri() == null ? "default" : databaseMap.getGraphUri()));
		
		TripleIterator result = null;
		
		ISubject subject = pattern.getSubject();
		IPredicate predicate = pattern.getPredicate();
		IObject object = pattern.getObject();
		
		// Each position is tested only with instanceof Variable, so any term that is not a
		// Variable counts as bound.
		if (!(subject instanceof Variable))
		{
			if (!(predicate instanceof Variable))
			{
				// Here subject and predicate are bound, so the branch turns on the object alone:
				// bound gives OneTripleTranslator, variable gives ObjectPatternTranslator.
				if (!(object instanceof Variable))
				{
					// The table map is keyed by the subject's toString value, so that text must
					// match the URI under which the map stores the table.
					result = new OneTripleTranslator(databaseBridge,
							databaseMap, 
							databaseMap.getTableMapByUri(pattern.getSubject().toString())).translatePattern(pattern, null);
				}
				else
				{
					result = new ObjectPatternTranslator(databaseBridge,
							databaseMap,
							databaseMap.getTableMapByUri(pattern.getSubject().toString())).translatePattern(pattern, null);
				}
			}
			else
			{
				// Bound subject with a variable predicate: the object being bound picks
				// PredicatePatternTranslator, otherwise PredicateObjectPatternTranslator.
				if (!(object instanceof Variable))
				{
					result = new PredicatePatternTranslator(databaseBridge,
							databaseMap,
							databaseMap.getTableMapByUri(pattern.getSubject().toString())).translatePattern(pattern, null);
				}
				else
				{
					result = new PredicateObjectPatternTranslator(databaseBridge,
							databaseMap,
							databaseMap.getTableMapByUri(pattern.getSubject().toString())).translatePattern(pattern, null);
				}
			}
		}
		else
		{
			// With the subject unbound there is no subject URI to resolve, so the four translators
			// below get only the bridge and the map.
			if (!(predicate instanceof Variable))
			{
				if (!(object instanceof Variable))
				{
					result = new SubjectPatternTranslator(
						databaseBridge,
						databaseMap).translatePattern(pattern, null);
				}
				else
				{
					result = new SubjectObjectPatternTranslator(
							databaseBridge,
							databaseMap).translatePattern(pattern, null);
				}
			}
			else
			{
				if (!(object instanceof Variable))
				{
					result = new SubjectPredicatePatternTranslator(
							databaseBridge,
							databaseMap).translatePattern(pattern, null);
				}
				else
				{
					result = new SubjectPredicateObjectPatternTranslator(
							databaseBridge,
							databaseMap).translatePattern(pattern, null);
				}
			}
		}
		return result;
	}
}

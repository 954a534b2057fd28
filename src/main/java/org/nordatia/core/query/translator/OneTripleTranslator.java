/*
 * Translates a fully bound pattern into a query that tests whether that one triple is stored. The
 * subject URI yields key values. The predicate is resolved as a column of the current table map or
 * as a link table; failing both, the table map moves to its parent and the method calls itself
 * again. The subject key and the object value both become WHERE conditions, and the object is
 * first parsed against a URI pattern where one applies. An object that does not fit that pattern
 * ends the call at once with an empty iterator, as does a null table map.
 */
package org.nordatia.core.query.translator;

import java.util.Map;

import org.nordatia.TriplePattern;
import org.nordatia.core.query.iterator.NullTripleIterator;
import org.nordatia.core.query.iterator.OneTripleIterator;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.db.sql.query.SelectQuery;
import org.nordatia.db.sql.query.ValueCondition;
import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.nordatia.util.InstanceUriParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OneTripleTranslator extends AbstractPatternTranslator {
	
	private static final Logger log = LoggerFactory.getLogger(OneTripleTranslator.class);
	
	/**
	 * Resolution starts here; a parent fallback overwrites the field, and null means the hierarchy
	 * ran out.
	 */
	private TableMap tableMap;

	public OneTripleTranslator(DatabaseBridge databaseBridge,
			DatabaseMap databaseMap, TableMap tableMap) {
		super(databaseBridge, databaseMap);
		this.tableMap = tableMap;
	}

	@Override
	public TripleIterator translatePattern(TriplePattern pattern, String uriPattern) {
		log.debug("Translating pattern: " + pattern.toString());
		
		TripleIterator result = null;
		if (tableMap == null) {
			// we are in the hierarchy beyond the root table map
			log.debug("No mapping for TableMap found, returning no triples!");
			result = new NullTripleIterator();
		} else {
			// use the TableMap's uri pattern by default
			if (uriPattern == null) {
				uriPattern = tableMap.getUriPattern();
			}
	
			String subject = pattern.getSubject().toString();
			String predicate = pattern.getPredicate().toString();
			String object = pattern.getObject().toString();
			
			Map<String, String> pkMap = 
				InstanceUriParser.parse(uriPattern, subject);
			
			SelectQuery query = new SelectQuery();
			
			// check if predicate maps to an attribute
			AttributeMap attributeMap = tableMap.getAttributeMapByPropertyName(predicate);
			if (attributeMap != null) {
				log.debug("Found matching AttributeMap: " + attributeMap.getAttributeName());
				
				// query 1 select attribute (pk)
				String tableAlias = "T";
				// Only the first key column is selected and matched; the triple's bound parts sit
				// in the conditions.
				String firstPk = tableMap.getPrimaryKeys().iterator().next().getAttributeName();
				query.addSelectAttribute(tableMap.getTableName(), tableAlias, firstPk);
				query.addFromTable(tableMap.getTableName(), tableAlias);
				
				// query 1 primary key match condition
				query.addWhereAndCondition(new ValueCondition(tableAlias, firstPk, pkMap.get(firstPk)));
				
				// query 1 object attribute match condition
				String objectPattern = attributeMap.getUriPattern();
				if (objectPattern != null) {
					try {
						Map<String, String> objectMap = 
							InstanceUriParser.parse(objectPattern, object);
						// get uri pattern id (pk)
						String firstValue = objectMap.keySet().iterator().next();
						query.addWhereAndCondition(new ValueCondition(tableAlias, attributeMap.getAttributeName(), objectMap.get(firstValue)));
					} catch (IllegalArgumentException ex) {
						// an object that does not fit the pattern is no value of this column
						return new NullTripleIterator();
					}
				} else {
					query.addWhereAndCondition(new ValueCondition(tableAlias, attributeMap.getAttributeName(), object));
				}
			} 
			
			else {
				// check if predicate maps to a link table
				LinkTableMap linkTableMap = databaseMap.getLinkTableMapByPropertyName(predicate);
				if (linkTableMap != null) {
					log.debug("Found matching LinkTableMap: " + linkTableMap.getTableName());
					
					String tableAlias = "L";
					String subjectAttributeName = linkTableMap.getSubjectAttribute().getAttributeName();
					String objectAttributeName = linkTableMap.getObjectAttribute().getAttributeName();
					
					// Both link columns are selected, and each is also bound by a condition below.
					query.addSelectAttribute(linkTableMap.getTableName(), tableAlias, subjectAttributeName);
					query.addSelectAttribute(linkTableMap.getTableName(), tableAlias, objectAttributeName);
					query.addFromTable(linkTableMap.getTableName(), tableAlias);
					
					// get object table pk from object uri
					TableMap objectTableMap = linkTableMap.getObjectAttribute().getForeignKeyTableMap();
					Map<String, String> objectMap = null;
					try {
						// The object URI is parsed with the pattern of the table the object column
						// refers to.
						objectMap = InstanceUriParser.parse(objectTableMap.getUriPattern(), object);
					} catch (IllegalArgumentException ex) {
						// an object that does not fit the pattern is in no row of the link table
						return new NullTripleIterator();
					}
					
					String firstPk = 
						linkTableMap.getSubjectAttribute().getForeignKeyTableMap().getPrimaryKeys().iterator().next().getAttributeName();
					query.addWhereAndCondition(new ValueCondition(tableAlias, subjectAttributeName, pkMap.get(firstPk)));
					
					// Reused for the object table's first key, which names the value read from the
					// parsed object URI.
					firstPk = 
						linkTableMap.getObjectAttribute().getForeignKeyTableMap().getPrimaryKeys().iterator().next().getAttributeName();
					query.addWhereAndCondition(new ValueCondition(tableAlias, objectAttributeName, objectMap.get(firstPk)));
				}
				
				else {
					// try parent
					log.debug("No mapping found! Trying parent TableMap");
					tableMap = tableMap.getParentTable();
					// The subject's uriPattern is passed on, so the parent parses keys with the
					// same pattern.
					result = translatePattern(pattern, uriPattern);
				}
			} 
			if (result == null) {
				result = new OneTripleIterator(pattern, query.getQuery(), databaseBridge);
			}
		}
		return result;
	}

}

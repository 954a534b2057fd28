/*
 * Translates a pattern with subject and object bound into queries for every predicate linking
 * them. Each mapped column of the subject's table and its ancestors is tested for equality with
 * the object. First the object is converted to the form stored in that column: for a foreign key
 * it is parsed against the referenced table's URI pattern, otherwise against the column's own
 * pattern, and failing both it is taken as is. Rows are tied to the subject by its first key, and
 * ancestors are joined on it. If the object URI resolves to a table map, one query is added for
 * each link table between the two tables, and everything goes to PredicateTripleIterator without
 * any parent fallback.
 */
package org.nordatia.core.query.translator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.nordatia.TriplePattern;
import org.nordatia.core.query.iterator.NullTripleIterator;
import org.nordatia.core.query.iterator.PredicateTripleIterator;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.core.query.util.LinkTableResult;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.db.sql.query.AttributeCondition;
import org.nordatia.db.sql.query.SelectQuery;
import org.nordatia.db.sql.query.ValueCondition;
import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.nordatia.util.InstanceUriParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PredicatePatternTranslator extends AbstractPatternTranslator {
	
	private static final Logger log = LoggerFactory.getLogger(PredicatePatternTranslator.class);
	
	private TableMap tableMap;

	public PredicatePatternTranslator(DatabaseBridge databaseBridge,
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
			
			String alias1 = "B";
			String alias2 = "P";
			int aliasindex = 0;
			
			String object = pattern.getObject().toString();
			
			SelectQuery query = new SelectQuery();
			query.addFromTable(tableMap.getTableName(), alias1);
			for (AttributeMap attributeMap : tableMap.getAllAttributeMaps()) {
				if (attributeMap.isMapped()) {
					String objectValue = null;
					
					// check attribute value
					if (attributeMap.isForeignKey()) {
						TableMap foreignKeyTableMap = attributeMap.getForeignKeyTableMap();
						try {
							Map<String, String> objectMap = 
								InstanceUriParser.parse(foreignKeyTableMap.getUriPattern(), object);
							// get uri pattern id (pk)
							objectValue = objectMap.values().iterator().next();
						} catch (Exception ex) {
							// A parse failure skips the column entirely: it is neither selected
							// nor tested, so if every column fails, no OR conditions are added.
							continue;
						}
					} else if (attributeMap.hasUriPattern()) {
						try {
							Map<String, String> objectMap = 
								InstanceUriParser.parse(attributeMap.getUriPattern(), object);
							// get uri pattern id (pk)
							objectValue = objectMap.values().iterator().next();
						} catch (Exception ex) {
							continue;
						}
					} else {
						// A plain column is compared with the object's string form.
						objectValue = object;
					}
					
					query.addSelectAttribute(
							tableMap.getTableName(), alias1, attributeMap.getAttributeName());
					// Equality tests go in through addWhereOrCondition; the key and join
					// conditions below use addWhereAndCondition.
					query.addWhereOrCondition(new ValueCondition(alias1, attributeMap.getAttributeName(), objectValue));
				}
			}
			
			String subject = pattern.getSubject().toString();
			
			// Parsed after the column loop and not caught, so a subject that does not fit the
			// pattern ends the call with the parser's exception.
			Map<String, String> pkMap = InstanceUriParser.parse(uriPattern, subject);
			
			// add primary key match condition
			String firstPk = tableMap.getPrimaryKeys().iterator().next().getAttributeName();
			query.addWhereAndCondition(new ValueCondition(alias1, firstPk, pkMap.get(firstPk)));
			
			// handle inheritance (inner join)
			TableMap parentTableMap = tableMap.getParentTable();
			while (parentTableMap != null) {
				aliasindex++;
				query.addFromTable(parentTableMap.getTableName(), alias2 + aliasindex);
				for (AttributeMap attributeMap : parentTableMap.getAllAttributeMaps()) {
					// Same conversion and skipping as for the subject's table, under this
					// ancestor's alias.
					if (attributeMap.isMapped()) {
						String objectValue = null;
						
						// check attribute value
						if (attributeMap.isForeignKey()) {
							TableMap foreignKeyTableMap = attributeMap.getForeignKeyTableMap();
							try {
								Map<String, String> objectMap = 
									InstanceUriParser.parse(foreignKeyTableMap.getUriPattern(), object);
								// get uri pattern id (pk)
								objectValue = objectMap.values().iterator().next();
							} catch (Exception ex) {
								continue;
							}
						} else if (attributeMap.hasUriPattern()) {
							try {
								Map<String, String> objectMap = 
									InstanceUriParser.parse(attributeMap.getUriPattern(), object);
								// get uri pattern id (pk)
								objectValue = objectMap.values().iterator().next();
							} catch (Exception ex) {
								continue;
							}
						} else {
							objectValue = object;
						}
						
						query.addSelectAttribute(
								parentTableMap.getTableName(), alias2 + aliasindex, attributeMap.getAttributeName());
						query.addWhereOrCondition(new ValueCondition(alias2 + aliasindex, attributeMap.getAttributeName(), objectValue));
					}
				}
				
				// add primary key match condition
				String firstParentPk = parentTableMap.getPrimaryKeys().iterator().next().getAttributeName();
				// Ties each ancestor row to the subject row by comparing B's first key with the
				// ancestor's first key.
				query.addWhereAndCondition(
						new AttributeCondition(alias1, firstPk, alias2 + aliasindex, firstParentPk));
				
				parentTableMap = parentTableMap.getParentTable();
			}
			
			List<LinkTableResult> linkTableResults = new ArrayList<LinkTableResult>();
			int linkTableMapIndex = 0;
			// The object URI picks a table map; when it matches none, no link-table queries are
			// built and the list stays empty.
			TableMap objectTableMap = databaseMap.getTableMapByUri(object);
			if (objectTableMap != null) {
				log.debug("Found matching object table: " + objectTableMap.getTableName());
				
				Collection<LinkTableMap> linkTableMaps = 
					databaseMap.getLinkTableMapsBySubjectObject(tableMap, objectTableMap);
				for (LinkTableMap linkTableMap : linkTableMaps) {
					linkTableMapIndex++;
					String linkTableAlias = "L" + linkTableMapIndex;
					
					// create link table query
					SelectQuery linkTableQuery = new SelectQuery();
					linkTableQuery.addSelectAttribute(
							linkTableMap.getTableName(), linkTableAlias, linkTableMap.getObjectAttribute().getAttributeName());
					linkTableQuery.addFromTable(linkTableMap.getTableName(), linkTableAlias);
					// Bound on the subject key only; the object column is selected but not
					// compared with the object.
					linkTableQuery.addWhereAndCondition(
							new ValueCondition(linkTableAlias, linkTableMap.getSubjectAttribute().getAttributeName(), pkMap.get(firstPk)));
					
					linkTableResults.add(new LinkTableResult(linkTableMap, linkTableQuery.getQuery()));
				}
			}
			
			result = new PredicateTripleIterator(pattern, tableMap, query.getQuery(), linkTableResults, databaseBridge);

		}
		return result;
	}

}

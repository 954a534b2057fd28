/*
 * Translates a pattern whose subject and predicate are bound into an iterator over the matching
 * objects. The subject URI is parsed against a URI pattern to get key values. The predicate is
 * looked up first as a column of the current table map, then as a link table in the database map.
 * When neither matches, the translator swaps its table map for the parent and calls itself again,
 * and a null table map yields an empty iterator. Otherwise the SQL text, the pattern for rendering
 * object URIs and the bridge go to ObjectTripleIterator.
 */
package org.nordatia.core.query.translator;

import java.util.Map;

import org.nordatia.TriplePattern;
import org.nordatia.core.query.iterator.NullTripleIterator;
import org.nordatia.core.query.iterator.ObjectTripleIterator;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.db.sql.query.NotNullCondition;
import org.nordatia.db.sql.query.SelectQuery;
import org.nordatia.db.sql.query.ValueCondition;
import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.nordatia.util.InstanceUriParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectPatternTranslator extends AbstractPatternTranslator {
	
	private static final Logger log = LoggerFactory.getLogger(ObjectPatternTranslator.class);
	
	/**
	 * The table map the predicate is resolved against; the parent fallback overwrites it, so the
	 * instance keeps pointing at the ancestor where the search ended.
	 */
	private TableMap tableMap;

	public ObjectPatternTranslator(DatabaseBridge databaseBridge,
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
	
			// Stays null for a plain column; it is set for a foreign key, a column with its own
			// URI pattern or a link table, and is passed to the iterator as is.
			String objectUriPattern = null;
			
			String subject = pattern.getSubject().toString();
			String predicate = pattern.getPredicate().toString();
			String object = pattern.getObject().toString();
			
			// Key values from the subject URI, keyed by attribute name; only the entry for the
			// first primary key is read, and a missing entry gives the condition a null value.
			Map<String, String> pkMap = InstanceUriParser.parse(uriPattern, subject);
			
			SelectQuery query = new SelectQuery();
			
			// check if predicate maps to an attribute
			AttributeMap attributeMap = tableMap.getAttributeMapByPropertyName(predicate);
			if (attributeMap != null) {
				log.debug("Found matching AttributeMap: " + attributeMap.getAttributeName());
				
				String tableAlias = "T";
				
				// add select attribute
				query.addSelectAttribute(tableMap.getTableName(), tableAlias, attributeMap.getAttributeName());
				query.addFromTable(tableMap.getTableName(), tableAlias);
				
				// add primary key match condition
				String firstPk = tableMap.getPrimaryKeys().iterator().next().getAttributeName();
				query.addWhereAndCondition(new ValueCondition(tableAlias, firstPk, pkMap.get(firstPk)));
				
				// add not null condition on the selected attribute
				query.addWhereAndCondition(new NotNullCondition(tableAlias, attributeMap.getAttributeName()));
				
				if (attributeMap.isForeignKey()) {
					TableMap foreignKeyTableMap = attributeMap.getForeignKeyTableMap();
					objectUriPattern = foreignKeyTableMap.getUriPattern();
				} 
				// Checked after the foreign key, so a column's own URI pattern replaces the
				// referenced table's pattern when both exist.
				if (attributeMap.hasUriPattern()) {
					objectUriPattern = attributeMap.getUriPattern();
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
					
					query.addSelectAttribute(linkTableMap.getTableName(), tableAlias, objectAttributeName);
					query.addFromTable(linkTableMap.getTableName(), tableAlias);
					
					// get subject table pk
					String firstPk = 
						linkTableMap.getSubjectAttribute().getForeignKeyTableMap().getPrimaryKeys().iterator().next().getAttributeName();
					query.addWhereAndCondition(new ValueCondition(tableAlias, subjectAttributeName, pkMap.get(firstPk)));
					
					objectUriPattern = 
						linkTableMap.getObjectAttribute().getForeignKeyTableMap().getUriPattern();
				} 
				
				else {
					// try parent
					log.debug("No mapping found! Trying parent TableMap");
					tableMap = tableMap.getParentTable();
					// uriPattern is no longer null here, so the parent keeps parsing the subject
					// with the pattern chosen at the first level.
					result = translatePattern(pattern, uriPattern);
				}
			}
			// Result is set only when a parent lookup ran; otherwise the query built above is
			// wrapped.
			if (result == null) {
				result = new ObjectTripleIterator(pattern, objectUriPattern, query.getQuery(), databaseBridge);
			}
		}
		return result;
	}

}

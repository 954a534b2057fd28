/*
 * Finds the subjects of a pattern whose predicate and object are given, building SQL selects of
 * the first primary-key column of rows whose mapped column equals the object's value, then passing
 * them to a SubjectTripleIterator. The object is converted first. A foreign-key column parses it
 * with the referenced table's URI pattern, and a column with its own URI pattern parses it with
 * that pattern. Any other column compares the object string as it is. Properties held only by a
 * parent table are reached through a primary-key join, and link tables filter on their object
 * column. A candidate whose pattern the object does not fit is dropped, and if none remain a
 * NullTripleIterator is returned.
 */
package org.nordatia.core.query.translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordatia.TriplePattern;
import org.nordatia.core.query.iterator.NullTripleIterator;
import org.nordatia.core.query.iterator.SubjectTripleIterator;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.core.query.util.LinkTableResult;
import org.nordatia.core.query.util.TableMapResult;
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

public class SubjectPatternTranslator extends AbstractPatternTranslator {

	private static final Logger log = LoggerFactory.getLogger(SubjectPatternTranslator.class);

	public SubjectPatternTranslator(DatabaseBridge databaseBridge,
			DatabaseMap databaseMap) {

		super(databaseBridge, databaseMap);
	}


	@Override
	public TripleIterator translatePattern(TriplePattern t, String uriPattern) {
		log.debug("Translating pattern: " + t.toString());

		TripleIterator result = null;
		List<TableMapResult> tableMapsResults = new ArrayList<TableMapResult>();
		
		String predicate = t.getPredicate().toString();
		// The object's string form serves both as a literal to compare and as a URI to parse,
		// depending on the column it is matched against.
		String object = t.getObject().toString();

		String tableAlias = "T";

		for (TableMap tableMap : databaseMap.getAllTableMaps().values()) {
			log.debug("Checking table " + tableMap.getTableName() + " for property " + predicate);
			AttributeMap attributeMap = tableMap.getAttributeMapByPropertyName(predicate);
			if (attributeMap != null) {
				log.debug("Found AttributeMap for property " + predicate + " in table " + tableMap.getTableName());
				SelectQuery query = new SelectQuery();
				// Only the subject's key is selected, because the predicate and object are already
				// fixed by the pattern.
				query.addSelectAttribute(tableMap.getTableName(), tableAlias, tableMap.getPrimaryKeys().iterator().next().getAttributeName());
				query.addFromTable(tableMap.getTableName(), tableAlias);
				
				if (attributeMap.isForeignKey()) {
					// A foreign key column stores the referenced row's key, so the object URI is
					// parsed against the referenced table's URI pattern to recover that key. An
					// object that does not fit that pattern matches nothing in this table.
					try {
						Map<String, String> fkMap = InstanceUriParser.parse(
								attributeMap.getForeignKeyTableMap().getUriPattern(), object);
						// Only the first value of the parsed map is compared; if a pattern yields
						// several values, the rest are ignored and which comes first follows the
						// map's iteration order.
						String firstValue = fkMap.values().iterator().next();
						query.addWhereAndCondition(new ValueCondition(tableAlias, attributeMap.getAttributeName(), firstValue));
					} catch (IllegalArgumentException ex) {
						// Skipping here means this table adds no query at all, instead of adding a
						// query with no value condition that would return every row.
						continue;
					}
				}
				else if (attributeMap.getUriPattern() != null) {
					// A column with its own URI pattern holds only the part of the URI that the
					// pattern extracts, so the object must be parsed the same way before
					// comparing.
					try {
						Map<String, String> upMap = InstanceUriParser.parse(attributeMap.getUriPattern(), object);
						String firstValue = upMap.values().iterator().next();
						query.addWhereAndCondition(new ValueCondition(tableAlias, attributeMap.getAttributeName(), firstValue));
					} catch (IllegalArgumentException ex) {
						continue;
					}
				}
				else {
					// A plain column is compared with the full object string, so a literal's
					// string form must equal the stored value exactly.
					query.addWhereAndCondition(new ValueCondition(tableAlias, attributeMap.getAttributeName(), object));
				}
				tableMapsResults.add(new TableMapResult(tableMap, query.getQuery()));
			} else {
				log.debug("No matching AttributeMap found in table " + tableMap.getTableName() + "! Trying parent tables");
				// An ancestor table that maps the property is used when this table doesn't, and
				// the value filter is then applied to the ancestor's column.
				TableMap parentTableMap = tableMap.getParentTableMapWithAttributeMapByPropertyName(predicate);
				if (parentTableMap != null) {
					attributeMap = parentTableMap.getAttributeMapByPropertyName(predicate);

					String parentTableAlias = "P";
					
					SelectQuery query = new SelectQuery();
					String firstTablePk = tableMap.getPrimaryKeys().iterator().next().getAttributeName();
					String firstParentTablePk = parentTableMap.getPrimaryKeys().iterator().next().getAttributeName();
					query.addSelectAttribute(tableMap.getTableName(), tableAlias, firstTablePk);
					query.addFromTable(parentTableMap.getTableName(), parentTableAlias);
					query.addFromTable(tableMap.getTableName(), tableAlias);
					// The join pairs ancestor and child rows by equal first primary keys, so a
					// child row counts only if its ancestor row with the same key holds the value.
					query.addWhereAndCondition(new AttributeCondition(parentTableAlias, firstParentTablePk, tableAlias, firstTablePk));
					
					// This repeats the same three-way conversion of the object, but the condition
					// targets the parent alias because the column lives there.
					if (attributeMap.isForeignKey()) {
						try {
							Map<String, String> fkMap = InstanceUriParser.parse(
									attributeMap.getForeignKeyTableMap().getUriPattern(), object);
							String firstValue = fkMap.values().iterator().next();
							query.addWhereAndCondition(new ValueCondition(parentTableAlias, attributeMap.getAttributeName(), firstValue));
						} catch (IllegalArgumentException ex) {
							continue;
						}
					}
					else if (attributeMap.getUriPattern() != null) {
						try {
							Map<String, String> upMap = InstanceUriParser.parse(attributeMap.getUriPattern(), object);
							String firstValue = upMap.values().iterator().next();
							query.addWhereAndCondition(new ValueCondition(parentTableAlias, attributeMap.getAttributeName(), firstValue));
						} catch (IllegalArgumentException ex) {
							continue;
						}
					}
					else {
						query.addWhereAndCondition(new ValueCondition(parentTableAlias, attributeMap.getAttributeName(), object));
					}
					// The query is filed under the child table map, so the subjects produced are
					// identified as rows of the child table.
					tableMapsResults.add(new TableMapResult(tableMap, query.getQuery()));
				}
				else {
					log.debug("No matching AttributeMap found");
				}
			}
		}

		List<LinkTableResult> linkTableMapResults = new ArrayList<LinkTableResult>();

		String linkTableAlias = "L";

		for (LinkTableMap linkTableMap : databaseMap.getAllLinkTableMaps().values()) {
			log.debug("Checking LinkTableMap " + linkTableMap.getTableName() + " for property " + predicate);
			if (predicate.equals(linkTableMap.getOntologyProperty())) {
				SelectQuery query = new SelectQuery();
				// Only the subject column is selected; the object column serves just as the
				// filter.
				query.addSelectAttribute(linkTableMap.getTableName(), linkTableAlias, linkTableMap.getSubjectAttribute().getAttributeName());
				query.addFromTable(linkTableMap.getTableName(), linkTableAlias);
				// A link table's object column is a foreign key, so the object URI is parsed with
				// the referenced table's URI pattern. The referenced table map must exist,
				// otherwise this throws; an object that does not fit the pattern matches nothing.
				try {
					// With the key parsed from the object URI, a link row {subject 3, object 9} is
					// returned only when the object URI yields the value 9.
					Map<String, String> fkMap = InstanceUriParser.parse(
							linkTableMap.getObjectAttribute().getForeignKeyTableMap().getUriPattern(), object);
					String firstValue = fkMap.values().iterator().next();
					query.addWhereAndCondition(new ValueCondition(linkTableAlias, linkTableMap.getObjectAttribute().getAttributeName(), firstValue));
				} catch (IllegalArgumentException ex) {
					// Skipping drops this link table from the result instead of selecting all of
					// its rows unfiltered.
					continue;
				}
				linkTableMapResults.add(new LinkTableResult(linkTableMap, query.getQuery()));
			}
		}

		// The empty iterator is used only if no table map and no link table produced a query.
		if (tableMapsResults.size() == 0 && linkTableMapResults.size() == 0) {
			result = new NullTripleIterator();
		} else {
			result = new SubjectTripleIterator(t, tableMapsResults, linkTableMapResults, databaseBridge);
		}
		return result;
	}
}

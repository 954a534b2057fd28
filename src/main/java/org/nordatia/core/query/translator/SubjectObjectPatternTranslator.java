/*
 * Builds SQL selects for a triple pattern by matching its predicate against the mapping, and hands
 * them to a SubjectObjectTripleIterator. A table map that maps the predicate selects its first
 * primary-key column and the mapped column, and skips rows where that column is null. If the table
 * lacks the property but a parent table has it, the parent is joined on first primary keys. Link
 * tables whose ontology property equals the predicate select their subject and object columns
 * without a filter. A NullTripleIterator is returned when nothing matches.
 */
package org.nordatia.core.query.translator;

import java.util.ArrayList;
import java.util.List;

import org.nordatia.TriplePattern;
import org.nordatia.core.query.iterator.NullTripleIterator;
import org.nordatia.core.query.iterator.SubjectObjectTripleIterator;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.core.query.util.LinkTableResult;
import org.nordatia.core.query.util.TableMapResult;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.db.sql.query.AttributeCondition;
import org.nordatia.db.sql.query.NotNullCondition;
import org.nordatia.db.sql.query.SelectQuery;
import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubjectObjectPatternTranslator extends AbstractPatternTranslator {

	private static final Logger log = LoggerFactory.getLogger(SubjectObjectPatternTranslator.class);

	public SubjectObjectPatternTranslator(DatabaseBridge databaseBridge,
			DatabaseMap databaseMap) {

		super(databaseBridge, databaseMap);
	}


	@Override
	public TripleIterator translatePattern(TriplePattern t, String uriPattern) {

		log.debug("Translating pattern: " + t.toString());

		TripleIterator result = null;
		List<TableMapResult> tableMapsResults = new ArrayList<TableMapResult>();
		
		// The predicate's string form is compared with property names in attribute maps and link
		// table maps, so it must be written exactly as in the mapping.
		String predicate = t.getPredicate().toString();

		// Every table query is built separately, so each one can reuse the same alias.
		String tableAlias = "T";

		for (TableMap tableMap : databaseMap.getAllTableMaps().values()) {
			log.debug("Checking table " + tableMap.getTableName() + " for property " + predicate);
			AttributeMap attributeMap = tableMap.getAttributeMapByPropertyName(predicate);
			if (attributeMap != null) {
				log.debug("Found AttributeMap for property " + predicate + " in table " + tableMap.getTableName());
				SelectQuery query = new SelectQuery();
				// Only the first primary-key column is selected, so a composite key contributes
				// one column; a table map with no primary key makes next() throw
				// NoSuchElementException.
				query.addSelectAttribute(tableMap.getTableName(), tableAlias, tableMap.getPrimaryKeys().iterator().next().getAttributeName());
				query.addSelectAttribute(tableMap.getTableName(), tableAlias, attributeMap.getAttributeName());
				query.addFromTable(tableMap.getTableName(), tableAlias);
				// Rows with no value in the mapped column would give no object, so they are
				// filtered out in SQL.
				query.addWhereAndCondition(new NotNullCondition(tableAlias, attributeMap.getAttributeName()));

				tableMapsResults.add(new TableMapResult(tableMap, query.getQuery()));
			} else {
				log.debug("No matching AttributeMap found in table " + tableMap.getTableName() + "! Trying parent tables");
				// The property may be mapped only on an ancestor table, in which case the value is
				// read from that table rather than from this one.
				TableMap parentTableMap = tableMap.getParentTableMapWithAttributeMapByPropertyName(predicate);
				if (parentTableMap != null) {
					attributeMap = parentTableMap.getAttributeMapByPropertyName(predicate);

					SelectQuery query = new SelectQuery();
					String parentTableAlias = "P";

					String firstTablePk = tableMap.getPrimaryKeys().iterator().next().getAttributeName();
					String firstParentTablePk = parentTableMap.getPrimaryKeys().iterator().next().getAttributeName();

					query.addSelectAttribute(tableMap.getTableName(), tableAlias, firstTablePk);
					query.addSelectAttribute(parentTableMap.getTableName(), parentTableAlias, attributeMap.getAttributeName());
					query.addFromTable(parentTableMap.getTableName(), parentTableAlias);
					query.addFromTable(tableMap.getTableName(), tableAlias);
					// Child and parent rows are paired by equal first primary keys; for example,
					// child row with key 7 takes its value from parent row 7.
					query.addWhereAndCondition(new AttributeCondition(tableAlias, firstTablePk, parentTableAlias, firstParentTablePk));
					query.addWhereAndCondition(new NotNullCondition(parentTableAlias, attributeMap.getAttributeName()));

					// The result is filed under the child table map, not the parent, so matched
					// rows are identified as rows of the child table.
					tableMapsResults.add(new TableMapResult(tableMap, query.getQuery()));
				} else {
					log.debug("No matching AttributeMap found");
				}
			}
		}

		List<LinkTableResult> linkTableMapResults = new ArrayList<LinkTableResult>();

		String linkTableAlias = "L";
		for (LinkTableMap linkTableMap : databaseMap.getAllLinkTableMaps().values()) {
			log.debug("Checking LinkTableMap " + linkTableMap.getTableName() + " for property " + predicate);
			// Calling equals on the predicate keeps a link table with no ontology property from
			// throwing; such a table just doesn't match.
			if (predicate.equals(linkTableMap.getOntologyProperty())) {
				SelectQuery query = new SelectQuery();				
				query.addSelectAttribute(linkTableMap.getTableName(), linkTableAlias, linkTableMap.getSubjectAttribute().getAttributeName());
				query.addSelectAttribute(linkTableMap.getTableName(), linkTableAlias, linkTableMap.getObjectAttribute().getAttributeName());
				query.addFromTable(linkTableMap.getTableName(), linkTableAlias);
				// A link table row always stands for one subject and object pair, so no not-null
				// condition is added.
				linkTableMapResults.add(new LinkTableResult(linkTableMap, query.getQuery()));
			}
		}

		// Only an empty match on both lists yields the empty iterator; a single match of either
		// kind is enough for a real iterator.
		if (tableMapsResults.size() == 0 && linkTableMapResults.size() == 0) {
			result = new NullTripleIterator();
		} else {
			result = new SubjectObjectTripleIterator(t, tableMapsResults, linkTableMapResults, databaseBridge);
		}
		return result;
	}

}

/*
 * Builds one SQL select per table map and passes them to a SubjectPredicateObjectTripleIterator,
 * together with one select per link table that has an ontology property. Each table select takes
 * the first primary-key column plus every mapped column of the table and of each ancestor in its
 * parent chain. The pattern itself adds no condition, and it is not passed to the iterator. The
 * result is a NullTripleIterator only when the database map has no table maps and no link table
 * with a property.
 */
package org.nordatia.core.query.translator;

import java.util.ArrayList;
import java.util.List;

import org.nordatia.TriplePattern;
import org.nordatia.core.query.iterator.NullTripleIterator;
import org.nordatia.core.query.iterator.SubjectPredicateObjectTripleIterator;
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

/**
 * Processes the whole pattern at once and returns a SubjectPredicateObjectTripleIterator
 * covering all mapped tables and link tables.
 */
public class SubjectPredicateObjectPatternTranslator extends AbstractPatternTranslator {

	private static final Logger log = LoggerFactory.getLogger(SubjectPredicateObjectPatternTranslator.class);

	public SubjectPredicateObjectPatternTranslator(DatabaseBridge databaseBridge,
			DatabaseMap databaseMap) {

		super(databaseBridge, databaseMap);
	}


	@Override
	public TripleIterator translatePattern(TriplePattern t, String uriPattern) {

		log.debug("Translating pattern: " + t.toString());

		TripleIterator result = null;

		String tableAlias = "T";

		List<TableMapResult> tableMapsResults = new ArrayList<TableMapResult>();

		for (TableMap tableMap : databaseMap.getAllTableMaps().values()) {
			log.debug("Processing table: " + tableMap.getTableName());

			SelectQuery query = new SelectQuery();

			// The first primary-key column is the subject key and the join column for all
			// ancestors; a table map with no primary key makes next() throw.
			String pk = tableMap.getPrimaryKeys().iterator().next().getAttributeName();
			query.addSelectAttribute(tableMap.getTableName(), tableAlias, pk);
			query.addFromTable(tableMap.getTableName(), tableAlias);

			addAttributesOfTable(tableMap, tableAlias, query);
			
			TableMap parent = tableMap.getParentTable();
			String parentTableAlias = "P";
			// The counter gives each ancestor its own alias, for example P0 for the parent and P1
			// for the grandparent, so their columns don't clash in one query.
			int parentTableCounter = 0;
			while (parent != null) {
				addAttributesOfTable(parent, parentTableAlias + parentTableCounter, query);
				query.addFromTable(parent.getTableName(), parentTableAlias + parentTableCounter);
				// Every ancestor is joined to the base table's key alias T rather than to the
				// previous ancestor, so a row is kept only where each ancestor has a row with that
				// same key value.
				query.addWhereAndCondition(new AttributeCondition(tableAlias, pk, parentTableAlias + parentTableCounter, parent.getPrimaryKeys().iterator().next().getAttributeName()));					
				parent = parent.getParentTable();
				parentTableCounter++;
			}
			
			// A query is added for every table map, even one with no mapped attributes, in which
			// case it selects only the key.
			tableMapsResults.add(new TableMapResult(tableMap, query.getQuery()));
		}

		List<LinkTableResult> linkTableMapResults = new ArrayList<LinkTableResult>();
		String linkTableAlias = "L";
		for (LinkTableMap linkTableMap : databaseMap.getAllLinkTableMaps().values()) {
			// Link tables with no ontology property cannot produce a predicate, so they are left
			// out.
			if (linkTableMap.getOntologyProperty() != null) {
				SelectQuery query = new SelectQuery();
				query.addSelectAttribute(linkTableMap.getTableName(), linkTableAlias, linkTableMap.getSubjectAttribute().getAttributeName());
				query.addSelectAttribute(linkTableMap.getTableName(), linkTableAlias, linkTableMap.getObjectAttribute().getAttributeName());
				query.addFromTable(linkTableMap.getTableName(), linkTableAlias);
				linkTableMapResults.add(new LinkTableResult(linkTableMap, query.getQuery()));
			}
		}

		if (tableMapsResults.size() == 0 && linkTableMapResults.size() == 0) {
			result = new NullTripleIterator();
		} else {
			result = new SubjectPredicateObjectTripleIterator(tableMapsResults, linkTableMapResults, databaseBridge);
		}
		return result;
	}
	
	/**
	 * Adds each mapped column of the given table, under the given alias, to the select list, and
	 * adds a not-null test for it through addWhereOrCondition; unmapped attributes are neither
	 * selected nor tested, and how the OR tests combine with the join conditions is up to
	 * SelectQuery.
	 */
	private void addAttributesOfTable(TableMap tableMap, String tableAlias, SelectQuery query) {
		log.debug("Adding mapped attributes of table: " + tableMap.getTableName() + " (" + tableAlias + ")");
		
		for (AttributeMap attributeMap : tableMap.getAllAttributeMaps()) {
			if (attributeMap.isMapped()) {
				log.debug("Adding attribute: " + attributeMap.getAttributeName());
				query.addSelectAttribute(tableMap.getTableName(), tableAlias, attributeMap.getAttributeName());
				query.addWhereOrCondition(new NotNullCondition(tableAlias, attributeMap.getAttributeName()));
			}
		}
	}
}

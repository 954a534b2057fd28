/*
 * Finds subject and predicate pairs for a pattern whose object is given, building one SQL select
 * per table map and passing them to a SubjectPredicateTripleIterator. Each select takes the first
 * primary-key column and every mapped column of the table and its ancestors that can hold the
 * object, each with an equality test against the object's converted value. Link tables with an
 * ontology property are selected whole. translatePattern stores the object in a field before
 * calling addAttributesOfTable, which reads it, so the field always holds the most recent call's
 * object. A NullTripleIterator is returned only when there are no table maps and no link tables
 * with a property.
 */
package org.nordatia.core.query.translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordatia.TriplePattern;
import org.nordatia.core.query.iterator.NullTripleIterator;
import org.nordatia.core.query.iterator.SubjectPredicateTripleIterator;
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

/**
 * Processes the whole pattern at once and returns a SubjectPredicateTripleIterator
 * covering all mapped tables and link tables.
 */
public class SubjectPredicatePatternTranslator extends AbstractPatternTranslator {

	private static final Logger log = LoggerFactory.getLogger(SubjectPredicatePatternTranslator.class);

	/**
	 * The field is set at the start of each translatePattern call and read by
	 * addAttributesOfTable; calling that method before any translation leaves it null.
	 */
	String object;

	public SubjectPredicatePatternTranslator(DatabaseBridge databaseBridge,
			DatabaseMap databaseMap) {

		super(databaseBridge, databaseMap);
	}


	@Override
	public TripleIterator translatePattern(TriplePattern t, String uriPattern) {

		log.debug("Translating pattern: " + t.toString());
		
	    // This must be assigned before the table loop, because addAttributesOfTable parses and
	    // compares this value.
	    object = t.getObject().toString();

		TripleIterator result = null;

		String tableAlias = "T";

		List<TableMapResult> tableMapsResults = new ArrayList<TableMapResult>();

		for (TableMap tableMap : databaseMap.getAllTableMaps().values()) {
			log.debug("Processing table: " + tableMap.getTableName());

			SelectQuery query = new SelectQuery();

			// The first primary-key column names the subject and joins the ancestors; a table map
			// with no primary key makes next() throw.
			String pk = tableMap.getPrimaryKeys().iterator().next().getAttributeName();
			query.addSelectAttribute(tableMap.getTableName(), tableAlias, pk);
			query.addFromTable(tableMap.getTableName(), tableAlias);

			addAttributesOfTable(tableMap, tableAlias, query);
			
			TableMap parent = tableMap.getParentTable();
			String parentTableAlias = "P";
			// The counter gives each ancestor a separate alias: P0 for the parent, P1 for the
			// grandparent, and so on.
			int parentTableCounter = 0;
			while (parent != null) {
				addAttributesOfTable(parent, parentTableAlias + parentTableCounter, query);
				query.addFromTable(parent.getTableName(), parentTableAlias + parentTableCounter);
				// Each ancestor is joined on the base table's first primary key, so all ancestor
				// rows must share the base row's key value.
				query.addWhereAndCondition(new AttributeCondition(tableAlias, pk, parentTableAlias + parentTableCounter, parent.getPrimaryKeys().iterator().next().getAttributeName()));					
				parent = parent.getParentTable();
				parentTableCounter++;
			}
			
			// The query is added even when no attribute accepted the object, in which case it
			// selects only the key with no value test.
			tableMapsResults.add(new TableMapResult(tableMap, query.getQuery()));
		}

		List<LinkTableResult> linkTableMapResults = new ArrayList<LinkTableResult>();
		String linkTableAlias = "L";
		for (LinkTableMap linkTableMap : databaseMap.getAllLinkTableMaps().values()) {
			// The object is not applied to link-table queries; both columns are selected whole.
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
			result = new SubjectPredicateTripleIterator(t, tableMapsResults, linkTableMapResults, databaseBridge);
		}
		return result;
	}
    
	/**
	 * For each mapped attribute, converts the object into the value the column stores, then
	 * selects the column and adds an OR equality test against that value; attributes whose pattern
	 * the object does not fit are neither selected nor tested.
	 */
	private void addAttributesOfTable(TableMap tableMap, String tableAlias, SelectQuery query) {
		log.debug("Adding mapped attributes of table: " + tableMap.getTableName() + " (" + tableAlias + ")");
		
        for (AttributeMap attributeMap : tableMap.getAllAttributeMaps()) {
            if (attributeMap.isMapped()) {
            	String objectValue;
                // A foreign-key column stores the referenced row's key, so the object is parsed
                // with the referenced table's URI pattern.
                if (attributeMap.isForeignKey()) {
                    try {
                        Map<String, String> objectMap = InstanceUriParser.parse(
                                attributeMap.getForeignKeyTableMap().getUriPattern(), object);
                        // Only the first parsed value is used; with several captured values, the
                        // one chosen follows the map's iteration order.
                        objectValue = objectMap.values().iterator().next();
                    }
                    catch (Exception ex) {
                        // the object does not fit this attribute's URI pattern
                        continue;
                    }
                }
                else if (attributeMap.hasUriPattern()) {
                    // A column with its own URI pattern stores only the part that pattern
                    // extracts, so the object is parsed the same way.
                    try {
                        Map<String, String> objectMap = InstanceUriParser.parse(
                                attributeMap.getUriPattern(), object);
                        objectValue = objectMap.values().iterator().next();
                    }
                    catch (Exception ex) {
                        // the object does not fit this attribute's URI pattern
                        continue;
                    }
                }
                else {
                    // A plain column is compared with the object as it stands.
                    objectValue = object;
                }
                
				log.debug("Adding attribute: " + attributeMap.getAttributeName());
                query.addSelectAttribute(tableMap.getTableName(), tableAlias, attributeMap.getAttributeName());
                // For example, object "42" against a plain column age adds a test that age equals
                // "42" under this table's alias.
                query.addWhereOrCondition(new ValueCondition(tableAlias, attributeMap.getAttributeName(), objectValue));
            }
        }
    }
}

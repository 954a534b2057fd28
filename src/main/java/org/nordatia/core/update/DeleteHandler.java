/*
 * Turns a set of RDF-style triples that are to be removed into SQL DELETE and UPDATE statements
 * against a mapped relational database. translate groups the triples by subject, resolves each
 * subject to a TableMap and its stored row (with parent-table rows attached), and then
 * processTriples matches every triple against that row. A matched column is marked for nulling,
 * and a matched link-table pair yields a DELETE of the link row. Once no column of the row is left
 * unmatched, the whole row is deleted by primary key. Triples not mapped at one level are passed
 * up to the parent table, and outcomes go to the feedback lists inherited from Handler.
 */
package org.nordatia.core.update;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nordatia.IObject;
import org.nordatia.IPredicate;
import org.nordatia.ISubject;
import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Triple;
import org.nordatia.TripleGroup;
import org.nordatia.core.TriplesGrouper;
import org.nordatia.core.update.exception.UpdateException;
import org.nordatia.core.update.feedback.DeleteFailed;
import org.nordatia.core.update.feedback.ImplicitTripleAdded;
import org.nordatia.core.update.feedback.TripleIgnored;
import org.nordatia.core.update.feedback.UnknownSubject;
import org.nordatia.core.update.feedback.UnknownTriple;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.db.Tuple;
import org.nordatia.db.sql.update.SQLDelete;
import org.nordatia.db.sql.update.SQLStatement;
import org.nordatia.db.sql.update.SQLUpdate;
import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.nordatia.util.InstanceUriParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteHandler extends Handler {

	private static final Logger log = LoggerFactory.getLogger(DeleteHandler.class);
	
	public DeleteHandler(DatabaseMap databaseMap, DatabaseBridge databaseBridge) {
		this.databaseMap = databaseMap;
		this.setDatabaseBridge(databaseBridge);
	}
	
	/**
	 * Statements from every group are appended to the inherited sqlStatements field, and that same
	 * list is returned, so repeated calls on one handler accumulate earlier results. A subject
	 * whose URI maps to no table, or whose row cannot be read, is reported as an UnknownSubject
	 * error with all its triples and produces no statements.
	 */
	@Override
	public List<SQLStatement> translate(Set<Triple> triples) {
		Collection<TripleGroup> triplesGroups = new TriplesGrouper().groupTriples(triples);

		for (TripleGroup triplesGroup : triplesGroups) {
			ISubject subject = triplesGroup.getSubject();

			log.debug("Processing triples group for subject: " + subject.toString());

			TableMap tableMap = databaseMap.getTableMapByUri(subject.toString());
			if (tableMap == null) {
				log.warn("No TableMap found for subject: " + subject.toString());

				errors.add(new UnknownSubject(databaseMap, subject, triplesGroup.getTriples()));
				continue;
			}

			log.debug("Affected TableMap: " + tableMap.getTableName());

			// The subject URI is parsed with the table's own URI pattern to find the row. For a
			// table with a parent table this always yields a non-null tuple, possibly an empty
			// placeholder, with the parent row attached, so null here only occurs for a table
			// without a parent.
			Tuple tuple = this.getTuple(tableMap, tableMap.getUriPattern(), subject);

			log.debug("Retrieved tuple for the current subject: " + tuple);
			
			if (tuple != null) {
				sqlStatements.addAll(processTriples(tableMap, tableMap.getUriPattern(), tuple, subject, triplesGroup.getTriples()));
					
			} else {
				log.warn("No matching tuple found for subject: " + subject);
				
				errors.add(new UnknownSubject(databaseMap, subject, triplesGroup.getTriples()));
				continue;
			}
		}
		
		return sqlStatements;
	}

	/**
	 * Decides, for one table level, what removing the given triples means for the stored row:
	 * nothing, nulling some columns, deleting the whole row, or failing. Triples not mapped at
	 * this level recurse into the parent table with the same subject and URI pattern. Returns only
	 * the statements built here and in that recursion, while feedback goes to the shared lists.
	 */
	private List<SQLStatement> processTriples(TableMap tableMap, String uriPattern, Tuple tuple, ISubject subject, Set<Triple> triples) {
		List<SQLStatement> results = new ArrayList<SQLStatement>();

		
		// Columns whose triples matched the stored value, each mapped to null; they become the SET
		// part of an UPDATE when the row survives.
		Map<String, String> attributeValueMap = new HashMap<String, String>();
		
		// Triples whose predicate is mapped neither by a column of this table nor by a link table;
		// they are handed to the parent table after the loop.
		Set<Triple> unknownTriples = new HashSet<Triple>();
		
		// Primary-key values taken from the subject URI, which identify the row in the final
		// DELETE or UPDATE; non-key values parsed from the URI are dropped here.
		Map<String, String> primaryKeys = 
			reduceToPrimaryKeys(tableMap, InstanceUriParser.parse(uriPattern, subject.toString()));
		
		
		// Columns of the stored row still unaccounted for. Each matched triple removes its column,
		// and an empty collection at the end means every column is covered, so the row can be
		// deleted.
		Collection<String> tupleAttributes = tuple.attributes();
		// Matched columns that have a default value; each one produces an ImplicitTripleAdded info
		// after the loop.
		List<AttributeMap> defaultAttributeMaps = new ArrayList<AttributeMap>();
		// Matched columns that are mandatory, each with the object of the triple that matched it;
		// if the row would survive, any entry here blocks the update.
		Map<AttributeMap, IObject> mandatoryAttributeMaps = new HashMap<AttributeMap, IObject>();
		
		
		for (Triple t : triples) {
			IPredicate predicate = t.getPredicate();
			IObject object = t.getObject();
			
			log.debug("Processing triple: " + subject.toString() + " " + predicate.toString() + " " + object.toString());
			
			// checking whether the predicate is mapped by an attribute
			AttributeMap attributeMap = tableMap.getAttributeMapByPropertyName(predicate.toString());
			if (attributeMap != null) {
				
				log.debug("AttributeMap found: " + attributeMap.getAttributeName() + " -> " + predicate.toString());
				
				// For a foreign key, the object is a URI of the referenced table. Its key is
				// parsed with that table's pattern and compared with the stored column value, so
				// an object parsed to the single key value 12 matches only if this row's
				// foreign-key column holds 12.
				if (attributeMap.isForeignKey()) {
					TableMap foreignKeyTableMap = attributeMap.getForeignKeyTableMap(); 
					Map<String, String> keys = 
						reduceToPrimaryKeys(foreignKeyTableMap, InstanceUriParser.parse(foreignKeyTableMap.getUriPattern(), object.toString()));
					
					// Only single-column keys are handled; zero or several key values throw, which
					// aborts the whole translate call.
					if (keys.size() == 1) {
						String key = keys.keySet().iterator().next();
						
						// A matching value is recorded for nulling and its column counts as
						// covered. A mismatching or absent column only produces a TripleIgnored
						// info, and that triple has no effect on the row.
						if (tuple.containsAttribute(attributeMap.getAttributeName())) {
							if (tuple.containsAttributeValue(attributeMap.getAttributeName(), keys.get(key))) {
								attributeValueMap.put(attributeMap.getAttributeName(), null);
								tupleAttributes.remove(attributeMap.getAttributeName());
								
								// check for default attribute map
								if (attributeMap.isDefault()) {
									defaultAttributeMaps.add(attributeMap);
								}
								if (attributeMap.isMandatory()) {
									mandatoryAttributeMaps.put(attributeMap, object);
								}
							} else {
								log.warn("Value of triple does not match value of database: " + keys.get(key) + " != " + tuple.get(attributeMap.getAttributeName()));
								
								infos.add(new TripleIgnored(databaseMap, tableMap, t));
							}
						} else {
							infos.add(new TripleIgnored(databaseMap, tableMap, t));
							
						}
						
					} else {
						throw new UpdateException("Multi-attribute foreign keys are not supported!");
					}
					
				} else {
					// A column with its own URI pattern expects the object as a URI. Only the
					// value parsed under the column's own name is compared, and the other parsed
					// parts are skipped.
					if (attributeMap.getUriPattern() != null) {
						Map<String, String> items = InstanceUriParser.parse(attributeMap.getUriPattern(), object.toString());
						
						for (String key : items.keySet()) {
							if (key.equals(attributeMap.getAttributeName())) {
								if (tuple.containsAttribute(key)) {
									if (tuple.containsAttributeValue(key, items.get(key))) {
										attributeValueMap.put(key, null);
										tupleAttributes.remove(key);
										
										// check for default attribute map
										if (attributeMap.isDefault()) {
											defaultAttributeMaps.add(attributeMap);
										}
										if (attributeMap.isMandatory()) {
											mandatoryAttributeMaps.put(attributeMap, object);
										}
									} else {
										log.warn("Value of triple does not match value of database: " + items.get(key) + " != " + tuple.get(key));
										
										infos.add(new TripleIgnored(databaseMap, tableMap, t));
									}
								} else {
									infos.add(new TripleIgnored(databaseMap, tableMap, t));
								}
							}
						}
						
						
					} else {
						// A plain column is compared with the string form of the object.
						String attribute = attributeMap.getAttributeName();
						String value = object.toString();
						
						if (tuple != null && tuple.containsAttribute(attribute)) {
							if (tuple.containsAttributeValue(attribute, value)) {
								attributeValueMap.put(attribute, null);
								tupleAttributes.remove(attribute);
								
								// check for default attribute map
								if (attributeMap.isDefault()) {
									defaultAttributeMaps.add(attributeMap);
								}
								if (attributeMap.isMandatory()) {
									mandatoryAttributeMaps.put(attributeMap, object);
								}
							} else {
								log.warn("Value of triple does not match value of database: " + value + " != " + tuple.get(attribute));
								
								infos.add(new TripleIgnored(databaseMap, tableMap, t));
							}
						} else {
							infos.add(new TripleIgnored(databaseMap, tableMap, t));
							
						}
					}
				}
			} else {
				
				// checking whether the predicate is mapped by a link table
				LinkTableMap linkTableMap = 
					databaseMap.getLinkTableMapByPropertyName(predicate.toString());
				// A link-table predicate stands for one row of that table holding the subject's
				// and the object's keys. Removing the triple deletes that row, independent of the
				// main row's columns.
				if (linkTableMap != null) {
					
					log.debug(predicate.toString() + " is mapped from the link table " + linkTableMap.getTableName());
					
					String tableName = linkTableMap.getTableName();
					
					AttributeMap subjectAttributeMap = linkTableMap.getSubjectAttribute();
					TableMap subjectTableMap = subjectAttributeMap.getForeignKeyTableMap();
					String subjectUriPattern = subjectTableMap.getUriPattern();
					
					AttributeMap objectAttributeMap = linkTableMap.getObjectAttribute();
					TableMap objectTableMap = objectAttributeMap.getForeignKeyTableMap();
					String objectUriPattern = objectTableMap.getUriPattern();
					
					Map<String, String> tempAttributeValueMap = new HashMap<String, String>();
					
					// Subject and object keys are parsed with the patterns of the tables that the
					// link columns reference. Each must reduce to exactly one primary-key value,
					// or an UpdateException is thrown.
					Map<String, String> subjectUriItems = 
						reduceToPrimaryKeys(subjectTableMap, InstanceUriParser.parse(subjectUriPattern, subject.toString()));
					
					if (subjectUriItems.size() == 1) {
						tempAttributeValueMap.put(
								subjectAttributeMap.getAttributeName(),
								subjectUriItems.values().iterator().next());
					} else {
						throw new UpdateException("Multi-attribute keys are not supported!");
					}
		
					Map<String, String> objectUriItems = 
						reduceToPrimaryKeys(objectTableMap, InstanceUriParser.parse(objectUriPattern, object.toString()));
					
					if (objectUriItems.size() == 1) {
						tempAttributeValueMap.put(
								objectAttributeMap.getAttributeName(),
								objectUriItems.values().iterator().next());
					} else {
						throw new UpdateException("Multi-attribute keys are not supported!");
					}
		
					// The link row is looked up first, so a triple for a pair that is not stored
					// is only reported as ignored instead of producing a DELETE.
					Tuple linkTableTuple = this.getTuple(linkTableMap.getTableName(), tempAttributeValueMap);
					if (linkTableTuple == null) {
						// ignore triple, record does not exist
						
						infos.add(new TripleIgnored(databaseMap, tableMap, t));
						continue;
					}
					
					SQLDelete delete = new SQLDelete();
					delete.setTableName(tableName);
					delete.setAttributeValueMap(tempAttributeValueMap);
					delete.setDependencies(linkTableMap.getDependencies());
					
					results.add(delete);
					
				} else {
					
					unknownTriples.add(t);
					
				}
			}
		}
		
		// currently we are only able to process default values if one triple process run
		// has been able to process at least one triple for the current subject
		
		for (AttributeMap defaultAttributeMap : defaultAttributeMaps) {
			// Only an info is recorded for each matched default column; no statement is built from
			// it here.
			infos.add(new ImplicitTripleAdded(databaseMap, tableMap, new Triple(subject, new Resource(defaultAttributeMap.getOntologyProperty()), new Literal(defaultAttributeMap.getDefaultValue()))));
		}
		
		// primary keys that are not mapped to any property need to be removed
		for (AttributeMap primaryKey : tableMap.getPrimaryKeys()) {
			// A key column with no ontology property can never be matched by a triple, so it is
			// counted as covered; without this, such a row could never become fully covered and
			// deleted.
			if (primaryKey.getOntologyProperty() == null) {
				// TODO need to check whether the value in the triple (primary key) matches the value in the queried tuple
				tupleAttributes.remove(primaryKey.getAttributeName());
			}
		}
		
		for (Iterator<String> iterator = tupleAttributes.iterator(); iterator.hasNext();) {
			log.debug(iterator.next());
		}
		
		// A fully covered row is deleted by primary key before mandatory columns are checked, so
		// removing a mandatory value together with everything else succeeds. For example, take
		// stored columns {id, name, email}, where id is an unmapped key, and triples matching name
		// and email: nothing remains, which gives a DELETE by the subject's id.
		if (tupleAttributes.size() == 0) {
			SQLDelete delete = new SQLDelete();
			delete.setTableName(tableMap.getTableName());
			delete.setAttributeValueMap(primaryKeys);
			delete.setDependencies(tableMap.getDependencies());
			
			results.add(delete);
			
		} else {
			// Otherwise the row survives, and the matched columns are set to null by key unless
			// one of them is mandatory. If only name matched above, email remains, so an UPDATE
			// sets name to null; if name were mandatory, a DeleteFailed fatal listing the
			// mandatory triples is recorded instead. No UPDATE is built when nothing matched.
			if (mandatoryAttributeMaps.size() == 0) {
				if (attributeValueMap.size() > 0) {
					SQLUpdate update = new SQLUpdate();
					update.setTableName(tableMap.getTableName());
					update.setAttributeValueMap(attributeValueMap);
					update.setConditions(primaryKeys);
					update.setDependencies(tableMap.getDependencies());
					
					results.add(update);
				}
				
			} else {
				DeleteFailed deleteFailed = new DeleteFailed(databaseMap, tableMap);
				for (AttributeMap mandatoryAttributeMap : mandatoryAttributeMaps.keySet()) {
					deleteFailed.addTriple(new Triple(subject, new Resource(mandatoryAttributeMap.getOntologyProperty()), mandatoryAttributeMaps.get(mandatoryAttributeMap)));
				}
				fatals.add(deleteFailed);
				
			}
		}
		
		// check whether there are parent triples present
		if (unknownTriples.size() > 0) {
			// Unknown triples are tried against the parent table's row, reusing this table's
			// subject URI pattern; at the top level they become UnknownTriple errors.
			if (tableMap.getParentTable() != null) {
				
				results.addAll(processTriples(tableMap.getParentTable(), uriPattern, tuple.getParentTuple(), subject, unknownTriples));
				
			} else {
				// we are at the upper-most level

				for (Triple t : unknownTriples) {
					errors.add(new UnknownTriple(databaseMap, tableMap, t));
				}
				
			}
		}

		// fatals belongs to the handler, so a fatal recorded here, in the parent recursion, or for
		// any earlier subject empties this call's statement list.
		if (fatals.size() != 0) {
			// do not do anything
			results.clear();
		}

		return results;
	}
}

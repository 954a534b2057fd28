package org.nordatia.core.update;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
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
import org.nordatia.TriplePattern;
import org.nordatia.Variable;
import org.nordatia.core.TriplesGrouper;
import org.nordatia.core.update.exception.UpdateException;
import org.nordatia.core.update.feedback.DuplicateValue;
import org.nordatia.core.update.feedback.ImplicitTripleAdded;
import org.nordatia.core.update.feedback.MandatoryTriplesMissing;
import org.nordatia.core.update.feedback.TripleIgnored;
import org.nordatia.core.update.feedback.UnknownSubject;
import org.nordatia.core.update.feedback.UnknownTriple;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.db.Tuple;
import org.nordatia.db.sql.update.SQLInsert;
import org.nordatia.db.sql.update.SQLStatement;
import org.nordatia.db.sql.update.SQLUpdate;
import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.nordatia.util.InstanceUriParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertHandler extends Handler {

	private static final Logger log = LoggerFactory.getLogger(InsertHandler.class);

	private static final String VARIABLE_NAME = "object";
	
	private int variableCounter = 0;

	public InsertHandler(DatabaseMap databaseMap, DatabaseBridge databaseBridge) {
		//TODO: a better way to pass the database map
		this.databaseMap = databaseMap;
		
		setDatabaseBridge(databaseBridge);
	}

	
	/**
	 * Groups the triples by subject and appends, per subject, the statements built from its table
	 * map. Subjects with no table map only add an UnknownSubject error. The returned list is the
	 * shared sqlStatements field, so a second call on the same handler returns earlier statements
	 * as well.
	 */
	@Override
	public List<SQLStatement> translate(Set<Triple> triples) {
		Collection<TripleGroup> triplesGroups = new TriplesGrouper().groupTriples(triples);
	
		for (TripleGroup triplesGroup : triplesGroups) {
			ISubject subject = triplesGroup.getSubject();
			log.debug("Processing triples group for subject: " + subject.toString());

			// determine the table map of the insertion
			TableMap tableMap = databaseMap.getTableMapByUri(subject.toString());
			if (tableMap == null) {
				// if no table map for this URI was found
				log.warn("No TableMap found for subject: " + subject.toString());

				errors.add(new UnknownSubject(databaseMap, subject, triplesGroup
						.getTriples()));
			} else {
				log.debug("Affected TableMap: " + tableMap.getTableName());

				// retrieve the current tuple
				Tuple tuple = getTuple(tableMap, tableMap.getUriPattern(), subject);

				log.debug("Retrieved tuple for the current subject: " + tuple);

				// process and validate all triples of the current subject
				sqlStatements.addAll(processTriples(tableMap, tableMap
						.getUriPattern(), tuple, subject, triplesGroup.getTriples()));
			}
		}

		return sqlStatements;
	}

	/**
	 * Builds the INSERT or UPDATE for one subject in one table map, plus inserts into link tables.
	 * Triples this table cannot map are passed on, recursively, to the parent table together with
	 * the parent tuple. A triple with no mapping anywhere in that chain becomes an UnknownTriple
	 * error.
	 */
	private List<SQLStatement> processTriples(TableMap tableMap, String uriPattern, Tuple tuple, ISubject subject, Set<Triple> triples) {
		List<SQLStatement> results = new ArrayList<SQLStatement>();
		
		Map<String, String> attributeValueMap = new HashMap<String, String>();
		Set<Triple> unknownTriples = new HashSet<Triple>();
		
		// get constraints for this table map
		List<AttributeMap> defaultAttributeMaps = tableMap.getDefaults();
		List<AttributeMap> mandatoryAttributeMaps = tableMap.getMandatoryAttributeMaps();
		
		/* if (1) a tuple exists (it must be valid at this point) then mandatory triples only
		 * provide redundant information and thus can be ignored. The same applies to defaults.
		 * (2) otherwise defaults and mandatory triples must be added implicitly 
		 */
		if (tuple != null && !tuple.isEmpty()) {
			// getDefaults and getMandatoryAttributeMaps hand back copies, so these clear calls
			// leave the table map's constraints for later subjects.
			mandatoryAttributeMaps.clear();
			defaultAttributeMaps.clear();
		} else {
			// transfer the values of the URI pattern to the value attribute map
			attributeValueMap.putAll(InstanceUriParser.parse(uriPattern,
					subject.toString()));
		}

		for (Triple triple : triples) {
			IPredicate predicate = triple.getPredicate();
			IObject object = triple.getObject();

			log.debug("Processing triple: " + subject.toString() + " "
					+ predicate.toString() + " " + object.toString());

			// Normal attribute
			AttributeMap attributeMap = tableMap
					.getAttributeMapByPropertyName(predicate.toString());
			if (attributeMap != null) {
				log.debug("AttributeMap found: "
						+ attributeMap.getAttributeName() + " -> "
						+ predicate.toString());

				// Foreign key
				if (attributeMap.isForeignKey()) {
					TableMap foreignKeyTableMap = attributeMap
							.getForeignKeyTableMap();
					// The object URI is parsed against the referenced table's pattern and cut down
					// to its primary key. Only a single-column key can be stored in one
					// foreign-key attribute.
					Map<String, String> keys = reduceToPrimaryKeys(foreignKeyTableMap, 
							InstanceUriParser.parse(foreignKeyTableMap.getUriPattern(), object.toString()));
					if (keys.size() == 1) {
						String key = keys.keySet().iterator().next();

						// Attribute exists
						if (tuple != null && tuple.containsAttribute(key)) {
							// If the row already holds a different value the triple is reported as
							// DuplicateValue and is not written. An equal value makes the triple
							// redundant, so it is only noted as ignored.
							if (!tuple.containsAttributeValue(key, keys.get(key))) {
								log.warn("Value of triple does not match value of database: "
										+ keys.get(key)
										+ " != "
										+ tuple.get(key));

								errors.add(new DuplicateValue(databaseMap,
										tableMap, triple, keys.get(key), tuple
												.get(key)));
							} else {
								infos.add(new TripleIgnored(databaseMap, tableMap, triple));
							}
							// Attribute does not exist
						} else {
							attributeValueMap.put(attributeMap
									.getAttributeName(), keys.get(key));
						}
					} else {
						// This aborts the whole translation with an exception instead of adding
						// feedback, so statements already collected for earlier subjects are never
						// returned.
						throw new UpdateException("Multi-attribute foreign keys are not supported!");
					}

					// Not a foreign key
				} else {

					// find URI pattern
					if (attributeMap.getUriPattern() != null) {
						log.debug("Found URI pattern: "
								+ attributeMap.getUriPattern());

						Map<String, String> items = InstanceUriParser.parse(attributeMap.getUriPattern(), object.toString());

						// Only the pattern variable named like this attribute is taken. Any other
						// values parsed from the object URI are dropped.
						for (String key : items.keySet()) {
							if (key.equals(attributeMap.getAttributeName())) {
								// possible conflict in database
								// check whether value of database and of triple
								// match
								if (tuple != null && tuple.containsAttribute(key)) {
									if (!tuple.containsAttributeValue(key, items.get(key))) {
										// conflict with existing values found
										log.warn("Value of triple does not match value of database: "
												+ items.get(key)
												+ " != "
												+ tuple.get(key));

										errors.add(new DuplicateValue(databaseMap,
														tableMap, triple,
														items.get(key), tuple.get(key)));
									} else {
										// ignore this triple as the tuple
										// already holds the information
										infos.add(new TripleIgnored(databaseMap, tableMap, triple));
									}
								} else {
									attributeValueMap.put(key, items.get(key));
								}
							}
						}
					} else {
						// just a normal literal
						String attribute = attributeMap.getAttributeName();
						String value = object.toString();

						// Attribute exists
						if (tuple != null && tuple.containsAttribute(attribute)) {
							// conflict with existing value or ignore?
							if (!tuple.containsAttributeValue(attribute, value)) {
								log.warn("Value of triple does not match value of database: "
										+ value
										+ " != "
										+ tuple.get(attribute));

								errors.add(new DuplicateValue(databaseMap,
										tableMap, triple, value, tuple
												.get(attribute)));
							} else {
								infos.add(new TripleIgnored(databaseMap, tableMap, triple));
							}
							// Attribute does not exist
						} else {
							attributeValueMap.put(attribute, value);
						}
					}
				}

				// delete the mandatory or default entry as it was found without
				// issues
				mandatoryAttributeMaps.remove(attributeMap);
				// Both removals run even when the triple ended in a DuplicateValue error, so a
				// conflicting mandatory triple still counts as supplied.
				defaultAttributeMaps.remove(attributeMap);

				continue;
			}

			// Link table
			LinkTableMap linkTableMap = databaseMap.getLinkTableMapByPropertyName(predicate.toString());
			if (linkTableMap != null) {
				log.debug(predicate.toString()
						+ " is mapped from the link table "
						+ linkTableMap.getTableName());

				String tableName = linkTableMap.getTableName();

				AttributeMap subjectAttributeMap = linkTableMap.getSubjectAttribute();
				TableMap subjectTableMap = subjectAttributeMap.getForeignKeyTableMap();
				String subjectUriPattern = subjectTableMap.getUriPattern();

				AttributeMap objectAttributeMap = linkTableMap.getObjectAttribute();
				TableMap objectTableMap = objectAttributeMap.getForeignKeyTableMap();
				String objectUriPattern = objectTableMap.getUriPattern();

				Map<String, String> tempAttributeValueMap = new HashMap<String, String>();

				Map<String, String> subjectUriItems =
					reduceToPrimaryKeys(subjectTableMap, 
							InstanceUriParser.parse(subjectUriPattern, subject.toString()));

				if (subjectUriItems.size() == 1) {
					// Each link-table row holds exactly two key columns, one for the subject and
					// one for the object, and each must come from a single-column primary key.
					tempAttributeValueMap.put(subjectAttributeMap.getAttributeName(), subjectUriItems.values().iterator().next());
				} else {
					throw new UpdateException("Multi-attribute keys are not supported!");
				}

				Map<String, String> objectUriItems =
					reduceToPrimaryKeys(objectTableMap, 
							InstanceUriParser.parse(objectUriPattern, object.toString()));
				
				if (objectUriItems.size() == 1) {
					tempAttributeValueMap.put(objectAttributeMap.getAttributeName(), objectUriItems.values().iterator().next());
				} else {
					throw new UpdateException("Multi-attribute keys are not supported!");
				}

				// check if the triple exists
				Tuple linkTableTuple = getTuple(linkTableMap.getTableName(),
						tempAttributeValueMap);

				// Tuple does not exist, yet
				if (linkTableTuple == null) {
					SQLStatement insert = new SQLInsert();
					insert.setTableName(tableName);
					insert.setAttributeValueMap(tempAttributeValueMap);
					insert.setDependencies(linkTableMap.getDependencies());
					results.add(insert);
					// Tuple does already exist
				} else {
					// ignore the triple
					infos.add(new TripleIgnored(databaseMap, tableMap, triple));
				}

				continue;
			}

			// still here?
			unknownTriples.add(triple);
		}
		
		log.debug("All triples of this group processed!");

		// now, if all triples have been processed, a few checks can be done
		// (1) only do manually set defaults if there is no tuple
		if (mandatoryAttributeMaps.size() > 0) {
			MandatoryTriplesMissing missingTriples = new MandatoryTriplesMissing(
					databaseMap, tableMap);
			log.error("Missing triples detected!");

			// missing mandatory values create fatal errors
			for (AttributeMap attributeMap : mandatoryAttributeMaps) {
				// add to fatal log
				missingTriples.addTriplePattern(new TriplePattern(subject,
						new Resource(attributeMap.getOntologyProperty()),
						new Variable(VARIABLE_NAME + ++variableCounter)));
			}

			fatals.add(missingTriples);
		}

		// defaults are useless here as this part of the code is
		// just reached when a tuple has not been found
		if (defaultAttributeMaps.size() > 0) {
			for (AttributeMap attributeMap : defaultAttributeMaps) {
				// Defaults are only reported as info. They are not put into attributeValueMap, so
				// the INSERT leaves those columns to the database.
				infos.add(new ImplicitTripleAdded(databaseMap, tableMap,
						new Triple(subject, new Resource(attributeMap
								.getOntologyProperty()), new Literal(
								attributeMap.getDefaultValue()))));
			}
		}
		
		// check if there are fatals remaining
		if (fatals.size() != 0) {
			results.clear();
			
		} else {
			if (attributeValueMap.size() > 0) {
				// An existing row is updated in place, keyed by the primary-key values taken from
				// the subject URI. Otherwise a new row is inserted that also carries the values
				// from the URI pattern.
				if (tuple != null && !tuple.isEmpty()) {
					SQLUpdate update = new SQLUpdate();
					update.setTableName(tableMap.getTableName());
					update.setAttributeValueMap(attributeValueMap);
					update.setConditions(reduceToPrimaryKeys(tableMap, InstanceUriParser.parse(uriPattern, subject.toString())));
					update.setDependencies(tableMap.getDependencies());
					results.add(update);
				} else {
					SQLInsert insert = new SQLInsert();
					insert.setTableName(tableMap.getTableName());
					insert.setAttributeValueMap(attributeValueMap);
					insert.setDependencies(tableMap.getDependencies());
					results.add(insert);								
				}
			}
		}
						
		// check for unprocessed triples
		if (unknownTriples.size() > 0) {
			log.debug("There are still " + unknownTriples.size() + " left");
			
			TableMap parentTable = tableMap.getParentTable();
			if (parentTable != null) {
				log.debug("Checking parent table: " + parentTable.getTableName());
				
				// The child's URI pattern is passed on, so the parent row is keyed by values
				// parsed from the subject's own URI. The parent's inserts are added after the
				// child's.
				results.addAll(processTriples(parentTable, uriPattern, tuple == null ? null : tuple.getParentTuple(), subject, unknownTriples));
			} else {
				log.debug("Unknown triples left, but no parent table!");
				
				for (Triple triple : unknownTriples) {
					errors.add(new UnknownTriple(databaseMap, tableMap, triple));
				}
			}
		}

		// A fatal from a parent level also empties this level's statements, so the subject
		// writes nothing.
		if (fatals.size() != 0) {
			results.clear();
		}

		log.debug("Returninng " + results.size() + " SQL statements!");
		
		return results;
	}
}

/*
 * Orders SQL statements so that each table's statements come before those of the tables it depends
 * on, or after them when reverseSort is set. Statements are grouped by table, tables that no other
 * table depends on form the starting queue, and a breadth-first walk moves each dependency behind
 * the table that reached it. Tables the walk never reaches, such as those in a cycle, are appended
 * at the end.
 */
package org.nordatia.db.sql.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.nordatia.util.Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopologicalSorter {

	private static final Logger log = LoggerFactory.getLogger(TopologicalSorter.class);

	/**
	 * Example: A depends on B and B on C gives table order A, B, C, or C, B, A with reverseSort;
	 * order within one table follows its HashSet.
	 */
	public static List<SQLStatement> sortStatements(List<SQLStatement> statements, boolean reverseSort) {
		log.debug("Sorting " + statements.size() + " SQL statements" + (reverseSort ? " reverse" : ""));
		List<SQLStatement> result = new ArrayList<SQLStatement>();
		List<String> sortedKeys = new ArrayList<String>();
		List<String> rootNodes = new ArrayList<String>();
		Map<String, Set<String>> dependencyMap = new HashMap<String, Set<String>>();
		Map<String, Set<SQLStatement>> statementMap = new HashMap<String, Set<SQLStatement>>();
		for (SQLStatement statement : statements) {
			String tableName = statement.getTableName();
			Set<SQLStatement> statementSet = statementMap.get(tableName);
			if (statementSet == null) {
				statementSet = new HashSet<SQLStatement>();
				statementMap.put(tableName, statementSet);
			}
			statementSet.add(statement);
			if (statement.hasDependencies()) {
				Set<String> current = dependencyMap.get(tableName);
				if (current == null) {
					current = new HashSet<String>();
					dependencyMap.put(tableName, current);
				}
				current.addAll(statement.getDependencies());
				// a table that references itself is still a root
				current.remove(tableName);
			}
			if (!rootNodes.contains(tableName)) {
				rootNodes.add(tableName);
			}
		}
	
		// Counts referenced tables without statements too, so the step limit covers them; they
		// yield no statements later.
		Set<String> tables = new HashSet<String>(statementMap.keySet());
		for (Set<String> dependencies : dependencyMap.values()) {
			rootNodes.removeAll(dependencies);
			tables.addAll(dependencies);
		}
	
		// Without a cycle a table is taken at most once for each length of the chains that lead
		// to it, so tables^2 steps are enough; a cycle stops there, and its tables are added below.
		int steps = tables.size() * tables.size();
		while (!rootNodes.isEmpty() && steps-- > 0) {
			String next = rootNodes.remove(0);
			Set<String> nextList = dependencyMap.get(next);
			if (nextList != null) {
				for (String dependency : nextList) {
					// Moves an already placed dependency behind the current table: it is queued
					// again and appended when taken.
					sortedKeys.remove(dependency);
					if (!rootNodes.contains(dependency)) {
						rootNodes.add(dependency);
					}
				}
			}
			sortedKeys.add(next);
		}
		// Adds unreached tables in the map's iteration order.
		for (String tableName : statementMap.keySet()) {
			if (!sortedKeys.contains(tableName)) {
				sortedKeys.add(tableName);
			}
		}
		Utils.printCollection(sortedKeys);
		if (reverseSort) {
			for (int i = sortedKeys.size() - 1; i >= 0; i--) {
				Set<SQLStatement> currentStatements = statementMap.get(sortedKeys.get(i));
				if (currentStatements != null) {
					result.addAll(currentStatements);
				}
			}
		} else {
			for (int i = 0; i < sortedKeys.size(); i++) {
				Set<SQLStatement> currentStatements = statementMap.get(sortedKeys.get(i));
				if (currentStatements != null) {
					result.addAll(currentStatements);
				}
			}
		}
		return result;
	}

}

package org.nordatia.r3m.parser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.nordatia.r3m.parser.vocabulary.DatabaseMap;

/**
 * The database maps of one R3M mapping, keyed by graph URI, in the order they were parsed.
 */
public class Mapping {

    private Map<String, DatabaseMap> databaseMaps = new LinkedHashMap<String, DatabaseMap>();

    public void addDatabaseMap(DatabaseMap databaseMap) {
        // A second map with the same graph URI replaces the earlier one but takes its place in the
        // order.
        databaseMaps.put(databaseMap.getGraphUri(), databaseMap);
    }

    public DatabaseMap getDatabaseMap(String graphUri) {
        // Null for a graph URI that has no map.
        return databaseMaps.get(graphUri);
    }

    /**
     * The first database map parsed, or null for a mapping without one.
     */
    public DatabaseMap getDefaultDatabaseMap() {
        return databaseMaps.isEmpty() ? null : databaseMaps.values().iterator().next();
    }
}

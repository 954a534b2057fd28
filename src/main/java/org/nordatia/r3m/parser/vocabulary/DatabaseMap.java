package org.nordatia.r3m.parser.vocabulary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * One database of a mapping: its connection properties and its table and link table maps, keyed
 * by table name.
 */
public class DatabaseMap {

    private String graphUri;
    private Properties databaseProperties = new Properties();
    /**
     * Insertion order is kept, and getTableMapByUri relies on it to break ties; putting an
     * existing name again keeps its first position.
     */
    private Map<String, TableMap> tableMaps = new LinkedHashMap<String, TableMap>();
    private Map<String, LinkTableMap> linkTableMaps = new LinkedHashMap<String, LinkTableMap>();

    public DatabaseMap(String graphUri) {
        this.graphUri = graphUri;
    }

    public String getGraphUri() {
        return graphUri;
    }

    /**
     * Holds jdbcDriver, jdbcUrl, user and password.
     */
    public Properties getDatabaseProperties() {
        return databaseProperties;
    }

    public Map<String, TableMap> getAllTableMaps() {
        return tableMaps;
    }

    public Map<String, LinkTableMap> getAllLinkTableMaps() {
        return linkTableMaps;
    }

    public void addTableMap(TableMap tableMap) {
        // A second table map with the same table name replaces the first.
        tableMaps.put(tableMap.getTableName(), tableMap);
    }

    public void addLinkTableMap(LinkTableMap linkTableMap) {
        linkTableMaps.put(linkTableMap.getTableName(), linkTableMap);
    }

    /**
     * The table map whose URI pattern the URI fits: the fixed text equal and each %%key%% part
     * non-empty. Where several fit, the one with the longest fixed text wins; null where none
     * fits.
     */
    public TableMap getTableMapByUri(String uri) {
        TableMap result = null;
        // Starting at -1 lets a pattern with no fixed text, such as "%%id%%", still be chosen.
        int longest = -1;
        for (TableMap tableMap : tableMaps.values()) {
            if (tableMap.getUriPattern() == null) {
                continue;
            }
            // The -1 limit keeps trailing empty parts, so even indexes are always fixed text and
            // odd ones keys: "Student%%id%%" gives ["Student", "id", ""], the regex
            // \QStudent\E(.+)\Q\E and a fixed length of 7.
            String[] parts = tableMap.getUriPattern().split("%%", -1);
            StringBuilder regex = new StringBuilder();
            int fixedLength = 0;
            for (int i = 0; i < parts.length; i++) {
                if (i % 2 == 0) {
                    regex.append(Pattern.quote(parts[i]));
                    fixedLength += parts[i].length();
                } else {
                    regex.append("(.+)");
                }
            }
            // matches needs the whole URI to fit. The strict > leaves a tie to the map added
            // first.
            if (fixedLength > longest && uri.matches(regex.toString())) {
                result = tableMap;
                longest = fixedLength;
            }
        }
        return result;
    }

    public LinkTableMap getLinkTableMapByPropertyName(String propertyName) {
        for (LinkTableMap linkTableMap : linkTableMaps.values()) {
            // propertyName must not be null; maps without a property never match, and the first
            // one added wins.
            if (propertyName.equals(linkTableMap.getOntologyProperty())) {
                return linkTableMap;
            }
        }
        return null;
    }

    /**
     * The link table maps whose subject attribute references the given table map.
     */
    public Collection<LinkTableMap> getLinkTableMapsBySubject(TableMap subject) {
        List<LinkTableMap> result = new ArrayList<LinkTableMap>();
        for (LinkTableMap linkTableMap : linkTableMaps.values()) {
            // Compared with TableMap.equals, so only table name, URI pattern and ontology class
            // count. Every link map needs a subject attribute with a target table map.
            if (subject.equals(linkTableMap.getSubjectAttribute().getForeignKeyTableMap())) {
                result.add(linkTableMap);
            }
        }
        return result;
    }

    /**
     * The link table maps whose subject and object attributes reference the given table maps.
     */
    public Collection<LinkTableMap> getLinkTableMapsBySubjectObject(TableMap subject, TableMap object) {
        List<LinkTableMap> result = new ArrayList<LinkTableMap>();
        // Narrows the subject matches, so the object side is compared by TableMap.equals too.
        for (LinkTableMap linkTableMap : getLinkTableMapsBySubject(subject)) {
            if (object.equals(linkTableMap.getObjectAttribute().getForeignKeyTableMap())) {
                result.add(linkTableMap);
            }
        }
        return result;
    }
}

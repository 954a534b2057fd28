/*
 * Maps one database table to an ontology class and holds that table's attribute maps, each indexed
 * by attribute name and, where it has one, by ontology property name. addAttributeMap reads each
 * map's flags and files it into the key, default, not-null and mandatory collections that the
 * getters later return. The parent-table link forms a chain that the ancestor lookups walk upward,
 * and getDependencies turns foreign-key targets plus the parent into a list of table names.
 * Equality and hashing use only the table name, URI pattern and ontology class.
 */
package org.nordatia.r3m.parser.vocabulary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableMap {

    /**
     * Shared by all instances; every debug message starts with the table name in brackets so
     * traces from different tables can be told apart.
     */
    final private static Logger log = LoggerFactory.getLogger(TableMap.class);

    private String tableName;
    private String uriPattern;
    private String ontologyClass;
    /**
     * Keyed by attribute name, so a later map with the same attribute name replaces the earlier
     * one here and in the two indexes below.
     */
    private Map<String, AttributeMap> primaryKeys = new HashMap<String, AttributeMap>();
    private Map<String, AttributeMap> foreignKeys = new HashMap<String, AttributeMap>();
    /**
     * These three are lists, so adding the same map twice lists it twice, unlike the keyed maps.
     */
    private List<AttributeMap> defaults = new ArrayList<AttributeMap>();
    private List<AttributeMap> notNulls = new ArrayList<AttributeMap>();
    private List<AttributeMap> mandatoryAttributeMaps = new ArrayList<AttributeMap>();
    private AttributeMap discriminator;
    /**
     * The ancestor lookups follow this link until they reach null, so the chain must end without
     * looping back.
     */
    private TableMap parentTable;
    /**
     * Every added map goes in here, but only maps with a non-null ontology property go into the
     * property index below, so getAllAttributeMaps also covers maps that have no property.
     */
    private Map<String, AttributeMap> attributeMapsByAttributeName = new HashMap<String, AttributeMap>();
    private Map<String, AttributeMap> attributeMapsByPropertyName = new HashMap<String, AttributeMap>();

    /**
     * Returns the live map rather than a copy, so a caller's changes alter this table map.
     */
    public Map<String, AttributeMap> getAllAttributeMapsByAttributeName() {
        return attributeMapsByAttributeName;
    }

    public Map<String, AttributeMap> getAllAttributeMapsByPropertyName() {
        return attributeMapsByPropertyName;
    }

    public Collection<AttributeMap> getAllAttributeMaps() {
        return attributeMapsByAttributeName.values();
    }

    public boolean hasPrimaryKey(String primaryKey) {
        return primaryKeys.containsKey(primaryKey);
    }

    /**
     * Starts at the parent, not at this table, and returns the nearest ancestor that has the
     * property itself; with A's parent B and B's parent C, and the property only in C, a call on A
     * returns C, and it returns null if no ancestor has it.
     */
    public TableMap getParentTableMapWithAttributeMapByPropertyName(String propertyName) {
        TableMap currentTableMap = parentTable;
        while (currentTableMap != null) {
            if (currentTableMap.getAttributeMapByPropertyName(propertyName)!=null) {
                return currentTableMap;
            }
            currentTableMap = currentTableMap.getParentTable();
        } return null;
    }

    /**
     * Same upward walk as above, but matches on attribute name.
     */
    public TableMap getParentTableMapWithAttributeMapByAttributeName(String attributeName) {
        TableMap currentTableMap = parentTable;
        while (currentTableMap != null) {
            if (currentTableMap.getAttributeMapByAttributeName(attributeName)!=null) {
                return currentTableMap;
            }
            currentTableMap = currentTableMap.getParentTable();
        } return null;
    }

    /**
     * Foreign-key targets come first in hash order, then the parent's name, and a table referenced
     * by two foreign keys is listed twice; each foreign-key map must have its target table map
     * set, or this throws NullPointerException.
     */
    public List<String> getDependencies() {
        /* Get all attribute maps with a foreign key */
        List<String> result = new ArrayList<String>();
        for (AttributeMap attributeMap : foreignKeys.values()) {
            result.add(attributeMap.getForeignKeyTableMap().getTableName());
        }
        if (parentTable != null) {
            /* Include the dependency to a parent table */
            result.add(parentTable.getTableName());
        }
        /* Discriminators should not be included here */
        return result;
    }

    public AttributeMap getAttributeMapByAttributeName(String attributeName) {
        log.debug("[" + this.tableName + "] Looking for AttributeMap of TableMap with attribute: " + attributeName);
        return attributeMapsByAttributeName.get(attributeName);
    }

    public AttributeMap getAttributeMapByPropertyName(String propertyName) {
        log.debug("[" + this.tableName + "] Looking for AttributeMap with property: " + propertyName);
        return attributeMapsByPropertyName.get(propertyName);
    }

    /**
     * Unlike the parent-table lookups, this checks this table first and then recurses up the
     * chain, returning the attribute map itself rather than the table that owns it.
     */
    public AttributeMap getAttributeMapByPropertyNameIncludeParentTableMaps(String propertyName) {
        log.debug("[" + this.tableName + "] Looking for AttributeMap with property: " + propertyName);
        AttributeMap result = attributeMapsByPropertyName.get(propertyName);
        if (result == null) {
            if (parentTable != null) {
                result = parentTable.getAttributeMapByPropertyNameIncludeParentTableMaps(propertyName);
            }
        }
        return result;
    }

    public Collection<AttributeMap> getPrimaryKeys() {
        return primaryKeys.values();
    }

    /**
     * A copy, which callers may change.
     */
    public List<AttributeMap> getDefaults() {
        return new ArrayList<AttributeMap>(defaults);
    }

    /**
     * Returns the live list, while getDefaults and getMandatoryAttributeMaps return copies.
     */
    public List<AttributeMap> getNotNulls() {
        return notNulls;
    }

    public List<AttributeMap> getMandatoryAttributeMaps() {
        return new ArrayList<AttributeMap>(mandatoryAttributeMaps);
    }

    public AttributeMap getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(AttributeMap discriminator) {
        // A null discriminator is accepted and logged as null.
        log.debug("[" + this.tableName + "] Setting discriminator to: " + (discriminator != null ? discriminator.getAttributeName() : null));
        this.discriminator = discriminator;
    }

    public String getOntologyClass() {
        return ontologyClass;
    }

    public void setOntologyClass(String ontologyClass) {
        this.ontologyClass = ontologyClass;
    }

    public TableMap getParentTable() {
        return parentTable;
    }

    public void setParentTable(TableMap parentTable) {
        // The argument is dereferenced for the log message, so passing null throws
        // NullPointerException instead of clearing the link.
        log.debug("[" + this.tableName + "] Setting parent table to: " + parentTable.getTableName());
        this.parentTable = parentTable;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getUriPattern() {
        return uriPattern;
    }

    public void setUriPattern(String uriPattern) {
        this.uriPattern = uriPattern;
    }

    public void addAttributeMap(AttributeMap attributeMap) {
        log.debug("[" + this.tableName + "] Adding AttributeMap: " + attributeMap.getAttributeName() + " -> " + attributeMap.getOntologyProperty());
        this.attributeMapsByAttributeName.put(attributeMap.getAttributeName(), attributeMap);
        if (attributeMap.getOntologyProperty() != null) {
            this.attributeMapsByPropertyName.put(attributeMap.getOntologyProperty(), attributeMap);
        }
        // One map can land in several collections: a primary key flagged not-null with no default
        // goes into primaryKeys, notNulls and mandatoryAttributeMaps.
        if (attributeMap.isPrimaryKey()) {
            primaryKeys.put(attributeMap.getAttributeName(), attributeMap);
        }
        if (attributeMap.isForeignKey()) {
            foreignKeys.put(attributeMap.getAttributeName(), attributeMap);
        }
        if (attributeMap.isDefault()) {
            defaults.add(attributeMap);
        }
        // Worked case: not-null with a default goes into defaults and notNulls only; not-null
        // without a default also goes into mandatoryAttributeMaps.
        if (attributeMap.isNotNull()) {
            notNulls.add(attributeMap);
            // A map is mandatory when it is not-null and has no default.
            if (!attributeMap.isDefault()) {
                mandatoryAttributeMaps.add(attributeMap);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // First line reads as "TableMap: name -> class", with the URI pattern in brackets when it
        // is set.
        result.append("TableMap: ").append(tableName).append(" -> ").append(ontologyClass);
        if (uriPattern!= null) {
            result.append(" [").append(uriPattern).append("]");
        }
        result.append("\n");
        if (parentTable != null) {
            result.append("ParentTable: ").append(parentTable.getTableName()).append("\n");
        }
        if (discriminator!= null) {
            result.append("Discriminator: ").append(discriminator.getAttributeName()).append("\n");
        }
        // Attribute maps print in hash-map order, not in the order they were added.
        for (AttributeMap attributeMap : attributeMapsByAttributeName.values()) {
            result.append(attributeMap.toString()).append("\n");
        }
        return result.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TableMap other = (TableMap) obj;
        if ((this.tableName == null) ? (other.tableName != null) : !this.tableName.equals(other.tableName)) {
            return false;
        }
        if ((this.uriPattern == null) ? (other.uriPattern != null) : !this.uriPattern.equals(other.uriPattern)) {
            return false;
        }
        if ((this.ontologyClass == null) ? (other.ontologyClass != null) : !this.ontologyClass.equals(other.ontologyClass)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals so equal objects hash alike; a null field adds 0.
        int hash = 3;
        hash = 97 * hash + (this.tableName != null ? this.tableName.hashCode() : 0);
        hash = 97 * hash + (this.uriPattern != null ? this.uriPattern.hashCode() : 0);
        hash = 97 * hash + (this.ontologyClass != null ? this.ontologyClass.hashCode() : 0);
        return hash;
    }

    
}

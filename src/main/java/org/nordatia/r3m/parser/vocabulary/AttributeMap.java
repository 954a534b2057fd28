package org.nordatia.r3m.parser.vocabulary;

/**
 * Maps one column to an ontology property, with the column's constraints. The flags are read by
 * TableMap.addAttributeMap, so they are set before the map is added there.
 */
public class AttributeMap {

    private String attributeName;
    private String ontologyProperty;
    private String uriPattern;
    private boolean primaryKey;
    private boolean foreignKey;
    private TableMap foreignKeyTableMap;
    private boolean notNull;
    private boolean defaultConstraint;
    private String defaultValue;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getOntologyProperty() {
        return ontologyProperty;
    }

    public void setOntologyProperty(String ontologyProperty) {
        this.ontologyProperty = ontologyProperty;
    }

    /**
     * True when the column stands for a property, and so gives triples.
     */
    public boolean isMapped() {
        return ontologyProperty != null;
    }

    /**
     * The column's own URI pattern or, for a foreign key without one, the pattern of the table
     * map it references.
     */
    public String getUriPattern() {
        // Looked up on each call, so it follows the referenced map's current pattern; until
        // R3MParser.parse resolves references, only the own pattern is available.
        if (uriPattern == null && foreignKeyTableMap != null) {
            return foreignKeyTableMap.getUriPattern();
        }
        return uriPattern;
    }

    public boolean hasUriPattern() {
        // The foreign-key fallback counts too.
        return getUriPattern() != null;
    }

    public void setUriPattern(String uriPattern) {
        this.uriPattern = uriPattern;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(boolean foreignKey) {
        // The flag does not imply a table map: foreignKeyTableMap stays null until references are
        // resolved, and for a reference that resolves to nothing.
        this.foreignKey = foreignKey;
    }

    public TableMap getForeignKeyTableMap() {
        return foreignKeyTableMap;
    }

    public void setForeignKeyTableMap(TableMap foreignKeyTableMap) {
        this.foreignKeyTableMap = foreignKeyTableMap;
    }

    public boolean isNotNull() {
        return notNull;
    }

    public void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    /**
     * Only setDefaultValue sets this, and nothing clears it.
     */
    public boolean isDefault() {
        return defaultConstraint;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Marks the column as having a default, with the given value.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultConstraint = true;
        this.defaultValue = defaultValue;
    }

    /**
     * A value must be given for a NotNull column without a default.
     */
    public boolean isMandatory() {
        // E.g. NotNull alone gives true; NotNull with a Default, even one with a null value, gives
        // false.
        return notNull && !defaultConstraint;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("AttributeMap: ");
        result.append(attributeName).append(" -> ").append(ontologyProperty);
        if (uriPattern != null) {
            // Shows the own pattern only, not one taken from a foreign-key table.
            result.append(" [").append(uriPattern).append("]");
        }
        if (primaryKey) {
            result.append(" PK");
        }
        if (foreignKey) {
            // Shows FK(null) while the reference is unresolved.
            result.append(" FK(").append(foreignKeyTableMap == null ? null : foreignKeyTableMap.getTableName()).append(")");
        }
        if (notNull) {
            result.append(" NOT NULL");
        }
        if (defaultConstraint) {
            result.append(" DEFAULT ").append(defaultValue);
        }
        return result.toString();
    }
}

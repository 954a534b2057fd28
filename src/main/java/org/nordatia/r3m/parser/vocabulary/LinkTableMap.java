package org.nordatia.r3m.parser.vocabulary;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a link table to an object property: each row links the subject attribute's row to the
 * object attribute's row, both attributes being foreign keys.
 */
public class LinkTableMap {

    private String tableName;
    private String ontologyProperty;
    private AttributeMap subjectAttribute;
    private AttributeMap objectAttribute;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getOntologyProperty() {
        return ontologyProperty;
    }

    public void setOntologyProperty(String ontologyProperty) {
        this.ontologyProperty = ontologyProperty;
    }

    public AttributeMap getSubjectAttribute() {
        return subjectAttribute;
    }

    public void setSubjectAttribute(AttributeMap subjectAttribute) {
        this.subjectAttribute = subjectAttribute;
    }

    public AttributeMap getObjectAttribute() {
        return objectAttribute;
    }

    public void setObjectAttribute(AttributeMap objectAttribute) {
        this.objectAttribute = objectAttribute;
    }

    /**
     * The tables the subject and object attributes reference, so a link row is inserted after
     * their rows and deleted before them.
     */
    public List<String> getDependencies() {
        List<String> result = new ArrayList<String>();
        // Subject table first, object table second; a link table between rows of one table lists
        // that name twice. Both attributes and their target table maps must be set, or this throws
        // NullPointerException.
        result.add(subjectAttribute.getForeignKeyTableMap().getTableName());
        result.add(objectAttribute.getForeignKeyTableMap().getTableName());
        return result;
    }
}

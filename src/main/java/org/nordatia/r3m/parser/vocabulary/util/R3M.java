/*
 * Defines the Jena resources and properties of a mapping vocabulary as static constants, each
 * built by appending a local name to one shared namespace string. Capitalized constants are
 * resources for the node types, while lower-case ones are properties linking a database map to its
 * connection settings, tables, attributes and constraints.
 */
package org.nordatia.r3m.parser.vocabulary.util;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * Constants for the R3M vocabulary.
 */
public class R3M {

    /**
     * Because the namespace ends with a hash sign, each constant's URI is the namespace plus its
     * local name, such as the namespace followed by hasTable.
     */
    private static final String namespace = "http://nordatia.org/r3m#";

    public static final Resource DatabaseMap = ResourceFactory.createResource(namespace + "DatabaseMap");
    public static final Resource TableMap = ResourceFactory.createResource(namespace + "TableMap");
    public static final Resource LinkTableMap = ResourceFactory.createResource(namespace + "LinkTableMap");
    /**
     * These four constraint resources share names with the flags that TableMap.addAttributeMap
     * reads from each AttributeMap.
     */
    public static final Resource PrimaryKey = ResourceFactory.createResource(namespace + "PrimaryKey");
    public static final Resource ForeignKey = ResourceFactory.createResource(namespace + "ForeignKey");
    public static final Resource Default = ResourceFactory.createResource(namespace + "Default");
    public static final Resource NotNull = ResourceFactory.createResource(namespace + "NotNull");
    
    /**
     * ResourceFactory builds these without any model, so they act as keys that Jena matches by URI
     * against statements in whichever model is read.
     */
    public static final Property jdbcDriver = ResourceFactory.createProperty(namespace + "jdbcDriver");
    public static final Property jdbcUrl = ResourceFactory.createProperty(namespace + "jdbcUrl");
    public static final Property username = ResourceFactory.createProperty(namespace + "username");
    public static final Property password = ResourceFactory.createProperty(namespace + "password");
    public static final Property uriPrefix = ResourceFactory.createProperty(namespace + "uriPrefix");
    public static final Property hasTable = ResourceFactory.createProperty(namespace + "hasTable");
    public static final Property hasTableName = ResourceFactory.createProperty(namespace + "hasTableName");
    public static final Property mapsToClass = ResourceFactory.createProperty(namespace + "mapsToClass");
    public static final Property uriPattern = ResourceFactory.createProperty(namespace + "uriPattern");
    public static final Property hasParentTable = ResourceFactory.createProperty(namespace + "hasParentTable");
    public static final Property hasDiscriminator = ResourceFactory.createProperty(namespace + "hasDiscriminator");
    public static final Property hasAttribute = ResourceFactory.createProperty(namespace + "hasAttribute");
    public static final Property hasAttributeName = ResourceFactory.createProperty(namespace + "hasAttributeName");
    public static final Property mapsToDataProperty = ResourceFactory.createProperty(namespace + "mapsToDataProperty");
    public static final Property mapsToObjectProperty = ResourceFactory.createProperty(namespace + "mapsToObjectProperty");
    public static final Property hasConstraint = ResourceFactory.createProperty(namespace + "hasConstraint");
    public static final Property references = ResourceFactory.createProperty(namespace + "references");
    public static final Property hasValue = ResourceFactory.createProperty(namespace + "hasValue");
    public static final Property hasSubjectAttribute = ResourceFactory.createProperty(namespace + "hasSubjectAttribute");
    public static final Property hasObjectAttribute = ResourceFactory.createProperty(namespace + "hasObjectAttribute");

}

/*
 * Loads a Turtle mapping into a Jena model and turns each resource typed DatabaseMap into a
 * DatabaseMap, with its connection properties and with table and link table maps built from its
 * hasTable entries. Parent tables and foreign-key targets are first recorded as Jena resources, in
 * the local parents map and in the references field. They are resolved only after every database
 * map is read, through the tableMaps field that parseTableMap fills, so a table may be referenced
 * before it is declared, even from another database map.
 */
package org.nordatia.r3m.parser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.nordatia.r3m.parser.vocabulary.AttributeMap;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.r3m.parser.vocabulary.LinkTableMap;
import org.nordatia.r3m.parser.vocabulary.TableMap;
import org.nordatia.r3m.parser.vocabulary.util.R3M;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads an R3M mapping written in Turtle into a Mapping.
 */
public class R3MParser {

    private static final Logger log = LoggerFactory.getLogger(R3MParser.class);

    private InputStream in;
    private Model model;
    /**
     * Keyed by the Jena resource of each parsed table map; link table maps are never added, so a
     * reference to one resolves to null.
     */
    private Map<Resource, TableMap> tableMaps = new HashMap<Resource, TableMap>();
    /** Foreign-key attribute maps and the table map resource each references. */
    private Map<AttributeMap, Resource> references = new HashMap<AttributeMap, Resource>();

    public R3MParser(InputStream in) {
        this.in = in;
    }

    public Mapping parse() {
        model = ModelFactory.createDefaultModel();
        model.read(in, null, "TURTLE");
        Mapping mapping = new Mapping();
        Map<TableMap, Resource> parents = new HashMap<TableMap, Resource>();

        StmtIterator databases = model.listStatements(null, RDF.type, R3M.DatabaseMap);
        while (databases.hasNext()) {
            Resource databaseResource = databases.nextStatement().getSubject();
            // A database map given as a blank node gets a null graph URI, since getURI yields null
            // for blank nodes.
            DatabaseMap databaseMap = new DatabaseMap(databaseResource.getURI());
            log.debug("Parsing DatabaseMap: " + databaseMap.getGraphUri());
            // The user and password keys are the names DriverManager reads from a Properties
            // argument, which Samples.connect relies on.
            putProperty(databaseMap, databaseResource, R3M.jdbcDriver, "jdbcDriver");
            putProperty(databaseMap, databaseResource, R3M.jdbcUrl, "jdbcUrl");
            putProperty(databaseMap, databaseResource, R3M.username, "user");
            putProperty(databaseMap, databaseResource, R3M.password, "password");
            String uriPrefix = text(databaseResource, R3M.uriPrefix);

            StmtIterator tables = databaseResource.listProperties(R3M.hasTable);
            while (tables.hasNext()) {
                Resource table = tables.nextStatement().getResource();
                // Tested first, so a resource typed both LinkTableMap and TableMap becomes only a
                // link table map; resources with neither type are skipped.
                if (table.hasProperty(RDF.type, R3M.LinkTableMap)) {
                    databaseMap.addLinkTableMap(parseLinkTableMap(table));
                } else if (table.hasProperty(RDF.type, R3M.TableMap)) {
                    TableMap tableMap = parseTableMap(table, uriPrefix);
                    databaseMap.addTableMap(tableMap);
                    if (table.hasProperty(R3M.hasParentTable)) {
                        parents.put(tableMap, table.getProperty(R3M.hasParentTable).getResource());
                    }
                }
            }
            mapping.addDatabaseMap(databaseMap);
        }

        // references are resolved once every table map exists
        for (Map.Entry<TableMap, Resource> parent : parents.entrySet()) {
            // A parent resource that was never parsed as a table map yields null from tableMaps.
            parent.getKey().setParentTable(tableMaps.get(parent.getValue()));
        }
        for (Map.Entry<AttributeMap, Resource> reference : references.entrySet()) {
            // This also covers the subject and object attributes of link tables, which
            // parseAttributeMap registers like any other foreign key.
            reference.getKey().setForeignKeyTableMap(tableMaps.get(reference.getValue()));
        }
        return mapping;
    }

    private TableMap parseTableMap(Resource table, String uriPrefix) {
        TableMap tableMap = new TableMap();
        tableMap.setTableName(text(table, R3M.hasTableName));
        tableMap.setOntologyClass(text(table, R3M.mapsToClass));
        String uriPattern = text(table, R3M.uriPattern);
        if (uriPattern != null) {
            tableMap.setUriPattern(uriPrefix == null ? uriPattern : uriPrefix + uriPattern);
        }
        Map<Resource, AttributeMap> attributes = new HashMap<Resource, AttributeMap>();
        StmtIterator attributeStatements = table.listProperties(R3M.hasAttribute);
        while (attributeStatements.hasNext()) {
            Resource attribute = attributeStatements.nextStatement().getResource();
            AttributeMap attributeMap = parseAttributeMap(attribute);
            attributes.put(attribute, attributeMap);
            tableMap.addAttributeMap(attributeMap);
        }
        if (table.hasProperty(R3M.hasDiscriminator)) {
            Resource discriminator = table.getProperty(R3M.hasDiscriminator).getResource();
            AttributeMap attributeMap = attributes.get(discriminator);
            // A discriminator listed among the attributes reuses that AttributeMap object;
            // otherwise a separate one is built, which is not added to the table map's attributes.
            tableMap.setDiscriminator(attributeMap != null ? attributeMap : parseAttributeMap(discriminator));
        }
        // Registered for the resolve step in parse, which looks table maps up by their Jena
        // resource.
        tableMaps.put(table, tableMap);
        log.debug(tableMap.toString());
        return tableMap;
    }

    private LinkTableMap parseLinkTableMap(Resource table) {
        LinkTableMap linkTableMap = new LinkTableMap();
        linkTableMap.setTableName(text(table, R3M.hasTableName));
        linkTableMap.setOntologyProperty(text(table, R3M.mapsToObjectProperty));
        // Expects both hasSubjectAttribute and hasObjectAttribute; getProperty yields null for a
        // missing one, and the call on that null fails.
        linkTableMap.setSubjectAttribute(parseAttributeMap(table.getProperty(R3M.hasSubjectAttribute).getResource()));
        linkTableMap.setObjectAttribute(parseAttributeMap(table.getProperty(R3M.hasObjectAttribute).getResource()));
        return linkTableMap;
    }

    private AttributeMap parseAttributeMap(Resource attribute) {
        AttributeMap attributeMap = new AttributeMap();
        attributeMap.setAttributeName(text(attribute, R3M.hasAttributeName));
        String property = text(attribute, R3M.mapsToDataProperty);
        // A data property wins over an object property when both are given.
        attributeMap.setOntologyProperty(property != null ? property : text(attribute, R3M.mapsToObjectProperty));
        // Only the attribute's own pattern; the fallback to the referenced table's pattern is left
        // to AttributeMap.getUriPattern, once references are resolved.
        attributeMap.setUriPattern(text(attribute, R3M.uriPattern));
        StmtIterator constraints = attribute.listProperties(R3M.hasConstraint);
        while (constraints.hasNext()) {
            Resource constraint = constraints.nextStatement().getResource();
            // The four type checks are independent, so one constraint resource may set several
            // flags.
            if (constraint.hasProperty(RDF.type, R3M.PrimaryKey)) {
                attributeMap.setPrimaryKey(true);
            }
            if (constraint.hasProperty(RDF.type, R3M.ForeignKey)) {
                attributeMap.setForeignKey(true);
                // A ForeignKey constraint must carry a references property; AttributeMap does not
                // override equals, so each attribute map is its own key.
                references.put(attributeMap, constraint.getProperty(R3M.references).getResource());
            }
            if (constraint.hasProperty(RDF.type, R3M.NotNull)) {
                attributeMap.setNotNull(true);
            }
            if (constraint.hasProperty(RDF.type, R3M.Default)) {
                // Sets the default flag even when hasValue is absent, leaving the default value
                // null.
                attributeMap.setDefaultValue(text(constraint, R3M.hasValue));
            }
        }
        return attributeMap;
    }

    private void putProperty(DatabaseMap databaseMap, Resource resource, Property property, String key) {
        String value = text(resource, property);
        if (value != null) {
            databaseMap.getDatabaseProperties().setProperty(key, value);
        }
    }

    /**
     * The lexical form of a literal value or the URI of a resource value; null when the property
     * is absent.
     */
    private String text(Resource resource, Property property) {
        Statement statement = resource.getProperty(property);
        if (statement == null) {
            return null;
        }
        RDFNode node = statement.getObject();
        return node.isLiteral() ? statement.getLiteral().getLexicalForm() : ((Resource) node).getURI();
    }
}

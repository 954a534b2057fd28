/*
 * Pairs a LinkTableMap with an SQL query string; both are set only in the constructor, unchecked,
 * so a null comes back unchanged from the getters.
 */
package org.nordatia.core.query.util;

import org.nordatia.r3m.parser.vocabulary.LinkTableMap;

public class LinkTableResult {

    private LinkTableMap linkTableMap;
    private String sqlQuery;

    public LinkTableResult(LinkTableMap linkTableMap, String sqlQuery) {
        this.linkTableMap = linkTableMap;
        this.sqlQuery = sqlQuery;
    }

    public LinkTableMap getLinkTableMap() {
        return linkTableMap;
    }

    public String getSqlQuery() {
        return sqlQuery;
    }

}

/*
 * Pairs a TableMap with an SQL query string, set only in the constructor without checks, so the
 * getters return exactly what was passed, null included.
 */
package org.nordatia.core.query.util;

import org.nordatia.r3m.parser.vocabulary.TableMap;

public class TableMapResult {

    private TableMap tableMap;
    private String sqlQuery;

    public TableMapResult(TableMap tableMap, String sqlQuery) {
        this.tableMap = tableMap;
        this.sqlQuery = sqlQuery;
    }

    public String getSqlQuery() {
        return sqlQuery;
    }

    public TableMap getTableMap() {
        return tableMap;
    }

}

/*
 * Collects table aliases and renders them as a FROM list, such as FROM t1 AS a, t2 AS b.
 */
package org.nordatia.db.sql.query;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FromClause{

    private static final Logger log = LoggerFactory.getLogger(FromClause.class);


    private Map<String, String> aliasTableMap = new HashMap<String, String>();

    public FromClause(){
    }

    public  void add(String table , String alias){
        // Keyed by alias, so adding an alias again replaces its table. HashMap iteration means
        // tables may come out in any order.
        aliasTableMap.put(alias, table);

    }

    public String getFrom(){
        StringBuilder fromBuilder = new StringBuilder("FROM ");
        for(String alias : aliasTableMap.keySet()){
            fromBuilder.append(aliasTableMap.get(alias));
            fromBuilder.append(" AS ").append(alias);
            fromBuilder.append(", ");
        }
        // With no tables, no separator is found and the result is "FROM " alone.
        int lastIndex = fromBuilder.lastIndexOf(", ");
        if (lastIndex > 0) {
            fromBuilder.delete(lastIndex, fromBuilder.length());
        }
        return fromBuilder.toString();
    }

}

/*
 * Collects JoinCondition objects in the order they were added and renders them as one
 * comma-separated line of LEFT JOIN terms.
 */
package org.nordatia.db.sql.query;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeftJoinClause {

    private static final Logger log = LoggerFactory.getLogger(LeftJoinClause.class);
    private List<JoinCondition> conditions = new ArrayList<JoinCondition>();

    public void addJoinCondition(JoinCondition condition) {
        // Keeps duplicates. Callers must not pass null, because getJoin calls getCondition on
        // every entry.
        conditions.add(condition);
    }

    public void addJoinConditions(List<JoinCondition> conditions) {
        // A null list is ignored.
        if (conditions != null) {
            this.conditions.addAll(conditions);
        }
    }

    /**
     * With no conditions the result is an empty string; with two conditions it is "x LEFT JOIN y
     * ..., z LEFT JOIN w ...".
     */
    public String getJoin() {
        log.debug("Building join from "+conditions.size()+" conditions");
        StringBuilder result = new StringBuilder();
        for (JoinCondition condition : conditions) {
            // Joined tables are separated like the tables of a FROM clause.
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(condition.getCondition());
        }
        return result.toString();
    }
}

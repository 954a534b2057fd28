/*
 * Joins conditions with OR and adds no parentheses itself; WhereClause wraps the result when an
 * AND part precedes it.
 */
package org.nordatia.db.sql.query;

import java.util.ArrayList;
import java.util.List;

public class OrCondition implements ICondition {

    private List<ICondition> conditions = new ArrayList<ICondition>();

    public void add(ICondition condition) {
        // Duplicates by equals are skipped. Null is not filtered here; SelectQuery filters nulls
        // before they reach WhereClause.
        if (!conditions.contains(condition)) {
            conditions.add(condition);
        }
    }

    public String getCondition() {
        StringBuilder conditionBuilder = new StringBuilder();
        for (ICondition condition : conditions) {
            conditionBuilder.append(condition.getCondition()).append(" OR ");
        }

        // With no conditions the result is empty; with a and b it is "a OR b".
        int lastOrIndex = conditionBuilder.lastIndexOf(" OR ");
        if (lastOrIndex > 0) {
            conditionBuilder.delete(lastOrIndex, conditionBuilder.length());
        }
        return conditionBuilder.toString();
    }

    public boolean isEmpty() {
        return conditions.isEmpty();
    }
}

/*
 * Joins conditions with AND inside one pair of parentheses, keeping the order in which they were
 * added.
 */
package org.nordatia.db.sql.query;

import java.util.ArrayList;
import java.util.List;

public class AndCondition implements ICondition {

    private List<ICondition> conditions = new ArrayList<ICondition>();

    public void add(ICondition condition) {
        // Skips null and any condition already present by equals, so a repeated condition appears
        // only once.
        if (condition != null && !conditions.contains(condition)) {
            conditions.add(condition);
        }
    }

    public String getCondition() {
        StringBuilder conditionBuilder = new StringBuilder("(");
        for (ICondition condition : conditions) {
            conditionBuilder.append(condition.getCondition()).append(" AND ");
        }

        // With no conditions, lastIndexOf gives -1 and the result is "()"; with a and b, the
        // trailing separator is cut to give "(a AND b)".
        int lastAndIndex = conditionBuilder.lastIndexOf(" AND ");
        if (lastAndIndex > 0) {
            conditionBuilder.delete(lastAndIndex, conditionBuilder.length());
        }
        conditionBuilder.append(")");
        return conditionBuilder.toString();
    }

    public boolean isEmpty() {
        return conditions.isEmpty();
    }

    public List<ICondition> getConditions() {
    	return conditions;
    }
}

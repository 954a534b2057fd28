package org.nordatia.db.sql.query;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeftJoinClause {

    private static final Logger log = LoggerFactory.getLogger(LeftJoinClause.class);
    private List<JoinCondition> conditions = new ArrayList<JoinCondition>();

    public void addJoinCondition(JoinCondition condition) {
        conditions.add(condition);
    }

    /**
     * The parameter has the same name as the field and hides it, so this call adds the list to
     * itself and the clause is left unchanged.
     */
    public void addJoinConditions(List<JoinCondition> conditions) {
        if (conditions != null) {
            conditions.addAll(conditions);
        }
    }

    public String getJoin() {
        log.debug("Building join from "+conditions.size()+" conditions");
        StringBuilder result = new StringBuilder();
        for (JoinCondition condition : conditions) {
            // This appends each condition's toString(), not getCondition().
            result.append(condition);
        }
        return result.toString();
    }
}

/*
 * Builds the WHERE clause from one AND group and one OR group. AND parts are flattened and
 * deduplicated, and the OR group is appended as a single parenthesized term when AND parts exist.
 */
package org.nordatia.db.sql.query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WhereClause {

    private static final Logger log = LoggerFactory.getLogger(WhereClause.class);


    private AndCondition andCondition = new AndCondition();
    private OrCondition orCondition = new OrCondition();

    public WhereClause() {
    }

    public void addAndCondition(ICondition condition) {

        // A nested AndCondition is unpacked one level, so its members join this group directly and
        // duplicates across calls are dropped.
        if (condition instanceof AndCondition) {
            for (ICondition con : ((AndCondition) condition).getConditions()) {
                andCondition.add(con);
            }
        } else {
            andCondition.add(condition);
        }
    }

    public void addOrCondition(ICondition condition) {
        orCondition.add(condition);
    }

    public String getWhere() {

        StringBuilder whereBuilder = new StringBuilder("WHERE ");

        // With AND only, the result is WHERE (a AND b); with both, WHERE (a AND b) AND (c OR d);
        // with OR only, WHERE c OR d; with neither, an empty string, so no bare WHERE is emitted.
        if (!andCondition.isEmpty()) {
            whereBuilder.append(andCondition.getCondition());
            if (!orCondition.isEmpty()) {
                whereBuilder.append(" AND (");
                whereBuilder.append(orCondition.getCondition());
                whereBuilder.append(")");
            }
        } else {
            if (!orCondition.isEmpty()) {
                whereBuilder.append(orCondition.getCondition());
            }
            else whereBuilder.delete(0, whereBuilder.length());
        }

        return whereBuilder.toString();
    }
}

/*
 * Renders one LEFT JOIN between two aliased tables as text for LeftJoinClause.
 */
package org.nordatia.db.sql.query;

/**
 * It does not override equals, so two instances with the same parts still count as different.
 */
public class JoinCondition implements ICondition {

    private String table1;
    private String alias1;
    private String attribute1;
    private String table2;
    private String alias2;
    private String attribute2;

    public JoinCondition(String table1, String alias1, String attribute1, String table2, String alias2, String attribute2) {
        this.table1 = table1;
        this.alias1 = alias1;
        this.attribute1 = attribute1;
        this.table2 = table2;
        this.alias2 = alias2;
        this.attribute2 = attribute2;
    }

    public String getCondition() {
        StringBuilder result = new StringBuilder();
        result.append(table1).append(" ").append(alias1);
        result.append(" LEFT JOIN ");
        result.append(table2).append(" ").append(alias2);
        // With (t1, a, id, t2, b, tid), the text is "t1 a LEFT JOIN t2 b ON a.id = b.tid", with no
        // AS keyword, unlike FromClause.
        result.append(" ON ").append(alias1).append(".").append(attribute1);
        result.append(" = ").append(alias2).append(".").append(attribute2);
        return result.toString();

    }

}

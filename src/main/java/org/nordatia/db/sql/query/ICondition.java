package org.nordatia.db.sql.query;

/**
 * Interface for all implementations of SQL boolean conditions and resulting
 * sub-clauses.
 */
public interface ICondition {

    /**
     * Returns the condition as an SQL fragment.
     */
    public String getCondition();
}

/*
 * Tests one aliased column for IS NOT NULL; for example, alias p and attribute name give "p.name
 * IS NOT NULL".
 */
package org.nordatia.db.sql.query;

public class NotNullCondition implements ICondition {

    private String alias = null;
    private String attribute = null;

    public NotNullCondition(String alias, String attribute) {
        this.alias = alias;
        this.attribute = attribute;
    }

    public String getCondition() {
        return alias+"."+attribute+" IS NOT NULL";
    }

    /**
     * Equal when both alias and attribute match, with nulls matching nulls, so AndCondition and
     * OrCondition keep only one copy of a repeated test.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final NotNullCondition other = (NotNullCondition) obj;
        if ((this.alias == null) ? (other.alias != null) : !this.alias.equals(other.alias)) {
            return false;
        }
        if ((this.attribute == null) ? (other.attribute != null) : !this.attribute.equals(other.attribute)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals uses, with null counting as 0.
        int hash = 5;
        hash = 17 * hash + (this.alias != null ? this.alias.hashCode() : 0);
        hash = 17 * hash + (this.attribute != null ? this.attribute.hashCode() : 0);
        return hash;
    }
}

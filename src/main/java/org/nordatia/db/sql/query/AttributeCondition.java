/*
 * Represents an equality between two aliased columns, rendered as alias1.attribute1 =
 * alias2.attribute2. Value equality over all four fields lets AndCondition and OrCondition drop
 * duplicates.
 */
package org.nordatia.db.sql.query;

public class AttributeCondition implements ICondition {

    private String alias1 = null;
    private String attribute1 = null;
    private String alias2 = null;
    private String attribute2 = null;

    public AttributeCondition(String alias1, String attribute1, String alias2, String attribute2) {
        this.alias1 = alias1;
        this.attribute1 = attribute1;
        this.alias2 = alias2;
        this.attribute2 = attribute2;
    }

    public String getCondition() {
        // String concatenation prints any null part as the word null.
        return alias1+"."+attribute1+" = "+alias2+"."+attribute2;
    }

    /**
     * Equal only when all four fields match, with two nulls counted as equal. Order matters, so
     * a.x = b.y is not equal to b.y = a.x, although both express the same test.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AttributeCondition other = (AttributeCondition) obj;
        if ((this.alias1 == null) ? (other.alias1 != null) : !this.alias1.equals(other.alias1)) {
            return false;
        }
        if ((this.attribute1 == null) ? (other.attribute1 != null) : !this.attribute1.equals(other.attribute1)) {
            return false;
        }
        if ((this.alias2 == null) ? (other.alias2 != null) : !this.alias2.equals(other.alias2)) {
            return false;
        }
        if ((this.attribute2 == null) ? (other.attribute2 != null) : !this.attribute2.equals(other.attribute2)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, with null counting as 0, so equal
        // objects always hash alike.
        int hash = 3;
        hash = 89 * hash + (this.alias1 != null ? this.alias1.hashCode() : 0);
        hash = 89 * hash + (this.attribute1 != null ? this.attribute1.hashCode() : 0);
        hash = 89 * hash + (this.alias2 != null ? this.alias2.hashCode() : 0);
        hash = 89 * hash + (this.attribute2 != null ? this.attribute2.hashCode() : 0);
        return hash;
    }

}

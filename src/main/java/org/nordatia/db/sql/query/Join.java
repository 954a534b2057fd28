/*
 * Holds the four parts of a join between two aliased columns. No accessor or rendering method is
 * shown, so the fields are read only by equals and hashCode, which lets instances be compared or
 * stored in hashed collections.
 */
package org.nordatia.db.sql.query;

public class Join implements IJoin{

    private String alias1 ;
    private String attribute1 ;
    private String alias2 ;
    private String attribute2 ;



    public Join(String alias1, String attribute1, String alias2, String attribute2) {
        this.alias1 = alias1;
        this.attribute1 = attribute1;
        this.alias2 = alias2;
        this.attribute2 = attribute2;
    }

    /**
     * Equal only when all four fields match in the same order, with nulls matching nulls. A
     * LeftJoin with the same values is never equal, because getClass differs.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Join other = (Join) obj;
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
        // Mixes the same four fields as equals, with null counted as 0, so equal objects hash
        // alike.
        int hash = 7;
        hash = 71 * hash + (this.alias1 != null ? this.alias1.hashCode() : 0);
        hash = 71 * hash + (this.attribute1 != null ? this.attribute1.hashCode() : 0);
        hash = 71 * hash + (this.alias2 != null ? this.alias2.hashCode() : 0);
        hash = 71 * hash + (this.attribute2 != null ? this.attribute2.hashCode() : 0);
        return hash;
    }

}

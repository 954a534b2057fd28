/*
 * Builds one equality test between a column of an aliased table and a fixed value, as SQL text for
 * a WHERE clause. Its equals and hashCode compare all three fields, so conditions built from the
 * same strings can stand in for each other as keys of hash-based collections.
 */
package org.nordatia.db.sql.query;

import org.nordatia.db.sql.update.SQLStatement;

/**
 * Renders "alias.attribute = 'value'", the value escaped by SQLStatement.escapeValue.
 */
public class ValueCondition implements ICondition {

    private String alias = null;
    private String attribute = null;
    private String value = null;

    public ValueCondition(String alias, String attribute, String value) {
        this.alias = alias;
        this.attribute = attribute;
        this.value = value;
    }

    public String getCondition() {
        // Only the value is escaped and quoted; alias and attribute go in as given, so alias t0,
        // attribute nr and value 1 render as t0.nr = '1'.
        return alias+"."+attribute+" = '"+SQLStatement.escapeValue(value)+"'";
    }

    /**
     * Equal when alias, attribute and value match, null included.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ValueCondition other = (ValueCondition) obj;
        if ((this.alias == null) ? (other.alias != null) : !this.alias.equals(other.alias)) {
            return false;
        }
        if ((this.attribute == null) ? (other.attribute != null) : !this.attribute.equals(other.attribute)) {
            return false;
        }
        if ((this.value == null) ? (other.value != null) : !this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in with factor 37 from seed 7, a null field counting as 0, which
        // matches the null handling of equals.
        int hash = 7;
        hash = 37 * hash + (this.alias != null ? this.alias.hashCode() : 0);
        hash = 37 * hash + (this.attribute != null ? this.attribute.hashCode() : 0);
        hash = 37 * hash + (this.value != null ? this.value.hashCode() : 0);
        return hash;
    }
}

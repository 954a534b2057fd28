/*
 * Holds one database row as a map from column name to string value, with an optional link to a
 * parent row and a separate empty flag.
 */
package org.nordatia.db;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Tuple {
    private Map<String,String> attributeValueMap = new HashMap<String, String>();
    private Tuple parentTuple;
    /**
     * Changed only through setEmpty and not derived from the map, so a tuple with no attributes
     * still reports false until it is set.
     */
    private boolean empty = false;

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void addAttributeValue(String attribute,String value){
        attributeValueMap.put(attribute, value);
    }

    public boolean containsAttribute(String attribute){
        return attributeValueMap.containsKey(attribute);
    }

    public boolean containsAttributeValue(String attribute, String value){
        String dbValue = attributeValueMap.get(attribute);
        // A stored null never matches, even when value is null too.
        return dbValue != null && dbValue.equals(value);
    }

    public String get(String attribute){
        return attributeValueMap.get(attribute);
    }

    public Collection<String> attributes(){
        return attributeValueMap.keySet();
    }

    public Tuple getParentTuple() {
        return parentTuple;
    }

    public void setParentTuple(Tuple parentTuple) {
        this.parentTuple = parentTuple;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (String attribute : attributeValueMap.keySet()) {
            result.append(attribute).append("->").append(attributeValueMap.get(attribute)).append(" ");
        }
        // Ends with [true] or [false], depending on whether a parent tuple is set.
        result.append("[").append(parentTuple != null).append("]");
        return result.toString();
    }
    
    
}

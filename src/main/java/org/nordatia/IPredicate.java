/*
 * Marker type for values allowed in a triple's predicate position.
 */
package org.nordatia;

public interface IPredicate {
}

/*
 * Marker type for values allowed in a triple's object position.
 */
package org.nordatia;

public interface IObject {
}

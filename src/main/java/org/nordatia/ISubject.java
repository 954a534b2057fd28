/*
 * Marker type for values allowed in a triple's subject position.
 */
package org.nordatia;

public interface ISubject {
}

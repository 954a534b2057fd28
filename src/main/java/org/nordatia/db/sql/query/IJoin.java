/*
 * Marker interface with no methods, implemented by Join and LeftJoin.
 */
package org.nordatia.db.sql.query;

public interface IJoin {

}

/*
 * Contract that turns one triple pattern into an iterator of matching triples; the translators
 * beside it treat a null uriPattern as their table map's own pattern.
 */
package org.nordatia.core.query.translator;

import org.nordatia.TriplePattern;
import org.nordatia.core.query.iterator.TripleIterator;

public interface PatternTranslator {
	
	public TripleIterator translatePattern(TriplePattern pattern, String uriPattern);
}

/*
 * Base for the pattern translators: it stores the database bridge, which subclasses pass on to the
 * iterators they build, and the database map they search for link tables and table maps.
 */
package org.nordatia.core.query.translator;

import org.nordatia.db.DatabaseBridge;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPatternTranslator implements PatternTranslator {
	
	private static final Logger log = LoggerFactory.getLogger(AbstractPatternTranslator.class);
	
	protected DatabaseBridge databaseBridge;

	protected DatabaseMap databaseMap;
	
	public AbstractPatternTranslator(DatabaseBridge databaseBridge, DatabaseMap databaseMap) {
		this.databaseBridge = databaseBridge;
		this.databaseMap = databaseMap;
	}

}

/*
 * Turns a set of triples into SQL statements plus graded feedback. Each call builds a fresh
 * handler, runs its translate, then packs the statements and the handler's four feedback lists
 * into an UpdateResult. The database map and bridge are fixed at construction and shared by every
 * call, but handler state does not carry from one call to the next.
 */
package org.nordatia.core.update;

import java.util.List;
import java.util.Set;

import org.nordatia.Triple;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.db.sql.update.SQLStatement;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateCore {
	
	private static final Logger log = LoggerFactory.getLogger(UpdateCore.class);
	
	private DatabaseMap databaseMap;
	private DatabaseBridge databaseBridge;
	
	public UpdateCore(DatabaseMap databaseMap, DatabaseBridge databaseBridge) {
		this.databaseMap = databaseMap;
		this.databaseBridge = databaseBridge;
	}

	public UpdateResult insert(Set<Triple> triples) {
		log.debug("Translating insert operation with " + triples.size() + " triples on DatabaseMap: " + (databaseMap.getGraphUri() == null ? "default" : databaseMap.getGraphUri()));
		// A new handler per call is needed because InsertHandler collects statements, errors,
		// infos and fatals in its own lists, so reusing one would mix the results of separate
		// inserts.
		Handler handler = new InsertHandler(databaseMap, databaseBridge);
		List<SQLStatement> sqlStatements = handler.translate(triples);
		return new UpdateResult(sqlStatements, handler.getFatals(), handler.getErrors(), handler.getWarnings(), handler.getInformations());
	}
	
	public UpdateResult delete(Set<Triple> triples) {
		log.debug("Translating delete operation with " + triples.size() + " triples on DatabaseMap: " + (databaseMap.getGraphUri() == null ? "default" : databaseMap.getGraphUri()));
		Handler handler = new DeleteHandler(databaseMap, databaseBridge);
		List<SQLStatement> sqlStatements = handler.translate(triples);
		return new UpdateResult(sqlStatements, handler.getFatals(), handler.getErrors(), handler.getWarnings(), handler.getInformations());
	}
}

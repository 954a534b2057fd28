/*
 * Implements Jena transactions over the pending change sets that NordaTiaGraph fills. begin marks
 * a transaction active, commit sends all deletes and inserts to the core in one update call and
 * then empties the sets, and abort only empties them. executeInTransaction wraps a command in
 * begin and commit, calling abort on a runtime failure. The graph itself calls commit after each
 * write when no transaction is active.
 */
package org.nordatia.jena;

import com.hp.hpl.jena.graph.TransactionHandler;
import com.hp.hpl.jena.shared.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.nordatia.core.DeleteRequest;
import org.nordatia.core.InsertRequest;
import org.nordatia.core.NordaTiaCore;
import org.nordatia.exception.DatabaseConnectionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects pending changes in sets owned by NordaTiaGraph and writes them all in a single core
 * update on commit.
 */
public class NordaTiaTransactionHandler implements TransactionHandler {

	private static final Logger log = LoggerFactory.getLogger(NordaTiaTransactionHandler.class);
	private NordaTiaCore core = null;
	private Set<org.nordatia.Triple> deletes;
	private Set<org.nordatia.Triple> inserts;
	/**
	 * Read by NordaTiaGraph to decide whether a write is committed immediately or left pending.
	 */
	private boolean taActive = false;

	public NordaTiaTransactionHandler(NordaTiaCore core,
			Set<org.nordatia.Triple> deletes,
			Set<org.nordatia.Triple> inserts) {
		this.core = core;
		this.deletes = deletes;
		this.inserts = inserts;
	}

	public boolean isTransactionActive() {
		return taActive;
	}

	/**
	 * @see TransactionHandler#transactionsSupported()
	 */
	public boolean transactionsSupported() {
		return true;
	}

	/**
	 * @see TransactionHandler#begin()
	 */
	public void begin() {
		log.debug("Starting new transaction");
		// A second begin does not nest; it discards the pending changes of the open transaction
		// and starts over.
		if (taActive) {
			log.warn("Aborting previous not commited transaction!");
			clearCaches();
		}
		taActive = true;
	}

	/**
	 * @see TransactionHandler#abort()
	 */
	public void abort() {
		if (taActive) {
			clearCaches();
			taActive = false;
		}
	}

	/**
	 * @see TransactionHandler#commit()
	 */
	public void commit() {

		// Each list holds one request built from the whole shared set, so a commit is a single
		// core update covering every pending change.
		List<DeleteRequest> deleteRequests = new ArrayList<DeleteRequest>();
		deleteRequests.add(new DeleteRequest(deletes));
		List<InsertRequest> insertRequests = new ArrayList<InsertRequest>();
		insertRequests.add(new InsertRequest(inserts));

		try {
			// If this throws, the sets are not cleared and the transaction stays active, so the
			// pending changes remain for a retry or an abort.
			core.update(null, deleteRequests, insertRequests);
		} catch (DatabaseConnectionException ex) {
			log.error("Error in connecting to data store: " + ex.getMessage());
			throw new JenaException("Error in connecting to data store!", ex);
		}

		clearCaches();

		taActive = false;
	}

	/**
	 * @see TransactionHandler#executeInTransaction(com.hp.hpl.jena.shared.Command)
	 */
	public Object executeInTransaction(Command c) {
		begin();
		try {
			Object result = c.execute();
			commit();
			return result;
		} catch (RuntimeException ex) {
			abort();
			throw ex;
		}
	}

	private void clearCaches() {
		deletes.clear();
		inserts.clear();
	}
}

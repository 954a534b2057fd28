/*
 * Exposes an NordaTiaCore store as a Jena graph. A find turns the Jena TripleMatch into a core
 * TriplePattern, runs it through the core and wraps the result in a JenaIterator. Writes convert
 * the Jena triple and record it in the pending insert or delete set. Outside a transaction each
 * write is committed at once; inside one the sets build up until commit or abort.
 */
package org.nordatia.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.TransactionHandler;
import com.hp.hpl.jena.graph.TripleMatch;
import com.hp.hpl.jena.graph.impl.GraphBase;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.HashSet;
import java.util.Set;

import org.nordatia.Literal;
import org.nordatia.Resource;
import org.nordatia.Triple;
import org.nordatia.TriplePattern;
import org.nordatia.Variable;
import org.nordatia.core.NordaTiaCore;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.exception.DatabaseConnectionException;
import org.nordatia.r3m.parser.Mapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jena graph backed by an NordaTiaCore; additions and deletions are buffered in two sets that
 * the transaction handler shares and flushes.
 */
public class NordaTiaGraph extends GraphBase {

	private static final Logger log = LoggerFactory.getLogger(NordaTiaGraph.class);
	private NordaTiaCore core = null;
	/**
	 * Both sets are handed by reference to the transaction handler, which flushes and clears them,
	 * so they must stay the same instances for the life of the graph.
	 */
	private Set<Triple> deleteCache = new HashSet<Triple>();
	private Set<Triple> insertCache = new HashSet<Triple>();
	private NordaTiaTransactionHandler taHandler = null;

	/**
	 * Constructor.
	 * @param mapping A {@link Mapping} object
	 */
	public NordaTiaGraph(Mapping mapping) {
		this.core = new NordaTiaCore(mapping);
		this.taHandler = new NordaTiaTransactionHandler(this.core,
				this.deleteCache, this.insertCache);
	}

	/**
	 * @see Graph#getTransactionHandler()
	 */
	@Override
	public TransactionHandler getTransactionHandler() {
		return taHandler;
	}

	/**
	 * @see GraphBase#graphBaseFind(com.hp.hpl.jena.graph.TripleMatch)
	 */
	@Override
	protected ExtendedIterator<com.hp.hpl.jena.graph.Triple> graphBaseFind(TripleMatch m) {

		Node subject = m.getMatchSubject();
		Node predicate = m.getMatchPredicate();
		Node object = m.getMatchObject();

		log.debug("Subject: " + (subject != null ? subject.toString() : "null"));
		log.debug("Predicate: " + (predicate != null ? predicate.toString() : "null"));
		log.debug("Object: " + (object != null ? object.toString() : "null"));

		TriplePattern pattern = new TriplePattern();
		// A null or non-concrete node becomes a named core Variable, so that position matches
		// anything; a concrete blank node is neither URI nor allowed and is rejected.
		if (subject != null && subject.isConcrete()) {
			if (subject.isURI()) {
				pattern.setSubject(new Resource(subject.getURI()));
			} else {
				String errMsg = "Invalid subject (must be URI): " + subject.toString();
				log.error(errMsg);
				throw new JenaException(errMsg);
			}
		} else {
			pattern.setSubject(new Variable("subject"));
		}
		if (predicate != null && predicate.isConcrete()) {
			if (predicate.isURI()) {
				pattern.setPredicate(new Resource(predicate.getURI()));
			} else {
				String errMsg = "Invalid predicate (must be URI): " + predicate.toString();
				log.error(errMsg);
				throw new JenaException(errMsg);
			}
		} else {
			pattern.setPredicate(new Variable("predicate"));
		}
		// Literals go into the pattern by lexical form only, so datatype and language tag are
		// dropped; for example a typed "5" and a plain "5" give the same pattern object.
		if (object != null && object.isConcrete()) {
			if (object.isURI()) {
				pattern.setObject(new Resource(object.getURI()));
			} else if (object.isLiteral()) {
				pattern.setObject(new Literal(object.getLiteralLexicalForm()));
			} else {
				String errMsg = "Invalid object (must be URI or literal): " + object.toString();
				log.error(errMsg);
				throw new JenaException(errMsg);
			}
		} else {
			pattern.setObject(new Variable("object"));
		}

		TripleIterator result = null;
		try {
			// Connection failures are rethrown as the unchecked JenaException with the original
			// exception kept as cause.
			result = core.query(null, pattern);
		} catch (DatabaseConnectionException ex) {
			log.error("Error in connecting to data store: " + ex.getMessage());
			throw new JenaException("Error in connecting to data store!", ex);
		}

		return new JenaIterator(result);
	}

	/**
	 * @see GraphBase#performAdd(com.hp.hpl.jena.graph.Triple)
	 */
	@Override
	public void performAdd(com.hp.hpl.jena.graph.Triple t) {

		// With no active transaction this add is flushed at once by commit, which also empties
		// both sets.
		insertCache.add(Util.convertTriple(t));
		if (!taHandler.isTransactionActive())
			taHandler.commit();
	}

	/**
	 * @see GraphBase#performDelete(com.hp.hpl.jena.graph.Triple)
	 */
	@Override
	public void performDelete(com.hp.hpl.jena.graph.Triple t) {

		Triple tt = Util.convertTriple(t);
		// Deleting a triple still waiting to be inserted only cancels that insert, so the store
		// sees neither; adding then deleting the same triple in one transaction leaves it in
		// neither set. The check relies on core Triple equality.
		if (insertCache.contains(tt)) {
			insertCache.remove(tt);
		} else {
			deleteCache.add(tt);
		}
		if (!taHandler.isTransactionActive())
			taHandler.commit();
	}
}

package org.nordatia.core.update.feedback;

import java.util.HashSet;
import java.util.Set;

import org.nordatia.Triple;
import org.nordatia.feedback.IFeedback;
import org.nordatia.r3m.parser.vocabulary.TableMap;

/**
 * What the update feedback shares: the table map it happened in, or null, and the triples it
 * concerns, which toRDF returns.
 */
public abstract class AbstractFeedback implements IFeedback {

	protected TableMap tableMap;
	protected Set<Triple> triples = new HashSet<Triple>();

	/**
	 * A null triple adds nothing, so subclasses that collect triples later start with an empty
	 * set.
	 */
	protected AbstractFeedback(TableMap tableMap, Triple triple) {
		this.tableMap = tableMap;
		if (triple != null) {
			triples.add(triple);
		}
	}

	/**
	 * Returns the set itself, so adding to it changes this feedback.
	 */
	public Set<Triple> toRDF() {
		return triples;
	}

	protected String tableName() {
		return tableMap == null ? null : tableMap.getTableName();
	}

	/**
	 * Needs at least one triple, because on an empty set next() throws.
	 */
	protected String triple() {
		return triples.iterator().next().toString();
	}
}

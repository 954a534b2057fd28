package org.nordatia.core.update.feedback;

import java.util.Set;

import org.nordatia.ISubject;
import org.nordatia.Triple;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.nordatia.util.Utils;

/**
 * A subject that no table map fits, or whose row does not exist; none of its triples is written.
 */
public class UnknownSubject extends AbstractFeedback {

	private ISubject subject;

	/**
	 * No table map applies, so tableName gives null. The given triples are copied into this
	 * feedback's own set.
	 */
	public UnknownSubject(DatabaseMap databaseMap, ISubject subject, Set<Triple> triples) {
		super(null, null);
		this.subject = subject;
		this.triples.addAll(triples);
	}

	@Override
	public String toString() {
		return "Unknown subject " + subject + ", triples not processed: " + Utils.printCollection(triples);
	}
}

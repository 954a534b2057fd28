/*
 * Buckets triples into one TripleGroup per subject. The subject-to-group map is a field, so groups
 * keep growing across calls on the same instance.
 */
package org.nordatia.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.nordatia.ISubject;
import org.nordatia.Triple;
import org.nordatia.TripleGroup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TriplesGrouper {

	private static final Logger log = LoggerFactory.getLogger(TriplesGrouper.class);
	
	private Map<ISubject, TripleGroup> triplesGroups = new HashMap<ISubject, TripleGroup>();
	
	public Collection<TripleGroup> groupTriples(Collection<Triple> triples) {
		log.debug("Grouping " + triples.size() + " triples");
		
		for (Triple triple : triples) {
			// Lookup relies on the subject's equals and hashCode, so equal subjects share one
			// group.
			TripleGroup currentGroup = triplesGroups.get(triple.getSubject()); 
			if (currentGroup == null) {
				log.debug("Creating new triples group for subject: " + triple.getSubject().toString());
				currentGroup = new TripleGroup(triple.getSubject());
				triplesGroups.put(triple.getSubject(), currentGroup);
			}
			currentGroup.addTriple(triple);
		}
		
		log.debug("Returning " + triplesGroups.size() + " triples groups");
		
		// A live view of the map's values, so a later call also changes collections returned
		// earlier.
		return triplesGroups.values();
	}
}

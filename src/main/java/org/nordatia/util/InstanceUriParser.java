package org.nordatia.util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceUriParser {

	private static final Logger log = LoggerFactory.getLogger(InstanceUriParser.class);
	
	/**
	 * Pattern "urn:x:%%id%%:a" with URI "urn:x:42:a" gives {id=42}: the value runs from the prefix
	 * length (6) to the first ":a" after the prefix (8). Returns null when the pattern has no "%%";
	 * throws when the URI does not fit the pattern.
	 */
	public static Map<String, String> parse(String uriPattern, String uri) {
		log.debug("Parsing URI pattern: " + uriPattern);
		log.debug("Matching against URI: " + uri);
		
		Map<String, String> result = new HashMap<String, String>();
		
		String[] parts = uriPattern.split("%%");
		log.debug("Split pattern into " + parts.length + " parts");
		
		if (parts.length >= 2) {
			String prefix = parts[0];
			log.debug("Found prefix: " + prefix);
			
			String key = parts[1];
			log.debug("Found key: " + key);
			
			String next = getNext(parts);
			log.debug("Found next: " + next);
			
			String postfix = getPostfix(uriPattern, next);
			log.debug("Found postfix: " + postfix);
			
			int nextIndex = uri.length();
			if (next != null) {
				nextIndex = uri.indexOf(next, prefix.length());
			}
			// The separator is looked for after the prefix, which may hold the same text. A URI
			// with another prefix, or without the separator, does not fit.
			if (!uri.startsWith(prefix) || nextIndex < 0) {
				throw new IllegalArgumentException("URI " + uri + " does not fit pattern " + uriPattern);
			}
			String value = uri.substring(prefix.length(), nextIndex);
			log.debug("Found value: " + value);
			result.put(key, value);
			
			if (postfix != null) {
				// Later keys are parsed by recursing on the pattern and URI from the separator on;
				// null means no "%%" is left.
				Map<String, String> nextIteration = InstanceUriParser.parse(postfix, uri.substring(nextIndex));
				if (nextIteration != null) {
					result.putAll(nextIteration);
				}
			}
			return result;
		} else {
			return null;
		}
	}

	private static String getNext(String[] parts) {
		if (parts.length > 2) {
			return parts[2];
		} else {
			return null;
		}
	}
	
	private static String getPostfix(String uriPattern, String next) {
		if (next != null) {
			// next starts right after the first key's closing "%%"; the prefix may hold it too
			return uriPattern.substring(uriPattern.indexOf("%%", uriPattern.indexOf("%%") + 2) + 2);
		} else {
			return null;
		}
	}
	
}

package org.nordatia.core.query.util;

import java.util.Map;

import org.nordatia.util.Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceUriGenerator {

    private static final Logger log = LoggerFactory.getLogger(InstanceUriGenerator.class);

    /**
     * Replaces every %%key%% placeholder in the pattern with the value mapped to that key.
     */
    public static String generate(String pattern, Map<String, String> map) {

        log.debug("Generating instance URI for pattern " + pattern);
        log.debug("Map: " + Utils.printMap(map));

        for (String s : map.keySet()) {

            // Literal, not regex, replacement of every occurrence. A null map value throws
            // NullPointerException; placeholders with no matching key stay unchanged.
            pattern = pattern.replace("%%" + s + "%%", map.get(s));

        }

        return pattern;
    }

}

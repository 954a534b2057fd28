/*
 * Text helpers: render a collection or map inside parentheses with comma separators, and read a
 * whole file or stream into a String. The read methods log failures instead of throwing, returning
 * null or the text read so far.
 */
package org.nordatia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	private static final Logger log = LoggerFactory.getLogger(Utils.class);
	
	/**
	 * Each element is followed by a comma and the last comma is cut, so [a, b] gives (a,b) and an
	 * empty collection gives ().
	 */
	public static <T> String printCollection(Collection<T> collection) {
		StringBuilder result = new StringBuilder("(");
		for (T entry : collection) {
			result.append(entry.toString()).append(",");
		}
		int start = result.lastIndexOf(",");
		int end = result.length();
		if (start > 0 && start < end) {
			result.delete(start, end);
		}
		result.append(")");
		return result.toString();
	}
	
	/**
	 * Same layout with key->value entries in keySet order, e.g. (k->v,k2->v2).
	 */
	public static <K,V> String printMap(Map<K,V> map) {
		StringBuilder result = new StringBuilder("(");
		for (K key : map.keySet()) {
			result.append(key).append("->").append(map.get(key)).append(",");
		}
		int start = result.lastIndexOf(",");
		int end = result.length();
		if (start > 0 && start < end) {
			result.delete(start, end);
		}
		result.append(")");
		return result.toString();
	}
	
	/**
	 * Maps the whole file read-only and decodes it with the platform default charset; any failure,
	 * such as a missing file, is logged and yields null.
	 */
	public static String readFileToString(String filename) {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(new File(filename));
	        FileChannel fc = stream.getChannel();
	        MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
	        /* Instead of using default, pass in a decoder. */
	        return Charset.defaultCharset().decode(bb).toString();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
		finally {
            // Runs whether or not decoding succeeded, so the stream is closed on both paths.
            try {
                if  (stream != null) {
                    stream.close();
                }
            }
            catch (Exception ex) {
            	log.error(ex.getMessage());
            }
        }
		return null;
	}
	
	public static String readInputStreamToString(InputStream is) {
        log.debug ("Reading stream to String");
		StringBuilder sb = new StringBuilder();
        try {
            // Decodes as UTF-8 line by line and appends \n after each line, so \r\n endings become
            // \n and a last line without a terminator gains one.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException ex) {
            	log.error(ex.getMessage());
            } finally {
                try {
                    is.close();
                } catch (IOException ex) {
                	log.error(ex.getMessage());
                }
            }
        } catch (UnsupportedEncodingException ex) {
        	log.error("Could not read stream: " + ex.getMessage());
        }
        
        log.debug("Read " + sb.length() + " characters");
        
        try {
        	is.close();
        } catch (IOException ex) {
        	log.warn("Could not close input stream: " + ex.getMessage());
        }
        
        return sb.toString();
    }
}

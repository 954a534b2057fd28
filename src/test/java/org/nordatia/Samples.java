/*
 * Supports the tests: it parses mapping files, rebuilds the default database map's database from a
 * SQL script, and reads its rows over a new connection each time. It also runs update translation
 * inside a transaction that is then aborted, and builds and collects triples. Every database
 * access goes through the default database map, so a mapping must hold at least one.
 */
package org.nordatia;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.core.update.UpdateCore;
import org.nordatia.core.update.UpdateResult;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.r3m.parser.Mapping;
import org.nordatia.r3m.parser.R3MParser;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;

/**
 * Test helper: the sample mappings, their databases loaded afresh, and reads of their rows
 * through a connection of its own.
 */
public class Samples {

	public static final String UUC = "http://localhost/uuc/";
	public static final String FOAF = "http://xmlns.com/foaf/0.1/";
	public static final String EDU = "http://nordatia.org/edu#";

	public static Mapping parse(String file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return new R3MParser(in).parse();
		}
	}

	/** Parses the mapping file and loads its database's sample rows afresh. */
	public static Mapping fresh(String file) throws Exception {
		Mapping mapping = parse(file);
		Properties properties = mapping.getDefaultDatabaseMap().getDatabaseProperties();
		String url = properties.getProperty("jdbcUrl");
		// The script is named after the last path segment of the JDBC URL: a URL ending in /bsbm
		// loads db/bsbm.sql.
		String script = new String(Files.readAllBytes(Paths.get("db", url.substring(url.lastIndexOf('/') + 1) + ".sql")),
				StandardCharsets.UTF_8);
		try (Connection connection = connect(mapping); Statement statement = connection.createStatement()) {
			// Bounds how long each script statement waits on locks held by other connections.
			statement.execute("SET SESSION lock_wait_timeout = 20");
			// Splits on a semicolon followed by whitespace up to a line break, so blank lines
			// between statements vanish with the split and a semicolon in mid-line stays inside
			// its statement.
			for (String sql : script.split(";\\s*\n")) {
				// Comments are stripped only for this test: a piece that is nothing but comments
				// and whitespace is skipped, and any other piece runs as written.
				if (!sql.replaceAll("--.*", "").trim().isEmpty()) {
					statement.execute(sql);
				}
			}
		}
		return mapping;
	}

	/** Each row of the query as its columns joined by "|". */
	public static List<String> rows(Mapping mapping, String sql, Object... params) throws Exception {
		List<String> result = new ArrayList<String>();
		try (Connection connection = connect(mapping); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameter indexes start at 1.
				statement.setObject(i + 1, params[i]);
			}
			ResultSet rows = statement.executeQuery();
			while (rows.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++) {
					// An SQL NULL comes back as null and is appended as the text null, so a row
					// (1, NULL) reads 1|null.
					row.append(i > 1 ? "|" : "").append(rows.getString(i));
				}
				result.add(row.toString());
			}
		}
		return result;
	}

	private static Connection connect(Mapping mapping) throws Exception {
		Properties properties = mapping.getDefaultDatabaseMap().getDatabaseProperties();
		// The properties carry user and password, which DriverManager passes to the driver along
		// with the URL.
		return DriverManager.getConnection(properties.getProperty("jdbcUrl"), properties);
	}

	/** Translates inserts or deletes inside a transaction, as NordaTiaCore.update does, and writes nothing. */
	public static UpdateResult translate(Mapping mapping, boolean insert, Triple... triples) throws Exception {
		DatabaseMap databaseMap = mapping.getDefaultDatabaseMap();
		DatabaseBridge bridge = DatabaseBridge.getDatabaseBridge(databaseMap.getDatabaseProperties());
		UpdateCore updateCore = new UpdateCore(databaseMap, bridge);
		Set<Triple> set = new HashSet<Triple>(Arrays.asList(triples));
		bridge.beginTransaction();
		try {
			return insert ? updateCore.insert(set) : updateCore.delete(set);
		} finally {
			// Runs after the result is computed, even when the method returns normally, so the
			// result reports the translation while the database keeps its rows.
			bridge.abortTransaction();
		}
	}

	public static Set<Triple> drain(TripleIterator iterator) {
		Set<Triple> result = new HashSet<Triple>();
		// Collecting into a set drops iteration order, so tests compare against sets.
		while (iterator.hasNext()) {
			result.add(iterator.next());
		}
		return result;
	}

	public static Triple triple(String subject, String predicate, IObject object) {
		return new Triple(new Resource(subject), new Resource(predicate), object);
	}

	/** Collects what the named log4j logger writes from now on. */
	public static StringWriter captureLog(String loggerName) {
		StringWriter log = new StringWriter();
		Logger.getLogger(loggerName).addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
		return log;
	}
}

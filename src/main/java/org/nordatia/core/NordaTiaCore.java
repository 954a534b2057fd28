package org.nordatia.core;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.nordatia.Triple;
import org.nordatia.TriplePattern;
import org.nordatia.core.query.QueryCore;
import org.nordatia.core.query.iterator.TripleIterator;
import org.nordatia.core.update.UpdateCore;
import org.nordatia.core.update.UpdateResult;
import org.nordatia.core.update.exception.UpdateException;
import org.nordatia.db.DatabaseBridge;
import org.nordatia.exception.DatabaseConnectionException;
import org.nordatia.r3m.parser.Mapping;
import org.nordatia.r3m.parser.vocabulary.DatabaseMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NordaTia core class processing the query and update requests. It uses a 
 * mapping to interpret and execute the incoming requests. This automatically 
 * triggers setup of QueryCore and UpdateCore instances.
 * @see QueryCore, UpdateCore, R3MParser, Mapping 
 * 
 */
public class NordaTiaCore {
	
	private static final Logger log = LoggerFactory.getLogger(NordaTiaCore.class);
				
	//Instance of QueryCore
	private QueryCore queryCore;
	
	//Instance of UpdateCore
	private UpdateCore updateCore;
	
	//the graph URI of the currently set database map
	private String currentGraphUri;
	
	//the mapping
	private Mapping mapping;
	
	//the database bridge
	private DatabaseBridge databaseBridge;
	
	/**
	 * Constructor for the NordaTia processor core.
	 * @param mapping The mapping holding the available database maps.
	 */
	public NordaTiaCore(Mapping mapping) {
		this.mapping = mapping;
	}

	/**
	 * Primary method to query the NordaTia core.
	 * @param graphUri A mapping identifier distinguishing between preconfigured
	 * database mappings. This can be <code>null</code>
	 * @param pattern The triple pattern to match.
	 * @return An iterator for the resulting triples.
	 * @throws DatabaseConnectionException 
	 */
	public TripleIterator query(String graphUri, TriplePattern pattern) throws DatabaseConnectionException {
		
		
		// A null graphUri selects the mapping's default database map and is logged as "default".
		log.debug("Received query " + pattern.toString() + " on DatabaseMap: " + 
					(graphUri == null ? "default" : graphUri));
		
		// Cores are rebuilt whenever validation fails. A null graphUri always fails validation, so
		// default-map calls set up a new bridge and new cores each time.
		if (!validateCurrentGraphUri(graphUri)) {
			try {
				setupCores(graphUri);
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				throw new DatabaseConnectionException("Could not initialize cores!", ex);
			} catch (ClassNotFoundException ex) {
				log.error(ex.getMessage());
				throw new DatabaseConnectionException("Could not initialize cores!", ex);
			}
		}
		
		return queryCore.query(pattern);
	}

	/**
	 * Primary method to update data through the NordaTia core. Deletes are
	 * executed before inserts within one transaction.
	 * @param graphUri A mapping identifier distinguishing between preconfigured
	 * database mappings. This can be <code>null</code>
	 * @param deletes The delete requests, may be <code>null</code>.
	 * @param inserts The insert requests, may be <code>null</code>.
	 * @throws UpdateException 
	 * @throws DatabaseConnectionException 
	 */
	public void update(String graphUri, List<DeleteRequest> deletes, List<InsertRequest> inserts) throws DatabaseConnectionException {
		log.debug("Received update request on DatabaseMap: " + 
				(graphUri == null ? "default" : graphUri));
		if (!validateCurrentGraphUri(graphUri)) {
			try {
				setupCores(graphUri);
			} catch (SQLException ex) {
				log.error(ex.getMessage());
				throw new DatabaseConnectionException("Could not initialize cores!", ex);
			} catch (ClassNotFoundException ex) {
				log.error(ex.getMessage());
				throw new DatabaseConnectionException("Could not initialize cores!", ex);
			}
		}
		
		try {
			// Opens the transaction before any statement runs, so a failed insert also rolls back
			// the deletes already executed.
			databaseBridge.beginTransaction();
			log.debug("TA started");
			// A null list skips the step. An empty list still calls updateCore with an empty set.
			if (deletes != null) {
				UpdateResult deleteResult = updateCore.delete(this.mergeTriples(deletes));
				// Deletes pass false and inserts pass true as the second argument; keep these
				// paired with their own statement lists.
				SQLException failure = databaseBridge.executeSqlStatements(deleteResult.getSqlStatements(),false);
				if (failure != null) {
					throw failure;
				}
				log.debug("Delete requests executed");
			}
			else {
				log.debug("No delete requests found");
			}
			if (inserts != null) {
				UpdateResult insertResult = updateCore.insert(this.mergeTriples(inserts));
				SQLException failure = databaseBridge.executeSqlStatements(insertResult.getSqlStatements(),true);
				if (failure != null) {
					throw failure;
				}
				log.debug("Insert requests executed");
			}
			else {
				log.debug("No insert requests found");
			}
			// Committed only after both steps succeed; any SQLException before this point aborts
			// the whole transaction.
			databaseBridge.commitTransaction();
			log.debug("TA commited");

		} catch (SQLException ex) {
			log.error(ex.getMessage());
			try {
				databaseBridge.abortTransaction();
				log.debug("TA aborted");
			} catch (SQLException ex1) {
				log.error("Could not abort transaction! " + ex1.getMessage());
				throw new UpdateException(ex1.getMessage());
			}
			throw new UpdateException(ex.getMessage());
		}
	}
	
	/**
	 * Unions the triples of all requests into one set. A triple given in several requests is
	 * handled once, by Triple's equals and hashCode. An empty list gives an empty set. Callers
	 * check for a null list; a request whose getTriples returns null throws on addAll.
	 */
	private Set<Triple> mergeTriples(List<? extends UpdateRequest> requests) {
		log.debug("Merging triples from " + requests.size() + " requests");
		Set<Triple> result = new HashSet<Triple>();
		for (UpdateRequest request : requests) {
			result.addAll(request.getTriples());
		}
		return result;
	}
	
	/**
	 * Verifies whether the current global mapping given by the global uri is
	 * the same as the given uri or not.
	 * @param graphUri The uri to verify the applied mapping with.
	 * @return <code>true</code> if the current mapping fits to the given uri,
	 * <code>false</code> otherwise.
	 */
	private boolean validateCurrentGraphUri(String graphUri) {
		// False unless both cores exist and both URIs are non-null and equal. For example, a
		// current "g1" and a requested "g1" pass, while a requested null never passes.
		boolean result = true;
		if (queryCore == null || updateCore == null) {
			result = false;
		}
		else {
			if (graphUri != null && currentGraphUri != null) {
				result = currentGraphUri.equals(graphUri);
			}
			else {
				result = false;
			}
		}
		log.debug("Validating current graph URI: " + result);
		return result;
	}

	/**
	 * Create the database bridge for the given uri and instantiate the query
	 * and update core.
	 * @param graphUri The mapping used by the bridged database.
	 * @throws SQLException Thrown if the database bridge cannot be created.
	 * @throws ClassNotFoundException Thrown if a required JDBC driver for the
	 * currently set database is missing.
	 */
	private void setupCores(String graphUri) throws SQLException, ClassNotFoundException {
		log.debug("Initializing cores for DatabaseMap: " + 
				(graphUri == null ? "default" : graphUri));
		// The map must be resolved first, because the bridge and both cores are built from it.
		// Both cores share the one bridge, so update's transaction covers the statements they
		// produce.
		DatabaseMap databaseMap = setupDatabaseMap(graphUri);
		if (databaseMap == null) {
			throw new SQLException("No DatabaseMap for graph URI " + (graphUri == null ? "default" : graphUri));
		}
		databaseBridge = setupDatabaseBridge(databaseMap);
		queryCore = new QueryCore(databaseMap, databaseBridge);
		updateCore = new UpdateCore(databaseMap, databaseBridge);
	}
	
	/**
	 * Identify the database map given by the uri.
	 * @param graphUri The uri used to identify the database mapping, or
	 * <code>null</code> for the default one.
	 * @return The database map.
	 */
	private DatabaseMap setupDatabaseMap(String graphUri) {
		
		DatabaseMap databaseMap = null;	
		if (graphUri == null) {
			// If the mapping has no default or no map for this URI, the map is null, and
			// setupCores refuses it.
			databaseMap = this.mapping.getDefaultDatabaseMap();
		}
		else {
			databaseMap = this.mapping.getDatabaseMap(graphUri);
		}
		
		return databaseMap;
	}
	
	/**
	 * Create a database bridge on the given database map.
	 * @param databaseMap The database map to base the database bridge on.
	 * @return A database bridge, or <code>null</code> if no database map is given.
	 * @throws SQLException If creating the database bridge fails.
	 * @throws ClassNotFoundException Thrown if a required JDBC driver for the
	 * used database is missing.
	 */
	private DatabaseBridge setupDatabaseBridge(DatabaseMap databaseMap) throws SQLException, ClassNotFoundException {
		DatabaseBridge dbBridge = null;
		// A null map gives a null bridge without raising an error.
		if (databaseMap != null) {
			dbBridge = DatabaseBridge.getDatabaseBridge(databaseMap.getDatabaseProperties());
		}
		return dbBridge;
	}

}

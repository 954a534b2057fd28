package org.nordatia.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.nordatia.db.sql.update.SQLStatement;
import org.nordatia.db.sql.update.TopologicalSorter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Provides database access and other database related functionality. It 
 * maintains the database connection and creates/performs queries on it.
 * 
 * @see SQLStatement
 */
public class DatabaseBridge {

    private static final Logger log = LoggerFactory.getLogger(DatabaseBridge.class);

    private static Map<Properties, DatabaseBridge> databaseBridges = new HashMap<Properties, DatabaseBridge>();
    private Connection connection;

    private Properties properties;

    /**
     * Returns one shared instance for each set of equal properties, so each database has its own.
     * The null check is not synchronized.
     */
    public static DatabaseBridge getDatabaseBridge(Properties properties) throws SQLException,ClassNotFoundException {
        DatabaseBridge databaseBridge = databaseBridges.get(properties);
        if(databaseBridge == null) {
            databaseBridge = new DatabaseBridge(properties);
            databaseBridges.put(properties, databaseBridge);
        }
        return databaseBridge;
    }

    /**
     * Opens the connection at once, so a bad driver class or URL fails at construction and no
     * instance is stored.
     */
    private DatabaseBridge(Properties properties) throws SQLException,ClassNotFoundException {
        this.properties = properties;
        connection = getDatabaseConnection();
    }

    /**
     * Looks up a single row by the given key columns and keeps only its non-null columns. Returns
     * null when no row matches or the query fails.
     */
    public Tuple getTuple(String table, Map<String,String> primaryKeys){
        StringBuilder query = new StringBuilder("SELECT * FROM ");
        query.append(table);
        query.append(" WHERE ");
        List<String> values = new ArrayList<String>();
        // Column names go into the SQL text as they are, and only the values are bound as
        // parameters.
        for(String key : primaryKeys.keySet()){
            query.append(key).append("=?");
            query.append(" AND ");
            values.add(primaryKeys.get(key));
        }
        // Removes the trailing " AND " (five characters). With an empty key map this cuts "HERE "
        // from " WHERE " instead, which leaves malformed SQL.
        int len = query.length();
        query.delete(len-5, len);
        query.append(";");
        Tuple tuple = null;
        // Closing the statement also closes its result set.
        try (PreparedStatement statement = connection.prepareStatement(query.toString())) {
            // key values are bound as parameters in the order they were appended
            for (int i = 0; i < values.size(); i++) {
                statement.setString(i + 1, values.get(i));
            }
            ResultSet result = statement.executeQuery();
            // Only the first row is read, even if the key columns match more than one.
            if(result.next()){
                tuple = new Tuple();
                ResultSetMetaData metadata = result.getMetaData();
                for(int i=1; i<=metadata.getColumnCount();i++){
                    if(result.getString(i) != null) {
                        tuple.addAttributeValue(metadata.getColumnName(i),result.getString(i));
                    }
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return tuple;
    }

    /**
     * Works like getTuple, but it also keeps columns whose value is null. It returns an empty map
     * when no row matches, and null when the query fails.
     */
    public Map<String,String> getTupleAttributesValues(String table, Map<String,String> primaryKeys){
        StringBuilder query = new StringBuilder("SELECT * FROM ");
        query.append(table);
        query.append(" WHERE ");
        List<String> values = new ArrayList<String>();
        for(String key : primaryKeys.keySet()){
            query.append(key).append("=?");
            query.append(" AND ");
            values.add(primaryKeys.get(key));
        }
        int len = query.length();
        query.delete(len-5, len);
        query.append(";");
        Map<String,String> attributesValuesMap = new HashMap<String, String>();
        try (PreparedStatement statement = connection.prepareStatement(query.toString())) {
            // key values are bound as parameters in the order they were appended
            for (int i = 0; i < values.size(); i++) {
                statement.setString(i + 1, values.get(i));
            }
            ResultSet result = statement.executeQuery();
            if(result.next()){
                ResultSetMetaData metadata = result.getMetaData();
                for(int i=1; i<=metadata.getColumnCount();i++){
                    attributesValuesMap.put(metadata.getColumnName(i),result.getString(i));
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
        return attributesValuesMap;
    }


    /**
     * The connection stays in manual-commit mode until some later call sets it back, for example
     * executeSqlQuery.
     */
    public void beginTransaction() throws SQLException {
        connection.setAutoCommit(false);
    }

    public void commitTransaction() throws SQLException {
        connection.commit();
    }

    public void abortTransaction() throws SQLException {
        connection.rollback();
    }

    /**
     * Sorts the given SQL statements by their dependencies and then performs
     * them on the database connection inside a transaction, which the caller
     * commits.
     *
     * @param statements
     *            the SQL statements to perform.
     * @param reverse
     *            whether to sort the statements in reverse order.
     * @return null on success, otherwise the exception that made the batch fail.
     */
    public SQLException executeSqlStatements(List<SQLStatement> statements, boolean reverse) {
        try {
            connection.setAutoCommit(false);
            try (Statement batchStatement = connection.createStatement()) {
                // The sort puts dependent statements after the statements they depend on, or in the
                // opposite order when reverse is set.
                for (SQLStatement statement :TopologicalSorter.sortStatements(statements,reverse)){
                    log.debug("Adding SQL statement to batch: "+statement.getStatement());
                    batchStatement.addBatch(statement.getStatement());
                }
                batchStatement.executeBatch();
            }
            return null;
        } catch (SQLException ex) {
            try {
                // A failed rollback is only logged, so the original batch exception is still the
                // one returned.
                connection.rollback();
            } catch (SQLException ex1) {
                log.error("Rollback failed! "+ex1.getMessage());
            }
            log.error("Execution of SQL batch statements failed: "+ex.getMessage());
            return ex;
        }
    }

    /**
     * Creates a database query based on the given SQL query string and
     * performs it on the database connection.
     *
     * @param sqlQuery the query string.
     * @return the result set.
     * @throws SQLException if the query fails.
     */
    public ResultSet executeSqlQuery(String sqlQuery) throws SQLException {
        // Switching to auto-commit here ends any transaction that beginTransaction opened. By JDBC
        // rules, pending changes are committed when the mode changes.
        connection.setAutoCommit(true);
        PreparedStatement query = connection.prepareStatement(sqlQuery);
        return query.executeQuery();
    }

    private Connection getDatabaseConnection() throws ClassNotFoundException, SQLException {
        // Loads the driver class named in the properties. The same properties object is then
        // passed on to the driver, where it can carry credentials.
        Class.forName(properties.getProperty("jdbcDriver"));
        return DriverManager.getConnection(
                        properties.getProperty("jdbcUrl"),properties);
    }



}

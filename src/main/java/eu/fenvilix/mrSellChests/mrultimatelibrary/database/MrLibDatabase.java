/*
 * Declares a database backend's operations: connecting, disconnecting, exposing a JDBC connection,
 * running updates and queries with separate parameters, either synchronously or through a
 * callback, and creating or checking tables.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.function.Consumer;

public interface MrLibDatabase {

    boolean connect();

    void disconnect();

    boolean isConnected();

    Connection getConnection();

    int executeUpdate(String sql, Object... params);

    void executeQuery(String sql, Consumer<ResultSet> callback, Object... params);

    ResultSet executeQuerySync(String sql, Object... params);

    void createTable(String tableName, String columns);

    boolean tableExists(String tableName);

}

/*
 * Keeps MySQL connection settings and a single JDBC connection. connect opens the connection from
 * those settings. getConnection returns the stored object, which stays null until a connect
 * succeeds. closeConnection closes the connection when one is present.
 */
package me.noproxy.bungee.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySQL {

    private final String address;
    private final String port;
    private final String database;
    private final String username;
    private final String password;

    private Connection connection;

    public MySQL(String address, String port, String database, String username, String password) {
        this.address = address;
        this.port = port;
        this.database = database;
        this.username = username;
        this.password = password;
    }

    /**
     * Opens the connection to the database.
     * @return true if the connection was made
     */
    public boolean connect() {
        try {
            connection = DriverManager.getConnection("jdbc:mysql://" + address + ":" + port + "/" + database, username, password);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public void closeConnection() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

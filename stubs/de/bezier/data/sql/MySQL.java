// Stand-in for de.bezier.data.sql.MySQL, which no registry reached here serves; it hands on
// to the MySQL JDBC driver. query() prints an error rather than throwing it.
package de.bezier.data.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import processing.core.PApplet;

public class MySQL {
	final String url, user, pass;
	Connection connection;

	public MySQL(PApplet parent, String server, String database, String user, String pass) {
		url = "jdbc:mysql://" + server + "/" + database;
		this.user = user;
		this.pass = pass;
	}

	public boolean connect() {
		try {
			connection = DriverManager.getConnection(url, user, pass);
			return true;
		} catch (SQLException e) {
			System.err.println(e.getMessage());
			return false;
		}
	}

	public void query(String sql) {
		try {
			try (Statement s = connection.createStatement()) {
				s.execute(sql);
			}
		} catch (SQLException e) {
			System.err.println("SQL error: " + e.getMessage());
		}
	}

	public void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

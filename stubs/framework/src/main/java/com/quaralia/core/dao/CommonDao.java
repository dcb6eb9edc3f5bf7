/*
 * Each query and update goes through run, which reads the URL setting anew on every call, opens a
 * connection as user sa, lets a shared set of seen URLs guard the schema scripts, then hands the
 * connection to the work; any failure comes back wrapped in IllegalStateException. insert and
 * update build their SQL from the entity's keys in map order, with update setting every non-key
 * column and matching on the primary keys; find is findList cut to its first row.
 */
package com.quaralia.core.dao;

import com.quaralia.core.BaseEntity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

/**
 * Stand-in of the framework's data access, handed on to JDBC and the embedded H2 database. The JDBC
 * URL is the setting quaralia.jdbc.url, by default a file under the working folder so that what is
 * saved outlasts one run. When a URL is first opened in this process, every schema.sql on the class
 * path is run on it. Column names are read in lower case.
 */
public class CommonDao implements ICommonDao
{
    public static final String JDBC_URL_SETTING = "quaralia.jdbc.url";

    private static final String DEFAULT_JDBC_URL = "jdbc:h2:./data/epointjob";

    private static final Set<String> INITIALIZED_URLS = new HashSet<>();

    /**
     * One statement's work on a connection of its own.
     */
    private interface Work<R>
    {
        R run(Connection connection) throws Exception;
    }

    public static ICommonDao getInstance() {
        return new CommonDao();
    }

    /**
     * Each call opens its connection and closes it when done, so a file database is held by no
     * process between calls.
     */
    private static <R> R run(Work<R> work) {
        String url = System.getProperty(JDBC_URL_SETTING, DEFAULT_JDBC_URL);
        try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
            synchronized (INITIALIZED_URLS) {
                if (INITIALIZED_URLS.add(url)) {
                    runSchemas(connection);
                }
            }
            return work.run(connection);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void runSchemas(Connection conn) throws SQLException {
        try {
            Enumeration<URL> schemas = CommonDao.class.getClassLoader().getResources("schema.sql");
            while (schemas.hasMoreElements()) {
                try (InputStream in = schemas.nextElement().openStream(); Statement st = conn.createStatement()) {
                    String script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    for (String sql : script.split(";")) {
                        if (!sql.trim().isEmpty()) {
                            st.execute(sql);
                        }
                    }
                }
            }
        }
        catch (IOException e) {
            throw new SQLException("schema.sql cannot be read", e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... args) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    @Override
    public <T extends BaseEntity> T find(String sql, Class<T> cls, Object... args) {
        List<T> list = findList(sql, cls, args);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T extends BaseEntity> List<T> findList(String sql, Class<T> cls, Object... args) {
        return run(connection -> {
            try (PreparedStatement ps = prepare(connection, sql, args); ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                List<T> list = new ArrayList<>();
                while (rs.next()) {
                    T entity = cls.getDeclaredConstructor().newInstance();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        entity.set(meta.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getObject(i));
                    }
                    list.add(entity);
                }
                return list;
            }
        });
    }

    @Override
    public String queryString(String sql, Object... args) {
        return run(connection -> {
            try (PreparedStatement ps = prepare(connection, sql, args); ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        });
    }

    @Override
    public int insert(BaseEntity entity) {
        List<String> columns = new ArrayList<>(entity.keySet());
        String sql = "insert into " + entity.getSql_TableName() + " (" + String.join(",", columns) + ") values ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        return execute(sql, entity.values().toArray());
    }

    @Override
    public int update(BaseEntity entity) {
        List<String> keys = Arrays.asList(entity.getPrimaryKeys());
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (String column : entity.keySet()) {
            if (!keys.contains(column)) {
                sets.add(column + " = ?");
                args.add(entity.get(column));
            }
        }
        List<String> where = new ArrayList<>();
        for (String key : keys) {
            where.add(key + " = ?");
            args.add(entity.get(key));
        }
        String sql = "update " + entity.getSql_TableName() + " set " + String.join(",", sets) + " where "
                + String.join(" and ", where);
        return execute(sql, args.toArray());
    }

    private static int execute(String sql, Object... args) {
        return run(connection -> {
            try (PreparedStatement ps = prepare(connection, sql, args)) {
                return ps.executeUpdate();
            }
        });
    }

    /**
     * Each call has closed its own connection already: nothing is left open.
     */
    @Override
    public void close() {
    }
}

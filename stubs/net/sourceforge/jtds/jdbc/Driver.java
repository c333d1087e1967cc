/*
 * Stand-in for the firm's MS SQL Server, for the tests and the start under Robolectric. The app's
 * build keeps the real jTDS; surefire leaves jTDS off the test class path, so the code's
 * Class.forName("net.sourceforge.jtds.jdbc.Driver") loads this class instead. It answers the URLs
 * the code builds, jdbc:jtds:sqlserver://host:port:/db; (host 127.0.0.1 or localhost), and hands
 * every statement on to an H2 in-memory database named db, in MSSQLServer mode, holding the
 * server's tables from stubs/mssql_dbo.sql (schema dbo, so db.dbo.table resolves).
 * Login: user "sa", password "", or the system properties mssql.user / mssql.password.
 * Tests put data in and read it back through Driver.connection(db), a plain H2 connection to the
 * same database (tables as dbo.x or db.dbo.x); "DROP ALL OBJECTS" on it empties it, and the next
 * connection makes the tables again. The schema file is read relative to the project folder.
 */
package net.sourceforge.jtds.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver implements java.sql.Driver {
    static final Pattern URL = Pattern.compile("jdbc:jtds:sqlserver://([^:/;]*)(?::(\\d*))?:?/?([^;]*);?.*", Pattern.CASE_INSENSITIVE);

    static final Pattern SCOPE_IDENTITY = Pattern.compile("(?is)(.*?);\\s*select\\s+scope_identity\\(\\)\\s*;?\\s*");

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The H2 database the stand-in serves as db; its dbo tables are made on first use. */
    public static Connection connection(String db) throws SQLException {
        Connection c = new org.h2.Driver().connect("jdbc:h2:mem:" + db + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;IGNORECASE=TRUE", new Properties());
        if (!c.getMetaData().getTables(null, "DBO", "KLIENTS", null).next()) {
            c.createStatement().execute("RUNSCRIPT FROM 'stubs/mssql_dbo.sql'");
        }
        return c;
    }

    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = URL.matcher(url);
        if (!m.matches()) return null;
        if (!m.group(1).equals("127.0.0.1") && !m.group(1).equalsIgnoreCase("localhost")) {
            throw new SQLException("Network error IOException: Connection refused", "08S01");
        }
        String user = info.getProperty("user", "");
        if (!user.equals(System.getProperty("mssql.user", "sa")) || !info.getProperty("password", "").equals(System.getProperty("mssql.password", ""))) {
            throw new SQLException("Login failed for user '" + user + "'.", "28000", 18456);
        }
        Connection c = connection(m.group(3));
        return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{Connection.class}, (p, meth, a) -> {
            Matcher si = meth.getName().equals("prepareStatement") && a.length == 1 ? SCOPE_IDENTITY.matcher((String) a[0]) : null;
            if (si == null || !si.matches()) return call(c, meth, a);
            // H2 refuses executeQuery on "INSERT ...; Select SCOPE_IDENTITY();" (Datv_atvirtva): the
            // INSERT runs alone and its generated key is the answer, as SQL Server's identity is.
            PreparedStatement ps = c.prepareStatement(si.group(1), Statement.RETURN_GENERATED_KEYS);
            return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{PreparedStatement.class}, (p2, m2, a2) -> {
                if (!m2.getName().equals("executeQuery") || a2 != null) return call(ps, m2, a2);
                ps.executeUpdate();
                return ps.getGeneratedKeys();
            });
        });
    }

    static Object call(Object o, Method m, Object[] a) throws Throwable {
        try {
            return m.invoke(o, a);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public boolean acceptsURL(String url) {
        return URL.matcher(url).matches();
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 3;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}

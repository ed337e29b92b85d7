/*
 * STAND-IN, not Microsoft's driver. The app loads this class by name (MainActivity.ConexionBD) and
 * opens "jdbc:jtds:sqlserver://HOST[:PORT];databaseName=...;user=...;password=...;". No SQL
 * Server can be had here, so this driver hands the work to H2 in MSSQLServer mode: it opens the
 * database named by databaseName on H2's TCP server at HOST:PORT (1433 by default) and adapts what
 * H2 lacks (see Lote). Only this machine has a server: a host outside loopback fails at once with
 * an SQLException and no socket is opened.
 */
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class SQLServerDriver implements Driver {
    static final String PREFIJO = "jdbc:jtds:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new SQLServerDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIJO);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String[] partes = url.substring(PREFIJO.length()).split(";");
        Map<String, String> propiedades = new HashMap<>();
        for (int i = 1; i < partes.length; i++) {
            int igual = partes[i].indexOf('=');
            if (igual > 0) {
                propiedades.put(partes[i].substring(0, igual).trim().toLowerCase(), partes[i].substring(igual + 1));
            }
        }
        String servidor = partes[0].split("[\\\\/]")[0];
        String host = servidor, puerto = "1433";
        int dosPuntos = servidor.lastIndexOf(':');
        if (dosPuntos > 0 && servidor.indexOf(':') == dosPuntos) {
            host = servidor.substring(0, dosPuntos);
            puerto = servidor.substring(dosPuntos + 1);
        }
        if (!esLocal(host)) {
            throw new SQLException("Servidor fuera de este equipo: " + host, "08001");
        }
        String h2 = "jdbc:h2:tcp://" + host + ":" + puerto + "/mem:" + propiedades.get("databasename") + ";IFEXISTS=TRUE";
        Connection real = org.h2.Driver.load().connect(h2, credenciales(propiedades));
        if (real == null) {
            throw new SQLException("No hay conexion con " + host + ":" + puerto, "08001");
        }
        return envolver(real);
    }

    private static Properties credenciales(Map<String, String> propiedades) {
        Properties credenciales = new Properties();
        credenciales.setProperty("user", String.valueOf(propiedades.get("user")));
        credenciales.setProperty("password", String.valueOf(propiedades.get("password")));
        return credenciales;
    }

    static boolean esLocal(String host) {
        String h = host.trim().toLowerCase();
        return h.equals("localhost") || h.startsWith("127.") || h.equals("::1") || h.equals("[::1]");
    }

    /** A connection whose statements run through Lote. */
    static Connection envolver(final Connection real) {
        return (Connection) Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[]{Connection.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("prepareStatement") && args.length == 1) {
                            return Lote.sentencia(real, (String) args[0]);
                        }
                        if (method.getName().equals("createStatement") && (args == null || args.length == 0)) {
                            return Lote.sentencia(real, null);
                        }
                        try {
                            return method.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // No connection properties are described, unlike Microsoft's driver, which lists the
        // properties it supports.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        // A fixed version of 1.0 is reported rather than the real driver's release version.
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // This always throws, while Microsoft's driver returns the logger of its own package.
        throw new SQLFeatureNotSupportedException();
    }
}

/*
 * STAND-IN part of the SQL Server driver stand-in (see SQLServerDriver): runs the app's SQL on H2.
 * What H2 lacks is adapted here and nothing more: a batch of several statements with DECLARE @X,
 * BEGIN ... END and SET @X = ..., whose '?' parameters are spread across its statements, runs
 * statement by statement and answers with the batch's last result set; CONVERT(type, expr, style)
 * becomes CAST or, for style 103, FORMATDATETIME; and the server reads dates day-first, so
 * 'dd-MM-yyyy[ HH:mm:ss]' values and 'yyyy-dd-MM HH:mm:ss' literals become H2's ISO dates.
 */
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Lote implements InvocationHandler {
    private static final Pattern DIA_PRIMERO = Pattern.compile("(\\d{2})-(\\d{2})-(\\d{4})((?: \\d{2}:\\d{2}(?::\\d{2}(?:\\.\\d+)?)?)?)");
    private static final Pattern ANIO_DIA_MES = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})( \\d{2}:\\d{2}(?::\\d{2}(?:\\.\\d+)?)?)");
    private static final Pattern LITERAL = Pattern.compile("'([^']*)'");

    private final Connection real;
    private final String sql;
    private final Map<Integer, Object> parametros = new HashMap<>();
    private final List<PreparedStatement> abiertas = new ArrayList<>();
    private ResultSet resultado;
    private int actualizadas = -1;
    private boolean cerrada;

    private Lote(Connection real, String sql) {
        this.real = real;
        this.sql = sql;
    }

    static PreparedStatement sentencia(Connection real, String sql) {
        return (PreparedStatement) Proxy.newProxyInstance(Lote.class.getClassLoader(), new Class<?>[]{PreparedStatement.class},
                new Lote(real, sql));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String nombre = method.getName();
        int cantidad = args == null ? 0 : args.length;
        // Parameter setters are only recorded here, keyed by index, and no call reaches a
        // statement until execution. A setNull stores null whatever SQL type it names. String
        // values pass through fecha, so a day-first date is rewritten before H2 sees it, whereas
        // Microsoft's driver sends a set string unchanged.
        if (nombre.startsWith("set") && cantidad >= 2 && args[0] instanceof Integer) {
            parametros.put((Integer) args[0], nombre.equals("setNull") ? null : fecha(args[1]));
            return null;
        }
        switch (nombre) {
            case "clearParameters":
                parametros.clear();
                return null;
            case "executeQuery":
                ejecutar(cantidad == 1 ? (String) args[0] : sql);
                if (resultado == null) {
                    throw new SQLException("La sentencia no devolvio resultados");
                }
                return resultado;
            case "execute":
                ejecutar(cantidad >= 1 ? (String) args[0] : sql);
                return resultado != null;
            case "executeUpdate":
                ejecutar(cantidad >= 1 ? (String) args[0] : sql);
                return Math.max(actualizadas, 0);
            case "getResultSet":
                return resultado;
            case "getUpdateCount":
                return actualizadas;
            case "close":
                cerrar();
                cerrada = true;
                return null;
            case "isClosed":
                return cerrada;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "Lote[" + sql + "]";
            // Any other PreparedStatement method throws SQLFeatureNotSupportedException here,
            // including setQueryTimeout, addBatch and getMetaData, even though Microsoft's driver
            // implements them.
            default:
                throw new SQLFeatureNotSupportedException(nombre);
        }
    }

    private void cerrar() throws SQLException {
        for (PreparedStatement abierta : abiertas) {
            abierta.close();
        }
        abiertas.clear();
        resultado = null;
        actualizadas = -1;
    }

    private void ejecutar(String texto) throws SQLException {
        cerrar();
        int siguiente = 1;
        for (String parte : dividir(adaptar(texto))) {
            int usados = contarParametros(parte);
            String palabra = primeraPalabra(parte);
            if (palabra.equals("DECLARE") || palabra.equals("BEGIN") || palabra.equals("END")) {
                siguiente += usados;
                continue;
            }
            PreparedStatement ps = real.prepareStatement(parte);
            abiertas.add(ps);
            for (int i = 1; i <= usados; i++) {
                ps.setObject(i, parametros.get(siguiente++));
            }
            if (ps.execute()) {
                resultado = ps.getResultSet();
            } else {
                // The update counts of every non-query statement in the batch are added into one
                // figure, and the last result set replaces any earlier one. So a batch of two
                // UPDATEs touching 2 and 3 rows reports 5.
                actualizadas = Math.max(actualizadas, 0) + ps.getUpdateCount();
            }
        }
    }

    /** A value in the server's day-first forms, as H2's ISO date; anything else unchanged. */
    static Object fecha(Object valor) {
        if (!(valor instanceof String)) {
            return valor;
        }
        String texto = (String) valor;
        Matcher m = DIA_PRIMERO.matcher(texto);
        if (m.matches()) {
            return m.group(3) + "-" + m.group(2) + "-" + m.group(1) + m.group(4);
        }
        m = ANIO_DIA_MES.matcher(texto);
        if (m.matches()) {
            return m.group(1) + "-" + m.group(3) + "-" + m.group(2) + m.group(4);
        }
        return texto;
    }

    /** CONVERT calls and day-first date literals in H2's terms. */
    static String adaptar(String texto) {
        StringBuffer salida = new StringBuffer();
        Matcher literal = LITERAL.matcher(convertir(texto));
        while (literal.find()) {
            literal.appendReplacement(salida, Matcher.quoteReplacement("'" + fecha(literal.group(1)) + "'"));
        }
        literal.appendTail(salida);
        return salida.toString();
    }

    private static String convertir(String texto) {
        int inicio = texto.toUpperCase(Locale.ROOT).indexOf("CONVERT(");
        if (inicio < 0) {
            return texto;
        }
        List<String> argumentos = new ArrayList<>();
        int profundidad = 0, desde = inicio + "CONVERT(".length(), fin = desde;
        for (; fin < texto.length(); fin++) {
            char c = texto.charAt(fin);
            if (c == '(') {
                profundidad++;
            } else if (c == ')' && profundidad-- == 0) {
                break;
            } else if (c == ',' && profundidad == 0) {
                argumentos.add(texto.substring(desde, fin).trim());
                desde = fin + 1;
            }
        }
        argumentos.add(texto.substring(desde, fin).trim());
        String reemplazo = argumentos.size() > 2 && argumentos.get(2).equals("103")
                ? "FORMATDATETIME(" + argumentos.get(1) + ", 'dd/MM/yyyy')"
                : "CAST(" + argumentos.get(1) + " AS " + argumentos.get(0) + ")";
        return texto.substring(0, inicio) + reemplazo + convertir(texto.substring(fin + 1));
    }

    /** Splits a batch at the statements that start outside parentheses and quotes. */
    static List<String> dividir(String texto) {
        List<String> partes = new ArrayList<>();
        StringBuilder actual = new StringBuilder();
        int profundidad = 0;
        boolean comillas = false;
        for (int i = 0; i < texto.length(); i++) {
            char c = texto.charAt(i);
            if (c == '\'') {
                comillas = !comillas;
            } else if (!comillas && c == '(') {
                profundidad++;
            } else if (!comillas && c == ')') {
                profundidad--;
            } else if (!comillas && profundidad == 0 && Character.isLetter(c) && (i == 0 || !Character.isLetterOrDigit(texto.charAt(i - 1)) && texto.charAt(i - 1) != '_' && texto.charAt(i - 1) != '@')
                    && empiezaSentencia(texto.substring(i), actual.toString())) {
                agregar(partes, actual);
            }
            actual.append(c);
        }
        agregar(partes, actual);
        return partes;
    }

    private static void agregar(List<String> partes, StringBuilder actual) {
        String parte = actual.toString().trim();
        if (parte.endsWith(";")) {
            parte = parte.substring(0, parte.length() - 1).trim();
        }
        if (!parte.isEmpty()) {
            partes.add(parte);
        }
        actual.setLength(0);
    }

    private static boolean empiezaSentencia(String resto, String actual) {
        String palabra = primeraPalabra(resto);
        String previa = primeraPalabra(actual);
        String actualMayusculas = actual.toUpperCase(Locale.ROOT);
        switch (palabra) {
            case "DECLARE":
            case "BEGIN":
            case "INSERT":
            case "UPDATE":
            case "DELETE":
                return true;
            case "END":
                return !actualMayusculas.contains("CASE");
            case "SET":
                return resto.substring(3).trim().startsWith("@");
            case "SELECT":
                return !(previa.equals("INSERT") && !actualMayusculas.contains("VALUES"));
            default:
                return false;
        }
    }

    private static String primeraPalabra(String texto) {
        String limpio = texto.trim();
        int fin = 0;
        while (fin < limpio.length() && Character.isLetter(limpio.charAt(fin))) {
            fin++;
        }
        return limpio.substring(0, fin).toUpperCase(Locale.ROOT);
    }

    private static int contarParametros(String parte) {
        int cantidad = 0;
        boolean comillas = false;
        for (char c : parte.toCharArray()) {
            if (c == '\'') {
                comillas = !comillas;
            } else if (c == '?' && !comillas) {
                cantidad++;
            }
        }
        return cantidad;
    }
}

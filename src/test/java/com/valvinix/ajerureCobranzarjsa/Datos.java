/*
 * Static helpers that prepare Robolectric tests of the collection app. They write rows into the
 * app's SQLite database through AjerureSQLite, copy the server settings into MainActivity's static
 * fields, start a ServidorSql on a free loopback port, and pump the main looper while background
 * work runs. configuracion is the base step: local and servidor both call it, so each of them
 * replaces the single CONFIGURACION row before adding its own data. configuracion and local close
 * the handle they open, while bd hands its handle to the caller.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import ajerure.servidor.ServidorSql;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seeds the app's local database the way an activated, synced device holds it. */
final class Datos {
    private Datos() {
    }

    /**
     * Each call builds a new AjerureSQLite helper on the Robolectric application and returns a
     * writable database that the caller then owns.
     */
    static SQLiteDatabase bd() {
        return new AjerureSQLite(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** An activated configuration whose Tecnicos settings point at the server at ip. */
    static void configuracion(String ip) {
        SQLiteDatabase bd = bd();
        // Clearing the table first keeps exactly one configuration row. Repeated calls, as local
        // and servidor make, replace the row instead of adding another.
        bd.delete("CONFIGURACION", null, null);
        ContentValues config = new ContentValues();
        config.put("CODCONFIGURACION", 1);
        // ACTIVADO_SERIAL of 1 gives the activated state. LoginActivityTest sets it back to 0 when
        // it needs the serial dialog.
        config.put("ACTIVADO_SERIAL", 1);
        config.put("USUARIO", "cobro");
        config.put("PASSUSUARIO", "456");
        config.put("NUMCOBRADOR", 1);
        config.put("DIRECCIONIP", ip);
        config.put("INSTANCIASQL", ServidorSql.BASE);
        config.put("USUARIOSQL", ServidorSql.USUARIO);
        config.put("PASSSQL", ServidorSql.CLAVE);
        config.put("DESEMPRESA", "Distribuidora Prueba");
        config.put("RUCCONTRIBUYENTE", "80000001-1");
        config.put("DIRECCION", "Calle Falsa 123");
        bd.insert("CONFIGURACION", null, config);
        bd.close();
        // The same four connection values also go into MainActivity's static fields, so the
        // running process sees the new server without reading the row again.
        MainActivity.ip = ip;
        MainActivity.basedatos = ServidorSql.BASE;
        MainActivity.usuariobd = ServidorSql.USUARIO;
        MainActivity.passbd = ServidorSql.CLAVE;
    }

    /** Also a cobrador with its receipt range, clients, currencies and payment forms, as a sync leaves them. */
    static void local() {
        // Local-only tests point the settings at loopback port 1 instead of at a started server.
        configuracion("127.0.0.1:1");
        SQLiteDatabase bd = bd();
        bd.execSQL("INSERT INTO COBRADOR (CODCOBRADOR, CODUSUARIO, CODEMPRESA, NUMCOBRADOR, DESCOBRADOR) VALUES (11, 1, 1, '1', 'ANA COBRADORA')");
        bd.execSQL("INSERT INTO COBRADOR (CODCOBRADOR, CODUSUARIO, CODEMPRESA, NUMCOBRADOR, DESCOBRADOR) VALUES (12, 1, 1, '2', 'LUIS COBRADOR')");
        bd.execSQL("INSERT INTO TIPOCOMPROBANTE (CODCOMPROBANTE, CODEMPRESA, NUMTIPOCOMPRO, DESCOMPROBANTE) VALUES (19, 1, 'REC', 'RECIBO')");
        // The receipt range runs from 1001 to 1003 with ULTIMO at 1000, so the first receipt a
        // test saves gets 1001 and the next gets 1002, as ImpresionTest expects.
        bd.execSQL("INSERT INTO NUMERORECIBO (CODCOBRADOR, CODEMPRESA, CODSUCURSAL, CODCOMPROBANTE, RANGO1, RANGO2, ULTIMO) VALUES (11, 1, 1, 19, 1001, 1003, 1000)");
        bd.execSQL("INSERT INTO MONEDA (CODMONEDA, CODEMPRESA, NUMMONEDA, DESMONEDA, SIMBOLO) VALUES (1, 1, 'GS', 'GUARANIES', 'Gs')");
        bd.execSQL("INSERT INTO MONEDA (CODMONEDA, CODEMPRESA, NUMMONEDA, DESMONEDA, SIMBOLO) VALUES (2, 1, 'US', 'DOLARES', 'US')");
        bd.execSQL("INSERT INTO CLIENTES (CODCLIENTE, NUMCLIENTE, NOMBRE, APELLIDO, NUMCEDULA, RUC) VALUES (501, '100', 'MARIA', 'GOMEZ', '1234567', '')");
        // Sale 7001 is in currency 1 (GS) for 300000, split into two instalments of 150000. Sale
        // 7002 below is in currency 2 (US) for 200.5, split into two instalments of 100.25.
        bd.execSQL("INSERT INTO VENTAS (CODVENTA, NUMVENTA, CODCLIENTE, CODMONEDA, TOTAL, NROPLANILLA, FECGRA) VALUES (7001, '0010010000101', 501, 1, 300000, '55', '2026-11-01 10:00:00')");
        bd.execSQL("INSERT INTO FACTURACOBRAR (CODNUMEROCUOTA, CODVENTA, FECHAVCTO, SALDOCUOTA, IMPORTECUOTA) VALUES (1, 7001, '2026-12-01 00:00:00', 150000, 150000)");
        bd.execSQL("INSERT INTO FACTURACOBRAR (CODNUMEROCUOTA, CODVENTA, FECHAVCTO, SALDOCUOTA, IMPORTECUOTA) VALUES (2, 7001, '2027-01-01 00:00:00', 150000, 150000)");
        bd.execSQL("INSERT INTO VENTAS (CODVENTA, NUMVENTA, CODCLIENTE, CODMONEDA, TOTAL, NROPLANILLA, FECGRA) VALUES (7002, '0010010000102', 501, 2, 200.5, '55', '2026-11-02 10:00:00')");
        bd.execSQL("INSERT INTO FACTURACOBRAR (CODNUMEROCUOTA, CODVENTA, FECHAVCTO, SALDOCUOTA, IMPORTECUOTA) VALUES (1, 7002, '2026-12-02 00:00:00', 100.25, 100.25)");
        bd.execSQL("INSERT INTO FACTURACOBRAR (CODNUMEROCUOTA, CODVENTA, FECHAVCTO, SALDOCUOTA, IMPORTECUOTA) VALUES (2, 7002, '2027-01-02 00:00:00', 100.25, 100.25)");
        String[][] formas = {{"1", "EFE", "EFECTIVO"}, {"2", "CHE", "CHEQUE"}, {"3", "TAR", "TARJETA"}, {"4", "NC", "NOTA DE CREDITO"},
                {"6", "RET", "RETENCION"}, {"7", "TR", "TRANSFERENCIA"}, {"8", "CHED", "CHEQUE DIFERIDO"}};
        for (String[] forma : formas) {
            // Each array holds code, short code and description, bound in that order to the three
            // ? placeholders.
            bd.execSQL("INSERT INTO TIPOFORMACOBRO (CODFORCOBRO, CODEMPRESA, NUMFORCOBRO, DESFORCOBRO) VALUES (?, 1, ?, ?)", forma);
        }
        bd.execSQL("INSERT INTO BANCO (CODBANCO, CODEMPRESA, NUMBANCO, DESBANCO) VALUES (31, 1, 'BN', 'BANCO NACIONAL')");
        bd.execSQL("INSERT INTO TIPOTARJETA (CODTARJETA, CODEMPRESA, NUMTIPOTARJE, DESTARJETA) VALUES (41, 1, 'VI', 'VISA')");
        bd.close();
    }

    /** Starts the SQL Server stand-in on a free loopback port and points the settings at it. */
    static ServidorSql servidor() throws Exception {
        int puerto;
        // Binding port 0 lets the system choose a free port. The socket closes at the end of the
        // try block, which frees the port for ServidorSql.iniciar.
        try (ServerSocket libre = new ServerSocket(0)) {
            puerto = libre.getLocalPort();
        }
        ServidorSql servidor = ServidorSql.iniciar(puerto);
        // The settings are written only after the server has started, so the address they hold is
        // already listening.
        configuracion("127.0.0.1:" + puerto);
        return servidor;
    }

    /** Runs the main looper until the background work it waits for is done. */
    static void esperar(BooleanSupplier listo) throws InterruptedException {
        // The condition gets 30000 ms of wall time. After that the assertion fails with "tiempo
        // agotado".
        long limite = System.currentTimeMillis() + 30000;
        while (!listo.getAsBoolean()) {
            assertTrue("tiempo agotado", System.currentTimeMillis() < limite);
            // Idling the main looper runs callbacks that background threads posted to it. The 20
            // ms sleep then gives those threads time to advance.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle after the condition turns true runs whatever the finished work posted, so
        // the caller asserts on the updated screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

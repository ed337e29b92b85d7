package com.valvinix.ajerureCobranzarjsa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import ajerure.servidor.ServidorSql;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest {
    /**
     * Only the first test starts a server; the others leave this null, which is why detener checks
     * it first.
     */
    private ServidorSql servidor;

    @After
    public void detener() throws Exception {
        if (servidor != null) {
            servidor.detener();
        }
    }

    /** Syncs every table except those whose check boxes are given. */
    private static Sincronizacion sincronizar(int... desmarcadas) throws Exception {
        Sincronizando pantalla = Robolectric.buildActivity(Sincronizando.class).setup().get();
        // Unchecking comes after MarcarTodos, so only the boxes passed in desmarcadas end up off.
        pantalla.MarcarTodos(null);
        for (int casilla : desmarcadas) {
            ((android.widget.CheckBox) pantalla.findViewById(casilla)).setChecked(false);
        }
        pantalla.findViewById(R.id.btn_sincronizar).performClick();
        // Robolectric records the activity the click starts but does not launch it, so
        // Sincronizacion is built here from that Intent.
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        Sincronizacion sync = Robolectric.buildActivity(Sincronizacion.class, intent).setup().get();
        final TextView error = sync.findViewById(R.id.error);
        // Success and failure both end with text in R.id.error, so this one wait covers every
        // outcome the tests assert on.
        Datos.esperar(() -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0);
        return sync;
    }

    private static String texto(Sincronizacion sync, int id) {
        return ((TextView) sync.findViewById(id)).getText().toString();
    }

    private static String local(String sql) {
        Cursor c = Datos.bd().rawQuery(sql, null);
        // The query must return a row; on an empty result getString has no row to read and fails.
        c.moveToFirst();
        String valor = c.getString(0);
        c.close();
        return valor;
    }

    @Test
    public void everyMarkedTableArrivesAndASecondSyncUpdates() throws Exception {
        servidor = Datos.servidor();
        Sincronizacion sync = sincronizar();
        assertEquals("Sincronizacion Exitosa", texto(sync, R.id.error));
        assertEquals("Ingresados: 2", texto(sync, R.id.ingmo));
        assertEquals("Ingresados: 2", texto(sync, R.id.ingcob));
        assertEquals("Ingresados: 2", texto(sync, R.id.ingcli));
        assertEquals("Ingresados: 5", texto(sync, R.id.ingcuen));
        assertEquals("Ingresados: 1", texto(sync, R.id.ingrec));
        assertEquals("7", local("SELECT COUNT(*) FROM TIPOFORMACOBRO"));
        assertEquals("2", local("SELECT COUNT(*) FROM BANCO"));
        assertEquals("1000", local("SELECT ULTIMO FROM NUMERORECIBO WHERE CODCOBRADOR = 11"));

        // A receipt 1004, newer than the local 1000 for collector 11; the next sync must raise
        // ULTIMO to it and copy its FECGRA.
        servidor.base().createStatement().execute("INSERT INTO COBRANZAS (CODCOBRANZA, CODCOBRADOR, NUMCOMPROBANTE, GPS_LATITUD, FECGRA) "
                + "VALUES (901, 11, '1004', '0', '2026-12-01 09:00:00')");
        sync = sincronizar();
        assertEquals("Sincronizacion Exitosa", texto(sync, R.id.error));
        assertEquals("En dispositivo: 2", texto(sync, R.id.discli));
        assertEquals("En dispositivo: 2", texto(sync, R.id.distico));
        assertEquals("Ingresados: 0", texto(sync, R.id.ingcli));
        assertEquals("Actualizados: 2", texto(sync, R.id.actcli));
        assertEquals("Actualizados: 5", texto(sync, R.id.actcuen));
        assertEquals("Actualizados: 1", texto(sync, R.id.actrec));
        assertEquals("1004", local("SELECT ULTIMO FROM NUMERORECIBO WHERE CODCOBRADOR = 11"));
        assertEquals("2026-12-01 09:00:00", local("SELECT FECGRA FROM NUMERORECIBO WHERE CODCOBRADOR = 11"));
        servidor.base().createStatement().execute("INSERT INTO COBRANZAS (CODCOBRANZA, CODCOBRADOR, NUMCOMPROBANTE, GPS_LATITUD, FECGRA) "
                + "VALUES (902, 11, '1005', '0', '2026-12-02 09:00:00')");
        // Counted before the sync with the comprobantes box off, so the last assertion shows that
        // table was skipped while receipts still moved to 1005.
        assertEquals("2", local("SELECT COUNT(*) FROM TIPOCOMPROBANTE"));
        sync = sincronizar(R.id.cb_comprobantes);
        assertEquals("Sincronizacion Exitosa", texto(sync, R.id.error));
        assertEquals("Actualizados: 1", texto(sync, R.id.actrec));
        assertEquals("1005", local("SELECT ULTIMO FROM NUMERORECIBO WHERE CODCOBRADOR = 11"));
        assertEquals("2", local("SELECT COUNT(*) FROM TIPOCOMPROBANTE"));
    }

    @Test
    public void withTheServerDownTheScreenSaysSo() throws Exception {
        Datos.configuracion("127.0.0.1:1");
        assertEquals("NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR", texto(sincronizar(), R.id.error));
    }

    @Test
    public void aHostOutsideThisMachineIsRefusedWithoutConnecting() throws Exception {
        // A host outside loopback is refused by the driver before any socket opens, and the screen
        // shows the same message as for an unreachable server.
        Datos.configuracion("203.0.113.20");
        assertEquals("NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR", texto(sincronizar(), R.id.error));
    }
}

/*
 * Drives a collection through Robolectric the way a cobrador does: the Menu header, then Pendiente
 * to choose instalments, then CobranzaDetalle, then one TipoFormaCobroDetalle per payment form,
 * then Guardar. Each helper takes the intent the previous screen started and builds the next
 * screen from it, and feeds the answers of pickers back with receiveResult. Every test starts from
 * Datos.local() and a fresh MainActivity, which are kept in the static fields main and control.
 * filas reads the local SQLite rows and servidor reads the server over JDBC, both in the same "a
 * b;c d;" form, and the sending tests stop the server in a finally block.
 */
package com.valvinix.ajerureCobranzarjsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ajerure.servidor.ServidorSql;

import java.sql.ResultSet;

/** A collection run from the Menu to the saved rows, as a cobrador does it on synced data. */
@RunWith(RobolectricTestRunner.class)
public class CobranzaTest {
    /**
     * These fields are static so the static helpers, which other test classes also call, can reach
     * the current MainActivity; iniciar replaces them before each test.
     */
    static MainActivity main;
    static org.robolectric.android.controller.ActivityController<MainActivity> control;

    @Before
    public void iniciar() {
        Datos.local();
        // The static bandera is reset before each build, so a value left by an earlier test does
        // not carry over into this one.
        MainActivity.bandera = 0;
        Intent login = new Intent().putExtra("user", "1 - ANA COBRADORA").putExtra("coduser", "1");
        // setClass points the login intent at MainActivity; the extras carry the logged-in user
        // and user code.
        control = Robolectric.buildActivity(MainActivity.class, login.setClass(contexto(), MainActivity.class)).setup();
        main = control.get();
    }

    static android.content.Context contexto() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Only a key-down Enter is sent; the screens under test act on that event.
     */
    static void enter(View campo) {
        campo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Fills the Menu's header and presses Cobrar; returns what Cobrar started. */
    static Intent cobrar(String cliente, String moneda) {
        View menu = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        EditText numcliente = menu.findViewById(R.id.numcliente);
        numcliente.setText(cliente);
        enter(numcliente);
        // A null currency skips the currency picker, so the refusal to go on without a currency
        // can be tested.
        if (moneda != null) {
            menu.findViewById(R.id.btnMoneda).performClick();
            // The picker's start is taken from the queue and answered with RESULT_OK and the
            // chosen code in "datos", as if the user had picked it.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("datos", moneda));
        }
        menu.findViewById(R.id.btnComprobante).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("datos", "REC"));
        menu.findViewById(R.id.btnCobrar).performClick();
        // This consumes the started intent; it is null when Cobrar refused to start anything.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Pendiente with the instalments at these rows tapped. */
    static Pendiente pendiente(String cliente, String moneda, int... filas) {
        Pendiente pendiente = Robolectric.buildActivity(Pendiente.class, cobrar(cliente, moneda)).setup().get();
        ListView lista = pendiente.findViewById(R.id.lista);
        for (int fila : filas) {
            // Both the position and the id passed are the row number; each tap toggles that
            // instalment.
            lista.performItemClick(null, fila, fila);
        }
        return pendiente;
    }

    static CobranzaDetalle detalle(Pendiente pendiente) {
        pendiente.findViewById(R.id.imageButton2).performClick();
        return Robolectric.buildActivity(CobranzaDetalle.class, shadowOf(pendiente).getNextStartedActivity()).setup().get();
    }

    /** Picks a payment form and opens its detail screen as CobranzaDetalle does. */
    static TipoFormaCobroDetalle forma(CobranzaDetalle cd, String numforcobro) {
        cd.findViewById(R.id.btnFormaCobro).performClick();
        shadowOf(cd).receiveResult(shadowOf(cd).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("datos", numforcobro));
        // peekNextStartedActivity leaves the detail screen's intent queued, so aceptar can later
        // take it and answer CobranzaDetalle with it.
        return Robolectric.buildActivity(TipoFormaCobroDetalle.class, shadowOf(cd).peekNextStartedActivity()).setup().get();
    }

    /** Accepts the detail screen and hands its answer back to CobranzaDetalle. */
    static void aceptar(CobranzaDetalle cd, TipoFormaCobroDetalle detalle) {
        detalle.AceptarFC(null);
        // The answer goes back with the intent that CobranzaDetalle started, together with the
        // detail screen's own result code and intent.
        shadowOf(cd).receiveResult(shadowOf(cd).getNextStartedActivity(), shadowOf(detalle).getResultCode(), shadowOf(detalle).getResultIntent());
    }

    static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Besides pressing Guardar, this checks that the sender service and the receipt screen both
     * got the new collection code, and returns that code.
     */
    static String guardar(CobranzaDetalle cd) {
        cd.findViewById(R.id.btnGuardar).performClick();
        Intent servicio = shadowOf(cd).getNextStartedService();
        assertEquals(EnviarCobranzTimer.class.getName(), servicio.getComponent().getClassName());
        Intent recibo = shadowOf(cd).getNextStartedActivity();
        assertEquals(Impresion.class.getName(), recibo.getComponent().getClassName());
        assertEquals("0", recibo.getStringExtra("modificar"));
        assertEquals(servicio.getStringExtra("hayEnvio"), recibo.getStringExtra("codcobranza"));
        return recibo.getStringExtra("codcobranza");
    }

    /**
     * Each row becomes its columns joined by spaces and ended by ';', with '?' bound from args; an
     * empty result gives "", for example one row 7001 and 1 gives "7001 1;".
     */
    static String filas(String sql, String... args) {
        Cursor c = Datos.bd().rawQuery(sql, args);
        StringBuilder salida = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                salida.append(i == 0 ? "" : " ").append(c.getString(i));
            }
            salida.append(";");
        }
        c.close();
        return salida.toString();
    }

    @Test
    public void cashWithChangeWritesTheCollection() {
        // Rows 0 and 1 are instalments 1 and 2 of sale 7001 at 150000 each, so the total is
        // 300000.
        Pendiente pendiente = pendiente("100", "GS", 0, 1);
        assertEquals("300000", texto(pendiente, R.id.total));
        CobranzaDetalle cd = detalle(pendiente);
        TipoFormaCobroDetalle efectivo = forma(cd, "EFE");
        escribir(efectivo, R.id.codigo2, "400000");
        // The amount shows grouped as it is typed: 400000 appears as 400.000.
        assertEquals("400.000", texto(efectivo, R.id.codigo2));
        aceptar(cd, efectivo);
        // The change is 400000 paid minus 300000 owed, so 100000.
        assertEquals("Vuelto: 100000", texto(cd, R.id.vuelto));
        String cod = guardar(cd);
        String hoy = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
        // The header keeps payment form 1 for cash, receipt 1001, paid 400000, receipt amount
        // 300000, change 100000, today's date, not yet sent, and collector 11 with client 501.
        assertEquals("1 1001 400000 300000 100000 " + hoy + " 0 11 501 19;",
                filas("SELECT CODFORCOBRO, NUMCOMPROBANTE, IMPORTECOBRO, IMPORTERECIBO, VUELTOMR, FECHACOBRO, ENVIADO, CODCOBRADOR, CODCLIENTE, CODCOMPROBANTE FROM COBRANZAS WHERE CODCOBRANZA = ?", cod));
        assertEquals("7001 1 150000;7001 2 150000;", filas("SELECT CODVENTA, CODNUMEROCUOTA, IMPORTE FROM FACTURAAFECTADA WHERE CODCOBRANZA = ? ORDER BY CODNUMEROCUOTA", cod));
        // Both instalments are fully paid, so each remaining balance drops to 0.
        assertEquals("0;0;", filas("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 7001"));
        assertEquals("1 1;", filas("SELECT CODFORCOBRO, MON_CODMONEDA FROM CAJAFACTURASCREDITO WHERE CODCOBRANZA = ?", cod));
        // The receipt counter moves to 1001 both in NUMERORECIBO for the collector and in
        // CONFIGURACION.
        assertEquals("1001;", filas("SELECT ULTIMO FROM NUMERORECIBO WHERE CODCOBRADOR = 11"));
        assertEquals("1001;", filas("SELECT INICIOFACTURA FROM CONFIGURACION"));

        // Pausing and resuming makes the Menu show the next receipt, 1002, which Cobrar then
        // passes on as Nrorecibo.
        control.pause().resume();
        View menu = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals("RECIBO Nro: 1002", ((TextView) menu.findViewById(R.id.comprobante)).getText().toString());
        menu.findViewById(R.id.btnCobrar).performClick();
        assertEquals("1002", shadowOf(main).getNextStartedActivity().getStringExtra("Nrorecibo"));
    }

    static TipoFormaCobroDetalle cheque(CobranzaDetalle cd, String numero, String importe) {
        // Enter on the bank code looks the bank up; the cheque number and the amount follow.
        TipoFormaCobroDetalle cheque = forma(cd, "CHE");
        escribir(cheque, R.id.codigo2, "BN");
        enter(cheque.findViewById(R.id.codigo2));
        escribir(cheque, R.id.codigo3, numero);
        escribir(cheque, R.id.codigo6, importe);
        return cheque;
    }

    @Test
    public void chequePlusCashAndARepeatedChequeIsRefused() {
        CobranzaDetalle cd = detalle(pendiente("100", "GS", 0, 1));
        // A 200000 cheque against 300000 leaves 100000 to collect.
        aceptar(cd, cheque(cd, "555", "200000"));
        assertEquals("Falta cobrar: 100000", texto(cd, R.id.falta));
        // The bank typed without Enter is looked up before the repeated-cheque check.
        TipoFormaCobroDetalle repetido = forma(cd, "CHE");
        escribir(repetido, R.id.codigo2, "BN");
        escribir(repetido, R.id.codigo3, "555");
        escribir(repetido, R.id.codigo6, "50000");
        repetido.AceptarFC(null);
        assertEquals("Ya existe este nro de Cheque con el mismo Banco, Favor verificar", ShadowToast.getTextOfLatestToast());
        // No result intent was set, so the repeated cheque was not accepted.
        assertNull(shadowOf(repetido).getResultIntent());
        // This drops the repeated cheque's intent that forma left queued, so the next aceptar
        // answers with the cash screen's intent.
        shadowOf(cd).getNextStartedActivity();
        TipoFormaCobroDetalle efectivo = forma(cd, "EFE");
        // The cash field starts filled with what is still missing, 100000.
        assertEquals("100000", texto(efectivo, R.id.codigo2));
        aceptar(cd, efectivo);
        String cod = guardar(cd);
        // Ordered by TIPOCOBRO, the cheque row (form 2, 200000) comes before the cash row (form 1,
        // 100000).
        assertEquals("2 200000;1 100000;", filas("SELECT CODFORCOBRO, IMPORTECOBRO FROM COBRANZAS WHERE CODCOBRANZA = ? ORDER BY TIPOCOBRO", cod));
        // Bank code BN is saved as 31, and the drawer is the client's name.
        assertEquals("555 31 200000 MARIA GOMEZ 2;", filas("SELECT NUMCHEQUE, CODBANCO, IMPORTE, LIBRADOR, CODFORCOBRO FROM CHEQUERECIBIDO WHERE CODCOBRANZA = ?", cod));
    }

    @Test
    public void cardPaysTheWholeTotal() {
        // Only instalment 1 is chosen, so the card pays 150000.
        CobranzaDetalle cd = detalle(pendiente("100", "GS", 0));
        TipoFormaCobroDetalle tarjeta = forma(cd, "TAR");
        escribir(tarjeta, R.id.codigo1, "VI");
        escribir(tarjeta, R.id.codigo2, "4111");
        aceptar(cd, tarjeta);
        String cod = guardar(cd);
        assertEquals("41 4111 150000 3;", filas("SELECT CODTARJETA, NUMTARJETA, IMPORTE, CODFORCOBRO FROM TARJETA WHERE CODCOBRANZA = ?", cod));
        // Only the first instalment is paid; the second keeps its 150000.
        assertEquals("0;150000;", filas("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 7001 ORDER BY CODNUMEROCUOTA"));
    }

    @Test
    public void partialAmountTypedByLongPress() {
        Pendiente pendiente = pendiente("100", "GS");
        ListView lista = pendiente.findViewById(R.id.lista);
        // A long-press opens an amount dialog for that row; 50000 typed there becomes the amount
        // to collect.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialogo).getView()).setText("50000");
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted after the button press, so the total shown
        // is the updated one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("50000", texto(pendiente, R.id.total));
        CobranzaDetalle cd = detalle(pendiente);
        aceptar(cd, forma(cd, "EFE"));
        String cod = guardar(cd);
        assertEquals("7001 1 50000;", filas("SELECT CODVENTA, CODNUMEROCUOTA, IMPORTE FROM FACTURAAFECTADA WHERE CODCOBRANZA = ?", cod));
        // Instalment 1 drops from 150000 to 100000, and instalment 2 is untouched.
        assertEquals("100000;150000;", filas("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 7001 ORDER BY CODNUMEROCUOTA"));
    }

    /** Long-presses a row and answers the amount dialog with this text, or cancels it when null. */
    static void parcial(Pendiente pendiente, int fila, String monto) {
        ListView lista = pendiente.findViewById(R.id.lista);
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, fila, fila);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        if (monto != null) {
            ((EditText) shadowOf(dialogo).getView()).setText(monto);
        }
        // A null amount presses the negative button, which cancels the dialog without changing the
        // row.
        dialogo.getButton(monto == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void partialAmountsInTheSecondCurrencyKeepTheirDecimals() {
        Pendiente pendiente = pendiente("100", "US");
        // An empty amount for row 0 leaves the instalment's whole 100.25 as the total.
        parcial(pendiente, 0, "");
        assertEquals("100.25", texto(pendiente, R.id.total));
        parcial(pendiente, 0, "50.5");
        assertEquals("50.5", texto(pendiente, R.id.total));
        ListView lista = pendiente.findViewById(R.id.lista);
        // The row text now ends with the chosen amount, 50.5.
        assertEquals("0010010000102 | 50.5", lista.getItemAtPosition(0));
        // Tapping the row that the long-press chose unchooses it, so moving on is refused with a
        // toast and nothing is started.
        lista.performItemClick(null, 0, 0);
        pendiente.findViewById(R.id.imageButton2).performClick();
        assertEquals("Debe seleccionar un monto", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pendiente).getNextStartedActivity());
    }

    @Test
    public void theChosenSalesFollowEveryTapLongPressAndCancel() {
        Pendiente pendiente = pendiente("100", "GS", 0);
        // Cancelling the dialog keeps row 0 chosen with its 150000.
        parcial(pendiente, 0, null);
        assertEquals("150000", texto(pendiente, R.id.total));
        // "50.000" is read as 50000, so the total is 150000 plus 50000, that is 200000.
        parcial(pendiente, 1, "50.000");
        assertEquals("200000", texto(pendiente, R.id.total));
        // marcado holds one sale code per chosen row, so two rows of sale 7001 give 7001 twice.
        assertEquals(java.util.Arrays.asList("7001", "7001"), pendiente.marcado);
        ListView lista = pendiente.findViewById(R.id.lista);
        // Tapping row 0 again unchooses it, so only row 1's 50000 and one 7001 go on to the
        // detail.
        lista.performItemClick(null, 0, 0);
        pendiente.findViewById(R.id.imageButton2).performClick();
        Intent detalle = shadowOf(pendiente).getNextStartedActivity();
        assertEquals("50000", detalle.getStringExtra("totalpendiente"));
        assertEquals(java.util.Arrays.asList("7001"), detalle.getStringArrayListExtra("marcados"));
    }

    @Test
    public void theFragmentPendingListHandsOnItsCollectorClientAndFractionalTotal() {
        // The fragment gets the collector, client, collector name and currency code through its
        // arguments.
        com.valvinix.ajerureCobranzarjsa.NoSeUsan.CobranzaPendiente lista = new com.valvinix.ajerureCobranzarjsa.NoSeUsan.CobranzaPendiente();
        android.os.Bundle datos = new android.os.Bundle();
        datos.putString("codcobE", "11");
        datos.putString("codcliE", "501");
        datos.putString("nomcob", "ANA COBRADORA");
        datos.putString("codmoneda", "2");
        lista.setArguments(datos);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, lista).commitNow();
        ((ListView) lista.getView().findViewById(R.id.lista)).performItemClick(null, 2, 2);
        // The fragment shows the fractional total with a comma, as "100,25".
        assertEquals("100,25", ((TextView) lista.getView().findViewById(R.id.total)).getText().toString());
        lista.FormaCobro(null);
        Intent detalle = shadowOf(main).getNextStartedActivity();
        // The started intent carries the collector, client and name from the arguments unchanged,
        // and "100" as totalpendiente.
        assertEquals("11 501 ANA COBRADORA 100", detalle.getStringExtra("codcobE") + " " + detalle.getStringExtra("codcliE") + " "
                + detalle.getStringExtra("nomcob") + " " + detalle.getStringExtra("totalpendiente"));
    }

    @Test
    public void twoInstalmentsInTheSecondCurrency() {
        Pendiente pendiente = pendiente("100", "US", 0, 1);
        // Two instalments of 100.25 give 200.5.
        assertEquals("200.5", texto(pendiente, R.id.total));
        CobranzaDetalle cd = detalle(pendiente);
        TipoFormaCobroDetalle efectivo = forma(cd, "EFE");
        assertEquals("200.5", texto(efectivo, R.id.codigo2));
        aceptar(cd, efectivo);
        String cod = guardar(cd);
        // The collection is saved in currency 2, with the exact amount paid and no change.
        assertEquals("2 200.5 200.5 0;", filas("SELECT CODMONEDA, IMPORTECOBRO, IMPORTERECIBO, VUELTOMR FROM COBRANZAS WHERE CODCOBRANZA = ?", cod));
        assertEquals("100.25;100.25;", filas("SELECT IMPORTE FROM FACTURAAFECTADA WHERE CODCOBRANZA = ?", cod));
        assertEquals("0;0;", filas("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 7002"));
    }

    @Test
    public void cobrarWithoutClientOrCurrencyGetsAMessage() {
        View menu = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        menu.findViewById(R.id.btnCobrar).performClick();
        // With the client field empty, Cobrar only shows a toast, and Enter on the empty field
        // opens the client list.
        assertEquals("Ingrese el cliente", ShadowToast.getTextOfLatestToast());
        enter(menu.findViewById(R.id.numcliente));
        assertEquals(ClientesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Without a currency, Cobrar starts nothing and asks for one.
        assertNull(cobrar("100", null));
        assertEquals("Seleccione la moneda", ShadowToast.getTextOfLatestToast());
    }

    /** A cash collection of both instalments of 7001, saved. */
    static String cobroEnEfectivo() {
        CobranzaDetalle cd = detalle(pendiente("100", "GS", 0, 1));
        aceptar(cd, forma(cd, "EFE"));
        return guardar(cd);
    }

    /**
     * The JDBC columns start at 1; the output has the same form as filas, so local and server rows
     * compare the same way.
     */
    static String servidor(ServidorSql servidor, String sql) throws Exception {
        try (ResultSet rs = servidor.base().createStatement().executeQuery(sql)) {
            StringBuilder salida = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    salida.append(i == 1 ? "" : " ").append(rs.getString(i));
                }
                salida.append(";");
            }
            return salida.toString();
        }
    }

    @Test
    public void theMainTimerHandsTheCollectionToTheSenderWhichSendsItOnceAsOneBatch() throws Exception {
        ServidorSql servidor = Datos.servidor();
        try {
            String cod = cobroEnEfectivo();
            // A second MainActivity built after bandera is reset starts the sender service, whose
            // "hayEnvio" carries the new collection code.
            MainActivity.bandera = 0;
            MainActivity otra = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent envio = shadowOf(otra).getNextStartedService();
            assertEquals(cod, envio.getStringExtra("hayEnvio"));
            // The sender's task runs on the calling thread, so each start has finished when it
            // returns; idling the looper then runs its closing toast.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            EnviarCobranzTimer enviador = Robolectric.buildService(EnviarCobranzTimer.class, envio).create().get();
            // A detail that fails on the server takes the header back with it.
            servidor.base().createStatement().execute("ALTER TABLE FACTURAAFECTADA RENAME TO AFECTADA_APARTE");
            enviador.onStartCommand(envio, 0, 1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", ShadowToast.getTextOfLatestToast());
            // After the failed send, the local row stays unsent and the server holds no header for
            // collector 11.
            assertEquals("0;", filas("SELECT ENVIADO FROM COBRANZAS"));
            assertEquals("0;", servidor(servidor, "SELECT COUNT(*) FROM COBRANZAS WHERE CODCOBRADOR = 11"));
            servidor.base().createStatement().execute("ALTER TABLE AFECTADA_APARTE RENAME TO FACTURAAFECTADA");
            enviador.onStartCommand(envio, 0, 2);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("COBRANZA ENVIADA", ShadowToast.getTextOfLatestToast());
            assertEquals("1;", filas("SELECT ENVIADO FROM COBRANZAS"));
            // The server gives the collection its own code, 901, stores amounts with five decimals
            // and the date at midnight.
            assertEquals("901 1001 11 501 300000.00000 " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 00:00:00;",
                    servidor(servidor, "SELECT CODCOBRANZA, NUMCOMPROBANTE, CODCOBRADOR, CODCLIENTE, IMPORTECOBRO, FECHACOBRO FROM COBRANZAS WHERE CODCOBRADOR = 11"));
            assertEquals("901 1;", servidor(servidor, "SELECT CODCOBRANZA, CODFORCOBRO FROM CAJAFACTURASCREDITO WHERE CODCOBRANZA = 901"));
            assertEquals("2 7001 1 150000.00000;3 7001 2 150000.00000;",
                    servidor(servidor, "SELECT CODAFECTADA, CODVENTA, CODNUMEROCUOTA, IMPORTE FROM FACTURAAFECTADA WHERE CODCOBRANZA = 901 ORDER BY CODAFECTADA"));
            // The server also sets both instalment balances of sale 7001 to 0.
            assertEquals("0.00000;0.00000;", servidor(servidor, "SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 7001"));

            // Marking the collection unsent again makes the sender retry; the server refuses
            // receipt 1001 as already sent, so the local flag stays 0 and the server keeps one
            // copy.
            Datos.bd().execSQL("UPDATE COBRANZAS SET ENVIADO = 0");
            enviador.onStartCommand(envio, 0, 3);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Lo(s) recibo(s) 1001, ya se enviaron", ShadowToast.getTextOfLatestToast());
            assertEquals("0;", filas("SELECT ENVIADO FROM COBRANZAS"));
            assertEquals("1;", servidor(servidor, "SELECT COUNT(*) FROM COBRANZAS WHERE NUMCOMPROBANTE = '1001'"));
        } finally {
            servidor.detener();
        }
    }

    @Test
    public void theMainScreenSendsACollectionAsOneTransaction() throws Exception {
        ServidorSql servidor = Datos.servidor();
        try {
            String cod = cobroEnEfectivo();
            // The server's FACTURAAFECTADA is emptied and then renamed away, so the detail insert
            // fails and the header must not remain.
            servidor.base().createStatement().execute("DELETE FROM FACTURAAFECTADA");
            servidor.base().createStatement().execute("ALTER TABLE FACTURAAFECTADA RENAME TO AFECTADA_APARTE");
            main.hacerCobranza(cod);
            // Datos.esperar waits until the toast appears, so the checks run only after the send
            // has finished.
            Datos.esperar(() -> "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("0;", servidor(servidor, "SELECT COUNT(*) FROM COBRANZAS WHERE CODCOBRADOR = 11"));
            assertEquals("0;", filas("SELECT ENVIADO FROM COBRANZAS"));

            servidor.base().createStatement().execute("ALTER TABLE AFECTADA_APARTE RENAME TO FACTURAAFECTADA");
            main.hacerCobranza(cod);
            Datos.esperar(() -> "Cobranza Enviada!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("1;", filas("SELECT ENVIADO FROM COBRANZAS"));
            assertEquals("901 1001;", servidor(servidor, "SELECT CODCOBRANZA, NUMCOMPROBANTE FROM COBRANZAS WHERE CODCOBRADOR = 11"));
            // With the table emptied first, the two detail rows get codes 1 and 2.
            assertEquals("1 7001 1;2 7001 2;", servidor(servidor, "SELECT CODAFECTADA, CODVENTA, CODNUMEROCUOTA FROM FACTURAAFECTADA WHERE CODCOBRANZA = 901 ORDER BY CODAFECTADA"));
        } finally {
            servidor.detener();
        }
    }

    @Test
    public void theHistorySendsTheUnsentCollections() throws Exception {
        ServidorSql servidor = Datos.servidor();
        try {
            String cod = cobroEnEfectivo();
            HistorialVentas_Detalle historial = Robolectric.buildActivity(HistorialVentas_Detalle.class).setup().get();
            ((android.widget.Spinner) historial.findViewById(R.id.filtro)).setSelection(3);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(1, ((ListView) historial.findViewById(R.id.lista)).getCount());
            // The database checks follow Enviar directly, so the send has finished by the time it
            // returns.
            historial.Enviar(null);
            assertEquals("1;", filas("SELECT ENVIADO FROM COBRANZAS WHERE CODCOBRANZA = ?", cod));
            assertEquals("901 1001 300000.00000;", servidor(servidor, "SELECT CODCOBRANZA, NUMCOMPROBANTE, IMPORTERECIBO FROM COBRANZAS WHERE CODCOBRADOR = 11"));
            assertEquals("0.00000;0.00000;", servidor(servidor, "SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 7001"));
        } finally {
            servidor.detener();
        }
    }

    @Test
    public void theHistorySendingTaskSaysSoWhenThereIsNoServer() throws Exception {
        // No server is started in this test, so the send cannot connect.
        cobroEnEfectivo();
        HistorialVentas_Detalle historial = Robolectric.buildActivity(HistorialVentas_Detalle.class).setup().get();
        ((android.widget.Spinner) historial.findViewById(R.id.filtro)).setSelection(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        historial.Enviar_pra(null);
        // The message in the progress dialog is checked only once the dialog is showing.
        Datos.esperar(() -> HistorialVentas_Detalle.progressDialog2.isShowing());
        assertEquals("Venta(s) Enviada(s)!!\nNO SE PUDO ENVIAR COBRANZA, NO SE ENCUENTRA CONEXIÓN!",
                shadowOf(HistorialVentas_Detalle.progressDialog2).getMessage().toString());
        assertEquals("0;", filas("SELECT ENVIADO FROM COBRANZAS"));
    }

    @Test
    public void changingTheChosenInstalmentsThroughPendienteUpdatesTheTotal() {
        // btnCuotas reopens Pendiente with "atras" set to 1 and the two instalments already
        // chosen, so its total starts at 300000.
        CobranzaDetalle cd = detalle(pendiente("100", "GS", 0, 1));
        cd.findViewById(R.id.btnCuotas).performClick();
        Intent editar = shadowOf(cd).getNextStartedActivity();
        assertEquals(1, editar.getIntExtra("atras", 0));
        Pendiente cuotas = Robolectric.buildActivity(Pendiente.class, editar).setup().get();
        assertEquals("300000", texto(cuotas, R.id.total));
        ListView lista = cuotas.findViewById(R.id.lista);
        cuotas.findViewById(R.id.total).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        lista.performItemClick(null, 1, 1);
        cuotas.findViewById(R.id.imageButton2).performClick();
        // Pendiente's result is handed back through the intent that started it, and the detail
        // then shows only 150000.
        shadowOf(cd).receiveResult(editar, shadowOf(cuotas).getResultCode(), shadowOf(cuotas).getResultIntent());
        assertEquals("Total a cobrar: 150000", texto(cd, R.id.total));
        aceptar(cd, forma(cd, "EFE"));
        assertEquals("7001 1 150000;", filas("SELECT CODVENTA, CODNUMEROCUOTA, IMPORTE FROM FACTURAAFECTADA WHERE CODCOBRANZA = ?", guardar(cd)));
    }

    @Test
    public void savingIsRefusedUntilTheFormsCoverTheTotal() {
        // Paying 100000 in cash against 150000 leaves the total uncovered, so saving is refused
        // and no COBRANZAS row is written.
        CobranzaDetalle cd = detalle(pendiente("100", "GS", 0));
        TipoFormaCobroDetalle efectivo = forma(cd, "EFE");
        escribir(efectivo, R.id.codigo2, "100000");
        aceptar(cd, efectivo);
        cd.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Las formas de cobro no cubren el total", ShadowToast.getTextOfLatestToast());
        assertEquals("", filas("SELECT CODCOBRANZA FROM COBRANZAS"));
    }
}

/*
 * Tests of the Impresion receipt screen. Each test saves a collection through the CobranzaTest
 * helpers, opens Impresion with that collection's code and a mode, checks the fields on screen
 * and, when a printer is paired, checks the bytes written to the Bluetooth socket. abrir starts a
 * daemon reader thread before activity setup, so the reader is already waiting when Impresion
 * creates mmSocket. impreso then polls the shared buffer under its lock until an expected text has
 * arrived. Receipt numbers start at 1001, taken from the range that setup seeds.
 */
package com.valvinix.ajerureCobranzarjsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/** The receipt on screen and on a paired "T7 BT Printer", whose socket Robolectric's shadows provide. */
@RunWith(RobolectricTestRunner.class)
public class ImpresionTest {
    /**
     * This buffer is shared by the reader thread and the test thread. Every read and write of it
     * is synchronized on the stream itself.
     */
    private final ByteArrayOutputStream impreso = new ByteArrayOutputStream();

    @Before
    public void iniciar() {
        // Runs CobranzaTest's own setup, so every test here starts from the same seeded database.
        new CobranzaTest().iniciar();
    }

    /**
     * Enables the shadow adapter and makes one device with the printer's name its only bonded
     * device. A test that skips this call sees no paired printer.
     */
    private static void emparejarImpresora() {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impresora).setName("T7 BT Printer");
        shadowOf(adaptador).setBondedDevices(new HashSet<>(Collections.singletonList(impresora)));
    }

    /** The first instalment of 7001 in cash alone with change, or both of its equal instalments by a cheque plus cash. */
    private static String cobro(boolean conCheque) {
        // The indexes choose which pending instalments are paid. The cash-only path pays
        // instalment one (150000) with 200000, leaving 50000 change. The cheque path pays both
        // instalments (300000) with a 200000 cheque plus 100000 in cash.
        CobranzaDetalle cd = CobranzaTest.detalle(CobranzaTest.pendiente("100", "GS", conCheque ? new int[]{0, 1} : new int[]{0}));
        if (conCheque) {
            CobranzaTest.aceptar(cd, CobranzaTest.cheque(cd, "555", "200000"));
        }
        TipoFormaCobroDetalle efectivo = CobranzaTest.forma(cd, "EFE");
        CobranzaTest.escribir(efectivo, R.id.codigo2, conCheque ? "100000" : "200000");
        CobranzaTest.aceptar(cd, efectivo);
        return CobranzaTest.guardar(cd);
    }

    /** Both equal instalments of the invoice in that currency, by a VISA card for importe plus cash for the rest. */
    private static String cobroConTarjeta(String moneda, String importe) {
        CobranzaDetalle cd = CobranzaTest.detalle(CobranzaTest.pendiente("100", moneda, 0, 1));
        TipoFormaCobroDetalle tarjeta = CobranzaTest.forma(cd, "TAR");
        CobranzaTest.escribir(tarjeta, R.id.codigo1, "VI");
        // Enter is pressed on the card code field, as a user would do, before the card number and
        // the amount are typed.
        CobranzaTest.enter(tarjeta.findViewById(R.id.codigo1));
        CobranzaTest.escribir(tarjeta, R.id.codigo2, "4532");
        CobranzaTest.escribir(tarjeta, R.id.codigo4, importe);
        CobranzaTest.aceptar(cd, tarjeta);
        // The cash form is accepted without an amount typed into it, and it covers whatever the
        // card leaves unpaid.
        CobranzaTest.aceptar(cd, CobranzaTest.forma(cd, "EFE"));
        return CobranzaTest.guardar(cd);
    }

    /** Opens Impresion; a reader drains what it writes to the printer's socket into impreso. */
    private Impresion abrir(Intent intent) {
        ActivityController<Impresion> controlador = Robolectric.buildActivity(Impresion.class, intent);
        final Impresion pantalla = controlador.get();
        // The reader waits for Impresion to set mmSocket, then copies the shadow socket's output
        // sink into impreso in 512-byte blocks. It stops when read returns zero or less, or when
        // it throws.
        Thread lector = new Thread(() -> {
            try {
                while (pantalla.mmSocket == null) {
                    Thread.sleep(10);
                }
                InputStream sumidero = shadowOf(pantalla.mmSocket).getOutputStreamSink();
                byte[] bloque = new byte[512];
                for (int leidos; (leidos = sumidero.read(bloque)) > 0; ) {
                    synchronized (impreso) {
                        impreso.write(bloque, 0, leidos);
                    }
                }
            } catch (Exception fin) {
                // The socket closed or the test ended.
            }
        });
        // The thread is a daemon, so a reader still blocked on the sink cannot keep the JVM
        // running after the tests end.
        lector.setDaemon(true);
        lector.start();
        // Setup runs only after the reader has started, because creating the activity can already
        // connect and print, as mode "2" does.
        controlador.setup();
        return pantalla;
    }

    /**
     * Returns the text as soon as it contains esperado, otherwise whatever arrived within 10
     * seconds. The caller's assertion message then shows the full output.
     */
    private String impreso(String esperado) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < limite) {
            synchronized (impreso) {
                String texto = new String(impreso.toByteArray(), StandardCharsets.UTF_8);
                if (texto.contains(esperado)) {
                    return texto;
                }
            }
            Thread.sleep(20);
        }
        synchronized (impreso) {
            return new String(impreso.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * modificar chooses the screen's mode: these tests use "0" for a fresh receipt, history sends
     * "1" and a list print uses "2".
     */
    private static Intent recibo(String cod, String modificar) {
        return new Intent(CobranzaTest.contexto(), Impresion.class).putExtra("codcobranza", cod).putExtra("modificar", modificar);
    }

    @Test
    public void cashReceiptWithChangeOnScreenAndOnThePrinter() throws Exception {
        emparejarImpresora();
        Impresion pantalla = abrir(recibo(cobro(false), "0"));
        assertEquals("Nro: 1001", CobranzaTest.texto(pantalla, R.id.comprobante));
        assertEquals("GOMEZ MARIA", CobranzaTest.texto(pantalla, R.id.cliente));
        assertEquals("  RUC: 1234567", CobranzaTest.texto(pantalla, R.id.documento));
        // The total is the paid instalment of 150000, not the 200000 handed over. The 50000
        // difference is printed as change.
        assertEquals("TOTAL : Gs 150.000   ", CobranzaTest.texto(pantalla, R.id.total));
        pantalla.findViewById(R.id.imprimir).performClick();
        // Waiting for the cobrador's name is enough because the receipt ends with it, as the
        // endsWith check below shows.
        String texto = impreso("ANA COBRADORA");
        assertTrue(texto, texto.contains("DISTRIBUIDORA PRUEBA"));
        assertTrue(texto, texto.contains("R.U.C. 80000001-1"));
        assertTrue(texto, texto.contains("CALLE FALSA 123"));
        assertTrue(texto, texto.contains("Nro: 1001"));
        assertTrue(texto, texto.contains("CLIENTE: GOMEZ MARIA\nRUC: 1234567"));
        assertTrue(texto, texto.contains("0010010000101"));
        assertTrue(texto, texto.contains("EFECTIVO"));
        assertTrue(texto, texto.contains("200.000"));
        assertTrue(texto, texto.contains("TOTAL: Gs 150.000"));
        assertTrue(texto, texto.contains("Son Gs: CIENTO CINCUENTA MIL"));
        assertTrue(texto, texto.contains("Vuelto: Gs. 50.000"));
        assertTrue(texto, texto.endsWith("ANA COBRADORA\n\n\n"));
    }

    @Test
    public void chequePlusCashReceiptListsTheChequeAndEachOfTwoEqualInstalments() throws Exception {
        emparejarImpresora();
        Impresion pantalla = abrir(recibo(cobro(true), "0"));
        assertTrue(CobranzaTest.texto(pantalla, R.id.textView90).contains("555    BANCO NACIONAL"));
        assertEquals("TOTAL : Gs 300.000   ", CobranzaTest.texto(pantalla, R.id.total));
        // Calling the handler with a null view does the same as the button click in the previous
        // test.
        pantalla.btnImprimir(null);
        String texto = impreso("ANA COBRADORA");
        // Each paid instalment prints as sale number and amount on a line of its own, so two equal
        // instalments give two identical lines.
        assertTrue(texto, texto.contains("0010010000101    150.000\n0010010000101    150.000\n"));
        assertTrue(texto, texto.contains("TOTAL: Gs 300.000"));
        assertTrue(texto, texto.contains("Son Gs: TRESCIENTOS MIL"));
        assertTrue(texto, texto.contains("\nCHEQUE           200.000\n555       BANCO NACIONAL\nVencimiento"));
        assertTrue(texto, texto.contains("EFECTIVO         100.000"));
        assertTrue(texto, texto.contains("Vuelto: Gs. 0"));
    }

    @Test
    public void cardPlusCashReceiptPrintsTheCard() throws Exception {
        emparejarImpresora();
        Impresion pantalla = abrir(recibo(cobroConTarjeta("GS", "200000"), "0"));
        assertTrue(CobranzaTest.texto(pantalla, R.id.textView90).contains("TARJETA     200.000"));
        pantalla.btnImprimir(null);
        String texto = impreso("ANA COBRADORA");
        assertTrue(texto, texto.contains("TARJETA          200.000\nVISA    4532"));
        assertTrue(texto, texto.contains("EFECTIVO         100.000"));
    }

    @Test
    public void historyVerificarReprintsWhenThePrintButtonIsPressed() throws Exception {
        // The collection is saved before the printer is paired, so only the history reprint path
        // ever meets the printer.
        cobro(false);
        emparejarImpresora();
        HistorialVentas_Detalle historial = Robolectric.buildActivity(HistorialVentas_Detalle.class).setup().get();
        ((android.widget.Spinner) historial.findViewById(R.id.filtro)).setSelection(1);
        // The idle lets the list refresh for filter option 1, which lists the saved collection.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView lista = historial.findViewById(R.id.lista);
        // A long press on the first row opens a dialog, and its negative button starts the
        // reprint.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        android.support.v7.app.AlertDialog dialogo = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent reimpresion = shadowOf(historial).getNextStartedActivity();
        assertEquals("1", reimpresion.getStringExtra("modificar"));
        Impresion pantalla = abrir(reimpresion);
        // In mode "1" opening the screen does not connect. The first print call opens the socket.
        assertEquals(null, pantalla.mmSocket);
        pantalla.btnImprimir(null);
        assertTrue(impreso("ANA COBRADORA").contains("Nro: 1001"));
        // A second print keeps the same worker thread and the socket that is still connected,
        // instead of connecting again.
        Thread lector = pantalla.workerThread;
        pantalla.btnImprimir(null);
        assertTrue(pantalla.workerThread == lector);
        assertTrue(pantalla.mmSocket.isConnected());
    }

    @Test
    public void modeTwoPrintsEveryCollectionInARowAndCloses() throws Exception {
        ArrayList<String> lista = new ArrayList<>();
        lista.add(cobro(true));
        // The cheque becomes a post-dated one.
        Datos.bd().execSQL("UPDATE COBRANZAS SET CODFORCOBRO = 8 WHERE CODFORCOBRO = 2");
        // Both tables are updated, so the saved payment and its cheque row agree on form 8.
        Datos.bd().execSQL("UPDATE CHEQUERECIBIDO SET CODFORCOBRO = 8");
        lista.add(cobroConTarjeta("US", "150"));
        emparejarImpresora();
        // With no codcobranza, mode "2" takes the codes from listaimpresion and prints them in
        // list order.
        Impresion pantalla = abrir(recibo(null, "2").putExtra("listaimpresion", lista));
        // The test waits for the card line because it belongs to the second receipt and therefore
        // arrives last.
        String texto = impreso("VISA    4532");
        assertTrue(texto, texto.contains("\nCHEQUE           200.000\n555       BANCO NACIONAL\nVencimiento"));
        assertTrue(texto, texto.indexOf("Nro: 1001") < texto.indexOf("Nro: 1002"));
        // The first and last occurrences of sale 0010010000102 must be exactly 25 characters
        // apart, which fixes the width of one instalment line in the dollar receipt.
        assertEquals(texto, texto.indexOf("0010010000102"), texto.lastIndexOf("0010010000102") - 24 - 1);
        // After printing the whole list, mode "2" finishes the activity.
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void aSecondCentsTotalIsSpelledWithTwoDigits() {
        String cod = cobroConTarjeta("US", "150");
        // Setting the two instalments to 33.3 and 66.6 makes a total of 99.9. Its cents part is
        // 0.9, which must be spelled "90/100", not "9/100".
        Datos.bd().execSQL("UPDATE FACTURAAFECTADA SET IMPORTE = CASE CODNUMEROCUOTA WHEN 1 THEN 33.3 ELSE 66.6 END");
        Impresion pantalla = abrir(recibo(cod, "0"));
        assertTrue(CobranzaTest.texto(pantalla, R.id.importeletra), CobranzaTest.texto(pantalla, R.id.importeletra).endsWith(" con 90/100"));
    }

    @Test
    public void withoutAPairedPrinterTheReceiptStillShows() {
        // No printer is paired here. The receipt still loads, a toast appears, and the print call
        // leaves the shown fields unchanged.
        Impresion pantalla = abrir(recibo(cobro(false), "0"));
        assertEquals("Nro: 1001", CobranzaTest.texto(pantalla, R.id.comprobante));
        assertTrue(ShadowToast.getLatestToast() != null);
        pantalla.btnImprimir(null);
        assertEquals("Nro: 1001", CobranzaTest.texto(pantalla, R.id.comprobante));
    }
}

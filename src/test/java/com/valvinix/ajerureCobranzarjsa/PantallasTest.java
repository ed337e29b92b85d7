/*
 * Robolectric tests of the remaining screens: the settings tabs, advanced maintenance, history,
 * the list and picker screens, and the main drawer. Each test starts from the seeded database of
 * CobranzaTest.iniciar, opens screens through abrir with an Intent of extras, and checks both the
 * views and the SQLite rows read back through CobranzaTest.filas, whose results the assertions
 * show joined with ";". responder clicks a button of the latest AlertDialog, and idle drains the
 * main looper so that posted work runs before the next assertion.
 */
package com.valvinix.ajerureCobranzarjsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, advanced, history, lists and drawer pages, run from their start on a synced device. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    @Before
    public void iniciar() {
        new CobranzaTest().iniciar();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as list refreshes posted after a filter
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void responder(int boton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(boton).performClick();
        idle();
    }

    private static <T extends Activity> T abrir(Class<T> pantalla, Intent extras) {
        // setClass sets the target on the Intent that was passed in and changes it. setup then
        // runs the full activity lifecycle.
        return Robolectric.buildActivity(pantalla, extras.setClass(CobranzaTest.contexto(), pantalla)).setup().get();
    }

    private static Intent usuario(String user) {
        // "admin" gets a null coduser and any other user gets "1". The settings tests rely on this
        // difference to tell admin from cobrador.
        return new Intent().putExtra("user", user).putExtra("coduser", user.equals("admin") ? null : "1");
    }

    @Test
    public void settingsShowThreeTabsAndOnlyAdminModifiesAndSavesTecnicos() {
        Configuraciones ajustes = abrir(Configuraciones.class, usuario("admin"));
        TabLayout tabs = ajustes.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Cuentas", tabs.getTabAt(2).getText().toString());
        ((ViewPager) ajustes.findViewById(R.id.pager)).setCurrentItem(1);
        // Moving the pager to page 1 and idling creates the Tecnicos fragment's view, so getView
        // below has something to search.
        idle();
        View tecnicos = ajustes.adapter.getItem(1).getView();
        EditText ip = tecnicos.findViewById(R.id.ipservidor);
        // The field shows the loopback address written by Datos.local and stays read-only until
        // modificar is pressed.
        assertEquals("127.0.0.1:1", ip.getText().toString());
        assertFalse(ip.isEnabled());
        tecnicos.findViewById(R.id.modificar).performClick();
        ip.setText("127.0.0.1:1500");
        tecnicos.findViewById(R.id.guardar).performClick();
        // Saving asks for confirmation. The positive answer updates both the CONFIGURACION row and
        // MainActivity.ip, then locks the field again.
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Configuracion Actualizada Exitosamente", ShadowToast.getTextOfLatestToast());
        assertFalse(ip.isEnabled());
        assertEquals("127.0.0.1:1500", MainActivity.ip);
        assertEquals("127.0.0.1:1500;", CobranzaTest.filas("SELECT DIRECCIONIP FROM CONFIGURACION"));

        tecnicos.findViewById(R.id.modificar).performClick();
        ip.setText("otro");
        // cancelar restores the saved value and drops the unsaved "otro".
        tecnicos.findViewById(R.id.cancelar).performClick();
        assertEquals("127.0.0.1:1500", ip.getText().toString());

        Configuraciones cobrador = abrir(Configuraciones.class, usuario("1 - ANA COBRADORA"));
        View impresion = cobrador.adapter.getItem(0).getView();
        // For a cobrador the modificar button on the first tab is GONE, so only admin can edit.
        assertEquals(View.GONE, impresion.findViewById(R.id.modificar).getVisibility());
        assertEquals("Distribuidora Prueba", ((EditText) impresion.findViewById(R.id.empresa)).getText().toString());

        // With CONFIGURACION empty, saving the account tab inserts a new row with code 1.
        Datos.bd().execSQL("DELETE FROM CONFIGURACION");
        Configuraciones nuevo = abrir(Configuraciones.class, usuario("admin"));
        ((ViewPager) nuevo.findViewById(R.id.pager)).setCurrentItem(2);
        // The idle after moving to page 2 creates the account fragment's view before it is
        // searched.
        idle();
        View cuenta = nuevo.adapter.getItem(2).getView();
        cuenta.findViewById(R.id.modificar).performClick();
        ((EditText) cuenta.findViewById(R.id.usuario)).setText("cobro");
        ((EditText) cuenta.findViewById(R.id.contraseña)).setText("789");
        ((EditText) cuenta.findViewById(R.id.codcobrador)).setText("2");
        cuenta.findViewById(R.id.guardar).performClick();
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Configuracion Guardada Exitosamente", ShadowToast.getTextOfLatestToast());
        assertEquals("1 cobro 789 2;", CobranzaTest.filas("SELECT CODCONFIGURACION, USUARIO, PASSUSUARIO, NUMCOBRADOR FROM CONFIGURACION"));
    }

    @Test
    public void advancedListsTogglesClearsAndBacksUp() {
        CobranzaTest.cobroEnEfectivo();
        ConfigAvanzada otro = abrir(ConfigAvanzada.class, usuario("1 - ANA COBRADORA"));
        // A non-admin user gets a toast and a disabled clean button.
        assertEquals("Requiere Permisos de Administrador", ShadowToast.getTextOfLatestToast());
        assertFalse(otro.findViewById(R.id.btnLimpiar).isEnabled());

        ConfigAvanzada avanzada = abrir(ConfigAvanzada.class, usuario("admin"));
        ListView lista = avanzada.findViewById(R.id.lista);
        String hoy = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
        // Each row reads receipt, state flag, amount and today's date. The flag column goes from 0
        // to 1 after the long press below.
        assertEquals("1001  |  0  |  300000  |  " + hoy, lista.getItemAtPosition(0));
        avanzada.limpiarBase(null);
        // Cleaning is refused while a row still shows 0 in that column.
        assertEquals("Tiene cobranzas sin enviar, favor verifique", ShadowToast.getTextOfLatestToast());
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1001  |  1  |  300000  |  " + hoy, ((ListView) avanzada.findViewById(R.id.lista)).getItemAtPosition(0));

        // An empty result for request 1000 must not throw. The permission is then granted through
        // the shadow application.
        avanzada.onRequestPermissionsResult(1000, new String[0], new int[0]);
        shadowOf(avanzada.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Downloads folder lies inside the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        avanzada.findViewById(R.id.btnbkp).performClick();
        // The backup starts exactly one chooser, wrapping a send intent whose stream is a content
        // Uri from the app's provider.
        assertEquals("Copia realizada Correctamente", ShadowToast.getTextOfLatestToast());
        Intent elegir = shadowOf(avanzada).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        assertNull(shadowOf(avanzada).getNextStartedActivity());
        Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertTrue(enviar.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.valvinix.ajerureCobranzarjsa.provider/"));

        // With no unsent rows left, cleaning asks for confirmation and then empties COBRANZAS and
        // CLIENTES.
        avanzada.limpiarBase(null);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Basse de Datos Limpiada", ShadowToast.getTextOfLatestToast());
        assertEquals("0;0;", CobranzaTest.filas("SELECT COUNT(*) FROM COBRANZAS UNION ALL SELECT COUNT(*) FROM CLIENTES"));
    }

    @Test
    public void historyFiltersByStateAndDateAndListsSalesAndNotifications() throws Exception {
        CobranzaTest.cobroEnEfectivo();
        HistorialVentas historial = abrir(HistorialVentas.class, new Intent());
        historial.Detalles(null);
        HistorialVentas_Detalle detalle = Robolectric.buildActivity(HistorialVentas_Detalle.class, shadowOf(historial).getNextStartedActivity()).setup().get();
        Spinner filtro = detalle.findViewById(R.id.filtro);
        ListView lista = detalle.findViewById(R.id.lista);
        // esperadas is indexed by filter option, and index 0 is unused because the loop starts at
        // 1. Options 1, 3 and 4 list the one collection, while option 2 lists none.
        int[] esperadas = {0, 1, 0, 1, 1};
        for (int opcion = 1; opcion <= 4; opcion++) {
            filtro.setSelection(opcion);
            idle();
            assertEquals(filtro.getSelectedItem().toString(), esperadas[opcion], lista.getCount());
        }
        // Deleting FACTURAAFECTADA leaves the COBRANZAS row in place, so the long press still
        // finds its code and starts Impresion.
        Datos.bd().execSQL("DELETE FROM FACTURAAFECTADA");
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        responder(DialogInterface.BUTTON_NEGATIVE);
        Intent recibo = shadowOf(detalle).getNextStartedActivity();
        assertEquals(Impresion.class.getName(), recibo.getComponent().getClassName());
        assertEquals(CobranzaTest.filas("SELECT CODCOBRANZA FROM COBRANZAS"), recibo.getStringExtra("codcobranza") + ";");
        ((EditText) detalle.findViewById(R.id.fecha)).setText("01012020");
        // With the date field set to a day that has no saved collections, filter 1 shows an empty
        // list.
        filtro.setSelection(1);
        idle();
        assertEquals(0, lista.getCount());

        historial.Ventas(null);
        Activity ventas = Robolectric.buildActivity(HistorialVentas_Ventas.class, shadowOf(historial).getNextStartedActivity()).setup().get();
        assertEquals("VENTAS: 2", CobranzaTest.texto(ventas, R.id.titulo));
        assertEquals("0010010000101 | MARIA GOMEZ | 300000", ((ListView) ventas.findViewById(R.id.lista)).getItemAtPosition(0));
        Datos.bd().execSQL("INSERT INTO NOTIFICACIONCOBRANZA (CODNOTIFICACION, CODTIPONOTIFICACION, CODCOBRADOR, CODCLIENTE, FECHANOTIFICACION, ENVIADO) "
                + "VALUES (1, 1, 11, 501, '01-12-2026', 0)");
        historial.verificarFacturas();
        // verificarFacturas works in the background. esperar waits until the second progress
        // dialog shows, and by then the first one must be closed.
        Datos.esperar(() -> HistorialVentas.progressDialog2.isShowing());
        assertFalse(HistorialVentas.progressDialog.isShowing());
        historial.Notificacion(null);
        Activity notificaciones = Robolectric.buildActivity(HistorialVentas_Notificacion.class, shadowOf(historial).getNextStartedActivity()).setup().get();
        assertEquals("1 | MARIA GOMEZ | null | 01-12-2026 | NO ENVIADO", ((ListView) notificaciones.findViewById(R.id.lista)).getItemAtPosition(0));
    }

    @Test
    public void listsFilterByTypingSearchOnEnterAndOpenDetailsOrReturnTheirPick() {
        // These catalog rows are not part of Datos.local. PRODUCTOS, PRODUCTOSUCURSAL and PRECIO
        // are inserted by position, so the values must follow each table's column order.
        Datos.bd().execSQL("INSERT INTO LIBRADOR (CODLIBRADOR, NUMLIBRADOR, DESLIBRADOR) VALUES (1, 'L1', 'JUAN LIBRADOR')");
        Datos.bd().execSQL("INSERT INTO PRODUCTOS VALUES (1, '7790001', 'YERBA MATE', 1)");
        Datos.bd().execSQL("INSERT INTO PRODUCTOSUCURSAL VALUES (1, 12)");
        Datos.bd().execSQL("INSERT INTO IVA (CODIVA, NUMIVA, COHEFICIENTE) VALUES (1, '10', 1.1)");
        Datos.bd().execSQL("INSERT INTO PRECIO VALUES (1, 1, 10000)");

        // With coduso 1 a list opens a detail screen. The pickers below use coduso 2 and return
        // their pick as the "datos" result extra.
        ClientesActivity clientes = abrir(ClientesActivity.class, new Intent().putExtra("coduso", 1));
        ListView filas = clientes.findViewById(R.id.ListViewClientes);
        ((EditText) clientes.findViewById(R.id.buscli)).setText("gomez");
        // Typing alone filters the list, without pressing enter, and lower-case "gomez" matches
        // the stored GOMEZ.
        idle();
        assertEquals(1, filas.getCount());
        filas.performItemClick(null, 0, 0);
        Intent cliente = shadowOf(clientes).getNextStartedActivity();
        assertEquals("100", cliente.getStringExtra("numcliE"));
        assertEquals("1234567", CobranzaTest.texto(Robolectric.buildActivity(ClientesDetalle.class, cliente).setup().get(), R.id.cedula));

        CobradoresActivity cobradores = abrir(CobradoresActivity.class, new Intent().putExtra("coduso", 1));
        ListView listaCobradores = cobradores.findViewById(R.id.ListViewCobradores);
        ((EditText) cobradores.findViewById(R.id.buscob)).setText("LUIS");
        // The idle lets the cobrador list apply the typed filter, leaving the single LUIS row.
        idle();
        assertEquals(1, listaCobradores.getCount());
        listaCobradores.performItemClick(null, 0, 0);
        Activity cobrador = Robolectric.buildActivity(CobradoresDetalle.class, shadowOf(cobradores).getNextStartedActivity()).setup().get();
        assertEquals("LUIS COBRADOR", CobranzaTest.texto(cobrador, R.id.codigo2));

        ProductosActivity productos = abrir(ProductosActivity.class, new Intent().putExtra("coduso", 1));
        ((ListView) productos.findViewById(R.id.ListViewProductos)).performItemClick(null, 0, 0);
        Activity producto = Robolectric.buildActivity(ProductosDetalle.class, shadowOf(productos).getNextStartedActivity()).setup().get();
        // The detail shows the price with the rate applied: 10000 times the 1.1 coefficient gives
        // 11000.
        assertEquals("11000", CobranzaTest.texto(producto, R.id.precio1));

        TipoFormaCobro formas = abrir(TipoFormaCobro.class, new Intent().putExtra("coduso", 2));
        EditText busca = formas.findViewById(R.id.buscli);
        busca.setText("TAR");
        // In this picker the search runs on enter, and "TAR" leaves only the card form.
        CobranzaTest.enter(busca);
        ListView lista = formas.findViewById(R.id.ListViewProductos);
        assertEquals(1, lista.getCount());
        lista.performItemClick(null, 0, 0);
        assertEquals("TAR", shadowOf(formas).getResultIntent().getStringExtra("datos"));

        LibradorActivity libradores = abrir(LibradorActivity.class, new Intent().putExtra("coduso", 2));
        EditText buslib = libradores.findViewById(R.id.buslib);
        buslib.setText("JUAN");
        CobranzaTest.enter(buslib);
        assertEquals("L1  |  JUAN LIBRADOR", ((ListView) libradores.findViewById(R.id.ListViewLibrador)).getItemAtPosition(0));

        // Each entry holds an activity class name, the list's id name, which is resolved at run
        // time with getIdentifier, and the code expected back for the first row.
        String[][] pickers = {{"BancoActivity", "ListViewBancos", "BN"}, {"TipoTarjetaActivity", "ListViewTarjeta", "VI"},
                {"MonedaActivity", "ListViewMonedas", "GS"}, {"ComprobanteActivity", "ListViewCompro", "REC"}, {"CobradoresActivity", "ListViewCobradores", "1"}};
        for (String[] picker : pickers) {
            Activity pantalla = abrir(clase(picker[0]), new Intent().putExtra("coduso", 2));
            ListView opciones = pantalla.findViewById(pantalla.getResources().getIdentifier(picker[1], "id", pantalla.getPackageName()));
            opciones.performItemClick(null, 0, 0);
            assertEquals(picker[0], picker[2], shadowOf(pantalla).getResultIntent().getStringExtra("datos"));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> clase(String nombre) {
        try {
            return (Class<Activity>) Class.forName("com.valvinix.ajerureCobranzarjsa." + nombre);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void drawerPagesOpenInTheMainScreenAndBackClosesThemBeforeTheExitQuestion() {
        // The static bandera is reset so that an earlier test's value cannot change how
        // MainActivity starts.
        MainActivity.bandera = 0;
        MainActivity main = abrir(MainActivity.class, usuario("admin"));
        android.support.design.widget.NavigationView menu = main.findViewById(R.id.navview);
        // The three pages are opened in turn, and back later returns through them in reverse.
        int[] paginas = {R.id.menu_manual, R.id.menu_acerca, R.id.menu_politica};
        Class<?>[] fragmentos = {Manual.class, Acercade.class, Politica.class};
        for (int i = 0; i < paginas.length; i++) {
            menu.getMenu().performIdentifierAction(paginas[i], 0);
            idle();
            Fragment pagina = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(fragmentos[i], pagina.getClass());
        }
        // The first back goes from Politica to Acercade. Two more backs reach Menu, still with no
        // dialog.
        main.onBackPressed();
        idle();
        assertEquals(Acercade.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        main.onBackPressed();
        main.onBackPressed();
        idle();
        assertEquals(Menu.class, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The settings item starts Configuraciones as a separate activity instead of replacing the
        // page in content_frame.
        menu.getMenu().performIdentifierAction(R.id.menu_ajuste, 0);
        assertEquals(Configuraciones.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        // Back on the Menu page shows the exit question, and bandera stays 0.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(0, MainActivity.bandera);
    }
}

/*
 * Robolectric tests of LoginActivity. They cover first start with an empty database, serial
 * activation against a started ServidorSql or with no server, and login as admin or as the
 * configured cobrador. Tests that need a prepared database call Datos first. escribir fills a
 * field by id and returns it, so a test can send keys to that field.
 */
package com.valvinix.ajerureCobranzarjsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void firstStartWritesTrialConfigurationAndAsksForSerial() {
        // With no configuration row, start-up writes a trial configuration, whose IP ends up in
        // MainActivity.ip, and shows the serial dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.serial_input));
        // A touch outside the dialog does not close it, so the serial step cannot be skipped that
        // way.
        dialog.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());
        assertEquals(0, login.bandserial);
        assertEquals("203.0.113.20", MainActivity.ip);
    }

    @Test
    public void aTypedSerialIsRefusedByTheLicenceServer() throws Exception {
        ajerure.servidor.ServidorSql servidor = Datos.servidor();
        try {
            // servidor() writes an activated row, and this update clears the flag. Start-up then
            // asks for a serial, this time with a server that answers.
            Datos.bd().execSQL("UPDATE CONFIGURACION SET ACTIVADO_SERIAL = 0");
            Robolectric.buildActivity(LoginActivity.class).setup();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.serial_input)).setText("ABCD-1234");
            // The server answers, and the app reports that the serial does not exist while the
            // dialog stays open.
            dialog.findViewById(R.id.buttonaceptar).performClick();
            assertEquals("El codigo serial no existe", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        } finally {
            // Stops the server even when an assertion fails, which frees its port for later tests.
            servidor.detener();
        }
    }

    @Test
    public void withoutServerTheSerialDialogSaysSo() {
        // Datos is not called here, so the serial check goes to the trial address written on first
        // start and reports no connection.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.serial_input)).setText("ABCD-1234");
        dialog.findViewById(R.id.buttonaceptar).performClick();
        assertTrue(ShadowToast.showedToast("No hay Conexion !"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void adminReachesMainScreenWithMenu() {
        Datos.local();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The activated configuration from Datos.local means no serial dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        escribir(login, R.id.user, "admin");
        escribir(login, R.id.pass, "admin");
        // Calling Ingresar with a null view does the same as pressing the login button.
        login.Ingresar(null);
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        // MainActivity.bandera is static and survives between tests, so it is set to 0 before
        // MainActivity is built.
        MainActivity.bandera = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Menu);
    }

    @Test
    public void cobradorLogsInWithConfiguredUserAndEnter() {
        Datos.local();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.user, "cobro");
        escribir(login, R.id.pass, "456");
        EditText codcob = escribir(login, R.id.codcob, "1");
        // Enter on the cobrador code field logs in like the button. Number 1 resolves to the
        // seeded cobrador, which gives "1 - " followed by its name.
        codcob.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("1 - ANA COBRADORA", siguiente.getStringExtra("user"));
        assertEquals("1", siguiente.getStringExtra("coduser"));
    }

    @Test
    public void emptyUserAndWrongPasswordAreRefused() {
        Datos.local();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText codcob = escribir(login, R.id.codcob, "1");
        // The refusals follow an order: first an empty user, then a wrong password, then an empty
        // cobrador code once user and password are filled in.
        codcob.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Ingrese Usuario", ShadowToast.getTextOfLatestToast());
        escribir(login, R.id.user, "prueba");
        escribir(login, R.id.pass, "999");
        login.Ingresar(null);
        assertEquals("Contraseña Incorrecta", ShadowToast.getTextOfLatestToast());
        escribir(login, R.id.codcob, "");
        login.Ingresar(null);
        assertEquals("Hay parametros vacios", ShadowToast.getTextOfLatestToast());
        // None of the three attempts started another activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Returns the field so callers can dispatch key events to it.
     */
    static EditText escribir(android.app.Activity activity, int id, String texto) {
        EditText campo = activity.findViewById(id);
        campo.setText(texto);
        return campo;
    }
}

/*
 * A start-up run rather than an assertion test. It launches LoginActivity through Robolectric in
 * native graphics mode, draws the window into a bitmap saved as target/inicio.png, and prints to
 * standard output the visible texts of the screen and of the latest dialog if it is still showing.
 * imprimir walks the view tree depth first. A view that is not VISIBLE is skipped together with
 * all of its children.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): opens LoginActivity in Robolectric as Android would, saves a
 * screenshot to target/inicio.png and prints the texts on the screen and on any open dialog.
 * Surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View pantalla = login.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view. Native graphics mode lets draw put
        // real pixels into it.
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        File archivo = new File("target/inicio.png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla: " + login.getTitle() + " -> " + archivo.getAbsolutePath());
        imprimir(pantalla);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // The latest dialog can already be dismissed, so isShowing keeps closed dialogs out of the
        // output.
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("Dialogo:");
            imprimir(dialogo.getWindow().getDecorView());
        }
    }

    private static void imprimir(View vista) {
        // A hidden or gone view returns before its children are visited, so nothing inside it is
        // printed.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            // An empty TextView prints its hint in brackets instead. A field with no text and no
            // hint prints "[null]".
            String mostrado = texto.getText().length() > 0 ? texto.getText().toString() : "[" + texto.getHint() + "]";
            System.out.println("  " + mostrado);
        }
        // Recurses into each child in index order, indenting nothing, so nesting is not shown in
        // the output.
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                imprimir(grupo.getChildAt(i));
            }
        }
    }
}

/*
 * Reads every sale with its client's name into one text row, ordered by FECGRA then NUMVENTA, and
 * shows the rows with their count. The static mostrar is also used by the notifications history,
 * so both screens need the activity_historial_lista layout with its titulo and lista views.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * History: the local sales (VENTAS) with their client and total.
 */
public class HistorialVentas_Ventas extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_lista);
        ArrayList<String> filas = new ArrayList<>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // The LEFT JOIN keeps sales whose client is not in CLIENTES; their name parts print as
        // "null".
        Cursor ventas = bd.rawQuery("SELECT RTRIM(V.NUMVENTA), RTRIM(C.NOMBRE), RTRIM(C.APELLIDO), V.TOTAL FROM VENTAS V "
                + "LEFT JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE ORDER BY V.FECGRA, V.NUMVENTA", null);
        while (ventas.moveToNext()) {
            filas.add(ventas.getString(0) + " | " + ventas.getString(1) + " " + ventas.getString(2) + " | " + ventas.getString(3));
        }
        ventas.close();
        bd.close();
        mostrar(this, "VENTAS: ", filas);
    }

    /** Shows the rows of a history list under a title with their count. */
    static void mostrar(AppCompatActivity pantalla, String titulo, ArrayList<String> filas) {
        ((TextView) pantalla.findViewById(R.id.titulo)).setText(titulo + filas.size());
        ((ListView) pantalla.findViewById(R.id.lista)).setAdapter(new ArrayAdapter<>(pantalla, android.R.layout.simple_list_item_1, filas));
    }
}

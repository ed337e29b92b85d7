/*
 * Lists every local notification in code order as one text row: code, client name, notification
 * type, date and sent state. A row shows ENVIADO only when the sent column is exactly 1. All rows
 * are read first, then the cursor and database are closed, and the list is shown through
 * HistorialVentas_Ventas.mostrar.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * History: the local notifications (NOTIFICACIONCOBRANZA) with their client, type, date and sent
 * flag.
 */
public class HistorialVentas_Notificacion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_lista);
        ArrayList<String> filas = new ArrayList<>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // The LEFT JOINs keep notifications whose client or type has no matching row. Those parts
        // then read as null and print as "null".
        Cursor notificaciones = bd.rawQuery("SELECT N.CODNOTIFICACION, RTRIM(C.NOMBRE), RTRIM(C.APELLIDO), RTRIM(T.DESTIPONOTIFICACION), "
                + "N.FECHANOTIFICACION, N.ENVIADO FROM NOTIFICACIONCOBRANZA N LEFT JOIN CLIENTES C ON C.CODCLIENTE = N.CODCLIENTE "
                + "LEFT JOIN TIPONOTIFICACION T ON T.CODTIPONOTIFICACION = N.CODTIPONOTIFICACION ORDER BY N.CODNOTIFICACION", null);
        while (notificaciones.moveToNext()) {
            filas.add(notificaciones.getString(0) + " | " + notificaciones.getString(1) + " " + notificaciones.getString(2) + " | "
                    + notificaciones.getString(3) + " | " + notificaciones.getString(4) + " | "
                    + (notificaciones.getInt(5) == 1 ? "ENVIADO" : "NO ENVIADO"));
        }
        notificaciones.close();
        bd.close();
        HistorialVentas_Ventas.mostrar(this, "NOTIFICACIONES: ", filas);
    }
}

/*
 * Shows the details of one client, read from the local CLIENTES table by the number passed in the
 * "numcliE" extra, which ClientesActivity sends in browse mode.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ClientesDetalle extends AppCompatActivity {
    private TextView nombre;
    private TextView codigo;
    private TextView cedula;
    private TextView ruc;
    private TextView direccion;
    private TextView telefono;
    String numcliE;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_detalle);

        // The intent must carry extras; a missing key yields null here.
        numcliE = getIntent().getExtras().getString("numcliE");

        codigo = findViewById(R.id.codigo1);
        nombre = findViewById(R.id.nombre);
        cedula = findViewById(R.id.cedula);
        ruc = findViewById(R.id.ruc);
        direccion = findViewById(R.id.direccion);
        telefono = findViewById(R.id.telefono);

        ConsultarClientes();
    }

    private void ConsultarClientes() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // String.valueOf turns a null number into the text "null", which matches no trimmed
        // NUMCLIENTE, so the views keep their layout text.
        String codigox = String.valueOf(numcliE);

        // Compares the right-trimmed NUMCLIENTE, which is the same trimmed form ClientesActivity
        // shows and returns. Columns 0 to 6 fill the code, the joined name, the id number, the tax
        // number, the address and the phone.
        Cursor clien = bd.rawQuery("SELECT RTRIM(NUMCLIENTE), RTRIM(NOMBRE), RTRIM(APELLIDO), NUMCEDULA, RUC, RTRIM(DIRECCION), RTRIM(TELEFONO) FROM CLIENTES WHERE RTRIM(NUMCLIENTE)=?", new String[]{codigox});
        // Only the first matching row is shown; with no match, the views keep their layout text.
        if (clien.moveToFirst()) {
            codigo.setText(clien.getString(0));
            nombre.setText(clien.getString(1) + " " + clien.getString(2));
            cedula.setText(clien.getString(3));
            ruc.setText(clien.getString(4));
            direccion.setText(clien.getString(5));
            telefono.setText(clien.getString(6));
        }
        clien.close();
        bd.close();
    }
}

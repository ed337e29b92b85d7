/*
 * Shows one collector's number, name and recording date, looked up in COBRADOR by the number
 * passed in the "numcodE" extra.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class CobradoresDetalle extends AppCompatActivity {

    String numcobE;
    private TextView codigo;
    private TextView descripcion;
    private TextView descuento;
    private TextView estado;
    private TextView fecgrab;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobradores_detalle);

        Bundle extra = getIntent().getExtras();
        // The key "numcodE" must match the one CobradoresActivity writes when it starts this
        // screen.
        numcobE = extra.getString("numcodE");

        codigo = findViewById(R.id.codigo1);
        descripcion = findViewById(R.id.codigo2);
        fecgrab = findViewById(R.id.fecgra);

        ConsultarCobradores();
    }

    private void ConsultarCobradores(){

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Comparing RTRIM(NUMCOBRADOR) lets the space-free number from the list match a padded
        // stored value. If no row matches, the text views keep their layout contents.
        Cursor clien = bd.rawQuery("SELECT RTRIM(NUMCOBRADOR), RTRIM(DESCOBRADOR), FECGRA "+
                " FROM COBRADOR WHERE RTRIM(NUMCOBRADOR)=?", new String[]{numcobE});
        if(clien.moveToFirst()){

            //Presenta Datos
            codigo.setText(clien.getString(0));
            descripcion.setText(clien.getString(1));
            fecgrab.setText(clien.getString(2));
        }

        clien.close();
        bd.close();
    }
}

/*
 * Shows one product's code, description, IVA, stock and prices on list numbers 1 to 11. The
 * product is chosen by the barcode passed in the "codbarraE" extra. onCreate binds the views and
 * then calls ConsultarProductos, which runs two queries on the local SQLite database. The first
 * query fills the header fields from its first result row. The second query is keyed by the code
 * text the first one put into codigo and writes one price view per list number.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ProductosDetalle extends AppCompatActivity {

    private TextView codigo, descripcion, iva, unidad, cantidadstock, proveedor,
            precio1, precio2, precio3, precio4, precio5, precio6, precio7, precio8, precio9, precio10, precio11;

    String codbarraE, codproducto;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_productos_detalle);


        // ProductosActivity passes the code already stripped of spaces, which matches the RTRIM
        // comparison in the queries below.
        codbarraE = getIntent().getExtras().getString("codbarraE");

        codigo = findViewById(R.id.codigo1);
        descripcion = findViewById(R.id.codigo2);
        iva = findViewById(R.id.codigo3);
        unidad = findViewById(R.id.codigo4);
        cantidadstock = findViewById(R.id.codigo5);
        proveedor = findViewById(R.id.codigo6);
        precio1 = findViewById(R.id.precio1);
        precio2 = findViewById(R.id.precio2);
        precio3 = findViewById(R.id.precio3);
        precio4 = findViewById(R.id.precio4);
        precio5 = findViewById(R.id.precio5);
        precio6 = findViewById(R.id.precio6);
        precio7 = findViewById(R.id.precio7);
        precio8 = findViewById(R.id.precio8);
        precio9 = findViewById(R.id.precio9);
        precio10 = findViewById(R.id.precio10);
        precio11 = findViewById(R.id.precio11);

        ConsultarProductos();

    }


      private void ConsultarProductos() {

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();

        // The barcode column is compared after RTRIM, so padding stored in the column does not
        // stop a match. IFNULL makes a missing stock quantity show as 0.
        Cursor produ = bd.rawQuery("select RTRIM(PRO.CODIGOBARRA), RTRIM(PRO.DESPRODUCTO), IVA.NUMIVA, IVA.COHEFICIENTE, IFNULL(RTRIM(PS.CANTIDAD),0), RTRIM(PRO.CODPRODUCTO) " +
                "from PRODUCTOS PRO, IVA IVA , PRECIO PRE, PRODUCTOSUCURSAL PS " +
                "where PRO.CODIVA=IVA.CODIVA AND PRO.CODPRODUCTO = PS.CODPRODUCTO AND RTRIM(PRO.CODIGOBARRA)=?", new String[]{String.valueOf(codbarraE)});

        // Only the first row is read. If nothing matches, the views keep their layout text and
        // codproducto stays null.
        if (produ.moveToFirst()) {

            codigo.setText(produ.getString(0));
            descripcion.setText(produ.getString(1));
            // NUMIVA has its spaces removed. For example, NUMIVA "10 " with coefficient 1.1
            // displays "IVA AL 10 % coef: 1.1".
            iva.setText("IVA AL " + produ.getString(2).replace(" ","") + " % coef: " + produ.getString(3));
            // A fixed label, not read from the database.
            proveedor.setText("GENERAL");
            cantidadstock.setText(produ.getString(4));
            codproducto = produ.getString(5);

        }
        produ.close();


        // One row per price list (CODLISTA 1..11), price including IVA
        Cursor precio = bd.rawQuery("select  PRE.PRECIOVENTA * IVA.COHEFICIENTE, PRE.CODLISTA\n" +
                "from PRODUCTOS PRO, PRECIO PRE, IVA IVA \n" +
                "where PRE.CODPRODUCTO = PRO.CODPRODUCTO \n" +
                "AND PRO.CODIVA = IVA.CODIVA AND RTRIM(PRO.CODIGOBARRA) = ?", new String[]{codigo.getText().toString()});


        // moveToNext starting before the first row visits every row. A later row with the same
        // CODLISTA overwrites the earlier one, and list numbers outside 1 to 11 change nothing.
        while (precio.moveToNext()) {

            // CODLISTA is compared as text, so it must read back exactly as "1" to "11". The price
            // is rounded to a whole number, so 1234.5 shows as "1235" and 1100.0 shows as "1100".
            if (precio.getString(1).equals("1"))
                precio1.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("2"))
                precio2.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("3"))
                precio3.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("4"))
                precio4.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("5"))
                precio5.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("6"))
                precio6.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("7"))
                precio7.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("8"))
                precio8.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("9"))
                precio9.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("10"))
                precio10.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

            if (precio.getString(1).equals("11"))
                precio11.setText(Integer.toString((int)Math.round(precio.getDouble(0))));

        }

        precio.close();
        // The database is closed only after both cursors are closed.
        bd.close();
    }
}

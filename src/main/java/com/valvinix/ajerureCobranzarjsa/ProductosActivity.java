/*
 * Lists the products that have stock in the local SQLite database as "code  |  description" rows,
 * lets the user narrow the list, and acts on the row the user taps. onCreate calls
 * ConsultarProductos first, because that method creates ListaSQlite and sets the product counter,
 * and only then builds the adapter. Typing filters the adapter in place. Enter runs
 * FiltrarProductos, which queries again and installs a new adapter. A tap cuts the code out of the
 * row into codbarraE, and PasarDatos then either opens ProductosDetalle or returns the code to the
 * caller, depending on the coduso extra.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductosActivity extends AppCompatActivity {
    TextView productos;
    String codbarraE;
    ListView ListViewProductos;
    EditText buspro;
    ArrayList<String> ListaSQlite;
    /**
     * Set from the caller's "coduso" extra. A value of 1 makes a tap open the detail screen, and
     * any other value makes the tap return the code.
     */
    int coduso;
    private CustomAdapter mCustomAdapter;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_productos);

        // The caller must start this screen with extras, or getExtras() returns null. A missing
        // "coduso" key reads as 0, which puts the screen in return-the-code mode.
        coduso = getIntent().getExtras().getInt("coduso");

        ListViewProductos = findViewById(R.id.ListViewProductos);
        buspro = findViewById(R.id.buscli);
        productos = findViewById(R.id.productos);

        // Must run before the adapter is built, since it assigns the ListaSQlite the adapter
        // receives.
        ConsultarProductos();

        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewProductos.setAdapter(mCustomAdapter);

        buspro.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The whole field text goes to the current adapter's Filter on every change. What
                // counts as a match is decided inside CustomAdapter.
                mCustomAdapter.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buspro.requestFocus();

        buspro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one Enter press runs the search once rather than on
                // both down and up. Returning true keeps the Enter from reaching the EditText.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                            // Enter shows the search results in a new mCustomAdapter, which the
                            // typing filter above then acts on.
                            FiltrarProductos();
                            return true;
                        default:
                            break;
                    }
                }
                // Other keys are not consumed, so they still edit the search text.
                return false;
            }
        });

        ListViewProductos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is "code  |  description"; keep the code part
                String linea = (String) ListViewProductos.getItemAtPosition(position);
                // For "7790001  |  YERBA", indexOf gives 9 and substring(0,9) gives "7790001  ".
                // Removing the spaces then leaves "7790001".
                int prod = linea.indexOf("|");
                codbarraE = linea.substring(0,prod).replace(" ","");
                PasarDatos();

            }
        });

    }

    /**
     * Sends codbarraE onward in one of two ways, depending on coduso.
     */
    private void PasarDatos() {
        if (coduso == 1)
        {
            Intent i = new Intent(this, ProductosDetalle.class);
            i.putExtra("codbarraE",codbarraE);
            // The detail screen reads the code under the "codbarraE" key.
            startActivityForResult(i,1);
        }
        else {
            // Hands the code back under "datos" with RESULT_OK and closes, so the screen that
            // started this one receives the pick.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos",codbarraE);
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    private void ConsultarProductos() {

        ListaSQlite = new ArrayList<String>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // The inner join with PS.CANTIDAD > 0 keeps only products with a stocked branch row. A
        // product with several such rows is listed once per row. RTRIM drops trailing padding from
        // both columns.
        Cursor produ = bd.rawQuery("SELECT RTRIM(P.CODIGOBARRA), RTRIM(P.DESPRODUCTO) FROM PRODUCTOS P JOIN PRODUCTOSUCURSAL PS ON P.CODPRODUCTO = PS.CODPRODUCTO WHERE PS.CANTIDAD > 0 ", null);

        if (produ.moveToFirst()) {
            do {
                ListaSQlite.add(produ.getString(0) + "  |  " + produ.getString(1));
            } while (produ.moveToNext());
        }
        produ.close();

        // Counts every row in PRODUCTOS, stocked or not, so the label can show more than the list
        // holds.
        Cursor cant = bd.rawQuery("SELECT COUNT(CODPRODUCTO) FROM PRODUCTOS", null);
        if (cant.moveToFirst()) {
            productos.setText("PRODUCTOS: " + cant.getString(0));
        }
        cant.close();
        // Both cursors are closed before the database, because the rows have already been copied
        // into strings.
        bd.close();

    }

    private void FiltrarProductos() {

        ListaSQlite = new ArrayList<String>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();

        // The text is bound as a parameter, but any % or _ the user types still acts as a LIKE
        // wildcard. For example, "ye" matches a description starting with "YE", since SQLite LIKE
        // ignores ASCII case.
        String nombre = buspro.getText().toString();

        // The same text is bound twice, once per column, as a prefix match; an empty field matches
        // every stocked product, as the screen's listing does.
        Cursor produ = bd.rawQuery("SELECT RTRIM(P.CODIGOBARRA), RTRIM(P.DESPRODUCTO) FROM PRODUCTOS P JOIN PRODUCTOSUCURSAL PS ON P.CODPRODUCTO = PS.CODPRODUCTO WHERE PS.CANTIDAD > 0 AND (P.DESPRODUCTO LIKE ? || '%' OR P.CODIGOBARRA LIKE ? || '%') ORDER BY P.CODIGOBARRA", new String[]{nombre, nombre});

        if (produ.moveToFirst()) {
            do {
                ListaSQlite.add(produ.getString(0) +"  |  "+ produ.getString(1));
            } while (produ.moveToNext());
        }

        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewProductos.setAdapter(mCustomAdapter);
        produ.close();
        bd.close();

    }

}

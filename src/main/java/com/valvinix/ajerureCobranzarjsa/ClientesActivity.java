/*
 * Lists clients from the local CLIENTES table as "number  |  name surname" rows and shows their
 * count in a label. The intent's "coduso" extra picks the mode: with 2, only clients with an open
 * instalment balance are listed and searched. Typing narrows the current adapter, and Enter runs a
 * SQL search that replaces both the list and the adapter. Tapping a row cuts out the client
 * number; with coduso 1 this opens ClientesDetalle, and with any other value the number goes back
 * as the "datos" result and the screen closes.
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

public class ClientesActivity extends AppCompatActivity {
    TextView clientes;
    ArrayList<String> ListaSQlite;
    EditText buscli;
    ListView ListViewClientes;
    String numcliE;
    /**
     * The value 1 means browse details. CensoActivity passes 2 to pick a client with an open
     * balance, and any other value lists all clients and returns a result.
     */
    int coduso;

    private CustomAdapter mCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);

        coduso = getIntent().getExtras().getInt("coduso");

        ListViewClientes = findViewById(R.id.ListViewClientes);
        buscli = findViewById(R.id.buscli);
        clientes = findViewById(R.id.clientes);

        // Must run before the adapter is built, since it creates ListaSQlite and sets the count
        // label.
        ConsultarClientes();
        mCustomAdapter = new CustomAdapter(ClientesActivity.this, ListaSQlite);
        ListViewClientes.setAdapter(mCustomAdapter);

        buscli.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This filter works on the CustomAdapter shown, also after FiltrarClientes.
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buscli.requestFocus();
        buscli.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    FiltrarClientes();
                    return true;
                }
                return false;
            }
        });

        ListViewClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                String linea = (String) ListViewClientes.getItemAtPosition(pos);
                // Rows always hold "  |  ". For example, "00457  |  JUAN PEREZ" gives index 7,
                // then "00457".
                int prod = linea.indexOf('|');
                numcliE = linea.substring(0, prod).replace(" ", "");
                PasarDatos();
            }
        });

    }

    private void PasarDatos() {
        // Browse mode stays on this screen under the detail screen; other modes end this screen
        // with the result.
        if (coduso == 1) {
            Intent i = new Intent(this, ClientesDetalle.class);
            i.putExtra("numcliE", numcliE);
            startActivity(i);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numcliE);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    private void ConsultarClientes() {
        ListaSQlite = new ArrayList<>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor clien;
        // The subquery counts the client's sales that have a FACTURACOBRAR row with SALDOCUOTA
        // above 0. A client with one or more such rows is listed, and one with only zero or
        // negative balances is left out.
        if (coduso == 2) {
            clien = bd.rawQuery("SELECT RTRIM(C.NUMCLIENTE), RTRIM(C.NOMBRE), RTRIM(C.APELLIDO) FROM CLIENTES C " +
                    " WHERE (SELECT COUNT(V.CODVENTA) FROM VENTAS V JOIN FACTURACOBRAR FC ON FC.CODVENTA = V.CODVENTA" +
                    "            WHERE V.CODCLIENTE = C.CODCLIENTE AND FC.SALDOCUOTA > 0) > 0", null);
        } else {
            clien = bd.rawQuery("SELECT RTRIM(NUMCLIENTE), RTRIM(NOMBRE), RTRIM(APELLIDO) FROM CLIENTES", null);
        }
        if (clien.moveToFirst()) {
            do {
                ListaSQlite.add(clien.getString(0) + "  |  " + clien.getString(1) + " " + clien.getString(2));
            } while (clien.moveToNext());
        }
        clien.close();
        Cursor cant;
        if (coduso == 2) {
            // Repeats the listing's condition so that the label count matches the rows shown.
            // FiltrarClientes does not update the label.
            cant = bd.rawQuery("SELECT COUNT(C.CODCLIENTE) FROM CLIENTES C " +
                    " WHERE (SELECT COUNT(V.CODVENTA) FROM VENTAS V JOIN FACTURACOBRAR FC ON FC.CODVENTA = V.CODVENTA" +
                    "            WHERE V.CODCLIENTE = C.CODCLIENTE AND FC.SALDOCUOTA > 0) > 0", null);
        } else {
            cant = bd.rawQuery("SELECT COUNT(CODCLIENTE) FROM CLIENTES", null);
        }
        if (cant.moveToFirst()) {
            clientes.setText("CLIENTES: " + cant.getString(0));
        }
        cant.close();
        bd.close();
    }

    private void FiltrarClientes() {
        ListaSQlite = new ArrayList<>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        String nombre = buscli.getText().toString();
        // Wrapping the text in % matches it anywhere, so "PER" finds "PEREZ" in the name, surname
        // or number. An empty search matches every row whose columns are not all null.
        String patron = "%" + nombre + "%";

        // With coduso 2 the search keeps the open-balance condition of the listing.
        Cursor clien = bd.rawQuery("SELECT RTRIM(NUMCLIENTE), RTRIM(NOMBRE), RTRIM(APELLIDO) FROM CLIENTES C WHERE (NOMBRE LIKE ? " +
                "OR APELLIDO LIKE ? OR NUMCLIENTE LIKE ?)" + (coduso == 2 ? " AND (SELECT COUNT(V.CODVENTA) FROM VENTAS V JOIN FACTURACOBRAR FC ON FC.CODVENTA = V.CODVENTA" +
                "            WHERE V.CODCLIENTE = C.CODCLIENTE AND FC.SALDOCUOTA > 0) > 0" : ""), new String[]{patron, patron, patron});
        if (clien.moveToFirst()) {
            do {
                ListaSQlite.add(clien.getString(0) + "  |  " + clien.getString(1) + " " + clien.getString(2));
            } while (clien.moveToNext());
        }
        // The new adapter holds only the SQL matches, so later typing narrows this smaller list
        // instead of the full one.
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewClientes.setAdapter(mCustomAdapter);

        clien.close();
        bd.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

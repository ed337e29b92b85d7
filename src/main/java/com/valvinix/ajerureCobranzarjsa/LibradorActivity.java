/*
 * Shows every LIBRADOR row as a "number  |  description" line and narrows the list in two ways.
 * While the user types, the adapter's filter works on the rows in memory; on Enter, a fresh prefix
 * query runs against the database. The tapped row's number is then passed on. The int extra
 * "coduso" decides how: 1 opens TipoFormaCobroDetalle with the number, and any other value returns
 * the number to the caller as "datos" and closes.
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

public class LibradorActivity extends AppCompatActivity{

    EditText buslib;
    ListView ListViewLibrador;
    ArrayList<String> ListaSQlite;
    TextView libradores;
    /**
     * Read once in onCreate. Bundle.getInt yields 0 when the key is absent, which selects the
     * return-to-caller path, but the caller must still supply an extras bundle.
     */
    int coduso;
    String numlibE;


    private CustomAdapter mCustomAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_librador);
        coduso =  getIntent().getExtras().getInt("coduso");
        ListViewLibrador =findViewById(R.id.ListViewLibrador);
        buslib = findViewById(R.id.buslib);
        libradores = findViewById(R.id.productos);
        // The rows must be loaded first, because the adapter on the next line is built from
        // ListaSQlite.
        ConsultarLibrador();
        mCustomAdapter = new CustomAdapter(LibradorActivity.this, ListaSQlite);
        ListViewLibrador.setAdapter(mCustomAdapter);

        buslib.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mCustomAdapter is read on every keystroke, so after FiltrarLibradores swaps in a
                // new adapter, typing filters the narrowed rows.
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buslib.requestFocus();


        buslib.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter runs the query. Returning true consumes it so
                // the field gets no newline, while every other key falls through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    FiltrarLibradores();
                    return true;
                }
                return false;
            }
        });

        ListViewLibrador.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                String linea = (String) ListViewLibrador.getItemAtPosition(position);
                int prod = linea.indexOf('|');
                // Takes the text before the first '|' and strips every space, so "A7  |  CENTRAL"
                // gives "A7". Both loaders put the separator into each row they build.
                numlibE = linea.substring(0, prod).replace(" ", "");
                PasarDatos();
            }
        });



    }

    private void PasarDatos() {
        if (coduso == 1){
            Intent i = new Intent(this,TipoFormaCobroDetalle.class);
            i.putExtra("codbarraE", numlibE);
            startActivityForResult(i, 1);
        }else{


            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos",numlibE);
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    private void ConsultarLibrador() {
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        Cursor librador = bd.rawQuery("SELECT RTRIM(NUMLIBRADOR), RTRIM(DESLIBRADOR), CODLIBRADOR FROM LIBRADOR ", null);
        if (librador.moveToFirst()) {
            do {
                ListaSQlite.add(librador.getString(0) +
                        "  |  " +
                        librador.getString(1));


            } while (librador.moveToNext());
        }
        librador.close();
        bd.close();
    }

    private void FiltrarLibradores() {
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();

        String nombre = buslib.getText().toString();
        // The same typed text is a prefix for both columns, so "AB" becomes "AB%" for the
        // description and the number. An empty field matches every row.
        Cursor librador = bd.rawQuery("SELECT RTRIM(NUMLIBRADOR), RTRIM(DESLIBRADOR) FROM LIBRADOR WHERE DESLIBRADOR LIKE ? OR NUMLIBRADOR LIKE ? ORDER BY NUMLIBRADOR", new String[]{nombre + "%", nombre + "%"});
        if (librador.moveToFirst()) {
            do {
                ListaSQlite.add(librador.getString(0) +
                        "  |  " +
                        librador.getString(1));


            } while (librador.moveToNext());
        }
        // A new adapter replaces the old one, so any in-memory filter from typing is dropped and
        // the list shows exactly the query result.
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewLibrador.setAdapter(mCustomAdapter);
        librador.close();
        bd.close();
    }

}

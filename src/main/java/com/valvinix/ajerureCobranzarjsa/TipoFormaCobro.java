/*
 * Lists the payment forms in the local TIPOFORMACOBRO table as "number  |  description" rows and
 * acts on the row the user taps. Typing filters the current adapter. Enter runs
 * FiltrarFormasCobro, which queries again and swaps in a new adapter. A tap cuts the number out of
 * the row into numforcobE. PasarDatos then opens TipoFormaCobroDetalle when coduso is 1, and
 * otherwise returns the number to the caller. The view ids are the same names the product screen
 * uses, looked up in this screen's own layout.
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

public class TipoFormaCobro extends AppCompatActivity {
    TextView formascobro;
    String numforcobE;
    ListView ListViewFormasCobro;
    EditText busforcob;
    ArrayList<String> ListaSQlite;
    int coduso;
    private CustomAdapter mCustomAdapter;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tipoformacobros);

        // The caller must pass extras, or getExtras() returns null. A missing "coduso" key reads
        // as 0, which puts the screen in return mode.
        coduso = getIntent().getExtras().getInt("coduso");

        ListViewFormasCobro = findViewById(R.id.ListViewProductos);
        busforcob = findViewById(R.id.buscli);
        formascobro = findViewById(R.id.productos);

        ConsultarFormasCobro();

        // Must follow ConsultarFormasCobro, which creates ListaSQlite.
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewFormasCobro.setAdapter(mCustomAdapter);

        busforcob.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every change in the field filters whichever adapter is currently set, including
                // one installed by an Enter search.
                mCustomAdapter.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        busforcob.requestFocus();

        busforcob.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one Enter runs a single search. Returning true
                // keeps the Enter out of the EditText.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                            // Enter searches TIPOFORMACOBRO and replaces the list with the results.
                            FiltrarFormasCobro();
                            return true;
                        default:
                            break;
                    }
                }
                // Other keys are left for the EditText to handle as typing.
                return false;
            }
        });

        ListViewFormasCobro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is "code  |  description"; keep the code part
                String linea = (String) ListViewFormasCobro.getItemAtPosition(position);
                // For "3  |  TARJETA", indexOf gives 3 and substring(0,3) gives "3  ". Removing
                // the spaces leaves "3".
                int prod = linea.indexOf("|");
                numforcobE = linea.substring(0,prod).replace(" ","");
                PasarDatos();

            }
        });

    }

    /**
     * Sends numforcobE onward in one of two ways, depending on coduso.
     */
    private void PasarDatos() {
        if (coduso == 1)
        {
            Intent i = new Intent(this, TipoFormaCobroDetalle.class);
            // The number travels under the key "codbarraE", so the detail screen must read that
            // key.
            i.putExtra("codbarraE",numforcobE);
            startActivityForResult(i,1);
        }
        else {
            // Returns the number under "datos" with RESULT_OK and closes this screen.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos",numforcobE);
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    private void ConsultarFormasCobro() {

        ListaSQlite = new ArrayList<String>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();

        // Reads every row, with no stock condition and no ordering, trimming trailing padding from
        // both columns.
        Cursor forma = bd.rawQuery("SELECT RTRIM(NUMFORCOBRO), RTRIM(DESFORCOBRO) FROM TIPOFORMACOBRO ", null);

        if (forma.moveToFirst()) {
            do {
                ListaSQlite.add(forma.getString(0) + "  |  " + forma.getString(1));
            } while (forma.moveToNext());
        }
        forma.close();
        // The rows are already copied into ListaSQlite, so the cursor and database can be closed
        // here.
        bd.close();

    }

    private void FiltrarFormasCobro() {

        // Replaces the list the field refers to. The adapter built in onCreate keeps whatever it
        // was given there.
        ListaSQlite = new ArrayList<String>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();

        // For example, "1" matches numbers 1, 10 and 11 as well as any description starting with
        // "1". A % or _ in the text acts as a wildcard.
        String nombre = busforcob.getText().toString();

        // Prefix match on description or code with the same text bound twice; an empty field
        // matches every row.
        Cursor forma = bd.rawQuery("SELECT RTRIM(NUMFORCOBRO), RTRIM(DESFORCOBRO) FROM TIPOFORMACOBRO WHERE DESFORCOBRO LIKE ? || '%' OR NUMFORCOBRO LIKE ? || '%' ORDER BY NUMFORCOBRO", new String[]{nombre, nombre});

        if (forma.moveToFirst()) {
            do {
                ListaSQlite.add(forma.getString(0) +"  |  "+ forma.getString(1));
            } while (forma.moveToNext());
        }

        // The typing filter works on the list shown, so it gets the results too.
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewFormasCobro.setAdapter(mCustomAdapter);
        // The cursor and database are closed after the adapter is set, because the rows are
        // already plain strings by then.
        forma.close();
        bd.close();

    }

}

/*
 * Lists the MONEDA rows of company 1 as "number  |  description" lines and narrows them through
 * the adapter's filter as the user types. Unless the "coduso" extra is 1, a tap returns that row's
 * number to the caller as "datos" and closes the screen.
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

public class MonedaActivity extends AppCompatActivity{

        EditText busmon;
        ListView ListViewMonedas;
        ArrayList<String> ListaSQlite;
        TextView monedas;
        int coduso;
    String nummonE;


        private CustomAdapter mCustomAdapter;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_monedas);
            // The caller must pass an extras bundle. A missing "coduso" reads as 0, which enables
            // returning a selection.
            coduso =  getIntent().getExtras().getInt("coduso");
            ListViewMonedas =findViewById(R.id.ListViewMonedas);
            busmon = findViewById(R.id.busmon);
            monedas = findViewById(R.id.monedas);
            ConsultarMonedas();
            mCustomAdapter = new CustomAdapter(MonedaActivity.this, ListaSQlite);
            ListViewMonedas.setAdapter(mCustomAdapter);

            busmon.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering is left entirely to the adapter built from ListaSQlite, and the
                    // database is not queried again.
                    mCustomAdapter.getFilter().filter(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            busmon.requestFocus();


            busmon.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter on key-down is consumed so the search field gets no newline. It
                    // triggers no query here.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        return true;
                    }
                    return false;
                }
            });

            ListViewMonedas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    String linea = (String) ListViewMonedas.getItemAtPosition(position);
                    int prod = linea.indexOf('|');
                    // Keeps the text before the first '|' with all spaces removed, so "02  |
                    // DOLAR" becomes "02". Every loaded row contains the separator.
                    nummonE = linea.substring(0, prod).replace(" ", "");
                    PasarDatos();
                }
            });



        }

    private void PasarDatos() {
        // With coduso 1, a tap does nothing and the activity stays open.
        if (coduso != 1){

            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos",nummonE);
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }

    private void ConsultarMonedas() {
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // The query is fixed to company 1. RTRIM drops trailing padding so the number taken back
        // out of the row text has no trailing blanks.
        Cursor mon = bd.rawQuery("SELECT RTRIM(NUMMONEDA), RTRIM(DESMONEDA) FROM MONEDA WHERE CODEMPRESA = 1", null);
        if (mon.moveToFirst()) {
            do {
                ListaSQlite.add(mon.getString(0)+
                        "  |  " +
                        mon.getString(1));
            } while (mon.moveToNext());
        }
        mon.close();
        bd.close();
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Shows a searchable list of card types read from the local SQLite table TIPOTARJETA and, when a
 * row is tapped, returns that row's card number to the calling activity. onCreate loads every row
 * once through ConsultarTarjetas, gives the resulting strings to CustomAdapter, and links the
 * search box to the adapter's filter. A tap parses the number out of the displayed line, and
 * PasarDatos sends it back unless the launcher passed coduso 1.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.app.Activity;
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

public class TipoTarjetaActivity extends AppCompatActivity {
    EditText bustar;
    TextView tarjetas;
    ListView ListViewTarjeta;
    ArrayList<String> ListaSQlite;
    private CustomAdapter mCustomAdapter;
    String codtarjeta,numtarE;
    int coduso;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipo_tarjeta);
        // getExtras() needs the starting intent to carry extras, and the "coduso" value decides
        // whether a tap returns a result.
        coduso = getIntent().getExtras().getInt("coduso");
        ListViewTarjeta = findViewById(R.id.ListViewTarjeta);
        bustar = findViewById(R.id.bustar);
        tarjetas = findViewById(R.id.tarjeta);
        // Must run before the adapter is built, because it creates ListaSQlite.
        ConsultarTarjetas();
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewTarjeta.setAdapter(mCustomAdapter);
        bustar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change refilters the list against the whole current text of the search
                // box.
                mCustomAdapter.getFilter().filter(charSequence);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        bustar.requestFocus();
        bustar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is consumed, so pressing Enter in the search box does
                // nothing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });
        ListViewTarjeta.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                String linea = (String)ListViewTarjeta.getItemAtPosition(position);
                int prod = linea.indexOf('|');
                // The number is the text before the first '|' with all spaces removed, so "VISA  |
                // CREDITO" gives prod 6 and numtarE "VISA".
                numtarE  = linea.substring(0,prod).replace(" ","");
                PasarDatos();
            }
        });
    }
    private void PasarDatos(){
        // With coduso 1 a tap does nothing and the activity stays open.
        if(coduso != 1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numtarE);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    private void ConsultarTarjetas(){
        ListaSQlite = new ArrayList<>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // RTRIM drops trailing padding from the number and the description.
        Cursor tar = bd.rawQuery("SELECT CODTARJETA, RTRIM(NUMTIPOTARJE), RTRIM(DESTARJETA) FROM TIPOTARJETA",null);
        if (tar.moveToFirst()) {
            do {
                // This "number  |  description" layout is what onItemClick splits on '|'.
                ListaSQlite.add(tar.getString(1) + "  |  " + tar.getString(2));
                codtarjeta = (tar.getString(0));
            } while(tar.moveToNext());
        }
        tar.close();
        bd.close();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Shows every collector from COBRADOR as "number  |  name" and lets the user pick one in three
 * ways: tapping a list row, choosing an autocomplete suggestion, or pressing Enter to re-query by
 * substring. ConsultarCobradores fills ListaSQlite before the shared adapter is built, so the list
 * and the autocomplete field start from the same rows. Each pick path cuts out the number before
 * the first '|' and hands it to PasarDatos, which acts on the coduso extra.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class CobradoresActivity extends AppCompatActivity {

    ListView ListViewCobradores;
    EditText buscob;
    ArrayList<String> ListaSQlite;
    ArrayAdapter adapter;
    String numcobE;
    int coduso;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobradores);

        Bundle extra = getIntent().getExtras();
        coduso = extra.getInt("coduso");

        ListViewCobradores = findViewById(R.id.ListViewCobradores);
        buscob = findViewById(R.id.buscob);
        // Must run before the adapter is built, because it creates the ListaSQlite instance that
        // the adapter wraps.
        ConsultarCobradores();
        adapter = new ArrayAdapter(this,android.R.layout.select_dialog_item, ListaSQlite );
        ListViewCobradores.setAdapter(adapter);

        buscob.requestFocus();
        buscob.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter puts a fresh, filtered list into the ListView, while the autocomplete
                    // field keeps the adapter created above.
                    FiltrarCobradores();

                    return true;}
                return false;
            }
        });

        // This is the same view as buscob, so the Enter listener and the suggestions act on one
        // field; because the adapter is shared, suggestion filtering also narrows what the list
        // shows.
        final AutoCompleteTextView actv = findViewById(R.id.buscob);
        actv.setThreshold(1); // will start working from first character
        actv.setAdapter(adapter);

        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                String prod = actv.getText().toString();
                int n = prod.indexOf('|');

                // After a suggestion is chosen the field holds the whole row text, e.g. "12  |
                // ANA": the '|' is at index 4, substring gives "12  ", and removing spaces leaves
                // "12".
                numcobE = actv.getText().toString().substring(0, n).replace(" ", "");
                PasarDatos();
                actv.setText("");
            }
        });

        actv.setOnDismissListener(new AutoCompleteTextView.OnDismissListener(){
            @Override
            public void onDismiss() {
                actv.setText("");
            }
        });

        ListViewCobradores.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // Reads the tapped row from the list, which typing may have filtered.
                String linea = (String) ListViewCobradores.getItemAtPosition(pos);
                // Rows are always built with the "  |  " separator, so the loop stops at the first
                // '|' and the spaces before it are stripped.
                for (int n = 0; n < linea.length(); n++) {
                    if (linea.charAt(n) == '|') {
                        numcobE = linea.substring(0,n).replace(" ", "");
                        break;
                    }
                }
                PasarDatos();
            }
        });
    }


    /**
     * With coduso 1 it starts CobradoresDetalle with the number under key "numcodE". Otherwise it
     * sets RESULT_OK with the number under "datos" and closes this screen.
     */
    private void PasarDatos() {
        if (coduso==1) {
            Intent i = new Intent(this,CobradoresDetalle.class);
            i.putExtra("numcodE", numcobE );

            startActivity(i);
        }else{
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numcobE);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    private void ConsultarCobradores(){

        ListaSQlite = new ArrayList<>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();

        // RTRIM drops trailing padding from both columns, so the extracted number has no stray
        // spaces; an empty table leaves the list empty.
        Cursor cobrador = bd.rawQuery("SELECT RTRIM(NUMCOBRADOR), RTRIM(DESCOBRADOR) FROM COBRADOR",null);
        if(cobrador.moveToFirst()){
            do{
                ListaSQlite.add(cobrador.getString(0)+"  |  "+ cobrador.getString(1));
            }while(cobrador.moveToNext());
        }

        cobrador.close();
        bd.close();
    }

    private void FiltrarCobradores(){

        ListaSQlite = new ArrayList<>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String nombre=buscob.getText().toString();

        // Both columns are matched as %text% through bound arguments, so "AN" matches any name or
        // number containing it. An empty field matches every row.
        Cursor cobra = bd.rawQuery("SELECT RTRIM(NUMCOBRADOR), RTRIM(DESCOBRADOR) FROM COBRADOR "+
                "WHERE DESCOBRADOR LIKE ? OR NUMCOBRADOR LIKE ?",
                new String[]{"%" + nombre + "%", "%" + nombre + "%"});
        if(cobra.moveToFirst()){
            do{
                String n=cobra.getString(0);
                ListaSQlite.add(n+"  |  "+cobra.getString(1));

            }while(cobra.moveToNext());
        }
        // A new adapter is needed because ListaSQlite now refers to a list the old adapter does
        // not hold.
        adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,ListaSQlite);
        ListViewCobradores.setAdapter(adapter);
        cobra.close();
        bd.close();
    }
}

/*
 * Lists every voucher type from TIPOCOMPROBANTE as "number  |  description" and passes each
 * keystroke to CustomAdapter's filter. When opened with a coduso other than 1, a tap returns the
 * type's number to the caller as the result. With coduso 1 a tap still extracts the number, but
 * PasarDatos does nothing, so the screen only displays the list.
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

public class ComprobanteActivity extends AppCompatActivity {

    ListView ListViewCompro;
    EditText buscompro;
    ArrayList<String> ListaSQlite;
    String numcomE;
    int coduso;
    TextView comprob;
    private CustomAdapter mCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprobantes);
        Bundle extra = getIntent().getExtras();
        coduso = extra.getInt("coduso");

        ListViewCompro = findViewById(R.id.ListViewCompro);
        buscompro = findViewById(R.id.buscompro);
        comprob = findViewById(R.id.comprob);
        // Fills ListaSQlite before CustomAdapter is constructed with it.
        ConsultarComprobante();
        mCustomAdapter = new CustomAdapter(this, ListaSQlite);
        ListViewCompro.setAdapter(mCustomAdapter);
        buscompro.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every text change, so the list follows the typed text without
                // pressing Enter.
                mCustomAdapter.getFilter().filter(s);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        buscompro.requestFocus();

        buscompro.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed here and goes no further; filtering has already happened as
                // the text changed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });

        ListViewCompro.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

                // Reads the row through the ListView's adapter, so the position refers to the rows
                // currently displayed. For example, "07  |  X" has '|' at index 4 and yields "07".
                String linea=(String) ListViewCompro.getItemAtPosition(pos);
                int n=linea.indexOf('|');
                numcomE=linea.substring(0,n).replace(" ", "");
                PasarDatos();
            }
        });
    }

    private void PasarDatos() {
        if (coduso!=1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numcomE);
            setResult(RESULT_OK, returnIntent);
            finish();
        } }

    private void ConsultarComprobante() {
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // RTRIM removes trailing padding so the extracted number carries no spaces.
        Cursor com1 = bd.rawQuery("SELECT RTRIM(NUMTIPOCOMPRO), RTRIM(DESCOMPROBANTE)"
                +" FROM TIPOCOMPROBANTE", null);
        if (com1.moveToFirst()) {
            do {
                ListaSQlite.add(com1.getString(0) + "  |  " + com1.getString(1));
            } while (com1.moveToNext());
        }
        com1.close();
        bd.close();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
}

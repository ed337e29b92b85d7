/*
 * Lists the banks stored in the local BANCO table as "number  |  description" rows and narrows the
 * list as the user types into the search field. Tapping a row cuts the bank number out of the row
 * text; unless the launching intent's "coduso" extra is 1, it returns that number as the "datos"
 * result and closes the screen. ConsultarBancos has to fill ListaSQlite before the adapter is
 * built, because the adapter is created from that list.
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

public class BancoActivity extends AppCompatActivity {
    TextView bancos;
    ArrayList<String> ListaSQlite;
    EditText busbank;
    ListView ListViewBancos;
    String numbanE;
    String codbanco;
    /**
     * Read once in onCreate; a missing "coduso" key gives 0, which counts as return mode, and an
     * intent with no extras at all throws.
     */
    int coduso;

    private CustomAdapter mCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bancos);

        coduso = getIntent().getExtras().getInt("coduso");

        ListViewBancos = findViewById(R.id.ListViewBancos);
        busbank = findViewById(R.id.busbank);
        bancos = findViewById(R.id.bancos);

        // This creates ListaSQlite; if it ran after the adapter was built, the adapter would get a
        // null list.
        ConsultarBancos();
        mCustomAdapter = new CustomAdapter(BancoActivity.this, ListaSQlite);
        ListViewBancos.setAdapter(mCustomAdapter);

        busbank.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        busbank.requestFocus();
        busbank.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Consume the key without further action
                    return true;
                }
                return false;
            }
        });

        ListViewBancos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                String linea = (String) ListViewBancos.getItemAtPosition(pos);
                // Every row holds the "  |  " separator, so the number is the text before the
                // first '|'. For example, "0123  |  BANCO X" gives index 6, then "0123  ", then
                // "0123". Spaces inside the number are removed too.
                int prod = linea.indexOf('|');
                numbanE = linea.substring(0, prod).replace(" ", "");
                PasarDatos();
            }
        });

    }

    private void PasarDatos() {
        // With coduso 1 a tap leaves the screen open and sends nothing back.
        if (coduso != 1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numbanE);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    private void ConsultarBancos() {
        ListaSQlite = new ArrayList<>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Column 1 is the right-trimmed number and column 2 the description, so trailing padding
        // never reaches the row text.
        Cursor bank = bd.rawQuery("SELECT CODBANCO, RTRIM(NUMBANCO), RTRIM(DESBANCO) FROM BANCO", null);
        if (bank.moveToFirst()) {
            do {
                ListaSQlite.add(bank.getString(1) + "  |  " + bank.getString(2));
                codbanco = bank.getString(0);
            } while (bank.moveToNext());
        }
        bank.close();
        bd.close();
    }

    /**
     * Only delegates, so leaving this way reports the default RESULT_CANCELED with no "datos".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

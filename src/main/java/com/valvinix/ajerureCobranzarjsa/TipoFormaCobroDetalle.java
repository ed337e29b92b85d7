/*
 * Collects the details of one payment entry for a collection (cash, cheque, card, credit note,
 * transfer, withholding or another kind) and hands it back to the activity that started it.
 * onCreate reads the payment kind, currency and outstanding amount from the launching intent,
 * wires key and click listeners, and calls ConsultarFormaCobroDet to relabel six generic input
 * fields for that kind. The lookups against the local SQLite tables, or the picker activities they
 * open through onActivityResult, leave codes in the shared fields codbankE and codLib. AceptarFC
 * reads those codes, validates the form and builds one string list, which PasarDatos returns as
 * the "detalle" extra before finishing.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The form's meaning lives in state shared across callbacks: what each codigo field holds depends
 * on numforcobro, and codbankE and codLib must be set by a lookup before AceptarFC reads them.
 */
public class TipoFormaCobroDetalle extends AppCompatActivity {
    /**
     * deslibrador shows the looked-up drawer description, and verificar shows the outstanding
     * amount with its sign flipped for display.
     */
    private TextView titulo, texto1, texto2, texto3, texto4, texto5, texto6, deslibrador, verificar;
    /**
     * Generic inputs whose role depends on the payment kind; for a cheque, codigo1 is the drawer,
     * codigo2 the bank, codigo3 the number, codigo4 the due date, codigo5 the currency and codigo6
     * the amount.
     */
    public EditText codigo2, codigo6, codigo1, codigo3, codigo5, codigo4;
    private ImageButton btnBuscarLib;
    /**
     * Most of these come from the intent extras. codbankE receives a bank code from ConsultarBanco
     * or a card type code from ConsultarTT. codLib receives a drawer code from ConsultarLibrador.
     */
    String desmoneda, codbarraE, codforcobro, desforcobro,codmoneda,faltacobro,numforcobro, codbankE,codLib,librador;
    /**
     * One list per entry kind. Only the list that matches numforcobro is filled, and it is
     * returned through PasarDatos.
     */
    ArrayList<String> cheque,efe,tarjeta,def,nota;
    /**
     * Rows of cheques already entered, with fields separated by '|'. AceptarFC uses them to reject
     * a repeated bank and cheque number pair.
     */
    ArrayList<String> controlche;
    /**
     * Starts at the current date. onDateSet overwrites it, so the next time the picker opens it
     * starts from the last chosen date.
     */
    Calendar calendario = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipoformacobros_detalle);
        cheque= new ArrayList<String>();
        efe= new ArrayList<String>();
        tarjeta= new ArrayList<String>();
        def= new ArrayList<String>();
        nota= new ArrayList<String>();
        controlche= new ArrayList<String>();
        // The launching intent must carry these extras. codforcobro, numforcobro, codmoneda and
        // faltacobro are dereferenced later without null checks.
        Bundle bundle = this.getIntent().getExtras();
        codbarraE = bundle.getString("codbarraE");
        codforcobro = bundle.getString("codforcobro");
        numforcobro = bundle.getString("numforcobro");
        desforcobro = bundle.getString("desforcobro");
        codmoneda = bundle.getString("moneda");
        faltacobro = bundle.getString("faltacobro");
        librador = bundle.getString("librador");

        // Replaces the empty list created above. It is null when the extra is absent, and
        // AceptarFC tests for that.
        controlche = bundle.getStringArrayList("controlche");

        titulo = findViewById(R.id.titulo);
        codigo1 =  findViewById(R.id.codigo1);
        codigo2 =  findViewById(R.id.codigo2);
        codigo3 =  findViewById(R.id.codigo3);
        codigo4 =  findViewById(R.id.codigo4);
        codigo5 =  findViewById(R.id.codigo5);
        codigo6 = findViewById(R.id.codigo6);
        texto1 = findViewById(R.id.texto1);
        texto2 = findViewById(R.id.texto2);
        texto3 = findViewById(R.id.texto3);
        texto4 = findViewById(R.id.texto4);
        texto5 = findViewById(R.id.texto5);
        texto6 = findViewById(R.id.texto6);
        deslibrador = findViewById(R.id.textView34);
        verificar = findViewById(R.id.importevrf);
        btnBuscarLib = findViewById(R.id.btnBuscarLib);

        // Enter in the first field resolves a typed code: a card type when codforcobro is "3", a
        // drawer when it is "2". Enter is consumed for every kind, so it never moves focus or
        // inserts a newline here.
        codigo1.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (codforcobro.equals("3")) {
                        ConsultarTT();
                    } else if (codforcobro.equals("2")) {
                        ConsultarLibrador();
                    }
                    return true;
                }
                return false;
            }
        });

        // Enter in the second field resolves a bank code for kinds "2" and "8". For any other kind
        // it is swallowed without action.
        codigo2.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (codforcobro.equals("2") || codforcobro.equals("8")) {
                        ConsultarBanco(codigo2);
                    }
                    return true;
                }
                return false;
            }
        });

        // For a cheque, Enter after the cheque number skips the date field and jumps straight to
        // the amount.
        codigo3.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (codforcobro.equals("2")) {
                        codigo6.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        // Runs after the views are bound, so it can relabel them. The prefilled amount is set
        // before the number watchers below are attached.
        ConsultarFormaCobroDet();

        // Shows the outstanding amount negated. For currency "1", dots are dropped before parsing,
        // so "1.500" parses as 1500, which is above zero and is shown as "-1.500". For other
        // currencies, commas are dropped instead. A value of zero or below, such as "-1.500", is
        // shown unchanged. A non-numeric faltacobro throws here.
        if (codmoneda.equals("1")){
            if (Double.parseDouble(faltacobro.replace(".","")) > 0 ){
                verificar.setText("-"+faltacobro);
            }else{
                verificar.setText(faltacobro);
            }
        }else{
            if (Double.parseDouble(faltacobro.replace(",","")) > 0 ){
                verificar.setText("-"+faltacobro);
            }else{
                verificar.setText(faltacobro);
            }
        }

        // Only kinds "2" and "8" open the date picker. For other kinds, tapping the field does
        // nothing extra.
        codigo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codforcobro.equals("2") || codforcobro.equals("8")) {
                    new DatePickerDialog(TipoFormaCobroDetalle.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, date, calendario.get(Calendar.YEAR),
                            calendario.get(Calendar.MONTH), calendario.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        // Only currency "1" gets a NumberTextWatcher, and it is attached to whichever field holds
        // the amount for that kind. A cheque ("2") also gets its due date prefilled with today in
        // dd-MM-yyyy form.
        if (codmoneda.equals("1")) {
            if (codforcobro.equals("1")) {
                codigo2.addTextChangedListener(new NumberTextWatcher(codigo2));
            } else if (codforcobro.equals("2")) {
                codigo6.addTextChangedListener(new NumberTextWatcher(codigo6));
                String mDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                codigo4.setText(mDate);
            } else if (codforcobro.equals("3")) {
                codigo4.addTextChangedListener(new NumberTextWatcher(codigo4));
            } else if (codforcobro.equals("5")) {
                codigo4.addTextChangedListener(new NumberTextWatcher(codigo4));
            } else if (codforcobro.equals("8")) {
                codigo6.addTextChangedListener(new NumberTextWatcher(codigo6));
            } else {
                codigo2.addTextChangedListener(new NumberTextWatcher(codigo2));
            }
        }
    }

    /**
     * Stores the chosen day in calendario before writing it out, so the date the picker reopens on
     * and the date shown always agree.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendario.set(Calendar.YEAR, year);
            calendario.set(Calendar.MONTH, month);
            calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            actualizarInput();
        }
    };

    /**
     * Writes the date as dd-MM-yyyy. That is the positional layout validarFecha expects, with the
     * day at characters 0-1, the month at 3-4 and the year from 6 on. Locale.US keeps the digits
     * ASCII.
     */
    private void actualizarInput() {
        String formatoFecha = "dd-MM-yyyy";

        SimpleDateFormat sdf = new SimpleDateFormat(formatoFecha, Locale.US);

        codigo4.setText(sdf.format(calendario.getTime()));

    }

    /**
     * Request codes map to the pickers: 1 is the bank, 2 the card type and 3 the drawer. Each puts
     * the returned "datos" code into its field and reruns the lookup, which replaces the code with
     * a description and stores the code in a field. A cancelled picker leaves everything
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result=data.getStringExtra("datos");
            if (codforcobro.equals("2")){
                codigo2.setText(result);
                ConsultarBanco(codigo2);
            }
            if (codforcobro.equals("8")){
                codigo2.setText(result);
                ConsultarBanco(codigo2);
            }
        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            String result=data.getStringExtra("datos");
            codigo1.setText(result);
            ConsultarTT();
        }
        if (requestCode == 3 && resultCode == android.app.Activity.RESULT_OK) {
            String result = data.getStringExtra("datos");
            codigo1.setText(result);
            ConsultarLibrador();
        }
    }
    /**
     * Sets the title, loads the currency description into desmoneda, then lays out the form for
     * numforcobro.
     */
    private void ConsultarFormaCobroDet() {
        titulo.setText("FORMA DE COBRO: " + desforcobro );
        codigo1.requestFocus();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // When no currency row matches, desmoneda keeps its previous value, which is null on the
        // first call.
        Cursor mon = bd.rawQuery("SELECT RTRIM(DESMONEDA) FROM MONEDA WHERE CODMONEDA = "+ codmoneda, null);
        if (mon.moveToNext()) {
            desmoneda=mon.getString(0);
        }
        mon.close();
        bd.close();
        admin.close();
        // Spaces are removed so that a padded code such as "TR  " still matches its case.
        // AceptarFC compares numforcobro without this stripping.
        String cobro= numforcobro.replace(" ", "");

        // Each case relabels texto1-texto6 and hides the fields it does not use. The amount field
        // is prefilled with faltacobro minus its sign, so "-1.500" becomes "1.500". The text is
        // fully selected so that typing replaces it.
        switch(cobro){
            case "EFE" :
                texto1.setText("Moneda: ");
                texto2.setText("Importe: ");
                texto3.setVisibility(View.INVISIBLE);
                texto4.setVisibility(View.INVISIBLE);
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo1.setText(desmoneda);
                codigo3.setVisibility(View.INVISIBLE);
                codigo4.setVisibility(View.INVISIBLE);
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.GONE);
                codigo2.requestFocus();
                codigo2.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo2.setText(faltacobro.replace("-",""));
                codigo2.setSelection(0, codigo2.length());
                // The key listener set last decides which characters are accepted: digits and a
                // decimal point, with no sign.
                codigo2.setKeyListener(DigitsKeyListener.getInstance(false, true));
                break;
            // The drawer defaults to the "librador" extra and the currency is fixed to its
            // description. The lookup button and the drawer description label become visible, and
            // typing starts at the bank field.
            case "CHE" :
                texto1.setText("Librador: ");
                texto2.setText("Banco: ");
                texto3.setText("Cheque Nº: ");
                texto4.setText("Vencimiento: ");
                texto5.setText("Moneda: ");
                texto6.setText("Importe: ");
                codigo1.setText(librador);
                codigo5.setText(desmoneda);
                codigo2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo3.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setInputType(InputType.TYPE_CLASS_DATETIME);
                codigo6.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo6.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo6.setText(faltacobro.replace("-",""));
                codigo6.setSelection(0, codigo6.length());
                codigo2.requestFocus();
                btnBuscarLib.setVisibility(View.VISIBLE);
                deslibrador.setVisibility(View.VISIBLE);
                break;
            // The card type is typed in the first field and resolved with Enter or on accept. The
            // amount goes in the fourth field.
            case "TAR" :
                texto1.setText("Tipo Tarjeta: ");
                texto2.setText("Numero: ");
                texto3.setText("Moneda: ");
                texto4.setText("Importe: ");
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo3.setText(desmoneda);
                codigo1.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo2.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setText(faltacobro.replace("-",""));
                codigo4.setSelection(0, codigo4.length());
                codigo4.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.INVISIBLE);
                break;
            // The document type is fixed text. The user enters only the document number and the
            // amount.
            case "NC" :
                texto1.setText("Comprobante: ");
                texto2.setText("Numero: ");
                texto3.setText("Moneda: ");
                texto4.setText("Importe: ");
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo1.setText("NOTA DE CREDITO");
                codigo3.setText(desmoneda);
                codigo4.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setText(faltacobro.replace("-",""));
                codigo4.setSelection(0, codigo4.length());
                codigo4.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.INVISIBLE);
                break;
            // Here the amount field takes free text with no digit key listener. The bank and
            // account number are typed as plain text, not looked up. No field requests focus, so
            // focus stays on codigo1.
            case "TR" :
                texto1.setText("Moneda: ");
                texto2.setText("Importe: ");
                texto3.setText("Observacion: ");
                texto4.setText("Banco: ");
                texto5.setText("Numero de Cuenta:");
                texto6.setVisibility(View.INVISIBLE);
                codigo1.setText(desmoneda);
                codigo2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo2.setText(faltacobro.replace("-",""));
                codigo2.setSelection(0, codigo2.length());
                codigo4.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo5.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo6.setVisibility(View.INVISIBLE);
                break;

            // Laid out the same way as the default case, with the third field labelled for a
            // withholding number.
            case "RET" :
                texto1.setText("Moneda: ");
                texto2.setText("Importe: ");
                texto3.setText("Nro. Retencion: ");
                texto4.setVisibility(View.INVISIBLE);
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo1.setText(desmoneda);
                codigo4.setVisibility(View.INVISIBLE);
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.GONE);
                codigo2.requestFocus();
                codigo2.setText(faltacobro.replace("-",""));
                codigo2.setSelection(0, codigo2.length());
                codigo2.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo2.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo3.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            // Uses the same layout as CHE, and AceptarFC treats both alike.
            case "CHED" :
                texto1.setText("Librador: ");
                texto2.setText("Banco: ");
                texto3.setText("Cheque Nº: ");
                texto4.setText("Vencimiento: ");
                texto5.setText("Moneda: ");
                texto6.setText("Importe: ");
                codigo1.setText(librador);
                codigo5.setText(desmoneda);
                codigo2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo3.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setInputType(InputType.TYPE_CLASS_DATETIME);
                codigo6.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo6.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo6.setText(faltacobro.replace("-",""));
                codigo6.setSelection(0, codigo6.length());
                codigo2.requestFocus();
                btnBuscarLib.setVisibility(View.VISIBLE);
                deslibrador.setVisibility(View.VISIBLE);
                break;

            // Any other code gets a currency, an amount and an optional note. The note becomes "*"
            // when empty in AceptarFC.
            default :
                texto1.setText("Moneda: ");
                texto2.setText("Importe: ");
                texto3.setText("Observacion: ");
                texto4.setVisibility(View.INVISIBLE);
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo1.setText(desmoneda);
                codigo4.setVisibility(View.INVISIBLE);
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.GONE);
                codigo2.requestFocus();
                codigo2.setText(faltacobro.replace("-",""));
                codigo2.setSelection(0, codigo2.length());
                codigo2.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo2.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo3.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;

        }
    }

    /**
     * The blocks below test numforcobro exactly, and their conditions exclude one another, so at
     * most one list is built. A failed check shows a toast and returns nothing, leaving the
     * activity open.
     */
    public void AceptarFC(View v) {
        // Returns [codforcobro, numforcobro, currency description, amount]. For currency "1", both
        // separators are stripped, so "1.500" is sent as "1500".
        if (numforcobro.equals("EFE")){
            if (codigo1.getText().toString().equals("") || codigo2.getText().toString().equals("")) {
                Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
            } else {
                efe.add(codforcobro);
                efe.add(numforcobro);
                efe.add(codigo1.getText().toString());
                if (codmoneda.equals("1")){
                    efe.add(codigo2.getText().toString().replace(".","").replace(",",""));
                }else{
                    efe.add(codigo2.getText().toString());
                }
                PasarDatos(efe);
            }
        }

        // The date must be present and valid before anything else is checked, including the bank
        // lookup and the duplicate check.
        if ((numforcobro.equals("CHE")) || (numforcobro.equals("CHED"))) {
            if (codigo4.getText().toString().equals("")) {
                Toast.makeText(this, "Ingrese la fecha", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (!validarFecha(codigo4.getText().toString())) {
                    Toast.makeText(this, "Ingrese correctamente la fecha", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // codbankE stays null until a bank lookup succeeds, so the bank is looked up again
            // from codigo2 before the repeated-cheque and empty-field checks. If the lookup fails,
            // codigo2 is cleared and the empty-field check below stops the entry.
            if (codbankE == null || codbankE.equals("null")) {
                ConsultarBanco(codigo2);
            }
            // For each earlier row, the first three '|' separators are skipped. The fourth and
            // fifth fields are read as the bank code and the cheque number, each with its first
            // and last character dropped. For example, "a|b|c|x15x|x123x|" yields "15" and "123".
            if (controlche != null && controlche.size()>0) {
                String fila,bancochequesap = "",chequesap= "";
                int pos_che = 0;
                for (int i=0;i<controlche.size();i++){
                    fila = controlche.get(i);
                    for (int n = 0; n < fila.length(); n++) {
                        if (fila.charAt(n) == '|') {
                            pos_che = n + 1;
                            break;
                        }
                    }
                    for (int n = pos_che; n < fila.length(); n++) {
                        if (fila.charAt(n) == '|') {
                            pos_che = n + 1;
                            break;
                        }
                    }

                    for (int n = pos_che; n < fila.length(); n++) {
                        if (fila.charAt(n) == '|') {
                            pos_che = n + 1;
                            break;
                        }
                    }

                    for (int n = pos_che; n < fila.length(); n++) {
                        if (fila.charAt(n) == '|') {
                            bancochequesap = fila.substring(pos_che + 1, n - 1);
                            pos_che = n + 1;
                            break;
                        }
                    }

                    for (int n = pos_che; n < fila.length(); n++) {
                        if (fila.charAt(n) == '|') {
                            chequesap = fila.substring(pos_che + 1, n - 1);
                            pos_che = n + 1;
                            break;
                        }
                    }

                    // A row with the same bank code and cheque number as this entry blocks the
                    // entry. Only the first match is reported.
                    if (bancochequesap.equals(codbankE) && chequesap.equals(codigo3.getText().toString())){
                        Toast.makeText(getApplicationContext(), "Ya existe este nro de Cheque con el mismo Banco, Favor verificar", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            // The drawer field is not required, but the bank, number, date and amount are.
            if (codigo2.getText().toString().equals("") || codigo3.getText().toString().equals("") ||
                    codigo4.getText().toString().equals("") || codigo6.getText().toString().equals("")) {
                Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
            } else {
                // Order: [codforcobro, numforcobro, drawer name, bank code, cheque number, due
                // date, currency description, codLib, amount]. The drawer name comes from
                // deslibrador once a drawer was found. Otherwise it is the raw text in codigo1,
                // and codLib is then null.
                cheque.add(codforcobro);
                cheque.add(numforcobro);
                if (codLib != null){
                    cheque.add(deslibrador.getText().toString().trim());
                }else{
                    cheque.add(codigo1.getText().toString());
                }
                cheque.add(codbankE);
                cheque.add(codigo3.getText().toString());
                cheque.add(codigo4.getText().toString());
                cheque.add(codigo5.getText().toString());
                cheque.add(codLib);
                if (codmoneda.equals("1")){
                    cheque.add(codigo6.getText().toString().replace(".","").replace(",",""));
                }else{
                    cheque.add(codigo6.getText().toString());
                }
                PasarDatos(cheque);
            }
        }

        // Returns [codforcobro, numforcobro, card type code, card number, currency description,
        // amount].
        if (numforcobro.equals("TAR")) {
            // A card type typed without Enter is looked up here, as the bank is for a cheque.
            if (codbankE == null || codbankE.equals("null")) {
                ConsultarTT();
            }
            // A failed card type lookup clears codigo1, so this check stops the entry rather than
            // sending a null code.
            if (codigo1.getText().toString().equals("") || codigo2.getText().toString().equals("") ||
                    codigo4.getText().toString().equals("")) {
                Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
            } else {
                tarjeta.add(codforcobro);
                tarjeta.add(numforcobro);
                tarjeta.add(codbankE);
                tarjeta.add(codigo2.getText().toString());
                tarjeta.add(codigo3.getText().toString());
                if (codmoneda.equals("1")){
                    tarjeta.add(codigo4.getText().toString().replace(".","").replace(",",""));
                }else{
                    tarjeta.add(codigo4.getText().toString());
                }
                PasarDatos(tarjeta);
            }

        }

        // Returns [codforcobro, numforcobro, document type text, document number, currency
        // description, amount].
        if (numforcobro.equals("NC")) {
            if (codigo2.getText().toString().equals("") || codigo4.getText().toString().equals("")) {
                Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
            } else {
                nota.add(codforcobro);
                nota.add(numforcobro);
                nota.add(codigo1.getText().toString());
                nota.add(codigo2.getText().toString());
                nota.add(codigo3.getText().toString());
                if (codmoneda.equals("1")){
                    nota.add(codigo4.getText().toString().replace(".","").replace(",",""));
                }else{
                    nota.add(codigo4.getText().toString());
                }
                PasarDatos(nota);
            }
        }

        // Every kind not handled above lands here, including TR, RET and any unknown code.
        if (!numforcobro.equals("EFE") && (!numforcobro.equals("CHE")) && !numforcobro.equals("TAR") && !numforcobro.equals("NC") && !numforcobro.equals("CHED")) {
            if (codigo1.getText().toString().equals("") || codigo2.getText().toString().equals("")) {
                Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
            } else {
                // Kind "10" refuses an amount above what is owed. With verificar at "-1.500",
                // valor is 1500. Typing "2.000" gives restar = 500, which is above zero, so the
                // entry is rejected. Exactly "1.500" gives 0 and passes.
                if (numforcobro.equals("10")) {
                    int importe = Integer.parseInt(codigo2.getText().toString().replace(".","").replace(",",""));
                    int valor = (Integer.parseInt(verificar.getText().toString().replace(".","").replace(",",""))) * -1;
                    int restar = importe - valor;
                    if (restar > 0){
                        Toast.makeText(this, "Este cobro genera vuelto, favor ingresar el monto exacto", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Returns [codforcobro, numforcobro, first field, amount, note or "*", codbankE,
                // fifth field trimmed]. codbankE stays null unless a lookup ran earlier.
                def.add(codforcobro);
                def.add(numforcobro);
                def.add(codigo1.getText().toString());
                if (codmoneda.equals("1")){
                    def.add(codigo2.getText().toString().replace(".","").replace(",",""));
                }else{
                    def.add(codigo2.getText().toString());
                }
                if (codigo3.getText().toString().equals("")){
                    def.add("*");
                }else{
                    def.add(codigo3.getText().toString());
                }
                def.add(codbankE);
                def.add(codigo5.getText().toString().trim());
                PasarDatos(def);
            }

        }
    }

    /**
     * The list goes out as a Serializable extra under "detalle" with RESULT_OK, and finish returns
     * control to the caller.
     */
    public void PasarDatos(ArrayList<String> detalle) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("detalle", detalle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * An empty field opens the bank picker with request code 1, and onActivityResult calls this
     * method again with the chosen code. Otherwise the code is upper-cased and matched against the
     * trimmed NUMBANCO. On a hit, codbankE gets CODBANCO and the field shows the bank description,
     * not the code. On a miss, the field is cleared and codbankE keeps its old value.
     */
    public void ConsultarBanco(EditText editTextx) {
        if(editTextx.getText().toString().equals("")){
            Intent i = new Intent(this, BancoActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i,1);
        }else {
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String codigo = editTextx.getText().toString().toUpperCase();
            Cursor fila = bd.rawQuery("SELECT CODBANCO, RTRIM(NUMBANCO), RTRIM(DESBANCO) from BANCO where RTRIM(NUMBANCO)=?", new String[]{codigo});
            if (fila.moveToFirst()) {
                codbankE = fila.getString(0);
                editTextx.setText(fila.getString(2));
            } else {
                editTextx.setText("");
                Toast.makeText(this, "No existe Banco con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }
            fila.close();
            bd.close();
            admin.close();
        }
    }
    /**
     * Works like ConsultarBanco but against TIPOTARJETA, using request code 2 and no upper-casing.
     * The card type code is also stored in codbankE, which AceptarFC reads for cards.
     */
    public void ConsultarTT() {
        if(codigo1.getText().toString().equals("")){
            Intent i = new Intent(this, TipoTarjetaActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i,2);
        }else {
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String codigo = codigo1.getText().toString();
            Cursor fila = bd.rawQuery("SELECT CODTARJETA, RTRIM(NUMTIPOTARJE), RTRIM(DESTARJETA) from TIPOTARJETA where RTRIM(NUMTIPOTARJE)=?", new String[]{codigo});
            if (fila.moveToFirst()) {
                codbankE = fila.getString(0);
                codigo1.setText(fila.getString(2));
            } else {
                codigo1.setText("");
                Toast.makeText(this, "No existe el Tipo de Tarjeta con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An empty field does nothing here; the drawer picker opens only through mostrarLibrador. On a
     * hit, codLib is set and the description is shown in deslibrador, while codigo1 keeps the
     * typed code. On a miss, codigo1 is cleared and codLib is unchanged.
     */
    public void ConsultarLibrador(){
        if(!codigo1.getText().toString().equals("")){
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            String codigo = codigo1.getText().toString();

            Cursor fila = bd.rawQuery("SELECT CODLIBRADOR, RTRIM(NUMLIBRADOR), RTRIM(DESLIBRADOR) from LIBRADOR where RTRIM(NUMLIBRADOR)=?", new String[]{codigo});
            if (fila.moveToFirst()) {
                codLib = fila.getString(0);
                deslibrador.setText(fila.getString(2));
            } else {
                codigo1.setText("");
                Toast.makeText(this, "No existe el Librador con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Confirming returns RESULT_OK with no "detalle" extra, so the caller receives success without
     * an entry. Because the dialog is not cancelable, the user must choose Si or No.
     */
    public void atras(View view) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(TipoFormaCobroDetalle.this);
        dialogo1.setTitle("Importante");
        dialogo1.setMessage("¿ Desea Cancelar?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
            }
        });
        dialogo1.show();
    }

    /**
     * Only character positions matter: day at 0-1, month at 3-4, year from 6 on. The separators at
     * 2 and 5 are never checked. The parts are rejoined with '/' and parsed strictly, so a day of
     * 31 in month 02 returns false. A string shorter than five characters throws IndexOutOfBounds,
     * which is caught, and the method returns false.
     */
    public boolean validarFecha(String fecha){
        String dia, mes, year;

        boolean correcto=false;

        try{
            dia=fecha.substring(0, 2);
            mes=fecha.substring(3, 5);
            year=fecha.substring(6, (fecha.length()));

            SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
            formatoFecha.setLenient(false);
            formatoFecha.parse(dia+"/"+mes+"/"+year);
            correcto = true;
        }catch (ParseException | IndexOutOfBoundsException e){
        }
        return correcto;
    }

    /**
     * Opens the drawer picker with request code 3. onActivityResult puts the returned code in
     * codigo1 and runs ConsultarLibrador.
     */
    public void mostrarLibrador(View view) {
        Intent i = new Intent(this, LibradorActivity.class);
        i.putExtra("coduso", 2);
        startActivityForResult(i,3);
    }

    /**
     * Does not call the superclass, so Back closes the screen only through the Si button. The
     * result is the same as atras: RESULT_OK with no "detalle" extra.
     */
    public void onBackPressed(){
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(TipoFormaCobroDetalle.this);
        dialogo1.setTitle("Importante");
        dialogo1.setMessage("¿ Desea Cancelar?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
            }
        });
        dialogo1.show();
    }
}

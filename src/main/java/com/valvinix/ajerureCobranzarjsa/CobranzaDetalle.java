/*
 * Collects payment forms for the instalments passed in the launching intent until they cover the
 * pending total, then writes the whole collection to the local database. Each form takes two round
 * trips: TipoFormaCobro returns a form key, and abrirDetalle looks it up and opens
 * TipoFormaCobroDetalle, whose returned field list is appended to formas. The instalments can be
 * reopened in Pendiente, whose result replaces marcados, facturacobrar and totalpendiente. After
 * every result, mostrar redraws both lists and the outstanding and change amounts. Guardar inserts
 * the header, detail and invoice rows, advances the receipt counter, restarts EnviarCobranzTimer
 * and opens Impresion.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Second step of a collection: the payment forms that cover the instalments chosen in Pendiente.
 * Guardar writes the collection, hands it to EnviarCobranzTimer and opens the receipt.
 */
public class CobranzaDetalle extends AppCompatActivity {
    /** The open screen, so that Pendiente can close it when the collection is abandoned. */
    public static CobranzaDetalle cd;
    /**
     * Request codes for the three screens opened for a result; onActivityResult branches on them.
     */
    private static final int FORMA = 1, DETALLE = 2, CUOTAS = 3;

    /**
     * Header values copied from the launching intent in onCreate. codmoneda decides how numero
     * parses and how importe formats every amount.
     */
    private String codcliE, codcobE, nomcob, nomcli, feccob, lat, lon, nrorecibo, codcomprobante, codmoneda;
    private ArrayList<String> marcados;
    /**
     * Each non-null row of facturacobrar is '|' separated as codventa, instalment number and
     * applied amount, which is how Guardar splits it. marcados is only handed back to Pendiente.
     */
    private String[] facturacobrar;
    private double totalpendiente;
    /**
     * One entry per payment form added, each being the field list returned by
     * TipoFormaCobroDetalle. Index 0 is the form code and index 1 its NUMFORCOBRO key. Entries are
     * only appended here.
     */
    private final ArrayList<ArrayList<String>> formas = new ArrayList<>();
    /**
     * Set by abrirDetalle from TIPOFORMACOBRO for the form being entered, and only passed on to
     * TipoFormaCobroDetalle.
     */
    private String codforcobro, numforcobro, desforcobro;
    private TextView total, falta, vuelto;
    private ListView cuotas, listaFormas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobranza_detalle);
        cd = this;
        Bundle bundle = getIntent().getExtras();
        codcliE = bundle.getString("codcliE");
        codcobE = bundle.getString("codcobE");
        nomcob = bundle.getString("nomcob");
        nomcli = bundle.getString("nomcli");
        feccob = bundle.getString("feccob");
        lat = bundle.getString("LAT");
        lon = bundle.getString("LON");
        nrorecibo = bundle.getString("Nrorecibo");
        codcomprobante = bundle.getString("codcomprobante");
        codmoneda = bundle.getString("codmoneda");
        // Reads the instalments with the same keys as a CUOTAS result, so the first load and a
        // reload take one path.
        leerCuotas(bundle);

        total = findViewById(R.id.total);
        falta = findViewById(R.id.falta);
        vuelto = findViewById(R.id.vuelto);
        cuotas = findViewById(R.id.cuotas);
        listaFormas = findViewById(R.id.formas);
        ((TextView) findViewById(R.id.cliente)).setText("Cliente: " + nomcli);
        ((TextView) findViewById(R.id.cobrador)).setText(nomcob);
        ((TextView) findViewById(R.id.recibo)).setText("Recibo Nro: " + nrorecibo);

        findViewById(R.id.btnFormaCobro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CobranzaDetalle.this, TipoFormaCobro.class);
                // The list returns its choice in the datos extra, which the FORMA branch of
                // onActivityResult passes to abrirDetalle.
                i.putExtra("coduso", 2);
                startActivityForResult(i, FORMA);
            }
        });
        findViewById(R.id.btnCuotas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CobranzaDetalle.this, Pendiente.class);
                // atras 1 and the current marcados go to Pendiente, and the header extras are sent
                // again under the keys this screen read them with.
                i.putExtra("atras", 1);
                i.putExtra("marcados", marcados);
                i.putExtra("cliente", codcliE);
                i.putExtra("moneda", codmoneda);
                i.putExtra("lat", lat);
                i.putExtra("lon", lon);
                i.putExtra("feccob", feccob);
                i.putExtra("codcliE", codcliE);
                i.putExtra("codcobE", codcobE);
                i.putExtra("nomcob", nomcob);
                i.putExtra("nomcli", nomcli);
                i.putExtra("Nrorecibo", nrorecibo);
                i.putExtra("codcomprobante", codcomprobante);
                startActivityForResult(i, CUOTAS);
            }
        });
        findViewById(R.id.btnGuardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Guardar();
            }
        });
        mostrar();
    }

    private void leerCuotas(Bundle datos) {
        marcados = datos.getStringArrayList("marcados");
        facturacobrar = datos.getStringArray("facturacobrar");
        // An absent or blank total counts as 0.
        totalpendiente = numero(datos.getString("totalpendiente"));
    }

    /** Amounts of currency "1" are whole and may carry '.' or ',' as grouping. */
    private double numero(String texto) {
        if (texto == null || texto.trim().equals("")) {
            return 0;
        }
        // For currency 1 both separators are stripped, so "1.250.000" and "1,250,000" both read
        // 1250000. Other currencies drop only ',' and keep '.' as the decimal point, so "1,250.50"
        // reads 1250.5. Text that is still not a number throws NumberFormatException.
        if (codmoneda.equals("1")) {
            return Double.parseDouble(texto.replace(".", "").replace(",", ""));
        }
        return Double.parseDouble(texto.replace(",", ""));
    }

    private String importe(double valor) {
        if (codmoneda.equals("1")) {
            // Currency 1 is rounded to a whole number, so 1250.6 gives "1251". Other currencies
            // keep two decimals: 12.347 becomes 1234.7, which rounds to 1235 and shows as "12.35".
            // A trailing zero is dropped, so 12.5 shows as "12.5".
            return String.valueOf(Math.round(valor));
        }
        return String.valueOf(Math.round(valor * 100) / 100.0);
    }

    /** A payment row is what TipoFormaCobroDetalle packs; where its amount sits depends on the form. */
    private static int posicionImporte(String numforcobro) {
        // Cheques keep the amount at index 8, card and credit note at 5, and every other form,
        // cash included, at 3. These positions must match the lists built by TipoFormaCobroDetalle
        // and the indexes that Guardar reads.
        switch (numforcobro) {
            case "CHE":
            case "CHED":
                return 8;
            case "TAR":
            case "NC":
                return 5;
            default:
                return 3;
        }
    }

    private double importeForma(ArrayList<String> forma) {
        // Index 1 holds the NUMFORCOBRO key, which picks the amount position.
        return numero(forma.get(posicionImporte(forma.get(1))));
    }

    /**
     * Sum of all form amounts, 0 when no form has been added.
     */
    private double pagado() {
        double suma = 0;
        for (ArrayList<String> forma : formas) {
            suma += importeForma(forma);
        }
        return suma;
    }

    private void mostrar() {
        ArrayList<String> filasCuotas = new ArrayList<>();
        // Null slots in facturacobrar are left out of the list.
        for (String fila : facturacobrar) {
            if (fila != null) {
                filasCuotas.add(fila);
            }
        }
        cuotas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, filasCuotas));
        ArrayList<String> filasFormas = new ArrayList<>();
        for (ArrayList<String> forma : formas) {
            filasFormas.add(forma.get(1) + " | " + importe(importeForma(forma)));
        }
        listaFormas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, filasFormas));
        // A positive resta is still owed and a negative one is change. A total of 100000 with
        // forms of 60000 and 50000 gives resta -10000, so Falta shows 0 and Vuelto shows 10000.
        double resta = totalpendiente - pagado();
        total.setText("Total a cobrar: " + importe(totalpendiente));
        falta.setText("Falta cobrar: " + importe(Math.max(resta, 0)));
        vuelto.setText("Vuelto: " + importe(Math.max(-resta, 0)));
    }

    /** The cheques taken so far, in the " | " form that TipoFormaCobroDetalle.AceptarFC reads. */
    private ArrayList<String> chequesTomados() {
        ArrayList<String> cheques = new ArrayList<>();
        for (ArrayList<String> forma : formas) {
            if (forma.get(1).equals("CHE") || forma.get(1).equals("CHED")) {
                StringBuilder fila = new StringBuilder();
                for (String campo : forma) {
                    // Every field, the last one included, is followed by " | ".
                    fila.append(campo).append(" | ");
                }
                cheques.add(fila.toString());
            }
        }
        return cheques;
    }

    private void abrirDetalle(String numforcobroElegido) {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // The key returned by TipoFormaCobro is matched against the space-trimmed NUMFORCOBRO.
        Cursor tipo = bd.rawQuery("SELECT CODFORCOBRO, RTRIM(NUMFORCOBRO), RTRIM(DESFORCOBRO) FROM TIPOFORMACOBRO WHERE RTRIM(NUMFORCOBRO) = ?",
                new String[]{numforcobroElegido});
        boolean existe = tipo.moveToFirst();
        if (existe) {
            codforcobro = tipo.getString(0);
            numforcobro = tipo.getString(1);
            desforcobro = tipo.getString(2);
        }
        tipo.close();
        // The database is closed before the toast or the next screen, whether or not a row was
        // found.
        bd.close();
        // For an unknown key the earlier codforcobro, numforcobro and desforcobro stay as they
        // were, and no detail screen opens.
        if (!existe) {
            Toast.makeText(this, "No existe la forma de cobro", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent(this, TipoFormaCobroDetalle.class);
        i.putExtra("codforcobro", codforcobro);
        i.putExtra("numforcobro", numforcobro);
        i.putExtra("desforcobro", desforcobro);
        i.putExtra("moneda", codmoneda);
        // faltacobro is what remains to be covered. It is negative when the forms already exceed
        // the total.
        i.putExtra("faltacobro", importe(totalpendiente - pagado()));
        i.putExtra("librador", nomcli);
        i.putExtra("controlche", chequesTomados());
        startActivityForResult(i, DETALLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returned no data, changes nothing and skips the redraw.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == FORMA) {
            abrirDetalle(data.getStringExtra("datos"));
        } else if (requestCode == DETALLE) {
            // A null list is ignored. Each returned list is appended as a new form, so two results
            // add two forms.
            ArrayList<String> detalle = data.getStringArrayListExtra("detalle");
            if (detalle != null) {
                formas.add(detalle);
            }
        } else if (requestCode == CUOTAS) {
            // The forms already entered are kept and count against the new total.
            leerCuotas(data.getExtras());
        }
        mostrar();
    }

    private static String valor(Cursor cursor, int columna, String siNulo) {
        // SQL NULL falls back to siNulo, so the defaults set in Guardar survive a row with empty
        // columns.
        return cursor.isNull(columna) ? siNulo : cursor.getString(columna);
    }

    private static long siguiente(SQLiteDatabase bd, String tabla, String columna) {
        // The next code is the largest one present plus one, and 1 for an empty table: with codes
        // 1, 2 and 7 it returns 8.
        Cursor max = bd.rawQuery("SELECT IFNULL(MAX(" + columna + "), 0) + 1 FROM " + tabla, null);
        max.moveToFirst();
        long codigo = max.getLong(0);
        max.close();
        return codigo;
    }

    /** Writes the collection once the payment forms cover the total. */
    private void Guardar() {
        // Change is allowed. Paying above the total passes; paying below it, or adding no form,
        // stops here.
        if (formas.isEmpty() || pagado() < totalpendiente) {
            Toast.makeText(this, "Las formas de cobro no cubren el total", Toast.LENGTH_SHORT).show();
            return;
        }
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Defaults used when the lookups below find no row or a NULL column.
        String codusuario = "1", codempresa = "1", codsucursal = "1", cotizacion = "1", numeroplanilla = "0", codcomprobantepla = "0";
        Cursor cobrador = bd.rawQuery("SELECT CODUSUARIO, CODEMPRESA FROM COBRADOR WHERE CODCOBRADOR = ?", new String[]{codcobE});
        if (cobrador.moveToFirst()) {
            codusuario = valor(cobrador, 0, codusuario);
            codempresa = valor(cobrador, 1, codempresa);
        }
        cobrador.close();
        Cursor rango = bd.rawQuery("SELECT CODSUCURSAL FROM NUMERORECIBO WHERE CODCOBRADOR = ? AND CODCOMPROBANTE = ?",
                new String[]{codcobE, codcomprobante});
        if (rango.moveToFirst()) {
            codsucursal = valor(rango, 0, codsucursal);
        }
        rango.close();
        // The first row after sorting by FECHAMOVIMIENTO in descending order supplies the rate.
        Cursor cotiza = bd.rawQuery("SELECT FACTORCOBRO FROM COTIZACION WHERE CODMONEDA = ? ORDER BY FECHAMOVIMIENTO DESC", new String[]{codmoneda});
        if (cotiza.moveToFirst()) {
            cotizacion = valor(cotiza, 0, cotizacion);
        }
        cotiza.close();
        ArrayList<String[]> elegidas = new ArrayList<>();
        for (String fila : facturacobrar) {
            if (fila != null) {
                // Each row splits on '|' into codventa, instalment number and applied amount; each
                // part is trimmed where it is used.
                elegidas.add(fila.split("\\|"));
            }
        }
        // The planilla values come from the sale of the first chosen instalment only. get(0) needs
        // at least one non-null row in facturacobrar.
        Cursor planilla = bd.rawQuery("SELECT NROPLANILLA, CODCOMPROMBANTEPLA FROM VENTAS WHERE CODVENTA = ?", new String[]{elegidas.get(0)[0].trim()});
        if (planilla.moveToFirst()) {
            numeroplanilla = valor(planilla, 0, numeroplanilla);
            codcomprobantepla = valor(planilla, 1, codcomprobantepla);
        }
        planilla.close();
        // One codcobranza is shared by every header, detail and invoice row written below.
        String codcobranza = String.valueOf(siguiente(bd, "COBRANZAS", "CODCOBRANZA"));
        Date ahora = new Date();
        // The collection date has the day only. The timestamp with seconds is passed wherever
        // fecgra is used.
        String fechacobro = new SimpleDateFormat("dd-MM-yyyy").format(ahora);
        String fecgra = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(ahora);
        String importerecibo = importe(totalpendiente);
        // The check above keeps the change from going below zero: 110000 paid on 100000 gives
        // "10000", and an exact payment gives "0".
        String vueltomr = importe(pagado() - totalpendiente);

        // One header row per form, numbered 1, 2 and so on by p + 1. Each row carries the same
        // receipt number and the full receipt amount.
        for (int p = 0; p < formas.size(); p++) {
            ArrayList<String> forma = formas.get(p);
            String codforma = forma.get(0);
            String num = forma.get(1);
            String monto = importe(importeForma(forma));
            admin.InsertCobranzaCab(codcobranza, codusuario, codempresa, codsucursal, codmoneda, codmoneda, codmoneda, codcomprobante,
                    codcobE, codcliE, codforma, nrorecibo, String.valueOf(p + 1), monto, "0", fechacobro, "0", cotizacion, "1",
                    cotizacion, "1", fecgra, vueltomr, fecgra, importerecibo, "0", lat, lon, "0", codcomprobantepla, numeroplanilla);
            // bd is fetched again after each insert helper, before it is queried again.
            bd = admin.getWritableDatabase();
            admin.InsertCajaCredito(String.valueOf(siguiente(bd, "CAJAFACTURASCREDITO", "CODFACTURACREDITO")), codcobranza, codmoneda, codforma);
            bd = admin.getWritableDatabase();
            // Cash adds no detail row. Cheque, card and credit note rows read their fields from
            // fixed indexes of the form list, and any other key is stored as a DEFINIDOS row.
            switch (num) {
                case "EFE":
                    break;
                case "CHE":
                case "CHED":
                    admin.InsertChequeRecibido(forma.get(4), codmoneda, codsucursal, forma.get(3), codcobranza, codmoneda, codforma, "1",
                            codusuario, codempresa, forma.get(5), monto, cotizacion, "1", fecgra, forma.get(2), null);
                    break;
                case "TAR":
                    admin.InsertTarjeta(codcobranza, codmoneda, codforma, forma.get(2), forma.get(3), monto, "0", codmoneda, cotizacion, "1");
                    break;
                case "NC":
                    admin.InsertNotaCredito(codcobranza, codmoneda, codforma, "9", forma.get(3), monto, "0", codmoneda, cotizacion, "1");
                    break;
                default:
                    // A null bank field is stored as "0".
                    String codbanco = forma.get(5) == null ? "0" : forma.get(5);
                    admin.InsertDefinido(String.valueOf(siguiente(bd, "DEFINIDOS", "CODDEFINIDO")), codcobranza, codmoneda, codforma,
                            forma.get(4), monto, codbanco, forma.get(6));
                    break;
            }
            bd = admin.getWritableDatabase();
        }

        // Every invoice row is linked to the first form's code, whatever forms were used.
        String primeraForma = formas.get(0).get(0);
        for (String[] cuota : elegidas) {
            String codventa = cuota[0].trim(), codnumerocuota = cuota[1].trim();
            // The applied amount goes through numero and importe, so in currency 1 "1.000" is
            // subtracted as 1000.
            String aplicado = importe(numero(cuota[2].trim()));
            admin.InsertFacturaAfectada(String.valueOf(siguiente(bd, "FACTURAAFECTADA", "CODAFECTADA")), codusuario, codempresa, codcobranza,
                    codmoneda, primeraForma, codnumerocuota, codventa, aplicado, fecgra);
            bd = admin.getWritableDatabase();
            // Each instalment's balance is lowered in the same pass that records the amount
            // applied to it.
            bd.execSQL("UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - ? WHERE CODVENTA = ? AND CODNUMEROCUOTA = ?",
                    new Object[]{aplicado, codventa, codnumerocuota});
        }
        ContentValues ultimo = new ContentValues();
        // Marks this receipt number as used in the cobrador's range, which
        // Menu.ConsultarComprobante reads to offer the next number.
        ultimo.put("ULTIMO", nrorecibo);
        bd.update("NUMERORECIBO", ultimo, "CODCOBRADOR = ? AND CODCOMPROBANTE = ?", new String[]{codcobE, codcomprobante});
        ContentValues inicio = new ContentValues();
        inicio.put("INICIOFACTURA", nrorecibo);
        // With no where clause, every CONFIGURACION row is updated.
        bd.update("CONFIGURACION", inicio, null, null);
        bd.close();

        // The service is stopped and then started again, carrying the new codcobranza in hayEnvio.
        stopService(new Intent(this, EnviarCobranzTimer.class));
        Intent envio = new Intent(this, EnviarCobranzTimer.class);
        envio.putExtra("hayEnvio", codcobranza);
        startService(envio);

        // modificar "0" opens the receipt for the collection just written. finish() means Back
        // does not return to this screen.
        Intent recibo = new Intent(this, Impresion.class);
        recibo.putExtra("codcobranza", codcobranza);
        recibo.putExtra("modificar", "0");
        startActivity(recibo);
        finish();
    }
}

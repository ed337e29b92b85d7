/*
 * Lists a client's instalments that still have a balance in one currency, lets the user select
 * rows or lower a row's amount, and keeps a running total of the selection in an Android activity.
 * onCreate loads the rows from VENTAS joined with FACTURACOBRAR and fills two lists kept parallel
 * by index: pendientes, the display text, and pendienteEnviar, holding CODVENTA, CUOTA and SALDO.
 * A tap toggles a row through estado, enviar, marcado, cantFactura and the total TextView. A long
 * press selects the row and opens dialogoMontoParcial, whose buttons lead to AceptarP or
 * CancelarP. FormaCobro passes the total, marcado and enviar either to a new CobranzaDetalle or,
 * when atras is 1, as this activity's result. The total's text is itself the running sum and is
 * parsed back on every change, so every path that writes it must keep its format: bare digits for
 * currency "1", Double.toString for the others.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Pendiente extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    public ImageButton formacobro;
    public Button aceptar, cancelar;
    public TextView nomcob;
    public String nomcobE;
    public String nomcliE;
    public String FECHACOB;
    public String modificar;
    /**
     * atras is 1 when the intent carries earlier choices (marcados) to restore. In that case the
     * list starts disabled, and FormaCobro returns a result instead of starting CobranzaDetalle.
     */
    public int atras;
    /**
     * Row of the latest long press. AceptarP edits this row, so it must be set before the amount
     * dialog is accepted.
     */
    public int posicion;
    public String CODCLIENTE;
    public String CODCOBRADOR;
    public String CODCOMPROBANTE;
    private ListView miLista;
    /**
     * Display text per row, "CODIGO | amount". Every amount parser takes what follows the last '|'
     * plus one space, so that layout must stay.
     */
    ArrayList<String> pendientes;
    /**
     * Same index as pendientes: "CODVENTA | CUOTA | SALDO", the text handed on for each selected
     * row.
     */
    ArrayList<String> pendienteEnviar;
    ArrayList<String> envPosc;
    /**
     * CODVENTA of each selection, one entry per selection. remove(Object) drops only the first
     * equal entry.
     */
    ArrayList<String> marcado;
    /**
     * Row indices, as strings, that are checked after loading because their CODVENTA is in the
     * restored marcado.
     */
    ArrayList<String> pintar;
    public TextView total;
    public EditText parcial;
    /**
     * Amount typed in the partial-amount dialog, read by AceptarP.
     */
    public String parcialalert;
    public int ban;
    /** Whether the last long press selected its row, so that cancelling its dialog undoes it. */
    boolean seleccionPorPulsacion;
    /**
     * Amount of the long-pressed row as shown, with '.' and ',' removed for currency "1". The
     * typed amount may not exceed it.
     */
    public String parcialdolar;
    /**
     * One slot per row: the row's pendienteEnviar text while selected, null otherwise. It is
     * passed on whole, nulls included.
     */
    String[] enviar;
    public String NRORECIBO;
    int c = 0;
    public String CODMONEDA;
    /**
     * Number of selected rows, raised and lowered with each toggle.
     */
    public int cantFactura;
    public String CODIGO,
            VENCIMIENTO, CODVENTA, CUOTA, SALDO;

    /**
     * Selection flag per row, 0 or 1. The handlers choose between adding and subtracting by this
     * flag, not by the ListView's checked state.
     */
    int[] estado;
    public String GPS_LATITUD, GPS_LONGITUD;
    public double importe, totalpendiente;
    public int pos;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendientes);
        nomcob = findViewById(R.id.cobrador);
        total = findViewById(R.id.total);
        parcial = findViewById(R.id.parcial);
        parcial.setTextSize(15);
        formacobro = findViewById(R.id.imageButton2);
        aceptar = findViewById(R.id.button4);
        cancelar = findViewById(R.id.button5);

        miLista = this.findViewById(R.id.lista);
        miLista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The starting intent must carry extras, and with atras 1 it must also carry the restore
        // keys read below.
        Bundle bundle = this.getIntent().getExtras();
        FECHACOB = bundle.getString("feccob");
        CODCLIENTE = bundle.getString("codcliE");
        CODCOBRADOR = bundle.getString("codcobE");
        GPS_LATITUD = bundle.getString("LAT");
        GPS_LONGITUD = bundle.getString("LON");
        nomcobE = bundle.getString("nomcob");
        nomcliE = bundle.getString("nomcli");
        NRORECIBO = bundle.getString("Nrorecibo");
        CODCOMPROBANTE = bundle.getString("codcomprobante");
        CODMONEDA = bundle.getString("moneda");

        pendientes = new ArrayList<String>();
        pendienteEnviar = new ArrayList<String>();
        envPosc = new ArrayList<String>();
        marcado = new ArrayList<String>();
        pintar = new ArrayList<String>();
        nomcob.setText("Cobrador: " + nomcobE);

        parcial.addTextChangedListener(new NumberTextWatcher(parcial));

        atras = bundle.getInt("atras");
        // With atras 1 the restore keys (cliente, moneda, lat, lon) replace the values read above.
        // The list stays disabled until the user confirms through the total's dialog.
        if (atras == 1) {

            marcado = bundle.getStringArrayList("marcados");
            CODCLIENTE = bundle.getString("cliente");
            CODMONEDA = bundle.getString("moneda");
            GPS_LATITUD = bundle.getString("lat");
            GPS_LONGITUD = bundle.getString("lon");
            miLista.setEnabled(false);
        }

        // Tapping the total acts only in restore mode: answering Si re-enables the list so the
        // restored choice can be changed.
        total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (atras == 1) {
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(Pendiente.this);
                    dialogo1.setTitle("Importante");
                    dialogo1.setMessage("¿ Desea modificar?");
                    dialogo1.setCancelable(false);
                    dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {

                            miLista.setEnabled(true);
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
        });

        AjerureSQLite admin = new AjerureSQLite(this.getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Only instalments with a positive SALDOCUOTA for this client and currency are loaded,
        // oldest sale first. This row order fixes every index used by pendientes, pendienteEnviar,
        // estado and enviar.
        Cursor detalle = bd.rawQuery("SELECT V.CODVENTA, RTRIM(V.NUMVENTA), FC.FECHAVCTO, FC.CODNUMEROCUOTA, FC.SALDOCUOTA, V.FECGRA FROM VENTAS V JOIN FACTURACOBRAR FC ON " +
                "V.CODVENTA = FC.CODVENTA WHERE CODCLIENTE = ? AND FC.SALDOCUOTA > 0 AND CODMONEDA = ? ORDER BY V.FECGRA, V.NUMVENTA",
                new String[]{String.valueOf(CODCLIENTE), String.valueOf(CODMONEDA)});

        int cont = 0;
        while (detalle.moveToNext()) {
            CODVENTA = detalle.getString(0);
            CODIGO = detalle.getString(1);
            // The first character must parse as an int. When it is 1–9 and the number has 11
            // characters, two zeros are prefixed, so "12345678901" becomes "0012345678901".
            if (Integer.parseInt(CODIGO.substring(0, 2).substring(0, 1)) > 0 && CODIGO.length() == 11) {
                CODIGO = "00" + CODIGO;
            }
            VENCIMIENTO = detalle.getString(2).substring(0, 10);
            CUOTA = detalle.getString(3);
            SALDO = detalle.getString(4);

            // cont counts rows only in restore mode, the only mode that reads it. Each row whose
            // CODVENTA is in marcado is queued, so all instalments of a marked sale are restored.
            if (atras == 1) {
                for (int i = 0; i < marcado.size(); i++) {
                    if (CODVENTA.equals(marcado.get(i))) {
                        pintar.add(String.valueOf(cont));
                        break;
                    }
                }
                cont++;
            }

            // Currency "1" shows the balance through ponerPuntos, so 1500.0 shows as "1500". Other
            // currencies show Double.toString, e.g. "1500.0".
            if (CODMONEDA.equals("1")) {
                pendientes.add(CODIGO + " | " + ponerPuntos(Double.parseDouble(SALDO)));

            } else {
                pendientes.add(CODIGO + " | " + Double.parseDouble(SALDO));
            }
            pendienteEnviar.add(CODVENTA + " | " + CUOTA + " | " + SALDO); //ENVIA

            // The adapter is rebuilt on each row over the whole list, so after the loop it shows
            // every row. With no rows no adapter is set and getCount() is 0.
            ArrayAdapter<String> data = new ArrayAdapter<String>(this, R.layout.row, R.id.titulo, pendientes);
            miLista.setAdapter(data);
        }

        bd.close();
        admin.close();
        int count = miLista.getCount();
        c = count;
        // estado and enviar are sized to the row count here, so they must be rebuilt whenever rows
        // are added or removed.
        estado = new int[count];
        enviar = new String[count];

        // Restored rows are checked and passed through marcarSeleccionado. That adds their amounts
        // to the total without adding them to marcado a second time.
        for (int i = 0; i < pintar.size(); i++) {
            miLista.setItemChecked(Integer.parseInt(pintar.get(i)), true);
            marcarSeleccionado(Integer.parseInt(pintar.get(i)));
        }

        miLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap toggles on estado. An unselected row has its amount added and is recorded
                // in enviar and marcado; a selected row is reversed.
                String fila = pendientes.get(position);

                if (estado[position] == 0) {

                    // Scanning back to the last '|' finds the amount, which starts two characters
                    // later: for "0012345678901 | 1500" it is "1500".
                    for (int n = fila.length() - 1; n > 0; n--) {
                        if (fila.charAt(n) == '|') {

                            // Once more than 55 * 20 (1100) rows are selected, the tap is refused
                            // and the row unchecked before any state changes.
                            if (cantFactura > (55 * 20)) {
                                Toast.makeText(getApplicationContext(), "Solo puede seleccionar 5 facturas", Toast.LENGTH_SHORT).show();
                                miLista.setItemChecked(position, false);
                                return;
                            }

                            if (CODMONEDA.equals("1")) {
                                // For currency "1" the shown amount and total carry no separators
                                // once stripped, so both parse directly; total "2000" plus row
                                // "1500" shows "3500".
                                importe = Double.parseDouble(fila.substring(n + 2, fila.length()).replace(".", "").replace(",", ""));
                                if (total.getText().toString().equals("0")) {
                                    totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                                } else {
                                    totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",", "")) + importe;
                                }
                                total.setText(ponerPuntos(totalpendiente));
                            } else {
                                // Other currencies add plain doubles and show String.valueOf, so
                                // 150.5 + 20.0 shows "170.5".
                                importe = Double.parseDouble(fila.substring(n + 2, fila.length()));
                                if (total.getText().toString().equals("0")) {
                                    totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                                } else {
                                    totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                                }
                                total.setText(String.valueOf(totalpendiente));
                            }
                            estado[position] = 1;
                            enviar[position] = pendienteEnviar.get(position);

                            String marcar = pendienteEnviar.get(position);

                            // The CODVENTA stored in marcado is the text before the first '|'
                            // without its trailing space: "345 | 1 | 1500" gives "345".
                            for (int x = 0; x < marcar.length(); x++) {
                                if (marcar.charAt(x) == '|') {
                                    marcado.add(marcar.substring(0, x - 1).trim());
                                    break;
                                }
                            }

                            ban = 0;
                            cantFactura++;
                            break;
                        } else {
                            pos++;
                        }
                    }
                } else {
                    // Deselecting subtracts this row's amount, clears its send entry and takes its
                    // CODVENTA off marcado.
                    for (int n = fila.length() - 1; n > 0; n--) {
                        if (fila.charAt(n) == '|') {
                            if (CODMONEDA.equals("1")) {
                                importe = Double.parseDouble(fila.substring(n + 2, fila.length()).replace(".", "").replace(",", ""));
                                if (total.getText().toString().equals("0")) {
                                    totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                                } else {
                                    // When the total is not "0", the row amount is subtracted:
                                    // total "3500" minus row "1500" shows "2000".
                                    totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",", "")) - importe;
                                }
                                total.setText(ponerPuntos(totalpendiente));
                            } else {
                                importe = Double.parseDouble(fila.substring(n + 2, fila.length()));
                                if (total.getText().toString().equals("0")) {
                                    totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                                } else {
                                    totalpendiente = Double.parseDouble(total.getText().toString()) - importe;
                                }
                                total.setText(String.valueOf(totalpendiente));
                            }
                            estado[position] = 0;
                            enviar[position] = null;
                            String desmarcar = pendienteEnviar.get(position);
                            marcado.remove(desmarcar.substring(0, desmarcar.indexOf('|')).trim());
                            cantFactura--;
                            break;
                        } else {
                            pos++;
                        }
                    }
                }
            }
        });

        miLista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // posicion and the disabled list hold this row for the dialog. Only one of the
                // dialog's outcomes re-enables the list.
                posicion = i;
                miLista.setEnabled(false);
                String fila = pendientes.get(i);
                // seleccionPorPulsacion tells the dialog's Cancelar whether this press did the
                // selecting and so must be undone.
                seleccionPorPulsacion = estado[i] == 0;
                // An unselected row is selected the same way as a tap, but without the row-count
                // limit. It is checked explicitly here.
                if (estado[i] == 0) {
                    for (int n = fila.length() - 1; n > 0; n--) {
                        if (fila.charAt(n) == '|') {
                            if (CODMONEDA.equals("1")) {
                                importe = Double.parseDouble(fila.substring(n + 2, fila.length()).replace(".", "").replace(",", ""));
                                if (total.getText().toString().equals("0")) {
                                    totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                                } else {
                                    totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",", "")) + importe;
                                }
                                total.setText(ponerPuntos(totalpendiente));
                            } else {
                                importe = Double.parseDouble(fila.substring(n + 2, fila.length()));
                                if (total.getText().toString().equals("0")) {
                                    totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                                } else {
                                    totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                                }
                                total.setText(String.valueOf(totalpendiente));
                            }
                            estado[i] = 1;
                            enviar[i] = pendienteEnviar.get(i);
                            String marcar = pendienteEnviar.get(i);
                            marcado.add(marcar.substring(0, marcar.indexOf('|')).trim());
                            cantFactura++;
                            miLista.setItemChecked(i, true);
                            ban = 0;
                            break;

                        } else {
                            pos++;
                        }
                    }
                }
                // The row's shown amount, with separators removed for currency "1", becomes the
                // ceiling for the typed amount. Once AceptarP has lowered a row, later long
                // presses use that lower amount.
                for (int n = fila.length() - 1; n > 0; n--) {
                    if (fila.charAt(n) == '|') {
                        String saldofact = fila.substring(n + 2, fila.length());

                        if (CODMONEDA.equals("1")) {
                            parcialdolar = saldofact.replace(".", "").replace(",", "");
                        } else {
                            parcialdolar = saldofact;
                        }
                        break;
                    }
                }
                ban = 1;
                dialogoMontoParcial(i);
                // Returning true consumes the long press.
                return true;
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK reads the "datos" extra.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("datos");
            }
        }
    }

    public void FormaCobro(View v) {
        // The total text is parsed as it stands, which works because currency "1" totals carry no
        // separators. A zero total stops here with a toast.
        if (Double.parseDouble(total.getText().toString()) == 0) {
            Toast.makeText(this, "Debe seleccionar un monto", Toast.LENGTH_LONG).show();
        } else {
            // Outside restore mode the choice goes forward to a new CobranzaDetalle and this
            // activity finishes. In restore mode the same total and lists become this activity's
            // result.
            if (atras != 1) {
                Intent i = new Intent(this, CobranzaDetalle.class);

                i.putExtra("codcobE", CODCOBRADOR);
                i.putExtra("codcliE", CODCLIENTE);
                i.putExtra("nomcob", nomcob.getText().toString());
                i.putExtra("nomcli", nomcliE);
                i.putExtra("feccob", FECHACOB);
                i.putExtra("LAT", GPS_LATITUD);
                i.putExtra("LON", GPS_LONGITUD);
                i.putExtra("Nrorecibo", NRORECIBO);
                i.putExtra("coduser", CODCOBRADOR);
                i.putExtra("codcomprobante", CODCOMPROBANTE);
                i.putExtra("codmoneda", CODMONEDA);

                if (CODMONEDA.equals("1")) {
                    // For currency "1" the total is sent as a whole number through the int cast,
                    // so "3500" is sent as "3500".
                    int ttlpend = (int) Double.parseDouble(total.getText().toString().replace(".", "").replace(",", ""));
                    i.putExtra("totalpendiente", String.valueOf(ttlpend));
                } else {
                    i.putExtra("totalpendiente", total.getText().toString());
                }

                i.putExtra("marcados", marcado);
                i.putExtra("facturacobrar", enviar);
                i.putExtra("modificar", "0");
                startActivity(i);
                finish();
            } else {
                Intent returnIntent = new Intent();

                if (CODMONEDA.equals("1")) {
                    int ttlpend = (int) Double.parseDouble(total.getText().toString().replace(".", "").replace(",", ""));
                    returnIntent.putExtra("totalpendiente", String.valueOf(ttlpend));
                } else {
                    returnIntent.putExtra("totalpendiente", total.getText().toString());
                }
                returnIntent.putExtra("marcados", marcado);
                returnIntent.putExtra("facturacobrar", enviar);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    public String ponerPuntos(double cifra) {
        // Formats with the default locale's separators, then turns every ',' into '.' and removes
        // every '.'. A whole amount therefore comes back as bare digits: 1234567 gives "1234567".
        DecimalFormat formatea = new DecimalFormat("###,###.##");
        return formatea.format(cifra).replace(",", ".").replace(".", "");
    }

    /**
     * Applies the accepted amount to row posicion. It rewrites the row's shown amount and its send
     * text, re-checks the selected rows, and moves the total from the old amount to the new one.
     */
    public void AceptarP() {
        String fila = pendientes.get(posicion);
        String fila1 = pendienteEnviar.get(posicion);
        String importemd;

        for (int n = fila.length() - 1; n > 0; n--) {
            if (fila.charAt(n) == '|') {
                if (CODMONEDA.equals("1")) {
                    // Currency "1" shows the typed amount through ponerPuntos. Other currencies
                    // show it through Double.toString, so "50" shows as "50.0".
                    fila = fila.substring(0, n + 2) + ponerPuntos(Double.parseDouble(parcialalert.replace(".", "").replace(",", "")));
                } else {
                    fila = fila.substring(0, n + 2) + Double.parseDouble(parcialalert);
                }
                pendientes.remove(posicion);
                pendientes.add(posicion, fila);
                // Replacing the adapter makes the list show the new text, but it also clears the
                // ListView's checked rows. The loop further down restores them from enviar.
                ArrayAdapter<String> data = new ArrayAdapter<String>(this, R.layout.row, R.id.titulo, pendientes);
                miLista.setAdapter(data);
                break;
            }
        }

        for (int n = fila1.length() - 1; n > 0; n--) {
            if (fila1.charAt(n) == '|') {
                boolean hayElement = false;
                if (CODMONEDA.equals("1")) {
                    // importemd is the row's previous amount, read from the send text. It is
                    // needed to take that amount back off the total.
                    importemd = fila1.substring(n + 2, fila1.length()).replace(".", "").replace(",", "");
                    fila1 = fila1.substring(0, n + 2) + parcialalert.replace(".", "").replace(",", "");
                } else {
                    importemd = fila1.substring(n + 2, fila1.length());
                    fila1 = fila1.substring(0, n + 2) + parcialalert;
                }
                pendienteEnviar.remove(posicion);
                pendienteEnviar.add(posicion, fila1);

                // Every row with a non-null enviar slot is checked again. hayElement records
                // whether any row is selected at all.
                for (int i = 0; i < enviar.length; i++) {
                    if (enviar[i] != null) {
                        miLista.setItemChecked(i, true);
                        hayElement = true;
                    }
                }

                // Only while some row is selected are the send slot and the total updated. The new
                // total is total minus old amount plus new, so 3500 − 1500 + 400 shows "2400".
                if (hayElement == true) {
                    enviar[posicion] = pendienteEnviar.get(posicion);

                    if (CODMONEDA.equals("1")) {
                        double totalpendmod = (Double.parseDouble(total.getText().toString().replace(".", "").replace(",", "")) - Double.parseDouble(importemd));
                        total.setText(ponerPuntos((Double.parseDouble(parcialalert.replace(".", "").replace(",", "")) + totalpendmod)));
                    } else {
                        double totalpendmod = (Double.parseDouble(total.getText().toString()) - Double.parseDouble(importemd));
                        total.setText(String.valueOf((Double.parseDouble(parcialalert) + totalpendmod)));
                    }
                }
                break;
            }
        }
        // The list, disabled by the long press, is unlocked once the edit is applied.
        miLista.setEnabled(true);
    }

    /**
     * Runs when the amount dialog of a long press that selected row i is cancelled. It unlocks the
     * list and unselects row i, taking its amount off the total, its count and its marcado entry.
     */
    public void CancelarP(int i) {
        miLista.setEnabled(true);
        String fila = pendientes.get(i);
        // The same backward scan as in the tap handler finds the row amount to take off the total.
        for (int n = fila.length() - 1; n > 0; n--) {
            if (fila.charAt(n) == '|') {
                if (CODMONEDA.equals("1")) {
                    importe = Double.parseDouble(fila.substring(n + 2, fila.length()).replace(".", "").replace(",", ""));
                    if (total.getText().toString().equals("0")) {
                        totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                    } else {
                        totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",", "")) - importe;
                    }
                    total.setText(ponerPuntos(totalpendiente));
                } else {
                    importe = Double.parseDouble(fila.substring(n + 2, fila.length()));
                    if (total.getText().toString().equals("0")) {
                        totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                    } else {
                        totalpendiente = Double.parseDouble(total.getText().toString()) - importe;
                    }
                    total.setText(String.valueOf(totalpendiente));
                }
                estado[i] = 0;
                enviar[i] = null;
                String desmarcar = pendienteEnviar.get(i);
                marcado.remove(desmarcar.substring(0, desmarcar.indexOf('|')).trim());
                cantFactura--;
                // The long press checked the row itself, so it is unchecked here too.
                miLista.setItemChecked(i, false);
                break;
            } else {
                pos++;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation, and the dialog cannot be dismissed without choosing.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Importante");
        dialogo1.setMessage("¿ Desea salir de la Cobranza?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                // In restore mode CobranzaDetalle.cd is finished too, before the default back
                // handling closes this activity.
                if (atras == 1)
                    CobranzaDetalle.cd.finish();
                Pendiente.super.onBackPressed();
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
     * Asks for the amount to collect from row i and shows the row's amount (parcialdolar) as the
     * limit. Aceptar leads to AceptarP; Cancelar leads to CancelarP or a plain unlock.
     */
    void dialogoMontoParcial(final int i) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Clearing these window flags lets the window take focus and work with the input method
        // for the EditText.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final EditText edittext = new EditText(this);
        edittext.setTextSize(20);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        edittext.setSelection(0,edittext.length()); //Seleccionar todo el txt al empezar el edtx.
        edittext.requestFocus();

        // Currency "1" input goes through NumberTextWatcher. Other currencies accept digits and
        // one decimal point, with no sign.
        if (CODMONEDA.equals("1")) {
            edittext.addTextChangedListener(new NumberTextWatcher(edittext));
        } else {
            edittext.setKeyListener(DigitsKeyListener.getInstance(false, true));
        }

        alert.setMessage("Total factura: "+parcialdolar);
        alert.setTitle("Ingrese el monto");
        alert.setView(edittext);
        alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                parcialalert = edittext.getText().toString();
                // For currency "1" the grouping '.' is stripped from the typed amount before it is
                // compared with the row balance. If the amount is empty or too large, the list is
                // unlocked and the row stays selected with its full amount.
                if (parcialalert.equals("")) {
                    miLista.setEnabled(true);
                } else if (Double.parseDouble(CODMONEDA.equals("1") ? parcialalert.replace(".","") : parcialalert)>Double.parseDouble(parcialdolar)) {
                    Toast.makeText(Pendiente.this, "El monto no puede ser superior a la Factura a Cobrar", Toast.LENGTH_LONG).show();
                    miLista.setEnabled(true);
                }else{
                    AceptarP();
                }
            }
        });

        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // A selection is undone only when the long press itself made it. A row that was
                // already selected keeps its state.
                if (seleccionPorPulsacion) {
                    CancelarP(i);
                } else {
                    miLista.setEnabled(true);
                }
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Toggles row position like a tap, through estado, enviar, cantFactura and the total, but
     * leaves marcado alone. onCreate calls it for restored rows whose CODVENTA marcado already
     * holds.
     */
    public void marcarSeleccionado(int position) {
        String fila = pendientes.get(position);
        if (estado[position] == 0) {

            for (int n = fila.length() - 1; n > 0; n--) {
                if (fila.charAt(n) == '|') {

                    // The same limit as a tap applies: above 1100 selected rows the row is
                    // unchecked and nothing else changes.
                    if (cantFactura > (55 * 20)) {
                        Toast.makeText(getApplicationContext(), "Solo puede seleccionar 12 facturas", Toast.LENGTH_SHORT).show();
                        miLista.setItemChecked(position, false);
                        return;
                    }

                    if (CODMONEDA.equals("1")) {
                        importe = Double.parseDouble(fila.substring(n + 2, fila.length()).replace(".", "").replace(",", ""));
                        if (total.getText().toString().equals("0")) {
                            totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                        } else {
                            totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",", "")) + importe;
                        }
                        total.setText(ponerPuntos(totalpendiente));
                    } else {
                        importe = Double.parseDouble(fila.substring(n + 2, fila.length()));
                        if (total.getText().toString().equals("0")) {
                            totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                        } else {
                            totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                        }
                        total.setText(String.valueOf(totalpendiente));
                    }
                    estado[position] = 1;
                    enviar[position] = pendienteEnviar.get(position);

                    ban = 0;
                    cantFactura++;
                    break;
                } else {
                    pos++;
                }
            }
        } else {
            for (int n = fila.length() - 1; n > 0; n--) {
                if (fila.charAt(n) == '|') {
                    if (CODMONEDA.equals("1")) {
                        importe = Double.parseDouble(fila.substring(n + 2, fila.length()).replace(".", "").replace(",", ""));
                        if (total.getText().toString().equals("0")) {
                            totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                        } else {
                            totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",", "")) - importe;
                        }
                        total.setText(ponerPuntos(totalpendiente));
                    } else {
                        importe = Double.parseDouble(fila.substring(n + 2, fila.length()));
                        if (total.getText().toString().equals("0")) {
                            totalpendiente = Double.parseDouble(total.getText().toString()) + importe;
                        } else {
                            totalpendiente = Double.parseDouble(total.getText().toString()) - importe;
                        }
                        total.setText(String.valueOf(totalpendiente));
                    }
                    estado[position] = 0;
                    enviar[position] = null;
                    cantFactura--;
                    break;
                } else {
                    pos++;
                }
            }
        }
    }
}

/*
 * Lists collection records stored in the local SQLite database and uploads the unsent ones to a
 * remote SQL Server database reached through Main.ConexionBD(). A spinner choice runs one of four
 * queries that rebuild ListaSQlite and the list adapter, optionally narrowed by a date typed into
 * a masked DD-MM-YYYY field. A long press on a row parses that row's text back into a receipt
 * number and recording time, finds the collection and opens Impresion for it. Enviar, Enviar_ANT
 * and Enviar_pra (through EnviarTask) each read every unsent collection with its cheque, card,
 * credit note, DEFINIDOS and affected-invoice rows, send them to the server, and set ENVIADO = 1
 * locally once the server returns a collection code. All these paths share the activity's fields
 * as scratch state, so each collection overwrites the values left by the one before.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen for the collection history; the filter, edit and upload methods talk to each other only
 * through the fields below, so any method that reads a field relies on the method that last wrote
 * it.
 */
public class HistorialVentas_Detalle extends AppCompatActivity {

    /**
     * Send button; NoEnviadas shows it when it finds rows, while the other filters and every
     * upload path hide it again.
     */
    Button enviar;
    ListView ListViewNoEnviadas;
    /**
     * Rows as shown on screen, in the form "NUMCOMPROBANTE  |  ENVIADO  |  amount  |  FECGRA";
     * Modificar splits this text back into its parts, and the upload methods only check whether it
     * is empty.
     */
    ArrayList<String> ListaSQlite;
    /**
     * Replaced by a new adapter on every refresh; onCreate's local adapter of the same name
     * belongs to the spinner, not to this list.
     */
    ArrayAdapter adapter;
    /**
     * Used only for ConexionBD(), which returns the JDBC connection to the server, and for its
     * CONEX flag, which EnviarTask checks before sending.
     */
    MainActivity Main = new MainActivity();
    private EditText fecha;
    /**
     * Values Modificar reads for the selected collection; codcobranza also holds the local code of
     * the collection being uploaded.
     */
    String codcobranza, nomcliE, nomcobE,CODCLIENTE,CODCOBRADOR,FECHACOBRO,GPS_LATITUD,GPS_LONGITUD,NUMERORECIBO,enviado,numventa;
    /**
     * One COBRANZAS row held as strings; the upload paths paste numeric columns into the SQL text
     * as they are and wrap text columns in quotes through escaparTexto.
     */
    public String CODCOBRANZA,CODCOBRANZA2,CODCOBRANZAFINAL,CODUSUARIO,CODEMPRESA,CODSUCURSAL,CODMONEDA,MON_CODMONEDA,MONEDARECIBO,CODCOMPROBANTE,CODFORCOBRO,NUMCOMPROBANTE,TIPCOBRO,IMPORTECOBRO,SALDOCOBRO,
            TOTALDESCUENTO,COTIZACION1,COTIZACION2,COTIZACION1MR,COTIZACION2MR,FECGRA,FECGRA_COB,VUELTOMR,FECHAPROCESO,IMPORTERECIBO,SALDORECIBO;
    public String NUMCHEQUE,CODBANCO,FECHAVTO,LIBRADOR,CODTARJETA,NUMTARJETA,NUMNC,CODDEFINIDO,DESDEFINIDO,IMPORTE, CODNUMEROCUOTA,CODVENTA1,CODAFECTADA,CODLIB,NROCUOTA,NROPLANILLA,SALDOCUOTA;
    /**
     * Static dialogs created in onCreate: the first shows while EnviarTask runs, the second shows
     * the summary when it ends.
     */
    public static ProgressDialog progressDialog,progressDialog2;
    String Opcion;
    private Spinner filtro;
    /**
     * cantidadventa is the number of rows NoEnviadas last listed and becomes the maximum of both
     * progress bars, so NoEnviadas must have found rows before EnviarTask starts; progresoEnvio
     * counts the collections the task has sent.
     */
    public String cantidadventa,progresoEnvio;
    /**
     * Index into ListaSQlite of the long-pressed row, read by Modificar.
     */
    public int codelim;
    /**
     * Last status text set by EnviarTask; each failure replaces the one before, so the summary
     * shows only the latest.
     */
    public String mensaje;
    public Double TOTAL;
    /**
     * 0 until Enviar has put the DECLARE header in front of the current collection's batch, then
     * 1, so the header appears once per batch.
     */
    public int impCabecera;
    /**
     * SQL text fragments built per collection and joined in a fixed order before sending;
     * duplicadas collects the receipt numbers the server already has, each followed by a comma.
     */
    public String enviarAfec,sqlCabecera,sqlCheque,sqlTarjeta,sqlNC,sqlAfectada,sqlDefinido,sqlCommit,duplicadas;
    /**
     * Index in the row text where the receipt number ends, set by Modificar.
     */
    public int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_ventas_detalle);

        // Both dialogs are built once per onCreate and reused on every upload run.
        progressDialog=new ProgressDialog(HistorialVentas_Detalle.this);
        progressDialog.setMessage("Enviando....");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);

        progressDialog2=new ProgressDialog(HistorialVentas_Detalle.this);
        progressDialog2.setMessage("Venta(s) Enviada(s)....");
        progressDialog2.setIndeterminate(false);
        progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog2.setCancelable(true);

        // Keeps the date field in the form DD-MM-YYYY while the user types, filling positions not
        // yet typed with the letters of "DDMMYYYY"; for example, after typing 1, 5 and 0 the field
        // reads "15-0M-YYYY" with the cursor after the 0.
        TextWatcher tw = new TextWatcher() {
            // Last text this watcher wrote; comparing against it stops the watcher from handling
            // its own setText call a second time.
            private String current = "";
            private String ddmmyyyy = "DDMMYYYY";
            private Calendar cal = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Moving the spinner back to "OPCIONES" on every edit lets the user pick a filter
                // again, because onItemSelected only fires when the selection changes.
                filtro.setSelection(0);
                if (!s.toString().equals(current)) {
                    // The pattern removes every character that is not a digit and also every dot,
                    // so only digits remain; the placeholder letters and dashes drop out.
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    // Cursor target: one place per digit, plus one for each dash already passed;
                    // the loop adds 1 at two digits and 1 more at four, so 5 digits give 7, which
                    // is just after the first year digit in "DD-MM-Y".
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a separator
                    if (clean.equals(cleanC)) sel--;

                    // Fewer than 8 digits: the rest is taken from the placeholder at the same
                    // index, so 3 digits "150" become "150MYYYY".
                    if (clean.length() < 8){
                        clean = clean + ddmmyyyy.substring(clean.length());
                    }else{
                        //This part makes sure that when we finish entering numbers
                        //the date is correct, fixing it otherwise
                        int day  = Integer.parseInt(clean.substring(0,2));
                        int mon  = Integer.parseInt(clean.substring(2,4));
                        int year = Integer.parseInt(clean.substring(4,8));

                        // Month is clamped to 1..12 and year to 1900..2100, so 13 becomes 12 and 0
                        // becomes 1.
                        mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                        cal.set(Calendar.MONTH, mon-1);
                        year = (year<1900)?1900:(year>2100)?2100:year;
                        cal.set(Calendar.YEAR, year);
                        // ^ first set year for the line below to work correctly
                        //with leap years - otherwise, date e.g. 29/02/2012
                        //would be automatically corrected to 28/02/2012

                        day = (day > cal.getActualMaximum(Calendar.DATE))? cal.getActualMaximum(Calendar.DATE):day;
                        // With the year clamped to four digits the result is always 8 digits,
                        // which the substring calls below rely on.
                        clean = String.format("%02d%02d%02d",day, mon, year);
                    }

                    // Splits the 8 characters into DD-MM-YYYY; the filters compare FECHACOBRO with
                    // this exact text, so the stored dates must use the same form to match.
                    clean = String.format("%s-%s-%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));

                    // A delete at position 0 can make sel -1; it is raised to 0 and then capped at
                    // the text length before the cursor is placed.
                    sel = sel < 0 ? 0 : sel;
                    // Clearing the field produces the placeholder "DD-MM-YYYY" rather than an
                    // empty string, so the filters' no-date branch applies only while the field
                    // has never been edited.
                    current = clean;
                    fecha.setText(current);
                    fecha.setSelection(sel < current.length() ? sel : current.length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        fecha = findViewById(R.id.fecha);
        fecha.addTextChangedListener(tw);

        enviar = findViewById(R.id.enviar);
        ListViewNoEnviadas = findViewById(R.id.lista);
        ListaSQlite = new ArrayList<String>();
        filtro = findViewById(R.id.filtro);

        // Index 0, "OPCIONES", matches no case in the listener below, so showing it runs no query.
        String[] opciones = {"OPCIONES", "TODAS", "ENVIADAS", "NO ENVIADAS", "INICIO - FIN"};
        ArrayAdapter adapter = new ArrayAdapter(HistorialVentas_Detalle.this, R.layout.spinner_item_ajerure, opciones);

        filtro.setAdapter(adapter);
        filtro.setSelection(0);

        // Long press opens a choice dialog; returning true consumes the event so no ordinary click
        // follows it.
        ListViewNoEnviadas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           final int position,long arg)
            {
                AlertDialog.Builder b = new AlertDialog.Builder(HistorialVentas_Detalle.this);
                b.setIcon(android.R.drawable.ic_dialog_alert);
                b.setMessage("Seleccione: ");

                // The positive button has an empty label and only records the position, without
                // opening anything.
                b.setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        codelim = position;
                    }
                });
                // "Verificar" records the row index before calling Modificar, which reads codelim
                // to pick the row.
                b.setNegativeButton("Verificar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        codelim=position;
                        Modificar();
                    }
                });

                b.show();

                return true;
            }
        });

        filtro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // The choice is read by its text, so renaming an entry in opciones needs the same
                // change in these cases.
                Opcion = filtro.getSelectedItem().toString();

                switch (Opcion) {
                    case "TODAS":
                        Todas();
                        break;
                    case "ENVIADAS":
                        Enviadas();
                        break;
                    case "NO ENVIADAS":
                        NoEnviadas();
                        break;
                    case "INICIO - FIN":
                        InicioFin();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Lists every collection, or only those whose FECHACOBRO equals the date field when it is not
     * empty.
     */
    private void Todas() {

        ListaSQlite = new ArrayList<String>();
        enviar.setVisibility(View.INVISIBLE);
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // codigo equals "''" only when the field is empty; any other text, the placeholder
        // included, becomes an equality filter.
        String codigo = "'" + fecha.getText().toString() + "'";
        String conect = codigo.equals("''") ? "" : " WHERE FECHACOBRO = " + codigo;

        // DISTINCT works over all five columns, so a collection stored as several rows shows once
        // per distinct combination of them.
        Cursor cobro = bd.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), ENVIADO, IMPORTERECIBO,\n" +
                "FECGRA FROM COBRANZAS \n "+conect,null);

        if(cobro.moveToFirst()){
            do{
                // Column 0, CODCOBRANZA, is read but not shown; Modificar later finds the
                // collection by receipt number and FECGRA instead.
                ListaSQlite.add(cobro.getString(1) + "  |  " + cobro.getString(2) + "  |  " + ponerPuntos(Double.parseDouble(cobro.getString(3)))+ "  |  " + cobro.getString(4));
            }while (cobro.moveToNext());
        }

        cobro.close();

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }

    /**
     * Same listing as Todas limited to ENVIADO = 1; the date condition is joined with AND because
     * a WHERE is already present.
     */
    private void Enviadas() {
        ListaSQlite = new ArrayList<String>();
        enviar.setVisibility(View.INVISIBLE);
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        String codigo = "'" + fecha.getText().toString() + "'";
        String conect = codigo.equals("''") ? "" : " AND FECHACOBRO = " + codigo;

        Cursor cobro = bd.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), ENVIADO,IMPORTERECIBO,\n" +
                "FECGRA FROM COBRANZAS \n" + "WHERE ENVIADO = 1 "+conect,null);

        if(cobro.moveToFirst()){
            do{
                ListaSQlite.add(cobro.getString(1) + "  |  " + cobro.getString(2) + "  |  " + ponerPuntos(Double.parseDouble(cobro.getString(3)))+ "  |  " + cobro.getString(4));
            }while (cobro.moveToNext());
        }

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }

    /**
     * Lists unsent collections (ENVIADO = 0) and records how many it found for the progress
     * dialogs.
     */
    private void NoEnviadas() {
        int c = 0;
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        String codigo = "'" + fecha.getText().toString() + "'";
        String conect = codigo.equals("''") ? "" : " AND FECHACOBRO = " + codigo;

        Cursor cobro = bd.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE),ENVIADO,IMPORTERECIBO, FECGRA FROM COBRANZAS \n" + "WHERE ENVIADO = 0 "+conect,null);

        if(cobro.moveToFirst()){
            // The send button appears only when there is something to send; with no rows its
            // visibility stays as the previous filter left it.
            enviar.setVisibility(View.VISIBLE);
            do{
                ListaSQlite.add(cobro.getString(1) + "  |  " + cobro.getString(2) + "  |  " + ponerPuntos(Double.parseDouble(cobro.getString(3)))+ "  |  " + cobro.getString(4));
                c++;
            }while (cobro.moveToNext());

            // Set only when rows were found; otherwise cantidadventa keeps the count from an
            // earlier call.
            cantidadventa = String.valueOf(c);

        }

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }


    /**
     * Lists every collection and ignores the date field, which gives the same rows as Todas with
     * no date.
     */
    private void InicioFin() {
        ListaSQlite = new ArrayList<String>();
        enviar.setVisibility(View.INVISIBLE);
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor cobro = bd.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE),ENVIADO,IMPORTERECIBO,\n" +
                "FECGRA FROM COBRANZAS  ",null);

        if(cobro.moveToFirst()){
            do{
                ListaSQlite.add(cobro.getString(1) + "  |  " + cobro.getString(2) + "  |  " + ponerPuntos(Double.parseDouble(cobro.getString(3)))+ "  |  " + cobro.getString(4));
            }while (cobro.moveToNext());
        }

        cobro.close();

        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }

    /**
     * Finds the collection behind the long-pressed row from the row text alone, loads its client
     * and collector data into fields, and opens Impresion in edit mode with the local collection
     * code.
     */
    public void Modificar() {

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        String fila = ListaSQlite.get(codelim);

        // The first '|' ends the receipt number; the two spaces before it are dropped, so in "123
        // |  0 ..." the bar is at index 5 and numventa is "123".
        for(int n = 0; n < fila.length(); n++){
            if(fila.charAt(n) == '|'){
                pos = n - 2;
                numventa = fila.substring(0,pos);
                break;
            }
        }

        // Scanning back from the end, the last '|' precedes FECGRA; the text after "| " is
        // trimmed, so FECGRA_COB is the fourth column as shown.
        for(int n = fila.length()-1; n > 0; n--){
            if(fila.charAt(n) == '|') {
                FECGRA_COB = fila.substring(n + 2,fila.length()).trim();
                break;
            }
        }

        // La cobranza de la fila, tenga o no venta afectada
        Cursor ventas = bd.rawQuery("SELECT C.CODCOBRANZA, C.ENVIADO FROM COBRANZAS C " +
                "WHERE C.NUMCOMPROBANTE = ? AND C.FECGRA = ?", new String[]{numventa, FECGRA_COB});

        if (ventas.moveToFirst()){
            codcobranza = ventas.getString(0);
            enviado = ventas.getString(1);
        }

        ventas.close();

        // Inner joins mean the fields below are filled only when both the client and the collector
        // of the collection exist locally.
        Cursor cobranza = bd.rawQuery("\n" +
                "SELECT C.FECHACOBRO, C.CODCOBRADOR, CL.CODCLIENTE,C.GPS_LATITUD, C.GPS_LONGITUD, RTRIM(CL.NOMBRE) AS NOMBRE, RTRIM(CL.APELLIDO)AS APELLIDO,RTRIM(CO.DESCOBRADOR) AS COBRADOR " +
                ",C.NUMCOMPROBANTE, C.ENVIADO, C.IMPORTERECIBO FROM COBRANZAS AS C INNER JOIN CLIENTES AS CL ON C.CODCLIENTE = CL.CODCLIENTE " +
                " INNER JOIN COBRADOR  AS CO ON C.CODCOBRADOR = CO.CODCOBRADOR WHERE C.CODCOBRANZA = "+codcobranza,null);

        if(cobranza.moveToFirst()){
            FECHACOBRO = cobranza.getString(0);
            CODCOBRADOR = cobranza.getString(1);
            CODCLIENTE = cobranza.getString(2);
            GPS_LATITUD = cobranza.getString(3);
            GPS_LONGITUD = cobranza.getString(4);
            // Display name is surname first, then given name.
            nomcliE = cobranza.getString(6)+" "+cobranza.getString(5);
            nomcobE = cobranza.getString(7);
            NUMERORECIBO = cobranza.getString(8);
            enviado = cobranza.getString(9);
            TOTAL = cobranza.getDouble(10);

        }
        cobranza.close();

        // Only the local collection code and the flag "1" go to Impresion; the fields read above
        // stay in this activity.
        Intent i = new Intent(HistorialVentas_Detalle.this, Impresion.class);
        i.putExtra("codcobranza", codcobranza);
        i.putExtra("modificar", "1");
        startActivity(i);
    }

    public void Enviar(View view) {

        if (ListaSQlite.isEmpty()){
            Toast.makeText(this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
        }else{

            String codigo,conect;
            // Reset once per run, so the closing message names only receipts found on the server
            // during this run.
            duplicadas = "";
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            codigo = "'" + fecha.getText().toString() + "'";
            conect = codigo.equals("''") ? "" : " AND FECHACOBRO = " + codigo;
            // Same unsent-and-date condition as NoEnviadas, so the rows sent match the rows that
            // filter listed.
            Cursor c2 = bd.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 " + conect,null);

            while (c2.moveToNext()){

                codcobranza = c2.getString(0);
                // Cleared for each collection so no SQL fragment from the previous one ends up in
                // this batch.
                CODCOBRANZAFINAL = null;
                sqlAfectada = "";
                sqlNC = "";
                sqlTarjeta = "";
                sqlCheque = "";
                sqlCabecera = "";
                sqlDefinido = "";
                impCabecera = 0;

                try {
                    // One pass per local row of this collection; every row adds its own COBRANZAS
                    // insert, and all of them use the same @CODIGOCOB.
                    Cursor c = bd.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                            "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                            "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS WHERE CODCOBRANZA = " + codcobranza, null);

                    while (c.moveToNext()) {
                        CODCOBRANZA = c.getString(0);
                        CODUSUARIO = c.getString(1);
                        CODEMPRESA = c.getString(2);
                        CODSUCURSAL =  c.getString(3);
                        CODMONEDA = c.getString(4);
                        MON_CODMONEDA = c.getString(5);
                        MONEDARECIBO = c.getString(6);
                        CODCOMPROBANTE = c.getString(7);
                        CODCOBRADOR = c.getString(8);
                        CODCLIENTE = c.getString(9);
                        CODFORCOBRO = c.getString(10);
                        NUMCOMPROBANTE = c.getString(11);
                        TIPCOBRO = c.getString(12);
                        IMPORTECOBRO = c.getString(13);
                        SALDOCOBRO = c.getString(14);
                        FECHACOBRO = c.getString(15);
                        TOTALDESCUENTO = c.getString(16);
                        COTIZACION1 = c.getString(17);
                        COTIZACION2 = c.getString(18);
                        COTIZACION1MR = c.getString(19);
                        COTIZACION2MR = c.getString(20);
                        FECGRA = c.getString(21);
                        VUELTOMR = c.getString(22);
                        FECHAPROCESO = c.getString(23);
                        IMPORTERECIBO = c.getString(24);
                        SALDORECIBO = c.getString(25);
                        GPS_LATITUD = c.getString(26);
                        GPS_LONGITUD = c.getString(27);

                        try{
                            // A receipt counts as already sent when the server has the same
                            // receipt number for the same collector.
                            PreparedStatement ctl = Main.ConexionBD().prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ? AND CODCOBRADOR = ?");
                            ctl.setString(1, NUMCOMPROBANTE);
                            ctl.setString(2, CODCOBRADOR);
                            ResultSet rst = ctl.executeQuery();

                            if (rst.next()){
                                // Already on the server: remember it and stop with this collection
                                duplicadas = duplicadas + NUMCOMPROBANTE + ",";
                                enviarAfec = "0";
                                // The break leaves the row loop at once and enviarAfec = "0" stops
                                // this collection from being sent; its local row stays unsent.
                                break;

                            }else {

                                enviarAfec = "1";
                                String encabezado = "";
                                // The header goes into the batch once, because every later row of
                                // the collection reuses @CODIGOCOB.
                                if (impCabecera == 0){
                                    encabezado = "DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                                "BEGIN \n" +
                                                "       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                                "END \n";
                                    impCabecera = 1;
                                }

                                // The header is placed in front of what is already built, and the
                                // rows that follow add their inserts after it.
                                sqlCabecera = encabezado + sqlCabecera + "INSERT INTO COBRANZAS " +
                                        "(CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, " +
                                        "CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, " +
                                        "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD)  " +
                                        "values " +
                                        "(@CODIGOCOB,"+CODUSUARIO+","+CODEMPRESA+","+CODSUCURSAL+","+CODMONEDA+","+MON_CODMONEDA+","+MONEDARECIBO+","+CODCOMPROBANTE+","+CODCOBRADOR+","+CODCLIENTE+
                                        ","+CODFORCOBRO+",'"+escaparTexto(NUMCOMPROBANTE)+"',"+TIPCOBRO+","+IMPORTECOBRO+","+SALDOCOBRO+","+"'"+escaparTexto(FECHACOBRO)+"'"+","+TOTALDESCUENTO+","+COTIZACION1+","+COTIZACION2+
                                        ","+COTIZACION1MR+","+COTIZACION2MR+",'"+escaparTexto(FECGRA)+"'"+","+VUELTOMR+","+"'"+escaparTexto(FECHAPROCESO)+"'"+","+IMPORTERECIBO+","+SALDORECIBO+","+"'"+escaparTexto(GPS_LATITUD)+"'"+","+"'"+escaparTexto(GPS_LONGITUD)+"'"+")\n" +
                                         "\n INSERT INTO CAJAFACTURASCREDITO (CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES (@CODIGOCOB, "+CODMONEDA+","+CODFORCOBRO+") \n";

                                // CODFORCOBRO picks the detail table: "1" needs none, "2" and "8"
                                // read cheques, "3" a card, "4" a credit note, and any other code
                                // the DEFINIDOS rows.
                                switch (CODFORCOBRO) {
                                    case "1": // Efectivo
                                        break;

                                    case "2": // Cheques
                                    case "8":
                                        Cursor c1 = bd.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        while (c1.moveToNext()) {
                                            NUMCHEQUE = c1.getString(0);
                                            CODBANCO = c1.getString(1);
                                            FECHAVTO = c1.getString(2);
                                            LIBRADOR = c1.getString(3);

                                            String importecheque = c1.getString(4);
                                            // One insert per local cheque, all appended, each with
                                            // CODESTADO 1 and tied to the new server code through
                                            // @CODIGOCOB.
                                            sqlCheque = sqlCheque + "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA," +
                                                    "CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) VALUES('"+escaparTexto(NUMCHEQUE)+"',"+CODMONEDA+","+CODSUCURSAL+","+CODBANCO+",@CODIGOCOB,"
                                                    +CODMONEDA+","+CODFORCOBRO+",1,"+CODUSUARIO+","+CODEMPRESA+","+"'"+escaparTexto(FECHAVTO)+"',"+importecheque+","+COTIZACION1+","+COTIZACION2+","+
                                                    "'"+escaparTexto(FECGRA)+"'"+","+"'"+escaparTexto(LIBRADOR)+"') \n";
                                        }
                                        c1.close();
                                        break;
                                    case "3": // Tarjeta

                                        Cursor c1_ = bd.rawQuery("SELECT CODTARJETA, NUMTARJETA FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (c1_.moveToFirst()) {
                                            CODTARJETA = c1_.getString(0);
                                            NUMTARJETA = c1_.getString(1);
                                        }

                                        // Only the first card row is read, and sqlTarjeta is
                                        // replaced rather than extended, so the batch holds one
                                        // card insert, the one from the last row processed.
                                        sqlTarjeta = "\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO," +
                                                "CODTARJETA,NUMTARJETA,IMPORTE," +
                                                "ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2) " +
                                                "VALUES(@CODIGOCOB,"+CODMONEDA+","+CODFORCOBRO+","+CODTARJETA+","+"'"+escaparTexto(NUMTARJETA)+"'"+","+IMPORTECOBRO+",0,"+CODMONEDA+","+COTIZACION1+","+COTIZACION2+")\n";
                                        c1_.close();
                                        break;

                                    case "4": // N. Credito

                                        Cursor c1__ = bd.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (c1__.moveToFirst()) {
                                            NUMNC = c1__.getString(0);
                                        }

                                        // Concatenating Java null writes the word null, which the
                                        // server reads as SQL NULL for CODDEVOLUCION;
                                        // CODCOMPROBANTE is always 9.
                                        sqlNC = "\n INSERT INTO NOTACREDITO " +
                                                "(CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE," +
                                                "ESTADO,CODMONEDANC,COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES(@CODIGOCOB,"+CODMONEDA+","+CODFORCOBRO+",9,"+NUMNC+","+IMPORTECOBRO+",0,"+CODMONEDA+","+COTIZACION1+","+COTIZACION2+"," + null + ") \n";
                                        c1__.close();
                                        break;

                                    default:
                                        // PRESTAMOS // CREDITOS //ANTICIPOS //GUARANIES
                                        Cursor c10 = bd.rawQuery("SELECT DESDEFINIDO, IMPORTE FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO, null);
                                        while (c10.moveToNext()) {
                                            DESDEFINIDO = c10.getString(0);
                                            IMPORTE = c10.getString(1);

                                            // The subquery for CODDEFINIDO runs as each insert
                                            // runs, so several inserts in one batch take
                                            // consecutive codes.
                                            sqlDefinido = sqlDefinido + "\n INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE) VALUES(" +
                                                    "(SELECT MAX(CODDEFINIDO) + 1 FROM DEFINIDOS), @CODIGOCOB,"+CODMONEDA+"," + CODFORCOBRO + ",'"+escaparTexto(DESDEFINIDO)+"',"+IMPORTE+") \n";
                                        }
                                        c10.close();
                                }

                                // The SELECT that yields MAXCOB, whose row the send step uses to
                                // decide success, is added after each row.
                                sqlCabecera = sqlCabecera + " \n SELECT @CODIGOCOB AS MAXCOB \n";
                            }

                        }catch (SQLException e) {
                            // A server error stops reading this collection's rows; whether it is
                            // still sent depends on enviarAfec from earlier rows.
                            Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    c.close();

                    // Affected invoices are added only when the duplicate check passed.
                    if (enviarAfec.equals("1")){


                        try{
                            Cursor c2_ = bd.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = "+CODCOBRANZA,null);
                            while (c2_.moveToNext()){

                                CODFORCOBRO = c2_.getString(0);
                                CODNUMEROCUOTA = c2_.getString(1);
                                CODVENTA1 = c2_.getString(2);
                                IMPORTE = c2_.getString(3);
                                FECGRA = c2_.getString(4);

                                // Each affected installment gets an insert with the next free
                                // CODAFECTADA and a balance update; an installment with SALDOCUOTA
                                // 500 paid with IMPORTE 200 ends at 300.
                                sqlAfectada = sqlAfectada + "\n INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) VALUES((SELECT MAX(CODAFECTADA) + 1 FROM FACTURAAFECTADA),"+CODUSUARIO+","+CODEMPRESA+","+"@CODIGOCOB,"+CODMONEDA+
                                ","+CODFORCOBRO+","+CODNUMEROCUOTA+","+CODVENTA1+","+IMPORTE+","+"'"+escaparTexto(FECGRA)+"'"+")\n";

                                sqlAfectada = sqlAfectada + "\n UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - "+IMPORTE+" WHERE CODVENTA = "+CODVENTA1+" AND CODNUMEROCUOTA = "+CODNUMEROCUOTA+"\n";
                            }


                            // The header must come first, because every later fragment uses
                            // @CODIGOCOB, which only it declares.
                            String enviarCobranza = sqlCabecera + sqlCheque + sqlTarjeta + sqlNC + sqlDefinido + sqlAfectada;
                            Statement ctl1 = Main.ConexionBD().createStatement();
                            ResultSet rs1 = ctl1.executeQuery(enviarCobranza);

                            // A result row means the batch reached its SELECT; only then is the
                            // local collection marked ENVIADO = 1, so one that fails stays unsent
                            // and is picked up again next time.
                            if (rs1.next()) {
                                CODCOBRANZAFINAL = rs1.getString("MAXCOB");
                                Toast.makeText(getApplicationContext(), "COBRANZA ENVIADA !", Toast.LENGTH_SHORT).show();
                                ContentValues registro = new ContentValues();
                                registro.put("ENVIADO", "1");
                                bd.update("COBRANZAS", registro, "CODCOBRANZA="+CODCOBRANZA, null);
                            }

                            rs1.close();
                            ctl1.close();

                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs after each collection, so the list is empty after the first one;
                    // choosing a filter again shows the current state.
                    enviar.setVisibility(View.INVISIBLE);
                    ListaSQlite.clear();
                    adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
                    ListViewNoEnviadas.setAdapter(adapter);


                }catch (Exception e){
                    // A failure here shows a dialog for this collection and the loop goes on with
                    // the next one.
                    AlertDialog.Builder b = new AlertDialog.Builder(HistorialVentas_Detalle.this);
                    b.setIcon(android.R.drawable.ic_dialog_alert);
                    b.setMessage("Excepción\n" + e.toString() + "\n" + e.getMessage());

                    b.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    b.show();
                }
            }

            // Lists the receipts found on the server, for example "R1,R2," with a trailing comma.
            if (!duplicadas.equals("")){
                Toast.makeText(HistorialVentas_Detalle.this, "Lo(s) recibo(s) "+ duplicadas +" ya se enviaron",Toast.LENGTH_LONG).show();
            }

            c2.close();
        }
    }

    /**
     * Sends each unsent collection with the given date as separate server statements: one batch
     * inserts the COBRANZAS row and returns its new code, then prepared statements insert the
     * related rows using that code.
     */
    public void Enviar_ANT(View view) {

        if (ListaSQlite.isEmpty()){
            Toast.makeText(this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
        }else{

            String codigo;

            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            codigo = "'" + fecha.getText().toString() + "'";
            // The date condition is always added, so with an empty field only rows whose
            // FECHACOBRO is an empty string are picked.
            Cursor c2 = bd.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 AND FECHACOBRO = " + codigo,null);

            while (c2.moveToNext()) {

                codcobranza = c2.getString(0);
                // Cleared for each collection; the checks below rely on null meaning no server
                // code assigned yet.
                CODCOBRANZAFINAL = null;

                try {

                    Cursor c = bd.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                            "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                            "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS WHERE CODCOBRANZA = " + codcobranza, null);

                    while (c.moveToNext()) {
                        CODCOBRANZA = c.getString(0);
                        CODUSUARIO = c.getString(1);
                        CODEMPRESA = c.getString(2);
                        CODSUCURSAL = c.getString(3);
                        CODMONEDA = c.getString(4);
                        MON_CODMONEDA = c.getString(5);
                        MONEDARECIBO = c.getString(6);
                        CODCOMPROBANTE = c.getString(7);
                        CODCOBRADOR = c.getString(8);
                        CODCLIENTE = c.getString(9);
                        CODFORCOBRO = c.getString(10);
                        NUMCOMPROBANTE = c.getString(11);
                        TIPCOBRO = c.getString(12);
                        IMPORTECOBRO = c.getString(13);
                        SALDOCOBRO = c.getString(14);
                        FECHACOBRO = c.getString(15);
                        TOTALDESCUENTO = c.getString(16);
                        COTIZACION1 = c.getString(17);
                        COTIZACION2 = c.getString(18);
                        COTIZACION1MR = c.getString(19);
                        COTIZACION2MR = c.getString(20);
                        FECGRA = c.getString(21);
                        VUELTOMR = c.getString(22);
                        FECHAPROCESO = c.getString(23);
                        IMPORTERECIBO = c.getString(24);
                        SALDORECIBO = c.getString(25);
                        GPS_LATITUD = c.getString(26);
                        GPS_LONGITUD = c.getString(27);

                        try {
                            PreparedStatement ctl = Main.ConexionBD().prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ? AND CODCOBRADOR = ?");
                            ctl.setString(1, NUMCOMPROBANTE);
                            ctl.setString(2, CODCOBRADOR);
                            ResultSet rst = ctl.executeQuery();

                            // The duplicate check counts only before the first row is inserted;
                            // once a row is on the server, later rows of the same collection would
                            // match their own receipt number and stop the send.
                            if (CODCOBRANZAFINAL == null && rst.next()) {
                                Toast.makeText(this, "El Recibo" + NUMCOMPROBANTE + " ya fue Enviado", Toast.LENGTH_SHORT).show();
                                duplicadas = NUMCOMPROBANTE + ",";
                                enviar.setEnabled(true);
                                break;
                            }

                            String encabezado = "";
                            // Once the collection has a server code, later rows reuse it, so all
                            // of them are stored under one CODCOBRANZA.
                            if (CODCOBRANZAFINAL != null){
                                encabezado = "DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                            "BEGIN \n" +
                                            "       SET @CODIGOCOB = "+ CODCOBRANZAFINAL + " \n" +
                                            "END \n";
                            }else{
                                encabezado = "DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                             "BEGIN \n" +
                                             "       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                            "END \n";
                            }

                            sqlCabecera = encabezado + "INSERT INTO COBRANZAS " +
                                    "(CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, " +
                                    "CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, " +
                                    "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD)  " +
                                    "values " +
                                    "(@CODIGOCOB," + CODUSUARIO + "," + CODEMPRESA + "," + CODSUCURSAL + "," + CODMONEDA + "," + MON_CODMONEDA + "," + MONEDARECIBO + "," + CODCOMPROBANTE + "," + CODCOBRADOR + "," + CODCLIENTE +
                                    "," + CODFORCOBRO + ",'" + escaparTexto(NUMCOMPROBANTE) + "'," + TIPCOBRO + "," + IMPORTECOBRO + "," + SALDOCOBRO + "," + "'" + escaparTexto(FECHACOBRO) + "'" + "," + TOTALDESCUENTO + "," + COTIZACION1 + "," + COTIZACION2 +
                                    "," + COTIZACION1MR + "," + COTIZACION2MR + ",'" + escaparTexto(FECGRA) + "'" + "," + VUELTOMR + "," + "'" + escaparTexto(FECHAPROCESO) + "'" + "," + IMPORTERECIBO + "," + SALDORECIBO + "," + "'" + escaparTexto(GPS_LATITUD) + "'" + "," + "'" + escaparTexto(GPS_LONGITUD) + "'" + ")\n" +
                                     "\n SELECT @CODIGOCOB AS MAXCOB";

                            Statement ctl1 = Main.ConexionBD().createStatement();
                            // The batch returns the code it used as MAXCOB; this and every
                            // statement below run as their own statement on the server connection.
                            ResultSet rs = ctl1.executeQuery(sqlCabecera);

                            if (rs.next()) {
                                // Reference comparison: keep the first code assigned to this collection
                                if (codcobranza != CODCOBRANZA2){
                                    CODCOBRANZAFINAL = rs.getString("MAXCOB");
                                    CODCOBRANZA2 = codcobranza;
                                }

                                // One CAJAFACTURASCREDITO row is written for every local row of
                                // the collection.
                                PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO CAJAFACTURASCREDITO ( CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES (?,?,?)");
                                pst.setString(1, CODCOBRANZAFINAL);
                                pst.setString(2, CODMONEDA);
                                pst.setString(3, CODFORCOBRO);
                                pst.execute();

                                // In this method only "2" reads cheques; code "8" falls to the
                                // default branch.
                                switch (CODFORCOBRO) {
                                    case "1": // Efectivo
                                        break;

                                    case "2": // Cheques
                                        Cursor c1 = bd.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        while (c1.moveToNext()) {
                                            NUMCHEQUE = c1.getString(0);
                                            CODBANCO = c1.getString(1);
                                            FECHAVTO = c1.getString(2);
                                            LIBRADOR = c1.getString(3);
                                            String importecheque = c1.getString(4);

                                            pst = Main.ConexionBD().prepareStatement("INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA," +
                                                    "CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                            pst.setString(1, NUMCHEQUE);
                                            pst.setString(2, CODMONEDA);
                                            pst.setString(3, CODSUCURSAL);
                                            pst.setString(4, CODBANCO);
                                            pst.setString(5, CODCOBRANZAFINAL);
                                            pst.setString(6, CODMONEDA);
                                            pst.setString(7, CODFORCOBRO);
                                            // CODESTADO is always "1" for a newly received cheque.
                                            pst.setString(8, "1");//NUEVO
                                            pst.setString(9, CODUSUARIO);
                                            pst.setString(10, CODEMPRESA);
                                            pst.setString(11, FECHAVTO);
                                            pst.setString(12, importecheque);
                                            pst.setString(13, COTIZACION1);
                                            pst.setString(14, COTIZACION2);
                                            pst.setString(15, FECGRA);
                                            pst.setString(16, LIBRADOR);
                                            pst.execute();
                                        }
                                        c1.close();
                                        break;

                                    case "3": // Tarjeta

                                        Cursor c1_ = bd.rawQuery("SELECT CODTARJETA, NUMTARJETA FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (c1_.moveToFirst()) {
                                            CODTARJETA = c1_.getString(0);
                                            NUMTARJETA = c1_.getString(1);
                                        }

                                        pst = Main.ConexionBD().prepareStatement("INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO," +
                                                "CODTARJETA,NUMTARJETA,IMPORTE," +
                                                "ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2) " +
                                                "VALUES(?,?,?,?,?,?,?,?,?,?)");
                                        pst.setString(1, CODCOBRANZAFINAL);
                                        pst.setString(2, CODMONEDA);
                                        pst.setString(3, CODFORCOBRO);
                                        pst.setString(4, CODTARJETA);
                                        pst.setString(5, NUMTARJETA);
                                        pst.setString(6, IMPORTECOBRO);
                                        pst.setString(7, "0");
                                        pst.setString(8, CODMONEDA);
                                        pst.setString(9, COTIZACION1);
                                        pst.setString(10, COTIZACION2);
                                        pst.execute();
                                        c1_.close();
                                        break;

                                    case "4": // N. Credito

                                        Cursor c1__ = bd.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (c1__.moveToFirst()) {
                                            NUMNC = c1__.getString(0);
                                        }

                                        pst = Main.ConexionBD().prepareStatement("INSERT INTO NOTACREDITO " +
                                                "(CODCOBRANZA,CODMONEDA,CODFORCOBRO," +
                                                "CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE," +
                                                "ESTADO,CODMONEDANC,COTIZACION1, COTIZACION2, " +
                                                "CODDEVOLUCION) VALUES(?,?,?,?,?,?,?,?,?,?,?)");
                                        pst.setString(1, CODCOBRANZAFINAL);
                                        pst.setString(2, CODMONEDA);
                                        pst.setString(3, CODFORCOBRO);
                                        pst.setString(4, "9");
                                        pst.setString(5, NUMNC);
                                        pst.setString(6, IMPORTECOBRO);
                                        pst.setString(7, "0");
                                        pst.setString(8, CODMONEDA);
                                        pst.setString(9, COTIZACION1);
                                        pst.setString(10, COTIZACION2);
                                        pst.setString(11, null);
                                        pst.execute();
                                        c1__.close();
                                        break;

                                    default:// PRESTAMOS // CREDITOS //ANTICIPOS //GUARANIES

                                        // Method "12" writes no DEFINIDOS row; it sets VUELTOCHE =
                                        // 2 on the collection already inserted.
                                        if (CODFORCOBRO.equals("12")) {
                                            pst = Main.ConexionBD().prepareStatement("UPDATE COBRANZAS SET VUELTOCHE = 2 WHERE CODCOBRANZA = " + CODCOBRANZAFINAL + " AND CODFORCOBRO = " + CODFORCOBRO);
                                            pst.execute();

                                        } else {

                                            // Reading the next CODDEFINIDO reuses ctl1; a JDBC
                                            // statement closes its earlier result when it runs
                                            // again.
                                            ResultSet rs1 = ctl1.executeQuery("select max(CODDEFINIDO) as MAXCOD from DEFINIDOS");
                                            if (rs1.next()) {
                                                CODDEFINIDO = String.valueOf(Integer.parseInt(rs1.getString("MAXCOD")) + 1);
                                            }

                                            Cursor c10 = bd.rawQuery("SELECT DESDEFINIDO, IMPORTE FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO, null);
                                            // Only the first local DEFINIDOS row for this method
                                            // is sent.
                                            if (c10.moveToFirst()) {
                                                DESDEFINIDO = c10.getString(0);
                                                IMPORTE = c10.getString(1);
                                            }

                                            pst = Main.ConexionBD().prepareStatement("INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE) VALUES(?,?,?,?,?,?)");
                                            pst.setString(1, CODDEFINIDO);
                                            pst.setString(2, CODCOBRANZAFINAL);
                                            pst.setString(3, CODMONEDA);
                                            pst.setString(4, CODFORCOBRO);
                                            pst.setString(5, DESDEFINIDO);
                                            pst.setString(6, IMPORTE);
                                            pst.execute();
                                            c10.close();
                                        }
                                        break;
                                }

                                // Closes only the statement pst refers to last; the ones it
                                // pointed to earlier were replaced, not closed.
                                pst.close();
                            }
                        } catch (SQLException e) {
                            Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    c.close();

                    // Affected invoices and the route sheet are written only when a server code
                    // exists for this collection.
                    if (CODCOBRANZAFINAL != null) {
                        try{
                            Cursor c2_ = bd.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = "+CODCOBRANZA,null);
                            while (c2_.moveToNext()){
                                Statement ctl = Main.ConexionBD().createStatement();
                                // Each affected row reads the server's highest CODAFECTADA just
                                // before its insert and adds one.
                                ResultSet rs = ctl.executeQuery("select max(CODAFECTADA) as MAXCOD from FACTURAAFECTADA");
                                if (rs.next()){
                                    CODAFECTADA = String.valueOf(Integer.parseInt(rs.getString("MAXCOD")) + 1);
                                }

                                CODFORCOBRO = c2_.getString(0);
                                CODNUMEROCUOTA = c2_.getString(1);
                                CODVENTA1 = c2_.getString(2);
                                IMPORTE = c2_.getString(3);
                                FECGRA = c2_.getString(4);

                                PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) VALUES(?,?,?,?,?,?,?,?,?,?)");
                                pst.setString(1, CODAFECTADA);
                                pst.setString(2, CODUSUARIO);
                                pst.setString(3, CODEMPRESA);
                                pst.setString(4, CODCOBRANZAFINAL);
                                pst.setString(5, CODMONEDA);
                                pst.setString(6, CODFORCOBRO);
                                pst.setString(7, CODNUMEROCUOTA);
                                pst.setString(8, CODVENTA1);
                                pst.setString(9, IMPORTE);
                                pst.setString(10, FECGRA);
                                pst.execute();

                                // Lowers the installment's balance by the amount paid, in the same
                                // way as the batch used by Enviar.
                                pst = Main.ConexionBD().prepareStatement("UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - "+IMPORTE+" WHERE CODVENTA = "+CODVENTA1+" AND CODNUMEROCUOTA = "+CODNUMEROCUOTA);
                                pst.execute();


                                rs.close();
                                ctl.close();
                                pst.close();
                            }

                            // Looks up the route sheet of CODVENTA1, the sale of the last affected
                            // row read; with no affected rows CODVENTA1 keeps its earlier value.
                            Cursor traerplanilla = bd.rawQuery("SELECT NROPLANILLA FROM VENTAS WHERE CODVENTA = " + CODVENTA1, null);
                            if (traerplanilla.moveToFirst()) {
                                NROPLANILLA = traerplanilla.getString(0);
                            }
                            traerplanilla.close();

                            // Stores the route sheet number and the highest CODCOMPROBANTE that
                            // DOCUMENTOSENTREGADOS records for it on the new server collection.
                            PreparedStatement pst = Main.ConexionBD().prepareStatement("UPDATE COBRANZAS SET NUMEROPLANILLA =  ?, CODCOMPROBANTEPLA = (SELECT MAX(CODCOMPROBANTE) FROM DOCUMENTOSENTREGADOS WHERE NUMEROPLANILLA = ?) WHERE CODCOBRANZA = " + CODCOBRANZAFINAL);
                            pst.setString(1, NROPLANILLA);
                            pst.setString(2, NROPLANILLA);
                            pst.execute();

                        } catch (SQLException e) {
                            Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                            // On a server error the loop moves to the next collection without
                            // marking this one, so it stays unsent locally; anything already
                            // written on the server for it remains there.
                            continue;
                        }
                        Toast.makeText(getApplicationContext(), "COBRANZA ENVIADA !", Toast.LENGTH_SHORT).show();
                        ContentValues registro = new ContentValues();
                        registro.put("ENVIADO", "1");
                        // The local flag is set only after the affected rows and the route sheet
                        // update succeeded.
                        bd.update("COBRANZAS", registro, "CODCOBRANZA="+CODCOBRANZA, null);

                        enviar.setVisibility(View.INVISIBLE);
                        ListaSQlite.clear();
                        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
                        ListViewNoEnviadas.setAdapter(adapter);
                    }

                } catch (Exception e) {
                    AlertDialog.Builder b = new AlertDialog.Builder(HistorialVentas_Detalle.this);
                    b.setIcon(android.R.drawable.ic_dialog_alert);
                    b.setMessage("Excepción\n" + e.toString() + "\n" + e.getMessage());

                    b.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    b.show();
                }
            } // C2

            c2.close();
        }
    }

    /**
     * Starts the background upload and clears the list at once, without waiting; the dialogs
     * report the result when the task ends.
     */
    public void Enviar_pra(View view) {

        if (ListaSQlite.isEmpty()){
            Toast.makeText(this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
        }else{
            new EnviarTask(getApplicationContext()).execute();
            enviar.setVisibility(View.INVISIBLE);
            ListaSQlite.clear();
            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
            ListViewNoEnviadas.setAdapter(adapter);
        }
    }

    /**
     * Background upload: each collection goes to the server as one transaction, and the two
     * progress dialogs report the outcome.
     */
    private class EnviarTask extends AsyncTask<String, Void, String> {
        private Context context;
        /**
         * Set when the task ends; nothing in this class reads it.
         */
        int ban_aceptar = 0;

        public EnviarTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setCanceledOnTouchOutside(false);
            // The bar's maximum is the count NoEnviadas last found, parsed from text.
            progressDialog.setMax(Integer.parseInt(cantidadventa));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            ban_aceptar=1;
            // mensaje is shown as left by the run, including text from an earlier run if this one
            // set nothing.
            progressDialog2.setMessage("Venta(s) Enviada(s)!!\n"+mensaje);
            progressDialog2.setMax(Integer.parseInt(cantidadventa));
            // incrementProgressBy adds to whatever progress the shared dialog already shows, so a
            // second run starts from the first run's count; with 3 listed and 2 sent, a first run
            // shows 2 of 3.
            progressDialog2.incrementProgressBy(Integer.parseInt(progresoEnvio));//progreso inicial
            progressDialog2.setButton(ProgressDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    progressDialog2.dismiss();
                }
            });
            progressDialog2.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String codigo;
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());

            SQLiteDatabase bd = admin.getWritableDatabase();
            codigo = "'" + fecha.getText().toString() + "'";
            // An empty date sends every unsent collection, the ones the list shows.
            String conect = codigo.equals("''") ? "" : " AND FECHACOBRO = " + codigo;
            Cursor c2 = bd.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 " + conect,null);
            int enviadas = 0;
            progresoEnvio = "0";

            while (c2.moveToNext()) {

                codcobranza = c2.getString(0);
                CODCOBRANZAFINAL = null;

                // Opening the connection sets Main.CONEX; only a value of 1 lets this collection
                // be sent, otherwise the no-connection message is kept and the loop goes on.
                Main.ConexionBD();
                if (Main.CONEX == 1){

                    // Cleared for each collection so no fragment from the previous one enters this
                    // transaction.
                    sqlAfectada     = "";
                    sqlCheque       = "";
                    sqlDefinido     = "";
                    sqlTarjeta      = "";
                    sqlNC           = "";
                    sqlCabecera     = "";
                    sqlCommit       = "";

                    Cursor c = bd.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                            "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                            "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS WHERE CODCOBRANZA = " + codcobranza, null);

                    int count_cab = 0;
                    while (c.moveToNext()) {
                        CODCOBRANZA = c.getString(0);
                        CODUSUARIO = c.getString(1);
                        CODEMPRESA = c.getString(2);
                        CODSUCURSAL = c.getString(3);
                        CODMONEDA = c.getString(4);
                        MON_CODMONEDA = c.getString(5);
                        MONEDARECIBO = c.getString(6);
                        CODCOMPROBANTE = c.getString(7);
                        CODCOBRADOR = c.getString(8);
                        CODCLIENTE = c.getString(9);
                        CODFORCOBRO = c.getString(10);
                        NUMCOMPROBANTE = c.getString(11);
                        TIPCOBRO = c.getString(12);
                        IMPORTECOBRO = c.getString(13);
                        SALDOCOBRO = c.getString(14);
                        FECHACOBRO = c.getString(15);
                        TOTALDESCUENTO = c.getString(16);
                        COTIZACION1 = c.getString(17);
                        // COTIZACION2 and COTIZACION2MR are always sent as "1" here, whatever the
                        // local row holds.
                        COTIZACION2 = "1";
                        COTIZACION1MR = c.getString(19);
                        COTIZACION2MR = "1";
                        FECGRA = c.getString(21);
                        VUELTOMR = c.getString(22);
                        FECHAPROCESO = c.getString(23);
                        IMPORTERECIBO = c.getString(24);
                        SALDORECIBO = c.getString(25);
                        GPS_LATITUD = c.getString(26);
                        GPS_LONGITUD = c.getString(27);

                        try {
                            // Here a receipt number counts as already sent whatever collector
                            // recorded it on the server.
                            PreparedStatement ctl = Main.ConexionBD().prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ?");
                            ctl.setString(1, NUMCOMPROBANTE);
                            ResultSet rst = ctl.executeQuery();

                            if (rst.next()) {
                                mensaje = "El Recibo" + NUMCOMPROBANTE + " ya fue Enviado";
                                enviar.setEnabled(true);
                                break;
                            }
                            String encabezado = "";
                            if (count_cab == 0) {
                                // The batch opens a TRY block and a named transaction before
                                // declaring @CODIGOCOB; sqlCommit later closes both.
                                encabezado = "BEGIN TRY \n" +
                                             " BEGIN TRANSACTION CobranzaMovil \n" +
                                             " DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                             "BEGIN \n" +
                                             "       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                             "END \n";
                            }

                            sqlCabecera = encabezado + "\n INSERT INTO COBRANZAS " +
                                    "(CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, " +
                                    "CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, " +
                                    "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD)  " +
                                    "values " +
                                    "(@CODIGOCOB," + CODUSUARIO + "," + CODEMPRESA + "," + CODSUCURSAL + "," + CODMONEDA + "," + MON_CODMONEDA + "," + MONEDARECIBO + "," + CODCOMPROBANTE + "," + CODCOBRADOR + "," + CODCLIENTE +
                                    "," + CODFORCOBRO + ",'" + escaparTexto(NUMCOMPROBANTE) + "'," + TIPCOBRO + "," + IMPORTECOBRO + "," + SALDOCOBRO + "," + "'" + escaparTexto(FECHACOBRO) + "'" + "," + TOTALDESCUENTO + "," + COTIZACION1 + "," + COTIZACION2 +
                                    "," + COTIZACION1MR + "," + COTIZACION2MR + ",'" + escaparTexto(FECGRA) + "'" + "," + VUELTOMR + "," + "'" + escaparTexto(FECHAPROCESO) + "'" + "," + IMPORTERECIBO + "," + SALDORECIBO + "," + "'" + escaparTexto(GPS_LATITUD) + "'" + "," + "'" + escaparTexto(GPS_LONGITUD) + "'" + ")" +
                                    "\n\nINSERT INTO CAJAFACTURASCREDITO (CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO)  VALUES (@CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + ") ";

                            switch (CODFORCOBRO) {
                                case "1": // Efectivo
                                    break;

                                case "2": // Cheques
                                    Cursor c1 = bd.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    while (c1.moveToNext()) {
                                        NUMCHEQUE = c1.getString(0);
                                        CODBANCO = c1.getString(1);
                                        FECHAVTO = c1.getString(2);
                                        LIBRADOR = c1.getString(3);
                                        String importecheque = c1.getString(4);

                                        sqlCheque = sqlCheque + "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA," +
                                                "CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) VALUES('"+escaparTexto(NUMCHEQUE)+"'," +
                                                ""+CODMONEDA+","+CODSUCURSAL+","+CODBANCO+",@CODIGOCOB," +CODMONEDA+","+CODFORCOBRO+",1,"+CODUSUARIO+","+CODEMPRESA+"," +
                                                "'"+escaparTexto(FECHAVTO)+"',"+importecheque+","+COTIZACION1+","+COTIZACION2+",'"+escaparTexto(FECGRA)+"','"+escaparTexto(LIBRADOR)+"')";
                                    }
                                    c1.close();
                                    break;

                                case "3": // Tarjeta

                                    Cursor c1_ = bd.rawQuery("SELECT CODTARJETA, NUMTARJETA FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    if (c1_.moveToFirst()) {
                                        CODTARJETA = c1_.getString(0);
                                        NUMTARJETA = c1_.getString(1);
                                    }

                                    // The card insert is replaced, not extended, so it is built
                                    // from the first card row of this collection.
                                    sqlTarjeta = "\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO," +
                                            "CODTARJETA,NUMTARJETA,IMPORTE," +
                                            "ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2) " +
                                            "VALUES(@CODIGOCOB,"+CODMONEDA+","+CODFORCOBRO+","+CODTARJETA+",'"+escaparTexto(NUMTARJETA)+"',"+IMPORTECOBRO+",0," +
                                            ""+CODMONEDA+","+COTIZACION1+","+COTIZACION2+")";
                                    c1_.close();
                                    break;

                                case "4": // N. Credito

                                    Cursor c1__ = bd.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    if (c1__.moveToFirst()) {
                                        NUMNC = c1__.getString(0);
                                    }

                                    sqlNC = "\n INSERT INTO NOTACREDITO " +
                                            "(CODCOBRANZA,CODMONEDA,CODFORCOBRO," +
                                            "CODCOMPROBANTE," +
                                            "NUMNOTACREDITO,IMPORTE," +
                                            "ESTADO,CODMONEDANC," +
                                            "COTIZACION1, COTIZACION2, CODDEVOLUCION) " +
                                            "VALUES(@CODIGOCOB,"+CODMONEDA+","+CODFORCOBRO+",9,"+NUMNC+"," +
                                            ""+IMPORTECOBRO+",0,"+CODMONEDA+","+COTIZACION1+","+COTIZACION2+",NULL)";
                                    c1__.close();
                                    break;

                                default:// PRESTAMOS // CREDITOS //ANTICIPOS //GUARANIES

                                    // Method "12" adds nothing here; other codes send the first
                                    // local DEFINIDOS row for that method.
                                    if (!CODFORCOBRO.equals("12")) {
                                        Cursor c10 = bd.rawQuery("SELECT DESDEFINIDO, IMPORTE FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO, null);
                                        if (c10.moveToFirst()) {
                                            DESDEFINIDO = c10.getString(0);
                                            IMPORTE = c10.getString(1);
                                        }

                                        // ISNULL makes the first CODDEFINIDO 1 when the server
                                        // table is empty.
                                        sqlDefinido = sqlDefinido + "\n INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE) VALUES(" +
                                                "(SELECT ISNULL(MAX(CODDEFINIDO), 0) + 1 FROM DEFINIDOS),@CODIGOCOB,"+CODMONEDA+","+CODFORCOBRO+",'"+escaparTexto(DESDEFINIDO)+"',"+IMPORTE+")";
                                        c10.close();
                                    }
                                    break;
                            }

                        } catch (SQLException e) {
                            mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO \n" + e.toString();
                            break;
                        }
                    }

                    // A header was built: the collection is neither a duplicate nor unreadable.
                    if (!sqlCabecera.equals("")) {
                        try {
                            // i numbers the variables @CODIGOAF1, @CODIGOAF2 and so on, because a
                            // variable can be declared only once in a Transact-SQL batch.
                            int i = 0;
                            Cursor c2_ = bd.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = " + CODCOBRANZA, null);
                            while (c2_.moveToNext()) {
                                i++;
                                CODFORCOBRO = c2_.getString(0);
                                CODNUMEROCUOTA = c2_.getString(1);
                                CODVENTA1 = c2_.getString(2);
                                IMPORTE = c2_.getString(3);
                                FECGRA = c2_.getString(4);

                                // Each affected row reads the highest CODAFECTADA plus one into
                                // its own variable, inserts the row and lowers the installment
                                // balance by IMPORTE.
                                sqlAfectada = sqlAfectada + "\n DECLARE @CODIGOAF" + i + " AS NUMERIC(18) \n" +
                                        "BEGIN \n" +
                                        "       SET @CODIGOAF" + i + " = (SELECT ISNULL(MAX(CODAFECTADA), 0) + 1 FROM FACTURAAFECTADA) \n" +
                                        "END \n" +
                                        "INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) VALUES(@CODIGOAF" + i +
                                        "," + CODUSUARIO + "," + CODEMPRESA + ",@CODIGOCOB," + CODMONEDA + "," + CODFORCOBRO + "," + CODNUMEROCUOTA + "," + CODVENTA1 + "," + IMPORTE + "," + FECGRA + ")\n" +
                                        "\nUPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - " + IMPORTE + " WHERE CODVENTA = " + CODVENTA1 + " AND CODNUMEROCUOTA = " + CODNUMEROCUOTA + "\n";
                            }
                        } catch (Exception e) {
                            mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO";
                        }
                    }

                    // MAXCOB is the batch's answer once every statement ran; the CATCH answers 0.
                    sqlCommit = "\n SELECT @CODIGOCOB AS MAXCOB \n" +
                                "\n COMMIT TRAN CobranzaMovil \n" +
                                " END TRY \n" +
                                " BEGIN CATCH \n" +
                                " ROLLBACK TRANSACTION CobranzaMovil \n" +
                                " INSERT INTO LOG_ERRORES \n" +
                                " SELECT 'Cobranza_Movil', ERROR_NUMBER(), ERROR_SEVERITY(), ERROR_STATE(), ERROR_PROCEDURE(), ERROR_LINE(), ERROR_MESSAGE(), GETDATE() \n" +
                                " SELECT 0 \n" +
                                " END CATCH";

                    if (!sqlCabecera.equals("")) {
                        try {

                            // Order matters: the header declares @CODIGOCOB and opens the
                            // transaction, and sqlCommit closes it.
                            String sqlEnviar = sqlCabecera + sqlCheque + sqlTarjeta + sqlNC + sqlDefinido + sqlAfectada + sqlCommit;
                            PreparedStatement pst  = Main.ConexionBD().prepareStatement(sqlEnviar);
                            ResultSet rs = pst.executeQuery();
                            // The first column of the first result is either the new code or the 0
                            // from the CATCH block.
                            if (rs.next() && !rs.getString(1).equals("0")) {
                                CODCOBRANZAFINAL = rs.getString(1);
                                ContentValues registro = new ContentValues();
                                registro.put("ENVIADO", "1");
                                bd.update("COBRANZAS", registro, "CODCOBRANZA=" + CODCOBRANZA, null);
                                // Counts successful sends for the summary bar.
                                progresoEnvio = String.valueOf(++enviadas);
                            } else {
                                mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO";
                            }
                            pst.close();

                        } catch (SQLException e) {
                            mensaje = "NO SE PUDO ENVIAR COBRANZA \n" + e.toString();
                        }
                    }
                }else{
                    mensaje = "NO SE PUDO ENVIAR COBRANZA, NO SE ENCUENTRA CONEXIÓN!";
                }

            }

            // The result is not used; onPostExecute reads the fields this method set.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Adds the sent count to the bar; AsyncTask calls this only in response to
            // publishProgress.
            progressDialog.incrementProgressBy(Integer.parseInt(progresoEnvio));
        }

    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, for example a'b
     * becomes a''b; null stays null, which the callers then write as the text 'null'.
     */
    private static String escaparTexto(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    public String ponerPuntos(double cifra){
        // The pattern's grouping and decimal marks follow the device's default locale, so the text
        // before the replace depends on it.
        DecimalFormat formatea = new DecimalFormat("###,###.##");
        return formatea.format(cifra).replace(",",".");
    }
}

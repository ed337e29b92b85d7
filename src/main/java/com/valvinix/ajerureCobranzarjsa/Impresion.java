/*
 * Builds a money receipt for one collection record from the local SQLite tables, shows parts of it
 * on screen and sends the full text to a paired Bluetooth printer over an RFCOMM socket. onCreate
 * reads the extras codcobranza, modificar and listaimpresion: mode 2 prints each code in the list
 * back to back and then closes and finishes, while any other mode builds one receipt that
 * btnImprimir rebuilds and sends, and mode 0 also opens the connection at once. The build methods
 * write header, detail and total values into shared fields that the final string concatenation
 * reads, so the header query has to run first: it sets codmoneda, which ponerPuntos reads for
 * every amount. Printed lines are laid out for 24 columns by RecortaCaracteres, centrarCaracter
 * and alinearIzq, and cantidadConLetra with triTexto spell the total in Spanish words. While the
 * connection is open a worker thread reads bytes from the printer, and closeBT stops it.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class Impresion extends AppCompatActivity {

    public static String codcobranzaenviar;
    /**
     * Static because cantidadConLetra is static and reads it to check the currency; each build
     * method copies codmoneda here after the header query.
     */
    public static String codmonedaimp;
    /**
     * Values shared between the queries of a build method and the receipt string assembled at its
     * end; each build overwrites them, so they describe only the last collection built.
     */
    String codcobranza, modificar, totalgral, numventa, desmoneda, comprobanteimp, fechaimp, clienteimp, fechacobro, imp, documentoimp, vendedorimp,codmoneda, vueltoimp;
    String importecobro, strdetalle, stringimpr;
    TextView empresa, ruc, direccion, fecha, comprobante, facturas, cliente, total, vuelto, importeletra, formacob, fechavalidez;
    ArrayAdapter adapter;
    ListView detalle, detalle2;
    ImageButton imprimir;
    Double desc, iva10imp, gravada10imp, iva5imp, gravada5imp, exentaimp, totalgraliva;
    /**
     * Rows with a fixed 11-space gap between invoice number and amount.
     */
    ArrayList<String> ListaCabecera;
    /**
     * Printer rows padded by RecortaCaracteres so each amount ends at column 24; rebuilt from
     * empty on every build.
     */
    ArrayList<String> Listaimpresion;
    TextView totalforcob, documento, firma;
    /**
     * Collection codes printed one after another in mode 2; the list created here is replaced by
     * the one taken from the intent extras.
     */
    ArrayList <String> listaImpresion;

    /**
     * Connection state set by findBT and openBT and released by closeBT; mmOutputStream stays null
     * if opening fails, and sendData then reports the error as a toast.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile because the worker thread reads it in its loop while the UI thread sets it in
     * closeBT.
     */
    volatile boolean stopWorker;

    /**
     * Scales, rounds to a whole number and scales back: FormatearDecimales(3.14159, 2) gives
     * round(314.159) = 314, then 314 / 100 = 3.14.
     */
    public static Double FormatearDecimales(final Double numero, final Integer numeroDecimales) {
        return Math.round(numero * Math.pow(10, numeroDecimales)) / Math.pow(10, numeroDecimales);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impresion);
        empresa = findViewById(R.id.empresa);
        ruc = findViewById(R.id.ruc);
        direccion = findViewById(R.id.direccion);
        comprobante = findViewById(R.id.comprobante);
        fecha = findViewById(R.id.fecha);
        cliente = findViewById(R.id.cliente);
        total = findViewById(R.id.total);
        detalle = findViewById(R.id.detalle);
        detalle2 = findViewById(R.id.detalle2);
        imprimir = findViewById(R.id.imprimir);
        vuelto = findViewById(R.id.vuelto);
        importeletra = findViewById(R.id.importeletra);
        totalforcob = findViewById(R.id.totalfc);
        documento = findViewById(R.id.documento);
        formacob = findViewById(R.id.textView90);
        firma = findViewById(R.id.firma);
        facturas = findViewById(R.id.textView76);
        listaImpresion =  new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        codcobranza = bundle.getString("codcobranza");
        modificar = bundle.getString("modificar");
        // modificar must hold a numeric string, since every mode check runs Integer.parseInt on
        // it.
        listaImpresion = bundle.getStringArrayList("listaimpresion");



        // Mode 0 connects before building, so the first button press can send right away.
        if (Integer.parseInt(modificar) == 0) {

            try
            {
                findBT();
                openBT();

            }
            catch (IOException ex) { Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();}
        }
        // The mode 2 path never builds the on-screen receipt; it only prints each code in the list
        // and leaves.
        if(Integer.parseInt(modificar) != 2){
            ConstruirImpresion();
        }else{
            impresionContinua();
        }

    }


    /**
     * Opens one connection for the whole batch, then for each code builds and sends a receipt, and
     * finally closes the socket and finishes the activity.
     */
    public void impresionContinua() {

        try
        {
            findBT();
            openBT();
        }
        catch (IOException ex) { Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();}

        for (int i=0; i<listaImpresion.size(); i++){
            // ConstruirImpresionContinua reads the codcobranza field, so it must be set before
            // each build.
            codcobranza = listaImpresion.get(i);
            ConstruirImpresionContinua();
            // A failure while sending one receipt is ignored so the rest of the batch still
            // prints.
            try {
                sendData(stringimpr);
                stringimpr = "";
            }catch (Exception ex) {}
        }

        // Closing happens only after every receipt has been written, since all of them share the
        // one socket.
        try {
            closeBT();
            finish();
        }catch (Exception e){}


    }

    // Rellena con espacios para alinear el precio a la derecha en una linea de 24 columnas
    public static String RecortaCaracteres(String caracter, String precio) {
        // Returns only the padding plus the price, so caracter + result ends at column 24 when
        // both fit: "EFECTIVO" (8) with "150.000" (7) gives a width of 16, so 9 spaces and the
        // price, 24 characters in all.
        int longitud = 24;
        int longitudespacio = longitud - caracter.length();

        // Here longitudespacio is negative, so the price goes to a new line padded to the right
        // edge.
        if (caracter.length() > longitud) {

            if (longitudespacio >= (precio.length() + 2)){
                return String.format("%" + (longitudespacio) + "s", precio);
            }else{
                // Twenty-four spaces; cutting off the price length leaves the padding, e.g.
                // "150.000" gets 17 spaces. A price longer than 24 characters makes substring
                // throw.
                String espacio = "                        ";
                return "\n" + espacio.substring(precio.length()) + precio;
            }
        } else {
            // Needs at least one space between label and price, e.g. a 20-character label leaves 4
            // columns, too few for "1.500.000" (9 + 1).
            if (longitudespacio >= (precio.length() + 1)){
                return String.format("%" + (longitudespacio) + "s", precio);
            }else{
               // Such a price moves to a new line right-aligned over all 24 columns: 15 spaces and
               // "1.500.000".
               return "\n" + String.format("%" + (longitud) + "s", precio);
            }
        }
    }






    /**
     * Reads the company settings, the collection header, the invoices paid and the forms of
     * payment, fills the on-screen views and leaves the printer text in stringimpr for btnImprimir
     * or sendData to use.
     */
    public void ConstruirImpresion() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor config = bd.rawQuery("SELECT UPPER(RTRIM(DESEMPRESA)), RTRIM(RUCCONTRIBUYENTE), UPPER(RTRIM(DIRECCION))" +
                "FROM CONFIGURACION", null);
        // Only the first settings row is used; with no row the company views keep their previous
        // text.
        if (config.moveToFirst()) {
            empresa.setText(config.getString(0));
            ruc.setText(config.getString(1));
            direccion.setText(config.getString(2));
        }
        config.close();
        AjerureSQLite admin2 = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd2 = admin2.getWritableDatabase();

        String query = "SELECT RTRIM(C.NUMCOMPROBANTE), RTRIM(CL.APELLIDO), RTRIM(CL.NOMBRE), RTRIM(NUMCEDULA), RTRIM(RUC), C.FECGRA, RTRIM(CB.DESCOBRADOR), C.CODMONEDA \n" +
                "FROM COBRANZAS C \n" +
                " JOIN CLIENTES CL ON C.CODCLIENTE = CL.CODCLIENTE\n" +
                " JOIN COBRADOR CB ON C.CODCOBRADOR = CB.CODCOBRADOR\n" +
                " WHERE C.CODCOBRANZA = ?";

        // The header must match a row here: without it codmoneda stays unset and the later
        // ponerPuntos calls fail.
        Cursor cabeceras = bd2.rawQuery(query, new String[]{codcobranza});
        if (cabeceras.moveToFirst()) {

            // Currency code "1" is shown as "Gs" and any other code as "DL".
            codmoneda = cabeceras.getString(7);
            codmonedaimp = codmoneda;
            if (codmoneda.equals("1")) {
                desmoneda = "Gs";
            } else {
                desmoneda = "DL";
            }
            comprobanteimp = cabeceras.getString(0);
            comprobante.setText("Nro: " + cabeceras.getString(0));

            clienteimp = cabeceras.getString(1) + " " + cabeceras.getString(2);
            cliente.setText(cabeceras.getString(1) + " " + cabeceras.getString(2));
            // An empty RUC falls back to the cédula number, still printed under the "RUC:" label.
            if(cabeceras.getString(4).equals("")){
                documentoimp = cabeceras.getString(3);
                documento.setText("  RUC: " + cabeceras.getString(3));
            }
            else {
                documentoimp = cabeceras.getString(4);
                documento.setText("  RUC: "+ cabeceras.getString(4));
            }

            // Keeps the first 16 characters of FECGRA, so the stored value must be at least that
            // long or substring throws.
            fechacobro = cabeceras.getString(5).substring(0, 16);
            vendedorimp = cabeceras.getString(6);
            firma.setText(vendedorimp);
        }
        cabeceras.close();
        imp = "";
        // Each row is one instalment paid by this collection. VUELTOMR repeats on every row, so the
        // last row read sets the change amount.
        query = "SELECT DISTINCT RTRIM(V.NUMVENTA), FA.IMPORTE, C.VUELTOMR, FA.CODNUMEROCUOTA \n" +
                "FROM COBRANZAS C \n" +
                " JOIN FACTURAAFECTADA FA ON C.CODCOBRANZA = FA.CODCOBRANZA\n" +
                " JOIN VENTAS V ON FA.CODVENTA = V.CODVENTA\n" +
                " WHERE C.CODCOBRANZA = ?";
        Cursor detalles = bd.rawQuery(query, new String[]{codcobranza});
        ListaCabecera = new ArrayList<String>();
        Listaimpresion = new ArrayList<String>();
        // Accumulated in a double and rounded to cents later for the total and its words.
        double totalimp = 0;
        while (detalles.moveToNext()) {

            double impor = detalles.getDouble(1);
            vueltoimp = detalles.getString(2);
            totalimp = totalimp + impor;
            String codigo = detalles.getString(0);
            // The invoice number must have at least two characters and start with a digit, since
            // its first character is parsed as an integer.
            String ceros = codigo.substring(0,2);

            // An 11-character number starting with a nonzero digit gets two leading zeros, e.g.
            // "10010000123" becomes "0010010000123" with 13 characters.
            if (Integer.parseInt(ceros.substring(0,1)) > 0 && codigo.length() == 11){
                codigo = "00" + detalles.getString(0);
            }

            ListaCabecera.add(codigo + "           " + ponerPuntos(Double.parseDouble(detalles.getString(1))));

            // With a 13-character number and "250.000" the width is 11, so 4 spaces come before
            // the amount and the row fills 24 columns.
            Listaimpresion.add(codigo + RecortaCaracteres(codigo, ponerPuntos(detalles.getDouble(1))));

            if(imp == null){
                imp = "        " + codigo + "           " + ponerPuntos(Double.parseDouble(detalles.getString(1))) + "\n        ";
            }
            else{
                // Each row ends with a newline plus eight spaces, which indents the row that
                // follows it on screen.
                imp = imp + codigo + "           " + ponerPuntos(Double.parseDouble(detalles.getString(1))) + "\n        ";
            }
        }
        facturas.setTextSize(16);
        facturas.setTextColor(Color.BLACK);
        facturas.setText(imp);
        detalles.close();

        // detallefc holds the on-screen text and detallefcimp the 24-column printer text; every
        // payment case below appends to both.
        String detallefc="";
        String detallefcimp="";
        // Llenando detalle de formas de cobro
        String query2 ="SELECT RTRIM(TFC.NUMFORCOBRO), RTRIM(TFC.DESFORCOBRO), C.IMPORTECOBRO, \n"+
                " RTRIM(D.DESDEFINIDO), RTRIM(IFNULL(B.DESBANCO, '')), RTRIM(IFNULL(D.NUMCUENTA, '')), D.IMPORTE \n"+
                "  FROM COBRANZAS C \n"+
                "  JOIN TIPOFORMACOBRO TFC ON C.CODFORCOBRO = TFC.CODFORCOBRO "+
                " LEFT OUTER JOIN DEFINIDOS D ON C.CODCOBRANZA = D.CODCOBRANZA AND C.CODFORCOBRO = D.CODFORCOBRO "+
                " LEFT OUTER JOIN BANCO B ON B.CODBANCO = D.CODBANCO "+
                " WHERE C.CODCOBRANZA = ?";
        Cursor detalles2 = bd.rawQuery(query2, new String[]{codcobranza});
        while(detalles2.moveToNext()) {

            // Branches on the payment code: EFE, NC and TAR print the collected amount, cheques
            // take their lines from traerDetalleFC, and other codes use the DEFINIDOS amount and
            // description.
            switch (detalles2.getString(0)){
                case "EFE":
                    detallefc= detallefc+"\n"+detalles2.getString(1)+"     "+ponerPuntos(Double.parseDouble(detalles2.getString(2)));
                    detallefcimp = detallefcimp + detalles2.getString(1) + RecortaCaracteres(detalles2.getString(1), ponerPuntos(Double.parseDouble(detalles2.getString(2))));

                    break;
                case "CHE" :
                    // The last argument picks the layout: 0 for the screen text, 1 for the padded
                    // printer text.
                    detallefc= detallefc + "\n" + traerDetalleFC(codcobranza, detalles2.getString(0), 0);
                    detallefcimp = detallefcimp + traerDetalleFC(codcobranza, detalles2.getString(0), 1);
                    break;
                case "CHED":
                    detallefc=detallefc+"\n"+traerDetalleFC(codcobranza, detalles2.getString(0),0);
                    detallefcimp = detallefcimp + traerDetalleFC(codcobranza, detalles2.getString(0), 1);
                    break;
                // Credit notes and cards print the type and collected amount first, then the note
                // number or card data on the next line.
                case "NC" :

                    detallefc= detallefc+"\n"+detalles2.getString(1)+"     "+ponerPuntos(Double.parseDouble(detalles2.getString(2)));

                    detallefc=detallefc+"\n"+traerDetalleFC(codcobranza, detalles2.getString(0),0);
                    detallefcimp = detallefcimp + detalles2.getString(1) + RecortaCaracteres(detalles2.getString(1), ponerPuntos(Double.parseDouble(detalles2.getString(2))));
                    detallefcimp = detallefcimp + "\n"+traerDetalleFC(codcobranza, detalles2.getString(0),1);
                    break;
                case "TAR" :
                    detallefc=detallefc+"\n"+detalles2.getString(1)+"     "+ponerPuntos(Double.parseDouble(detalles2.getString(2)));
                    detallefc=detallefc+"\n"+traerDetalleFC(codcobranza, detalles2.getString(0),0);
                    detallefcimp = detallefcimp + detalles2.getString(1) + RecortaCaracteres(detalles2.getString(1), ponerPuntos(Double.parseDouble(detalles2.getString(2))));
                    detallefcimp = detallefcimp + "\n"+traerDetalleFC(codcobranza, detalles2.getString(0),1);
                    break;
                // Amount comes from DEFINIDOS.IMPORTE (column 6), not from IMPORTECOBRO as in the
                // cases above.
                default :
                    String desdef = detalles2.getString(3);

                    // A description of "*" adds no line; any other description is printed on its
                    // own line.
                    if(desdef.equals("*")){
                        desdef = "";
                    }else{
                        desdef = "\n" + desdef;
                    }
                    detallefc= detallefc+"\n"+detalles2.getString(1)+"     "+ponerPuntos(detalles2.getDouble(6))+desdef;
                    detallefcimp = detallefcimp+ "\n"+detalles2.getString(1) + RecortaCaracteres(detalles2.getString(1), ponerPuntos(detalles2.getDouble(6))) + desdef;

                    // For code TR the account number and bank name follow on two more lines.
                    if(detalles2.getString(0).equals("TR")){
                        detallefc=detallefc + "\n" + detalles2.getString(5)+ "\n" +detalles2.getString(4);
                        detallefcimp = detallefcimp + "\n" + detalles2.getString(5)+ "\n" +detalles2.getString(4);
                    }
                    break;

            }
            // Set inside the loop with the text gathered so far, so the view ends up with every
            // row.
            formacob.setText(detallefc);
        }
        detalles2.close();
        // The total is passed as a string because cantidadConLetra parses and splits its text.
        // Rounded to cents, so a sum such as 100.25 + 100.1 is not spelled with a long fraction.
        totalgral = Double.toString(Math.round(totalimp * 100) / 100.0);
        total.setText("TOTAL : " + desmoneda + " "+ ponerPuntos(Double.parseDouble(totalgral)) + "   ");
        fecha.setText("  Fecha: " + fechacobro);
        fechaimp = fechacobro;
        importeletra.setText(cantidadConLetra(totalgral));

        // Rows are joined with newlines; the last row also ends in one, so the TOTAL line starts
        // on its own line.
        strdetalle = "";
        for (int i=0; i< Listaimpresion.size(); i++){
            strdetalle = strdetalle + Listaimpresion.get(i) + "\n";

        }

        // alinearIzq returns only spaces, so each total label is repeated after it to end at
        // column 24: "TOTAL: Gs 1.500.000" (19 characters) gets 5 spaces. The 24-character rule
        // lines are not followed by a newline, so the next text comes right after them in the
        // stream.
        stringimpr = (centrarCaracter(empresa.getText().toString()))
                + "\n"+ (centrarCaracter("R.U.C. " + ruc.getText().toString()))
                + "\n" + (centrarCaracter(direccion.getText().toString()))
                + "\n"+ " ** RECIBO DE DINERO **"
                + "\n" + (centrarCaracter("Nro: " + comprobanteimp))
                + "\n" + "FECHA : " + fechaimp
                + "\n" + "CLIENTE: " + clienteimp
                + "\n" + "RUC: " + documentoimp
                + "\n" + "Factura          Importe"
                + "\n" + "========================"
                + strdetalle + (alinearIzq("TOTAL: " + desmoneda + " " + ponerPuntos(Double.parseDouble(totalgral)))) + "TOTAL: " + desmoneda + " " + ponerPuntos(Double.parseDouble(totalgral))
                + "\n" + "\n" + "Forma de Pago    Importe"
                + "========================"
                + detallefcimp
                + "\n" + (alinearIzq("Total: " + desmoneda + " " + ponerPuntos(Double.parseDouble(totalgral)))) + "Total: " + desmoneda + " " + ponerPuntos(Double.parseDouble(totalgral))
                + "\n" + "\n" + "Son " + desmoneda+ ": "+ importeletra.getText().toString().toUpperCase()
                + "\n" + "\n" + "Vuelto: " + desmoneda + ". " + ponerPuntos(Double.parseDouble(vueltoimp))
                + "\n" + "\n" + "\n" + "------------" + "    \n" + vendedorimp
        + "\n" + "\n" + "\n";
    }

    /**
     * Counts newline characters only, so "a\nb\n" gives 2 and text without a final newline counts
     * one less than its visible lines.
     */
    public static int countLines(String str){
        int count = 0;
        int total = str.length();
        for (int i = 0; i < total; i++) {
            if (str.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * Batch version of ConstruirImpresion for one code from the print list: it leaves most views
     * untouched, prints invoice numbers as stored, reads fewer payment columns, and starts the
     * receipt with a newline and ends it with a dashed line so receipts sent in one stream stay
     * apart.
     */
    public void ConstruirImpresionContinua() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor config = bd.rawQuery("SELECT UPPER(RTRIM(DESEMPRESA)), RTRIM(RUCCONTRIBUYENTE), UPPER(RTRIM(DIRECCION))" +
                "FROM CONFIGURACION", null);
        if (config.moveToFirst()) {
            empresa.setText(config.getString(0));
            ruc.setText(config.getString(1));
            direccion.setText(config.getString(2));

        }
        config.close();
        AjerureSQLite admin2 = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd2 = admin2.getWritableDatabase();

        String query = "SELECT RTRIM(C.NUMCOMPROBANTE), RTRIM(CL.APELLIDO), RTRIM(CL.NOMBRE), RTRIM(NUMCEDULA), RTRIM(RUC), C.FECGRA, RTRIM(CB.DESCOBRADOR), C.CODMONEDA \n" +
                "FROM COBRANZAS C \n" +
                " JOIN CLIENTES CL ON C.CODCLIENTE = CL.CODCLIENTE\n" +
                " JOIN COBRADOR CB ON C.CODCOBRADOR = CB.CODCOBRADOR\n" +
                " WHERE C.CODCOBRANZA = ?";

        Cursor cabeceras = bd2.rawQuery(query, new String[]{codcobranza});
        if (cabeceras.moveToFirst()) {

            codmoneda = cabeceras.getString(7);
            codmonedaimp = codmoneda;
            if (codmoneda.equals("1")) {
                desmoneda = "Gs";
            } else {
                desmoneda = "DL";
            }
            comprobanteimp = cabeceras.getString(0);

            clienteimp = cabeceras.getString(1) + " " + cabeceras.getString(2);
            if(cabeceras.getString(4).equals("")){
                documentoimp = cabeceras.getString(3);

            }
            else {
                documentoimp = cabeceras.getString(4);
                documento.setText("  RUC: "+ cabeceras.getString(4));
            }

            fechacobro = cabeceras.getString(5).substring(0, 16);
            vendedorimp = cabeceras.getString(6);

        }
        cabeceras.close();

        imp = "";
        query = "SELECT DISTINCT RTRIM(V.NUMVENTA), FA.IMPORTE, C.VUELTOMR, FA.CODNUMEROCUOTA \n" +
                "FROM COBRANZAS C \n" +
                " JOIN FACTURAAFECTADA FA ON C.CODCOBRANZA = FA.CODCOBRANZA\n" +
                " JOIN VENTAS V ON FA.CODVENTA = V.CODVENTA\n" +
                " WHERE C.CODCOBRANZA = ?";
        Cursor detalles = bd.rawQuery(query, new String[]{codcobranza});

        Listaimpresion = new ArrayList<String>();
        double totalimp = 0;
        while (detalles.moveToNext()) {

            double impor = detalles.getDouble(1);
            vueltoimp = detalles.getString(2);
            totalimp = totalimp + impor;


            // Invoice numbers are used as stored here, without the two leading zeros added for
            // 11-digit numbers in ConstruirImpresion.
            Listaimpresion.add(detalles.getString(0) + RecortaCaracteres(detalles.getString(0), ponerPuntos(detalles.getDouble(1))));

        }

        detalles.close();

        String detallefc="";
        String detallefcimp="";
        // Llenando detalle de formas de cobro
        String query2 ="SELECT RTRIM(TFC.NUMFORCOBRO), RTRIM(TFC.DESFORCOBRO), C.IMPORTECOBRO, \n"+
                "RTRIM(D.DESDEFINIDO) \n"+
                " FROM COBRANZAS C \n"+
                " JOIN TIPOFORMACOBRO TFC ON C.CODFORCOBRO = TFC.CODFORCOBRO"+
                " LEFT OUTER JOIN DEFINIDOS D ON C.CODCOBRANZA = D.CODCOBRANZA AND C.CODFORCOBRO = D.CODFORCOBRO"+
                " WHERE C.CODCOBRANZA = ?";
        Cursor detalles2 = bd.rawQuery(query2, new String[]{codcobranza});
        while(detalles2.moveToNext()) {

            // Same payment codes as in ConstruirImpresion, but only TAR writes screen text; the
            // other cases fill only the printer text.
            switch (detalles2.getString(0)){
                case "EFE":
                    // The cash amount is printed as the stored text, without ponerPuntos grouping.
                    detallefcimp = detallefcimp + detalles2.getString(1) + RecortaCaracteres(detalles2.getString(1), detalles2.getString(2));
                    break;
                case "CHE" :
                // Both cheque codes share one call, since traerDetalleFC itself chooses plain or
                // deferred cheques by the code passed.
                case "CHED" :
                    detallefcimp = detallefcimp + "\n"+ traerDetalleFC(codcobranza, detalles2.getString(0),1);
                    break;
                case "NC" :
                    detallefcimp = detallefcimp + detalles2.getString(1) + RecortaCaracteres(detalles2.getString(1), ponerPuntos(Double.parseDouble(detalles2.getString(2))));
                    detallefcimp = detallefcimp + "\n"+ traerDetalleFC(codcobranza, detalles2.getString(0),1);
                    break;
                case "TAR" :
                    detallefc=detallefc+"\n"+detalles2.getString(1)+"     "+ponerPuntos(Double.parseDouble(detalles2.getString(2)));
                    detallefc=detallefc+"\n"+traerDetalleFC(codcobranza, detalles2.getString(0),0);
                    detallefcimp = detallefcimp + detalles2.getString(1) + RecortaCaracteres(detalles2.getString(1), ponerPuntos(Double.parseDouble(detalles2.getString(2))));
                    detallefcimp = detallefcimp + "\n"+traerDetalleFC(codcobranza, detalles2.getString(0),1);
                    break;
                default :
                    String desdef = detalles2.getString(3);
                    String descobro = detalles2.getString(1);
                    String monto = detalles2.getString(2);

                    // An empty description stands in for null, because RecortaCaracteres needs a
                    // length.
                    if(descobro == null){
                        descobro = "";
                    }

                    if(desdef.equals("*")){
                        desdef = "";
                    }else{
                        desdef = "\n" + desdef;
                    }

                    // Uses IMPORTECOBRO (column 2) as the amount, since this query has no
                    // DEFINIDOS amount column.
                    detallefcimp = detallefcimp + "\n" + descobro + RecortaCaracteres(descobro, ponerPuntos(detalles2.getDouble(2))) + desdef;
            }
            // detallefc only gets card text in this method, so the view shows card rows and is
            // otherwise empty.
            formacob.setText(detallefc);
        }
        detalles2.close();
        // Rounded to cents, so a sum such as 100.25 + 100.1 is not spelled with a long fraction.
        totalgral = Double.toString(Math.round(totalimp * 100) / 100.0);
        total.setText("TOTAL : " + desmoneda + " "+ ponerPuntos(Double.parseDouble(totalgral)) + "   ");
        fecha.setText("  Fecha: " + fechacobro);
        fechaimp = fechacobro;
        importeletra.setText(cantidadConLetra(totalgral));

        strdetalle = "";
        for (int i=0; i< Listaimpresion.size(); i++){
            strdetalle = strdetalle + Listaimpresion.get(i) + "\n";

        }

        // Same layout as the single receipt, with a leading newline and a dashed closing line
        // added for continuous printing.
        stringimpr = "\n" + (centrarCaracter(empresa.getText().toString()))
                + "\n"+ (centrarCaracter("R.U.C. " + ruc.getText().toString()))
                + "\n" + (centrarCaracter(direccion.getText().toString()))
                + "\n"+ " ** RECIBO DE DINERO **"
                + "\n" + (centrarCaracter("Nro: " + comprobanteimp))
                + "\n" + "FECHA : " + fechaimp
                + "\n" + "CLIENTE: " + clienteimp
                + "\n" + "RUC: " + documentoimp
                + "\n" + "Factura          Importe"
                + "\n" + "========================"
                + strdetalle + (alinearIzq("TOTAL: " + desmoneda + " " + ponerPuntos(Double.parseDouble(totalgral)))) + "TOTAL: " + desmoneda + " " + ponerPuntos(Double.parseDouble(totalgral))
                + "\n" + "\n" + "Forma de Pago    Importe"
                + "========================"
                + detallefcimp
                + "\n" + (alinearIzq("Total: " + desmoneda + " " + ponerPuntos(Double.parseDouble(totalgral)))) + "Total: " + desmoneda + " " + ponerPuntos(Double.parseDouble(totalgral))
                + "\n" + "\n" + "Son " + desmoneda+ ": "+ importeletra.getText().toString().toUpperCase()
                + "\n" + "\n" + "Vuelto: " + desmoneda + ". " + ponerPuntos(Double.parseDouble(vueltoimp))
                + "\n" + "\n" + "\n" + "------------" + "    \n" + vendedorimp
                + "\n" + "\n" + "  - - - - - - - - - -  " + "\n";

    }

    /**
     * Print button handler. In mode 1 the first press opens the connection, and in mode 0 it reuses
     * the one opened in onCreate.
     */
    public void btnImprimir(View view){

        try {

            // A later press in mode 1 keeps the connection and reader that the first one opened.
            if(Integer.parseInt(modificar) == 1 && (mmSocket == null || !mmSocket.isConnected())){
                findBT();
                openBT();
            }

            // ConstruirImpresion sets the invoice list again, so old text does not stay on screen.
            facturas.setText("");

            // Rebuilt on each press because stringimpr is emptied after every send.
            ConstruirImpresion();
            sendData(stringimpr);
            // Cleared so a failed rebuild on the next press cannot resend this receipt.
            stringimpr = "";

        } catch (IOException ex) {  Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();}
    }

 void findBT() {

     try {
         // getDefaultAdapter returns null on devices without Bluetooth, and the isEnabled call
         // then throws; the catch shows that error as a toast.
         mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


         // The enable request is asynchronous; the paired-device lookup below runs without waiting
         // for the user's answer.
         if (!mBluetoothAdapter.isEnabled()) {
             Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
             startActivityForResult(enableBluetooth, 0);

         }

         Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();



         // Picks the first paired device whose name equals the fixed printer name. If none
         // matches, mmDevice keeps its earlier value, null the first time, and openBT then fails
         // and shows a toast.
         if (pairedDevices.size() > 0) {
             for (BluetoothDevice device : pairedDevices) {

                 if (device.getName().equals("T7 BT Printer")) {
                     mmDevice = device;

                     break;
                 }

             }

         }

     }catch(Exception e){ Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();}


    }

 /**
  * Declares IOException, but every error is caught inside and shown as a toast, so callers never
  * receive one from here.
  */
 void openBT() throws IOException {

     try {

         // Standard SerialPortService ID
         UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
         // connect blocks the calling thread, the UI thread here, until the link is up or fails.
         mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
         mmSocket.connect();
         mmOutputStream = mmSocket.getOutputStream();
         mmInputStream = mmSocket.getInputStream();

         // Started only after both streams exist, since the worker reads mmInputStream right away.
         beginListenForData();

     }catch (Exception e) { Toast.makeText(getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();}


    }

 /**
  * Starts a thread that reads incoming bytes and splits them into lines at each newline; the
  * Handler, created on the calling thread, is where each finished line is posted.
  */
 void beginListenForData() {
     try {

         final Handler handler = new Handler();

         // this is the ASCII code for a newline character
         final byte delimiter = 10;

         stopWorker = false;
         readBufferPosition = 0;
         readBuffer = new byte[1024];

         workerThread = new Thread(new Runnable() {
             public void run() {

                 // Runs until interrupted, until closeBT sets stopWorker, or until a read fails.
                 while (!Thread.currentThread().isInterrupted() && !stopWorker) {

                     try {

                         // available() lets the loop poll without blocking in read; when it is 0
                         // the loop simply checks again.
                         int bytesAvailable = mmInputStream.available();

                         if (bytesAvailable > 0) {

                             byte[] packetBytes = new byte[bytesAvailable];
                             mmInputStream.read(packetBytes);

                             for (int i = 0; i < bytesAvailable; i++) {

                                 byte b = packetBytes[i];
                                 // A newline ends a line: the bytes gathered so far are decoded as
                                 // US-ASCII and the buffer position resets to 0 for the next line.
                                 if (b == delimiter) {

                                     byte[] encodedBytes = new byte[readBufferPosition];
                                     System.arraycopy(readBuffer, 0, encodedBytes, 0,
                                             encodedBytes.length);
                                     final String data = new String(encodedBytes, "US-ASCII");
                                     readBufferPosition = 0;

                                     // The posted task has an empty body, so decoded lines are not
                                     // used by the UI.
                                     handler.post(new Runnable() {
                                         public void run() {

                                         }
                                     });

                                 } else {
                                     readBuffer[readBufferPosition++] = b;
                                 }
                             }
                         }

                     } catch (IOException ex) {
                         // A read error ends the loop the same way closeBT does.
                         stopWorker = true;
                     }

                 }
             }
         });

         workerThread.start();
     }catch (Exception e){ Toast.makeText(getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();}

    }

    /**
     * Writes the whole receipt in one call; errors, including a null stream when no connection
     * opened, only show a toast.
     */
    void sendData(String datos) throws IOException{
        try{
            for (int i=0; i<1; i++) { //cambiar los repeticiones de 1 a 2 para imprimir 2 veces
                // getBytes uses the platform default charset, UTF-8 on Android, so accented
                // letters and "Ñ" become two bytes each.
                mmOutputStream.write(datos.getBytes());
            }
        }catch (Exception e){ Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    /**
     * Stops the reader first, then closes the output stream, input stream and socket in that
     * order; if any close throws, the remaining ones are skipped and the error is shown.
     */
    void closeBT() throws IOException
    {
        try {
            // Setting the flag before closing the input lets the worker loop end instead of
            // polling a closed stream.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();

        }catch (Exception e) { Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();    }
    }

    /**
     * Asks for confirmation; on "SI" the activity goes back and the printer connection is closed
     * in either mode, on "NO" the dialog just closes.
     */
    public void onBackPressed() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Confirmar");
        dialogo1.setMessage("¿Cancelar Impresión factura?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                // The default back action runs first; closeBT and finish still run afterwards in
                // this handler.
                Impresion.super.onBackPressed();
                try{
                    if (Integer.parseInt(modificar) == 1) {
                        closeBT();
                        finish();
                    }else{
                        closeBT();
                        finish();
                    }

                }catch (IOException ex){Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show(); }

            }
        });
        dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
            }
        });
        dialogo1.show();
    }

    /**
     * Builds the detail text for one payment type of a collection; ban 0 gives the screen layout
     * and ban 1 the printer layout, except for TAR where ban 0 gives the padded form.
     */
    public String traerDetalleFC (String codcobranza, String cobro, int ban){
        String cadena="";
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Left-joins cheques, banks, credit notes and cards to the collection, so a row exists
        // even when a table has no match and its columns come back null.
        String query ="SELECT RTRIM(CH.NUMCHEQUE), RTRIM(B.DESBANCO), FECHAVCTO,RTRIM(NC.NUMNOTACREDITO), " +
                "RTRIM(TT.DESTARJETA), RTRIM(T.NUMTARJETA), CH.IMPORTE, CH.CODFORCOBRO FROM "+
                "COBRANZAS C "+
                "LEFT OUTER JOIN CHEQUERECIBIDO CH ON C.CODCOBRANZA = CH.CODCOBRANZA AND C.CODFORCOBRO=CH.CODFORCOBRO "+
                "LEFT OUTER JOIN BANCO B ON CH.CODBANCO = B.CODBANCO "+
                "LEFT OUTER JOIN NOTACREDITO NC ON C.CODCOBRANZA = NC.CODCOBRANZA "+
                "LEFT OUTER JOIN TARJETA T ON C.CODCOBRANZA = T.CODCOBRANZA "+
                "LEFT OUTER JOIN TIPOTARJETA TT ON T.CODTARJETA = TT.CODTARJETA "+
                "WHERE C.CODCOBRANZA = ?";
        Cursor formacobro = bd.rawQuery(query, new String[]{codcobranza});

        // CHE and CHED append one block per matching row, while TAR and NC replace cadena, so only
        // the last row counts for them.
        while(formacobro.moveToNext()){
            switch (cobro){
                case "CHE" :

                    // Only rows with a cheque number and a cheque CODFORCOBRO of "2" count as
                    // plain cheques here.
                    if(formacobro.getString(0)!=null && formacobro.getString(7).equals("2")) {
                        if(ban == 0 ){
                            cadena = cadena+"\nCHEQUE     "+ ponerPuntos(formacobro.getDouble(6))+"\n";
                            cadena = cadena+formacobro.getString(0)+"    "+formacobro.getString(1)+"\nVencimiento     "+formacobro.getString(2);
                        }else {

                            // Nulls become empty strings because RecortaCaracteres reads their
                            // lengths.
                            String banco = formacobro.getString(1);
                            String numche = formacobro.getString(0);
                            String venc = formacobro.getString(2);

                            if(banco == null){
                                banco = "";
                            }

                            if(numche == null){
                                numche = "";
                            }

                            if(venc == null){
                                venc = "";
                            }


                            cadena = cadena+"\nCHEQUE" + RecortaCaracteres("CHEQUE", ponerPuntos(formacobro.getDouble(6)))+"\n";
                            cadena= cadena+ numche +  RecortaCaracteres(numche, banco)+"\nVencimiento" + RecortaCaracteres("Vencimiento", venc);
                        }
                    }


                    break;
                case "TAR":
                    if(ban == 0 ){
                        // Card type on the left, card number padded so it ends at column 24.
                        cadena = RecortaCaracteres(formacobro.getString(4), formacobro.getString(5));
                    }else{
                        cadena = formacobro.getString(4)+"    "+formacobro.getString(5);
                    }

                    break;
                case "NC":
                    // Returns the credit note number alone; the type and amount lines are written
                    // by the caller.
                    cadena=formacobro.getString(3);
                    break;
                case "CHED" :
                    // Deferred cheques match CODFORCOBRO "8"; the printer layout labels them
                    // "CHEQUE", the screen layout "CHEQUE DIF".
                    if(formacobro.getString(0) != null && formacobro.getString(7).equals("8")){
                        if(ban == 0 ){
                            cadena = cadena+"\nCHEQUE DIF     "+ ponerPuntos(formacobro.getDouble(6))+"\n";
                            cadena = cadena+formacobro.getString(0)+"    "+formacobro.getString(1)+"\nVencimiento     "+formacobro.getString(2);
                        }else {

                            String banco = formacobro.getString(1);
                            String numche = formacobro.getString(0);
                            String venc = formacobro.getString(2);

                            if(banco == null){
                                banco = "";
                            }

                            if(numche == null){
                                numche = "";
                            }

                            if(venc == null){
                                venc = "";
                            }

                            cadena = cadena+"\nCHEQUE" + RecortaCaracteres("CHEQUE", ponerPuntos(formacobro.getDouble(6)))+"\n";
                            cadena= cadena+ numche +  RecortaCaracteres(numche, banco)+"\nVencimiento" + RecortaCaracteres("Vencimiento", venc);

                        }
                    }
                    break;
            }

        }
        formacobro.close();
        return cadena;
    }

    /**
     * Formats with up to two decimals and grouped thousands, then adjusts for the currency read
     * from codmoneda, which must be set before the first call.
     */
    public String ponerPuntos (double cifra){
        // Separators come from the device's default locale; with "," as grouping, 1500000 gives
        // "1,500,000".
        DecimalFormat formatea = new DecimalFormat("###,###.##");
        String cifra2 = formatea.format(cifra);

        // For currency "1" the commas become points, so "1,500,000" is printed as "1.500.000".
        if(codmoneda.equals("1")){
            cifra2 = cifra2.replace(",",".");
        }else{
            // Other currencies get ",00" only on whole amounts: 25.0 gives "25,00", while 25.5
            // stays "25.5".
            if(cifra == (int)cifra){
                cifra2 = cifra2 + ",00";
            }
        }
        return cifra2;
    }

    /**
     * Spells the whole part in three-digit groups and adds the cents as " con NN/100" when the
     * text has a fraction; "1234567.5" gives "Un Millon Doscientos Treinta y Cuatro Mil Quinientos
     * Sesenta y Siete  con 50/100".
     */
    public static String cantidadConLetra(String s) {
        StringBuilder result = new StringBuilder();
        // Scale 2 with ROUND_DOWN drops any digit past the cents before the whole part is taken.
        BigDecimal totalBigDecimal = new BigDecimal(s).setScale(2, BigDecimal.ROUND_DOWN);
        long parteEntera = totalBigDecimal.toBigInteger().longValue();
        // 1234567 splits into units 567, thousands 234, millions 1 and thousand-millions 0.
        int triUnidades = (int) ((parteEntera % 1000));
        int triMiles = (int) ((parteEntera / 1000) % 1000);
        int triMillones = (int) (((parteEntera / 1000) / 1000) % 1000);
        int triMilMillones = (int) ((((parteEntera / 1000) / 1000) / 1000) % 1000);

        if (parteEntera == 0) {
            result.append("Cero ");
            return result.toString();
        }

        if (triMilMillones > 0)
            result.append(triTexto(triMilMillones).toString() + "Mil ");

        if (triMillones > 0)
            result.append(triTexto(triMillones).toString());

        // "Millon" is singular only when the millions group is exactly 1 and there are no thousand
        // millions; otherwise any nonzero higher group adds "Millones".
        if (triMilMillones == 0 && triMillones == 1) {
            result.append("Millon ");
        } else if (triMilMillones > 0 || triMillones > 0) {
            result.append("Millones ");
        }
        if (triMiles > 0)
            result.append(triTexto(triMiles).toString() + "Mil ");

        if (triUnidades > 0)
            result.append(triTexto(triUnidades).toString());

        // Cents are taken from the text itself: Double.toString gives "1500.0" for a whole total,
        // which equals its integer part, so no cents phrase is added.
        int pasarInt = (int)Double.parseDouble(s);
        double enterodecimal = pasarInt;
        double parteDecimal = Double.parseDouble(s);
        String parteDecima="";
        String totaldecimal="";
        // The last "." or "," marks where the cents begin, e.g. "250.75" gives "75".
        if (parteDecimal > enterodecimal) {
            for (int i=s.length()-1; i>0; i--) {
                if (s.charAt(i) == '.' ||s.charAt(i) == ',') {
                    parteDecima = s.substring(i + 1, s.length());
                    break;
                }
            }
            // Un solo digito decimal son decenas de centavos
            if (parteDecima.length() == 1) {
                parteDecima = parteDecima + "0";
            }

            totaldecimal = " con " + parteDecima + "/100";
            result.append(totaldecimal);
        }else{
            if(codmonedaimp.equals("9")){
            }
        }

        return result.toString();
    }

    /**
     * Spells a number from 0 to 999; each word ends with a space so callers can concatenate
     * groups. 0 gives an empty result.
     */
    private static StringBuilder triTexto(int n) {
        StringBuilder result = new StringBuilder();
        int centenas = n / 100;
        int decenas = (n % 100) / 10;
        int unidades = (n % 10);

        switch (centenas) {
            case 0:
                break;
            case 1:
                // Exactly 100 is "Cien"; 101 to 199 start with "Ciento".
                if (decenas == 0 && unidades == 0) {
                    result.append("Cien ");
                    return result;
                }
                result.append("Ciento ");
                break;
            case 2:
                result.append("Doscientos ");
                break;
            case 3:
                result.append("Trescientos ");
                break;
            case 4:
                result.append("Cuatrocientos ");
                break;
            case 5:
                result.append("Quinientos ");
                break;
            case 6:
                result.append("Seiscientos ");
                break;
            case 7:
                result.append("Setecientos ");
                break;
            case 8:
                result.append("Ochocientos ");
                break;
            case 9:
                result.append("Novecientos ");
                break;
        }

        switch (decenas) {
            case 0:
                break;
            // 10 to 15 have their own words and return at once; 16 to 19 start with "Dieci" and
            // get the unit joined, e.g. 17 gives "DieciSiete ".
            case 1:
                if (unidades == 0) {
                    result.append("Diez ");
                    return result;
                } else if (unidades == 1) {
                    result.append("Once ");
                    return result;
                } else if (unidades == 2) {
                    result.append("Doce ");
                    return result;
                } else if (unidades == 3) {
                    result.append("Trece ");
                    return result;
                } else if (unidades == 4) {
                    result.append("Catorce ");
                    return result;
                } else if (unidades == 5) {
                    result.append("Quince ");
                    return result;
                } else
                    result.append("Dieci");
                break;
            case 2:
                // 20 stands alone; 21 to 29 join "Veinti" to the unit, e.g. 21 gives "VeintiUn ".
                if (unidades == 0) {
                    result.append("Veinte ");
                    return result;
                } else
                    result.append("Veinti");
                break;
            case 3:
                result.append("Treinta ");
                break;
            case 4:
                result.append("Cuarenta ");
                break;
            case 5:
                result.append("Cincuenta ");
                break;
            case 6:
                result.append("Sesenta ");
                break;
            case 7:
                result.append("Setenta ");
                break;
            case 8:
                result.append("Ochenta ");
                break;
            case 9:
                result.append("Noventa ");
                break;
        }

        // "y" goes only between tens from 30 upward and a nonzero unit: 45 gives "Cuarenta y Cinco
        // ".
        if (decenas > 2 && unidades > 0)
            result.append("y ");

        switch (unidades) {
            case 0:
                break;
            case 1:
                result.append("Un ");
                break;
            case 2:
                result.append("Dos ");
                break;
            case 3:
                result.append("Tres ");
                break;
            case 4:
                result.append("Cuatro ");
                break;
            case 5:
                result.append("Cinco ");
                break;
            case 6:
                result.append("Seis ");
                break;
            case 7:
                result.append("Siete ");
                break;
            case 8:
                result.append("Ocho ");
                break;
            case 9:
                result.append("Nueve ");
                break;
        }

        return result;
    }

    /**
     * Centers text on a 24-column line by left padding of (24 - length) / 2 spaces; longer text is
     * broken at a space into two centered lines.
     */
    public String centrarCaracter(String cadena){
        int longitud=24;
        int longitudespacio;
        String espacio="";
        String principal="";
        String secundario="";
        String cortado="";
        int pos=0;
        String caracter;
        // The break goes at the last space within the first 24 characters. If none is found after
        // index 0, pos stays 0, so the first line is empty and the second line drops the first
        // character.
        if (cadena.length() > longitud) {

            cortado = cadena.substring(0, longitud);
            for (int i=cortado.length()-1; i>0; i--) {
                if (cortado.charAt(i) == ' ') {
                    pos = i;
                    break;
                }
            }
            // With a space at index 17, the first line has 17 characters and gets (24 - 17) / 2 =
            // 3 spaces; a second part of 12 characters gets 6. A second part longer than 24 is not
            // split again and gets no padding.
            principal = cadena.substring(0, pos);
            longitudespacio = (longitud - principal.length()) /2;

            for (int n=0; n<longitudespacio;n++){
                espacio=espacio+" ";
            }
            principal = espacio+principal;
            secundario = cadena.substring(pos + 1, cadena.length());
            longitudespacio = (longitud - secundario.length()) /2;

            espacio="";
            for (int n=0; n<longitudespacio;n++){
                espacio=espacio+" ";
            }
            secundario = espacio+secundario;
            caracter = principal + "\n" + secundario;
            return caracter;
        }else{
            // A 10-character line gets (24 - 10) / 2 = 7 spaces; odd differences round down, so it
            // sits one column left of center.
            longitudespacio = (longitud - cadena.length())/2;
            for (int n=0; n<longitudespacio;n++){
                espacio=espacio+" ";
            }
            caracter = espacio+cadena;
            return caracter;
        }
    }

    /**
     * Returns only the spaces that push a text to end at column 24; the caller appends the text
     * itself. Text of 24 characters or more gets an empty string.
     */
    public String alinearIzq(String caracter){
        String espacio="";
        int longitudespacio = 24 - caracter.length();

        for (int i = 0; i < longitudespacio; i++) {
            espacio = espacio + " ";
        }
        return espacio;

    }

}

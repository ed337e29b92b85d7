/*
 * Runs as a started service that uploads locally saved collections (COBRANZAS rows with ENVIADO =
 * 0) from the app's SQLite database to a remote database reached over JDBC, then marks each
 * uploaded row as sent. onStartCommand hands the work to an AsyncTask and stops the service at
 * once. doInBackground handles one local collection code at a time. For each, it checks the server
 * for a matching NUMCOMPROBANTE and CODCOBRADOR, then builds one T-SQL batch from the header, the
 * payment-form detail and the affected-invoice fragments, and runs it in a single transaction. The
 * service's public fields hold the current row's values and the SQL fragments between these steps.
 * Each fragment has a parameter list whose order must follow the order of the "?" marks.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only ever started, never bound; it holds no state between starts except what the running task
 * leaves in its fields.
 */
public class EnviarCobranzTimer extends Service {

    public String codcobranza, enviarAfec, modificar, enviado;
    public String NUMNC, sqlNC;
    public String NUMCHEQUE, CODBANCO, FECHAVTO, LIBRADOR, sqlCheque;
    public String CODTARJETA, NUMTARJETA, sqlTarjeta;
    public String DESDEFINIDO,  IMPORTE, sqlDefinido;
    public String CODNUMEROCUOTA, CODVENTA1, SALDOCUOTA, IVA, sqlAfectada;

    public String CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE;
    public String CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR;
    public String  COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD, sqlCabecera;
    public String CODCOBRANZAFINAL, NROPLANILLA;

    /**
     * Comma-terminated list of receipt numbers found already on the server during this run, for
     * example "105,107,". onPostExecute shows it in place of the normal message when it is not
     * empty.
     */
    public String duplicadas;
    public int impCabecera;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("servicioVenta: ", "Sevicio Creado");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int inicioId){

        // The "hayEnvio" extra is forwarded unchanged as the task's only argument.
        String datos = intent.getStringExtra("hayEnvio");
        enviarVenta(datos);
        // execute only queues the task, so the service stops before the upload finishes. The
        // task's toasts use getApplicationContext, which outlives the service.
        stopSelf();

        // NOT_STICKY: if the process is killed, the service is not recreated, and any collection
        // still at ENVIADO = 0 is picked up on the next start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("servicioVenta: ", "Sevicio Terminado");
    }

    /**
     * Binds values by 1-based JDBC index in list order, so the list must match the order of the
     * "?" marks in the concatenated SQL: with [a, b], index 1 gets a and index 2 gets b.
     */
    private static void asignarParametros(PreparedStatement ps, List<String> valores) throws SQLException {
        for (int i = 0; i < valores.size(); i++) {
            ps.setString(i + 1, valores.get(i));
        }
    }


    //------------------------------------------------------------------------------ TAREAS EN SEGUNDO PLANO-------------------------------------
    public void enviarVenta( String paraEnviar ){
        new EnviarTask().execute( paraEnviar );
    }


    //---------------------------------------------------------------------------- INICIA TAREA DE FONDO ASINCRONO -------------------------------------
    private class EnviarTask extends AsyncTask<String, Void, Void> {
        /**
         * Used here only to obtain JDBC connections through ConexionBD, once for each duplicate
         * check and once for each batch.
         */
        MainActivity Main = new MainActivity();
        /**
         * Starts each run as the failure text and becomes the success text only after a commit.
         * The last collection that reaches the send step decides what the user sees.
         */
        String mensaje;

        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("asyntaskCob: ", "Tarea creada");
            Toast.makeText(getApplicationContext(), "Cobranza Guardado, Enviando...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(String... variablePasada) {

            duplicadas = "";
            mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO";
            String fechaventa = "";
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            // Each distinct unsent code is processed end to end (check, build, send, mark) before
            // the next code is read.
            Cursor codcob = bd.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 " +fechaventa, null);
            while (codcob.moveToNext()) {
                codcobranza = codcob.getString(0);
                // Every fragment and parameter list is reset here so nothing from the previous
                // collection is sent with this one.
                CODCOBRANZAFINAL = null;

                sqlAfectada = "";
                sqlNC = "";
                sqlTarjeta = "";
                sqlCheque = "";
                sqlCabecera = "";
                sqlDefinido = "" ;
                impCabecera = 0;

                List<String> paramsCabecera = new ArrayList<>();
                List<String> paramsCheque = new ArrayList<>();
                List<String> paramsTarjeta = new ArrayList<>();
                List<String> paramsNC = new ArrayList<>();
                List<String> paramsDefinido = new ArrayList<>();
                List<String> paramsAfectada = new ArrayList<>();

                Cursor fila = null;
                try {
                    // The eighth column is selected but not read; CODCOMPROBANTE is always sent as
                    // the constant "19".
                    fila = bd.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                            "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                            "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD " +
                            "FROM COBRANZAS WHERE CODCOBRANZA = "+codcobranza, null);

                    while (fila.moveToNext()) {
                        CODCOBRANZA = fila.getString(0);
                        CODUSUARIO = fila.getString(1);
                        CODEMPRESA= fila.getString(2);
                        CODSUCURSAL = fila.getString(3);
                        CODMONEDA = fila.getString(4);
                        MON_CODMONEDA = fila.getString(5);
                        MONEDARECIBO= fila.getString(6);
                        CODCOMPROBANTE = "19";
                        CODCOBRADOR = fila.getString(8);
                        CODCLIENTE = fila.getString(9);
                        CODFORCOBRO = fila.getString(10);
                        NUMCOMPROBANTE= fila.getString(11);
                        TIPCOBRO= fila.getString(12);
                        IMPORTECOBRO= fila.getString(13);
                        SALDOCOBRO= fila.getString(14);
                        FECHACOBRO= fila.getString(15);
                        TOTALDESCUENTO= fila.getString(16);
                        COTIZACION1= fila.getString(17);
                        COTIZACION2= fila.getString(18);
                        COTIZACION1MR= fila.getString(19);
                        COTIZACION2MR= fila.getString(20);
                        FECGRA= fila.getString(21);
                        VUELTOMR= fila.getString(22);
                        FECHAPROCESO= fila.getString(23);
                        IMPORTERECIBO= fila.getString(24);
                        SALDORECIBO= fila.getString(25);
                        GPS_LATITUD= fila.getString(26);
                        GPS_LONGITUD= fila.getString(27);

                        try {
                            // si el comprobante ya existe en el servidor, la cobranza no se envia
                            Connection control = Main.ConexionBD();
                            // Looks for the receipt number together with the collector on the
                            // server before anything is built; only rs.next() is read from the
                            // result.
                            PreparedStatement st = control.prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ? AND CODCOBRADOR = ?");
                            st.setString(1, NUMCOMPROBANTE);
                            st.setString(2, CODCOBRADOR);
                            ResultSet rs = st.executeQuery();
                            boolean existe = rs.next();
                            // Closing the connection also closes its statement and result set.
                            control.close();
                            // A match skips the whole collection. Its local row stays at ENVIADO =
                            // 0, so it is checked and reported again on later runs.
                            if (existe){
                                duplicadas = duplicadas + NUMCOMPROBANTE + ",";
                                enviarAfec = "0";
                                // Leaves the header loop; the enviarAfec check after the loop then
                                // skips this collection.
                                break;
                            } else {
                                enviarAfec = "1";

                                String cabecera;
                                if (impCabecera == 0) {
                                    // The server computes the new collection code as MAX + 1 (1 on
                                    // an empty table). Every later insert in the batch uses
                                    // @CODIGOCOB, so all rows of the collection share that code.
                                    cabecera = "DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                            "BEGIN \n" +
                                            "       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                            "END \n";
                                    impCabecera = 1;
                                } else {
                                    cabecera = "";
                                }

                                // cabecera goes in front of the existing text so the DECLARE stays
                                // first. The header insert has 27 "?" and the CAJAFACTURASCREDITO
                                // insert 2, matching the 29 values added next.
                                sqlCabecera =  cabecera + sqlCabecera + "INSERT INTO COBRANZAS (CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, " +
                                        "CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, " +
                                        "CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, " +
                                        "TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, " +
                                        "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD) " +
                                        " values (@CODIGOCOB,?,?,?,?,?,"
                                        +"?,?,?,?,"+
                                        "?,?,?,?,?,?,"
                                        +"?,?,?,?,?,?,"
                                        +"?,?,?,?,?,?)\n" +"\n "+
                                        "INSERT INTO CAJAFACTURASCREDITO (CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES (@CODIGOCOB, ?,?) \n";
                                // The last two values fill the CAJAFACTURASCREDITO insert:
                                // CODMONEDA goes into its MON_CODMONEDA column, then CODFORCOBRO.
                                Collections.addAll(paramsCabecera, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA,
                                        MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE,
                                        CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO,
                                        TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA,
                                        VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD,
                                        CODMONEDA, CODFORCOBRO);

                                // The header's payment form picks which local detail table is
                                // copied. "1" adds no detail rows, and any code other than 1 to 4
                                // reads DEFINIDOS.
                                switch( CODFORCOBRO ) {
                                    case "1":
                                        break;

                                    case "2":
                                        // Each local cheque adds one INSERT with 14 "?" and 14
                                        // values, appended in row order: two cheques give two
                                        // inserts and 28 values. CODESTADO is written as the
                                        // literal 1.
                                        Cursor cheques = bd.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO " +
                                                "WHERE CODCOBRANZA = "+CODCOBRANZA, null);
                                        while (cheques.moveToNext()) {
                                            NUMCHEQUE = cheques.getString(0);
                                            CODBANCO = cheques.getString(1);
                                            FECHAVTO = cheques.getString(2);
                                            LIBRADOR = cheques.getString(3);
                                            String importecheque = cheques.getString(4);
                                            sqlCheque = sqlCheque + "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL," +
                                                    "CODBANCO,CODCOBRANZA,COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, " +
                                                    "FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) VALUES(?,?,?,?,"+
                                                    "@CODIGOCOB,?,?,1,?,?,?,?,"
                                                    +"?,?,?,?) \n";
                                            Collections.addAll(paramsCheque, NUMCHEQUE, CODMONEDA, CODSUCURSAL, CODBANCO,
                                                    CODMONEDA, CODFORCOBRO, CODUSUARIO, CODEMPRESA, FECHAVTO, importecheque,
                                                    COTIZACION1, COTIZACION2, FECGRA, LIBRADOR);
                                        }
                                        cheques.close();
                                        break;

                                    case "3":
                                        Cursor tarjeta = bd.rawQuery("SELECT CODTARJETA, NUMTARJETA FROM TARJETA " +
                                                "WHERE CODCOBRANZA = "+CODCOBRANZA, null);

                                        // Only the first card row is read. The amount sent is the
                                        // header's IMPORTECOBRO, not a per-card amount.
                                        if (tarjeta.moveToFirst()) {
                                            CODTARJETA = tarjeta.getString(0);
                                            NUMTARJETA = tarjeta.getString(1);
                                        }

                                        // The card fragment is assigned rather than appended, and
                                        // its list is cleared. If the header loop runs again, only
                                        // the latest insert and its 8 values remain, still in
                                        // step.
                                        sqlTarjeta = "\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO," +
                                                "CODMONEDATAR,COTIZACION1, COTIZACION2) VALUES(@CODIGOCOB,?,?,?,?,?,"
                                                +"0,?,?,?)\n";
                                        paramsTarjeta.clear();
                                        Collections.addAll(paramsTarjeta, CODMONEDA, CODFORCOBRO, CODTARJETA, NUMTARJETA, IMPORTECOBRO,
                                                CODMONEDA, COTIZACION1, COTIZACION2);

                                        tarjeta.close();
                                        break;

                                    case "4":
                                        Cursor notacredito = bd.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO " +
                                                "WHERE CODCOBRANZA = "+CODCOBRANZA, null);

                                        if (notacredito.moveToFirst()) {
                                            NUMNC = notacredito.getString(0);
                                        }

                                        // The concatenated null becomes the SQL keyword NULL for
                                        // CODDEVOLUCION. CODCOMPROBANTE 9 and ESTADO 0 are
                                        // literals, so only 7 "?" remain, matching the 7 values.
                                        sqlNC =  "\n INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO," +
                                                "CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO,CODMONEDANC," +
                                                "COTIZACION1, COTIZACION2, CODDEVOLUCION) " +
                                                "VALUES(@CODIGOCOB,?,?,9,?,?,0,?,"
                                                +"?,?,"+null+") \n";
                                        paramsNC.clear();
                                        Collections.addAll(paramsNC, CODMONEDA, CODFORCOBRO, NUMNC, IMPORTECOBRO, CODMONEDA,
                                                COTIZACION1, COTIZACION2);
                                        notacredito.close();
                                        break;

                                    default:
                                        // Filters on both the collection and the payment form.
                                        // Each row appends an insert with 4 values, and
                                        // CODDEFINIDO is computed by the server as each insert
                                        // runs.
                                        Cursor definidos = bd.rawQuery("SELECT DESDEFINIDO, IMPORTE FROM DEFINIDOS WHERE CODCOBRANZA = " +
                                                CODCOBRANZA+ " AND CODFORCOBRO = "+CODFORCOBRO, null);

                                        while (definidos.moveToNext()) {
                                            DESDEFINIDO = definidos.getString(0);
                                            IMPORTE = definidos.getString(1);

                                            sqlDefinido = sqlDefinido + "\n INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO," +
                                                    "DESDEFINIDO, IMPORTE) " +
                                                    "VALUES((SELECT MAX(CODDEFINIDO) + 1 FROM DEFINIDOS), @CODIGOCOB,?,?,"
                                                    +"?,?) \n";
                                            Collections.addAll(paramsDefinido, CODMONEDA, CODFORCOBRO, DESDEFINIDO, IMPORTE);

                                        }
                                        definidos.close();
                                        break;

                                }

                                // Makes the batch return the generated code in a column named
                                // MAXCOB; after execution, the presence of that row is what
                                // decides the commit.
                                sqlCabecera = sqlCabecera + " \n SELECT @CODIGOCOB AS MAXCOB \n";

                            }


                        }   catch (SQLException e){
                            // A failed duplicate check or connection leaves the header loop
                            // without sending this collection's batch.
                            break;
                        }

                    }
                } catch (Exception e) {
                    // Any other failure while reading the header closes the cursor and moves on;
                    // the collection keeps ENVIADO = 0 and is retried on a later run.
                    if (fila != null) {
                        fila.close();
                    }
                    continue;
                }

                try {
                    fila.close();
                    // Only a header that passed the duplicate check goes on to the send step.
                    if (!enviarAfec.equals("1")) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }

                Connection conexion = null;
                try {
                    // Every affected invoice adds an insert with 8 values and a balance update
                    // with 3. Example: IMPORTE 50 against a SALDOCUOTA of 200 leaves 150 on the
                    // server.
                    Cursor cursorFacturaAfec = bd.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = "+CODCOBRANZA, null);
                    while (cursorFacturaAfec.moveToNext()) {
                        // These assignments overwrite fields the header used, but the header's
                        // values were already copied into paramsCabecera, so its part of the batch
                        // is unchanged.
                        CODFORCOBRO = cursorFacturaAfec.getString(0);
                        CODNUMEROCUOTA = cursorFacturaAfec.getString(1);
                        CODVENTA1 = cursorFacturaAfec.getString(2);
                        IMPORTE = cursorFacturaAfec.getString(3);
                        FECGRA = cursorFacturaAfec.getString(4);

                        sqlAfectada = sqlAfectada + "\n INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA," +
                                "CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) " +
                                "VALUES((SELECT MAX(CODAFECTADA) + 1 FROM FACTURAAFECTADA),?,"+
                                "?,@CODIGOCOB,?,?,?,"+
                                "?,?,?)\n";
                        Collections.addAll(paramsAfectada, CODUSUARIO, CODEMPRESA, CODMONEDA, CODFORCOBRO, CODNUMEROCUOTA,
                                CODVENTA1, IMPORTE, FECGRA);


                        sqlAfectada = sqlAfectada + "\n UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - ?"+
                                " WHERE CODVENTA = ? AND CODNUMEROCUOTA = ?\n";
                        Collections.addAll(paramsAfectada, IMPORTE, CODVENTA1, CODNUMEROCUOTA);

                        // Cleared for each invoice so a missing VENTAS row sends null rather than
                        // the previous invoice's planilla number.
                        NROPLANILLA = null;
                        Cursor traerplanilla = bd.rawQuery("SELECT NROPLANILLA FROM VENTAS WHERE CODVENTA = "+CODVENTA1, null);

                        if (traerplanilla.moveToFirst()) {
                            NROPLANILLA = traerplanilla.getString(0);
                        }

                        traerplanilla.close();

                        // Appended to the header fragment and the header list together, which
                        // keeps their order in step because both come first in the final
                        // concatenation. The same planilla number fills both "?" marks.
                        sqlCabecera = sqlCabecera +
                                "\n UPDATE COBRANZAS SET NUMEROPLANILLA =  ?" +
                                ", CODCOMPROBANTEPLA = (SELECT MAX(CODCOMPROBANTE) FROM DOCUMENTOSENTREGADOS WHERE NUMEROPLANILLA = ?) WHERE CODCOBRANZA = @CODIGOCOB\n";
                        Collections.addAll(paramsCabecera, NROPLANILLA, NROPLANILLA);
                    }

                    // Fragment order here must equal the list order below. For example, header 29,
                    // plus 2 per invoice, then 14 per cheque, then card, credit note, DEFINIDOS,
                    // and 11 per invoice.
                    String compilar = sqlCabecera + sqlCheque + sqlTarjeta + sqlNC + sqlDefinido + sqlAfectada;

                    List<String> parametros = new ArrayList<>(paramsCabecera);
                    parametros.addAll(paramsCheque);
                    parametros.addAll(paramsTarjeta);
                    parametros.addAll(paramsNC);
                    parametros.addAll(paramsDefinido);
                    parametros.addAll(paramsAfectada);

                    // One transaction: a failing detail takes the header back with it.
                    conexion = Main.ConexionBD();
                    // With auto-commit off, nothing sent in the batch is kept until commit, so a
                    // failing statement cannot leave a header without its details.
                    conexion.setAutoCommit(false);
                    PreparedStatement st = conexion.prepareStatement(compilar);
                    asignarParametros(st, parametros);
                    ResultSet rs = st.executeQuery();

                    // Only a returned MAXCOB row marks the local cobranza as ENVIADO = 1. On any
                    // exception it stays 0, the batch is rolled back and retried on the next run.
                    if (rs.next()){
                        // MAXCOB is the server-side @CODIGOCOB. The local row is marked sent only
                        // after the commit succeeds.
                        CODCOBRANZAFINAL = rs.getString("MAXCOB");
                        conexion.commit();

                        ContentValues registro = new ContentValues();
                        registro.put("ENVIADO", "1" );
                        mensaje = "COBRANZA ENVIADA";

                        // The update matches on the local code, not the server's new one.
                        bd.update("COBRANZAS", registro, "CODCOBRANZA=" + CODCOBRANZA, null);

                    }
                    rs.close();
                    st.close();
                } catch (Exception sqlex) {
                    // onPostExecute shows it on the main thread.
                    mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO";
                    try {
                        // If the connection was never obtained, this call fails and the failure is
                        // ignored; nothing was sent in that case.
                        conexion.rollback();
                    } catch (Exception e) { }
                } finally {
                    try {
                        // Runs after both commit and rollback, so each batch connection is closed
                        // before the next collection.
                        conexion.close();
                    } catch (Exception e) { }
                }

           }
            // Closed only after every unsent code has been processed.
            codcob.close();
            bd.close();

            return null;
        }

        /**
         * Runs on the main thread, so the toast can be shown here.
         */
        protected void onPostExecute(Void variable1) {
            super.onPostExecute(variable1);

            Log.e("asyntaskCob: ", "tarea terminada");
            // Duplicates take priority over the send result. With duplicadas "105,107," the text
            // becomes "Lo(s) recibo(s) 105,107, ya se enviaron".
            if (!duplicadas.equals("")) {
                mensaje = "Lo(s) recibo(s) " + duplicadas + " ya se enviaron";
            }
            Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();


            cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("asyntaskCob: ", "tarea cancelada");

        }
    }//------------------------------------------------------------------------------ TERMINA TAREA DE FONDO ASINCRONO -------------------------------------






}

/*
 * Pulls reference and receivables data from a remote SQL database over JDBC into the local SQLite
 * store, and reports how many rows each table had, gained and changed. onCreate reads which tables
 * to sync from the launching Intent's boolean extras, holds a dim-screen wake lock and starts the
 * Sincronizar AsyncTask with those flags and the label views. In the background the task runs a
 * fixed sequence of blocks, each guarded by a flag: count local rows, choose a server query (often
 * limited to rows whose FECGRA is newer than the local maximum), then update or insert each
 * returned row by its key while tallying both. After most blocks publishProgress repaints the
 * labels on the UI thread, and onPostExecute shows the final counts and a status message.
 * TraerCobrador and TraerSucursal read the device's collector and branch settings from the local
 * CONFIGURACION table.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that owns the sync flags, label views and wake lock; the inner Sincronizar task does
 * the work and writes back into this activity's codcobrador, numcobrador and fechaplanilla fields
 * while it runs.
 */
public class Sincronizacion extends AppCompatActivity {

    /**
     * The one task instance created in onCreate; an AsyncTask can be executed only once, so
     * starting another sync needs a new instance.
     */
    Sincronizar sincronizar;

    /**
     * String state filled during a run: numerosucursal in onCreate, numcobrador and codcobrador by
     * TraerCobrador from the worker thread, fechaplanilla in the clients block, and planilla
     * straight from the Intent extras.
     */
    public String codcobrador, numcobrador, numerosucursal, fecgrax, planilla,fechaplanilla;

    /**
     * Per-table switches read from the Intent in onCreate; those handed to Sincronizar become the
     * conditions that decide which blocks of doInBackground run.
     */
    public boolean clientes, moneda, vendedores, cobradores, comprobantes, stock, tranferencia, formadecobro, tipos_notificacion, bancos, tarjetas, notificacionventa, cuenta, empresa, rangos, tipos_cliente, tipolista;

    /**
     * Label views come in triples per table: the dis prefix shows the local row count taken before
     * that table is synced, ing the rows inserted and act the rows updated; error shows the final
     * status text.
     */
    public TextView error, ingmo, actmo, dismo, ingemp, actemp, disemp, ingcuen, actcuen, discuen, dispro, ingpro, actpro, distico, ingtico, actico;
    public TextView discob, ingcob, actcob, disven, ingven, actven, discli, ingcli, actcli, distinot, ingtinot, actinot, disban, ingban, actban;
    public TextView distitar, ingtitar, actitar, disrec, ingrec, actrec, disnot, ingnot, actnot, distra, ingtra, acttra, disprosuc, ingprosuc, actprosuc, disticli, ingticli, acticli;
    public TextView distipolis, intipolis, acttipolis;

    /**
     * Made visible in onPreExecute and hidden again in onPostExecute or onCancelled.
     */
    ProgressBar progressBar1;

    /**
     * Dim-screen lock held while this screen is up so the device does not sleep during a long
     * sync; it is acquired in onCreate and onResume and released in onDestroy, onBackPressed and
     * onSaveInstanceState.
     */
    protected PowerManager.WakeLock wakelock;
    public String eliminar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizacion);
        // TraerSucursal runs a local SQLite query on the UI thread and yields an empty string when
        // CONFIGURACION has no row with code 1.
        numerosucursal = TraerSucursal();
        final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, and therefore the CPU awake; the tag
        // string only labels the lock.
        wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta");
        // Wake locks are reference-counted by default, so each acquire needs its own release.
        // onResume runs right after onCreate, so on first display the lock is held twice.
        wakelock.acquire();

        progressBar1 = findViewById(R.id.progressBar1);

        dismo = findViewById(R.id.dismo);
        ingmo = findViewById(R.id.ingmo);
        actmo = findViewById(R.id.actmo);

        disemp = findViewById(R.id.disemp);
        ingemp = findViewById(R.id.ingemp);
        actemp = findViewById(R.id.actemp);

        discuen = findViewById(R.id.discuen);
        ingcuen = findViewById(R.id.ingcuen);
        actcuen = findViewById(R.id.actcuen);

        distico = findViewById(R.id.distico);
        ingtico = findViewById(R.id.ingtico);
        actico = findViewById(R.id.actico);

        discob = findViewById(R.id.discob);
        ingcob = findViewById(R.id.ingcob);
        actcob = findViewById(R.id.actcob);

        disven = findViewById(R.id.disven);
        ingven = findViewById(R.id.ingven);
        actven = findViewById(R.id.actven);

        discli = findViewById(R.id.discli);
        ingcli = findViewById(R.id.ingcli);
        actcli = findViewById(R.id.actcli);

        distinot = findViewById(R.id.distinot);
        ingtinot = findViewById(R.id.ingtinot);
        actinot = findViewById(R.id.actinot);

        disban = findViewById(R.id.disban);
        ingban = findViewById(R.id.ingban);
        actban = findViewById(R.id.actban);

        distitar = findViewById(R.id.distitar);
        ingtitar = findViewById(R.id.ingtitar);
        actitar = findViewById(R.id.actitar);

        disrec = findViewById(R.id.disrec);
        ingrec = findViewById(R.id.ingrec);
        actrec = findViewById(R.id.actrec);

        error = findViewById(R.id.error);
        // The extras come from the screen that launched this one; a boolean key that is absent
        // reads as false.
        Bundle bundle = this.getIntent().getExtras();
        clientes = bundle.getBoolean("cb_clientes");
        formadecobro = bundle.getBoolean("cb_formacobro");
        vendedores = bundle.getBoolean("cb_vendedores");
        // Receipt ranges are synced on every run whatever the extras say, so the ranges block in
        // doInBackground always executes.
        rangos = true;
        moneda = bundle.getBoolean("cb_moneda");
        empresa = bundle.getBoolean("cb_empresa");
        cuenta = bundle.getBoolean("cb_cuentas");
        comprobantes = bundle.getBoolean("cb_comprobantes");
        cobradores = bundle.getBoolean("cb_cobradores");
        tipos_notificacion = bundle.getBoolean("cb_tiposdenotificacion");
        bancos = bundle.getBoolean("cb_bancos");
        tarjetas = bundle.getBoolean("cb_tarjetas");
        // Extras checkBox14 to checkBox16 fill the stock, transfer and sale-notification switches,
        // and checkBox17 the list-type switch.
        stock = bundle.getBoolean("checkBox14");
        tranferencia = bundle.getBoolean("checkBox15");
        notificacionventa = bundle.getBoolean("checkBox16");
        tipolista = bundle.getBoolean("checkBox17");

        tipolista = true;

        planilla = bundle.getString("planilla");

        eliminar = bundle.getString("eliminarPlaAnt");

        // Arguments are positional and many share a type, so their order must match the
        // constructor exactly; a swap would silently sync one table into another table's labels.
        // The Boolean flags are boxed copies taken at this moment.
        sincronizar = new Sincronizar(this, clientes, formadecobro, vendedores, rangos, moneda, empresa, cuenta,
                comprobantes, cobradores, tipos_cliente  , tipos_notificacion, bancos, tarjetas, stock, tranferencia,
                notificacionventa, dismo, ingmo, actmo, disemp, ingemp, actemp, discuen, ingcuen, actcuen, distico,
                ingtico, actico, discob, ingcob, actcob, disven, ingven, actven,discli, ingcli, actcli, disticli,
                ingticli, acticli, distinot, ingtinot, actinot,disban,ingban,actban,distitar,ingtitar,actitar,dispro,
                ingpro,actpro,disrec,ingrec,actrec,disprosuc, ingprosuc, actprosuc, distra, ingtra, acttra, disnot, ingnot,
                actnot,error,progressBar1,distipolis, intipolis, acttipolis);
        // execute() runs onPreExecute on the UI thread, then doInBackground on a worker thread,
        // then onPostExecute back on the UI thread.
        sincronizar.execute();
    }

    /**
     * Background worker for the whole sync. Being an inner class lets it call the activity's
     * getApplicationContext and TraerCobrador and write the activity's string fields.
     */
    public class Sincronizar extends AsyncTask<Void, Void, Void> {

        Context context;
        /**
         * Consulta holds the server SQL of the block being run; each block sets it before
         * executing, so its value never carries over between tables.
         */
        String Consulta;
        String ConsultaDisp;
        Boolean clientes, formadecobro, vendedores, rangos, moneda, empresa, cuentas, comprobantes, cobradores;
        Boolean tipos_cliente, tipos_notificacion, bancos, tarjetas, stock, tranferencia, notificacion_pedido;
        /**
         * disconteo, ingconteo and actconteo are scratch tallies reused by every block and copied
         * into the per-table fields the UI callbacks print; pos is the parse cursor shared by
         * calls to getValorFecha.
         */
        int disconteo, ingconteo, actconteo, disclicont, ingclicont, actclicont, disticlicont, ingticlicont, acticlicont, discobcont, ingcobcont, actcobcont, dismocont, ingmocont, actmocont, disvencont, ingvencont, actvencont;
        int disempcont, ingempcont, actempcont, discuencont, ingcuencont, actcuencont, disticocont, ingticocont, acticocont, disbancont, ingbancont, actbancont, distitarcont, ingtitarcont, actitarcont, disprocont, ingprocont, actprocont, disreccont,
                ingreccont, actreccont, disprosuccont, ingprosuccont,actprosuccont,distracont, ingtracont, acttracont, disnotcont, ingnotcont, pos,distinotcont, ingtinotcont, actinotcont, distipoliscont, intipoliscont, acttipoliscont;
        TextView dismo, ingmo, actmo, disemp, ingemp, actemp, discuen, ingcuen, actcuen, distico, ingtico, actico;
        TextView discob, ingcob, actcob, disven, ingven, actven, discli, ingcli, actcli, distinot, ingtinot, actinot, disban, ingban, actban;
        TextView distitar, ingtitar, actitar, dispro, ingpro, actpro, disrec, ingrec, actrec, disnot, ingnot, actnot, distra, ingtra, acttra;
        TextView disprosuc, ingprosuc,actprosuc, disticli, ingticli, acticli;
        TextView distipolis, intipolis, acttipolis;
        TextView error;

        ProgressBar progressBar1;
        /**
         * Used only through ConexionBD(), whose return value serves as a JDBC Connection, and
         * CONEX, which must equal 1 for any sync work to start.
         */
        MainActivity Main = new MainActivity();
        int actnotcont = 0;
        /**
         * ano, mes, dia and hora hold the parts of the last FECGRA parsed; mensaje carries the
         * outcome text from doInBackground to onPostExecute.
         */
        String mes, dia, hora, ano, mensaje;

        /**
         * Stores flags and views in fields with the same names; all later callbacks read these
         * fields, not the activity's.
         */
        public Sincronizar(Context context, Boolean clientes, Boolean formadecobro, Boolean vendedores, Boolean rangos, Boolean moneda,
                           Boolean empresa, Boolean cuentas, Boolean comprobantes, Boolean cobradores, Boolean tipos_cliente,
                           Boolean tipos_notificacion, Boolean bancos, Boolean tarjetas, Boolean stock, Boolean tranferencia, Boolean notificacion_pedido,
                           TextView dismo, TextView ingmo, TextView actmo, TextView disemp, TextView ingemp, TextView actemp, TextView discuen,
                           TextView ingcuen, TextView actcuen, TextView distico, TextView ingtico, TextView actico, TextView discob, TextView ingcob,
                           TextView actcob, TextView disven, TextView ingven, TextView actven, TextView discli, TextView ingcli, TextView actcli,
                           TextView disticli, TextView ingticli, TextView acticli, TextView distinot, TextView ingtinot, TextView actinot,
                           TextView disban, TextView ingban, TextView actban, TextView distitar, TextView ingtitar, TextView actitar,
                           TextView dispro, TextView ingpro, TextView actpro, TextView disrec, TextView ingrec, TextView actrec, TextView disprosuc,
                           TextView ingprosuc,TextView actprosuc, TextView distra, TextView ingtra, TextView acttra, TextView disnot,
                           TextView ingnot, TextView actnot, TextView error, ProgressBar progressBar1, TextView distipolis, TextView intipolis, TextView acttipolis) {

            this.context = context;
            this.clientes = clientes;
            this.formadecobro = formadecobro;
            this.vendedores = vendedores;
            this.rangos = rangos;
            this.moneda = moneda;
            this.empresa = empresa;
            this.cuentas = cuentas;
            this.comprobantes = comprobantes;
            this.cobradores = cobradores;
            this.tipos_cliente = tipos_cliente;
            this.tipos_notificacion = tipos_notificacion;
            this.bancos = bancos;
            this.tarjetas = tarjetas;
            this.stock = stock;
            this.tranferencia = tranferencia;
            this.notificacion_pedido = notificacion_pedido;

            this.dismo = dismo;
            this.ingmo = ingmo;
            this.actmo = actmo;

            this.disemp = disemp;
            this.ingemp = ingemp;
            this.actemp = actemp;

            this.discuen = discuen;
            this.ingcuen = ingcuen;
            this.actcuen = actcuen;

            this.distico = distico;
            this.ingtico = ingtico;
            this.actico = actico;

            this.discob = discob;
            this.ingcob = ingcob;
            this.actcob = actcob;

            this.disven = disven;
            this.ingven = ingven;
            this.actven = actven;

            this.discli = discli;
            this.ingcli = ingcli;
            this.actcli = actcli;

            this.disticli = disticli;
            this.ingticli = ingticli;
            this.acticli = acticli;

            this.distinot = distinot;
            this.ingtinot = ingtinot;
            this.actinot = actinot;

            this.disban = disban;
            this.ingban = ingban;
            this.actban = actban;

            this.distitar = distitar;
            this.ingtitar = ingtitar;
            this.actitar = actitar;

            this.dispro = dispro;
            this.ingpro = ingpro;
            this.actpro = actpro;

            this.disrec = disrec;
            this.ingrec = ingrec;
            this.actrec = actrec;

            this.disprosuc = disprosuc;
            this.ingprosuc = ingprosuc;
            this.actprosuc = actprosuc;

            this.distra = distra;
            this.ingtra = ingtra;
            this.acttra = acttra;

            this.disnot = disnot;
            this.ingnot = ingnot;
            this.actnot = actnot;

            this.progressBar1 = progressBar1;
            this.distipolis = distipolis;
            this.intipolis = intipolis;
            this.acttipolis = acttipolis;

            this.error = error;
        }

        @Override
        protected void onPreExecute() {
            progressBar1.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar1.setVisibility(View.GONE);
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            discuen.setText("En dispositivo: " + String.valueOf(discuencont));
            ingcuen.setText("Ingresados: " + String.valueOf(ingcuencont));
            actcuen.setText("Actualizados: " + String.valueOf(actcuencont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            disrec.setText("En dispositivo: " + String.valueOf(disreccont));
            ingrec.setText("Ingresados: " + String.valueOf(ingreccont));
            actrec.setText("Actualizados: " + String.valueOf(actreccont));

            // The error view receives mensaje on success as well as on failure, so it acts as the
            // status line.
            error.setText(mensaje);
            error.setVisibility(View.VISIBLE);

            // The toast repeats the same text so it is seen even if the status line is scrolled
            // out of view.
            Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The returned value of this first call is dropped; CONEX is read immediately after it
            // and only the value 1 lets the sync proceed.
            Main.ConexionBD();
            if (Main.CONEX == 1) {
                // Two helpers and handles are opened: bd2 serves only the FACTURACOBRAR writes of
                // the accounts block, and bd handles every other table.
                AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                SQLiteDatabase bd = admin.getWritableDatabase();

                AjerureSQLite admin2 = new AjerureSQLite(getApplicationContext());
                SQLiteDatabase bd2 = admin2.getWritableDatabase();

                try {
                    // One Statement serves every block except receipt ranges. Each executeQuery on
                    // it closes the previous ResultSet, so a block must finish reading its rows
                    // before the next block queries.
                    Statement st = Main.ConexionBD().createStatement();

                    // Reset before each block so a table that yields no count row shows zero
                    // rather than the previous table's count.
                    disconteo = 0;

                    // Currency block: counts local MONEDA rows, then fetches currencies of company
                    // 1 from the server, only those changed since the newest local FECGRA once the
                    // table has data.
                    if (moneda) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODMONEDA) from MONEDA", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        dismocont = disconteo;
                        // max(FECGRA) always returns exactly one row; its value is null only when
                        // the table is empty or every FECGRA is null, which selects the full load.
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from MONEDA", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM MONEDA WHERE CODEMPRESA = 1";
                            } else {
                                // The local timestamp is parsed four times, once per part, and the
                                // parts are joined into a quoted literal for the server filter.
                                ano = getValorFecha(fila.getString(0),"a");
                                mes = getValorFecha(fila.getString(0),"m");
                                dia = getValorFecha(fila.getString(0),"d");
                                hora = getValorFecha(fila.getString(0),"h");
                                // The parts are joined as year, day, month, then the time: a local
                                // value shaped aaaa-mm-dd hh:mm:ss becomes the filter
                                // FECGRA>'aaaa-dd-mm hh:mm:ss'.
                                Consulta = "SELECT * FROM MONEDA WHERE CODEMPRESA = 1 AND FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";
                            }
                        }
                        // The strict greater-than means rows stamped exactly at the local maximum
                        // are not fetched again.
                        ResultSet ResultSet1 = st.executeQuery(Consulta);

                        ingconteo = 0;
                        actconteo = 0;
                        // Each server row is copied column by column into the reused
                        // ContentValues; every key is put on every row, so no value from the
                        // previous row survives into the next write.
                        while (ResultSet1.next()) {
                            registro.put("CODMONEDA", ResultSet1.getString("CODMONEDA"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("NUMMONEDA", ResultSet1.getString("NUMMONEDA"));
                            registro.put("DESMONEDA", ResultSet1.getString("DESMONEDA"));
                            registro.put("SIMBOLO", ResultSet1.getString("SIMBOLO"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));
                            registro.put("PRIORIDAD", ResultSet1.getString("PRIORIDAD"));
                            registro.put("DECIMALES", ResultSet1.getString("DECIMALES"));

                            Cursor consulta;

                            // Only whether this cursor has a first row matters: present means
                            // update by CODMONEDA, absent means insert.
                            consulta = bd.rawQuery("select * from MONEDA where CODMONEDA=?", new String[]{ResultSet1.getString("CODMONEDA")});

                            if (consulta.moveToFirst()) {
                                // Example: a batch of five currencies of which two already exist
                                // locally ends with actconteo 2 and ingconteo 3.
                                bd.update("MONEDA", registro, "CODMONEDA=?", new String[]{ResultSet1.getString("CODMONEDA")});
                                actconteo++;
                            } else {
                                bd.insert("MONEDA", null, registro);
                                ingconteo++;
                            }
                            consulta.close();
                        }
                        ingmocont = ingconteo;
                        actmocont = actconteo;

                        tabla.close();
                        fila.close();

                        // publishProgress hands off to onProgressUpdate on the UI thread, which
                        // repaints every label from the counters set so far.
                        publishProgress();
                    }

                    disconteo = 0;

                    // Exchange-rate block, also driven by the currency flag. Both branches set the
                    // same SQL, so it always fetches company 1 rows dated at the server's latest
                    // FECHAMOVIMIENTO, whatever the local FECGRA. Its counts go to no label field.
                    if (moneda) {
                        ContentValues registro = new ContentValues();

                        Cursor tabla = bd.rawQuery("select COUNT(FECHAMOVIMIENTO) from COTIZACION", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from COTIZACION", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM COTIZACION WHERE CODEMPRESA = 1 AND FECHAMOVIMIENTO = (SELECT MAX(FECHAMOVIMIENTO) FROM COTIZACION)";
                            } else {
                                Consulta = "SELECT * FROM COTIZACION WHERE CODEMPRESA = 1 AND FECHAMOVIMIENTO = (SELECT MAX(FECHAMOVIMIENTO) FROM COTIZACION)";
                            }
                        }
                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {
                            registro.put("FECHAMOVIMIENTO", ResultSet1.getString("FECHAMOVIMIENTO"));
                            registro.put("CODMONEDA", ResultSet1.getString("CODMONEDA"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("FACTORVENTA", ResultSet1.getString("FACTORVENTA"));
                            registro.put("FACTORCOBRO", ResultSet1.getString("FACTORCOBRO"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            Cursor consulta;

                            // Rates are keyed by currency and movement date together, so a
                            // currency keeps one local row per date and a repeated sync of the
                            // same date updates it in place.
                            consulta = bd.rawQuery("select * from COTIZACION where CODMONEDA=? AND FECHAMOVIMIENTO =?", new String[]{ResultSet1.getString("CODMONEDA"), ResultSet1.getString("FECHAMOVIMIENTO")});

                            if (consulta.moveToFirst()) {
                                bd.update("COTIZACION", registro, "CODMONEDA=? AND FECHAMOVIMIENTO = ?", new String[]{ResultSet1.getString("CODMONEDA"), ResultSet1.getString("FECHAMOVIMIENTO")});
                            } else {
                                bd.insert("COTIZACION", null, registro);
                            }
                            consulta.close();
                        }
                        tabla.close();
                        fila.close();
                    }



                    disconteo = 0;

                    // Company block, same incremental pattern as currencies but with no company
                    // filter; rows are keyed by CODEMPRESA.
                    if (empresa) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODEMPRESA) from EMPRESA", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        disempcont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from EMPRESA", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM EMPRESA";
                            } else {
                                ano = getValorFecha(fila.getString(0),"a");
                                mes = getValorFecha(fila.getString(0),"m");
                                dia = getValorFecha(fila.getString(0),"d");
                                hora = getValorFecha(fila.getString(0),"h");
                                // Same year, day, month ordering of the local timestamp as in the
                                // currency block.
                                Consulta = "SELECT * FROM EMPRESA WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";

                            }
                        }
                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("USUGRA", ResultSet1.getString("USUGRA"));
                            registro.put("NOMFANTASIA", ResultSet1.getString("NOMFANTASIA"));
                            registro.put("NOMCONTRIBUYENTE", ResultSet1.getString("NOMCONTRIBUYENTE"));
                            registro.put("RUCCONTRIBUYENTE", ResultSet1.getString("RUCCONTRIBUYENTE"));
                            registro.put("DESEMPRESA", ResultSet1.getString("DESEMPRESA"));
                            registro.put("DIRECCION", ResultSet1.getString("DIRECCION"));
                            registro.put("TELEFONO", ResultSet1.getString("TELEFONO"));
                            registro.put("EMAIL", ResultSet1.getString("EMAIL"));
                            registro.put("NUMREGPATRONAL", ResultSet1.getString("NUMREGPATRONAL"));
                            registro.put("RETENTOR", ResultSet1.getString("RETENTOR"));
                            registro.put("NOMREPRESENTANTE", ResultSet1.getString("NOMREPRESENTANTE"));
                            registro.put("RUCREPRESENTANTE", ResultSet1.getString("RUCREPRESENTANTE"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            Cursor consulta;
                            consulta = bd.rawQuery("select * from EMPRESA where CODEMPRESA=?", new String[]{ResultSet1.getString("CODEMPRESA")});
                            if (consulta.moveToFirst()) {
                                bd.update("EMPRESA", registro, "CODEMPRESA=?", new String[]{ResultSet1.getString("CODEMPRESA")});
                                actconteo++;
                            } else {
                                bd.insert("EMPRESA", null, registro);
                                ingconteo++;
                            }
                            consulta.close();
                        }
                        ingempcont = ingconteo;
                        actempcont = actconteo;

                        tabla.close();
                        fila.close();
                    }

                    disconteo = 0;

                    // Collector block. It runs before the accounts, clients and ranges blocks, so
                    // the TraerCobrador calls there see the collectors just synced.
                    if (cobradores) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODCOBRADOR) from COBRADOR", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        discobcont = disconteo;

                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from COBRADOR", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                // RTRIM strips trailing padding from NUMCOBRADOR and DESCOBRADOR,
                                // so the stored number has no trailing spaces; TraerCobrador
                                // matches NUMCOBRADOR by exact equality.
                                Consulta = "SELECT CODCOBRADOR, CODUSUARIO, CODEMPRESA, RTRIM(NUMCOBRADOR) AS NUMCOBRADOR, USUARIO, RTRIM(DESCOBRADOR) AS DESCOBRADOR, FECGRA FROM COBRADOR";
                            } else {
                                ano = getValorFecha(fila.getString(0),"a");
                                mes = getValorFecha(fila.getString(0),"m");
                                dia = getValorFecha(fila.getString(0),"d");
                                hora = getValorFecha(fila.getString(0),"h");
                                Consulta = "SELECT CODCOBRADOR, CODUSUARIO, CODEMPRESA, RTRIM(NUMCOBRADOR) AS NUMCOBRADOR, USUARIO, RTRIM(DESCOBRADOR) AS DESCOBRADOR, FECGRA FROM COBRADOR WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";

                            }
                        }

                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {
                            registro.put("CODCOBRADOR", ResultSet1.getString("CODCOBRADOR"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("NUMCOBRADOR", ResultSet1.getString("NUMCOBRADOR"));
                            registro.put("USUARIO", ResultSet1.getString("USUARIO"));
                            registro.put("DESCOBRADOR", ResultSet1.getString("DESCOBRADOR"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            Cursor consulta;
                            // Collectors are keyed by CODCOBRADOR; an existing local row is
                            // overwritten with all seven columns.
                            consulta = bd.rawQuery("select * from COBRADOR where CODCOBRADOR=?", new String[]{ResultSet1.getString("CODCOBRADOR")});
                            if (consulta.moveToFirst()) {
                                bd.update("COBRADOR", registro, "CODCOBRADOR=?", new String[]{ResultSet1.getString("CODCOBRADOR")});
                                actconteo++;
                            } else {
                                bd.insert("COBRADOR", null, registro);
                                ingconteo++;
                            }
                            consulta.close();

                        }
                        ingcobcont = ingconteo;
                        actcobcont = actconteo;

                        tabla.close();
                        fila.close();

                        publishProgress();
                    }

                    disconteo = 0;

                    // Receivables block: each server row is one open installment joined to its
                    // sale, and it writes a VENTAS header through bd and a FACTURACOBRAR
                    // installment through bd2.
                    if (cuentas) {
                        ContentValues registro = new ContentValues();
                        ContentValues registro2 = new ContentValues();

                        codcobrador = TraerCobrador();

                        Cursor tabla = bd.rawQuery("select COUNT(CODVENTA) from FACTURACOBRAR", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        discuencont = disconteo;


                        // The newest local FECGRA is read, but both branches set the same SQL, so
                        // every run refetches all installments with a positive server balance.
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from FACTURACOBRAR", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                // TOTAL is exempt plus taxed plus VAT minus discount, cast to two
                                // decimals: 100 + 200 + 20 - 10 gives 310.00. Installments with
                                // SALDOCUOTA of zero are excluded, so this block never touches
                                // local rows for installments already settled on the server.
                                Consulta = "SELECT V.CODVENTA, V.NUMVENTA, V.CODCLIENTE, V.CODMONEDA, \n" +
                                        "cast((V.TOTALEXENTA + V.TOTALGRAVADA + V.TOTALIVA) - V.TOTALDESCUENTO as decimal(18,2)) AS TOTAL, \n" +
                                        "FC.CODNUMEROCUOTA, cast(FC.IMPORTECUOTA as decimal(18,2)) AS IMPORTECUOTA, \n" +
                                        "cast(FC.SALDOCUOTA as decimal(18,2)) AS SALDOCUOTA, FC.FECHAVCTO, V.FECHAVENTA, FC.FECGRA \n" +
                                        "FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON V.CODVENTA = FC.CODVENTA \n" +
                                        "INNER JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        "WHERE FC.SALDOCUOTA > 0 " +
                                        " ORDER BY V.CODCLIENTE";
                            } else {
                                Consulta = "SELECT V.CODVENTA, V.NUMVENTA, V.CODCLIENTE, V.CODMONEDA, \n" +
                                        "cast((V.TOTALEXENTA + V.TOTALGRAVADA + V.TOTALIVA) - V.TOTALDESCUENTO as decimal(18,2)) AS TOTAL, \n" +
                                        "FC.CODNUMEROCUOTA, cast(FC.IMPORTECUOTA as decimal(18,2)) AS IMPORTECUOTA, \n" +
                                        "cast(FC.SALDOCUOTA as decimal(18,2)) AS SALDOCUOTA, FC.FECHAVCTO, V.FECHAVENTA, FC.FECGRA \n" +
                                        "FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON V.CODVENTA = FC.CODVENTA \n" +
                                        "INNER JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        "WHERE FC.SALDOCUOTA > 0 " +
                                        " ORDER BY V.CODCLIENTE";
                            }
                        }
                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {
                            registro.put("CODVENTA", ResultSet1.getString("CODVENTA"));
                            registro.put("NUMVENTA", ResultSet1.getString("NUMVENTA"));
                            registro.put("CODCLIENTE", ResultSet1.getString("CODCLIENTE"));
                            registro.put("CODMONEDA", ResultSet1.getString("CODMONEDA"));
                            registro.put("TOTAL", ResultSet1.getString("TOTAL"));
                            // The sale header's FECGRA takes the sale date FECHAVENTA, not the
                            // installment's FECGRA, which goes to registro2.
                            registro.put("FECGRA", ResultSet1.getString("FECHAVENTA"));

                            registro2.put("CODNUMEROCUOTA", ResultSet1.getString("CODNUMEROCUOTA"));
                            registro2.put("CODVENTA", ResultSet1.getString("CODVENTA"));
                            registro2.put("IMPORTECUOTA", ResultSet1.getString("IMPORTECUOTA"));
                            registro2.put("SALDOCUOTA", ResultSet1.getString("SALDOCUOTA"));
                            registro2.put("FECHAVCTO", ResultSet1.getString("FECHAVCTO"));
                            registro2.put("FECGRA", ResultSet1.getString("FECGRA"));

                            // A sale with three open installments arrives in three rows, so its
                            // VENTAS row is inserted once and then updated twice with the same
                            // values; sale writes are not counted.
                            Cursor fvdr = bd.rawQuery("select * from VENTAS where CODVENTA=?", new String[]{ResultSet1.getString("CODVENTA")});

                            if (fvdr.moveToFirst()) {
                                bd.update("VENTAS", registro, "CODVENTA=?", new String[]{ResultSet1.getString("CODVENTA")});
                            } else {
                                bd.insert("VENTAS", null, registro);
                            }
                            fvdr.close();

                            // Installments are keyed by CODVENTA plus CODNUMEROCUOTA, and only
                            // these writes feed the accounts insert and update counts.
                            Cursor cobranzas = bd2.rawQuery("select * from FACTURACOBRAR where CODVENTA=? AND CODNUMEROCUOTA =?", new String[]{ResultSet1.getString("CODVENTA"), ResultSet1.getString("CODNUMEROCUOTA")});
                            if (cobranzas.moveToFirst()) {
                                bd2.update("FACTURACOBRAR", registro2, "CODVENTA = ? AND CODNUMEROCUOTA = ?", new String[]{ResultSet1.getString("CODVENTA"), ResultSet1.getString("CODNUMEROCUOTA")});
                                actconteo++;
                            } else {
                                bd2.insert("FACTURACOBRAR", null, registro2);
                                ingconteo++;
                            }
                            cobranzas.close();

                        }
                        ingcuencont = ingconteo;
                        actcuencont = actconteo;

                        tabla.close();
                        fila.close();

                        publishProgress();
                    }

                    disconteo = 0;

                    // Voucher types: the local count is taken first, then the whole table is
                    // deleted, so the max(FECGRA) read next is always null and the full server
                    // list is reloaded.
                    if (comprobantes) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODCOMPROBANTE) from TIPOCOMPROBANTE", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        // Captured before the delete, so the label shows how many types the device
                        // held before this run.
                        disticocont = disconteo;
                        // With the table emptied, every server row lands in the insert branch:
                        // four types on the server end with ingconteo 4 and actconteo 0.
                        bd.delete("TIPOCOMPROBANTE", null, null);
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from TIPOCOMPROBANTE", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM TIPOCOMPROBANTE";
                            } else {
                                ano = getValorFecha(fila.getString(0),"a");
                                mes = getValorFecha(fila.getString(0),"m");
                                dia = getValorFecha(fila.getString(0),"d");
                                hora = getValorFecha(fila.getString(0),"h");
                                Consulta = "SELECT * FROM TIPOCOMPROBANTE WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";

                            }
                        }
                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {
                            registro.put("CODCOMPROBANTE", ResultSet1.getString("CODCOMPROBANTE"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("NUMTIPOCOMPRO", ResultSet1.getString("NUMTIPOCOMPRO"));
                            registro.put("DESCOMPROBANTE", ResultSet1.getString("DESCOMPROBANTE"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            Cursor consulta;
                            consulta = bd.rawQuery("select * from TIPOCOMPROBANTE where CODCOMPROBANTE=?", new String[]{ResultSet1.getString("CODCOMPROBANTE")});
                            if (consulta.moveToFirst()) {
                                bd.update("TIPOCOMPROBANTE", registro, "CODCOMPROBANTE=?", new String[]{ResultSet1.getString("CODCOMPROBANTE")});
                                actconteo++;
                            } else {
                                bd.insert("TIPOCOMPROBANTE", null, registro);
                                ingconteo++;
                            }
                            consulta.close();

                        }

                        ingticocont = ingconteo;
                        acticocont = actconteo;

                        tabla.close();
                        fila.close();

                        publishProgress();
                    }

                    disconteo = 0;
                    disconteo = 0;

                    // Client block: loads only clients that have at least one installment with a
                    // positive balance on the server.
                    if (clientes) {
                        ContentValues registro = new ContentValues();

                        // Today's date formatted as day-month-year is stored in the activity field
                        // fechaplanilla.
                        fechaplanilla = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

                        codcobrador = TraerCobrador();
                        Cursor tabla = bd.rawQuery("select COUNT(CODCLIENTE) from CLIENTES", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        disclicont = disconteo;

                        // The max is read from FACTURACOBRAR, not CLIENTES, but both branches set
                        // the same SQL, so the full set of clients with open balances is fetched
                        // each run.
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from FACTURACOBRAR", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                // The subquery joins installments to sales to clients, and
                                // DISTINCT keeps one code per client, so a client with several
                                // open installments is fetched once.
                                Consulta = "SELECT * FROM CLIENTES WHERE CODCLIENTE IN (SELECT DISTINCT(C.CODCLIENTE) FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON FC.CODVENTA = V.CODVENTA\n" +
                                        "INNER JOIN CLIENTES C ON V.CODCLIENTE = C.CODCLIENTE\n" +
                                        "WHERE  FC.SALDOCUOTA > 0)";
                            } else {
                                Consulta = "SELECT * FROM CLIENTES WHERE CODCLIENTE IN (SELECT DISTINCT(C.CODCLIENTE) FROM FACTURACOBRAR FC \n" +
                                        "INNER JOIN VENTAS V ON FC.CODVENTA = V.CODVENTA\n" +
                                        "INNER JOIN CLIENTES C ON V.CODCLIENTE = C.CODCLIENTE\n" +
                                        "WHERE  FC.SALDOCUOTA > 0)";
                            }
                        }

                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {

                            // Every listed column, GPS coordinates and census date included, is
                            // copied, so an update replaces those local columns with the server
                            // values.
                            registro.put("CODCLIENTE", ResultSet1.getString("CODCLIENTE"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("CODPLANCUENTA", ResultSet1.getString("CODPLANCUENTA"));
                            registro.put("CODZONA", ResultSet1.getString("CODZONA"));
                            registro.put("CODCOBRADOR", ResultSet1.getString("CODCOBRADOR"));
                            registro.put("CODVENDEDOR", ResultSet1.getString("CODVENDEDOR"));
                            registro.put("CODTIPOCLIENTE", ResultSet1.getString("CODTIPOCLIENTE"));
                            registro.put("NUMCLIENTE", ResultSet1.getString("NUMCLIENTE"));
                            registro.put("NOMBRE", ResultSet1.getString("NOMBRE"));
                            registro.put("APELLIDO", ResultSet1.getString("APELLIDO"));
                            registro.put("NUMCEDULA", ResultSet1.getString("NUMCEDULA"));
                            registro.put("RUC", ResultSet1.getString("RUC"));
                            registro.put("DIRECCION", ResultSet1.getString("DIRECCION"));
                            registro.put("TELEFONO", ResultSet1.getString("TELEFONO"));
                            registro.put("CELULAR", ResultSet1.getString("CELULAR"));
                            registro.put("FAX", ResultSet1.getString("FAX"));
                            registro.put("EMAIL", ResultSet1.getString("EMAIL"));
                            registro.put("WEB", ResultSet1.getString("WEB"));
                            registro.put("LIMCREDITO", ResultSet1.getString("LIMCREDITO"));
                            registro.put("FECHAINGRESO", ResultSet1.getString("FECHAINGRESO"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            registro.put("PORCENTAJE", ResultSet1.getString("PORCENTAJE"));
                            registro.put("OBSERVACION", ResultSet1.getString("OBSERVACION"));
                            registro.put("DIASVENCIMIENTO", ResultSet1.getString("DIASVENCIMIENTO"));
                            registro.put("CONDICIONVENTA", ResultSet1.getString("CONDICIONVENTA"));
                            registro.put("DIRENVIO", ResultSet1.getString("DIRENVIO"));
                            registro.put("CLIENTEEXENTO", ResultSet1.getString("CLIENTEEXENTO"));
                            registro.put("GPS_LATITUD", ResultSet1.getString("GPS_LATITUD"));
                            registro.put("GPS_LONGITUD", ResultSet1.getString("GPS_LONGITUD"));
                            registro.put("FECGRACENSO", ResultSet1.getString("FECGRACENSO"));
                            registro.put("ESTADOCLIENTE", ResultSet1.getString("ESTADOCLIENTE"));

                            Cursor consulta;
                            // Clients are keyed by CODCLIENTE; a client already on the device
                            // counts as updated even when nothing changed.
                            consulta = bd.rawQuery("select * from CLIENTES where CODCLIENTE=?", new String[]{ResultSet1.getString("CODCLIENTE")});

                            if (consulta.moveToFirst()) {
                                bd.update("CLIENTES", registro, "CODCLIENTE=?", new String[]{ResultSet1.getString("CODCLIENTE")});
                                actconteo++;
                            } else {
                                bd.insert("CLIENTES", null, registro);
                                ingconteo++;
                            }
                            consulta.close();
                        }
                        ingclicont = ingconteo;
                        actclicont = actconteo;

                        tabla.close();
                        fila.close();

                        publishProgress();
                    }

                    disconteo = 0;

                    // Client types, same incremental pattern keyed by CODTIPOCLIENTE; this block
                    // runs only when the flag passed to the constructor is true.
                    if (tipos_cliente) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODTIPOCLIENTE) from TIPOCLIENTE", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        disticlicont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from TIPOCLIENTE", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM TIPOCLIENTE";
                            } else {
                                ano = getValorFecha(fila.getString(0),"a");
                                mes = getValorFecha(fila.getString(0),"m");
                                dia = getValorFecha(fila.getString(0),"d");
                                hora = getValorFecha(fila.getString(0),"h");
                                Consulta = "SELECT * FROM TIPOCLIENTE WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";

                            }
                        }
                        // The server query returns RUC, DIRECCION and TELEFONO too, and they are
                        // stored alongside the type description.
                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {
                            registro.put("CODTIPOCLIENTE", ResultSet1.getString("CODTIPOCLIENTE"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("NUMTIPOCLIENTE", ResultSet1.getString("NUMTIPOCLIENTE"));
                            registro.put("DESTIPOCLIENTE", ResultSet1.getString("DESTIPOCLIENTE"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));
                            registro.put("RUC", ResultSet1.getString("RUC"));
                            registro.put("DIRECCION", ResultSet1.getString("DIRECCION"));
                            registro.put("TELEFONO", ResultSet1.getString("TELEFONO"));

                            Cursor consulta;
                            consulta = bd.rawQuery("select * from TIPOCLIENTE where CODTIPOCLIENTE=?", new String[]{ResultSet1.getString("CODTIPOCLIENTE")});

                            if (consulta.moveToFirst()) {
                                bd.update("TIPOCLIENTE", registro, "CODTIPOCLIENTE=?", new String[]{ResultSet1.getString("CODTIPOCLIENTE")});
                                actconteo++;
                            } else {
                                bd.insert("TIPOCLIENTE", null, registro);
                                ingconteo++;
                            }
                            consulta.close();

                        }

                        ingticlicont = ingconteo;
                        acticlicont = actconteo;

                        tabla.close();
                        fila.close();

                        publishProgress();

                    }

                    disconteo = 0;

                    // Notification types, same incremental pattern keyed by CODTIPONOTIFICACION;
                    // the update count goes to actinotcont, shown by the actinot label.
                    if (tipos_notificacion) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODTIPONOTIFICACION) from TIPONOTIFICACION", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        distinotcont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from TIPONOTIFICACION", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM TIPONOTIFICACION";
                            } else {
                                ano = getValorFecha(fila.getString(0),"a");
                                mes = getValorFecha(fila.getString(0),"m");
                                dia = getValorFecha(fila.getString(0),"d");
                                hora = getValorFecha(fila.getString(0),"h");
                                Consulta = "SELECT * FROM TIPONOTIFICACION WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";

                            }
                        }
                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {
                            registro.put("CODTIPONOTIFICACION", ResultSet1.getString("CODTIPONOTIFICACION"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("NUMTIPONOTIFICACION", ResultSet1.getString("NUMTIPONOTIFICACION"));
                            registro.put("DESTIPONOTIFICACION", ResultSet1.getString("DESTIPONOTIFICACION"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            Cursor consulta;
                            consulta = bd.rawQuery("select * from TIPONOTIFICACION where CODTIPONOTIFICACION=?", new String[]{ResultSet1.getString("CODTIPONOTIFICACION")});

                            if (consulta.moveToFirst()) {
                                bd.update("TIPONOTIFICACION", registro, "CODTIPONOTIFICACION=?", new String[]{ResultSet1.getString("CODTIPONOTIFICACION")});
                                actconteo++;
                            } else {
                                bd.insert("TIPONOTIFICACION", null, registro);
                                ingconteo++;
                            }
                            consulta.close();

                        }

                        ingtinotcont = ingconteo;
                        actinotcont = actconteo;

                        tabla.close();
                        fila.close();

                        publishProgress();

                    }

                    disconteo = 0;

                    // Bank block, same incremental pattern keyed by CODBANCO, including contact
                    // columns.
                    if (bancos) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODBANCO) from BANCO", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        disbancont = disconteo;
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from BANCO", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM BANCO";
                            } else {
                                ano = getValorFecha(fila.getString(0),"a");
                                mes = getValorFecha(fila.getString(0),"m");
                                dia = getValorFecha(fila.getString(0),"d");
                                hora = getValorFecha(fila.getString(0),"h");
                                Consulta = "SELECT * FROM BANCO WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";

                            }
                        }
                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {
                            registro.put("CODBANCO", ResultSet1.getString("CODBANCO"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("NUMBANCO", ResultSet1.getString("NUMBANCO"));
                            registro.put("DESBANCO", ResultSet1.getString("DESBANCO"));
                            registro.put("DIRECCION", ResultSet1.getString("DIRECCION"));
                            registro.put("TELEFONO", ResultSet1.getString("TELEFONO"));
                            registro.put("WEB", ResultSet1.getString("WEB"));
                            registro.put("EMAIL", ResultSet1.getString("EMAIL"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            Cursor consulta;
                            consulta = bd.rawQuery("select * from BANCO where CODBANCO=?", new String[]{ResultSet1.getString("CODBANCO")});

                            if (consulta.moveToFirst()) {
                                bd.update("BANCO", registro, "CODBANCO=?", new String[]{ResultSet1.getString("CODBANCO")});
                                actconteo++;
                            } else {
                                bd.insert("BANCO", null, registro);
                                ingconteo++;
                            }
                            consulta.close();
                        }
                        ingbancont = ingconteo;
                        actbancont = actconteo;

                        tabla.close();
                        fila.close();

                        publishProgress();
                    }

                    disconteo = 0;

                    // Card types, same incremental pattern keyed by CODTARJETA.
                    if (tarjetas) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODTARJETA) from TIPOTARJETA", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }
                        distitarcont = disconteo;

                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from TIPOTARJETA", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM TIPOTARJETA";
                            } else {
                                ano = getValorFecha(fila.getString(0),"a");
                                mes = getValorFecha(fila.getString(0),"m");
                                dia = getValorFecha(fila.getString(0),"d");
                                hora = getValorFecha(fila.getString(0),"h");
                                Consulta = "SELECT * FROM TIPOTARJETA WHERE FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";

                            }
                        }

                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (ResultSet1.next()) {
                            registro.put("CODTARJETA", ResultSet1.getString("CODTARJETA"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("NUMTIPOTARJE", ResultSet1.getString("NUMTIPOTARJE"));
                            registro.put("DESTARJETA", ResultSet1.getString("DESTARJETA"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            Cursor consulta;

                            consulta = bd.rawQuery("select * from TIPOTARJETA where CODTARJETA=?", new String[]{ResultSet1.getString("CODTARJETA")});

                            if (consulta.moveToFirst()) {
                                bd.update("TIPOTARJETA", registro, "CODTARJETA=?", new String[]{ResultSet1.getString("CODTARJETA")});
                                actconteo++;
                            } else {
                                bd.insert("TIPOTARJETA", null, registro);
                                ingconteo++;
                            }
                            consulta.close();

                        }
                        ingtitarcont = ingconteo;
                        actitarcont = actconteo;

                        tabla.close();
                        fila.close();

                        publishProgress();
                    }

                    disconteo = 0;

                    // Collection-method types, same incremental pattern keyed by CODFORCOBRO;
                    // counts are kept in the dispro, ingpro and actpro fields.
                    if (formadecobro) {
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODFORCOBRO) from TIPOFORMACOBRO", null);
                        if (tabla.moveToFirst()) {
                            disconteo = tabla.getInt(0);
                        }

                        disprocont = disconteo;

                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from TIPOFORMACOBRO", null);
                        if (fila.moveToFirst()) {
                            if (fila.getString(0) == null) {
                                Consulta = "SELECT * FROM TIPOFORMACOBRO";
                            } else {
                                ano = getValorFecha(fila.getString(0),"a");
                                mes = getValorFecha(fila.getString(0),"m");
                                dia = getValorFecha(fila.getString(0),"d");
                                hora = getValorFecha(fila.getString(0),"h");
                                Consulta = "SELECT * FROM TIPOFORMACOBRO WHERE  FECGRA>'"+ano+"-"+dia+"-"+mes+" "+hora+"'";

                            }
                        }

                        ResultSet ResultSet1 = st.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;

                        while (ResultSet1.next()) {
                            registro.put("CODFORCOBRO", ResultSet1.getString("CODFORCOBRO"));
                            registro.put("CODUSUARIO", ResultSet1.getString("CODUSUARIO"));
                            registro.put("CODEMPRESA", ResultSet1.getString("CODEMPRESA"));
                            registro.put("NUMFORCOBRO", ResultSet1.getString("NUMFORCOBRO"));
                            registro.put("DESFORCOBRO", ResultSet1.getString("DESFORCOBRO"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            Cursor consulta;
                            consulta = bd.rawQuery("select * from TIPOFORMACOBRO where CODFORCOBRO =?", new String[]{ResultSet1.getString("CODFORCOBRO")});

                            if (consulta.moveToFirst()) {
                                bd.update("TIPOFORMACOBRO", registro, "CODFORCOBRO=?", new String[]{ResultSet1.getString("CODFORCOBRO")});
                                actconteo++;
                            } else {
                                bd.insert("TIPOFORMACOBRO", null, registro);
                                ingconteo++;
                            }
                            consulta.close();
                        }
                        ingprocont = ingconteo;
                        actprocont = actconteo;

                        tabla.close();
                        fila.close();

                        publishProgress();
                    }

                    disconteo = 0;

                    // Receipt number ranges for the device's collector; always runs, because
                    // onCreate forces rangos to true.
                    if (rangos) {

                        // Maps the configured NUMCOBRADOR to its local CODCOBRADOR, so this block
                        // depends on the collector table already holding that collector.
                        codcobrador = TraerCobrador();
                        ContentValues registro = new ContentValues();
                        Cursor tabla = bd.rawQuery("select COUNT(CODCOBRADOR) from NUMERORECIBO", null);
                        // The count query yields a single row, so looping with moveToNext ends on
                        // that row's value.
                        while (tabla.moveToNext()) {
                            disconteo = tabla.getInt(0);
                        }
                        disreccont = disconteo;

                        // max(FECGRA) is read only to reach the branch that builds the query; its
                        // value does not enter the SQL. An aggregate always yields one row, so
                        // Consulta is always set here.
                        Cursor fila = bd.rawQuery("select max(FECGRA) as ultimo from NUMERORECIBO", null);
                        if (fila.moveToFirst()) {
                                codcobrador = TraerCobrador();
                                // El ultimo recibo se toma de las cobranzas con GPS del cobrador dentro del rango, o de NUMERORECIBO
                                Consulta = "" +
                                        "\n SELECT nr.CODCOBRADOR, nr.CODCOMPROBANTE, nr.RANGO1, nr.RANGO2, (select top 1 FECGRA from COBRANZAS where CODCOBRADOR = ? order by FECGRA desc) as FECGRA \n" +
                                        ", isnull((select top 1 numcomprobante from COBRANZAS \n" +
                                        "where CODCOBRADOR = ? and NUMCOMPROBANTE between CAST(nr.RANGO1 AS VARCHAR) and CAST(nr.RANGO2 AS varchar) \n" +
                                        "and GPS_LATITUD is not null \n" +
                                        "order by NUMCOMPROBANTE desc), nr.ULTIMO) as ULTIMO \n" +
                                        "FROM NUMERORECIBO nr \n" +
                                        "JOIN TIPOCOMPROBANTE tc on nr.CODCOMPROBANTE = tc.CODCOMPROBANTE \n" +
                                        "WHERE nr.CODCOBRADOR = ? " +
                                        " \nAND tc.NUMTIPOCOMPRO = 'REC' " +
                                        "\nORDER BY nr.CODCOBRADOR  ";

                        }
                        // Without a configured collector the code is empty and matches no range.
                        Connection conexionRangos = Main.ConexionBD();
                        // The SQL uses T-SQL forms TOP 1 and ISNULL and has three placeholders:
                        // the collector for the FECGRA subquery, for the ULTIMO subquery and for
                        // the WHERE filter. FECGRA thus becomes the collector's newest COBRANZAS
                        // stamp, and only ranges whose comprobante type has NUMTIPOCOMPRO REC are
                        // returned.
                        PreparedStatement rango = conexionRangos.prepareStatement(Consulta);
                        // All three placeholders receive the same value, bound in order from 1 to
                        // 3.
                        for (int p = 1; p <= 3; p++) {
                            rango.setString(p, codcobrador.equals("") ? null : codcobrador);
                        }
                        ResultSet ResultSet1 = rango.executeQuery();
                        ingconteo = 0;
                        actconteo = 0;

                        while (ResultSet1.next()) {
                            // Cleared per row, unlike the other blocks, although every key is put
                            // again right below.
                            registro.clear();

                            ResultSet1.getString("CODCOBRADOR");
                            ResultSet1.getString("CODCOMPROBANTE");
                            ResultSet1.getString("RANGO1");
                            ResultSet1.getString("RANGO2");
                            ResultSet1.getString("ULTIMO");
                            ResultSet1.getString("FECGRA");

                            registro.put("CODCOBRADOR", ResultSet1.getString("CODCOBRADOR"));
                            registro.put("CODCOMPROBANTE", ResultSet1.getString("CODCOMPROBANTE"));
                            registro.put("RANGO1", ResultSet1.getString("RANGO1"));
                            registro.put("RANGO2", ResultSet1.getString("RANGO2"));
                            registro.put("ULTIMO", ResultSet1.getString("ULTIMO"));
                            registro.put("FECGRA", ResultSet1.getString("FECGRA"));

                            // Local ranges are keyed by collector and comprobante together.
                            String sqlexiste = "select * from NUMERORECIBO where CODCOBRADOR=? AND CODCOMPROBANTE=?";

                            Cursor consulta;
                            consulta = bd.rawQuery(sqlexiste, new String[]{ResultSet1.getString("CODCOBRADOR"), ResultSet1.getString("CODCOMPROBANTE")});

                            if (consulta.moveToFirst()) {
                                bd.update("NUMERORECIBO", registro, "CODCOBRADOR=? AND CODCOMPROBANTE=?", new String[]{ResultSet1.getString("CODCOBRADOR"), ResultSet1.getString("CODCOMPROBANTE")});
                                // The UPDATE has no WHERE, so every CONFIGURACION row gets
                                // INICIOFACTURA set to this range's ULTIMO; with several REC
                                // ranges the last row returned, ordered only by collector, sets
                                // the final value. The insert branch does the same.
                                bd.execSQL("UPDATE CONFIGURACION SET INICIOFACTURA = ?", new Object[]{ResultSet1.getString("ULTIMO")});
                                actconteo++;
                            } else {
                                bd.insert("NUMERORECIBO", null, registro);
                                bd.execSQL("UPDATE CONFIGURACION SET INICIOFACTURA = ?", new Object[]{ResultSet1.getString("ULTIMO")});
                                ingconteo++;
                            }
                            consulta.close();

                        }
                        ingreccont = ingconteo;
                        actreccont = actconteo;

                        tabla.close();
                        fila.close();
                        // The connection obtained for ranges is closed after its rows are written.
                        conexionRangos.close();

                        publishProgress();
                    }

                    AjerureSQLite admi = new AjerureSQLite(getApplicationContext());
                    SQLiteDatabase dbs = admi.getReadableDatabase();

                    Cursor ver = dbs.rawQuery("select * from clientes", null);

                    if (ver.moveToNext()) {

                        ver.getString(0);
                    }

                    // Set only when every enabled block finished without an SQLException.
                    mensaje = "Sincronizacion Exitosa";
                } catch (SQLException e) {

                    // The server or driver message becomes the status shown by onPostExecute;
                    // writes made by blocks that already finished remain.
                    mensaje = e.getMessage();
                }

            } else {
                // Reached when CONEX is not 1; no local table is read or written.
                mensaje = "NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR";
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressBar1.setVisibility(View.GONE);

            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            discuen.setText("En dispositivo: " + String.valueOf(discuencont));
            ingcuen.setText("Ingresados: " + String.valueOf(ingcuencont));
            actcuen.setText("Actualizados: " + String.valueOf(actcuencont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            disrec.setText("En dispositivo: " + String.valueOf(disreccont));
            ingrec.setText("Ingresados: " + String.valueOf(ingreccont));
            actrec.setText("Actualizados: " + String.valueOf(actreccont));
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            discuen.setText("En dispositivo: " + String.valueOf(discuencont));
            ingcuen.setText("Ingresados: " + String.valueOf(ingcuencont));
            actcuen.setText("Actualizados: " + String.valueOf(actcuencont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            disrec.setText("En dispositivo: " + String.valueOf(disreccont));
            ingrec.setText("Ingresados: " + String.valueOf(ingreccont));
            actrec.setText("Actualizados: " + String.valueOf(actreccont));
        }

        // Descompone una fecha "anio-mes-dia hora" y devuelve la parte pedida: "a", "m", "d" o "h"
        public String getValorFecha(String fecha, String varx){
            String anox="";
            String mesx="";
            String diax="";
            String horax="";
            String valor_a_retornar;
            // The first loop resets pos only when it finds a '-'; otherwise pos keeps the value
            // left by the previous call, so input is expected to contain a dash.
            for(int i=0; i<fecha.length();i++){
                if(fecha.charAt(i)=='-'){
                    anox = fecha.substring(0,i);
                    pos=i+1;
                    break;
                }
            }
            // Starts right after the first dash and stops at the second, leaving pos on the day's
            // first character.
            for(int i=pos; i<fecha.length();i++){
                if(fecha.charAt(i)=='-'){
                    mesx = fecha.substring(pos,i);
                    pos=i+1;
                    break;
                }
            }
            for(int i=pos; i<fecha.length();i++){
                if(fecha.charAt(i)==' '){
                    diax = fecha.substring(pos,i);
                    pos=i+1;
                    break;
                }
            }
            // If no space follows the day, diax stays empty and horax holds everything from pos,
            // the day included.
            horax = fecha.substring(pos,fecha.length());
            switch (varx){
                case "a":
                    valor_a_retornar = anox;
                    break;
                case "m":
                    valor_a_retornar = mesx;
                    break;
                case "d":
                    valor_a_retornar = diax;
                    break;
                case "h":
                    valor_a_retornar = horax;
                    break;
                default:
                    valor_a_retornar = "parametro incorrecto";
                    break;
            }
            return valor_a_retornar;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        wakelock.release();

    }

    @Override
    protected void onResume() {

        super.onResume();

        wakelock.acquire();

    }

    /**
     * Maps the device's configured collector number to the local collector code, returning an
     * empty string when either lookup finds nothing. NUMCOBRADOR comes from the first
     * CONFIGURACION row and is kept in the activity field numcobrador. It is called from the
     * worker thread and opens its own readable handle.
     */
    public String TraerCobrador() {

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String cobrador = "";
        Cursor fila2 = bd.rawQuery("select NUMCOBRADOR  from CONFIGURACION",null);
        if (fila2.moveToFirst()) {
            numcobrador = fila2.getString(0);
        }
        // If CONFIGURACION had no row, numcobrador keeps its earlier value; while it is still
        // null, String.valueOf turns it into the text null for the bind.
        Cursor fila3 = bd.rawQuery("select codcobrador from cobrador where NUMCOBRADOR = ?", new String[]{String.valueOf(numcobrador)});
        if (fila3.moveToFirst()) {
            cobrador = fila3.getString(0);
        }
        bd.close();
        fila2.close();
        fila3.close();
        return  cobrador;
    }

    /**
     * Returns CODIGOSUCURSAL of configuration 1, or an empty string when that row is missing; the
     * code is written into the SQL as a fixed literal.
     */
    public String TraerSucursal() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String sucursal = "";
        String codconfiguracion = "1";
        Cursor fila = bd.rawQuery("select CODIGOSUCURSAL  from CONFIGURACION where CODCONFIGURACION = "+codconfiguracion,null);
        if (fila.moveToFirst()) {
            sucursal = fila.getString(0);
        }
        bd.close();
        return  sucursal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        wakelock.release();
        finish();
    }

    /**
     * Also releases one hold whenever the system saves the activity's state, which happens for
     * example when the screen moves to the background.
     */
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        wakelock.release();
    }
}

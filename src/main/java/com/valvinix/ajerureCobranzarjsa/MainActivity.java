/*
 * Main screen shown after login: it keeps the user and coduser it receives, shows the Menu
 * fragment, and turns drawer choices into fragment swaps or new activities. It also sends one
 * locally stored collection (a COBRANZAS row in SQLite) to a SQL Server database over JDBC.
 * hacerCobranza puts the collection code and an open local database in static fields, and
 * SendCobranza then runs enviarCobranza on a worker thread. enviarCobranza connects through
 * ConexionBD with the static server settings, which TraerDatosConfiguracion or the setters must
 * fill first. Inside one server transaction it inserts the collection, its payment details and the
 * invoices it affects, and on commit it flags the local row ENVIADO. A repeating CountDownTimer
 * looks for unsent rows and starts the EnviarCobranzTimer service for the first one it finds.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MainActivity extends AppCompatActivity{

    private CountDownTimer countDownTimer;
    /**
     * Connection flag: ConexionBD sets it to 0 on entry and to 1 only after the connection opens,
     * and enviarCobranza reads it to decide whether to send anything.
     */
    public int CONEX;
    public String mensaje, user, coduser, IVA, CODCOMPROBANTE, CODCLIENTE, CODEMPRESA, CODMONEDA,
            FECGRA, CODUSUARIO, NUMVENTA, CODVENTA, GPS_LATITUD;
    public double TOTALEXENTA, TOTALGRAVADA, TOTALIVA;
    /**
     * Length of the first timer run. Because the tick interval that StartTimer sets is longer than
     * this, the run ticks only once, when it starts, and then finishes.
     */
    private long timeLeftInMiliseconds = 600000; // 10 min
    /**
     * Static, so it outlives a recreated activity; 1 means the Menu fragment was already placed
     * and must not be placed again, and onBackPressed puts it back to 0.
     */
    public static int bandera = 0;
    private DrawerLayout drawerLayout;
    Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Class-wide server settings and the pending collection code; every instance and the worker
     * thread read the same values.
     */
    public static String ip, basedatos, usuariobd, passbd, codcobranza2;
    /**
     * Local database handed from hacerCobranza to the worker thread; enviarCobranza closes it only
     * when it found the collection row.
     */
    public static SQLiteDatabase bd2;
    /**
     * Result of the latest send: false at the start of each enviarCobranza, true only after the
     * server commit and the local ENVIADO update both succeed.
     */
    boolean cobranzaEnviada;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Bundle bundle = this.getIntent().getExtras();
        toolbar = findViewById(R.id.my_toolbar);
        // User name and user code from the launching intent; they are passed on to the Menu
        // fragment and to the settings activities.
        user = bundle.getString("user");
        coduser = bundle.getString("coduser");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        //MANDAMOS EN CASO QUE EXISTAN LOS DATOS DEL USUARIO
        Bundle args = new Bundle();
        args.putString("user", user);
        args.putString("coduser", coduser);

        // Only the first creation adds Menu; after a recreation with bandera still 1, the content
        // frame is left to whatever the fragment manager restores.
        if (bandera == 0) {
            Menu newFragment = new Menu();
            newFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment).commit();
            bandera = 1;
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navview);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.app_name, R.string.app_name) {

                // Invalidating the options menu on open and close makes the activity call
                // onCreateOptionsMenu again, so the toolbar menu is rebuilt each time the drawer
                // moves.
                public void onDrawerClosed(View view) {
                    supportInvalidateOptionsMenu();

                }

                public void onDrawerOpened(View drawerView) {
                    supportInvalidateOptionsMenu();
                }
            };
            // syncState makes the toolbar icon match whether the drawer is open when the activity
            // starts.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Both setDrawerListener and addDrawerListener are used, so the toggle and the empty
            // listener added below both receive drawer events.
            drawerLayout.setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
        }


        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        // Items that open an activity leave the drawer open and unchecked; only the three fragment
        // items go through cambiarFragmento and close the drawer.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {


                boolean fragmentTransaction = false;
                Fragment fragment = null;

                switch (menuItem.getItemId()) {


                    // The administration and settings screens both receive user and coduser, the
                    // same extras MainActivity itself needs.
                    case R.id.menu_admin:

                        Intent myIntent2 = new Intent(getApplicationContext(), ConfigAvanzada.class);
                        myIntent2.putExtra("user", user);
                        myIntent2.putExtra("coduser", coduser);
                        startActivity(myIntent2);

                        break;


                    case R.id.menu_manual:
                        fragment = new Manual();
                        fragmentTransaction = true;
                        break;

                    case R.id.menu_acerca:
                        fragment = new Acercade();
                        fragmentTransaction = true;
                        break;

                    case R.id.menu_politica:
                        fragment = new Politica();
                        fragmentTransaction = true;
                        break;

                    case R.id.menu_ajuste:
                        Intent i = new Intent(getApplicationContext(), Configuraciones.class);
                        i.putExtra("user", user);
                        i.putExtra("coduser", coduser);
                        startActivity(i);
                        break;
                    // The census screen gets only the user name and is started for a result with
                    // request code 0.
                    case R.id.menu_geo:
                        Intent myIntent = new Intent(getApplicationContext(), CensoActivity.class);
                        myIntent.putExtra("user", user);
                        startActivityForResult(myIntent, 0);

                        break;

                }

                // Set only by the fragment cases, so fragment is never null when cambiarFragmento
                // runs.
                if (fragmentTransaction) {

                    cambiarFragmento(fragment, menuItem);

                    drawerLayout.closeDrawers();

                }
                return true;
            }
        });
        StartTimer();
    }


    /**
     * Opens a JDBC connection to SQL Server from the static ip, basedatos, usuariobd and passbd,
     * so those must be set first. On any exception it prints the message to stderr and returns
     * null with CONEX left at 0; callers test CONEX, not the return value.
     */
    public Connection ConexionBD() {

        CONEX = 0;
        mensaje = "Conexión Establecida";

        Connection conexion = null;

        String SERVIDOR = ip;
        String BD = basedatos;
        String USUARIO = usuariobd;
        String CLAVE = passbd;

        try {
            // permitAll lifts the thread policy so network access is allowed on whatever thread
            // calls this, including the main thread.
            StrictMode.ThreadPolicy politica = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(politica);
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();


            conexion = DriverManager.getConnection("jdbc:jtds:sqlserver://" + SERVIDOR + ";databaseName=" +
                    BD + ";user=" + USUARIO
                    + ";password=" + CLAVE + ";");
            // Reached only when getConnection returned without throwing.
            CONEX = 1;


        } catch (Exception e) {
            System.err.println("Error al establecer la conexión: " + e.getMessage());
        }//finaliza el catch
        return conexion;
    }


    private void cambiarFragmento(Fragment fragment, MenuItem item) {
        // Added to the back stack, so Back first pops the fragment before the exit dialog.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        item.setChecked(true);
    }


    @Override
    public void onBackPressed() {
        // A drawer page on the back stack closes first; the exit question is for the home screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }

        // Shown only when no drawer page is on the back stack, i.e. on the home content.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(MainActivity.this);
        dialogo1.setTitle("Confirmar");
        dialogo1.setMessage("¿Desea salir de la aplicación?");
        // Not cancelable, so only SI or NO can close the dialog; SI runs the normal Back handling,
        // which ends the activity.
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                MainActivity.super.onBackPressed();

            }
        });
        dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
            }
        });
        dialogo1.show();
        // Runs as soon as the dialog appears, whatever the answer, so a later onCreate adds the
        // Menu fragment again.
        bandera = 0;

    }


    /**
     * Runs enviarCobranza off the UI thread. The success toast appears only when the collection
     * reached the server and was marked sent.
     */
    class SendCobranza extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            // enviarCobranza reports its outcome only through the cobranzaEnviada field, which is
            // read on the same worker thread right after it returns.
            enviarCobranza(bd2);
            return cobranzaEnviada;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                // On success enviarCobranza has already posted its own toast, so two toasts
                // appear.
                Toast.makeText(MainActivity.this,"Cobranza Enviada!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    // metodos para hacer la  cobranza
    public void setIp(String ip) {
        // Assigning through this still writes the static field, so every instance sees the new
        // value.
        this.ip = ip;
    }

    public void setBasedatos(String basedatos) {
        this.basedatos = basedatos;
    }

    public void setUsuariobd(String usuariobd) {
        this.usuariobd = usuariobd;
    }

    public void setPassbd(String passbd) {
        this.passbd = passbd;
    }

    /**
     * Loads the server settings from the first CONFIGURACION row into the static fields;
     * INSTANCIASQL becomes the database name used in the URL.
     */
    public void TraerDatosConfiguracion() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());

        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor config = bd.rawQuery("SELECT DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL FROM CONFIGURACION", null);
        // With an empty table the fields keep whatever values they had before, null if never set.
        if (config.moveToFirst()) {
            this.ip = config.getString(0);
            this.basedatos = config.getString(1);
            this.usuariobd = config.getString(2);
            this.passbd = config.getString(3);

        }
        config.close();
        bd.close();
    }

    /**
     * Entry point for sending one collection; the code must be a local CODCOBRANZA value because
     * it is inserted unquoted into SQLite queries.
     */
    public void hacerCobranza(String codcobranzacen){
        codcobranza2 = codcobranzacen;
        AjerureSQLite admin = new AjerureSQLite(this);
        // Both the code and this database are static, so a second call before the task reads them
        // replaces both.
        bd2 = admin.getWritableDatabase();
        new SendCobranza().execute();

    }

    /**
     * Copies local collection codcobranza2 to the server. Two keys are in play: CODCOBRANZA2, the
     * local code, selects child rows in SQLite, while CODCOBRANZAFINAL, the new server code, goes
     * into every server insert. When CONEX is 0 nothing is read or sent and cobranzaEnviada stays
     * false.
     */
    public void enviarCobranza(SQLiteDatabase bd) {
        String CODCOBRANZA = "", CODTARJETA = "", NUMTARJETA = "", NUMNC = "", CODDEFINIDO = "", CODAFECTADA = "";
        // One connection and one transaction for every statement below; it is committed only when
        // all of them succeed.
        cobranzaEnviada = false;
        Connection conexion = ConexionBD();
        if (CONEX == 1) {
            // Selects the local row; if no row matches, the method ends without sending, marking
            // or closing bd.
            Cursor datos = bd.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                    "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                    "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                    "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS WHERE CODCOBRANZA = " + codcobranza2, null);
            if (datos.moveToFirst()) {
                String CODCOBRANZA2 = datos.getString(0);
                String CODUSUARIO = datos.getString(1);
                String CODEMPRESA = datos.getString(2);
                String CODSUCURSAL = datos.getString(3);
                String CODMONEDA = datos.getString(4);
                String MON_CODMONEDA = datos.getString(5);
                String MONEDARECIBO = datos.getString(6);
                String CODCOMPROBANTE = datos.getString(7);
                String CODCOBRADOR = datos.getString(8);
                String CODCLIENTE = datos.getString(9);
                String CODFORCOBRO = datos.getString(10);
                String NUMCOMPROBANTE = datos.getString(11);
                String TIPCOBRO = datos.getString(12);
                String IMPORTECOBRO = datos.getString(13);
                String SALDOCOBRO = datos.getString(14);
                String FECHACOBRO = datos.getString(15);
                String TOTALDESCUENTO = datos.getString(16);
                String COTIZACION1 = datos.getString(17);
                // Columns 18 and 20 are selected but not read; both second quotes are sent as the
                // constant "1".
                String COTIZACION2 = "1";
                String COTIZACION1MR = datos.getString(19);
                String COTIZACION2MR = "1";
                String FECGRA = datos.getString(21);
                String VUELTOMR = datos.getString(22);
                String FECHAPROCESO = datos.getString(23);
                String IMPORTERECIBO = datos.getString(24);
                String SALDORECIBO = datos.getString(25);
                String GPS_LATITUD = datos.getString(26);
                String GPS_LONGITUD = datos.getString(27);

                String CODCOBRANZAFINAL = "";
                // Cleared by either catch or by a failing commit; it decides between commit and
                // rollback and whether the local row is marked sent.
                boolean sinError = true;

                try {

                    // Auto-commit is switched off before the first statement so that the max
                    // lookups and every insert and update below share one transaction.
                    conexion.setAutoCommit(false);
                    Statement getMax = conexion.createStatement();
                    ResultSet max = getMax.executeQuery("select ISNULL(max(CODCOBRANZA), 0) as MAXCOD from COBRANZAS");

                    if (max.next()) {

                        if (codcobranza2 != CODCOBRANZA) {
                            // The new server code is the server's current maximum plus one, for
                            // example 41 → "42"; an empty table gives "1".
                            CODCOBRANZAFINAL = String.valueOf(Integer.parseInt(max.getString("MAXCOD")) + 1);
                        } else {
                            CODCOBRANZAFINAL = CODCOBRANZA;
                        }


                        // Column 13 is TIPOCOBRO in SQLite but TIPCOBRO on the server; every value
                        // is sent as a string and left to the server to convert.
                        PreparedStatement pst = conexion.prepareStatement(" INSERT INTO COBRANZAS (CODCOBRANZA, \n" +
                                "CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, \n" +
                                "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, \n" +
                                "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, \n" +
                                "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD) \n" +
                                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        pst.setString(1, CODCOBRANZAFINAL);
                        pst.setString(2, CODUSUARIO);
                        pst.setString(3, CODEMPRESA);
                        pst.setString(4, CODSUCURSAL);
                        pst.setString(5, CODMONEDA);
                        pst.setString(6, MON_CODMONEDA);
                        pst.setString(7, MONEDARECIBO);
                        pst.setString(8, CODCOMPROBANTE);
                        pst.setString(9, CODCOBRADOR);
                        pst.setString(10, CODCLIENTE);
                        pst.setString(11, CODFORCOBRO);
                        pst.setString(12, NUMCOMPROBANTE);
                        pst.setString(13, TIPCOBRO);
                        pst.setString(14, IMPORTECOBRO);
                        pst.setString(15, SALDOCOBRO);
                        pst.setString(16, FECHACOBRO);
                        pst.setString(17, TOTALDESCUENTO);
                        pst.setString(18, COTIZACION1);
                        pst.setString(19, COTIZACION2);
                        pst.setString(20, COTIZACION1MR);
                        pst.setString(21, COTIZACION2MR);
                        pst.setString(22, FECGRA);
                        pst.setString(23, VUELTOMR);
                        pst.setString(24, FECHAPROCESO);
                        pst.setString(25, IMPORTERECIBO);
                        pst.setString(26, SALDORECIBO);
                        pst.setString(27, GPS_LATITUD);
                        pst.setString(28, GPS_LONGITUD);
                        pst.execute();

                        // Stores this collection's receipt number as the last one used for its
                        // collector and receipt type.
                        PreparedStatement pstRecibo = conexion.prepareStatement("UPDATE NUMERORECIBO SET ULTIMO = ? WHERE CODCOBRADOR = ? AND CODCOMPROBANTE = ?");
                        pstRecibo.setString(1, NUMCOMPROBANTE);
                        pstRecibo.setString(2, CODCOBRADOR);
                        pstRecibo.setString(3, CODCOMPROBANTE);
                        pstRecibo.execute();
                        pstRecibo.close();

                        // One cash-register row per collection, keyed by the new server code.
                        PreparedStatement pstCaja = conexion.prepareStatement("INSERT INTO CAJAFACTURASCREDITO ( CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES (?,?,?)");
                        pstCaja.setString(1, CODCOBRANZAFINAL);
                        pstCaja.setString(2, CODMONEDA);
                        pstCaja.setString(3, CODFORCOBRO);
                        pstCaja.execute();
                        pstCaja.close();
                        // Any form-of-payment code other than "1" to "4" goes to the DEFINIDOS
                        // branch.
                        switch (CODFORCOBRO) {
                            // Form of payment "1" adds no detail rows beyond the collection and
                            // cash-register inserts.
                            case "1":

                                break;
                            case "2":

                                // Form "2" copies every local check for this collection; each
                                // server row gets the whole IMPORTECOBRO as its amount, state "1"
                                // and a null CODCREDITO.
                                Cursor datos1 = bd.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + CODCOBRANZA2, null);


                                while (datos1.moveToNext()) {
                                    String NUMCHEQUE = datos1.getString(0);
                                    String CODBANCO = datos1.getString(1);
                                    String FECHAVTO = datos1.getString(2);
                                    String LIBRADOR = datos1.getString(3);


                                    pst = conexion.prepareStatement("INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR, CODCREDITO) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                    pst.setString(1, NUMCHEQUE);
                                    pst.setString(2, CODMONEDA);
                                    pst.setString(3, CODSUCURSAL);
                                    pst.setString(4, CODBANCO);
                                    pst.setString(5, CODCOBRANZAFINAL);
                                    pst.setString(6, CODMONEDA);
                                    pst.setString(7, CODFORCOBRO);
                                    pst.setString(8, "1");
                                    pst.setString(9, CODUSUARIO);
                                    pst.setString(10, CODEMPRESA);
                                    pst.setString(11, FECHAVTO);
                                    pst.setString(12, IMPORTECOBRO);
                                    pst.setString(13, COTIZACION1);
                                    pst.setString(14, COTIZACION2);
                                    pst.setString(15, FECGRA);
                                    pst.setString(16, LIBRADOR);
                                    pst.setString(17, null);
                                    pst.execute();

                                }
                                datos1.close();
                                break;
                            case "3":

                                // Form "3" reads only the first local card row; with none,
                                // CODTARJETA and NUMTARJETA stay "" and a card row is still
                                // inserted.
                                Cursor datos2 = bd.rawQuery("SELECT CODTARJETA, NUMTARJETA FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA2, null);

                                if (datos2.moveToFirst()) {
                                    CODTARJETA = datos2.getString(0);
                                    NUMTARJETA = datos2.getString(1);

                                }

                                // The card row is sent with ESTADO "0" and the collection's
                                // currency as the card currency.
                                pst = conexion.prepareStatement("INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2) VALUES(?,?,?,?,?,?,?,?,?,?)");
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
                                datos2.close();
                                break;

                            case "4":
                                // Form "4" follows the card pattern: only the first local
                                // credit-note number is used, "" if none, and CODCOMPROBANTE is
                                // fixed at "9".
                                Cursor datos3 = bd.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE CODCOBRANZA = " + CODCOBRANZA2, null);

                                if (datos3.moveToFirst()) {
                                    NUMNC = datos3.getString(0);

                                }

                                pst = conexion.prepareStatement("INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO,CODMONEDANC,COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES(?,?,?,?,?,?,?,?,?,?,?)");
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
                                datos3.close();
                                break;


                            default:


                                // Reuses getMax, which closes the earlier max
                                // result set. The aggregate always returns one row, so the else
                                // branch is reached only if next() is false.
                                ResultSet max2 = getMax.executeQuery("select ISNULL(max(CODDEFINIDO), 0) as MAXCOD from DEFINIDOS");
                                // Computed once before the loop, so every DESDEFINIDO row inserted
                                // below gets the same code; for example a server maximum of 7
                                // gives "8" on each row.
                                String CODDEFINIDOFINAL = "";
                                if (max2.next()) {

                                    CODDEFINIDOFINAL = String.valueOf(Integer.parseInt(max2.getString("MAXCOD")) + 1);

                                } else {
                                    CODDEFINIDOFINAL = CODDEFINIDO;
                                }

                                // The local rows are filtered by both the local collection code
                                // and the form of payment.
                                Cursor datos4 = bd.rawQuery("SELECT DESDEFINIDO FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA2
                                        + " AND CODFORCOBRO = " + CODFORCOBRO, null);


                                while (datos4.moveToNext()) {
                                    String DESDEFINIDO = datos4.getString(0);


                                    pst = conexion.prepareStatement("INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE) VALUES(?,?,?,?,?,?)");
                                    pst.setString(1, CODDEFINIDOFINAL);
                                    pst.setString(2, CODCOBRANZAFINAL);
                                    pst.setString(3, CODMONEDA);
                                    pst.setString(4, CODFORCOBRO);
                                    pst.setString(5, DESDEFINIDO);
                                    pst.setString(6, IMPORTECOBRO);
                                    pst.execute();

                                }
                                datos4.close();
                                break;
                        }

                        // Closes only the statement last assigned to pst; the others close with the
                        // connection.
                        pst.close();
                    }

                } catch (SQLException e) {
                    // Running on the worker thread, the toast must be posted with runOnUiThread.
                    sinError = false;
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(),
                            "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT)
                            .show());
                }


                try {
                    // Runs even when the block above failed; anything it does is then undone by
                    // the rollback, since sinError is already false.
                    Cursor facturas = bd.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = " + CODCOBRANZA2, null);
                    // recorremos el cursor hasta que no haya más registros
                    while (facturas.moveToNext()) {

                        Statement getMax3 = conexion.createStatement();
                        // The max is read again for each invoice on the same connection, which
                        // sees its own uncommitted inserts, so codes climb: a maximum of 10 gives
                        // 11 for the first invoice and 12 for the second.
                        ResultSet max3 = getMax3.executeQuery("select ISNULL(max(CODAFECTADA), 0) as MAXCOD from FACTURAAFECTADA");

                        if (max3.next()) {

                            // If next() were false, CODAFECTADA would keep the previous invoice's
                            // code, or "" before the first.
                            CODAFECTADA = String.valueOf(Integer.parseInt(max3.getString("MAXCOD")) + 1);
                        }

                        String CODFORCOBRO2 = facturas.getString(0);
                        String CODNUMEROCUOTA = facturas.getString(1);
                        String CODVENTA = facturas.getString(2);
                        String IMPORTE = facturas.getString(3);
                        String FECGRA2 = facturas.getString(4);


                        // The invoice row keeps its own local form of payment, while currency,
                        // user and company come from the collection.
                        PreparedStatement pst5 = conexion.prepareStatement("INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) VALUES(?,?,?,?,?,?,?,?,?,?)");

                        pst5.setString(1, CODAFECTADA);
                        pst5.setString(2, CODUSUARIO);
                        pst5.setString(3, CODEMPRESA);
                        pst5.setString(4, CODCOBRANZAFINAL);
                        pst5.setString(5, CODMONEDA);
                        pst5.setString(6, CODFORCOBRO2);
                        pst5.setString(7, CODNUMEROCUOTA);
                        pst5.setString(8, CODVENTA);
                        pst5.setString(9, IMPORTE);
                        pst5.setString(10, FECGRA2);
                        pst5.execute();

                        // Reduces the installment balance by the amount paid; a SALDOCUOTA of 500
                        // and an IMPORTE of 200 leave 300.
                        PreparedStatement pst10 = conexion.prepareStatement("UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - ? WHERE CODVENTA = ? AND CODNUMEROCUOTA = ?");
                        pst10.setString(1, IMPORTE);
                        pst10.setString(2, CODVENTA);
                        pst10.setString(3, CODNUMEROCUOTA);
                        pst10.execute();

                        max3.close();
                        getMax3.close();
                        pst10.close();

                    }
                } catch (SQLException e) {
                    sinError = false;
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(),
                            "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT)
                            .show());
                }


                // A failure above rolls the whole send back and leaves the row unsent for a retry.
                try {
                    if (sinError) {
                        conexion.commit();
                    } else {
                        conexion.rollback();
                    }
                    conexion.close();
                } catch (SQLException e) {
                    // A failing commit, rollback or close also counts as an error, so the local
                    // row is not marked sent.
                    sinError = false;
                }
                if (sinError) {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(),
                            "COBRANZA ENVIADA !", Toast.LENGTH_SHORT)
                            .show());

                    // Local ENVIADO is set only after the server commit succeeded, so a failed
                    // send is picked up again by the timer.
                    ContentValues modificacion = new ContentValues();
                    modificacion.put("ENVIADO", "1");

                    // Marking the row ENVIADO keeps the timer from picking it up again.
                    bd.update("COBRANZAS", modificacion, "CODCOBRANZA=" + CODCOBRANZA2, null);
                    cobranzaEnviada = true;
                }


                // Closes the database that was passed in, which for SendCobranza is the static
                // bd2.
                bd.close();
            }

        }

    }

    /**
     * Starts a run that checks once for unsent collections; onFinish restarts it, so the checks
     * repeat for as long as the process runs.
     */
    private void StartTimer() {

        // The first run lasts 10 minutes; every later run lasts 30 minutes with a 30-minute
        // interval, so after the first 10 minutes the checks come about every 30 minutes.
        countDownTimer = new CountDownTimer(timeLeftInMiliseconds, 1800000) {

            @Override
            public void onTick(long l) {
                AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                SQLiteDatabase bd = admin.getWritableDatabase();

                // Only the first unsent row is handed on per tick; any others wait for later
                // ticks.
                Cursor controlnoenv = bd.rawQuery("select  CODCOBRANZA from COBRANZAS where ENVIADO = 0", null);
                if (controlnoenv.moveToFirst()){
                    String paraEnviar = controlnoenv.getString(0);

                    // Stopping the service before starting it again makes the new start carry the
                    // newest unsent code in the "hayEnvio" extra.
                    stopService(new Intent(MainActivity.this, EnviarCobranzTimer.class));
                    Intent intent = new Intent(MainActivity.this,
                            EnviarCobranzTimer.class);
                    intent.putExtra("hayEnvio", paraEnviar);
                    startService(intent);

                }

                admin.close();
                bd.close();

            }


            @Override
            public void onFinish() {

                // From here on every restart uses the 30-minute length.
                timeLeftInMiliseconds = 1800000;
                StartTimer();

            }
        }.start();

    }


    /**
     * Inflates main_menu into the toolbar; the drawer callbacks call supportInvalidateOptionsMenu,
     * which makes this run again.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

}//////FIN MainActivity

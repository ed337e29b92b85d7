/*
 * Starts the app by checking for the local database. When the database cannot be opened, it seeds
 * a default configuration row; otherwise it loads the remote connection settings from that row
 * into Main. While the stored activation flag is 0, a dialog validates a serial code against the
 * remote SQL Server over JDBC and records the activation on both sides. Login needs a collector
 * found in the local COBRADOR table, picked through CobradoresActivity when the code is empty or
 * unknown. It also needs credentials matching the CONFIGURACION row or a fixed pair, after which
 * MainActivity starts with the collector label and number. bandserial is shared by the dialog,
 * both back-key handlers and the local activation update.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LoginActivity extends AppCompatActivity {

    public String codigoserial;
    /**
     * 0 until the device is activated. It is loaded by ConsultarSERIAL, set to 1 by the dialog and
     * written back to CONFIGURACION by ConfirmarSERIAL.
     */
    public int bandserial;
    /**
     * estadoserial and idserial keep the last row read by the serial query and are not reset
     * between attempts.
     */
    private String estadoserial, idserial, imeiPhone, imeiServer, nuevo;

    private EditText user, pass, codcob;
    private TextView nomcob;
    private ImageButton buscar;
    Statement st;
    /**
     * Serves only as a holder for remote connection settings and as the source of ConexionBD. Its
     * setters are filled by traerDatosIp or CargarDatosBD before the dialog can query.
     */
    MainActivity Main = new MainActivity();
    private String consulta, desusuario, usuariopass;
    /**
     * Set by checkDataBase; false means the database file could not be opened read-only.
     */
    public boolean siconex;

    /**
     * Trimmed number from the last successful collector lookup. It is sent to MainActivity and
     * compared with the configured collector.
     */
    public String coduser;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must run first, because siconex decides whether the configuration row is seeded or read.
        checkDataBase();
        if (!siconex)

        {
            insertarSERIALPRUEBA();
        }
        else {
            traerDatosIp();
        }
        // Checked after seeding, so on a fresh database the new row with ACTIVADO_SERIAL 0 makes
        // the activation dialog appear.
        if (ConsultarSERIAL() == 0) {
            createLoginDialogo();
        }
        user = findViewById(R.id.user);
        pass = findViewById(R.id.pass);
        codcob = findViewById(R.id.codcob);
        nomcob = findViewById(R.id.nomcob);
        buscar = findViewById(R.id.buscar);


        user.requestFocus();
        codcob.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the collector field looks the code up before attempting login. Only the
                // key-down event is handled, and it is consumed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ConsultaCobrador();

                    if(!nomcob.getText().equals("...")) Ingresar(v);
                    return true;
                }
                return false;
            }
        });



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the CobradoresActivity picker started by ConsultaCobrador. The chosen
        // number is looked up again so the name label gets filled.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("datos");
                codcob.setText(result);
                ConsultaCobrador();
            }
        }
    }
    private void ConsultaCobrador() {

        // An empty code opens the picker instead of querying, and the choice comes back through
        // onActivityResult.
        if (codcob.getText().toString().equals("")){
            Intent i = new Intent(this,CobradoresActivity.class);
            i.putExtra("coduso",2);
            startActivityForResult(i,1);
        }else {
            AjerureSQLite Ajerure = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = Ajerure.getWritableDatabase();
            String codigo = codcob.getText().toString();
            // Trailing blanks are trimmed from the stored number but not from the typed text, so
            // "12 " does not match a stored "12".
            Cursor fila = bd.rawQuery("select RTRIM(NUMCOBRADOR), RTRIM(DESCOBRADOR) from COBRADOR where RTRIM(NUMCOBRADOR)=?", new String[]{codigo});
            if (fila.moveToFirst()) {
                coduser = fila.getString(0);
                nomcob.setText(fila.getString(1));
            } else {
                // An unknown code clears the field and restores the "..." placeholder, which
                // Ingresar treats as no collector, then opens the picker.
                codcob.setText("");
                nomcob.setText("...");
                Toast.makeText(this, "No existe Cobrador con el codigo ingresado", Toast.LENGTH_SHORT).show();

                Intent i = new Intent(this, CobradoresActivity.class);
                i.putExtra("coduso", 2);
                startActivityForResult(i, 1);


            }
            fila.close();
            bd.close();
        }
    }
    public void Ingresar(View view){

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();


        // The fixed administrator pair skips the collector check and starts MainActivity with only
        // the user name and no coduser.
        if (user.getText().toString().equals("admin") && pass.getText().toString().equals("admin")) {
            Intent i = new Intent(LoginActivity.this, MainActivity.class);
            i.putExtra("user", user.getText().toString());
            startActivity(i);
            //Cerrar activity actual
            finish();
        }else {


            // "..." is the placeholder left by a failed lookup, so a typed code and a found name
            // are both required.
            if (!codcob.getText().toString().equals("") && !nomcob.getText().toString().equals("...")) {

                // Only the first configuration row is read. With no row, desusuario and
                // usuariopass keep their earlier values, which start as null and never match.
                Cursor usuarios = bd.rawQuery("SELECT RTRIM(USUARIO), RTRIM(PASSUSUARIO) FROM CONFIGURACION", null);

                if (usuarios.moveToFirst()) {
                    desusuario = usuarios.getString(0);
                    usuariopass = usuarios.getString(1);
                }
                usuarios.close();

                if ((user.getText().toString().equals(desusuario) && pass.getText().toString().equals(usuariopass)) || (user.getText().toString().equals("prueba") && pass.getText().toString().equals("123"))) {

                    if (codcob.getText().toString().equals("") || nomcob.getText().toString().equals("...")) {
                        Toast.makeText(this, "Ingrese Cobrador", Toast.LENGTH_LONG).show();
                        return;
                    } else {

                        // Looks for a receipt-number range belonging to the collector configured
                        // in CONFIGURACION. Column 1 carries that configured collector's number.
                        Cursor controlCob = bd.rawQuery("SELECT CODCOBRADOR, (SELECT NUMCOBRADOR FROM CONFIGURACION) FROM NUMERORECIBO WHERE CODCOBRADOR = (SELECT CODCOBRADOR FROM COBRADOR WHERE RTRIM(NUMCOBRADOR) = (SELECT RTRIM(NUMCOBRADOR) FROM CONFIGURACION))",null);
                        if(controlCob.moveToFirst()){

                            nuevo =controlCob.getString(1);
                            // A different logged-in collector only triggers a warning, and login
                            // continues below either way.
                            if(!coduser.equals(nuevo)){
                                Toast.makeText(this, "Ha ingresado con otro cobrador , favor verificar configuración para cambiarlo y volver a sincronizar", Toast.LENGTH_LONG).show();
                            }
                        }
                        else{
                            Toast.makeText(this, "Este cobrador no tiene rango asignado, favor verificar configuración", Toast.LENGTH_LONG).show();
                        }

                        // Reached whether or not a range was found. The label sent is "code -
                        // name", for example "12 - CENTRO".
                        Intent i = new Intent(this, MainActivity.class);
                        i.putExtra("user", codcob.getText().toString() + " - " + nomcob.getText().toString());
                        i.putExtra("coduser",coduser);
                        startActivity(i);
                        finish();
                    }
                } else {

                    // Failed credentials are reported by the first check that fails, in this
                    // order: empty user, user other than the test name, empty password, wrong
                    // password.
                    if(user.getText().toString().equals("")){
                        Toast.makeText(this,"Ingrese Usuario",Toast.LENGTH_LONG).show();
                        return;
                    }else {

                        if (!user.getText().toString().equals("prueba")) {
                            Toast.makeText(this, "Usuario Incorrecto", Toast.LENGTH_LONG).show();
                            return;


                        } else {
                            if (pass.getText().toString().equals("")) {
                                Toast.makeText(this, "Ingrese contraseña", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                if (!pass.getText().toString().equals("123")) {
                                    Toast.makeText(this, "Contraseña Incorrecta", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(this, "Hay parametros vacios", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after every path that does not return early, including after finish() on a
        // successful login.
        verificarColumnas();
    }
    // Adds the FECHAPLANILLA column to VENTAS when the query shows it is missing
    private void verificarColumnas(){
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        try {
            admin = new AjerureSQLite(getApplicationContext());
            bd = admin.getWritableDatabase();
            // The probe throws when the column is missing. Any exception, not only that one, leads
            // to the ALTER TABLE in the catch.
            Cursor cursor = bd.rawQuery("SELECT FECHAPLANILLA FROM VENTAS", null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            cursor.close();
        } catch (Exception e) {
            bd.execSQL("ALTER TABLE VENTAS ADD FECHAPLANILLA DATETIME");
        } finally {

            bd.close();
            admin.close();
        }
    }
    public boolean isTableExists(String nombreTabla) {
        boolean isExist = false;
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // sqlite_master lists each table by name, so a count above zero means the table exists.
        Cursor cursor = bd.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{nombreTabla});

        if(cursor!=null) {
            if(cursor.getCount()>0) {
                isExist = true;
            }
            cursor.close();
        }

        bd.close();
        admin.close();

        return isExist;
    }


    public void Busqueda(View view){
        ConsultaCobrador();
    }





    public void createLoginDialogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialogo_serial, null);
        builder.setView(dialogView);

        Button btnAceptar = dialogView.findViewById(R.id.buttonaceptar);
        final EditText serial = dialogView.findViewById(R.id.serial_input);

        final android.support.v7.app.AlertDialog dialog = builder.create();

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                codigoserial = serial.getText().toString();

                // Blank input is ignored and the dialog stays open.
                if (!codigoserial.equals("")) {

                    // The typed serial is bound as a parameter. A null ESTADO comes back as "1",
                    // which the check below reports as unavailable.
                    consulta = "SELECT RTRIM(isnull(ESTADO,1)) as ESTADO,CODIGOSERIAL AS CODIGOSERIAL FROM AJERURESERIALES WHERE RTRIM(ISNULL(dbo.fnLeeClave(CONVERT(VARBINARY(8000),NUMSERIAL ,0)),'')) = RTRIM(?)";

                    try {
                        PreparedStatement consultaSerial = Main.ConexionBD().prepareStatement(consulta);
                        consultaSerial.setString(1, codigoserial);
                        st = consultaSerial;
                        ResultSet rs = consultaSerial.executeQuery();

                        // If several rows match, the values of the last one are kept.
                        while (rs.next()) {
                            estadoserial = rs.getString("ESTADO");
                            idserial = rs.getString("CODIGOSERIAL");
                        }
                    } catch (SQLException | NullPointerException ex) {
                        // A failed or missing connection lands here. estadoserial then keeps its
                        // previous value, so on a first attempt the check below also reports the
                        // serial as missing.
                        Toast.makeText(getApplicationContext(), "No hay Conexion !", Toast.LENGTH_SHORT).show();
                    }
                    if (estadoserial == null) {
                        Toast.makeText(getApplicationContext(), "El codigo serial no existe", Toast.LENGTH_SHORT).show();
                    } else {
                        if (estadoserial.equals("1")) {
                            Toast.makeText(getApplicationContext(), "El codigo serial no esta disponible", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // Marks the serial as used on the server with the phone
                                // identifier, so a later attempt with it gets ESTADO "1". An
                                // SQLException here is caught silently, and local activation still
                                // goes ahead.
                                consulta = "UPDATE AJERURESERIALES SET ESTADO = 1, FECACTIVACION = GETDATE(), IMEI = ? WHERE CODIGOSERIAL = ?";
                                PreparedStatement comm = Main.ConexionBD().prepareStatement(consulta);
                                comm.setString(1, String.valueOf(imeiPhone));
                                comm.setString(2, idserial);
                                comm.executeUpdate();

                            } catch (SQLException ex) {

                            }
                            // Setting the flag before ConfirmarSERIAL is what stores 1 locally, so
                            // ConsultarSERIAL returns 1 on the next launch and no dialog appears.
                            bandserial = 1;
                            ConfirmarSERIAL();

                            Toast.makeText(getApplicationContext(), "CODIGO HABILITADO! BIENVENIDO", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Until activation, Back sends the whole task to the background and is consumed,
                // so the dialog cannot be dismissed. Afterwards the default handling applies.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (bandserial == 0) {
                        moveTaskToBack(true);

                        return true;
                    } else {

                        return false;
                    }
                }
                return false;
            }

        });
        // Together with the Back handling, this leaves the Accept button as the only way to close
        // the dialog before activation.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed still runs after moveTaskToBack, in both cases.
        if (bandserial == 0) {
            moveTaskToBack(true);
        }
        super.onBackPressed();
    }

    public int ConsultarSERIAL() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String codconfiguracion = "1";
        // Only configuration row 1 is read. With no such row, bandserial keeps its current value
        // (0 at start), so the dialog is shown.
        Cursor config = bd.rawQuery("select ACTIVADO_SERIAL, FECACTIVACION,IDSERIAL from CONFIGURACION where CODCONFIGURACION = " + codconfiguracion, null);
        if (config.moveToFirst()) {
            bandserial = config.getInt(0);

        }
        config.close();
        bd.close();
        return bandserial;
    }

    public void ConfirmarSERIAL() {
        ContentValues valores = new ContentValues();
        // Writes the activation flag, the remote serial id and the phone id into configuration row
        // 1, the row ConsultarSERIAL reads.
        valores.put("ACTIVADO_SERIAL", bandserial);
        valores.put("IDSERIAL", idserial);
        valores.put("IMEIPHONE", imeiPhone);
        valores.put("FECACTIVACION", "SELECT date('now')");
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        try {
            // Constraint failures from the update are ignored.
            bd.update("CONFIGURACION",valores,"CODCONFIGURACION = 1",null);
        } catch (SQLiteConstraintException e) {
        }
        bd.close();
    }

    public void insertarSERIALPRUEBA() {
        ContentValues valores = new ContentValues();
        // Creates row 1, the row that ConsultarSERIAL and ConfirmarSERIAL address, with activation
        // at 0 and the remote connection settings.
        valores.put("CODCONFIGURACION", 1);
        valores.put("ACTIVADO_SERIAL", 0);
        valores.put("DIRECCIONIP", "203.0.113.10");
        valores.put("INSTANCIASQL", "INSTANCIA_EJEMPLO");
        valores.put("USUARIOSQL", "usuario_sql");
        valores.put("PASSSQL", "CONTRASENA_SQL");
        // This user and password pair is what Ingresar later compares against.
        valores.put("USUARIO", "admin");
        valores.put("PASSUSUARIO", "admin");

        ContentValues valores2 = new ContentValues();
        valores2.put("DESEMPRESA", "DISTRIBUIDORA EJEMPLO SA");
        valores2.put("RUCCONTRIBUYENTE", "00000000-0");
        valores2.put("DIRECCION", "CIUDAD EJEMPLO - PAIS EJEMPLO");

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        try {
            bd.insert("CONFIGURACION", null, valores);
            // The null where clause applies the company details to every row of CONFIGURACION.
            bd.update("CONFIGURACION", valores2, null, null);
        } catch (SQLiteConstraintException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        bd.close();
        // Main's connection values then come from CargarDatosBD's constants, not from the row just
        // inserted.
        CargarDatosBD();
    }

    public void CargarDatosBD() {
        Main.setIp("203.0.113.20");
        Main.setBasedatos("BASEDATOS_EJEMPLO");
        Main.setUsuariobd("USUARIO_BD");
        Main.setPassbd("CONTRASENA_BD");
    }
    public void checkDataBase(){
        String myPath = this.getDatabasePath("AjerureDB").toString();
        try{
            // Opening read-only throws SQLiteException when the file cannot be opened, for example
            // when it does not exist yet. That exception is the only signal used.
            SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
            siconex = true;

        }catch (SQLiteException e){
            siconex = false;
            Log.e("Error","No existe la base de datos " + e.getMessage() );
        }
    }
    public void traerDatosIp() {

        String ip = null;
        String basedatos = null;
        String usuariobd = null;
        String passbd = null;


        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor config = bd.rawQuery("SELECT DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL FROM CONFIGURACION", null);

        // Only the first row is used. With no row, all four settings reach Main as null.
        if (config.moveToFirst()){

            ip = config.getString(0);
            basedatos = config.getString(1);
            usuariobd = config.getString(2);
            passbd = config.getString(3);

        }
        config.close();
        bd.close();
        Main.setIp(ip);
        Main.setBasedatos(basedatos);
        Main.setUsuariobd(usuariobd);
        Main.setPassbd(passbd);

    }
}

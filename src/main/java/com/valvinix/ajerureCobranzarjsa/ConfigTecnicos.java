/*
 * Shows and edits the technical connection settings kept in the local CONFIGURACION table: server
 * IP, database, database user and password, cleanup interval and date, and sync interval.
 * onCreateView binds the widgets, reads the caller's user from the fragment arguments and fills
 * the fields when a configuration row exists. Modificar unlocks the fields and shows the save and
 * cancel buttons. Cancelar locks them again and reloads the stored values. Guardar runs after a
 * confirmation dialog; it updates or inserts the row and then passes the four connection values to
 * a MainActivity instance. Each method opens its own database through AjerureSQLite and closes it
 * before returning.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class ConfigTecnicos extends Fragment {
    /**
     * Widgets bound in onCreateView; Modificar and Cancelar switch the seven input fields between
     * enabled and disabled.
     */
    public TextView ipservidor;
    public TextView basedatos;
    public TextView usuariobd;
    public TextView passbd;
    public TextView frecuencia;
    public TextView fecha;
    public Button guardar;
    public Button modificar;
    public Button cancelar;
    /**
     * user is compared with "admin" to decide whether the modify button is shown.
     */
    String user, coduser;
    public TextView frecuenciaSync;

    /**
     * Built here with new, separate from the hosting activity returned by getActivity(); Guardar
     * hands the saved connection values to it through its setters.
     */
    MainActivity Main  = new MainActivity();

    /**
     * These fields mirror the CONFIGURACION columns and are filled by Guardar just before writing;
     * the ones this screen does not edit are set to empty strings.
     */
    public String NUMSUCURSAL;
    public String PUNTOVENTA;
    public String INICIOFACTURA;
    public String USUARIO;
    public String PASSUSUARIO;
    public String CODCONFIGURACION;
    public String DIASLIMPIEZA;
    public String FECHALIMPIEZA;
    public String FECGRA;
    public String DIRECCIONIP;
    public String INSTANCIASQL;
    public String USUARIOSQL;
    public String PASSSQL;
    public String DESEMPRESA;
    public String RUCCONTRIBUYENTE;
    public String TELEFONO;
    public String DIRECCION;
    public String CODIGOSUCURSAL;
    public String ESVENDEDOR;
    public String ESCOBRADOR;
    public String HORASINCROAUTO;



    public ConfigTecnicos() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_config_tecnicos, container, false);
        ipservidor = view.findViewById(R.id.ipservidor);
        basedatos = view.findViewById(R.id.basedatos);
        usuariobd = view.findViewById(R.id.usuariobd);
        passbd = view.findViewById(R.id.passbd);
        frecuencia = view.findViewById(R.id.frecuencia);
        fecha = view.findViewById(R.id.fecha);
        frecuenciaSync = view.findViewById(R.id.frecuenciaSync);


        guardar = view.findViewById(R.id.guardar);
        modificar = view.findViewById(R.id.modificar);
        cancelar = view.findViewById(R.id.cancelar);

        // The arguments must be present and carry a non-null "user" string, because it is compared
        // with equals just below.
        user = getArguments().getString("user");
        coduser = getArguments().getString("coduser");

        // Only the exact string "admin" makes the modify button visible, and that button is the
        // only way this code reaches Modificar.
        if(user.equals("admin"))
        {
            modificar.setVisibility(View.VISIBLE);
        }
        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // This query only tests whether any configuration row exists; CargarDatos runs its own
        // query to read the values.
        Cursor config = bd.rawQuery("SELECT CODCONFIGURACION FROM CONFIGURACION",null);

        if(config.moveToFirst()){


            CargarDatos();

        }

        // Saving needs confirmation; setCancelable(false) means the dialog closes only through its
        // buttons, and only Confirmar calls Guardar.
        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder dialogo1 = new android.support.v7.app.AlertDialog.Builder(getActivity());
                dialogo1.setTitle("Confirmar");
                dialogo1.setMessage("¿Desea guardar esta configuracion?");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        Guardar();
                    }
                });
                dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();
            }
        });
        modificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Modificar();

            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancelar();
            }
        });

        // Closing here does not affect the listeners, because Guardar and CargarDatos open new
        // connections when they run.
        config.close();
        bd.close();
        return view;
    }
    /**
     * Copies the first row's seven columns into the fields in select order, from index 0 =
     * DIRECCIONIP to 6 = HORASINCROAUTO; if no row exists the fields keep their current text.
     */
    private void CargarDatos() {
        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor config = bd.rawQuery("SELECT DIRECCIONIP,INSTANCIASQL, USUARIOSQL, PASSSQL, DIASLIMPIEZA, FECHALIMPIEZA, HORASINCROAUTO FROM CONFIGURACION",null);

        if(config.moveToFirst()){
            ipservidor.setText(config.getString(0));
            basedatos.setText(config.getString(1));
            usuariobd.setText(config.getString(2));
            passbd.setText(config.getString(3));
            frecuencia.setText(config.getString(4));
            fecha.setText(config.getString(5));
            frecuenciaSync.setText((config.getString(6)));
        }
        config.close();
        bd.close();
    }

    /**
     * Reads the field text, time-stamps FECGRA and writes the row with code "1": an UPDATE when
     * any row exists, an INSERT otherwise.
     */
    public  void  Guardar(){
        CODCONFIGURACION = "1";
        // Day-month-year with a 24-hour clock, taken from the device's current time.
        FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        NUMSUCURSAL = "";
        PUNTOVENTA = "";
        INICIOFACTURA = "";
        DIRECCIONIP = ipservidor.getText().toString();
        DIASLIMPIEZA = frecuencia.getText().toString();
        HORASINCROAUTO = frecuenciaSync.getText().toString();
        FECHALIMPIEZA = fecha.getText().toString();
        USUARIO = "";
        PASSUSUARIO = "";
        INSTANCIASQL = basedatos.getText().toString();
        USUARIOSQL = usuariobd.getText().toString();
        PASSSQL = passbd.getText().toString();
        DESEMPRESA = "";
        RUCCONTRIBUYENTE = "";
        TELEFONO = "";
        DIRECCION = "";
        PASSUSUARIO = "";
        CODIGOSUCURSAL = "";
        ESVENDEDOR = "";
        ESCOBRADOR = "";

        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor config = bd.rawQuery("SELECT CODCONFIGURACION FROM CONFIGURACION",null);

        // The update branch changes only the eight technical columns; all other columns of the row
        // keep their values.
        if(config.moveToFirst()){
            bd.execSQL("UPDATE CONFIGURACION SET " +
                    "FECGRA = ?, " +
                    "DIRECCIONIP = ?, " +
                    "INSTANCIASQL = ?, " +
                    "USUARIOSQL = ?, " +
                    "PASSSQL = ?, " +
                    "DIASLIMPIEZA = ?, " +
                    "FECHALIMPIEZA = ?, " +
                    "HORASINCROAUTO = ? " +
                    "WHERE CODCONFIGURACION = "+CODCONFIGURACION,
                    new Object[]{FECGRA, DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL,
                            DIASLIMPIEZA, FECHALIMPIEZA, HORASINCROAUTO});
            Toast.makeText(getActivity(), "Configuracion Actualizada Exitosamente", Toast.LENGTH_LONG).show();
            // Locks the fields and reloads them, so the screen shows what was just stored.
            Cancelar();

        }else{
            // The 21 placeholders bind by position, so the value array must follow the column list
            // exactly; for example DIASLIMPIEZA is 7th and HORASINCROAUTO 8th in both.
            bd.execSQL("INSERT INTO CONFIGURACION (CODCONFIGURACION, FECGRA, NUMSUCURSAL, PUNTOVENTA, INICIOFACTURA, DIRECCIONIP, DIASLIMPIEZA, HORASINCROAUTO, FECHALIMPIEZA, USUARIO, PASSUSUARIO, INSTANCIASQL, USUARIOSQL, PASSSQL, DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, CODIGOSUCURSAL, ESVENDEDOR, ESCOBRADOR) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{CODCONFIGURACION,
                    FECGRA,
                    NUMSUCURSAL,
                    PUNTOVENTA,
                    INICIOFACTURA,
                    DIRECCIONIP,
                    DIASLIMPIEZA,
                    HORASINCROAUTO,
                    FECHALIMPIEZA,
                    USUARIO,
                    PASSUSUARIO,
                    INSTANCIASQL,
                    USUARIOSQL,
                    PASSSQL,
                    DESEMPRESA,
                    RUCCONTRIBUYENTE,
                    TELEFONO,
                    DIRECCION,
                    CODIGOSUCURSAL,
                    ESVENDEDOR,
                    ESCOBRADOR});

            Toast.makeText(getActivity(), "Configuracion Guardada Exitosamente", Toast.LENGTH_LONG).show();
            Cancelar();
        }
        // Runs after either branch, so the MainActivity instance receives the same values that
        // were written to the table.
        Main.setIp(DIRECCIONIP);
        Main.setBasedatos(INSTANCIASQL);
        Main.setUsuariobd(USUARIOSQL);
        Main.setPassbd(PASSSQL);


        config.close();
        bd.close();
    }
    /**
     * Enables every input field and shows save and cancel; nothing is reloaded, so editing starts
     * from the values on screen.
     */
    public  void  Modificar(){
        ipservidor.setEnabled(true);
        basedatos.setEnabled(true);
        usuariobd.setEnabled(true);
        passbd.setEnabled(true);
        fecha.setEnabled(true);
        frecuencia.setEnabled(true);
        frecuenciaSync.setEnabled(true);
        guardar.setVisibility(View.VISIBLE);
        cancelar.setVisibility(View.VISIBLE);
    }
    /**
     * Reverses Modificar and then calls CargarDatos, so unsaved text is replaced by the stored
     * values; when no row exists, the typed text stays.
     */
    public  void  Cancelar(){
        ipservidor.setEnabled(false);
        basedatos.setEnabled(false);
        usuariobd.setEnabled(false);
        passbd.setEnabled(false);
        fecha.setEnabled(false);
        frecuencia.setEnabled(false);
        frecuenciaSync.setEnabled(false);
        guardar.setVisibility(View.GONE);
        cancelar.setVisibility(View.GONE);
        CargarDatos();
    }
}

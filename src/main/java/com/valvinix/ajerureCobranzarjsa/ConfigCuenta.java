/*
 * Shows and edits the account values of the CONFIGURACION row: user name, user password and a
 * collector code, with the code field filled from the caller's user. onCreateView binds the views
 * and reads the arguments, and it fills the fields from the table only when a row already exists.
 * Editing runs in a fixed cycle. Modificar unlocks the fields, the save button asks for
 * confirmation before Guardar, and Guardar ends in Cancelar, which locks the fields again and
 * reloads them. Guardar updates the row with code 1 if any row exists, otherwise it inserts that
 * row.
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

public class ConfigCuenta extends Fragment {

    /**
     * Views bound in onCreateView; Modificar and Cancelar switch whether the four fields can be
     * edited.
     */
    public TextView usuario, contraseña, codigo, codcobrador;
    public Button guardar, modificar, cancelar;
    String user, coduser;

    /**
     * Values that Guardar stages before writing; apart from the account values, Guardar sets them
     * to empty strings or fixed codes.
     */
    public String CODCONFIGURACION, FECGRA, NUMSUCURSAL,PUNTOVENTA,INICIOFACTURA,DIRECCIONIP,DIASLIMPIEZA,HORASINCROAUTO,FECHALIMPIEZA,INSTANCIASQL,USUARIO,PASSSQL,DESEMPRESA,RUCCONTRIBUYENTE,TELEFONO,DIRECCION,PASSUSUARIO,CODIGOSUCURSAL,ESVENDEDOR,ESCOBRADOR,COBRADOR;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_config_cuenta, container, false);
        usuario = view.findViewById(R.id.usuario);
        contraseña = view.findViewById(R.id.contraseña);
        codigo = view.findViewById(R.id.codigo1);
        codcobrador = view.findViewById(R.id.codcobrador);
        guardar = view.findViewById(R.id.guardar);
        modificar = view.findViewById(R.id.modificar);
        cancelar = view.findViewById(R.id.cancelar);

        // The fragment must be created with a "user" argument; a missing bundle or key makes this
        // line or the equals check below throw.
        user= getArguments().getString("user");
        coduser= getArguments().getString("coduser");

        // Only the exact user name admin makes the modify button visible; for others its
        // visibility stays as the layout sets it.
        if (user.equals("admin")){
            modificar.setVisibility(View.VISIBLE);
        }

        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext ());
        //Abrimos la base de datos en modo escritura
        SQLiteDatabase bd = admin.getWritableDatabase();
        // This query only tests whether a configuration row exists; with an empty table the fields
        // keep their layout text.
        Cursor config = bd.rawQuery("SELECT CODCONFIGURACION FROM CONFIGURACION", null);
        if (config.moveToFirst()){
            CargarDatos();
        }
        config.close();
        bd.close();

        guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getActivity());
                dialogo1.setTitle("Confirmar");
                dialogo1.setMessage("¿Desea guardar esta configuracion?");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo1, int id) {
                        Guardar();
                    }
                });
                dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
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
        return view;
    }

    private void CargarDatos(){
        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext ());
        //Abrimos la base de datos en modo escritura
        SQLiteDatabase bd = admin.getWritableDatabase();
        // IFNULL turns a NULL NUMCOBRADOR into an empty string; the other columns are passed on as
        // stored, NULL included.
        Cursor config = bd.rawQuery("SELECT USUARIO, PASSUSUARIO, ESVENDEDOR, IFNULL(NUMCOBRADOR,'')  FROM CONFIGURACION", null);
        // Only the first row returned is read.
        if (config.moveToFirst()){
            usuario.setText(config.getString(0));
            contraseña.setText(config.getString(1));
            // The code field shows the user argument, not a stored column.
            codigo.setText(user);
            codcobrador.setText(config.getString(3));
        }
        config.close();
        bd.close();
    }

    public void Guardar(){
        CODCONFIGURACION = "1";
        // Stores the save time as text in day-month-year order with a 24-hour clock, so sorting
        // this text does not sort by time.
        FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        NUMSUCURSAL = "";
        PUNTOVENTA = "";
        INICIOFACTURA = "";
        DIRECCIONIP = "";
        DIASLIMPIEZA = "";
        HORASINCROAUTO = "";
        FECHALIMPIEZA = "";
        INSTANCIASQL = "";
        USUARIO = usuario.getText().toString();
        PASSSQL = "";
        DESEMPRESA =  "";
        RUCCONTRIBUYENTE = "";
        TELEFONO = "";
        DIRECCION =  "";
        PASSUSUARIO =  contraseña.getText().toString();
        // The collector code field is staged as CODIGOSUCURSAL, and both SQL statements below
        // write that value into NUMCOBRADOR.
        CODIGOSUCURSAL =  codcobrador.getText().toString();
        ESVENDEDOR =  "1";
        ESCOBRADOR =  "";
        COBRADOR =  codigo.getText().toString();

        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext ());
        //Abrimos la base de datos en modo escritura
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Any existing row selects the update path, otherwise the insert path, so two saves on an
        // empty table insert first and then update.
        Cursor config = bd.rawQuery("SELECT CODCONFIGURACION FROM CONFIGURACION", null);
        if (config.moveToFirst()){
            // The WHERE clause matches only the row whose code equals CODCONFIGURACION, which is
            // 1; columns left out of SET keep their stored values, so company data is untouched.
            String sqlupdate = "UPDATE CONFIGURACION SET FECGRA = ?, USUARIO = ?, PASSUSUARIO = ?, ESVENDEDOR = ?, NUMCOBRADOR = ? WHERE CODCONFIGURACION = "+CODCONFIGURACION;
            bd.execSQL(sqlupdate, new Object[]{FECGRA, USUARIO, PASSUSUARIO, ESVENDEDOR, CODIGOSUCURSAL});
            Toast.makeText(getActivity(), "Configuracion Actualizada Exitosamente", Toast.LENGTH_LONG).show();
            // Cancelar locks the form and re-reads the row, so the screen shows what was just
            // stored.
            Cancelar();
        } else{
            // The column list gives the argument order; columns this screen does not edit are
            // written as empty strings, and the collector code also goes to NUMCOBRADOR.
            String sqlinsert = "INSERT INTO CONFIGURACION (CODCONFIGURACION, FECGRA, NUMSUCURSAL, PUNTOVENTA, INICIOFACTURA, DIRECCIONIP, DIASLIMPIEZA, HORASINCROAUTO, FECHALIMPIEZA, INSTANCIASQL, USUARIO, PASSSQL, DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, PASSUSUARIO, CODIGOSUCURSAL, ESVENDEDOR, ESCOBRADOR, NUMCOBRADOR) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            bd.execSQL(sqlinsert, new Object[]{CODCONFIGURACION, FECGRA, NUMSUCURSAL, PUNTOVENTA, INICIOFACTURA, DIRECCIONIP, DIASLIMPIEZA, HORASINCROAUTO, FECHALIMPIEZA, INSTANCIASQL, USUARIO, PASSSQL, DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, PASSUSUARIO, CODIGOSUCURSAL, ESVENDEDOR, ESCOBRADOR, CODIGOSUCURSAL});
            Toast.makeText(getActivity(), "Configuracion Guardada Exitosamente", Toast.LENGTH_LONG).show();
            Cancelar();
        }
        config.close();
        bd.close();
    }
    /**
     * Unlocks the fields without reloading them, so any text already shown stays as the starting
     * point for editing.
     */
    public void Modificar(){
        usuario.setEnabled(true);
        contraseña.setEnabled(true);
        codigo.setEnabled(true);
        codcobrador.setEnabled(true);
        guardar.setVisibility(View.VISIBLE);
        cancelar.setVisibility(View.VISIBLE);
    }

    /**
     * Discards edits by locking the fields and reloading them from the table; if no row exists
     * yet, CargarDatos changes nothing and the typed text stays visible.
     */
    public void Cancelar(){
        usuario.setEnabled(false);
        contraseña.setEnabled(false);
        codigo.setEnabled(false);
        codcobrador.setEnabled(false);
        guardar.setVisibility(View.GONE);
        cancelar.setVisibility(View.GONE);
        CargarDatos();
    }

}

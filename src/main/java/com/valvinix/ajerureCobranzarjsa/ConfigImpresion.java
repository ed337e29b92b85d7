/*
 * Shows and edits the company and invoicing values of the CONFIGURACION row: DESEMPRESA,
 * RUCCONTRIBUYENTE, phone, address, branch and point-of-sale codes, first invoice number, TIMBRADO
 * and VALIDEZ. onCreateView binds the views, reads the "user" argument and fills the fields from
 * the table only when a row already exists. Only the admin user gets the modify button made
 * visible. Modificar unlocks the nine fields, the save button asks for confirmation before
 * Guardar, and Guardar ends in Cancelar, which relocks them and reloads them from the database.
 * Guardar updates the row with code 1 when any row exists, otherwise it inserts that row.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigImpresion extends Fragment {

    public Button guardar, modificar, cancelar;
    /**
     * Nine editable fields, each matched to one column in CargarDatos and Guardar; Modificar and
     * Cancelar enable and disable them together.
     */
    public TextView empresa, ruc, telefono, direccion, codsucursal, codpuntoventa, iniciofactura, timbradonumero, valideztimbrado;
    /**
     * Fields mirror CONFIGURACION columns and are listed in the order of the insert's column
     * list.
     */
    public String CODCONFIGURACION, FECGRA, NUMSUCURSAL,PUNTOVENTA,INICIOFACTURA,DIRECCIONIP,DIASLIMPIEZA,HORASINCROAUTO,FECHALIMPIEZA,INSTANCIASQL,USUARIO,PASSSQL,DESEMPRESA,RUCCONTRIBUYENTE,TELEFONO,DIRECCION,PASSUSUARIO,CODIGOSUCURSAL,ESVENDEDOR,ESCOBRADOR, TIMBRADO, VALIDEZ;
    private EditText fecha;

    /**
     * Read from the "user" argument; a missing argument makes the admin check throw.
     */
    String user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_config_impresion, container, false);
        empresa = view.findViewById(R.id.empresa);
        ruc = view.findViewById(R.id.ruc);
        telefono = view.findViewById(R.id.telefono);
        direccion = view.findViewById(R.id.direccion);
        // codsucursal is bound to the view with id codcobrador, and its text is saved as
        // NUMSUCURSAL.
        codsucursal = view.findViewById(R.id.codcobrador);
        codpuntoventa = view.findViewById(R.id.codpuntoventa);
        iniciofactura = view.findViewById(R.id.iniciofactura);
        guardar = view.findViewById(R.id.guardar);
        modificar = view.findViewById(R.id.modificar);
        cancelar = view.findViewById(R.id.cancelar);
        timbradonumero = view.findViewById(R.id.timbradonumero);
        valideztimbrado = view.findViewById(R.id.valideztimbrado);

        user= getArguments().getString("user");

        // Only the exact user name admin makes the modify button visible; for other users its
        // visibility is whatever the layout sets.
        if (user.equals("admin")){
            modificar.setVisibility(View.VISIBLE);
        }

        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext ());
        //Abrimos la base de datos en modo escritura
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Only checks whether a row exists; on an empty table the fields keep their layout text.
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
        // Columns are read by position 0 to 8 in this order, so adding or moving a column means
        // renumbering the getString calls below.
        Cursor config = bd.rawQuery("SELECT DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, NUMSUCURSAL, PUNTOVENTA, INICIOFACTURA,TIMBRADO,VALIDEZ FROM CONFIGURACION", null);
        // Only the first row is read; NULL columns are handed to setText as they are.
        if (config.moveToFirst()){
            String nombreempresa = config.getString(0);
            String RUC = config.getString(1);
            String direccionempresa = config.getString(3);

            empresa.setText(config.getString(0));
            ruc.setText(config.getString(1));
            telefono.setText(config.getString(2));
            direccion.setText(config.getString(3));
            codsucursal.setText(config.getString(4));
            codpuntoventa.setText(config.getString(5));
            iniciofactura.setText(config.getString(6));
            timbradonumero.setText(config.getString(7));
            valideztimbrado.setText(config.getString(8));
        }
        config.close();
        bd.close();
    }

    public void Guardar(){
        // The update matches this code, and the insert uses it as the new row's key.
        CODCONFIGURACION = "1";
        // Save time as text, day-month-year with a 24-hour clock.
        FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        // Only the nine screen fields are taken from view text; the other columns are given empty
        // strings, which reach the table only through the insert.
        NUMSUCURSAL = codsucursal.getText().toString();
        PUNTOVENTA = codpuntoventa.getText().toString();
        INICIOFACTURA = iniciofactura.getText().toString();
        DIRECCIONIP = "";
        DIASLIMPIEZA = "";
        HORASINCROAUTO = "";
        FECHALIMPIEZA = "";
        INSTANCIASQL = "";
        USUARIO = "";
        PASSSQL = "";
        DESEMPRESA =  empresa.getText().toString();
        RUCCONTRIBUYENTE = ruc.getText().toString();
        TELEFONO = telefono.getText().toString();
        DIRECCION =  direccion.getText().toString();
        PASSUSUARIO =  "";
        CODIGOSUCURSAL =  "";
        ESVENDEDOR =  "";
        ESCOBRADOR =  "";
        TIMBRADO = timbradonumero.getText().toString();
        VALIDEZ =   valideztimbrado.getText().toString();


        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext ());
        //Abrimos la base de datos en modo escritura
        SQLiteDatabase bd = admin.getWritableDatabase();

        // A row already present selects the update, otherwise the insert, so two saves on an empty
        // table first insert and then update.
        Cursor config = bd.rawQuery("SELECT CODCONFIGURACION FROM CONFIGURACION", null);
        if (config.moveToFirst()){
            // Only these ten columns of row 1 change, so USUARIO, PASSUSUARIO and the collector
            // values saved elsewhere keep their stored values.
            String sqlupdate = "UPDATE CONFIGURACION SET FECGRA = ?, DESEMPRESA = ?, RUCCONTRIBUYENTE = ?, TELEFONO = ?, DIRECCION = ?, NUMSUCURSAL = ?, PUNTOVENTA = ?, INICIOFACTURA = ? , TIMBRADO= ?, VALIDEZ = ?  WHERE CODCONFIGURACION = "+CODCONFIGURACION;
            // The array order must match the SET order exactly, FECGRA first and VALIDEZ last,
            // since placeholders bind by position.
            bd.execSQL(sqlupdate, new Object[]{FECGRA, DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, NUMSUCURSAL, PUNTOVENTA, INICIOFACTURA, TIMBRADO, VALIDEZ});
            Toast.makeText(getActivity(), "Configuracion Actualizada Exitosamente", Toast.LENGTH_LONG).show();
            Cancelar();
        } else{
            // The column list gives the argument order, ending with TIMBRADO and VALIDEZ.
            String sqlinsert = "INSERT INTO CONFIGURACION (CODCONFIGURACION, FECGRA, NUMSUCURSAL, PUNTOVENTA, INICIOFACTURA, DIRECCIONIP, DIASLIMPIEZA, HORASINCROAUTO, FECHALIMPIEZA, INSTANCIASQL, USUARIO, PASSSQL, DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, PASSUSUARIO, CODIGOSUCURSAL, ESVENDEDOR, ESCOBRADOR, TIMBRADO, VALIDEZ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Binding is by position, so this array must follow the column list one for one;
            // inserting a new column means adding a placeholder and an array entry at the same
            // place.
            bd.execSQL(sqlinsert, new Object[]{CODCONFIGURACION, FECGRA, NUMSUCURSAL, PUNTOVENTA, INICIOFACTURA, DIRECCIONIP, DIASLIMPIEZA, HORASINCROAUTO, FECHALIMPIEZA, INSTANCIASQL, USUARIO, PASSSQL, DESEMPRESA, RUCCONTRIBUYENTE, TELEFONO, DIRECCION, PASSUSUARIO, CODIGOSUCURSAL, ESVENDEDOR, ESCOBRADOR, TIMBRADO, VALIDEZ});
            Toast.makeText(getActivity(), "Configuracion Guardada Exitosamente", Toast.LENGTH_LONG).show();
            // Cancelar locks the fields and reloads them, so the screen shows the stored row.
            Cancelar();
        }
        config.close();
        bd.close();
    }
    /**
     * Unlocks all nine fields without reloading, so the shown values become the starting point for
     * editing.
     */
    public void Modificar(){
        empresa.setEnabled(true);
        ruc.setEnabled(true);
        telefono.setEnabled(true);
        direccion.setEnabled(true);
        codsucursal.setEnabled(true);
        codpuntoventa.setEnabled(true);
        iniciofactura.setEnabled(true);
        timbradonumero.setEnabled(true);
        valideztimbrado.setEnabled(true);
        guardar.setVisibility(View.VISIBLE);
        cancelar.setVisibility(View.VISIBLE);
    }

    /**
     * Discards edits by locking the fields and re-reading the row; if no row exists yet,
     * CargarDatos sets nothing and typed text stays visible.
     */
    public void Cancelar(){
        empresa.setEnabled(false);
        ruc.setEnabled(false);
        telefono.setEnabled(false);
        direccion.setEnabled(false);
        codsucursal.setEnabled(false);
        codpuntoventa.setEnabled(false);
        iniciofactura.setEnabled(false);
        timbradonumero.setEnabled(false);
        valideztimbrado.setEnabled(false);
        guardar.setVisibility(View.GONE);
        cancelar.setVisibility(View.GONE);
        CargarDatos();
    }

}

/*
 * Lets the user choose which data groups to synchronise by means of eleven checkboxes. It offers
 * mark-all and clear-all handlers and a button that opens Sincronizacion with each box's state as
 * a boolean extra. onCreate binds the views, and the button routes through Sincronizarx to
 * irSincronizacion. buscarPlanillaAnterior combines a query against the remote database, reached
 * through MainActivity.ConexionBD, with a query on local VENTAS. It reports whether any local
 * planilla is dated before the one typed in codplanilla.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Sincronizando extends AppCompatActivity {

    /**
     * Created with new rather than started by Android, and here used for its ConexionBD() call.
     */
    MainActivity Main = new MainActivity();
    private EditText planilla;
    private Button todos, ninguno;
    private ImageButton sincronizar;
    private String eliminar;

    private CheckBox cb_tiposdenotificacion, cb_notificaciondepedido, cb_formacobro, cb_clientes, cb_cuentas, cb_empresa,
            cb_moneda, cb_comprobantes, cb_cobradores, cb_bancos, cb_tarjetas, cb_clientes0, cb_clientes4, cb_clientes5,
            checkBox2, checkBox3, checkBox4;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sincronizando);

        sincronizar = findViewById(R.id.btn_sincronizar);
        todos = findViewById(R.id.todos);
        ninguno = findViewById(R.id.ninguno);
        planilla = findViewById(R.id.codplanilla);

        cb_clientes = findViewById(R.id.cb_clientes);
        cb_moneda = findViewById(R.id.cb_moneda);
        cb_empresa = findViewById(R.id.cb_empresa);
        cb_cuentas = findViewById(R.id.cb_cuentas);
        cb_comprobantes = findViewById(R.id.cb_comprobantes);
        cb_cobradores = findViewById(R.id.cb_cobradores);
        cb_tiposdenotificacion = findViewById(R.id.cb_tiposdenotificacion);
        cb_bancos = findViewById(R.id.cb_bancos);
        cb_tarjetas = findViewById(R.id.cb_tarjetas);
        cb_notificaciondepedido = findViewById(R.id.cb_notificaciondepedido);
        cb_formacobro = findViewById(R.id.cb_formacobro);


        // Pressing the button starts the sync screen with whatever boxes are checked at that
        // moment.
        sincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sincronizarx();
            }
        });

    }

    /**
     * Bound from the layout through android:onClick, like DesmarcarTodos, so it keeps the public
     * (View) signature.
     */
    public void MarcarTodos(View view){
        // Sets the same eleven boxes that irSincronizacion reads.
        cb_clientes.setChecked(true);
        cb_moneda.setChecked(true);
        cb_empresa.setChecked(true);
        cb_cuentas.setChecked(true);
        cb_comprobantes.setChecked(true);
        cb_cobradores.setChecked(true);
        cb_tiposdenotificacion.setChecked(true);
        cb_bancos.setChecked(true);
        cb_tarjetas.setChecked(true);
        cb_notificaciondepedido.setChecked(true);
        cb_formacobro.setChecked(true);
    }

    /**
     * Clears the same eleven boxes that MarcarTodos sets.
     */
    public void DesmarcarTodos(View view){
        cb_clientes.setChecked(false);
        cb_moneda.setChecked(false);
        cb_empresa.setChecked(false);
        cb_cuentas.setChecked(false);
        cb_comprobantes.setChecked(false);
        cb_cobradores.setChecked(false);
        cb_tiposdenotificacion.setChecked(false);
        cb_bancos.setChecked(false);
        cb_tarjetas.setChecked(false);
        cb_notificaciondepedido.setChecked(false);
        cb_formacobro.setChecked(false);
    }

    /**
     * Delegates straight to irSincronizacion.
     */
    public void Sincronizarx(){

        irSincronizacion();

    }

    /**
     * Returns true when local VENTAS holds at least one planilla dated before the typed one. It
     * returns false when there is none or when the remote query fails.
     */
    private boolean buscarPlanillaAnterior() {

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String fecplanilla = "";
        try {

            // In SQL Server, CONVERT style 103 yields dd/mm/yyyy, and REPLACE turns the slashes
            // into dashes, giving dd-mm-yyyy. The planilla number is bound as a parameter.
            PreparedStatement st = Main.ConexionBD().prepareStatement("SELECT REPLACE(CONVERT(varchar(10),FECHAPLANILLA,103),'/','-') AS FECHAPLANILLA FROM DOCUMENTOSENTREGADOS WHERE NUMEROPLANILLA = ?");
            st.setString(1, planilla.getText().toString());
            ResultSet ste = st.executeQuery();

            // Only the first matching row supplies the date.
            if (ste.next()) {
                fecplanilla = ste.getString("FECHAPLANILLA");
            }

        } catch (SQLException se) {
            // A remote SQL error is logged under the tag "eli" and reported as false, the same
            // result as finding no earlier planilla.
            Log.e("eli", se.toString());
            return false;
        }

        Cursor planAnt = bd.rawQuery("SELECT NROPLANILLA FROM VENTAS WHERE FECHAPLANILLA < '" + fecplanilla + "'", null);

        // A single earlier row is enough to return true.
        if (planAnt.moveToFirst()) {
            return true;
        }

        return false;
    }


    /**
     * Each extra key is the checkbox's field name, and its value is that box's checked state.
     */
    private void irSincronizacion(){

        Intent i = new Intent(this, Sincronizacion.class);
        i.putExtra("cb_clientes", cb_clientes.isChecked());
        i.putExtra("cb_cuentas", cb_cuentas.isChecked());
        i.putExtra("cb_moneda", cb_moneda.isChecked());
        i.putExtra("cb_empresa", cb_empresa.isChecked());
        i.putExtra("cb_comprobantes", cb_comprobantes.isChecked());
        i.putExtra("cb_cobradores", cb_cobradores.isChecked());
        i.putExtra("cb_tiposdenotificacion", cb_tiposdenotificacion.isChecked());
        i.putExtra("cb_bancos", cb_bancos.isChecked());
        i.putExtra("cb_tarjetas", cb_tarjetas.isChecked());
        i.putExtra("cb_notificaciondepedido", cb_notificaciondepedido.isChecked());
        i.putExtra("cb_formacobro", cb_formacobro.isChecked());

        // This screen is not finished, so it stays on the back stack beneath Sincronizacion.
        startActivity(i);

    }

}

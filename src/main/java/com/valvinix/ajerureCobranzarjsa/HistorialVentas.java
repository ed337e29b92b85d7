/*
 * Activity for the sales history menu. Its three click handlers each take a View and open the
 * sales, detail and notification history screens. copiaBD copies one of the app's database files
 * to external storage and returns whether the copy finished. verificarFacturas shows a spinner
 * while a background task waits five seconds, then shows a "Facturas Verificadas" dialog with an
 * Aceptar button. The two static progress dialogs are shared between verificarFacturas and its
 * task.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class HistorialVentas extends AppCompatActivity {
    TextView textView;
    /**
     * Static so the inner task can reach them; verificarFacturas creates both again on every call.
     */
    public static ProgressDialog progressDialog, progressDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_ventas);
        textView = findViewById(R.id.textView41) ;
    }
    public void Ventas(View v) {
        Intent i = new Intent(this, HistorialVentas_Ventas.class);
        startActivity(i);
    }
    public void Detalles(View v) {
        Intent i = new Intent(this, HistorialVentas_Detalle.class);
        startActivity(i);
    }
    public void Notificacion(View v) {
        Intent i = new Intent(this, HistorialVentas_Notificacion.class);
        startActivity(i);
    }
    /**
     * Copies <data dir>/data/<package>/databases/<databaseName> to backupname.db at the external
     * storage root, replacing any earlier copy; the doubled slashes act as single separators.
     * Returns true only if storage is writable, the source exists and no exception was thrown.
     */
    public boolean copiaBD(String databaseName) {
        boolean result = false;
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//" + getPackageName() + "//databases//"+databaseName;
                String backupDBPath = "backupname.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB  = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // One transferFrom call from position 0, asking for the whole source size.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e("copyFile", "Error copiando archivo: " + e.getMessage());
        }

        return result;
    }

    /**
     * Only progressDialog is set up here; progressDialog2 gets its message and button in
     * onPostExecute.
     */
    public void  verificarFacturas(){
        progressDialog = new ProgressDialog(this);
        progressDialog2 = new ProgressDialog(this);
        progressDialog.setMessage("Verificando Facturas...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        new EnviarTask().execute();
    }
    private class  EnviarTask extends AsyncTask<String,Void,String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Waits 5000 ms on the worker thread, so the spinner stays visible that long; an
                // interruption is only logged.
                Thread.sleep(5000);
            } catch (Exception ex) {
                Log.e("sle",ex.toString());
            }

            // Always returns "ok"; onPostExecute does not read the value.
            return "ok";

        }

        @Override
        protected void onPostExecute(String s) {
            // Closes the spinner first, then shows the second dialog, whose Aceptar button closes
            // it.
            progressDialog.dismiss();

            progressDialog2.setMessage("Facturas Verificadas");
            progressDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    progressDialog2.dismiss();
                }
            });
            progressDialog2.show();
        }
    }
}

/*
 * Started service that sends one collection to a remote database. onStartCommand reads the SQL
 * text, the collection code and other data from the intent extras, and starts a background task
 * with that SQL. It then stops itself at once; the task keeps running on its own. The task
 * connects through a MainActivity instance and runs the query. When the MAXCOD column of the first
 * result row is positive, it sets ENVIADO = 1 on the matching local COBRANZAS row. The outcome is
 * shown as a Toast.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class EnviarCobranzaService extends Service {
    String codcobranza,consultaFact;
    ArrayList<Facturapagar> listaFactura ;
    public EnviarCobranzaService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
       // Returning null means clients can only start this service, not bind to it.
       return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("servicioCobranza: ", "Sevicio Creado");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        listaFactura = new ArrayList<Facturapagar>();
        String datos = intent.getStringExtra("sqlCobranza");
        codcobranza   = intent.getStringExtra("codCobranza");
        listaFactura = intent.getParcelableArrayListExtra("listaFac");
        consultaFact = intent.getStringExtra("facturacobrar");
        // Drops the final character, so "abc," becomes "abc"; the extra must be non-null and
        // non-empty, or this line throws.
        consultaFact = consultaFact.substring(0, consultaFact.length() - 1);
       enviarCobranza(datos);


        // stopSelf is called right after the task is launched; START_NOT_STICKY means the system
        // will not restart the service with this intent if it is killed.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void enviarCobranza(String paraEnviar){
        new EnviarCobranzaService.EnviarTask().execute(paraEnviar);

    }

    private class  EnviarTask extends AsyncTask<String,Void,Void>{
        String mensaje;
        /**
         * New MainActivity instance used only for its ConexionBD method and CONEX flag.
         */
        MainActivity Main = new MainActivity();
        String CODVENTAFINAL = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mensaje = "Enviando Cobranza...";
        }

        @Override
        protected Void doInBackground(String... strings) {
            try{
                // Called first so that CONEX shows whether a connection was made; when CONEX is 1,
                // the statement comes from a second ConexionBD call.
                Main.ConexionBD();
                if(Main.CONEX==1){
                    Statement st = Main.ConexionBD().createStatement();
                    ResultSet rs = st.executeQuery(strings[0]);
                    // Only the first row is read; if there are no rows, the message stays
                    // "Enviando Cobranza...". A non-numeric MAXCOD throws NumberFormatException,
                    // which the SQLException catch below does not handle.
                    if (rs.next())
                    {
                        CODVENTAFINAL= rs.getString("MAXCOD");
                        if(Integer.parseInt(CODVENTAFINAL) > 0){
                            mensaje = "COBRANZA ENVIADA";
                            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                            SQLiteDatabase bd = admin.getWritableDatabase();
                            // codcobranza comes from the "codCobranza" extra and is joined
                            // directly into the WHERE clause.
                            bd.execSQL("UPDATE COBRANZAS SET ENVIADO = 1 WHERE CODCOBRANZA = "+codcobranza);
                            bd.close();
                            admin.close();

                        }else{
                            mensaje = "No se ha podido Enviar";

                        }
                    }
                    rs.close();
                }else{
                    mensaje = "Se enviara despues, No se encuentra Conexión";

                }

            } catch (SQLException ex) {
                Log.e("venta: ", ex.toString());
                mensaje = ex.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Toast.makeText(getApplicationContext(), mensaje,
                    Toast.LENGTH_LONG).show();
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}

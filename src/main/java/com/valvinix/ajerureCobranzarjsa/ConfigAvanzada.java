/*
 * Lists every stored collection from COBRANZAS as "voucher  |  sent flag  |  amount  |  date" and
 * offers maintenance on that data. Only the "admin" user gets the enabled clear button and a long
 * press that flips a row's ENVIADO flag through CambiarEstado, which re-parses the displayed row
 * to find the record and then reloads the list. limpiarBase refuses to wipe data while any
 * collection is unsent, and only after confirmation does borrarBase empty the business tables.
 * realizarBackup needs the external-storage write permission, copies the database file to
 * Downloads through copiaBD and offers it to other apps; importarBackup overwrites the database
 * with a copy bundled in the assets.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ConfigAvanzada extends AppCompatActivity {

    ListView lista;
    private Button btnLimpiar;
    public Button backup;
    ArrayList<String> ListaSQlite, ListaDetalle;
    ArrayAdapter adapter;
    /**
     * The loop in onCreate leaves the last row's values in CODCOB, numcob, envcob, imporcob and
     * fechacobr. CambiarEstado fills numventa, FECGRA_COB, codventa and enviado.
     */
    public String fechacobr, coduser, codventa, numventa, user, enviado, FECGRA_COB, CODCOB, envcob, numcob, imporcob;
    /**
     * Set by copiaBD and read by realizarBackup to locate the file it shares, so copiaBD must run
     * first.
     */
    public String nombreBackup;
    /**
     * codelim holds the long-pressed position, used as an index into ListaSQlite; pos marks the
     * end of the voucher text inside that row.
     */
    public int pos, codelim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avanzada);

        lista = findViewById(R.id.lista);
        btnLimpiar = findViewById(R.id.btnLimpiar);
        backup = findViewById(R.id.btnbkp);

        ListaSQlite = new ArrayList<>();
        ListaDetalle = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // Both "user" and "coduser" extras are read here; the user value decides admin access
        // below.
        user = bundle.getString("user");
        coduser = bundle.getString("coduser");

        btnLimpiar.setEnabled(false);
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // DISTINCT applies to the whole selected row. CODCOBRANZA is selected but left out of the
        // displayed text, which is why CambiarEstado must find the record again by voucher and
        // date.
        Cursor venta = bd.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), "
                + "ENVIADO,IMPORTECOBRO, FECHACOBRO "
                + "FROM COBRANZAS", null);

        if (venta.moveToFirst()) {
            do {
                CODCOB = venta.getString(0);
                numcob = venta.getString(1);
                envcob = venta.getString(2);
                imporcob = venta.getString(3);
                fechacobr = venta.getString(4);
                ListaSQlite.add(venta.getString(1) + "  |  " + venta.getString(2) + "  |  "
                    + venta.getString(3) + "  |  " + venta.getString(4));

            } while (venta.moveToNext());
        }
        venta.close();
        bd.close();

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ListaSQlite);
        lista.setAdapter(adapter);

        if (user.equals("admin")) {
            btnLimpiar.setEnabled(true);
            lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> adapter, View view, final int position, long id) {

                    android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(ConfigAvanzada.this);
                    b.setIcon(android.R.drawable.ic_dialog_alert);
                    b.setMessage("¿Cambiar estado?: ");

                    b.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // This list is never filtered, so the list position is also the index
                            // into ListaSQlite.
                            codelim = position;
                            CambiarEstado();
                        }
                    });

                    b.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    b.show();
                    return true;
                }
            });
        } else {
            Toast.makeText(this, "Requiere Permisos de Administrador", Toast.LENGTH_LONG).show();
        }

        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                realizarBackup();
            } });
    }

    public void CambiarEstado() {

        int n;
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        String fila = ListaSQlite.get(codelim);

        // The voucher is the text before the first '|' minus the two separator spaces. In "A7  |
        // 0  |  90  |  F" the '|' is at index 4, so pos is 2 and numventa is "A7".
        for(n=0; n<fila.length();n++) {
            if(fila.charAt(n)=='|'){
                pos=n-2;
                numventa = fila.substring(0, pos);
                break;
            }
        }

        // Scanning backwards finds the last '|', and the date starts two characters after it. In
        // the example the '|' is at 17 and substring(19) is " F", because the separator has two
        // spaces, so trim gives "F".
        for(int m=fila.length()-1; m>0; m--) {
            if(fila.charAt(m)=='|'){
                FECGRA_COB = fila.substring(m+2, fila.length()).trim();
                break;
            }
        }

        // Only the first matching row is used when several share the same voucher and date.
        Cursor venta = bd.rawQuery("SELECT CODCOBRANZA, ENVIADO FROM COBRANZAS WHERE NUMCOMPROBANTE = "+numventa+
                " AND FECHACOBRO = '"+FECGRA_COB+"'",null);

        if(venta.moveToFirst()){
            codventa = (venta.getString(0));
            enviado = (venta.getString(1));

            // Any ENVIADO value other than "1" is treated as not sent and becomes 1.
            if (enviado.equals("1")){
                bd.execSQL("UPDATE COBRANZAS SET ENVIADO = 0 WHERE CODCOBRANZA = "+codventa);
                Toast.makeText(this, "El estado cambio a No-Enviado", Toast.LENGTH_SHORT).show();
            }else{
                bd.execSQL("UPDATE COBRANZAS SET ENVIADO = 1 WHERE CODCOBRANZA = "+codventa);
                Toast.makeText(this, "El estado cambio a Enviado", Toast.LENGTH_SHORT).show();
            }

            // The list is rebuilt from the database so the shown sent flag reflects the update. If
            // no row matched, this block is skipped and the list stays as it was.
            ListaSQlite.clear();
            lista.setAdapter(null);

            Cursor enviados = bd.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), ENVIADO,IMPORTECOBRO, FECHACOBRO "
                    + "FROM COBRANZAS", null);

            if (enviados.moveToFirst()) {
                do {
                    ListaSQlite.add(enviados.getString(1) + "  |  " + enviados.getString(2) + "  |  "
                            +enviados.getString(3) + "  |  " +enviados.getString(4));
                } while (enviados.moveToNext());
            }

            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ListaSQlite);
            lista.setAdapter(adapter);
        }
    }

    public void limpiarBase(View view) {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bdx = admin.getReadableDatabase();

        // COUNT(*) returns exactly one row, so the count alone decides: the confirmation dialog
        // appears only when zero unsent collections remain.
        Cursor enviadosx = bdx.rawQuery("SELECT COUNT(*) FROM COBRANZAS WHERE ENVIADO=0",null);

        if (enviadosx != null  ) {
            if   (enviadosx.moveToFirst()) {

                int idDireccion = enviadosx.getInt(0);

                if (idDireccion == 0) {
                    android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(this);
                    b.setIcon(android.R.drawable.ic_dialog_alert);
                    b.setMessage("¿Desea limpiar la base de datos? \n Esto implica eliminar las cobranzas " +
                            "restaurando el sitema a su etapa inicial ");

                    b.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            borrarBase();
                        }
                    });

                    b.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    b.show();
                } else {
                    Toast.makeText(this, "Tiene cobranzas sin enviar, favor verifique", Toast.LENGTH_LONG).show();
                }
            }
        }

        enviadosx.close();
        bdx.close();
    }

    /**
     * Deletes all rows from eleven tables, including COBRANZAS and CLIENTES, while keeping the
     * tables themselves.
     */
    public void borrarBase(){
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        Date someDate = new Date();
        String fechaHoy = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String fechayer = new SimpleDateFormat("dd-MM-yyyy").format(new Date(someDate.getTime() + TimeUnit.DAYS.toMillis(-1)));
        String fech=fechayer.substring(6, 10)+fechayer.substring(3,5)+fechayer.substring(0,2);

        bd.delete("TARJETA",null,null);
        bd.delete("DEFINIDOS",null,null);
        bd.delete("NOTACREDITO",null,null);
        bd.delete("CHEQUERECIBIDO",null,null);
        bd.delete("CAJAFACTURASCREDITO",null,null);
        bd.delete("FACTURAAFECTADA",null,null);
        bd.delete("FACTURACOBRAR",null,null);
        bd.delete("VENTAS",null,null);
        bd.delete("COBRANZAS",null,null);
        bd.delete("CLIENTES",null,null);
        bd.delete("NUMERORECIBO",null,null);

        Toast.makeText(this, "Basse de Datos Limpiada", Toast.LENGTH_SHORT).show();
        bd.close();
        admin.close();
    }

    public void realizarBackup() {

        // Without the permission it requests it with code 1000, and onRequestPermissionsResult
        // calls this method again once the permission is granted.
        if (verificarPermiso()) {
            if (copiaBD("AjerureDB")) {
                Toast.makeText(this, "Copia realizada Correctamente", Toast.LENGTH_LONG).show();

                try {
                    // Rebuilds the path copiaBD wrote, using the name it stored in nombreBackup,
                    // and exposes the file through the FileProvider authority so the chosen app
                    // can read it.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + nombreBackup);
                    Uri selectedUri = FileProvider.getUriForFile(getApplicationContext(),"com.valvinix.ajerureCobranzarjsa.provider",file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.setType("application/*");
                    intent.putExtra(Intent.EXTRA_STREAM, selectedUri);
                    startActivity(Intent.createChooser(intent, "Open folder")); //allow the user to select through a list of compatible apps
                } catch (Exception ex) {

                    Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "La copia no se realizo", Toast.LENGTH_LONG).show();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }
    }

    /**
     * Copies the named database file into Downloads as "backup_cob" + "dd-MM-yyyy_HH:mm:ss" +
     * ".db". It returns true only when storage is writable, the database file exists and the copy
     * completes; any exception is logged and the result stays false.
     */
    public boolean copiaBD(String databaseName) {

        boolean result = false;

        try {
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            String fechax = new SimpleDateFormat("dd-MM-yyyy").format(new Date()) +"_"+
                    new SimpleDateFormat("HH:mm:ss").format(new Date());
            nombreBackup= "backup_cob" +fechax+ ".db";

            if (sd.canWrite()) {
                String backupDBPath = nombreBackup;

                File currentDB = getDatabasePath(databaseName);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // transferFrom copies src.size() bytes into the destination starting at offset
                    // 0, so the whole file is copied in one call.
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
     * Replaces the app's AjerureDB file with the asset of the same name, copying 1024 bytes at a
     * time. The databases folder is created first so the output stream can open the file, and
     * mkdir has no effect if the folder already exists. A failure is only logged, with no toast.
     */
    public void importarBackup() {
        String appDataPath = getApplicationInfo().dataDir;

        File dbFolder = new File(appDataPath + "/databases");
        dbFolder.mkdir();
        File dbFilePath = new File(appDataPath + "/databases/AjerureDB");

        try {
            InputStream inputStream = getAssets().open("AjerureDB");
            OutputStream outputStream = new FileOutputStream(dbFilePath);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            Toast.makeText(this, "Copia Restaurada", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("COPYDB", e.toString());
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Checks the first result only; a cancelled request delivers an empty result array.
        if (requestCode == 1000 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            realizarBackup();
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE; realizarBackup uses the result to choose between copying
     * now and requesting the permission.
     */
    public boolean verificarPermiso() {
        return ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Records where a client is located. A client is looked up by number in the local CLIENTES table,
 * and the screen shows the client's name, address, zone, stored coordinates and census date; an
 * empty number opens ClientesActivity in pick mode and looks up the number it returns. Localizar
 * checks the location permission, then registers a Localizacion listener that writes each fix into
 * the latitude and longitude fields and reverse-geocodes a street line into dir. Censar saves the
 * current coordinate texts and a timestamp to the local row of codclix. When Main reports a
 * connection, it also runs the same update through a java.sql statement. codclix is the shared
 * state linking lookup and save.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CensoActivity extends AppCompatActivity {

    private TextView user;
    private TextView nomcli;
    private TextView direccion;
    private TextView zona;
    private TextView lat;
    private TextView lon;
    private TextView dir;
    private EditText codcli;
    private TextView estado;
    /**
     * Used in this class only for ConexionBD and CONEX inside Censar.
     */
    MainActivity Main = new MainActivity();
    /**
     * Holds the CODCLIENTE of the last successful lookup. It starts null and is reset to null on a
     * miss, and Censar will not save while it is null.
     */
    public String codclix;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_censo);

        codcli = findViewById(R.id.codcli);
        user = findViewById(R.id.user);
        nomcli = findViewById(R.id.nomcli);
        direccion = findViewById(R.id.direccion);
        zona = findViewById(R.id.zona);
        lat = findViewById(R.id.lat);
        lon = findViewById(R.id.lon);
        dir = findViewById(R.id.dir);
        estado = findViewById(R.id.estado);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, otherwise getExtras returns null and this line
        // throws.
        user.setText(bundle.getString("user"));

        codcli.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the code field runs the lookup; with an empty field that opens the
                // client picker instead.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    ConsultaCliente();
                    return true;
                }
                return false;
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picker started in ConsultaCliente. A cancelled pick leaves
        // the field and the shown client unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("datos");
                codcli.setText(result);
                ConsultaCliente();
            }
        }
    }

    public void ConsultaCliente() {
        if (codcli.getText().toString().equals("")) {
            //Consultar Clientes
            Intent i = new Intent(this, ClientesActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 1);
        } else {
            //Consultar Cliente
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            String codigo = codcli.getText().toString();

            // The typed text is compared with the right-trimmed NUMCLIENTE, so padding in the
            // table does not matter but spaces typed by the user do. If several rows match, only
            // the first is used. Columns: 0 is the code, 1 and 2 the name, 3 the address, 4 the
            // zone, 5 and 6 the coordinates, and 7 the census date.
            Cursor fila = bd.rawQuery("select CODCLIENTE, RTRIM(NOMBRE), RTRIM(APELLIDO), RTRIM(DIRECCION), CODZONA, GPS_LATITUD," +
                    " GPS_LONGITUD, FECGRACENSO from CLIENTES where RTRIM(NUMCLIENTE)=?", new String[]{codigo});

            if (fila.moveToFirst()) {
                codclix = fila.getString(0);
                nomcli.setText(fila.getString(1) + " " + fila.getString(2));
                direccion.setText(fila.getString(3));
                zona.setText(fila.getString(4));
                lat.setText(fila.getString(5));
                lon.setText(fila.getString(6));
                estado.setText(fila.getString(7));
                // dir starts with the stored address and is replaced later by the geocoded street
                // when a fix arrives.
                dir.setText(fila.getString(3));
            } else {
                // Clearing codclix stops Censar from saving to the client found before. The
                // coordinate, state and dir fields keep their previous texts.
                codclix = null;
                nomcli.setText("...");
                direccion.setText("...");
                zona.setText("...");
                Toast.makeText(this, "No existe Cliente con el codigo ingresado", Toast.LENGTH_SHORT).show();
            }
            fila.close();
            bd.close();
        }
    }

    public void Localizar(View v) {
        // Passes if either fine or coarse access is granted, but only fine access is requested.
        // The answer comes back to onRequestPermissionsResult with code 1000.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            // The "..." written by a failed lookup blocks locating.
            if (!nomcli.getText().toString().equals("...")){
                Toast.makeText(this, "Obteniendo Ubicación", Toast.LENGTH_SHORT).show();
                locationStart();
            } else{
                Toast.makeText(this, "Hay parametros vacios !", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void locationStart() {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The back reference lets each fix call setLocation on this activity; it must be set
        // before the listener is registered.
        Localizacion Local = new Localizacion();
        Local.setMainActivity(this);
        boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Opening the settings screen does not stop the method, so the network provider is still
        // registered even while GPS is off.
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // Both providers report to the same listener with zero time and distance limits, so every
        // fix updates the fields until the activity ends. A later tap replaces the listener of the
        // one before.
        if (localizacion != null) {
            mlocManager.removeUpdates(localizacion);
        }
        localizacion = Local;
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, (float) 0, Local);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, (float) 0, Local);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the last listener here stops fixes from reaching the views of a destroyed
        // activity.
        if (localizacion != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(localizacion);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only fine access was requested, so grantResults[0] is its answer. A denial or an empty
        // result does nothing.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationStart();
                return;
            }
        }
    }

    /** The listener of the last tap on locate, until the activity ends. */
    Localizacion localizacion;

    /**
     * Writes directly into the enclosing activity's lat and lon views, and passes each fix on to
     * setLocation for the street address.
     */
    public class Localizacion implements LocationListener {
        CensoActivity mainActivity;

        public CensoActivity getMainActivity() {
            return mainActivity;
        }

        public void setMainActivity(CensoActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
            // debido a la deteccion de un cambio de ubicacion
            String Text = "" + loc.getLatitude();
            String Text2 = "" + loc.getLongitude();
            lat.setText(Text);
            lon.setText(Text2);
            this.mainActivity.setLocation(loc);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es desactivado
            lat.setText("El GPS está desactivado");

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es activado
            lat.setText("GPS Activado");

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged; the fields are left as they are.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }
        }
    }

    public void setLocation(Location loc) {
        //Obtener la direccion de la calle a partir de la latitud y la longitud
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder =
                        new Geocoder(this, Locale.getDefault());
                // Asks for at most one address and shows its first line. An empty list or an
                // IOException leaves dir as it was.
                List<Address> list = geocoder.getFromLocation(
                        loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    Address DirCalle = list.get(0);
                    dir.setText(DirCalle.getAddressLine(0));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void Censar(View v) {
        // Without a client found there is no row to record.
        if (codclix == null) {
            Toast.makeText(this, "Hay parametros vacios !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Guardar coordenadas y fecha del censo del cliente
        String GPS_LATITUD = lat.getText().toString();
        String GPS_LONGITUD = lon.getText().toString();
        // The timestamp is day-month-year with 24-hour time in the default locale.
        String FECGRACENSO = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        // This call is made so that Main.CONEX is set before the branch; the statement below calls
        // ConexionBD again to get its connection.
        Main.ConexionBD();

        if (Main.CONEX == 1) {
            try {
                ContentValues registro = new ContentValues();

                registro.put("GPS_LATITUD", GPS_LATITUD);
                registro.put("GPS_LONGITUD", GPS_LONGITUD);
                registro.put("FECGRACENSO", FECGRACENSO);

                // The local row is updated before the remote statement, so it keeps the new values
                // even when the remote update throws.
                bd.update("CLIENTES", registro, "CODCLIENTE=" + codclix, null);

                PreparedStatement pst = Main.ConexionBD().prepareStatement(
                        "UPDATE CLIENTES SET GPS_LATITUD=?, GPS_LONGITUD=?, FECGRACENSO=? WHERE CODCLIENTE=?");

                pst.setString(1, GPS_LATITUD);
                pst.setString(2, GPS_LONGITUD);
                pst.setString(3, FECGRACENSO);
                pst.setString(4, codclix);

                pst.execute();

                Toast.makeText(this, "CLIENTE CENSADO", Toast.LENGTH_SHORT).show();
            } catch (SQLException e) {
                Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR, INTENTELO DE NUEVO !",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without a connection, only the local row changes.
            ContentValues registro = new ContentValues();

            registro.put("GPS_LATITUD", GPS_LATITUD);
            registro.put("GPS_LONGITUD", GPS_LONGITUD);
            registro.put("FECGRACENSO", FECGRACENSO);

            bd.update("CLIENTES", registro, "CODCLIENTE=" + codclix, null);

            Toast.makeText(this, "CLIENTE CENSADO INTERNAMENTE, SE ACTUALIZARA AL REALIZAR UN PEDIDO !",
                    Toast.LENGTH_SHORT).show();
        }
        // Both branches reach this line, so the local database is closed after either path.
        bd.close();
    }
}

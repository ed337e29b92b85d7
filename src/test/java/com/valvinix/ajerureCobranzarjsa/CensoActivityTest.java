/*
 * Tests the client census screen with Robolectric. localizar walks the screen the way a user
 * would: it loads client 100, starts GPS, feeds a simulated fix and checks the coordinates and
 * street that are shown. The two tests then press Censar, once with the server from
 * Datos.servidor() running and once without it, and check the toast and the CLIENTES rows.
 */
package com.valvinix.ajerureCobranzarjsa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import ajerure.servidor.ServidorSql;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The shadow listed in Config stands in for the framework Geocoder in every test of this class, so
 * the address lookup always has an answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CensoActivityTest.GeocoderDeCalle.class)
public class CensoActivityTest {

    /** The geocoder answers every position with one street address. */
    @Implements(Geocoder.class)
    public static class GeocoderDeCalle {
        /**
         * It ignores the coordinates and the limit and always returns the same one-line address,
         * which localizar then expects in the dir field.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            Address calle = new Address(Locale.getDefault());
            calle.setAddressLine(0, "Calle Uno 100, Ciudad");
            return Collections.singletonList(calle);
        }
    }

    /** Finds client 100 and locates it by GPS with its street address. */
    private static CensoActivity localizar() {
        // Location permission and an enabled GPS provider are set up before the activity is built,
        // so Localizar can register for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CensoActivity censo = Robolectric.buildActivity(CensoActivity.class, new Intent().putExtra("user", "1 - ANA COBRADORA")).setup().get();
        EditText codcli = censo.findViewById(R.id.codcli);
        codcli.setText("100");
        // Enter on the code field looks up client 100; the name shown proves the lookup worked
        // before GPS is started.
        CobranzaTest.enter(codcli);
        assertEquals("MARIA GOMEZ", ((TextView) censo.findViewById(R.id.nomcli)).getText().toString());
        censo.Localizar(null);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-25.3);
        aqui.setLongitude(-57.6);
        // The simulated fix reaches the listener that Localizar registered; idling the main looper
        // runs the posted work, so the lat and dir fields are filled before they are checked.
        shadowOf(gps).simulateLocation(aqui);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("-25.3", ((TextView) censo.findViewById(R.id.lat)).getText().toString());
        assertEquals("Calle Uno 100, Ciudad", ((TextView) censo.findViewById(R.id.dir)).getText().toString());
        return censo;
    }

    @Test
    public void censusReachesTheServer() throws Exception {
        // The local data is set up before the server is started.
        Datos.local();
        ServidorSql servidor = Datos.servidor();
        try {
            localizar().Censar(null);
            assertEquals("CLIENTE CENSADO", ShadowToast.getTextOfLatestToast());
            // Client code 100 typed on screen is stored as CODCLIENTE 501 in both databases.
            ResultSet rs = servidor.base().createStatement().executeQuery("SELECT GPS_LATITUD, GPS_LONGITUD, FECGRACENSO FROM CLIENTES WHERE CODCLIENTE = 501");
            rs.next();
            assertEquals("-25.3 -57.6", rs.getString(1) + " " + rs.getString(2));
            // Only the date part is compared with today, so the time of the census does not
            // matter.
            assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), rs.getString(3).substring(0, 10));
        } finally {
            // The server is stopped even when an assertion fails, so later tests do not find it
            // running.
            servidor.detener();
        }
        // After the server has stopped, the local row still holds the latitude saved by the
        // census.
        assertEquals("-25.3;", CobranzaTest.filas("SELECT GPS_LATITUD FROM CLIENTES WHERE CODCLIENTE = 501"));
    }

    @Test
    public void withoutServerOnlyTheLocalRowChanges() {
        Datos.local();
        CensoActivity censo = localizar();
        // A second Localizar still leaves a single GPS listener, as the count below checks.
        censo.Localizar(null);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // No server is running here, so Censar only updates the local row and says that the server
        // copy will be updated later.
        censo.Censar(null);
        assertEquals("CLIENTE CENSADO INTERNAMENTE, SE ACTUALIZARA AL REALIZAR UN PEDIDO !", ShadowToast.getTextOfLatestToast());
        assertEquals("-57.6;", CobranzaTest.filas("SELECT GPS_LONGITUD FROM CLIENTES WHERE CODCLIENTE = 501"));
    }
}

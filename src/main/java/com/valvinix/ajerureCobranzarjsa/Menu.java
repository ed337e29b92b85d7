/*
 * Builds the home page from the user and coduser arguments. The cobrador, today's date and the
 * last known position are loaded once, when the view is created. The client is found by typing its
 * number and pressing Enter, or by picking it from ClientesActivity. Currency and receipt type are
 * picked from list screens that return a datos extra, handled in onActivityResult. Cobrar opens
 * Pendiente only when client, currency and receipt number are all set. onResume recomputes the
 * receipt number for the last chosen type.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Home screen of MainActivity: the collection header (client, currency, receipt type and number,
 * date and position) that "Cobrar" hands to Pendiente, and the buttons that open the other
 * screens.
 */
public class Menu extends Fragment {
    /**
     * Request codes for the three pick screens; onActivityResult branches on them.
     */
    private static final int CLIENTE = 1, MONEDA = 2, COMPROBANTE = 3;
    private EditText numcliente;
    private TextView nomcliente, desmoneda, comprobante;
    /**
     * codcliente, codmoneda and nrorecibo stay null until a lookup succeeds, and Cobrar checks
     * exactly these three.
     */
    private String user, coduser, codcobrador, nomcobrador, codcliente, nomcli, codmoneda, codcomprobante, nrorecibo, numcomprobante;
    /**
     * The position defaults to "0", so the header has values even without a location fix.
     */
    private String fechacobro, latitud = "0", longitud = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // The host must set the arguments. user and coduser are also forwarded by every abrir
        // button.
        user = getArguments().getString("user");
        coduser = getArguments().getString("coduser");
        numcliente = view.findViewById(R.id.numcliente);
        nomcliente = view.findViewById(R.id.nomcliente);
        desmoneda = view.findViewById(R.id.desmoneda);
        comprobante = view.findViewById(R.id.comprobante);

        // CargarCobrador runs before the labels are filled, so nomcobrador is known; when no
        // cobrador is found it shows as "...".
        CargarCobrador();
        fechacobro = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // The position is read only here, so every collection started from this view carries the
        // same values.
        CargarUbicacion();
        ((TextView) view.findViewById(R.id.usuario)).setText("Usuario: " + user);
        ((TextView) view.findViewById(R.id.cobrador)).setText("Cobrador: " + (nomcobrador == null ? "..." : nomcobrador));
        ((TextView) view.findViewById(R.id.fecha)).setText("Fecha: " + fechacobro);
        ((TextView) view.findViewById(R.id.ubicacion)).setText("Ubicacion: " + latitud + ", " + longitud);

        numcliente.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter searches. Returning true consumes it, so the field
                // does not also handle the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    ConsultarCliente();
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.btnMoneda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elegir(MonedaActivity.class, MONEDA);
            }
        });
        view.findViewById(R.id.btnComprobante).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elegir(ComprobanteActivity.class, COMPROBANTE);
            }
        });
        view.findViewById(R.id.btnCobrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cobrar();
            }
        });
        // These screens get coduso 0 or 1 plus the user fields. elegir instead sends 2 and waits
        // for a result.
        view.findViewById(R.id.btnSincronizar).setOnClickListener(abrir(Sincronizando.class, 0));
        view.findViewById(R.id.btnHistorial).setOnClickListener(abrir(HistorialVentas.class, 0));
        view.findViewById(R.id.btnClientes).setOnClickListener(abrir(ClientesActivity.class, 1));
        view.findViewById(R.id.btnCobradores).setOnClickListener(abrir(CobradoresActivity.class, 1));
        view.findViewById(R.id.btnProductos).setOnClickListener(abrir(ProductosActivity.class, 1));
        return view;
    }

    private View.OnClickListener abrir(final Class<?> pantalla, final int coduso) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), pantalla);
                i.putExtra("coduso", coduso);
                i.putExtra("user", user);
                i.putExtra("coduser", coduser);
                startActivity(i);
            }
        };
    }

    private void elegir(Class<?> lista, int requestCode) {
        Intent i = new Intent(getActivity(), lista);
        i.putExtra("coduso", 2);
        startActivityForResult(i, requestCode);
    }

    /** The cobrador is the login's NUMCOBRADOR or, for admin, the configured one. */
    private void CargarCobrador() {
        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String numcobrador = coduser;
        // When coduser is absent, the first CONFIGURACION row gives the number. If that finds
        // nothing too, String.valueOf below turns null into the text "null", which matches no
        // cobrador, so codcobrador and nomcobrador stay null.
        if (numcobrador == null) {
            Cursor config = bd.rawQuery("SELECT RTRIM(NUMCOBRADOR) FROM CONFIGURACION", null);
            if (config.moveToFirst()) {
                numcobrador = config.getString(0);
            }
            config.close();
        }
        Cursor cobrador = bd.rawQuery("SELECT CODCOBRADOR, RTRIM(DESCOBRADOR) FROM COBRADOR WHERE RTRIM(NUMCOBRADOR) = ?",
                new String[]{String.valueOf(numcobrador)});
        if (cobrador.moveToFirst()) {
            codcobrador = cobrador.getString(0);
            nomcobrador = cobrador.getString(1);
        }
        cobrador.close();
        bd.close();
    }

    /** The device's last known position; 0 when there is none or no permission. */
    private void CargarUbicacion() {
        try {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first, then the network provider. A missing permission or a provider
            // that does not exist ends in the catch, which leaves "0" for both.
            Location ultima = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (ultima == null) {
                ultima = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (ultima != null) {
                latitud = String.valueOf(ultima.getLatitude());
                longitud = String.valueOf(ultima.getLongitude());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            latitud = "0";
            longitud = "0";
        }
    }

    private void ConsultarCliente() {
        String numero = numcliente.getText().toString().trim();
        // An empty field opens the client list instead of searching. Its pick comes back under
        // CLIENTE and is searched the same way.
        if (numero.equals("")) {
            elegir(ClientesActivity.class, CLIENTE);
            return;
        }
        // Clearing first means a failed search leaves no earlier client for Cobrar to use.
        codcliente = null;
        nomcli = null;
        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        Cursor cliente = bd.rawQuery("SELECT CODCLIENTE, RTRIM(NOMBRE), RTRIM(APELLIDO) FROM CLIENTES WHERE RTRIM(NUMCLIENTE) = ?",
                new String[]{numero});
        if (cliente.moveToFirst()) {
            codcliente = cliente.getString(0);
            nomcli = cliente.getString(1) + " " + cliente.getString(2);
            nomcliente.setText(nomcli);
        } else {
            nomcliente.setText("...");
            Toast.makeText(getActivity(), "No existe Cliente con el numero ingresado", Toast.LENGTH_SHORT).show();
        }
        cliente.close();
        bd.close();
    }

    private void ConsultarMoneda(String nummoneda) {
        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        Cursor moneda = bd.rawQuery("SELECT CODMONEDA, RTRIM(DESMONEDA) FROM MONEDA WHERE RTRIM(NUMMONEDA) = ?", new String[]{nummoneda});
        // An unknown currency key leaves codmoneda and its label as they were.
        if (moneda.moveToFirst()) {
            codmoneda = moneda.getString(0);
            desmoneda.setText(moneda.getString(1));
        }
        moneda.close();
        bd.close();
    }

    /** The receipt number is the next one of the cobrador's range for that receipt type. */
    private void ConsultarComprobante(String numcomprobante) {
        // Reset first, so an unknown type or an exhausted range blocks Cobrar.
        codcomprobante = null;
        nrorecibo = null;
        AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String descripcion = numcomprobante;
        Cursor tipo = bd.rawQuery("SELECT CODCOMPROBANTE, RTRIM(DESCOMPROBANTE) FROM TIPOCOMPROBANTE WHERE RTRIM(NUMTIPOCOMPRO) = ?",
                new String[]{numcomprobante});
        if (tipo.moveToFirst()) {
            codcomprobante = tipo.getString(0);
            descripcion = tipo.getString(1);
        }
        tipo.close();
        // A null codcobrador or codcomprobante becomes the text "null" here, which finds no range.
        Cursor rango = bd.rawQuery("SELECT RANGO1, RANGO2, IFNULL(ULTIMO, 0) FROM NUMERORECIBO WHERE CODCOBRADOR = ? AND CODCOMPROBANTE = ?",
                new String[]{String.valueOf(codcobrador), String.valueOf(codcomprobante)});
        if (!rango.moveToFirst()) {
            Toast.makeText(getActivity(), "El cobrador no tiene rango de recibos para este comprobante", Toast.LENGTH_LONG).show();
        } else {
            // The next number is one past ULTIMO but never below RANGO1. For a range of 100 to
            // 200, ULTIMO 0 gives 100 and ULTIMO 150 gives 151. ULTIMO 200 gives 201, past RANGO2,
            // so the range counts as exhausted.
            long siguiente = Math.max(rango.getLong(2) + 1, rango.getLong(0));
            if (siguiente > rango.getLong(1)) {
                Toast.makeText(getActivity(), "Rango de recibos agotado, favor verificar configuracion", Toast.LENGTH_LONG).show();
            } else {
                nrorecibo = String.valueOf(siguiente);
            }
        }
        rango.close();
        bd.close();
        // The label shows the type's description, or the raw key when the type is unknown,
        // followed by "..." when there is no number.
        comprobante.setText(descripcion + " Nro: " + (nrorecibo == null ? "..." : nrorecibo));
    }

    private void Cobrar() {
        if (codcliente == null) {
            Toast.makeText(getActivity(), "Ingrese el cliente", Toast.LENGTH_SHORT).show();
        } else if (codmoneda == null) {
            Toast.makeText(getActivity(), "Seleccione la moneda", Toast.LENGTH_SHORT).show();
        } else if (nrorecibo == null) {
            Toast.makeText(getActivity(), "Seleccione el tipo de recibo", Toast.LENGTH_SHORT).show();
        } else {
            // Date, position and receipt number are taken as they stand at this moment and passed
            // on to Pendiente.
            Intent i = new Intent(getActivity(), Pendiente.class);
            i.putExtra("feccob", fechacobro);
            i.putExtra("codcliE", codcliente);
            i.putExtra("codcobE", codcobrador);
            i.putExtra("nomcob", nomcobrador);
            i.putExtra("nomcli", nomcli);
            i.putExtra("LAT", latitud);
            i.putExtra("LON", longitud);
            i.putExtra("Nrorecibo", nrorecibo);
            i.putExtra("codcomprobante", codcomprobante);
            i.putExtra("moneda", codmoneda);
            startActivity(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick keeps the earlier selection.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String datos = data.getStringExtra("datos");
        if (requestCode == CLIENTE) {
            numcliente.setText(datos);
            ConsultarCliente();
        } else if (requestCode == MONEDA) {
            ConsultarMoneda(datos);
        } else if (requestCode == COMPROBANTE) {
            // The key is kept so that onResume can recompute the number for the same type.
            numcomprobante = datos;
            ConsultarComprobante(datos);
        }
    }

    /** A saved collection has taken the receipt number: take the next one of the chosen type. */
    @Override
    public void onResume() {
        super.onResume();
        // Until a receipt type has been picked, there is nothing to refresh.
        if (numcomprobante != null) {
            ConsultarComprobante(numcomprobante);
        }
    }
}

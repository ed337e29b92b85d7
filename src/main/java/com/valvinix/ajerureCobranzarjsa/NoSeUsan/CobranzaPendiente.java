/*
 * Shows a client's pending installments from the local SQLite database as a multi-select list, and
 * keeps a running total of the balances the user ticks. onCreateView reads the client and
 * collector data from the fragment arguments, queries the sales joined with their receivable
 * installments, and fills the list with one text row per installment. Each click parses the
 * balance back out of that row text and adds or subtracts it from the total shown on screen, using
 * estado to remember which rows are selected. FormaCobro passes the same arguments and the
 * whole-number part of the total on to CobranzaDetalle.
 */
package com.valvinix.ajerureCobranzarjsa.NoSeUsan;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valvinix.ajerureCobranzarjsa.AjerureSQLite;
import com.valvinix.ajerureCobranzarjsa.CobranzaDetalle;
import com.valvinix.ajerureCobranzarjsa.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class CobranzaPendiente extends Fragment {
    public TextView nomcob;
    public TextView total;
    public ImageButton formacobro;
    public double importe;
    public double totalpendiente;
    /**
     * Set from the list's row count once loading finishes, and used to size estado.
     */
    int c = 0; //CANTIDAD DE REGISTROS LEIDOS PARA EL LISTVIEW
    public int pos;
    public String CODIGO;
    public String VENCIMIENTO;
    public String CUOTA;
    public String SALDO;
    public String modificar;
    public String FECHACOB;
    public String CODCLIENTE;
    public String CODCOBRADOR;
    public String GPS_LATITUD;
    public String GPS_LONGITUD;
    public String nomcobE;
    public String nomcliE;
    public String NRORECIBO;
    public String CODCOMPROBANTE;
    public String CODMONEDA;
    /**
     * One flag per list position: 0 means the row's balance is not in the total, 1 means it is.
     */
    int[] estado;
    int first;
    ArrayList<String> pendientes;
    private ListView miLista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_cobranza_pendiente, container, false);
        nomcob = view.findViewById(R.id.cobrador);
        total = view.findViewById(R.id.total);
        formacobro = view.findViewById(R.id.imageButton2);
        miLista = view.findViewById(R.id.lista);
        miLista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // The fragment must be created with an argument bundle, because getArguments() is
        // dereferenced directly here.
        FECHACOB = getArguments().getString("feccob");
        CODCLIENTE = getArguments().getString("codcliE");
        CODCOBRADOR = getArguments().getString("codcobE");
        GPS_LATITUD = getArguments().getString("LAT");
        GPS_LONGITUD = getArguments().getString("LON");
        nomcobE = getArguments().getString("nomcob");
        nomcliE = getArguments().getString("nomcli");
        NRORECIBO = getArguments().getString("Nrorecibo");
        CODCOMPROBANTE = getArguments().getString("codcomprobante");
        CODMONEDA = getArguments().getString("codmoneda");
        pendientes = new ArrayList<String>();

        nomcob.setText("Cobrador: " + nomcobE);

        final AjerureSQLite admin = new AjerureSQLite(getActivity().getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        // Column 0 is selected but unused; the loop reads the sale number, due date, installment
        // number and balance from columns 1 to 4.
        Cursor detalle = bd.rawQuery("SELECT V.CODVENTA, RTRIM(V.NUMVENTA), FC.FECHAVCTO, FC.CODNUMEROCUOTA, FC.SALDOCUOTA FROM VENTAS V JOIN FACTURACOBRAR FC ON V.CODVENTA = FC.CODVENTA WHERE CODCLIENTE = ?", new String[]{String.valueOf(CODCLIENTE)});


        while(detalle.moveToNext()) {
            CODIGO = detalle.getString(1);
            // Only the first 10 characters of the due date are kept, so each stored value must
            // have at least 10 characters or substring throws.
            VENCIMIENTO = detalle.getString(2).substring(0,10);
            CUOTA=detalle.getString(3);
            SALDO = detalle.getString(4);

            // The balance must stay the last field and follow "| ", because the click handler
            // finds the last '|' and reads from two characters after it.
            pendientes.add(CODIGO+" | "+ VENCIMIENTO+" | "+CUOTA+" | "+ponerPuntos(Double.parseDouble(SALDO)));
            ArrayAdapter<String> data = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                    R.layout.row,
                    R.id.titulo,
                    pendientes);

            miLista.setAdapter(data);
        }
        detalle.close();
        // The database is closed once the rows are built; from here on, clicks work only from the
        // strings in pendientes.
        bd.close();

        // Checkea los Datos
        c = miLista.getCount();//CONTAMOS LAS FILAS DE LA LISTVIEW
        // Indexed by list position, which matches the index into pendientes because the adapter
        // shows that same list.
        estado = new int[c];
        miLista.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row text is the only source of the amount, so the formatted balance is
                // parsed back rather than read again from the database.
                String contenido = pendientes.get(position);
                if (estado[position] == 0) {
                    // Scans backwards for the last '|'; index 0 is never checked, which is fine
                    // because a row always starts with the sale number.
                    for(int i = contenido.length() -1; i> 0; i--){
                        if(contenido.charAt(i) == '|'){

                            // Dots are group separators added by ponerPuntos and are stripped
                            // before parsing, and the decimal comma becomes a point, so
                            // "1.234.567,5" becomes 1234567.5.
                            String importeF = contenido.substring(i + 2, contenido.length()).replace(".","").replace(",",".");
                            importe= Double.parseDouble(importeF);

                            // The total is parsed as it stands when it reads "0". Otherwise its
                            // dots are removed and its comma becomes a point. For example, with
                            // "1.500" shown and a row of "250,5", the total becomes 1500 + 250.5 =
                            // 1750.5 and is shown as "1.750,5".
                            if (total.getText().toString().equals("0")){
                                totalpendiente = Double.parseDouble(total.getText().toString())+ importe;
                            }
                            else{
                                totalpendiente = Double.parseDouble(total.getText().toString().replace(".","").replace(",",".")) + importe;
                            }
                            total.setText(ponerPuntos(totalpendiente));
                            estado[position] = 1;
                            break;
                        }
                        else{
                            pos++;
                        }
                    }
                }
                else{

                    for(int i = contenido.length() -1; i> 0; i--){
                        if(contenido.charAt(i) == '|'){


                            String importeF = contenido.substring(i + 2, contenido.length()).replace(".","").replace(",",".");

                            importe= Double.parseDouble(importeF);


                            if (total.getText().toString().equals("0")){
                                totalpendiente = Double.parseDouble(total.getText().toString())+ importe;
                            }
                            else{
                                // Deselecting subtracts the same amount again. For example,
                                // "1.750,5" minus 250.5 gives 1500, shown as "1.500".
                                totalpendiente = Double.parseDouble(total.getText().toString().replace(".", "").replace(",",".")) - importe;
                            }
                            total.setText(ponerPuntos(totalpendiente));
                            estado[position] = 0;
                            break;
                        }
                        else{
                            pos++;
                        }
                    }
                }
            }


        });

        return view;
    }

    /**
     * Forwards every argument this fragment received, under the same keys, and sends the collector
     * code a second time as "coduser".
     */
    public void FormaCobro(View view){

        Intent i = new Intent(getActivity().getApplicationContext(), CobranzaDetalle.class);

        i.putExtra("codcobE", CODCOBRADOR);

        i.putExtra("codcliE", CODCLIENTE);
        i.putExtra("nomcob", nomcobE);
        i.putExtra("nomcli", nomcliE);
        i.putExtra("feccob", FECHACOB);
        i.putExtra("LAT", GPS_LATITUD);
        i.putExtra("LON", GPS_LONGITUD);
        i.putExtra("Nrorecibo", NRORECIBO);
        i.putExtra("coduser", CODCOBRADOR);
        i.putExtra("codcomprobante", CODCOMPROBANTE);
        i.putExtra("codmoneda", CODMONEDA);
        // The cast drops the fraction, so a total of 1750.5 is sent as the string "1750".
        int ttlpend = (int) totalpendiente;
        i.putExtra("totalpendiente", String.valueOf(ttlpend));
        startActivity(i);
    }

    /**
     * This groups thousands with dots and writes decimals after a comma, so 1234567.5 becomes
     * "1.234.567,5". Amounts are parsed back by removing the dots and turning the comma into a
     * point.
     */
    public String ponerPuntos(double cifra){
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
        simbolos.setGroupingSeparator('.');
        simbolos.setDecimalSeparator(',');
        // At most two decimals are written, and none for whole amounts, so 1500 becomes "1.500"
        // and 0.5 becomes "0,5".
        DecimalFormat formatea = new DecimalFormat("###,###.##", simbolos);
        return formatea.format(cifra);
    }
}

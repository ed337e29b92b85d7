/*
 * Returns the usage guide as fixed text in a scrolling page. pantallaDeTexto is shared with
 * Acercade. It builds the page in code from one TextView inside a ScrollView, with no layout file.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Drawer page: how to use the app.
 */
public class Manual extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return pantallaDeTexto(inflater.getContext(), "MANUAL DE USO\n\n"
                + "1. Sincronizar: descarga clientes, cuotas, monedas, bancos, tarjetas, formas de cobro y rangos de recibo del servidor.\n\n"
                + "2. Cobrar: ingrese el numero de cliente (Enter lo busca, vacio abre la lista), elija la moneda y el tipo de recibo, y pulse Cobrar.\n\n"
                + "3. Marque las cuotas a cobrar; mantenga pulsada una cuota para cobrar un importe parcial.\n\n"
                + "4. Agregue las formas de cobro (efectivo, cheque, tarjeta, nota de credito, transferencia, retencion) hasta cubrir el total y guarde.\n\n"
                + "5. El recibo se imprime en la impresora Bluetooth emparejada y la cobranza se envia al servidor.\n\n"
                + "6. Historial: consulte, envie y reimprima las cobranzas.");
    }

    /** A scrolling page that shows one text. */
    static View pantallaDeTexto(Context context, String texto) {
        ScrollView scroll = new ScrollView(context);
        TextView vista = new TextView(context);
        // 16 dp of padding converted to pixels, so at density 2.0 the margin is 32 px on every
        // side.
        int margen = (int) (16 * context.getResources().getDisplayMetrics().density);
        vista.setPadding(margen, margen, margen, margen);
        // With a single argument, setTextSize uses sp units, so the text follows the user's font
        // scale.
        vista.setTextSize(16);
        vista.setText(texto);
        scroll.addView(vista);
        return scroll;
    }
}

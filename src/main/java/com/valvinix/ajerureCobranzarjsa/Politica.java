/*
 * Drawer page that shows the privacy text on a screen built by Manual.pantallaDeTexto.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawer page: what data the app keeps and sends.
 */
public class Politica extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole screen is one text block; paragraphs are separated by blank lines made from
        // "\n\n", and nothing is read from the arguments or the database.
        return Manual.pantallaDeTexto(inflater.getContext(), "POLITICA DE PRIVACIDAD\n\n"
                + "La aplicacion guarda en el dispositivo los clientes, cuotas, monedas, bancos, tarjetas, formas de cobro, "
                + "rangos de recibo y las cobranzas registradas.\n\n"
                + "Envia al servidor de la empresa las cobranzas con sus formas de cobro y facturas afectadas, "
                + "y la ubicacion GPS del cobro y del censo de clientes.\n\n"
                + "No comparte datos con terceros.");
    }
}

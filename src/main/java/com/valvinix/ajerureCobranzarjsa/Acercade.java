/*
 * Builds the about page as plain scrolling text. It shows the app name from resources, the version
 * name, version code and application id from BuildConfig, and a one-line description, all laid out
 * by Manual.pantallaDeTexto.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drawer page: the app's name and version.
 */
public class Acercade extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return Manual.pantallaDeTexto(inflater.getContext(), "ACERCA DE\n\n"
                + getString(R.string.app_name) + "\n"
                + "Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\n"
                + BuildConfig.APPLICATION_ID + "\n\n"
                + "Aplicacion de cobranzas para cobradores.");
    }
}

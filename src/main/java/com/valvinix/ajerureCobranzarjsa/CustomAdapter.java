/*
 * Feeds a list one simple_list_item_1 row per string and narrows it by typed text. The constructor
 * uses the same list as both the full set and the shown set. getCount, getItem and getView read
 * only the shown set, which publishResults replaces. Filtering always starts from the full set, so
 * deleting characters widens the result again.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter of the list screens: one text row per entry. getFilter() keeps the rows that contain the
 * typed text, without regard to case.
 */
public class CustomAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final ArrayList<String> original;
    private ArrayList<String> filas;

    public CustomAdapter(Context context, ArrayList<String> filas) {
        this.context = context;
        this.original = filas;
        // Both fields refer to the caller's list until the first filter result replaces filas.
        this.filas = filas;
    }

    @Override
    public int getCount() {
        return filas.size();
    }

    @Override
    public String getItem(int position) {
        return filas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused when one is given; a new one is inflated only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(filas.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence texto) {
                // A null query becomes empty text, which every row contains, so it brings back all
                // rows. Locale.ROOT keeps the upper-casing the same whatever the device locale.
                String buscado = texto == null ? "" : texto.toString().toUpperCase(Locale.ROOT);
                ArrayList<String> encontradas = new ArrayList<>();
                for (String fila : original) {
                    if (fila.toUpperCase(Locale.ROOT).contains(buscado)) {
                        encontradas.add(fila);
                    }
                }
                FilterResults resultado = new FilterResults();
                resultado.values = encontradas;
                resultado.count = encontradas.size();
                return resultado;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence texto, FilterResults resultado) {
                filas = (ArrayList<String>) resultado.values;
                notifyDataSetChanged();
            }
        };
    }
}

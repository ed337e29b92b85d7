/*
 * Settings screen with three tabs that share one ViewPager. It reads "user" and "coduser" from the
 * intent extras, which must be present, and gives them to PagerAdaptercC along with the tab count
 * from the layout. It then registers the print, technical and account fragments and links the tabs
 * to the pager.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class Configuraciones extends AppCompatActivity {
    PagerAdaptercC adapter;
    String  user, coduser;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuraciones);
        TabLayout tabs = findViewById(R.id.tabs);

        Bundle bundle = this.getIntent().getExtras();
        user = bundle.getString("user");
        coduser = bundle.getString("coduser");
        viewPager = findViewById(R.id.pager);
        // The tab count comes from the tabs declared in the layout, read before setupWithViewPager
        // runs.
        adapter = new PagerAdaptercC(getSupportFragmentManager(), tabs.getTabCount(),user, coduser);
        viewPager.setAdapter(adapter);
        ConfigImpresion configImpresion = new ConfigImpresion();
        ConfigTecnicos configTecnicos = new ConfigTecnicos();
        ConfigCuenta configCuenta = new ConfigCuenta();

        // The order of the addFragment calls sets the page positions and tab titles: Impresion,
        // Tecnicos, Cuentas.
        adapter.addFragment(configImpresion, "Impresion");
        adapter.addFragment(configTecnicos, "Tecnicos");
        adapter.addFragment(configCuenta, "Cuentas");

        // Tells the pager about the added fragments before the tabs are linked, so the tabs are
        // built from the full list.
        adapter.notifyDataSetChanged();
        tabs.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        // All three callbacks are empty; tab selection is handled by setupWithViewPager and the
        // page change listener.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}

/*
 * Builds the tab pages for Configuraciones from fragments that are registered one at a time.
 * addFragment stamps each fragment with the same "user" and "coduser" arguments and appends it,
 * with its title, to two parallel lists. The pager then reads its pages, count and tab titles from
 * those lists by position.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The pages of Configuraciones. Each page gets the arguments "user" and "coduser"; the tabs show
 * the titles given to addFragment.
 */
public class PagerAdaptercC extends FragmentStatePagerAdapter {
    /**
     * Both lists grow together in addFragment, so index i of paginas always pairs with index i of
     * titulos.
     */
    private final ArrayList<Fragment> paginas = new ArrayList<>();
    private final ArrayList<String> titulos = new ArrayList<>();
    private final String user, coduser;

    public PagerAdaptercC(FragmentManager fm, int cantidadTabs, String user, String coduser) {
        super(fm);
        this.user = user;
        this.coduser = coduser;
    }

    /**
     * Call this before the adapter is set on a pager: setArguments fails on a fragment that is
     * already attached, and the page count comes only from these lists.
     */
    public void addFragment(Fragment fragment, String titulo) {
        Bundle args = new Bundle();
        args.putString("user", user);
        args.putString("coduser", coduser);
        fragment.setArguments(args);
        paginas.add(fragment);
        titulos.add(titulo);
    }

    @Override
    public Fragment getItem(int position) {
        return paginas.get(position);
    }

    @Override
    public int getCount() {
        return paginas.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }
}

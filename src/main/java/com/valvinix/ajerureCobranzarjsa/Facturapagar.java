/*
 * Parcelable pair of a sale code and an amount, both kept as strings, so lists of them can travel
 * in Intent extras such as the "listaFac" list read by EnviarCobranzaService. writeToParcel and
 * the Parcel constructor must use the same field order.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.os.Parcel;
import android.os.Parcelable;

public class Facturapagar implements  Parcelable{
    String codventa_cobrar, importe_cobrar;

    /**
     * Reads the fields in the order writeToParcel writes them: code first, then amount.
     */
    protected Facturapagar(Parcel in) {
        codventa_cobrar = in.readString();
        importe_cobrar = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when unparceling, for example in
     * getParcelableArrayListExtra.
     */
    public static final Creator<Facturapagar> CREATOR = new Creator<Facturapagar>() {
        @Override
        public Facturapagar createFromParcel(Parcel in) {
            return new Facturapagar(in);
        }

        @Override
        public Facturapagar[] newArray(int size) {
            return new Facturapagar[size];
        }
    };

    public String getCodventa_cobrar() {
        return codventa_cobrar;
    }

    public void setCodventa_cobrar(String codventa_cobrar) {
        this.codventa_cobrar = codventa_cobrar;
    }

    public String getImporte_cobrar() {
        return importe_cobrar;
    }

    public void setImporte_cobrar(String importe_cobrar) {
        this.importe_cobrar = importe_cobrar;
    }

    public Facturapagar(String codventa_cobrar, String importe_cobrar) {
        this.codventa_cobrar = codventa_cobrar;
        this.importe_cobrar = importe_cobrar;
    }


    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
           parcel.writeString(codventa_cobrar);
           parcel.writeString(importe_cobrar);
    }
}

package com.valvinix.ajerureCobranzarjsa;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the thousands of a whole amount with '.' while the user types, for example "1500000"
 * shows as "1.500.000". Its callers strip '.' and ',' when they read the field back.
 */
public class NumberTextWatcher implements TextWatcher {
    private final EditText campo;
    private boolean cambiando;

    public NumberTextWatcher(EditText campo) {
        this.campo = campo;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText below calls this method again. The flag makes that inner call return at once, so
        // the text is not regrouped in an endless loop.
        if (cambiando) {
            return;
        }
        String digitos = s.toString().replace(".", "").replace(",", "");
        StringBuilder agrupado = new StringBuilder();
        for (int i = 0; i < digitos.length(); i++) {
            // A dot goes before each digit that has a multiple of three digits after it. "1500000"
            // gets dots before indexes 1 and 4, giving "1.500.000".
            if (i > 0 && (digitos.length() - i) % 3 == 0) {
                agrupado.append('.');
            }
            agrupado.append(digitos.charAt(i));
        }
        // The field is rewritten only when grouping changed the text. An unchanged text is left
        // alone, caret included.
        if (!agrupado.toString().equals(s.toString())) {
            cambiando = true;
            campo.setText(agrupado.toString());
            campo.setSelection(agrupado.length());
            cambiando = false;
        }
    }
}

package com.bralador.pqbos.model;

import com.CaldeDex.ModelDoc.LightJDoc;

/** Told when a form closes. */
public interface ModelEventListener {
    void onCloseForm(LightJDoc document);
}

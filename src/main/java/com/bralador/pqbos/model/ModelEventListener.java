package com.bralador.pqbos.model;

import com.CaldeDex.ModelDoc.LightJDoc;

/** Told when a form opens another form, and when a form closes. */
public interface ModelEventListener {
    /** Opens formFile of the project over parentDoc's form, in modelState, with the reference values (var name to value). */
    void onOpenForm(LightJDoc parentDoc, String formFile, String modelState, Object refObjVarInfo);

    void onCloseForm(LightJDoc document);
}

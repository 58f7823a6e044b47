package com.CaldeDex.ModelDoc;

import android.os.Handler;
import android.os.Looper;

import com.CaldeDex.AppComponent.L;

/** Runs the form's logic events one after another on the main looper, in the order they were added. */
public class DocLogicManager {
    private final Handler m_Handler = new Handler(Looper.getMainLooper());

    public void addEvent(final String name, final Runnable event) {
        m_Handler.post(() -> {
            L.d("DocLogicManager: " + name);
            event.run();
        });
    }
}

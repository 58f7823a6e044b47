package com.bralador.pqandroid;

import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqcore.state.StateManager;

/** The app: holds the project's state manager, made at start from project.json. */
public class LauncherApplication extends ContextApplication {
    private StateManager m_StateManager = null;

    public static LauncherApplication getInstance() { return (LauncherApplication) ContextApplication.getInstance(); }

    public StateManager getStateManager() { return m_StateManager; }
    public void setStateManager(StateManager stateManager) { m_StateManager = stateManager; }
}

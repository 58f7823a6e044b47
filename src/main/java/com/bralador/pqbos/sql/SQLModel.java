package com.bralador.pqbos.sql;

import com.bralador.lib.library.FileLib;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqcore.state.StateManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The project's shared SQL model: its data sources, its DB version and the forms' module keys. */
public class SQLModel {
    /** The version of the project's data this app keeps. */
    public static final int DB_VERSION = 1;

    private static SQLModel s_Instance;

    private final StateManager m_StateManager;
    private final EnvironmentInfo m_EnvironmentInfo;
    private String m_ModuleKeys = "";

    public SQLModel(StateManager stateManager, EnvironmentInfo environmentInfo) {
        m_StateManager = stateManager;
        m_EnvironmentInfo = environmentInfo;
    }

    public static SQLModel getInstance() {
        return s_Instance;
    }

    public static void setInstance(SQLModel model) {
        s_Instance = model;
    }

    /**
     * Compares the version kept in the project folder's dbversion.txt with DB_VERSION and writes
     * DB_VERSION there when they differ. Answers true when the version was new (file missing or other).
     */
    public boolean checkDBVersion() throws IOException {
        File file = new File(FileLib.getProjectPath(m_EnvironmentInfo.getProjectName()), "dbversion.txt");
        String kept = file.exists() ? new String(FileLib.getByteArray(file), StandardCharsets.UTF_8).trim() : "";
        if (kept.equals(String.valueOf(DB_VERSION))) return false;
        OutputStream out = FileLib.openOutputStream(file);
        try {
            out.write(String.valueOf(DB_VERSION).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return true;
    }

    public void setModulekeys(String moduleKeys) {
        m_ModuleKeys = moduleKeys;
    }
}

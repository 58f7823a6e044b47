package com.bralador.pqcore.state;

/** The app's state: the project's data sources (project.json's "dataSources", a DB kind each). */
public class StateManager {
    private final DataSourceManager m_DataSourceManager;

    public StateManager(int[] dbKinds) {
        m_DataSourceManager = new DataSourceManager(dbKinds);
    }

    public DataSourceManager getDataSourceManager() {
        return m_DataSourceManager;
    }

    /** The kind of the i-th data source (8 = local DB). */
    public int getDBKind(int index) {
        return m_DataSourceManager.m_DBKinds[index];
    }

    /** The project's data sources. */
    public static class DataSourceManager {
        private final int[] m_DBKinds;

        DataSourceManager(int[] dbKinds) {
            m_DBKinds = dbKinds;
        }

        public int getDBCount() {
            return m_DBKinds.length;
        }
    }
}

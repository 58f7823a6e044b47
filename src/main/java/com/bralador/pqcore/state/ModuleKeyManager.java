package com.bralador.pqcore.state;

/** The module key of the project's forms (the form file's "moduleKey"). */
public class ModuleKeyManager {
    private static String s_ModuleKey = "";

    public static void setModuleKey(String moduleKey) {
        s_ModuleKey = moduleKey;
    }

    public static String getModuleKey() {
        return s_ModuleKey;
    }
}

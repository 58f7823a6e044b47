package com.bralador.pqandroid.environment;

import java.util.Locale;

/**
 * The locale the app runs in.
 */
public class LocaleManager
{
    private static LocaleManager s_Instance = null;

    public static LocaleManager getInstance()
    {
        if (s_Instance == null)
            s_Instance = new LocaleManager();

        return s_Instance;
    }

    /** Whether the device's language is Japanese. */
    public boolean isJapaness()
    {
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}

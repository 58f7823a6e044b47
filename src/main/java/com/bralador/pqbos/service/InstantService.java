package com.bralador.pqbos.service;

/** The instant (quick) search of the open form: its title and the search key it runs with. */
public class InstantService {
    private static String s_QueryTitle = "";
    private static String s_QueryKey = "";

    /** Called when a form opens, with the form's title and its search key. */
    public static void setInstanceQueryInfo(String title, String key) {
        s_QueryTitle = title;
        s_QueryKey = key;
    }
}

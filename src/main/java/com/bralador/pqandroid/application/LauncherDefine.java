package com.bralador.pqandroid.application;

/**
 * Constants of the launcher build.
 */
public class LauncherDefine
{
    /** The product code the licence file gets when it holds none (longer than two characters, so the
     *  licence server is told of the app's push token). */
    public static final String PRODUCT_CODE = "PQANDROID";
}

package com.bralador.pqandroid.license.platformlicense.enumfield;

/**
 * The fields of the application that are sent to the licence server.
 */
public enum ApplicationField
{
    PHONE_NUMBER,
    PUSH_TOKEN,
    SERIAL_NUMBER,
    PRODUCT_CODE
}

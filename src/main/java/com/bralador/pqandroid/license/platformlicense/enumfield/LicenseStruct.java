package com.bralador.pqandroid.license.platformlicense.enumfield;

/**
 * The fields of the app's licence, as the licence server issues them.
 */
public enum LicenseStruct
{
    CYCTIME,
    PRODUCT,
    PHONE_NUMBER,
    SERIAL_NUMBER
}

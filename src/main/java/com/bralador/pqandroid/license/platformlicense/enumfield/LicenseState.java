package com.bralador.pqandroid.license.platformlicense.enumfield;

/**
 * The outcome of a licence exchange with the licence server.
 */
public enum LicenseState
{
    FAILED
}

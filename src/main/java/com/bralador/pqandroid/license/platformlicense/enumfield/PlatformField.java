package com.bralador.pqandroid.license.platformlicense.enumfield;

/**
 * The fields of the device platform known to the licence server.
 */
public enum PlatformField
{
    PHONE_NUMBER,
    PUSH_TOKEN
}

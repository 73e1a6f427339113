package com.belrevo.lptools;

/**
 * Step1 declares a field of this type and calls nothing on it.
 */
public class WifiConnector {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.belrevo.lptools;

public class IPUtils {
}

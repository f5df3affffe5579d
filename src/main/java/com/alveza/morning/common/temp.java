/*
 * Declares an empty class with no fields or methods.
 */
package com.alveza.morning.common;

public class temp {
}

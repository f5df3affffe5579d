/*
 * Declares an empty class with no fields or methods.
 */
package com.alveza.morning.controller.bean;

public class DeleteContent {

}

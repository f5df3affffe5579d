/*
 * Standalone holder with no DataEvent base; it carries only a list of Contact objects.
 */
package com.alveza.morning.controller.event;

import com.alveza.morning.controller.bean.Contact;

import java.util.List;

public class ContactsEvent {
	public List<Contact> contacts;
}

/*
 * Wraps the list so Gson writes and reads it under a contacts key.
 */
package com.pelrono.phoneclone.model;

import java.util.List;

public class ContactWrapper {
    public List<Contact> contacts;

    public ContactWrapper(List<Contact> contacts) {
        this.contacts = contacts;
    }
}

/*
 * Holds one contact's name and phone number, set at construction and only read afterwards.
 */
package com.pelrono.phoneclone.model;

public class Contact {
    private String name;
    private String phone;

    public Contact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}

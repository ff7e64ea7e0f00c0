/*
 * Gson target for the download reply; data holds the returned contacts.
 */
package com.pelrono.phoneclone.model;

public class ContactResponse {
    public String status;
    public String message;
    public ContactWrapper data;
}

/*
 * Gson target for plain server replies: a status and a message.
 */
package com.pelrono.phoneclone.model;

public class ApiResponse {
    public String status;
    public String message;
}

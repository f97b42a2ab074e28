/*
 * Carries five text fields for one message with plain getters and setters; nothing is validated or
 * defaulted, so each value is null until set.
 */
package com.obbedor.onlineshop.model;

/**
 * One chat message, with the product attached to it if any.
 */
public class ChatItem {
    private String message, time_sent, sender, namabarang, idbarang;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The accessor name is TimeSent while the field is time_sent; the same holds for NamaBarang
     * and IdBarang below.
     */
    public String getTimeSent() {
        return time_sent;
    }

    public void setTimeSent(String time_sent) {
        this.time_sent = time_sent;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getNamaBarang() {
        return namabarang;
    }

    public void setNamaBarang(String namabarang) {
        this.namabarang = namabarang;
    }

    public String getIdBarang() {
        return idbarang;
    }

    public void setIdBarang(String idbarang) {
        this.idbarang = idbarang;
    }
}

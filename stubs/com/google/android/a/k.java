// Stand-in for the billing helper's result: a response code and its message.
package com.google.android.a;

public class k {

    private final int response;
    private final String message;

    k(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean b() {
        return response == d.RESULT_OK;
    }

    public boolean c() {
        return !b();
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}

/*
 * Holds the Client that Client.refresh hands to its fragment iteration task.
 */
package com.apptimize;

class ClientHelper {
    final Client client;

    ClientHelper(Client client) {
        this.client = client;
    }
}

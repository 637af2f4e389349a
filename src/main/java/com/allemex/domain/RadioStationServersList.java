package com.allemex.domain;

import java.util.Vector;

/**
 * The stream URLs of a provisioned station, in the order the provisioning document gives them.
 */
public class RadioStationServersList {
    /**
     * An empty vector, not null, when the provisioning document names no server.
     */
    private Vector<String> mServers;

    public Vector<String> getServers() {
        return mServers;
    }
    public void setServers(Vector<String> servers) {
        this.mServers = servers;
    }
}

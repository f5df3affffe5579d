// Stand-in for LeanCloud AVInstallation: a locally generated id, stable for the life of the process.
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation {

    private static final AVInstallation CURRENT = new AVInstallation();

    private final String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);

    private AVInstallation() {
    }

    public static AVInstallation getCurrentInstallation() {
        return CURRENT;
    }

    public String getObjectId() {
        return objectId;
    }
}

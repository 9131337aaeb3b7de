/*
 * A project's new code and name; the no-argument constructor leaves both null so they can be
 * filled field by field.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class LiveProject implements Serializable {
    public String newCode;
    public String projName;

    public LiveProject() {
    }

    public LiveProject(String newCode, String projName) {
        this.newCode = newCode;
        this.projName = projName;
    }
}

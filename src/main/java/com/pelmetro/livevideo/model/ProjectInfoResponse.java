/*
 * Holds the project name nested in a projinfo object; projinfo stays null when it is not set.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;

/** Answer of fangService.jsp newhouse_getProjInfo. */
public class ProjectInfoResponse implements Serializable {
    public ProjInfo projinfo;

    public static class ProjInfo implements Serializable {
        public String projname;
    }
}

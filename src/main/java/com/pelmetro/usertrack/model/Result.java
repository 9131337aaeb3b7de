package com.pelmetro.usertrack.model;

/**
 * Reply of the tongjiPageOptInfo endpoint; result "1" means the data was taken.
 */
public class Result {
    private String result;

    public String getResult() {
        return result;
    }
}

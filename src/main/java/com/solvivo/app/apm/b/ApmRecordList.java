package com.solvivo.app.apm.b;

import com.solvivo.app.apm.model.ApmRecord;

import java.util.ArrayList;

/**
 * The upload wrapper of ApmRecordUtils.toJson: {"item":[...]}.
 */
public class ApmRecordList {
    public ArrayList<ApmRecord> item;
}

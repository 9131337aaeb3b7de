/*
 * Wraps a single ResultInfo under the field named result.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

public class ResultWrapper implements Serializable
{
    public ResultInfo result;
}

/*
 * A stored phrase with a numeric id, its text, an rv stamp and an integer deletion flag.
 */
package com.im.core.entity;

import java.io.Serializable;

public class IMPhraseEntity implements Serializable {


    private static final long serialVersionUID = -292295519124271291L;

    public long id;

    public String phrase;

    public long rv;

    public int isDelete;


}

/*
 * Serializable holder for the log-upload response's code and message.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 日志上传结果
 */
public class SubmitLogResultInfo implements Serializable {
    public int ret_code;
    public String msg;
}

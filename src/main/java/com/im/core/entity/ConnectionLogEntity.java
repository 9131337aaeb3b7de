/*
 * Serializable log record of one connection attempt. The TYPE_ codes mark it as dispatch or
 * WebSocket, and the RESULT_ codes mark it failed or succeeded.
 */
package com.im.core.entity;

import com.im.core.common.ChatInit;

import java.io.Serializable;

public class ConnectionLogEntity implements Serializable {

	private static final long serialVersionUID = 5184561125080334158L;

	public static final int TYPE_DESPATCH = 1;

	public static final int TYPE_WEBSOCKET = 2;

	public static final int RESULT_FAILED = -1;

	public static final int RESULT_SUCCEED = 1;

	public int id;

	public String batchId;

	public String username;

	public String timestamp;

	public String remark;

	public int type;

	public int result;

	public String os = "Android";

	public String network;

	/**
	 * 错误日志
	 * 
	 * @param batchId
	 * @param remark
	 */
	public ConnectionLogEntity(String batchId, String remark) {
		// Reads the chat user name from ChatInit when the record is built, so it keeps the user
		// who was current at that moment.
		this.username = ChatInit.getImusername();
		this.batchId = batchId;
		this.remark = remark;
	}

	public ConnectionLogEntity() {

	}

}

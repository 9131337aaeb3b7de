/*
 * Serializable record of one question and its answer, with the question's type and id kept as
 * strings.
 */
package com.im.kernel.entity;

public class AssistantCardContent implements java.io.Serializable{
	private static final long serialVersionUID = 5099687069636228332L;
	public String question;
	public String answer;
	public String questionType;
	public String questionId;
	
	
}

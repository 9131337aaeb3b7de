/*
 * Parameters for saving an assistant question and its answers. The AssistantCardContent
 * constructor copies the question fields and starts answers with that content's single answer.
 * operate and paramUUID are left for the caller to set.
 */
package com.im.kernel.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 保存Assistant参数
 *
 */

public class SaveAssistantQAParam implements Serializable {

    private static final long serialVersionUID = -6723774658575805336L;
    public int operate; //操作类型
    public String question;
    public String paramUUID;
    public String questionId;
    public String questionType;
    public ArrayList<String> answers;

    public SaveAssistantQAParam(AssistantCardContent content) {
        this.question = content.question;
        this.questionId = content.questionId;
        this.questionType = content.questionType;
        this.answers = new ArrayList<String>();
        answers.add(content.answer);
    }

    public SaveAssistantQAParam(){

    }

}

/*
 * Implements IQAModel by passing storage to the shared QADbManager and sending questions as JSON
 * over the chat socket. sendQuestion(qatype, content, key) builds an outgoing bean from ChatInit's
 * user data, sends it and returns it without storing it. saveQADataBean stores a bean. Delivery
 * and resolution states are then updated by msgkey as integer columns.
 */
package com.im.kernel.module.qamodule.model;

import android.content.Context;
import android.text.TextUtils;

import com.im.core.common.ChatInit;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.module.qamodule.bean.QADataBean;
import com.im.kernel.module.qamodule.utils.QAJsonUtils;
import com.im.kernel.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QAModel implements IQAModel {
    private Context context;
    private QADbManager dbManager;
    private String form;
    private String command = "qachat";

    public QAModel(Context context, String form) {
        this.context = context;
        this.form = form;
        // The manager is a singleton, so this form matters only if no manager exists yet.
        this.dbManager = QADbManager.getInstance(context.getApplicationContext(), form);
    }

    @Override
    public List<QADataBean> loadInitDataFromDb() {
        List<QADataBean> oldMessages = dbManager.getAllQAMessageFromDB();
        return oldMessages;
    }

    @Override
    public void setAllReaded() {
        dbManager.setAllReaded();
    }

    @Override
    public List<QADataBean> loadInitDataFromDbByPageDesc(int pageSize, int pageIndex) {

        List<QADataBean> oldMessages = dbManager.loadInitDataFromDbByPageDesc(pageSize, pageIndex);
        return oldMessages;
    }

    @Override
    public QADataBean sendQuestion(String qatype, String questionContent, String messageKey) {
        try {
            QADataBean qaData = new QADataBean();
            qaData.setClienttype("phone");
            qaData.setType(ChatInit.getUserType());
            qaData.setFrom(ChatInit.getImusername());
            qaData.setCommand(command);
            qaData.setNickname(ChatInit.getUserInfo().agentname); //设置昵称
            qaData.setMessage(questionContent); //设置消息内容
            qaData.setMessagekey(UUID.randomUUID().toString()); //设置消息键
            qaData.setMessagetime(Tools.getDate()); //设置消息时间
            qaData.setQatype(qatype); //设置提问类型
            qaData.setId(messageKey);
            qaData.timestmp = System.currentTimeMillis();
            sendQuestion(qaData);

            return qaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void sendQuestion(QADataBean questionBean) {
        // Sends the JSON form of the bean over the socket and does not check whether the send
        // succeeded.
        ChatManager.getInstance().sendSocketMessage(QAJsonUtils.Bean2Json(questionBean));
    }

    @Override
    public void saveQADataBean(QADataBean qaDataBean) {
        if (qaDataBean == null) {
            return;
        }
        if (TextUtils.isEmpty(qaDataBean.user_key)) {
            // An empty user_key falls back to the command, for example "qachat", so the
            // conversation column is still filled.
            qaDataBean.user_key = qaDataBean.getCommand();
        }
        dbManager.insertQAData(qaDataBean);

    }

    @Override
    public QADataBean getQAMessage(String msgkey) {
        return dbManager.getQAMessage(msgkey);
    }

    @Override
    public void sendQAMessageSuccess(String msgkey) {
        Map<String, Integer> intKvs = new HashMap<>(2);
        // isdeliver is 1 for sent and -1 for failed; the table also uses 0 for sending.
        intKvs.put("isdeliver", 1);
        dbManager.updateQAMessageByMsgkey(msgkey, null, intKvs);
    }

    @Override
    public void sendQAMessageFaild(String msgkey) {
        Map<String, Integer> intKvs = new HashMap<>(2);
        intKvs.put("isdeliver", -1);
        dbManager.updateQAMessageByMsgkey(msgkey, null, intKvs);
    }

    @Override
    public void resolveQAQuestion(String msgkey) {
        Map<String, Integer> intKvs = new HashMap<>(2);
        // status is 1 for resolved and -1 for unresolved.
        intKvs.put("status", 1);
        dbManager.updateQAMessageByMsgkey(msgkey, null, intKvs);
    }

    @Override
    public void unresolveQAQuestion(String msgkey) {
        Map<String, Integer> intKvs = new HashMap<>(2);
        intKvs.put("status", -1);
        dbManager.updateQAMessageByMsgkey(msgkey, null, intKvs);
    }

    @Override
    public QADataBean getLastQAMessage() {
        return dbManager.getLastQAMessage();
    }

    @Override
    public void close() {
        // Closes the shared database for every user of the singleton; the manager's next call
        // reopens it.
        dbManager.close();
    }


}

/*
 * Routes incoming socket messages either to registered observers or, when there are none, to the
 * Q&A model. With observers present, each message is passed on after setChanged. Without them, a
 * "messageinfo"-prefixed receipt marks a Q&A message as sent, but only if its key was registered
 * earlier through registMsgkeyForSocketMsg. Any other JSON whose command is "qachat" is saved as a
 * received answer. The context and user name the model needs are captured once, at construction.
 */
package com.im.kernel.module;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.im.core.common.ChatInit;
import com.im.core.entity.ReceiptInfo;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.module.qamodule.bean.QADataBean;
import com.im.kernel.module.qamodule.model.IQAModel;
import com.im.kernel.module.qamodule.model.QAModel;
import com.im.kernel.module.qamodule.utils.QAJsonUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;

import org.json.JSONObject;

/**
 * 拓展消息处理类
 */

public class SocketMsgObservable extends Observable {

    private String form;
    /**
     * Keys waiting for a delivery receipt; each one is consumed by its first matching receipt.
     * Every access is synchronized on the set itself.
     */
    private final HashSet<String> msgkeySet = new HashSet<>();

    private Context context;
    /**
     * Reads the application context and the current IM user name once. The singleton is built on
     * first access to SocketMsgObervableManager, so ChatManager and ChatInit must be ready before
     * then.
     */
    SocketMsgObservable(){
        if(context==null)context= ChatManager.getInstance().getImInterfaces().getApplication();
        if(form==null)form= ChatInit.getImusername();
    }
    @Override
    public void notifyObservers() {
        // Unlike the one-argument form, this always marks the change and notifies, even when there
        // are no observers.
        setChanged();
        super.notifyObservers();
    }

    @Override
    public void notifyObservers(Object data) {
        if(countObservers()>0){
            setChanged();
            super.notifyObservers(data);
        }else{
            // Without observers the payload must be a String; any other type fails the cast.
            String msg = (String)data;
            if(msg.startsWith("messageinfo")){
                // Skips the 11-character prefix plus one separator character, so the JSON starts
                // at index 12.
                String jsonstr = msg.substring("messageinfo".length()+1);
                final ReceiptInfo receiptinfo = JSON.parseObject(jsonstr,ReceiptInfo.class);
                String msgkey = receiptinfo.messagekey;
                //检测是否需要处理
                boolean found = false;
                synchronized (msgkeySet){
                final Iterator<String> iterator = msgkeySet.iterator();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    if(key.equals(msgkey)){
                        //发现需要特殊处理的数据
                        iterator.remove();
                        found = true;
                        break;
                    }
                }
                }
                // The model call runs after the lock is released, so the set is not held during
                // model work.
                if(found)handleNoObseverMsgKey(msgkey);
            }else{
                handleNoObseverMessage(msg);
            }
        }
    }

    /**
     * 处理没有被监听者 ,通过消息messageKey处理下一步，也表示消息发送成功
     * @param messageKey
     */
    private void  handleNoObseverMsgKey(String messageKey){
        //检测是否为qachat消息key
        handleQANoObserverMsgkey( messageKey);

    }

    /**
     * 处理没有被监听者的消息
     * @param msg 发过来的信息message
     */
    private void handleNoObseverMessage(String msg){

        // Non-JSON text, or JSON with no command field, throws and is dropped silently.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String command = jsonObject.getString("command");
            if("qachat".equals(command)){
                //如果是qachat聊天
                handleQANoObserverMsg( msg);
            }
        }
        catch (Exception e){
        }
    }
    /**
     * QA模块通过messageKey处理下一步，也表示消息发送成功
     * @param msgkey
     */
    private void handleQANoObserverMsgkey(String msgkey){
        IQAModel model = null;
        try {
            // A fresh model is made for each call and closed in finally, even when
            // sendQAMessageSuccess throws.
            model = new QAModel( context,  form);
            model.sendQAMessageSuccess(msgkey);

        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if(model!=null)model.close();
        }

    }
    /**
     * QA模块处理消息
     * @param msg
     */
    private void handleQANoObserverMsg(String msg){
        IQAModel qaModel = new QAModel(  context,form);
        try {
            QADataBean bean = QAJsonUtils.json2Bean(msg);
            // Stored as an incoming system answer (direction 1, the left-side layout in
            // QAViewHolder), unread, with its command as user_key.
            bean.msgDirection= 1;
            bean.user_key = bean.getCommand();
            bean.readstate = 0;
            qaModel.saveQADataBean(bean);

        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            qaModel.close();
        }
    }

    /**
     * 注册需要处理特殊数据的messagekey
     * @param key
     */
    public void registMsgkeyForSocketMsg(String key){
        synchronized (msgkeySet){
            msgkeySet.add(key);
        }
    }

}

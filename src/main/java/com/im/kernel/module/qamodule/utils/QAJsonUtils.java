/*
 * Converts Q&A chat messages between JSON strings and QADataBean objects, maps a bean onto the
 * IMChat record, and converts between "yyyy-MM-dd HH:mm:ss" text and millisecond timestamps.
 * json2Bean and Bean2Json mirror each other on most keys, and the sender uses the key "form" in
 * both directions. Parsing failures are printed and swallowed rather than thrown, so callers get a
 * partly filled bean or null instead of an exception.
 */
package com.im.kernel.module.qamodule.utils;

import android.text.TextUtils;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.module.qamodule.bean.QADataBean;
import com.im.kernel.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QAJsonUtils {
    /**
     * Fields are read in order, and a missing required key (command, form, clienttype, type,
     * message, qatype) throws to the outer catch, leaving every later field unset; for example,
     * without "clienttype" only command, messagekey, from and sendto are filled. Unparseable input
     * returns an empty bean, never null.
     */
    public static QADataBean json2Bean(String string) {
        QADataBean dataBean = new QADataBean();
        try {
            JSONObject jsonObject = new JSONObject(string);
            //全局属性
            dataBean.setCommand(jsonObject.getString("command"));//处理指令
            // messagekey, sendto and nickname are optional: a missing key is only logged and
            // parsing continues.
            try {
                dataBean.setMessagekey(jsonObject.getString("messagekey"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataBean.setFrom(jsonObject.getString("form"));
            try {
                dataBean.setSendto(jsonObject.getString("sendto"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataBean.setClienttype(jsonObject.getString("clienttype"));
            dataBean.setType(jsonObject.getString("type"));
            try {
                dataBean.setNickname(jsonObject.getString("nickname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataBean.setMessage(jsonObject.getString("message"));
            try {
                dataBean.setMessagetime(jsonObject.getString("messagetime"));
            } catch (JSONException e) {
                //服务器端无时间，直接设置当前时间：
                dataBean.setMessagetime(Tools.getDate());
            }
            // qatype is read before the list, so a message without qatype never gets its list
            // parsed.
            dataBean.setQatype(jsonObject.getString("qatype"));
            //列表
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                // An empty or absent array leaves the bean's list unset rather than setting an
                // empty list.
                if (jsonArray.length() > 0) {
                    ArrayList<QADataBean.ListBean> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is parsed on its own, so an entry missing id, content or type
                        // is dropped while the rest are kept.
                        try {
                            JSONObject listJsonObject = jsonArray.getJSONObject(i);
                            QADataBean.ListBean listBean = new QADataBean.ListBean();
                            listBean.setId(listJsonObject.getString("id"));
                            listBean.setContent(listJsonObject.getString("content"));
                            listBean.setType(listJsonObject.getString("type"));
                            list.add(listBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    dataBean.setList(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataBean;
    }

    /**
     * Returns null for a null bean or if a put fails. Getters that return null leave their key
     * out, because JSONObject.put with a null value removes the mapping.
     */
    public static String Bean2Json(QADataBean dataBean) {
        if (dataBean == null) return null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("command", dataBean.getCommand());
            jsonObject.put("messagekey", dataBean.getMessagekey());
            jsonObject.put("form", dataBean.getFrom());
            jsonObject.put("clienttype", dataBean.getClienttype());
            jsonObject.put("type", dataBean.getType());
            jsonObject.put("nickname", dataBean.getNickname());
            String message = dataBean.getMessage();
            // message, qatype and id are written only when non-empty, so an empty string is
            // omitted rather than sent as "".
            if (!TextUtils.isEmpty(message)) {
                jsonObject.put("message", message);
            }
            String qatype = dataBean.getQatype();
            if (!TextUtils.isEmpty(qatype)) {
                jsonObject.put("qatype", qatype);
            }
            String id = dataBean.getId();
            if (!TextUtils.isEmpty(id)) {
                jsonObject.put("id", id);
            }
            String messagetime = dataBean.getMessagetime();
            // A null or empty time is replaced with the current time from Tools.getDate(), so the
            // output always carries messagetime.
            if (IMStringUtils.isNullOrEmpty(messagetime)) {
                jsonObject.put("messagetime", Tools.getDate());
            } else {
                jsonObject.put("messagetime", messagetime);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * date time 转换为 时间戳
     */
    public static String dateToStamp(String s) {
        String res = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
            long ts = date.getTime();
            res = String.valueOf(ts);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 时间戳转换为时间：
     */
    public static String stampToDate(String s) {
        String res = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Long lt = new Long(s);
            res = simpleDateFormat.format(new Date(lt));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The display nickname is fixed to the Q&A label, and the bean's sendto fills both sendto and
     * tousername. The local user comes from ChatInit, and each chat starts with state "0" and zero
     * unread.
     */
    public static IMChat QADataBean2ZxChat(QADataBean dataBean){
        IMChat zxChat = new IMChat();
        zxChat.message = dataBean.getMessage();
        zxChat.user_key = dataBean.user_key;
        zxChat.nickname = "在线Q&A";
        zxChat.command = dataBean.getCommand();
        zxChat.form = dataBean.getFrom();
        zxChat.sendto = dataBean.getSendto();
        zxChat.isComMsg = dataBean.msgDirection;
        zxChat.messagekey = dataBean.getMessagekey();
        zxChat.messagetime = dataBean.getMessagetime();
        zxChat.tousername = dataBean.getSendto();
        zxChat.username = ChatInit.getImusername();
        zxChat.state = "0";
        zxChat.newcount = 0;
        return zxChat;
    }
}

/*
 * Drives the question-and-answer chat screen: it loads history pages and sends questions through
 * the model, and posts screen updates to a Handler so that worker threads and the socket observer
 * never call the activity directly. Sent questions wait in a shared queue guarded by its own lock.
 * A background checker polls that queue every half second and fails any question that has no
 * receipt within ten seconds. Socket receipts mark queued questions delivered, and incoming qachat
 * replies are shown and saved. removeObserver must be called to stop the checker and detach from
 * the socket feed.
 */
package com.im.kernel.module.qamodule.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.im.core.common.ChatInit;
import com.im.core.entity.ReceiptInfo;
import com.im.core.manager.request.ChatHttp;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.module.SocketMsgObervableManager;
import com.im.kernel.module.qamodule.bean.QADataBean;
import com.im.kernel.module.qamodule.model.IQAModel;
import com.im.kernel.module.qamodule.model.QAModel;
import com.im.kernel.module.qamodule.utils.QAJsonUtils;
import com.im.kernel.module.qamodule.view.QAActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class QAPresenterImpl implements IQAPresenter {

    private QAActivity activity;
    public static final String TAG = "QAPresenterImpl";

    private IQAModel model;
    /**
     * Page size for history loads; pageIndex counts pages already requested, is shared by start
     * and refreshListView, and is changed on their worker threads.
     */
    private int capacity = 20;
    private int pageIndex = 0;

    private QAHandler handler ;


    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so every
     * message below reaches the activity on that thread. The activity is read from the weak
     * reference once, at construction, and handleMessage does nothing if it was already gone then.
     */
    static class QAHandler extends Handler {
        QAActivity ui;
        static final int showData = 1;//显示问题
        static final int showDatas = 2;//显示历史记录
        static final int sendFaild = 3;//发送消息失败
        static final int setTitle = 4;//设置标题
        static final int setEditKeyword = 5;//设置添加关键字
        static final int stopRefresh = 6;//停止刷新
        static final int showPreData = 7;//显示加载更多

        private QAHandler(WeakReference<QAActivity> weakReference){
            ui = weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if(ui == null) return;
            switch (msg.what){
                case showData:
                    ui.showData((QADataBean)msg.obj);
                    break;
                case showDatas:
                    // A payload that is not a List is ignored rather than cast.
                    if(msg.obj instanceof List){
                        List list = (List)msg.obj;
                        ui.showData(list);
                    }
                    break;
                case sendFaild:
                    ui.sendFaild((String) msg.obj);
                    break;
                case setTitle:
                    ui.setTitle((String) msg.obj);
                    break;
                case setEditKeyword:
                    // sendQuestion always posts null here, which clears the keyword box.
                    if(msg.obj == null){
                        ui.setEditKeyword(null);
                    }else {
                        ui.setEditKeyword((String) msg.obj);
                    }
                    break;
                case stopRefresh:
                    ui.stopRefresh();
                    break;
                case showPreData:
                    if(msg.obj instanceof List){
                        List list = (List)msg.obj;
                        ui.showPreData(list);
                    }
                    break;
            }
        }
    }

    /**
     * Must run on a thread with a Looper because the QAHandler is created here. Field initializers
     * such as msgDeque and observer run before this body even though they are declared below it,
     * so the observer registered here and the queue read by the checker thread already exist.
     */
    public QAPresenterImpl(QAActivity activity) {
        this.activity = activity;
        String userid = ChatInit.getImusername();
        //创建Model
        model = new QAModel(activity, userid);
        //开始观察Socket接收的消息（获取Observable将此Observer 添加进去，）
        handler = new QAHandler(new WeakReference<QAActivity>(activity));
        SocketMsgObervableManager.getInstance().getObservable().addObserver(observer);
        // Each half-second tick takes one bean from the head of the queue. A delivered bean is
        // dropped, an undelivered one sent more than 10000 ms ago is failed, and any other goes
        // back to the tail. With three pending questions, each is looked at about every 1.5 s, and
        // a question sent at time T fails on the first tick after T+10000 that reaches it.
        sendCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(!quit){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // suspend makes a tick skip its work while another thread holds the queue for
                    // a change.
                    if(suspend) continue;
                    synchronized (msgDeque) {
                    QADataBean msgBean = msgDeque.poll();
                    if(msgBean != null){
                        //未送达状态
                        if(msgBean.isDeliver != 1) {
                            //发送超过设定超时的时间
                            if((System.currentTimeMillis() - msgBean.timestmp) > 10000){
                                sendFaild(msgBean.getMessagekey());
                            }else{
                                msgDeque.offer(msgBean);
                            }
                        }
                    }
                    }
                }
                // After quit, each question still queued is marked failed in the model and its key
                // is passed to the observable's registMsgkeyForSocketMsg; unlike sendFaild,
                // nothing is posted to the screen.
                QADataBean msgBean ;
                while((msgBean = msgDeque.poll()) != null){
                    IMUtilsLog.e("TAG", "QACheck线程结束时未收到消息："+msgBean.getMessage()+",msgkey="+msgBean.getMessagekey() +" 的回执，标记为发送失败");
                    String msgkey = msgBean.getMessagekey();
                    model.sendQAMessageFaild(msgkey);
                    SocketMsgObervableManager.getInstance().getObservable().registMsgkeyForSocketMsg(msgkey);
                }
                IMUtilsLog.e("TAG", "the Thread which check QAMessage send status is quit!");

            }
        });
        sendCheckThread.start();
    }

    /**
     * Written by other threads and read by the checker thread, hence volatile; quit is set only by
     * removeObserver.
     */
    volatile private boolean quit;
    volatile private boolean suspend;
    /**
     * Sent questions awaiting a receipt; each access in this class locks on this list.
     */
    private final LinkedList<QADataBean> msgDeque = new LinkedList<>();
    private Thread sendCheckThread;//线程来判断消息是否发送成功

    @Override
    public void start() {
        // On a worker thread, loads the newest page (page 0 on the first call, after which
        // pageIndex is 1), marks all as read, sets the title, shows the page, then sends the start
        // question.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化数据需要判断是否需要初始化？？？？？
                List<QADataBean> datas = model.loadInitDataFromDbByPageDesc(capacity, pageIndex++);
                model.setAllReaded();
                Message msg = handler.obtainMessage(QAHandler.setTitle);
                msg.obj = "智能客服";
                handler.sendMessage(msg);
                Message msg2 = handler.obtainMessage(QAHandler.showDatas);
                msg2.obj = datas;
                handler.sendMessage(msg2);
                sendQuestion("start", null, null);
            }
        }).start();
    }

    @Override
    public QADataBean sendQuestion(String qaType, String content, String id) {
        boolean isShowData = true;
        //发送
        final QADataBean bean = model.sendQuestion(qaType, content, id);
        //非第一次发问缓存未发送成功的消息
        if("start".equals(bean.getQatype())){
            isShowData = false;
        }else{
            synchronized (msgDeque) {
                try {
                    suspend = true;
                    msgDeque.offer(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    suspend = false;
                }
            }
        }
        //显示在列表
        if(isShowData) {
            Message msg = handler.obtainMessage(QAHandler.showData);
            msg.obj = bean;
            handler.sendMessage(msg);
        }
        Message msg1 = handler.obtainMessage(QAHandler.setEditKeyword);
        msg1.obj = null;
        handler.sendMessage(msg1);
        //存储到数据库
        if(isShowData)
        new Thread(new Runnable() {
            @Override
            public void run() {
                model.saveQADataBean(bean);
            }
        }).start();
        return bean;
    }

    //重发问题，put到待发送队列
    @Override
    public void resendQuestion(QADataBean questionBean){
        questionBean.isDeliver = 0;
        questionBean.timestmp = System.currentTimeMillis();
        synchronized (msgDeque) {
            try {
                suspend = true;
                msgDeque.offer(questionBean);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                suspend = false;
            }
        }
        model.sendQuestion(questionBean);
    }

    @Override
    public WeakReference<QAActivity> getWeakActivity(){
        return new WeakReference<QAActivity>(activity);
    }

    @Override
    public void jumpToQestionFeedbackActivty(Context context){
        if(context != null)
            ChatManager.getInstance().getImuiInterfaces().jumpFeedbackActivity(context);
    }

    /**
     * Setting quit makes the checker thread leave its loop within about half a second and then run
     * its drain of the queue.
     */
    @Override
    public void removeObserver() {
        suspend = false;
        quit = true;
        SocketMsgObervableManager.getInstance().getObservable().deleteObserver(observer);
        model.close();
        IMUtilsLog.e(TAG, "QAActivity and Presenter is quit!");
    }

    @Override
    public void refreshListView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //加载数据
                List<QADataBean> datas = model.loadInitDataFromDbByPageDesc(capacity, pageIndex++);
                if(datas.size() == 0){
                    pageIndex--;
                }
                //停止加载
                Message msg3 = handler.obtainMessage(QAHandler.stopRefresh);
                handler.sendMessage(msg3);
                //显示
                Message msg1 = handler.obtainMessage(QAHandler.showPreData);
                msg1.obj = datas;
                handler.sendMessage(msg1);
            }
        }).start();
    }

    @Override
    public void sendSuccess(String msgkey) {
        //消息转为发送成功状态
        model.sendQAMessageSuccess(msgkey);
        //线程来判断消息状态
        synchronized (msgDeque) {
            suspend = true;
            try {
                for (QADataBean msg:msgDeque){
                    if(msgkey.equals(msg.getMessagekey())){
                        msg.isDeliver = 1;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                suspend = false;
            }
        }
    }

    @Override
    public void sendFaild(String msgkey) {
        //状态转为发送失败的状态
        model.sendQAMessageFaild(msgkey);
        Message msg = handler.obtainMessage(QAHandler.sendFaild);
        msg.obj = msgkey;
        handler.sendMessage(msg);
    }

    @Override
    public void onFinish() {
        model.setAllReaded();
    }

    @Override
    public void onQestionItemClick(View v, QADataBean.ListBean bean) {
        sendQuestion(bean.getType(), bean.getContent(), bean.getId());
    }

    @Override
    public void onSolveBtnClick(final View view, String qaType, String id) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Object obj = view.getTag();
                    if(obj instanceof QADataBean){
                        QADataBean bean = (QADataBean)obj;
                        //本地已解决
                        model.resolveQAQuestion(bean.getMessagekey());

                        //网络发送已解决
                        String sign = "action="+"1"+"command=qa_confirm"+
                                "id="+bean.getId()+ChatInit.publickey+"SIGN_KEY_PLACEHOLDER";
                        sign = IMStringUtils.getMD5Str(sign);
                        HashMap<String,String> params = new HashMap<>();
                        params.put("command", "qa_confirm");
                        params.put("sign", sign);
                        params.put("im_username", ChatInit.getImusername());
                        params.put("id", bean.getId());
                        params.put("action", "1");

                        try {
                            String json = ChatHttp.doGet(params, "/ClientInterface");

                            IMUtilsLog.e("json:已解决：",json);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
    }

    @Override
    public void onUnsolvedBtnClick(final View view, String qaType, String id){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Object obj = view.getTag();
                    if(obj instanceof QADataBean){
                        QADataBean bean = (QADataBean)obj;
                        //本地未解决
                        model.unresolveQAQuestion(bean.getMessagekey());
                        //发送未解决
                        String sign = "action="+"0"+"command=qa_confirm"+
                                "id="+bean.getId()+ChatInit.publickey+"SIGN_KEY_PLACEHOLDER";
                        sign = IMStringUtils.getMD5Str(sign);
                        HashMap<String,String> params = new HashMap<>();
                        params.put("command", "qa_confirm");
                        params.put("sign", sign);
                        params.put("im_username", ChatInit.getImusername());
                        params.put("id", bean.getId());
                        params.put("action", "0");

                        try {
                            String json = ChatHttp.doGet(params, "/ClientInterface");

                            IMUtilsLog.e("json:未解决：",json);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
    }

    @Override
    public void onFeedbackBtnClick(View view) {
        jumpToQestionFeedbackActivty(view.getContext());
    }

    /**
     * 观察SocketMsgObervableManager获取到从Socket收到的消息更新UI
     */
    private Observer observer = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            String message = (String)data;
            //发送成功回执
            if(message.startsWith("messageinfo")){
                String messagekey = JSON.parseObject(message.substring("messageinfo".length() + 1),
                        ReceiptInfo.class).messagekey;
                //发送成功
                sendSuccess(messagekey);
            }
            else{
                try {
                    // Any other message is parsed as JSON and only the qachat command is handled.
                    // Malformed JSON, or a missing command key, throws JSONException, which is
                    // printed, and the message is dropped.
                    JSONObject json = new JSONObject(message);
                    String command = json.getString("command");
                    if("qachat".equals(command)){
                        QADataBean bean = QAJsonUtils.json2Bean(message);
                        //封装为接收数据
                        bean.msgDirection = 1;
                        //机器人
                        bean.user_key = bean.getCommand();
                        //显示新的item
                        Message msg = handler.obtainMessage(QAHandler.showData);
                        msg.obj = bean;
                        handler.sendMessage(msg);
                        //保存数据
                        model.saveQADataBean(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


}

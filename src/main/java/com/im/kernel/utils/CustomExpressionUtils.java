/*
 * Manages the user's custom emoji set on the server and mirrors each change into the local
 * expression database. Each public operation first checks its inputs. It then builds an RxJava
 * Observable whose callable sends the IMLoader request and, on a ret_code of 1, updates the
 * database. IMBaseLoader.observe wraps that Observable, and an IMBaseObserver turns the resulting
 * IMBaseResult into a Callback call. On success, callback.succeed runs before sendBroadcast
 * announces the change and makes sure LoadExpressionService is running. The single-item move and
 * delete overloads only wrap their item in a one-element list and delegate.
 */
package com.im.kernel.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.CustomExpressionsResult;
import com.im.core.entity.ExpressionEntity;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.manager.IMManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMAddCustomEmojiParam;
import com.im.kernel.entity.IMBaseResult;
import com.im.kernel.service.LoadExpressionService;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class CustomExpressionUtils {

    /**
     * After an accepted request, succeed is called on a successful result and failed otherwise;
     * failed gets the text carried by the failed result, or 请求失败 when the callable threw.
     */
    public interface Callback {
        void succeed(ArrayList<ExpressionEntity> expressionList);

        void failed(String message);
    }

    /**
     * 添加自定义表情
     *
     * @param gifUrl 图片路径，gif 图片
     */
    public static void addExpressions(final String gifUrl, final String imageUrl, final int width, final int height, final Callback callback) {
        // Invalid input returns without calling the callback, so an empty URL or a null callback
        // produces no failure notice.
        if (IMStringUtils.isNullOrEmpty(gifUrl) || IMStringUtils.isNullOrEmpty(imageUrl) || callback == null) {
            return;
        }

        IMBaseLoader.observe(Observable.fromCallable(new Callable<IMBaseResult<ArrayList<ExpressionEntity>>>() {
            @Override
            public IMBaseResult<ArrayList<ExpressionEntity>> call() throws Exception {
                // The server call takes a JSON array even for one emoji, so the single parameter
                // object is wrapped in a list before fastjson serialises it.
                ArrayList<IMAddCustomEmojiParam> emojiParamList = new ArrayList<IMAddCustomEmojiParam>();
                emojiParamList.add(new IMAddCustomEmojiParam(gifUrl, imageUrl, width, height));

                CustomExpressionsResult result = IMLoader.addCustomEmoji(JSON.toJSONString(emojiParamList));

                if(result != null) {
                    // Success needs ret_code 1 and at least one returned entity, and only the
                    // first entity is stored, matching the single item sent; a ret_code of 1 with
                    // an empty data list still counts as a failure.
                    if(result.ret_code == 1 && result.data != null && result.data.size() > 0) {
                        // 保存到数据库
                        IMManager.getInstance().getExpressionDbManager().inserCustomExpression(result.data.get(0));

                        return new IMBaseResult(true, null);
                    } else {
                        return new IMBaseResult(false, result.msg);
                    }
                } else {
                    return new IMBaseResult<>(false, "请求失败");
                }
            }
        })).subscribe(new IMBaseObserver<IMBaseResult<ArrayList<ExpressionEntity>>>() {

            @Override
            public void onNext(IMBaseResult<ArrayList<ExpressionEntity>> o) {
                super.onNext(o);

                // succeed runs before sendBroadcast, so the caller has the result before other
                // receivers are told the expression set changed.
                if(o.isSucceed) {
                    callback.succeed(o.t);

                    sendBroadcast();
                } else {
                    callback.failed(o.message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);

                // An exception thrown inside the callable, from the request or from the database
                // insert, arrives here instead of onNext, and the caller gets the fixed failure
                // text.
                callback.failed("请求失败");
            }
        });
    }

    /**
     * 收藏表情，并添加到自定义表情中
     *
     * @param emojiuuid 表情id
     */
    public static void saveCustomEmoji(final String emojiuuid, final Callback callback) {
        if (IMStringUtils.isNullOrEmpty(emojiuuid) || IMStringUtils.isNullOrEmpty(emojiuuid) || callback == null) {
            return;
        }

        IMBaseLoader.observe(Observable.fromCallable(new Callable<IMBaseResult<ArrayList<ExpressionEntity>>>() {
            @Override
            public IMBaseResult<ArrayList<ExpressionEntity>> call() throws Exception {
                // The server returns the favourited emoji as a custom expression, and its first
                // returned entity is stored the same way addExpressions stores its result.
                CustomExpressionsResult result = IMLoader.saveCustomEmoji(emojiuuid);

                if(result != null) {
                    if(result.ret_code == 1 && result.data != null && result.data.size() > 0) {
                        // 保存到数据库
                        IMManager.getInstance().getExpressionDbManager().inserCustomExpression(result.data.get(0));

                        return new IMBaseResult(true, null);
                    } else {
                        return new IMBaseResult(false, result.msg);
                    }
                }else {
                    return new IMBaseResult<>(false, "请求失败");
                }
            }
        })).subscribe(new IMBaseObserver<IMBaseResult<ArrayList<ExpressionEntity>>>() {

            @Override
            public void onNext(IMBaseResult<ArrayList<ExpressionEntity>> o) {
                super.onNext(o);

                if(o.isSucceed) {
                    callback.succeed(o.t);

                    sendBroadcast();
                } else {
                    callback.failed(o.message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);

                callback.failed("请求失败");
            }
        });
    }

    /**
     * 移动表情
     *
     * @param move 要移动的表情
     */
    public static void moveExpression(final ExpressionEntity move, final Callback callback) {
        if (move == null || callback == null) {
            return;
        }

        // An anonymous ArrayList subclass with an instance initializer builds the one-element
        // list; serialVersionUID is declared because ArrayList is Serializable.
        moveExpression(new ArrayList<ExpressionEntity>() {
            private static final long serialVersionUID = 7821037853988373557L;

            {
                add(move);
            }
        }, callback);
    }

    public static void moveExpression(final ArrayList<ExpressionEntity> moveList, final Callback callback) {
        if (moveList == null || moveList.size() == 0 || callback == null) {
            return;
        }

        IMBaseLoader.observe(Observable.fromCallable(new Callable<IMBaseResult<ArrayList<ExpressionEntity>>>() {
            @Override
            public IMBaseResult<ArrayList<ExpressionEntity>> call() throws Exception {
                // Only each entity's emojiuuid is sent, in list order, as a JSON string array.
                ArrayList<String> emojiuuids = new ArrayList<>();
                for(ExpressionEntity move : moveList) {
                    emojiuuids.add(move.emojiuuid);
                }
                CustomExpressionsResult result = IMLoader.moveCustomEmoji(JSON.toJSONString(emojiuuids));

                if(result != null) {
                    if(result.ret_code == 1 && result.data != null && result.data.size() > 0) {
                        // 保存到数据库
                        IMManager.getInstance().getExpressionDbManager().updateCustomExpressionPosition(result.data);

                        // The returned entities carry the new positions; after they are written,
                        // the whole custom list is re-read from the database and passed on, not
                        // only the moved items.
                        return new IMBaseResult(true, IMManager.getInstance().getExpressionDbManager().getCustomExpressions());
                    } else {
                        return new IMBaseResult(false, result.msg);
                    }
                } else {
                    return new IMBaseResult<>(false, "请求失败");
                }
            }
        })).subscribe(new IMBaseObserver<IMBaseResult<ArrayList<ExpressionEntity>>>() {

            @Override
            public void onNext(IMBaseResult<ArrayList<ExpressionEntity>> o) {
                super.onNext(o);

                if(o.isSucceed) {
                    callback.succeed(o.t);

                    sendBroadcast();
                } else {
                    callback.failed(o.message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);

                callback.failed("请求失败");
            }
        });
    }

    /**
     * 删除表情
     *
     * @param delete 要删除的表情
     */
    public static void deleteExpression(final ExpressionEntity delete, final Callback callback) {
        if (delete == null || callback == null) {
            return;
        }

        deleteExpression(new ArrayList<ExpressionEntity>() {
            private static final long serialVersionUID = 413802811784786893L;

            {
                add(delete);
            }
        }, callback);
    }

    /**
     * 删除表情
     *
     * @param deleteList 要删除的表情列表
     */
    public static void deleteExpression(final ArrayList<ExpressionEntity> deleteList, final Callback callback) {
        if (deleteList == null || deleteList.size() == 0 || callback == null) {
            return;
        }

        IMBaseLoader.observe(Observable.fromCallable(new Callable<IMBaseResult<ArrayList<ExpressionEntity>>>() {
            @Override
            public IMBaseResult<ArrayList<ExpressionEntity>> call() throws Exception {
                ArrayList<String> emojiuuids = new ArrayList<>();
                for(ExpressionEntity delete : deleteList) {
                    emojiuuids.add(delete.emojiuuid);
                }
                SimpleResultEntity result = IMLoader.deleteCustomEmoji(JSON.toJSONString(emojiuuids));

                if(result != null) {
                    // Only ret_code is checked here; the rows removed locally are the caller's own
                    // entities, not anything the server returned.
                    if(result.ret_code == 1) {
                        // 从数据库删除
                        IMManager.getInstance().getExpressionDbManager().deleteCustomExpressions(deleteList);

                        return new IMBaseResult(true, IMManager.getInstance().getExpressionDbManager().getCustomExpressions());
                    } else {
                        return new IMBaseResult(false, result.msg);
                    }
                } else {
                    return new IMBaseResult<>(false, "请求失败");
                }
            }
        })).subscribe(new IMBaseObserver<IMBaseResult<ArrayList<ExpressionEntity>>>() {

            @Override
            public void onNext(IMBaseResult<ArrayList<ExpressionEntity>> o) {
                super.onNext(o);

                if(o.isSucceed) {
                    callback.succeed(o.t);

                    sendBroadcast();
                } else {
                    callback.failed(o.message);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);

                callback.failed("请求失败");
            }
        });
    }

    /**
     * Uses the application context from ChatManager, which does not depend on any one screen. The
     * broadcast action tells receivers the expression set changed, and LoadExpressionService is
     * started only when IMUtils reports it is not already running.
     */
    private static void sendBroadcast() {
        Context context = ChatManager.getInstance().getImInterfaces().getApplication();
        context.sendBroadcast(new Intent("com.solvivo.im.external.expression_finish"));

        if (!IMUtils.isServiceRunning(context, LoadExpressionService.class.getName())) {
            context.startService(new Intent(context, LoadExpressionService.class));
        }
    }
}

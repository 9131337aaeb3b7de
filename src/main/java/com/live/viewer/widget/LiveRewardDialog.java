/*
 * Shows a full-screen reward dialog for a live room that takes the user from an amount grid to a
 * payment-password panel and then submits the reward. Opening it fetches the account balance, and
 * that task's result handler starts the fee-list fetch that fills the grid; picking an amount the
 * balance covers switches panels. Confirming validates the password locally and checks it with the
 * server, and only a "true" answer starts the reward request, whose success sends a gift through
 * ChatManager2 and dismisses. The tasks' background work reads the shared fields selectedAmount,
 * password and roomId, which are set on the main thread.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.R;
import com.live.viewer.adapter.LiveRewardMoneyAdapter;
import com.live.viewer.model.FeeListResponse;
import com.live.viewer.model.ServerContentResponse;
import com.live.viewer.model.ServerContentResult;
import com.live.viewer.utils.ChatManager2;
import com.live.viewer.utils.GiftUtils;
import com.live.viewer.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveRewardDialog extends Dialog {

    /**
     * Each task field holds only the latest task of its kind: the start methods cancel a running
     * one before replacing it, and dismiss cancels all of them.
     */
    private RewardSubmitTask rewardTask;
    private CheckStatusTask checkStatusTask;

    private Context context;
    private Activity activity;
    private String roomId;
    /**
     * Starts empty and is replaced only by a non-empty fee list, so a grid tap before the list
     * arrives returns early in onMoneySelected.
     */
    private ArrayList<String> amountList = new ArrayList<>();
    /**
     * Balance text from the GetUserAccount reply's message field. It stays null until a reply with
     * code 000000 arrives, and while it is null every amount choice is refused as insufficient.
     */
    private String balance;
    /**
     * Set on the main thread when an amount passes the balance check, then read on a worker thread
     * by RewardSubmitTask and again by its result handler.
     */
    private String selectedAmount;
    private View contentView;
    private LiveRewardMoneyAdapter moneyAdapter;
    private FetchBalanceTask balanceTask;
    private FetchFeeListTask feeTask;
    private CheckPasswordTask checkPasswordTask;
    private String checkResult;
    /**
     * checking and submitting stop a second status check or password check from starting while one
     * runs. Each task sets its flag in onPreExecute and clears it when its result is handled or
     * the dialog is dismissed.
     */
    private boolean checking = false;
    /**
     * Trimmed text from the last validatePassword call, read in the background by
     * CheckPasswordTask; resetState clears the edit box but not this field.
     */
    private String password = "";
    private boolean submitting = false;
    /**
     * Tracks whether the eye toggle shows the password as plain text; resetState sets it back to
     * hidden.
     */
    private boolean passwordVisible = false;

    private LinearLayout chooseMoneyLayout, payLayout,fixedLayout;
    private RecyclerView moneyList;
    private GridLayoutManager gridLayoutManager;
    private ImageView closeImageFirst, closeImageSecond, eyeImage;
    private TextView rechargeText, rewardText, forgetText, moneyText, confirmPayText;
    private EditText passwordEdit;

    /**
     * 按钮点击监听器
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all six clickable views bound in bindListeners, and the branch
            // is chosen by view id.
            int id = v.getId();
            // Either close icon hides the keyboard and then dismisses, which resets the panels and
            // cancels every task.
            if (id == R.id.iv_close_1 ||
                    id == R.id.iv_close_2) {
                hideKeyboard(context, passwordEdit);
                dismiss();
            } else if (id == R.id.iv_eye) {//显示完整的账户密码
                if (passwordVisible) {
                    //设置成不可见
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeImage.setImageResource(R.drawable.eye_invisible);
                    passwordVisible = false;
                } else {
                    //设置成可见
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeImage.setImageResource(R.drawable.eye_visible);
                    passwordVisible = true;
                }
                Editable content = passwordEdit.getText();
                // Whichever way the toggle goes, the cursor is then placed after the last
                // character so further typing appends.
                Selection.setSelection(content, content.length());
            } else if (id == R.id.tv_cz) {//去充值
                if (!AppUtils.isNetworkConnected(context)) {
                    ToastUtil2.showToast(context, "连接网络失败");
                    return;
                }
            } else if (id == R.id.tv_forget) {//忘记密码
                // A tap while a status check is running is ignored rather than starting a second
                // one.
                if (!checking) {
                    startCheckStatusTask();
                }
            } else if (id == R.id.tv_confirm_pay) {
                // Local validation comes first, so an empty or malformed password never reaches
                // the server; a tap while a password check is in flight does nothing.
                if (validatePassword()) {
                    if (!submitting) {
                        hideKeyboard(context, passwordEdit);
                        startCheckPasswordTask();
                    }
                }
            }
        }
    };

    /**
     * context must be an Activity, because the cast below throws ClassCastException for any other
     * Context.
     */
    public LiveRewardDialog(@NonNull Context context, int themeResId, String roomId) {
        super(context, themeResId);
        this.context = context;
        this.activity = (Activity) context;
        this.roomId = roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, and the window is centred with zero decor padding
        // and MATCH_PARENT in both directions, so the dialog covers the whole screen.
        contentView = LayoutInflater.from(context).inflate(R.layout.live_reward_dialog, null);
        setContentView(contentView);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Views must be looked up before listeners are bound to them. refresh comes last so the
        // network chain starts only once the adapter exists for the fee result to fill.
        initViews();
        bindListeners();
        refresh();
    }

    private void initViews() {
        chooseMoneyLayout = (LinearLayout) findViewById(R.id.ll_choose_money);
        payLayout = (LinearLayout) findViewById(R.id.ll_pay);
        fixedLayout=(LinearLayout)findViewById(R.id.ll_fixed);
        closeImageFirst = (ImageView) findViewById(R.id.iv_close_1);
        closeImageSecond = (ImageView) findViewById(R.id.iv_close_2);
        eyeImage = (ImageView) findViewById(R.id.iv_eye);
        rechargeText = (TextView) findViewById(R.id.tv_cz);
        rewardText = (TextView) findViewById(R.id.tv_reward);
        forgetText = (TextView) findViewById(R.id.tv_forget);
        moneyText = (TextView) findViewById(R.id.tv_money);
        confirmPayText = (TextView) findViewById(R.id.tv_confirm_pay);

        passwordEdit = (EditText) findViewById(R.id.et_pay_password);

        moneyList = (RecyclerView) findViewById(R.id.rv_money);
        // Amounts are laid out three per row.
        gridLayoutManager = new GridLayoutManager(context, 3);
        moneyList.setLayoutManager(gridLayoutManager);
        LiveRewardItemDecoration itemDecoration3 = new LiveRewardItemDecoration();
        moneyList.addItemDecoration(itemDecoration3);
        moneyList.setItemAnimator(null);
        moneyAdapter = new LiveRewardMoneyAdapter(context);
        moneyList.setAdapter(moneyAdapter);
        moneyAdapter.setListener(new LiveRewardMoneyAdapter.OnRewardMoneyClickListener() {
            @Override
            public void onMoneySelected(int position) {
                // Positions index amountList, the same list handed to the adapter, so they line up
                // once the fee list has loaded.
                if (amountList == null || amountList.size() <= 0) {
                    return;
                }
                selectedAmount = amountList.get(position);

                // A missing or non-numeric balance or amount counts as insufficient. Example:
                // balance "50" and amount "100" gives 50.0 < 100.0, so the toast shows and the
                // grid stays; balance "100" and amount "100" passes because the test is strictly
                // less-than.
                if (StringUtils2.isEmpty(balance) || !StringUtils2.isNumber(balance)
                        || StringUtils2.isEmpty(selectedAmount) || !StringUtils2.isNumber(selectedAmount)
                        || Double.parseDouble(balance) < Double.parseDouble(selectedAmount)) {
                    com.live.viewer.utils.AppUtils.showToast(context, "余额不够，请先充值");
                    return;
                }

                // Only an affordable amount switches to the pay panel, which then shows the chosen
                // amount.
                chooseMoneyLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);
                rewardText.setText(selectedAmount);
            }
        });
    }

    private void bindListeners() {
        rechargeText.setOnClickListener(clickListener);
        closeImageFirst.setOnClickListener(clickListener);
        closeImageSecond.setOnClickListener(clickListener);
        eyeImage.setOnClickListener(clickListener);
        forgetText.setOnClickListener(clickListener);
        confirmPayText.setOnClickListener(clickListener);
    }

    public void refresh() {
        startBalanceTask();
    }

    /**
     * This pattern is shared by all five start methods. A still-running task of the same kind is
     * cancelled, and a fresh instance replaces the field because an AsyncTask runs only once. On
     * Honeycomb and later the task runs on THREAD_POOL_EXECUTOR, so it can overlap the other tasks
     * instead of queueing behind them.
     */
    private void startBalanceTask() {
        if (balanceTask != null && balanceTask.getStatus() == AsyncTask.Status.RUNNING) {
            balanceTask.cancel(true);
        }
        balanceTask = new FetchBalanceTask();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            balanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            balanceTask.execute();
        }
    }

    /**
     * Called only from the balance task's result handler, so the fee list is requested after the
     * balance reply is handled, whether or not that reply succeeded.
     */
    private void startFeeTask() {
        if (feeTask != null && feeTask.getStatus() == AsyncTask.Status.RUNNING) {
            feeTask.cancel(true);
        }
        feeTask = new FetchFeeListTask();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            feeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            feeTask.execute();
        }
    }

    /**
     * Called only after the server confirms the password.
     */
    private void startRewardTask() {
        if (rewardTask != null && rewardTask.getStatus() == AsyncTask.Status.RUNNING) {
            rewardTask.cancel(true);
        }
        rewardTask = new RewardSubmitTask();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            rewardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            rewardTask.execute();
        }
    }

    /**
     * Reached from the forget-password link, which skips it while checking is true.
     */
    private void startCheckStatusTask() {
        if (checkStatusTask != null && checkStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkStatusTask.cancel(true);
        }
        checkStatusTask = new CheckStatusTask();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            checkStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            checkStatusTask.execute();
        }
    }

    /**
     * 验证交易密码
     */
    private boolean validatePassword() {
        // Leading and trailing spaces are dropped before the checks, and the trimmed text is kept
        // in password for CheckPasswordTask.
        password = passwordEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(password) ) {
            com.live.viewer.utils.AppUtils.showToast(context, "当前交易密码不能为空!");
            return false;
        }
        if (!isValidPassword(password)) {
            com.live.viewer.utils.AppUtils.showToast(context, "当前交易密码不符合规则!");
            return false;
        }
        return true;
    }

    public boolean isValidPassword(String password){
        // Length must be 6 to 18 inclusive and the text must pass StringUtils2.isLetterOrDigit;
        // "abc12" fails on length alone.
        return password.length() >= 6 && password.length() <= 18 && StringUtils2.isLetterOrDigit(password);
    }

    private void startCheckPasswordTask() {
        if (checkPasswordTask != null && checkPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkPasswordTask.cancel(true);
        }
        checkPasswordTask = new CheckPasswordTask();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            checkPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            checkPasswordTask.execute();
        }
    }

    /**
     * Any exception from the input method service is printed and swallowed, so a failed hide never
     * stops the dismiss that usually follows it.
     */
    public void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // The panels are reset and the typed password is cleared, so the next show starts at the
        // amount grid. Then every running task is cancelled, and AsyncTask does not call
        // onPostExecute on a cancelled task, so the check flags are released here.
        super.dismiss();
        // A Dialog runs onCreate only on its first show, so after this reset the balance line
        // stays blank on a later show unless refresh is called again.
        resetState();
        if (checkStatusTask != null && checkStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkStatusTask.cancel(true);
        }
        if (rewardTask != null && rewardTask.getStatus() == AsyncTask.Status.RUNNING) {
            rewardTask.cancel(true);
        }
        if (balanceTask != null && balanceTask.getStatus() == AsyncTask.Status.RUNNING) {
            balanceTask.cancel(true);
        }
        if (feeTask != null && feeTask.getStatus() == AsyncTask.Status.RUNNING) {
            feeTask.cancel(true);
        }
        if (checkPasswordTask != null && checkPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkPasswordTask.cancel(true);
        }
        checking = submitting = false;
    }

    /**
     * Returns the views to the amount panel with the password hidden; balance, amountList and
     * selectedAmount keep their values.
     */
    private void resetState() {
        chooseMoneyLayout.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.GONE);
        moneyText.setText("");
        rewardText.setText("");
        passwordEdit.setText("");
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        eyeImage.setImageResource(R.drawable.eye_invisible);
        passwordVisible = false;
    }

    private class FetchBalanceTask extends AsyncTask<Void, Void, FeeListResponse> {

        @Override
        protected void onPreExecute() {
        }

        protected FeeListResponse doInBackground(Void... params) {
            return requestBalance(params);
        }

        @Override
        protected void onPostExecute(FeeListResponse result) {
            handleBalanceResult(result);
        }

        /**
         * Asks GetUserAccount for the balance, and passportid is added only when a login user
         * exists, as in the other requests.
         */
        protected FeeListResponse requestBalance(Void... params) {
            FeeListResponse response = null;
            HashMap<String, String> value = new HashMap<String, String>();
            value.put("messagename", "GetUserAccount");
            value.put("service", "FangAppAndroid");
            if (BaseApplication.instance.getLoginUser() != null) {
                value.put("passportid", BaseApplication.instance.getLoginUser().userid);
            }

            try {
                // Any request exception is printed and turned into a null result, which each
                // handler treats as a failed reply.
                response = HttpUtils.requestObject(value, FeeListResponse.class, "txylive.jsp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleBalanceResult(FeeListResponse result) {
            super.onPostExecute(result);
            // Code "000000" marks success, and the message carries the balance, shown with the 元
            // suffix: "12.5" becomes 12.5元. Any other reply leaves the previous balance on screen.
            if (result != null && "000000".equals(result.code)) {
                balance = result.message;
                moneyText.setText(balance + "元");
            }
            // The fee list is fetched whatever the balance outcome.
            startFeeTask();
        }
    }

    private class FetchFeeListTask extends AsyncTask<Void, Void, FeeListResponse> {
        @Override
        protected void onPreExecute() {

        }

        protected FeeListResponse doInBackground(Void... params) {
            return requestFeeList(params);
        }

        @Override
        protected void onPostExecute(FeeListResponse result) {
            handleFeeResult(result);
        }

        protected FeeListResponse requestFeeList(Void... params) {
            FeeListResponse response = null;
            HashMap<String, String> value = new HashMap<String, String>();
            value.put("messagename", "GetRewordFee");
            value.put("service", "FangAppAndroid");
            if (BaseApplication.instance.getLoginUser() != null) {
                value.put("PassportID", BaseApplication.instance.getLoginUser().userid);
            }
            try {
                response = HttpUtils.requestObject(value, FeeListResponse.class, "txylive.jsp");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handleFeeResult(FeeListResponse result) {
            super.onPostExecute(result);
            // A null, missing or empty list keeps the current amounts; otherwise the server list
            // replaces amountList and is pushed to the adapter.
            if (result != null && result.feeList != null && result.feeList.size() > 0) {
                amountList = result.feeList;
                moneyAdapter.setItems(amountList);
            }
        }
    }

    private class RewardSubmitTask extends AsyncTask<Void, Void, FeeListResponse> {

        @Override
        protected void onPreExecute() {

        }

        protected FeeListResponse doInBackground(Void... params) {
            return submitReward(params);
        }

        @Override
        protected void onPostExecute(FeeListResponse result) {
            handleRewardResult(result);
        }

        /**
         * Sends the chosen amount with the room id, reading selectedAmount on the worker thread
         * after the pay panel has fixed it.
         */
        protected FeeListResponse submitReward(Void... params) {
            FeeListResponse response = null;
            HashMap<String, String> value = new HashMap<String, String>();
            value.put("messagename", "LiveReward");
            value.put("service", "FangAppAndroid");
            value.put("amount", selectedAmount);
            value.put("zhiboid", roomId);
            if (BaseApplication.instance.getLoginUser() != null) {
                value.put("passportid", BaseApplication.instance.getLoginUser().userid);
            }

            try {
                response = HttpUtils.requestObject(value, FeeListResponse.class, "txylive.jsp");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        protected void handleRewardResult(FeeListResponse result) {
            super.onPostExecute(result);
            if (result != null) {
                // On success a gift message carrying the amount goes out through ChatManager2, and
                // then the keyboard is hidden and the dialog dismissed.
                if("000000".equals(result.code)){
                    ChatManager2.getInstance().sendGift(8, selectedAmount);
                    hideKeyboard(context,passwordEdit);
                    dismiss();
                }
                else if("200006".equals(result.code)) {
                    com.live.viewer.utils.AppUtils.showToast(context, "1分钟内打赏频率不得超过6次");
                }
            } else {
                // A null result means the request threw or returned nothing, and the toast
                // separates a lost connection from other failures.
                if (!AppUtils.isNetworkConnected(context)) {
                    com.live.viewer.utils.AppUtils.showToast(context, "网络请求失败，请稍后重试");
                }
                else {
                    com.live.viewer.utils.AppUtils.showToast(context, "打赏失败");
                }
            }
        }
    }

    private class CheckPasswordTask extends AsyncTask<Void, Void, ServerContentResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            submitting = true;
        }

        protected ServerContentResponse doInBackground(Void... params) {
            return requestCheck(params);
        }

        @Override
        protected void onPostExecute(ServerContentResponse result) {
            handlePasswordResult(result);
        }

        /**
         * The trimmed password goes to the server, and the reply's Content is compared with "true"
         * in the handler.
         */
        protected ServerContentResponse requestCheck(Void... params) {
            ServerContentResponse response = null;
            HashMap<String, String> value = new HashMap<String, String>();
            value.put("messagename", "CheckPayPassword");
            value.put("service", "FangAppAndroid");
            value.put("password", password);
            if (BaseApplication.instance.getLoginUser() != null) {
                value.put("passportid", BaseApplication.instance.getLoginUser().userid);
            }
            try {
                response = HttpUtils.requestObject(value, ServerContentResponse.class, "txylive.jsp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        protected void handlePasswordResult(ServerContentResponse result) {
            super.onPostExecute(result);
            // submitting is cleared before the result is inspected, so after a wrong password the
            // user can confirm again.
            submitting = false;
            if (result != null) {
                // Only the literal "true" starts the reward; any other Content shows the
                // wrong-password toast.
                if ("true".equals(result.Content)) {
                    startRewardTask();
                } else {
                    com.live.viewer.utils.AppUtils.showToast(context, "交易密码不正确,请您核对后重新输入或者点击设置/找回密码进行重置");
                }
            } else {
                com.live.viewer.utils.AppUtils.showToast(context, "网络连接失败，请稍后重试");
            }
        }
    }

    private class CheckStatusTask extends AsyncTask<Void, Void, ServerContentResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            checking = true;
        }

        @Override
        protected ServerContentResult doInBackground(Void... params) {
            return requestStatus(params);
        }

        @Override
        protected void onPostExecute(ServerContentResult result) {
            handleStatusResult(result);
        }

        /**
         * Asks GetPayPasswordStatus for the logged-in user, and a null result leaves the handler
         * with nothing to do.
         */
        protected ServerContentResult requestStatus(Void... params) {
            ServerContentResult result = null;
            HashMap<String, String> value = new HashMap<String, String>();
            value.put("messagename", "GetPayPasswordStatus");
            value.put("service", "FangAppAndroid");
            if (BaseApplication.instance.getLoginUser() != null) {
                value.put("passportid", BaseApplication.instance.getLoginUser().userid);
            }
            try {
                result = HttpUtils.requestObject(value, ServerContentResult.class, "txylive.jsp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleStatusResult(ServerContentResult result) {
            super.onPostExecute(result);
            // checking is cleared first so the forget link works again whatever the outcome.
            checking = false;
            if (isCancelled()) {
                return;
            }
            if (result != null) {
                // Only when Content is "true" and GiftUtils.title is non-empty is that title
                // opened in the in-app browser through PageRouter; all other outcomes show
                // nothing.
                if ("true".equals(result.Content)) {
                    if (!StringUtils2.isEmpty(GiftUtils.title)) {
                        checkResult = "true";
                        PageRouter.openBrowser(context, true, false, new String[]{GiftUtils.title});
                    }
                } else if ("false".equals(result.Content)) {

                }
            }
        }
    }
}

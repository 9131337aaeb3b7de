/*
 * Drives the call screen. The constructor builds the view and registers a phone-state receiver.
 * open() subscribes to RTCStateManager and fills the view from the current call, and later state
 * notifications redraw the view or finish it. The view is held weakly, so methods reach it through
 * getView(), which returns null once the activity is collected. A proximity sensor, registered in
 * onViewResume and unregistered in onViewPause, turns the screen off with a wake lock while
 * something is near, and a ringing phone call hangs this call up.
 */
package com.pelmetro.im.rtc_lib.activity.present;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.pelmetro.im.rtc_lib.R;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.activity.RTCActivity;
import com.pelmetro.im.rtc_lib.activity.model.IRTCModle;
import com.pelmetro.im.rtc_lib.activity.model.RTCModel;
import com.pelmetro.im.rtc_lib.activity.view.IRTCView;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.im.kernel.utils.RoundedCornersTransformation;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

public class RTCPresent implements IRTCPresent {

    private IRTCModle modle;
    private WeakReference<IRTCView> reference;//防止内存泄漏
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private PowerManager powerManager;

    private AudioManager audioManager;

    /**
     * Order matters here: initView runs before any system service is looked up, and the receiver
     * is registered last; onViewDestroy unregisters it. getView() cannot be null yet because the
     * activity parameter still holds it.
     */
    public RTCPresent(RTCActivity activity) throws UnsatisfiedLinkError, RuntimeException {
        this.reference = new WeakReference<IRTCView>(activity);
        modle = new RTCModel();
        activity.initView();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        powerManager = (PowerManager) getView().getSystemService(Context.POWER_SERVICE);
        phoneReceiver = new PhoneReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        getView().registerReceiver(phoneReceiver, intentFilter);
    }


    /**
     * Runs on every state notification; state must be a non-null Integer, or the unboxing cast
     * throws. NOTI_JOINED and NOTI_OTHER_ANSWER redraw from the current call, and other listed
     * codes close the screen.
     */
    private Observer stateObserver = new Observer() {
        @Override
        public void update(Observable o, Object state) {
            int action = (int) state;
            // If the view has been collected, the notification is ignored entirely.
            if (getView() != null) {
                switch (action) {
                    case RTCStateManager.NOTI_JOINED:
                        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
                        if (rtcEntity != null) {
                            switchState(rtcEntity);
                        } else {
                            getView().finish();

                        }
                        break;
                    case RTCStateManager.NOTI_JOINFAILED:
                        getView().finish();
                        break;
                    case RTCStateManager.NOTI_OTHER_HANGUP:
                        getView().finish();
                        break;
                    case RTCStateManager.NOTI_OTHER_ANSWER:
                        RtcEntity rtcEntity2 = RTCStateManager.getInstance().getCurRTC();
                        if (rtcEntity2 != null) {
                            switchState(rtcEntity2);
                        } else {
                            getView().finish();
                        }
                        break;
                    case RTCStateManager.NOTI_KICKED:
                        getView().finish();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void open(Intent intent) {
        // Does nothing when the view is gone, and finishes the screen when no call is current.
        // Otherwise it subscribes before drawing, so later notifications reach stateObserver.
        IRTCView v = getView();
        RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
        if (v != null) {
            if (rtcEntity != null) {
                RTCStateManager.getInstance().addObserver(stateObserver);
                getView().registListener();
                modle.prepareData(intent);
                // The view shows silence as the opposite of enableMic.
                getView().setSilence(!rtcEntity.enableMic);
                getView().setLoudSpeaker(rtcEntity.enableSpeaker);
                getView().setName(modle.getOtherSideName());
                // Loads the other side's avatar as a 400x400 bitmap with a rounded-corner
                // transform; the configured default avatar is the placeholder while it loads.
                Glide.with(v)
                        .asBitmap()
                        .load(modle.getOtherSideAvatar())
                        .placeholder(RTC.getInstance().getRtcConfig().getDefaultAvatarResId())
                        .override(400, 400)
                        .transform(new RoundedCornersTransformation(v, 6, 0, true))
                        .into(v.getAvatarView());
                switchState(rtcEntity);
            } else {
                getView().finish();
            }
        }
    }

    /**
     * Maps the entity's state to one of three view modes; any other state leaves the view
     * unchanged. getView() is used without a null check, so callers must already have checked it.
     */
    private void switchState(RtcEntity rtcEntity) {
        switch (rtcEntity.currentState) {
            case RtcEntity.STATE_TALKING://切换为通话中
                getView().changeToTalking();
                break;
            case RtcEntity.STATE_CALLOUT:
                getView().changeToCallOut();
                break;
            case RtcEntity.STATE_CALLIN:
                getView().changeToCallIn();
                break;
            default:
                break;
        }
    }

    /**
     * Returns null once the activity has been garbage collected.
     */
    private IRTCView getView() {
        return reference.get();
    }

    /**
     * Called both from the hang-up button and when the phone starts ringing.
     */
    private void hangup() {
        // Observers hear this before the screen closes; stateObserver's switch ignores NOTI_HANGUP.
        RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_HANGUP);
        getView().finish();
    }

    /**
     * Created lazily on the first proximity reading below maximum range, and set back to null by
     * setScreenOn.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 屏幕息屏
     */
    private void setScreenOff() {
        if (wakeLock == null) {
            // PROXIMITY_SCREEN_OFF_WAKE_LOCK makes the system turn the screen off while the
            // proximity sensor reports something near.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "fang:im");
        }
        // The lock is reference counted by default, so each near reading adds another acquire.
        // setScreenOn turns counting off so that a single release frees them all.
        wakeLock.acquire();
    }

    /**
     * 息屏解除
     */
    private void setScreenOn() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it cannot leave the call screen, and both volume keys adjust the
        // music stream and show the system volume UI.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            getView().finish();//当用户点击HOME键的时候，finish
        }
        // Home finishes the screen but still reaches this line, so Home and every unhandled key
        // return false and default handling runs.
        return false;
    }

    @Override
    public void onViewPause() {
        if (mSensorManager != null) {//注销传感器
            mSensorManager.unregisterListener(this);
        }
        // Releases any screen-off lock so the screen is not left dark after a pause.
        setScreenOn();

    }

    @Override
    public void onViewResume() {
        // The sensor manager and proximity sensor are looked up again on every resume, pairing
        // with the unregister in onViewPause.
        mSensorManager = (SensorManager) getView().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);//注册传感器距离
            mSensorManager.registerListener(this,
                    mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onViewDestroy() {
        // Stops state notifications and both telephony hooks; the call-state listener is detached
        // even if it was never attached.
        RTCStateManager.getInstance().deleteObserver(stateObserver);
        getView().unregisterReceiver(phoneReceiver);
        TelephonyManager tm = (TelephonyManager) getView().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

    }

    @Override
    public void onClick(View v) {
        // The mute and speaker toggles flip the entity flag, pass it to the helper, then mirror it
        // on the view; with no call or no helper, the screen closes instead.
        if (R.id.tv_silence == v.getId()) {//静音
            RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
            if (rtcEntity != null && rtcEntity.helper != null) {
                rtcEntity.enableMic = !rtcEntity.enableMic;
                rtcEntity.helper.enableMic(rtcEntity.enableMic);
                getView().setSilence(!rtcEntity.enableMic);
            } else {
                getView().finish();
            }

        } else if (R.id.tv_hangup == v.getId()) {//挂断
            hangup();
        } else if (R.id.tv_answer == v.getId()) {//接听
            // Answering changes no local state; observers act on NOTI_ANSWER.
            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_ANSWER);
        } else if (R.id.tv_loudspeaker == v.getId()) {//免提
            RtcEntity rtcEntity = RTCStateManager.getInstance().getCurRTC();
            if (rtcEntity != null && rtcEntity.helper != null) {
                rtcEntity.enableSpeaker = !rtcEntity.enableSpeaker;
                rtcEntity.helper.enableSpeaker(rtcEntity.enableSpeaker);
                getView().setLoudSpeaker(rtcEntity.enableSpeaker);
            } else {
                getView().finish();
            }

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only a reading exactly equal to the sensor's maximum range counts as far. With a maximum
        // of 5, a reading of 5 turns the screen on, and 0 or 3 turns it off.
        if (event.values[0] == mSensor.getMaximumRange()) {
            setScreenOn();
        } else {
            setScreenOff();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Ignores broadcasts with no action and outgoing-call broadcasts; any other broadcast attaches
     * phoneStateListener for call-state changes.
     */
    public class PhoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null || intent.getAction().equals(
                    Intent.ACTION_NEW_OUTGOING_CALL)) {
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }

    private PhoneReceiver phoneReceiver;
    /**
     * Ends this call as soon as the device rings for a phone call; other call states are ignored.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                hangup();
            }
        }
    };



}

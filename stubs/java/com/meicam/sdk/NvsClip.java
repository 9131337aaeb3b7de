// Stand-in for the Meicam (Meishe NvStreamingSdk) video engine, which no registry serves: one piece of a media file on a
// track. Times are microseconds; a clip plays trimIn..trimOut of its file at its speed, right after the clip before it.
package com.meicam.sdk;

public class NvsClip {
    final NvsTrack track;
    final String filePath;
    final long fileDuration;
    long trimIn;
    long trimOut;
    double speed = 1;
    float leftGain = 1;
    float rightGain = 1;

    NvsClip(NvsTrack track, String filePath, long fileDuration, long trimIn, long trimOut) {
        this.track = track;
        this.filePath = filePath;
        this.fileDuration = fileDuration;
        this.trimIn = Math.max(0, trimIn);
        this.trimOut = trimOut < 0 || trimOut > fileDuration ? fileDuration : trimOut;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public long getInPoint() {
        long in = 0;
        for (NvsClip clip : track.clips) {
            if (clip == this) {
                break;
            }
            in += clip.length();
        }
        return in;
    }

    public long getOutPoint() {
        return getInPoint() + length();
    }

    long length() {
        return (long) Math.floor((trimOut - trimIn) / speed + .5);
    }

    public long changeTrimInPoint(long newTrimInPoint, boolean affectSibling) {
        trimIn = Math.max(0, Math.min(newTrimInPoint, trimOut - 1));
        return trimIn;
    }

    public long changeTrimOutPoint(long newTrimOutPoint, boolean affectSibling) {
        trimOut = Math.max(trimIn + 1, Math.min(newTrimOutPoint, fileDuration));
        return trimOut;
    }

    /**
     * keepAudioPitch is ignored in this stub, since no sound is rendered.
     */
    public void changeSpeed(double newSpeed, boolean keepAudioPitch) {
        if (newSpeed > 0) {
            speed = newSpeed;
        }
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * In this stub the gains are only stored and written out by describe(), and they change no
     * sound.
     */
    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        leftGain = leftVolumeGain;
        rightGain = rightVolumeGain;
    }

    String describe() {
        return filePath + " trim=" + trimIn + ".." + trimOut + " speed=" + speed + " at=" + getInPoint() + ".." + getOutPoint()
                + " gain=" + leftGain + "/" + rightGain;
    }
}

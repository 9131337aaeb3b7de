/*
 * Holds the editing state of a video project as one shared instance, reached through init() or
 * instance(). The state covers clips, captions, stickers, music, audio gains, font size, filter,
 * pitch effect, theme, time-filter lists, the output size and height, and the streaming SDK's main
 * and delete timelines. Some getters return copies: the clips, the time-filter lists and the
 * timeline size. The caption and sticker getters return the stored lists, so edits to those lists
 * change the shared state directly. clear() restores most constructor defaults but leaves the main
 * timeline and the timeline size as they are.
 */
package com.solvivo.app.zalnelia.entity;

import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

import java.io.Serializable;
import java.util.ArrayList;

public class TimelineData implements Serializable {

    /**
     * Default portrait size of 1080 by 1920. It seeds m_timelineSize and is the fallback in
     * getTimelineSize; the height is also the starting compile height.
     */
    public static final int TIMELINE_WIDTH = 1080;
    public static final int TIMELINE_HEIGHT = 1920;

    /**
     * The single shared instance. It is created lazily by init() or instance() and is never
     * replaced afterwards.
     */
    private static TimelineData m_timelineData = null;

    private NvsTimeline m_mainTimeline;
    /**
     * Kept so it can be removed from NvsStreamingContext when setDeleteTimeline replaces it or
     * setLastTimeline drops it.
     */
    private NvsTimeline m_deleteTimeline;

    private TimeLineFxInfo m_timelineFxInfo;
    private ArrayList<TimeFilterInfo> m_timeFilterInfos;
    /**
     * A list of time-filter lists. gettlFilterOperateList copies it at both levels, while
     * settlFilterOperateList stores the caller's list as given.
     */
    private ArrayList<ArrayList<TimeFilterInfo>> m_tlFilterOperateList;
    private float m_musicSoundGain;
    private float m_originAudioGain;
    private float m_captionFontSize;
    private String m_filterName;
    private String m_pitchFxName;
    private String m_theme;

    private MusicData m_music;
    private boolean m_mute;
    private ArrayList<CaptionInfo> m_captionArray;
    private ArrayList<StickerInfo> m_stickerArray;

    private ArrayList<ClipInfo> m_clipInfoArray;
    private NvsSize m_timelineSize;
    private int m_compileHeight;

    private TimelineData() {
        m_captionFontSize = 60.0f;
        m_mute = false;
        m_timelineFxInfo = new TimeLineFxInfo();
        m_timeFilterInfos = new ArrayList<>();
        m_tlFilterOperateList = new ArrayList<>();
        m_musicSoundGain = 1.0f;
        m_originAudioGain = 1.0f;
        m_music = null;
        m_compileHeight = TIMELINE_HEIGHT;
        m_timelineSize = new NvsSize(TIMELINE_WIDTH, TIMELINE_HEIGHT);

        m_captionArray = new ArrayList<>();
        m_stickerArray = new ArrayList<>();
        m_clipInfoArray = new ArrayList<>();
    }

    public void setClipInfoData(ArrayList<ClipInfo> clipInfos) {
        m_clipInfoArray = clipInfos;
    }

    /**
     * Builds a new ClipInfo per stored clip and copies only the fields listed here, so callers can
     * edit the result without touching stored clips. ClipInfo fields not set below are not carried
     * over.
     */
    public ArrayList<ClipInfo> getClipInfoData() {
        ArrayList<ClipInfo> newClipInfoArray = new ArrayList<ClipInfo>();
        ClipInfo oldClipInfo;
        ClipInfo newClipInfo;
        for (int i = 0; i < m_clipInfoArray.size(); i++) {
            oldClipInfo = m_clipInfoArray.get(i);
            newClipInfo = new ClipInfo();
            newClipInfo.isRecFile = oldClipInfo.isRecFile;
            newClipInfo.rotation = oldClipInfo.rotation;
            newClipInfo.setFilePath(oldClipInfo.getFilePath());
            newClipInfo.setMute(oldClipInfo.getMute());
            newClipInfo.setSpeed(oldClipInfo.getSpeed());
            newClipInfo.changeTrimIn(oldClipInfo.getTrimIn());
            newClipInfo.changeTrimOut(oldClipInfo.getTrimOut());
            newClipInfoArray.add(newClipInfo);
        }
        return newClipInfoArray;
    }

    public void resetTrimInfo() {
        for (int i = 0; i < m_clipInfoArray.size(); i++) {
            ClipInfo clipInfo = m_clipInfoArray.get(i);
            // Every stored clip gets -1 for both trim points, set through the same changeTrimIn
            // and changeTrimOut calls that getClipInfoData uses.
            clipInfo.changeTrimIn(-1);
            clipInfo.changeTrimOut(-1);
        }
    }

    /**
     * Resets values to the constructor defaults. The delete timeline reference is only set to null
     * here; setLastTimeline is the method that also removes it from the streaming context.
     */
    public void clear () {
        removeAllClip();
        clearCaption();
        clearSticker();
        m_music = null;
        m_mute = false;
        m_captionFontSize = 60.0f;
        m_musicSoundGain = 1.0f;
        m_originAudioGain = 1.0f;
        m_compileHeight = TIMELINE_HEIGHT;
        m_timelineFxInfo = new TimeLineFxInfo();
        // The setters accept null lists, so these checks keep clear() from throwing after a null
        // was stored.
        if (m_timeFilterInfos != null) {
            m_timeFilterInfos.clear();
        }

        if (m_tlFilterOperateList != null) {
            m_tlFilterOperateList.clear();
        }

        m_deleteTimeline = null;
        m_filterName = null;
        m_pitchFxName = null;
        m_theme = null;
    }

    public void addClip(ClipInfo clip) {
        m_clipInfoArray.add(clip);
    }

    public void removeClip(int index){
        // An index at or past the end is ignored. A negative index still reaches ArrayList.remove
        // and throws IndexOutOfBoundsException.
        if(index < m_clipInfoArray.size()){
            m_clipInfoArray.remove(index);
        }
    }

    public void removeAllClip() { m_clipInfoArray.clear(); }

    public ClipInfo getClipByIndex(int index) {
        ClipInfo clip = null;
        // An index past the end returns null. A negative index passes this check and makes get
        // throw.
        if (index < m_clipInfoArray.size()) {
            clip = m_clipInfoArray.get(index);
        }
        return clip;
    }

    public void setFontSize(float fontSize) {
        m_captionFontSize = fontSize;
    }

    public float getFontSize() {
        return m_captionFontSize;
    }

    public int getClipCount() {
        return m_clipInfoArray.size();
    }

    public void setMusicInfo(MusicData music) {
        m_music = music;
    }

    public void setFilter(String filterName) {
        m_filterName = filterName;
    }

    public String getFilter() {
        return m_filterName;
    }

    public void setPitchFx(String pitchFxName) {
        m_pitchFxName = pitchFxName;
    }

    public String getPitchFx() {
        return m_pitchFxName;
    }

    public void setTheme(String theme) {
        m_theme = theme;
    }

    public String getTheme() {
        return m_theme;
    }

    public MusicData getMusicInfo() {
        return m_music;
    }

    public TimeLineFxInfo getTimeFxInfo () {
        // If null was stored, a new default object is returned but not saved, so changes made to
        // it are lost.
        if (m_timelineFxInfo == null) {
            return new TimeLineFxInfo();
        }
        return m_timelineFxInfo;
    }

    public void setTimeFxInfo(TimeLineFxInfo timelineFxInfo) {
        m_timelineFxInfo = timelineFxInfo;
    }

    public ArrayList<TimeFilterInfo> getTimeFilterInfos() {
        if (m_timeFilterInfos == null) {
            return new ArrayList<TimeFilterInfo>();
        }

        // Each entry is rebuilt from its name, in point, out point and reverse flag, so callers
        // get new objects and cannot alter the stored entries.
        ArrayList<TimeFilterInfo> timeFilterList = new ArrayList<>();

        for (int i = 0; i < m_timeFilterInfos.size(); ++i) {
            TimeFilterInfo timeFilterInfo = m_timeFilterInfos.get(i);
            timeFilterList.add(new TimeFilterInfo(timeFilterInfo.getName(), timeFilterInfo.getInPoint(), timeFilterInfo.getOutPoint(), timeFilterInfo.addInReverseMode()));
        }
        return timeFilterList;
    }

    public void setTimeFilterInfos(ArrayList<TimeFilterInfo> timeFilterInfos) {
        m_timeFilterInfos = timeFilterInfos;
    }

    public void settlFilterOperateList(ArrayList<ArrayList<TimeFilterInfo>> tlFilterOperateList) {
        m_tlFilterOperateList = tlFilterOperateList;
    }

    /**
     * Two-level copy. For example, 3 inner lists of 2 filters each come back as 3 new lists
     * holding 6 new TimeFilterInfo objects.
     */
    public ArrayList<ArrayList<TimeFilterInfo>> gettlFilterOperateList() {
        if (m_tlFilterOperateList == null) {
            return new ArrayList<>();
        }

        ArrayList<ArrayList<TimeFilterInfo>> tlOperateFilterList = new ArrayList<>();

        for (int i = 0; i < m_tlFilterOperateList.size(); ++i) {
            ArrayList<TimeFilterInfo> filterOperateList = m_tlFilterOperateList.get(i);

            ArrayList<TimeFilterInfo> newFilterOperateList = new ArrayList<>();
            for (int j = 0; j <  filterOperateList.size(); ++j) {
                TimeFilterInfo timeFilterInfo = filterOperateList.get(j);
                newFilterOperateList.add(new TimeFilterInfo(timeFilterInfo.getName(), timeFilterInfo.getInPoint(), timeFilterInfo.getOutPoint(), timeFilterInfo.addInReverseMode()));
            }
            tlOperateFilterList.add(newFilterOperateList);
        }

        return tlOperateFilterList;
    }

    public float getMusicSoundGain() {
        return m_musicSoundGain;
    }

    public void setMusicSoundGain(float musicSoundGain) {
        m_musicSoundGain = musicSoundGain;
    }

    public float getOriginAudioGain() {
        return m_originAudioGain;
    }

    public void setOriginAudioGain(float originAudioGain) {
        m_originAudioGain = originAudioGain;
    }

    public void addCaption(CaptionInfo caption) {
        m_captionArray.add(caption);
    }

    public void clearCaption() {
        m_captionArray.clear();
    }

    public void setCaptionArray(ArrayList<CaptionInfo> captionArray) {
        m_captionArray = captionArray;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing captions through it
     * changes this instance.
     */
    public ArrayList<CaptionInfo> getCaptionArray() {
        return m_captionArray;
    }

    public void addSticker(StickerInfo sticker) {
        m_stickerArray.add(sticker);
    }

    public void clearSticker() {
        m_stickerArray.clear();
    }

    public void setStickerArray(ArrayList<StickerInfo> stickerArray) {
        m_stickerArray = stickerArray;
    }

    public ArrayList<StickerInfo> getStickerArray() {
        return m_stickerArray;
    }

    public void setMute(boolean isMute) {
        m_mute = isMute;
    }

    public boolean getMute() {
        return m_mute;
    }

    public int getCompileHeight() {
        return m_compileHeight;
    }

    public void setCompileHeight(int compileHeight) {
        m_compileHeight = compileHeight;
    }

    /**
     * Copies the width and height instead of keeping the caller's object, so later changes to that
     * NvsSize do not affect this state.
     */
    public void setTimelineSize(NvsSize size) {
        if (m_timelineSize == null) {
            m_timelineSize = new NvsSize(size.width, size.height);
        } else {
            m_timelineSize.width = size.width;
            m_timelineSize.height = size.height;
        }
    }

    /**
     * Always returns a new NvsSize, falling back to 1080 by 1920 when nothing is stored.
     */
    public NvsSize getTimelineSize() {
        NvsSize size = new NvsSize(TIMELINE_WIDTH, TIMELINE_HEIGHT);
        if (m_timelineSize != null) {
            size.width = m_timelineSize.width;
            size.height = m_timelineSize.height;
        }
        return size;
    }

    public void resetTimelineSize() {
        m_timelineSize = new NvsSize(TIMELINE_WIDTH, TIMELINE_HEIGHT);
    }

    public void setMainTimeline(NvsTimeline timeline) {
        m_mainTimeline = timeline;
    }

    public NvsTimeline getMainTimeline() {
        return m_mainTimeline;
    }

    public NvsTimeline getDeleteTimeline() {
        return m_deleteTimeline;
    }

    public void setDeleteTimeline (NvsTimeline timeline) {
        // The previous delete timeline is removed from the streaming context before the new one is
        // stored. Without this step, the old timeline would stay registered in
        // NvsStreamingContext.
        if (m_deleteTimeline != null) {
            NvsStreamingContext context = NvsStreamingContext.getInstance();
            if (context != null) {
                context.removeTimeline(m_deleteTimeline);
            }
        }

        m_deleteTimeline = timeline;
    }

    /**
     * Removes any held delete timeline from the streaming context and then forgets it, so
     * getDeleteTimeline returns null afterwards.
     */
    public void setLastTimeline() {
        if (m_deleteTimeline != null) {
            NvsStreamingContext context = NvsStreamingContext.getInstance();
            if (context != null) {
                context.removeTimeline(m_deleteTimeline);
            }
        }
        m_deleteTimeline = null;
    }

    /**
     * Checks again inside the class lock, so a thread that waited for the lock reuses the instance
     * the first thread built.
     */
    public static TimelineData init() {
        if (m_timelineData == null) {
            synchronized (TimelineData.class) {
                if (m_timelineData == null) {
                    m_timelineData = new TimelineData();
                }
            }
        }
        return m_timelineData;
    }

    /**
     * Creates the instance lazily without taking the lock. It shares m_timelineData with init(),
     * so both return the same object once it exists.
     */
    public static TimelineData instance() {
        if (m_timelineData == null) {
            m_timelineData = new TimelineData();
        }
        return m_timelineData;
    }
}

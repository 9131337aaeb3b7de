/*
 * Shows up to three image slots (top, left, right) from one inflated layout, and the whole view
 * starts GONE. updateBanner and updateSticker both work the same way: an insert or update action
 * makes the container VISIBLE and loads an image URL into the named slot, and a delete action
 * makes that slot INVISIBLE. When all three slots are INVISIBLE, the container collapses to GONE.
 * updateSticker also keeps the last sticker id per slot, so the same id does not reload its image.
 * setViewLocation resizes the slots for screen types 0 to 2.
 */
package com.live.viewer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.zalnelia.app.base.util.ImageLoader2
import com.zalnelia.app.base.util.StringUtils2
import com.zalnelia.app.base.view.FangImageView
import com.zalnelia.app.R
import com.live.viewer.model.StickerInfo
import com.zalnelia.app.base.util.LogUtils

/**
 * 直播页面的广告条，分上、左、右三个位置
 */
class LiveBannerView : RelativeLayout {
    private lateinit var context: Context
    private lateinit var view: View
    private lateinit var ivTop: FangImageView
    private lateinit var ivLeft: FangImageView
    private lateinit var ivRight: FangImageView
    /**
     * The last sticker id loaded per slot, where "-1" means none. Only updateSticker reads these,
     * and it, its delete branch and hideAll write them. updateBanner never changes them.
     */
    private var topId = "-1"
    private var leftId = "-1"
    private var rightId = "-1"

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * All three constructors call this, so every lateinit field is set before any public method
     * can run.
     */
    private fun initView(context: Context) {
        this.context = context
        // With a null root, the layout's root loses its XML layout_* attributes. addView then
        // gives it default RelativeLayout params.
        view = LayoutInflater.from(context)
            .inflate(R.layout.live_view_banner, null)
        ivTop = view.findViewById(R.id.iv_top)
        ivLeft = view.findViewById(R.id.iv_left)
        ivRight = view.findViewById(R.id.iv_right)
        addView(view)
        // The container stays hidden until an insert or update action arrives.
        visibility = GONE
    }

    /**
     * Any screentype other than 0, 1 or 2 leaves the sizes as they are, though the params are
     * still reassigned below. For example, type 1 gives a 220x66 dp top slot and 90x150 dp side
     * slots, each pushed down by 90 dp.
     */
    fun setViewLocation(screentype: Int) {
        // The cast needs each slot's parent in the layout to be a RelativeLayout. Otherwise it
        // throws ClassCastException.
        val layoutParamsTop = ivTop.layoutParams as LayoutParams
        val layoutParamsLeft = ivLeft.layoutParams as LayoutParams
        val layoutParamsRight = ivRight.layoutParams as LayoutParams
        if (0 == screentype) {
            layoutParamsTop.width = StringUtils2.dpToPx(130f)
            layoutParamsTop.height = StringUtils2.dpToPx(40f)
            layoutParamsLeft.width = StringUtils2.dpToPx(60f)
            layoutParamsLeft.height = StringUtils2.dpToPx(105f)
            layoutParamsLeft.topMargin = StringUtils2.dpToPx(38f)
            layoutParamsRight.width = StringUtils2.dpToPx(60f)
            layoutParamsRight.height = StringUtils2.dpToPx(105f)
            layoutParamsRight.topMargin = StringUtils2.dpToPx(38f)
        } else if (1 == screentype
        ) {
            layoutParamsTop.width = StringUtils2.dpToPx(220f)
            layoutParamsTop.height = StringUtils2.dpToPx(66f)
            layoutParamsLeft.width = StringUtils2.dpToPx(90f)
            layoutParamsLeft.height = StringUtils2.dpToPx(150f)
            layoutParamsLeft.topMargin = StringUtils2.dpToPx(90f)
            layoutParamsRight.width = StringUtils2.dpToPx(90f)
            layoutParamsRight.height = StringUtils2.dpToPx(150f)
            layoutParamsRight.topMargin = StringUtils2.dpToPx(90f)
        } else if (2 == screentype
        ) {
            layoutParamsTop.width = StringUtils2.dpToPx(220f)
            layoutParamsTop.height = StringUtils2.dpToPx(66f)
            layoutParamsLeft.width = StringUtils2.dpToPx(90f)
            layoutParamsLeft.height = StringUtils2.dpToPx(120f)
            layoutParamsLeft.topMargin = StringUtils2.dpToPx(97f)
            layoutParamsRight.width = StringUtils2.dpToPx(90f)
            layoutParamsRight.height = StringUtils2.dpToPx(120f)
            layoutParamsRight.topMargin = StringUtils2.dpToPx(97f)
        }
        // Assigning the params back makes each slot request a new layout, so the new sizes apply.
        ivTop.layoutParams = layoutParamsTop
        ivLeft.layoutParams = layoutParamsLeft
        ivRight.layoutParams = layoutParamsRight
    }

    /**
     * Only the actions "insert", "update" and "delete" and the positions "top", "left" and "right"
     * do anything; other values are ignored. An unknown position with insert still makes the
     * container VISIBLE.
     */
    fun updateBanner(position: String, action: String, imgUrl: String) {
        if ("insert" == action || "update" == action) {
            visibility = VISIBLE
            if ("top" == position) {
                ivTop.visibility = VISIBLE
                ImageLoader2.loadImage(ivTop, imgUrl, -1)
            } else if ("left" == position) {
                ivLeft.visibility = VISIBLE
                ImageLoader2.loadImage(ivLeft, imgUrl, -1)
            } else if ("right" == position) {
                ivRight.visibility = VISIBLE
                ImageLoader2.loadImage(ivRight, imgUrl, -1)
            }
        } else if ("delete" == action) {
            if ("top" == position) {
                ivTop.visibility = INVISIBLE
            } else if ("left" == position) {
                ivLeft.visibility = INVISIBLE
            } else if ("right" == position) {
                ivRight.visibility = INVISIBLE
            }
            // The check compares against INVISIBLE exactly. A slot that the layout leaves at any
            // other visibility, and that has never been deleted, keeps the container on screen.
            if (ivTop.visibility == INVISIBLE && ivLeft.visibility == INVISIBLE && ivRight.visibility
                == INVISIBLE
            ) {
                visibility = GONE
            }
        }
    }

    /**
     * A sticker whose id equals its slot's stored id is skipped. For example, with topId "7", a
     * top sticker with id "7" loads nothing, but the container is still set VISIBLE.
     */
    fun updateSticker(stickerBean: StickerInfo) {
        if ("insert" == stickerBean.stickerAction || "update" == stickerBean.stickerAction) {
            visibility = VISIBLE
            if ("top" == stickerBean.stickerMode && topId != stickerBean.id) {
                LogUtils.logDebug(
                    "stickerMode",
                    "topId:$topId  id" + stickerBean.id + "  url:" + stickerBean.stickerPictureUrl
                )
                topId = stickerBean.id
                ivTop.visibility = VISIBLE
                ImageLoader2.loadImage(ivTop, stickerBean.stickerPictureUrl, -1)
            } else if ("left" == stickerBean.stickerMode && leftId != stickerBean.id) {
                leftId = stickerBean.id
                ivLeft.visibility = VISIBLE
                ImageLoader2.loadImage(ivLeft, stickerBean.stickerPictureUrl, -1)
            } else if ("right" == stickerBean.stickerMode && rightId != stickerBean.id) {
                rightId = stickerBean.id
                ivRight.visibility = VISIBLE
                ImageLoader2.loadImage(ivRight, stickerBean.stickerPictureUrl, -1)
            }
        } else if ("delete" == stickerBean.stickerAction) {
            if ("top" == stickerBean.stickerMode) {
                ivTop.visibility = INVISIBLE
                // Resetting the id lets the same sticker id load again after a later insert.
                topId = "-1"
            } else if ("left" == stickerBean.stickerMode) {
                ivLeft.visibility = INVISIBLE
                leftId = "-1"
            } else if ("right" == stickerBean.stickerMode) {
                ivRight.visibility = INVISIBLE
                rightId = "-1"
            }
            if (ivTop.visibility == INVISIBLE && ivLeft.visibility == INVISIBLE && ivRight.visibility
                == INVISIBLE
            ) {
                visibility = GONE
            }
        }
    }

    /**
     * Clears every slot and id at once, so the next sticker of any id loads again.
     */
    fun hideAll() {
        ivTop.visibility = INVISIBLE
        ivLeft.visibility = INVISIBLE
        ivRight.visibility = INVISIBLE
        topId = "-1"
        leftId = "-1"
        rightId = "-1"
        visibility = GONE
    }
}

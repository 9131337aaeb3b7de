/*
 * Manages three sticker slots (top, left and right), each an image with its own delete button,
 * plus a dashed guide line. updateSticker applies insert, update and delete events. It shows the
 * slot, loads the picture and reveals the delete button only after loading completes. A delete
 * hides both views and resets the slot id to "-1". Callers read the stored ids and the visibility
 * getters to find which slots are filled and which sticker to remove. setViewLocation sizes the
 * slots for orientation 0 or 1.
 */
package com.pelmetro.livevideo.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalnelia.app.R
import com.pelmetro.livevideo.model.StickerInfo
import com.pelmetro.livevideo.utils.CommonUtils
import com.pelmetro.livevideo.utils.ImageLoadListener
import com.pelmetro.livevideo.utils.ImageLoader2

/**
 * 直播贴片浮层，包含上、左、右三个位置的贴片及其删除按钮
 */
class LiveBannerView: RelativeLayout {

    private lateinit var context: Context

    private lateinit var view: View
    private lateinit var ivTop: FangImageView
    private lateinit var ivLeft: FangImageView
    private lateinit var ivRight: FangImageView
    private lateinit var ivTopDel: ImageView
    private lateinit var ivLeftDel: ImageView
    private lateinit var ivRightDel: ImageView
    private lateinit var viewDashLine: View

    constructor(context: Context): super(context) {
        initView(context)
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initView(context)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        this.context = context
        view = LayoutInflater.from(context).inflate(R.layout.zb_view_banner, null)
        ivTop = view.findViewById(R.id.iv_top)
        ivLeft = view.findViewById(R.id.iv_left)
        ivRight = view.findViewById(R.id.iv_right)
        ivTopDel = view.findViewById(R.id.iv_topdel)
        ivLeftDel = view.findViewById(R.id.iv_leftdel)
        ivRightDel = view.findViewById(R.id.iv_rightdel)
        viewDashLine = view.findViewById(R.id.view_dashline)

        // Inflated with a null parent, so the view is attached here with default layout params.
        this.addView(view)

    }

    /**
     * Only the delete buttons get the listener; the sticker images themselves report no clicks
     * through this class.
     */
    fun setListener(onClickListener: OnClickListener) {
        ivTopDel.setOnClickListener(onClickListener)
        ivLeftDel.setOnClickListener(onClickListener)
        ivRightDel.setOnClickListener(onClickListener)

    }

    @JvmField
    var topStickerId: String = "-1"
    @JvmField
    var leftStickerId: String = "-1"
    @JvmField
    var rightStickerId: String = "-1"

    /**
     * GONE removes the line from layout entirely, unlike the INVISIBLE used for deleted stickers.
     */
    fun setDashLineVisible(isVisible: Boolean) {
        viewDashLine.visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * 设置界面元素的位置
     */
    fun setViewLocation(screentype: Int) {
        // Any value other than 0 or 1 is still stored, but it changes no sizes and no dash-line
        // image.
        this.screenType = screentype

        // These casts throw ClassCastException unless the three images sit directly inside a
        // RelativeLayout in the inflated layout.
        val params1 = ivTop.layoutParams as RelativeLayout.LayoutParams
        val params2 = ivLeft.layoutParams as RelativeLayout.LayoutParams
        val params3 = ivRight.layoutParams as RelativeLayout.LayoutParams

        // For example, in landscape each side slot is 90×150 dp, 90 dp from the top and 20 dp in
        // from its edge.
        if (screentype == 0) { // 横屏
            params1.width = CommonUtils.dpToPx(context, 220.0f)
            params1.height = CommonUtils.dpToPx(context, 66.0f)

            params2.width = CommonUtils.dpToPx(context, 90.0f)
            params2.height = CommonUtils.dpToPx(context, 150.0f)
            params2.topMargin = CommonUtils.dpToPx(context, 90.0f)
            params2.leftMargin = CommonUtils.dpToPx(context, 20.0f)

            params3.width = CommonUtils.dpToPx(context, 90.0f)
            params3.height = CommonUtils.dpToPx(context, 150.0f)
            params3.topMargin = CommonUtils.dpToPx(context, 90.0f)
            params3.rightMargin = CommonUtils.dpToPx(context, 20.0f)
        } else if (1 == screentype) {   // 竖屏
            params1.width = CommonUtils.dpToPx(context, 220.0f)
            params1.height = CommonUtils.dpToPx(context, 66.0f)

            params2.width = CommonUtils.dpToPx(context, 90.0f)
            params2.height = CommonUtils.dpToPx(context, 120.0f)
            params2.topMargin = CommonUtils.dpToPx(context, 97.0f)

            params3.width = CommonUtils.dpToPx(context, 90.0f)
            params3.height = CommonUtils.dpToPx(context, 120.0f)
            params3.topMargin = CommonUtils.dpToPx(context, 97.0f)
        }
        // Reassigning the params makes the views lay out again at the new sizes.
        ivTop.setLayoutParams(params1)
        ivLeft.layoutParams = params2
        ivRight.layoutParams = params3

        if (screentype == 0) { // 横屏
            viewDashLine.setBackgroundResource(R.drawable.zb_img_landscapedashline)
        } else if (1 == screentype) {   // 竖屏
            viewDashLine.setBackgroundResource(R.drawable.zb_img_portraitdashline)

        }
    }

    /**
     * Written only by setViewLocation and stays 0 until it is called.
     */
    var screenType: Int = 0

    /**
     * 更新浮层贴片
     */
    fun updateSticker(stickerBean: StickerInfo) {
        // Any other action, or any mode besides top, left or right, falls through and changes
        // nothing.
        if (stickerBean.stickerAction == "insert" || stickerBean.stickerAction == "update") {
            if (stickerBean.stickerMode == "top") {
                // An empty id keeps the slot's previous id, so an update without an id shows the
                // new picture under the old id.
                if (!CommonUtils.isEmpty(stickerBean.id)) {
                    topStickerId = stickerBean.id
                }
                ivTop.visibility = VISIBLE
                // The delete button appears only when the loader calls onComplete. Until then, the
                // sticker shows with no way to remove it.
                ImageLoader2.setImageWithCallback(ivTop, stickerBean.stickerPictureUrl, -1, object : ImageLoadListener(){
                    override fun onComplete() {
                        ivTopDel.visibility = VISIBLE
                    }
                })
            } else if (stickerBean.stickerMode == "left") {
                if (!CommonUtils.isEmpty(stickerBean.id)) {
                    leftStickerId = stickerBean.id
                }
                ivLeft.visibility = VISIBLE
                ImageLoader2.setImageWithCallback(ivLeft, stickerBean.stickerPictureUrl, -1, object : ImageLoadListener(){
                    override fun onComplete() {
                        ivLeftDel.visibility = VISIBLE
                    }
                })
            } else if (stickerBean.stickerMode == "right") {
                if (!CommonUtils.isEmpty(stickerBean.id)) {
                    rightStickerId = stickerBean.id
                }
                ivRight.visibility = VISIBLE
                ImageLoader2.setImageWithCallback(ivRight, stickerBean.stickerPictureUrl, -1, object : ImageLoadListener(){
                    override fun onComplete() {
                        ivRightDel.visibility = VISIBLE
                    }
                })
            }
        } else if (stickerBean.stickerAction == "delete") {
            if (stickerBean.stickerMode == "top") {
                // INVISIBLE keeps the slot's space, so the other slots do not shift when this one
                // is emptied.
                ivTop.visibility = View.INVISIBLE
                ivTopDel.visibility = View.INVISIBLE
                topStickerId = "-1"
            } else if (stickerBean.stickerMode == "left") {
                ivLeft.visibility = View.INVISIBLE
                ivLeftDel.visibility = View.INVISIBLE
                leftStickerId = "-1"
            } else if (stickerBean.stickerMode == "right") {
                ivRight.visibility = View.INVISIBLE
                ivRightDel.visibility = View.INVISIBLE
                rightStickerId = "-1"
            }
        }

    }

    /**
     * The image turns VISIBLE as soon as an insert or update arrives, so this is true even before
     * the picture has loaded.
     */
    fun getTopVisible(): Boolean {
        return ivTop.visibility == VISIBLE
    }
    fun getLeftVisible(): Boolean {
        return ivLeft.visibility == VISIBLE
    }
    fun getRightVisible(): Boolean {
        return ivRight.visibility == VISIBLE
    }
    /**
     * Only the left delete button is exposed; the top and right buttons are reachable only through
     * setListener.
     */
    fun getLeftDelButton(): View {
        return ivLeftDel
    }
}

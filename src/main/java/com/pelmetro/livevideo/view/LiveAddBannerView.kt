/*
 * Inflates a fixed layout into this RelativeLayout and blurs a bundled image as the bottom area's
 * background. It starts out GONE, so a caller must make it visible. The one listener passed to
 * setListener serves all four tappable views, so that listener has to tell them apart from the
 * View it receives.
 */
package com.pelmetro.livevideo.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalnelia.app.R
import com.pelmetro.livevideo.utils.BlurUtil

/**
 * 添加贴片的入口浮层，默认隐藏
 */
class LiveAddBannerView: RelativeLayout {

    private lateinit var context: Context

    private lateinit var view: View
    private lateinit var ivAddTop: ImageView
    private lateinit var ivAddLeft: ImageView
    private lateinit var ivAddRight: ImageView
    private lateinit var rlAddBannerTop: RelativeLayout
    private lateinit var rlBottom: RelativeLayout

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
        // Inflated with a null parent, so the layout root's own layout attributes are ignored.
        // addView below attaches it with default params.
        view = LayoutInflater.from(context).inflate(R.layout.zb_view_addbanner, null)
        ivAddTop = view.findViewById(R.id.iv_addtop)
        ivAddLeft = view.findViewById(R.id.iv_addleft)
        ivAddRight = view.findViewById(R.id.iv_addright)
        rlAddBannerTop = view.findViewById(R.id.rl_addbannertop)
        rlBottom = view.findViewById(R.id.rl_bottom)

        // The decode and blur run during construction, so every new instance pays that cost on the
        // thread that builds it.
        val bitmap = BlurUtil.blurBitmap(context, BitmapFactory.decodeResource(resources, R.drawable.zb_img_functionbg), 1f)
        rlBottom.setBackground(BitmapDrawable(bitmap))

        this.addView(view)
        // GONE rather than INVISIBLE, so the overlay takes no space in its parent until shown.
        this.visibility = GONE
    }

    /**
     * rlBottom gets no listener, so taps on the blurred bottom area are not reported.
     */
    fun setListener(onClickListener: OnClickListener) {
        ivAddTop.setOnClickListener(onClickListener)
        ivAddLeft.setOnClickListener(onClickListener)
        ivAddRight.setOnClickListener(onClickListener)
        rlAddBannerTop.setOnClickListener(onClickListener)

    }

}

/*
 * Builds a banner panel from one inflated layout, with three image views and a left container, and
 * adds it hidden as GONE. During setup, the right container gets a background made from a blurred
 * copy of a drawable resource. setListener attaches one shared click listener to the three images
 * and the left container. That listener must tell the clicks apart by view.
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

class LiveHorizontalAddBannerView : RelativeLayout {
    private lateinit var context: Context
    private lateinit var view: View
    private lateinit var ivAddTop: ImageView
    private lateinit var ivAddLeft: ImageView
    private lateinit var ivAddRight: ImageView
    private lateinit var rlAddBannerLeft: RelativeLayout
    private lateinit var rlRight: RelativeLayout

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
     * All constructors call this. It decodes and blurs a bitmap on the calling thread, usually the
     * UI thread when inflated from XML.
     */
    private fun initView(context: Context) {
        this.context = context
        view = LayoutInflater.from(context)
            .inflate(
                R.layout.zb_view_horizontaladdbanner,
                null
            )
        ivAddTop = view.findViewById(R.id.iv_addtop)
        ivAddLeft = view.findViewById(R.id.iv_addleft)
        ivAddRight = view.findViewById(R.id.iv_addright)
        rlAddBannerLeft = view.findViewById(
            R.id.rl_addbannerleft
        )
        rlRight = view.findViewById(
            R.id.rl_right
        )
        val drawable = BitmapDrawable(
            BlurUtil.blurBitmap(
                context,
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.zb_img_functionbg
                ),
                1f
            )
        )
        rlRight.background = drawable
        addView(view)
        // The panel stays hidden until a caller sets it visible.
        visibility = GONE
    }

    /**
     * Call this after construction. The right container gets no listener, so only four of the five
     * found views respond to clicks.
     */
    fun setListener(onClickListener: OnClickListener) {
        ivAddTop.setOnClickListener(onClickListener)
        ivAddLeft.setOnClickListener(onClickListener)
        ivAddRight.setOnClickListener(onClickListener)
        rlAddBannerLeft.setOnClickListener(onClickListener)
    }
}

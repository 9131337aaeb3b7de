/*
 * Loads images into FangImageView through Fresco DraweeControllers, from URLs or from drawable
 * resource ids. URL loads fall back to a default resource when the URL is empty. They turn on
 * animation autoplay when the URL contains ".gif" or ".webp", and they reuse the view's current
 * controller. A default id of -1 means no placeholder is set. The callback variant reports when
 * Fresco sets the final image.
 */
package com.pelmetro.livevideo.utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.view.FangImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoader2 {

    public static void setDrawableResource(FangImageView draweeView, int resId) {
        Uri uri;
        try {
            String resURL = "res://" + LiveManager.getInstance().getContext().getPackageName() + "/" + resId;
            uri = Uri.parse(resURL);
            draweeView.setImageURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty URL shows the default resource directly; a non-empty one is loaded with autoplay
     * chosen by isAnimatedUrl.
     */
    public static void setImage(FangImageView draweeView, String imageUrl,int defaultResId) {
        if (CommonUtils.isEmpty(imageUrl)) {
            setDrawableResource(draweeView, defaultResId);
            return;
        }
        Uri uri = Uri.parse(imageUrl);
        setImageUri(draweeView, uri, defaultResId,isAnimatedUrl(imageUrl));
    }

    /**
     * Builds a res URI that has only a path, and always autoplays, so animated resources start on
     * their own.
     */
    public static void setResourceImage(FangImageView draweeView, int resId) {
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(resId)).build();

        com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        draweeView.setController(controller);

    }

    public static void setImageUri(FangImageView draweeView, Uri uri, int defaultResId,boolean isAnimated) {
        // Passing the old controller lets Fresco reuse it instead of building a new one for each
        // load.
        com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(isAnimated).setOldController(draweeView.getController()).build();
        // -1 means "no placeholder", so the hierarchy keeps whatever placeholder it already had.
        if(-1 != defaultResId){
            draweeView.getHierarchy().setPlaceholderImage(defaultResId);
        }
        draweeView.setController(controller);
    }
    
    public static void setImageWithCallback(FangImageView draweeView, String imageUrl,int defaultResId,final ImageLoadListener listener) {
        if (CommonUtils.isEmpty(imageUrl)) {
            setDrawableResource(draweeView, defaultResId);
            return;
        }
        Uri uri = Uri.parse(imageUrl);
        setImageUriWithCallback(draweeView, uri, defaultResId,isAnimatedUrl(imageUrl),listener);
    }
    
    /**
     * The listener fires only from onFinalImageSet, so a failed load never calls onComplete.
     */
    public static void setImageUriWithCallback(FangImageView draweeView, Uri uri, int defaultResId,boolean isAnimated,final ImageLoadListener listener) {
        com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(isAnimated).setOldController(draweeView.getController())
                .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>(){
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
                        super.onFinalImageSet(id, imageInfo, anim);
                        if(listener != null){
                            listener.onComplete();
                        }
                    }
                }).build();
        
        if(-1 != defaultResId){
            draweeView.getHierarchy().setPlaceholderImage(defaultResId);
        }
        draweeView.setController(controller);
    }
    
    /**
     * Matches the literal text anywhere in the URL, ignoring case, so "a.GIF?x=1" and "b.webp"
     * both count as animated.
     */
    public static boolean isAnimatedUrl(String imageurl){
        Pattern pattern = Pattern.compile(Pattern.quote(".gif"), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(imageurl);
        if(matcher.find()) {
                return true;
        }
        
        // Pattern.quote keeps the dot literal; without it, any character before "webp" would
        // match.
        pattern = Pattern.compile(Pattern.quote(".webp"), Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(imageurl);
        if(matcher.find()) {
                return true;
        }
        return false;
    }
}

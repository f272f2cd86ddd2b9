/*
 * Builds three shared Universal Image Loader option sets that differ only in how the bitmap is
 * drawn: fade-in, rounded corners or a plain draw. All three show the same drawable while loading,
 * for an empty address and on failure. All three keep images in memory and on disk, and honour
 * EXIF orientation.
 */
package com.dradeto.base.utils;

import com.dradeto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 图片显示风格
 */

public class ImageDisplayOpts {


    /**
     * Fades each loaded image in over 500 ms.
     */
    public static DisplayImageOptions fadeInOpts = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.b1) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.b1) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.b1) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(500)) //图片淡入的显示效果
            .build();

    /**
     * Rounds the corners with a radius of 20 pixels.
     */
    public static DisplayImageOptions roundedOpts = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.b1) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.b1) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.b1) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(20)) //设置圆角显示的图片
            .build();

    /**
     * Draws the bitmap as it is. Each field is built on its own, so changing a builder call here
     * alters only this set.
     */
    public static DisplayImageOptions normalOpts = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.b1) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.b1) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.b1) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer()) //普通显示的图片
            .build();
}

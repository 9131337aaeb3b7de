package com.im.core.common;

/**
 * 存放APP运行过程中的文件路径变量类
 */
public interface IMFilesPathConstants {

    /** 项目根目录 路径 */
    String ROOT_DIR_PATH = "/Solvivo_imsdk";

    /** 拍照，录视频等创建的文件根目录 路径 */
    String ROOT_CACHE_DIR_PATH = "/cache";

    /** 聊天中拍摄，相册中获取的图片文件存放 文件目录  */
    String MM_PIC_SAVE_DIR_PATH = "/DCIM/Camera";

    /** 聊天中拍摄视频文件存放 文件目录  */
    String MM_VIDEO_SAVE_DIR_PATH = "/DCIM/Camera";

    /** 聊天中获取的图片转换文件存放 缓存(可以清除) 文件目录  */
    String MM_PIC_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_pic_cache";

    /** 聊天中原视频文件存放 缓存(可以清除) 文件目录  */
    String MM_VIDEO_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_video_cache";

    /** 聊天中语音文件存放 缓存(可以清除) 文件目录  */
    String MM_VOICE_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_voice_cache";

    /** IM通讯中所有的文件存放 缓存(可以清除) 文件目录  */
    String MM_FILE_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/mm_file_cache";

    /** 大图存放缓存目录*/
    String MM_PIC_LARGE_CACHE_DIR_PATH=MM_PIC_CACHE_DIR_PATH+"/large";

    /** 其他模块接入SDK聊天时，图片的缓存(可以清除） */
    String PIC_CACHE_DIR_PATH = ROOT_CACHE_DIR_PATH + "/pic_cache";

    /** 生成二维码的文件名的特殊标记*/
    String FILENAME_QRCODE="qrcode_";

    /** log文件路径*/
    String BOOT_LOG_PATH ="/log_cache";

    /** 表情文件存储路径 */
    String IM_EXPRESSION_PATH = "/im_expression_cache";

}

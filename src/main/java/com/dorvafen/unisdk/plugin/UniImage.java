package com.dorvafen.unisdk.plugin;

import android.util.Log;

import com.dorvafen.unisdk.IImage;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * The image plugin.Use this class to dealwith taking photo or uploading image.<br>
 * 图片插件,有关图片的处理全部在这里初始化
 */
public class UniImage {
    private IImage plugin;
    private static UniImage instance;

    /**
     * Get instance.
     * @return instance
     */
    public static UniImage getInstance(){
        if (instance == null) {
            instance = new UniImage();
        }
        return instance;
    }

    /**
     * Init  plugin.<br>
     * 初始化插件
     */
    public void init() {
        // A null result leaves plugin null, so every call below only logs and returns. A non-null
        // object that is not an IImage throws ClassCastException here.
        plugin = (IImage) PluginWrapper.getInstance().getPlugin(11);
    }

    /**
     * Open camera for user to take a photo.<br>
     * 启动相机拍照
     * @param heightRatio Desired wdith-height ratio等比缩放宽高比
     * @param quality Compress rate, also passed as the plugin's third argument.<br>
     *                图片压缩质量
     * @param isOriginal 1 to take original picture, otherwise not.
     */
    public void takePhoto(int heightRatio, int quality,float isOriginal) {
        if (isPluginInited()) {
            // quality is passed as both the second and third argument. isOriginal counts only when
            // exactly 1: 1.0f gives true, 0.5f or 2f give false.
            plugin.takePhoto(heightRatio, quality, quality,isOriginal == 1);
        }
    }

    /**
     * Download picture based on encoded content.
     * <br>根据编码信息下载图片
     * @param encodeString base64编码图片
     */
    public void downloadImage(String encodeString) {
        if (isPluginInited()) {
            plugin.downloadImage(encodeString);
        }
    }

    /**
     * Upload image based on the path of the local image.<br>
     * 上传图片,需要本地图片路径
     * @param imagePath Temp path of the local image.<br>图片本地路径
     */
    public void uploadImage(String imagePath){
        if (isPluginInited()) {
            plugin.uploadImage(imagePath);
        }
    }

    //check plugin
    private boolean isPluginInited() {
        // This is the only guard for all three calls; a skipped call is reported only through this
        // log line.
        if (plugin == null) {
            Log.e("UniSDK", "The image plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }
}

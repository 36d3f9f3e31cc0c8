/*
 * Stand-in for ShareSDK's Platform (a share service that can't be had here). The only platforms the
 * app shares to are WeChat ones, and this device has no WeChat client: every share reports onError.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public abstract class Platform {

    /** Share type of a web page link (title, text, image and url). */
    public static final int SHARE_WEBPAGE = 4;

    /** Action code handed to the listener for a share. */
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener mListener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** Sends nothing: the client app that would take the share is not installed. */
    public void share(ShareParams params) {
        if (mListener != null) {
            mListener.onError(this, ACTION_SHARE, new IllegalStateException("未安装微信客户端"));
        }
    }

    /** What is shared. */
    public static class ShareParams {
        private String mTitle;
        private String mText;
        private Bitmap mImageData;
        private String mUrl;
        private int mShareType;

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setImageData(Bitmap imageData) {
            mImageData = imageData;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public void setShareType(int shareType) {
            mShareType = shareType;
        }
    }
}

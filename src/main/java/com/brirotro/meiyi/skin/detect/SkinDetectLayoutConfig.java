/*
 * Mutable holder for a preview layout resource id. Its getter is package-private, so only classes
 * in this package can read the value back.
 */
package com.brirotro.meiyi.skin.detect;

public class SkinDetectLayoutConfig {
    private int previewLayoutId = 0;

    int getPreviewLayoutId(){
        return this.previewLayoutId;
    }

    public void setPreviewLayoutId(int previewLayoutId){
        this.previewLayoutId = previewLayoutId;
    }

}

/*
 * A callback pair through which an upload reports its outcome: success with an optional discount,
 * or failure.
 */
package com.lorvenia.service.asynctask;

import com.lorvenia.pojo.Discount;

public interface UploadTransactionInterface {
    /**
     * 回调函数：上传成功时调用
     */
    public void onServerSuccessCallback(Discount discount);
    /**
     * 回调函数：上传失败时调用
     */
    public void onServerFailureCallback();
}

/*
 * Callback that receives an API result as a JSON string, together with its request code.
 */
package com.renrotor.nowconferlite.utils;

public interface ApiResultCallback {
    void getResult_Callback(String jsonResult, int requestCode);
}

/*
 * Declares an empty class with only a no-argument constructor and no state.
 */
package com.renrotor.nowconferlite.utils;

public class WebSocketServerApp {

    public WebSocketServerApp(){

    }
}

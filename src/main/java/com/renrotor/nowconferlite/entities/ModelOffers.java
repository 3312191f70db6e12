/*
 * Holds one promotional offer: ids, title, priority, up to four text sections, an action
 * descriptor and an image URL. Only image_url is set by the constructor; every other field starts
 * null.
 */
package com.renrotor.nowconferlite.entities;

import java.util.ArrayList;

public class ModelOffers
{
    public String promo_id, title, priority;
    public ModelSection section_1,section_2,section_3,section_4;
    public ModelAction action;
    public String image_url;

    public  ModelOffers(String image_url)
    {
        this.image_url = image_url;
    }

    /**
     * Non-static inner classes, so building one directly needs an enclosing ModelOffers instance.
     */
    public class ModelSection
    {
        public String msg, font;
        public ArrayList<String> msgarray;
        public boolean bold;
    }

    public class ModelAction
    {
        public String name, type, method;
    }
}

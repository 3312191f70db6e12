/*
 * Contract for entries shown in a list, exposing display name, availability, identifiers, owning
 * Account and a sized image, and ordering items against each other.
 */
package com.renrotor.nowconferlite.entities;

import android.content.Context;
import android.graphics.Bitmap;

public interface ListItem extends Comparable<ListItem> {
    public String getDisplayName();

    public int getMostAvailableStatus();

    public String getEmp_id();

    public String getJid();

    public String getMobile();

    public Account getAccount();

    public Bitmap getImage(int size, Context context);

    public String getCustomStatus();
}

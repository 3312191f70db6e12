/*
 * Base for stored entities keyed by a uuid string; subclasses supply their ContentValues, while
 * equality and hashing follow the uuid.
 */
package com.renrotor.nowconferlite.entities;

import android.content.ContentValues;

public abstract class AbstractEntity {
    public static final String UUID = "uuid";
    protected String uuid;

    public String getUuid() {
        return uuid;
    }

    public abstract ContentValues getContentValues();

    public boolean equals(AbstractEntity entity) {
        return getUuid().equals(entity.getUuid());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AbstractEntity)) return false;
        // Entities with equal uuids are equal; one without a uuid equals only itself.
        return getUuid() == null ? this == o : getUuid().equals(((AbstractEntity) o).getUuid());
    }

    @Override
    public int hashCode() {
        // Matches equals above so that equal entities hash alike.
        return getUuid() == null ? super.hashCode() : getUuid().hashCode();
    }
}

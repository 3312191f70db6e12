/*
 * Describes one employee's presence, with per-platform counters and a raw JSON status. The static
 * strings name a table and its columns; they are not final, so any code can reassign them.
 */
package com.renrotor.nowconferlite.entities;

import java.io.Serializable;

import org.json.JSONObject;

public class ModelUserPresence {

    public static String
            TABLENAME = "user_presence",
            EMP_ID = "emp_id",
            STATUS = "status",
            TYPE = "device";
    public JSONObject userStatus;
    public ModelStatus status = new ModelStatus();
    public String type;
    public String emp_id;

    /**
     * Inner class, so creating one needs an enclosing ModelUserPresence. All four counters start
     * at 0.
     */
    public class ModelStatus implements Serializable {
        public  int
                web = 0,
                android=0,
                ios = 0,
                mobile = 0;

    }
}

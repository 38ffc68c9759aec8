/*
 * Holds counters and identifiers in one instance, reached through a lazily created singleton whose
 * getter is synchronized. toStringArray exports count, total, ratio, session id and user id in
 * that fixed order.
 */
package com.youdao.sdk.other;

import android.content.Context;

public class TrackingState
{
    public static TrackingState instance;
    public int count;
    public int total;
    public String userId;
    public String sessionId;
    public float ratio;

    public TrackingState()
    {
        // The identifiers start empty, not null.
        userId = "";
        sessionId = "";
    }

    public static synchronized TrackingState getInstance()
    {
        if (instance == null)
        {
            instance = new TrackingState();
        }
        return instance;
    }

    public void init(Context context)
    {
  
    }

    public String[] toStringArray()
    {
        return (new String[] {
            String.valueOf(count), String.valueOf(total), String.valueOf(ratio), sessionId, userId
        });
    }

    public void reset()
    {
    }
}

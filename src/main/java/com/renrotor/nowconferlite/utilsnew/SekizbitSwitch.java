package com.renrotor.nowconferlite.utilsnew;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Segmented switch (e.g. All / My, DATA / PSTN, business / personal) laid over a container view
 * from a layout: the container's direct children, in order, are the segments 0, 1, ... A tap on a
 * segment that is not checked checks it and tells the listener. The checked segment is marked
 * with the selected state (setSelected(true)), so selector backgrounds and text colours follow it.
 */
public class SekizbitSwitch {

    /**
     * Told when a tap changes the checked segment.
     */
    public interface OnSelectedChangeListener {
        void OnSelectedChange(SekizbitSwitch sender);
    }

    private final List<View> segments = new ArrayList<View>();
    private int checkedIndex = 0;
    private OnSelectedChangeListener listener;

    /**
     * @param container the switch's container view; a null or childless view gives a switch
     *                  without segments (it still keeps the index set by setSelected)
     */
    public SekizbitSwitch(View container) {
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View segment = group.getChildAt(i);
                final int index = i;
                segments.add(segment);
                // A switch built again on the same views takes over the segment already marked.
                if (segment.isSelected()) {
                    checkedIndex = index;
                }
                segment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index != checkedIndex) {
                            setSelected(index);
                            if (listener != null) {
                                listener.OnSelectedChange(SekizbitSwitch.this);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks the segment at the given index without telling the listener.
     */
    public void setSelected(int index) {
        checkedIndex = index;
        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).setSelected(i == index);
        }
    }

    /**
     * @return the index of the checked segment (0 until something else is checked)
     */
    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void setOnChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }
}

package com.dalletec.token.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.callback.Action;
import app.callback.ResultCallback;
import lockstate.GestureStore;

/**
 * Gesture lock pad: nine points in a 3 x 3 grid (numbered 0-8 row by row) that the finger joins.
 * A drawing is the string of the joined points' numbers. Without a stored gesture the pad sets one
 * (a first drawing the setting listener accepts, then the same drawing again, which is stored and
 * turns gesture unlock on); with one it checks each drawing against it (the event listener gets
 * whether it matched). startNewGesture turns a checking pad into a setting one.
 */
public class GestureLockerView extends View {

    public interface GestureEventListener {
        void onGestureEvent(boolean matched);
    }

    private final List<Integer> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean setting;
    private String drawing = "";
    private String firstDrawing;
    private ResultCallback settingListener;
    private GestureEventListener eventListener;
    private int unmatchedTimes;
    private int unmatchedLimit;
    private Action unmatchedAction;

    public GestureLockerView(Context context) {
        this(context, null);
    }

    public GestureLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setting = GestureStore.getInstance().getPassword().isEmpty();
        paint.setStrokeWidth(6f);
    }

    /** The last drawing (while a gesture is set: the first one once it was accepted). */
    public String getPassword() {
        return drawing;
    }

    /** Stores this gesture as the lock's gesture. */
    public void setPassword(String password) {
        GestureStore.getInstance().setPassword(password);
    }

    public void setGesturePasswordSettingListener(ResultCallback listener) {
        settingListener = listener;
    }

    public void setGestureEventListener(GestureEventListener listener) {
        eventListener = listener;
    }

    /** After that many drawings that don't match, the action runs. */
    public void setUnmatchedExceedListener(int times, Action action) {
        unmatchedLimit = times;
        unmatchedAction = action;
    }

    /** The next drawings set a new gesture. */
    public void startNewGesture() {
        setting = true;
        firstDrawing = null;
    }

    /** Clears the joined points from the pad. */
    public void clearGesture() {
        points.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            points.clear();
        }
        int cellWidth = getWidth() / 3, cellHeight = getHeight() / 3;
        int col = (int) (event.getX() / cellWidth), row = (int) (event.getY() / cellHeight);
        float dx = event.getX() - (col + 0.5f) * cellWidth, dy = event.getY() - (row + 0.5f) * cellHeight;
        // a point is joined when the finger comes within a third of a cell of its centre
        if (col >= 0 && col < 3 && row >= 0 && row < 3 && dx * dx + dy * dy < cellWidth * cellHeight / 9f
                && !points.contains(row * 3 + col)) {
            points.add(row * 3 + col);
        }
        invalidate();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !points.isEmpty()) {
            StringBuilder key = new StringBuilder();
            for (int point : points) {
                key.append(point);
            }
            onDrawn(key.toString());
        }
        return true;
    }

    private void onDrawn(String key) {
        if (!setting) {
            drawing = key;
            boolean matched = key.equals(GestureStore.getInstance().getPassword());
            if (!matched && ++unmatchedTimes == unmatchedLimit && unmatchedAction != null) {
                unmatchedAction.perform();
            }
            if (eventListener != null) {
                eventListener.onGestureEvent(matched);
            }
            return;
        }
        if (firstDrawing == null) {
            drawing = key;
            if (settingListener == null || settingListener.accept(points.size())) {
                firstDrawing = key;
            }
        } else if (firstDrawing.equals(key)) {
            setPassword(key);
            GestureStore.getInstance().setMode(1);
            setting = false;
            if (settingListener != null) {
                settingListener.onSuccess();
            }
        } else {
            // a second drawing that differs starts the setting over
            firstDrawing = null;
            if (settingListener != null) {
                settingListener.onError();
            }
        }
        clearGesture();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) / 6;
        for (int i = 0; i < 9; i++) {
            paint.setColor(points.contains(i) ? Color.BLUE : Color.GRAY);
            paint.setStyle(points.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle((i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight, radius, paint);
        }
        paint.setColor(Color.BLUE);
        for (int i = 1; i < points.size(); i++) {
            int from = points.get(i - 1), to = points.get(i);
            canvas.drawLine((from % 3 + 0.5f) * cellWidth, (from / 3 + 0.5f) * cellHeight,
                    (to % 3 + 0.5f) * cellWidth, (to / 3 + 0.5f) * cellHeight, paint);
        }
    }
}

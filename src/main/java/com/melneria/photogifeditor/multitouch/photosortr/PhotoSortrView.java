/*
 * Keeps a list of sticker layers and paints them in list order, so a later layer covers an earlier
 * one. A touch gesture works on one layer: ACTION_DOWN picks it by scanning the list from the end,
 * and later events change that layer in place. The last finger position and the two-finger
 * baselines are kept in fields between events. loadStickers centres new layers using the view's
 * current width and height, so a call made before layout would put them at (0, 0).
 */
package com.melneria.photogifeditor.multitouch.photosortr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melneria.photogifeditor.multitouch.objects.StickerLayer;

import java.util.ArrayList;

/**
 * Draws the sticker layers in order over the frame. One finger drags the top-most layer under
 * it; two fingers scale it by the change in their distance and turn it by the change in their
 * angle.
 */
public class PhotoSortrView extends View {

    /**
     * Holds the caller's list itself, not a copy, once loadStickers runs. Index order is paint
     * order, and reverse index order is hit-test order.
     */
    private ArrayList<StickerLayer> layers = new ArrayList<StickerLayer>();
    /**
     * This is the layer grabbed by the current gesture. It is null when the first finger touched
     * no layer, and then every move in that gesture is ignored.
     */
    private StickerLayer heldLayer;
    /**
     * The start* values are taken once, when the second finger goes down. Pinch and turn are then
     * measured against that baseline rather than added up event by event, so they do not drift.
     */
    private float lastX, lastY, startDistance, startAngle, startScale, startLayerAngle;
    private boolean rotateEnabled = true;

    public PhotoSortrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the layer list; layers not placed yet go to the middle of the view.
     */
    public void loadStickers(Context context, ArrayList<StickerLayer> stickers) {
        layers = stickers;
        for (StickerLayer layer : layers) {
            // The placed flag keeps layers that were already positioned where they are, so loading
            // the list again after a sticker is added moves only the new layer. In a 600x800 view
            // a new layer goes to (300, 400).
            if (!layer.placed) {
                layer.centerX = getWidth() / 2f;
                layer.centerY = getHeight() / 2f;
                layer.placed = true;
            }
        }
    }

    /**
     * The D-pad centre key switches turning with two fingers off and on.
     */
    public void onCenterKeyPressed() {
        // This affects only the angle in a two-finger move; scaling still works while turning is
        // off.
        rotateEnabled = !rotateEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A later index is drawn on top, which matches the back-to-front scan in ACTION_DOWN.
        for (StickerLayer layer : layers) {
            layer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared first so that a layer left over from the last gesture cannot be moved by
                // a touch that misses.
                heldLayer = null;
                // The loop condition stops at the first hit, so when layers overlap only the
                // top-most one is taken.
                for (int i = layers.size() - 1; i >= 0 && heldLayer == null; i--) {
                    if (layers.get(i).contains(event.getX(), event.getY())) {
                        heldLayer = layers.get(i);
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                // The result is false on a miss, so the view does not claim the gesture. If
                // further events still arrive, heldLayer stays null and they change nothing.
                return heldLayer != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is taken only when the second finger lands. A third finger does not
                // reset it, and nothing is recorded when no layer is held.
                if (heldLayer != null && event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startScale = heldLayer.scale;
                    startLayerAngle = heldLayer.angle;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // getActionIndex is the finger that is lifting, so this picks the other of
                // pointers 0 and 1. Moving the drag origin onto it stops the next one-finger move
                // from jumping by the gap between the two fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (heldLayer == null) {
                    break;
                }
                // With two or more fingers down, only scale and angle change and the centre stays
                // put. Only pointers 0 and 1 are used.
                if (event.getPointerCount() >= 2) {
                    // This guards the division when both fingers landed on the same point, where
                    // the start distance is 0.
                    if (startDistance > 0) {
                        // For example, fingers 20 px apart that spread to 40 px give startScale *
                        // 40 / 20, which doubles the scale.
                        heldLayer.scale = startScale * distance(event) / startDistance;
                    }
                    if (rotateEnabled) {
                        // The angle is in degrees. For example, a finger line at atan2(0, 20) = 0°
                        // that turns to atan2(40, 0) = 90° adds 90° to the layer's angle at the
                        // start.
                        heldLayer.angle = startLayerAngle + angle(event) - startAngle;
                    }
                } else {
                    // The centre moves by the change since the previous event, for example +30,
                    // +20. The origin is then advanced so the next move adds only its own step.
                    heldLayer.centerX += event.getX() - lastX;
                    heldLayer.centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // Requests a redraw so onDraw paints the new position, scale and angle.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The start* baselines are kept and are only replaced at the next
                // second-finger-down.
                heldLayer = null;
                break;
        }
        return true;
    }

    /**
     * This is the distance between pointers 0 and 1. The caller must have at least two pointers,
     * because getX(1) fails otherwise.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    /**
     * This is the angle of the line from pointer 0 to pointer 1, in degrees between -180 and 180.
     * Screen y grows downward, so a positive change turns clockwise on screen.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}

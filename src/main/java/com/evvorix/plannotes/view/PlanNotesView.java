/*
 * Image view that shows a plan bitmap with pan and pinch zoom and lets the user place, drag and
 * reshape notes and measures over it. A NoteManager converts screen points to content points,
 * hit-tests items and draws notes and measures after the image. An integer mode field steers
 * onTouchEvent: its branches build a new measure, record a drag anchor, drag a note, move or
 * reshape a measure, or else pan, zoom and detect taps. setPicNoteControl and setImageBitmap must
 * come before the first layout and draw, because onMeasure and onDraw call the manager unguarded
 * and fit the image by its bitmap size.
 */
package com.evvorix.plannotes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.evvorix.plannotes.editor.EventCallback;
import com.evvorix.plannotes.editor.NoteManager;
import com.evvorix.plannotes.editor.UiController;
import com.evvorix.plannotes.model.AngleMeasure;
import com.evvorix.plannotes.model.LineMeasure;
import com.evvorix.plannotes.model.Measure;
import com.evvorix.plannotes.model.Note;

import java.util.Iterator;

/**
 * The Class PlanNotesView.
 */

public class PlanNotesView extends ImageView {

    /** The mode. */
    int mode = 0;

    /** The previous mode. */
    private int previousMode = 0;

    /**
     * Measure being drawn in mode 13; it is rebuilt on every move, drawn last in onDraw, and is
     * null when no measure is in progress.
     */
    private Measure pendingMeasure;

    /**
     * Only the general touch branch feeds this detector, so long presses are seen only outside the
     * special modes.
     */
    private GestureDetector gestureDetector;

    /** The image matrix. */
    private Matrix imageMatrix = new Matrix();

    /** The saved matrix. */
    private Matrix savedMatrix = new Matrix();

    /** The last point. */
    private PointF lastPoint = new PointF();

    /** The press point. */
    private PointF pressPoint;

    /** The down point. */
    private PointF downPoint = new PointF();

    /** The min scale. */
    float minScale = 1f;

    /** The max scale. */
    float maxScale = 5f;

    /** The scale. */
    float scale = 1f;

    /** The last focus x. */
    private float lastFocusX;

    /** The last focus y. */
    private float lastFocusY;

    /** The pan x. */
    private float panX;

    /** The pan y. */
    private float panY;

    /**
     * Content-space point of the last pan touch-down, or of the tap that ended mode 3;
     * getDragAnchor exposes it.
     */
    private PointF dragAnchor = new PointF();

    /**
     * Set once the offsets of a mode 14 drag have been recorded, and cleared when the finger lifts
     * so the next drag records fresh ones.
     */
    private boolean offsetsCaptured = false;

    /**
     * Offsets from the finger to each measure point in content space, so a translated measure
     * keeps its shape instead of snapping a point under the finger.
     */
    private float firstOffsetX, firstOffsetY;

    private float secondOffsetX, secondOffsetY;

    private float thirdOffsetX, thirdOffsetY;

    private float[] matrixValues;

    private ScaleGestureDetector scaleDetector;

    /**
     * Id of the pointer driving the pan; if that pointer lifts, panning continues from the
     * remaining one.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Fit scale from onMeasure that maps bitmap pixels to view pixels at zoom 1; the on-screen
     * image size is the bitmap size times baseScale times scale.
     */
    private float baseScale;

    /**
     * Margins that fitting leaves on each side, horizontally and vertically; the image matrix is
     * translated by them to centre the image.
     */
    private float letterboxX;

    private float letterboxY;

    private float viewWidth;

    private float viewHeight;

    /**
     * View size minus both margins, which is the fitted image size in view pixels.
     */
    private float contentWidth;

    private float contentHeight;

    private float scrollRangeX;

    private float scrollRangeY;

    /**
     * Bitmap pixel size, recorded in setImageBitmap and zero until then.
     */
    private float imageWidth;

    private float imageHeight;

    Context context;

    /**
     * Shared with both gesture listeners, which use it to hit-test notes and measures.
     */
    NoteManager picNoteControl;

    /**
     * Optional; notified when a mode 3 touch lands on the image, and null-checked before use.
     */
    private EventCallback observer;

    /**
     * Called on measure completion, on taps and on every pan move without a null check, so it must
     * be set before touches arrive.
     */
    private UiController uiController;

    public PlanNotesView(Context context) {
        super(context);
        initView(context);
    }

    public PlanNotesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlanNotesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inits the view.
     * 
     * @param context
     *            the context
     */
    private void initView(Context context) {

        super.setClickable(true);
        this.context = context;

        // Each detector's listener gets this view and writes back into its package-private mode,
        // scale and picNoteControl.
        scaleDetector = new ScaleGestureDetector(this.context, new PlanNotesScaleListener(this));
        gestureDetector = new GestureDetector(this.context, new PlanNotesLongPressListener(this));

        this.matrixValues = new float[9];
        // Matrix scale type makes the ImageView draw the bitmap through imageMatrix, which
        // onMeasure later fills with the fit scale and the centring offset.
        this.setImageMatrix(imageMatrix);
        this.setScaleType(ScaleType.MATRIX);
    }

    /** {@inheritDoc} */
    @Override
    public void onDraw(Canvas canvas) {

        // Pan and zoom apply to the bitmap only between save and restore; zoomAt and setOffset
        // hand the same zoom, pivot and pan to the manager, which then draws notes and measures on
        // the unscaled canvas.
        canvas.save();
        canvas.translate(panX, panY);

        // During a pinch the zoom pivots on the detector's live focus; otherwise it uses the last
        // stored focus, so the image does not jump when the fingers lift.
        if (scaleDetector.isInProgress()) {
            canvas.scale(scale, scale, scaleDetector.getFocusX(), scaleDetector.getFocusY());
            picNoteControl.zoomAt(scale, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        } else {
            canvas.scale(scale, scale, lastFocusX, lastFocusY);
            picNoteControl.zoomAt(scale, lastFocusX, lastFocusY);
        }

        // Returning to zoom 1 from another zoom resets the pan: pinching from 2 back to 1
        // recentres the image, while a pan made at zoom 1 is kept.
        if (scale == 1f && lastScale != scale) {
            panX = 0f;
            panY = 0f;
        }
        
        lastScale = scale; 
        
        picNoteControl.setOffset(panX, panY);

        super.onDraw(canvas);
        canvas.restore();

        // Drawn after restore, so these calls get the raw canvas and the manager applies any
        // transform itself.
        Iterator<Note> visibleNotes = picNoteControl.getVisibleNotes().iterator();
        while (visibleNotes.hasNext())
            picNoteControl.drawNote(canvas, visibleNotes.next());

        Iterator<Measure> visibleMeasures = picNoteControl.getMeasures().iterator();
        while (visibleMeasures.hasNext())
            picNoteControl.drawMeasure(canvas, visibleMeasures.next());

        // draw the measure in progress
        if (pendingMeasure != null)
            picNoteControl.drawMeasure(canvas, pendingMeasure);
    }

    /**
     * Clears a new measure actively in progress.
     */
    private void clearMeasure() {
        // Clearing pressPoint as well means the next measure starts from a fresh touch-down.
        pressPoint = null;
        pendingMeasure = null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent me) {

        // modes 6 and 17 ignore touch input
        if (mode == 6 || mode == 17)
            return true;

        // Raw view coordinates; each branch converts to content space with toContentPoint before
        // it stores a position.
        PointF point = new PointF(me.getX(), me.getY());

        // Mode 13 builds a new measure: one finger gives a two-point line, two fingers a
        // three-point measure, rebuilt on each move and committed when a finger lifts.
        if (mode == 13) {

            if (me.getPointerCount() == 2) {

                int action = me.getAction() & MotionEvent.ACTION_MASK;

                PointF firstPoint = new PointF(me.getX(0), me.getY(0));
                PointF secondPoint = new PointF(me.getX(1), me.getY(1));

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        pressPoint = firstPoint;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        PointF f1 = picNoteControl.toContentPoint(firstPoint.x, firstPoint.y);
                        PointF f2 = picNoteControl.toContentPoint(secondPoint.x, secondPoint.y);
                        // ACTION_DOWN always arrives with one pointer, so pressPoint here is the
                        // first finger's down position recorded by the one-finger path.
                        PointF f3 = picNoteControl.toContentPoint(pressPoint.x, pressPoint.y);

                        // Point order is press point, then the current first finger, then the
                        // second finger.
                        pendingMeasure = new AngleMeasure(f3, f1, f2);

                        break;

                    // Lifting either finger commits the measure, marks the plan modified, returns
                    // to mode 0 and tells the UI controller.
                    case MotionEvent.ACTION_POINTER_UP:
                        picNoteControl.addMeasure(pendingMeasure);
                        picNoteControl.setModified(true);
                        clearMeasure();
                        mode = 0;
                        uiController.onMeasureFinished();
                        break;
                }

                invalidate();

            } else {

                int action = me.getAction();
                PointF firstPoint = new PointF(me.getX(), me.getY());

                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        pressPoint = firstPoint;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // The line runs from the down point to the current finger position, both
                        // in content coordinates.
                        PointF f1 = picNoteControl.toContentPoint(pressPoint.x, pressPoint.y);
                        PointF f2 = picNoteControl.toContentPoint(firstPoint.x, firstPoint.y);

                        pendingMeasure = new LineMeasure(f1, f2);
                        break;

                    case MotionEvent.ACTION_UP:

                        // Lifting commits the line, marks the plan modified and returns to mode 0.
                        picNoteControl.addMeasure(pendingMeasure);
                        picNoteControl.setModified(true);
                        clearMeasure();
                        mode = 0;
                        uiController.onMeasureFinished();
                        break;
                }

                invalidate();
            }


        } else if (mode == 3) {

            // Mode 3 waits for a touch on the image, stores its content point as dragAnchor,
            // notifies the observer and switches to mode 6, which ignores further touches.
            if (isPointOnImage(point)) {

                dragAnchor = picNoteControl.toContentPoint(me.getX(), me.getY());

                if (observer != null)
                    observer.onEvent();

                this.setMode(6);

            }
        } else if (mode == 4) {

            // Mode 4 keeps moving the note chosen by the long press until a finger lifts.
            Note note = picNoteControl.getSelectedNote();
            dragNote(me, note);

        } else if (mode == 14 || mode == 15) {

            // Modes 14 and 15 act on the measure the long press selected: 14 translates all its
            // points, while 15 moves only the end that was touched.
            Measure measure = picNoteControl.getSelectedMeasure();

            // Offsets come from the first event of a mode 14 drag; for example, a first point at
            // (100,50) touched at (120,60) stores (-20,-10), so that point stays 20 left of and 10
            // above the finger.
            if (mode == 14 && !offsetsCaptured) {

                PointF relative = picNoteControl.toContentPoint(point.x, point.y);

                PointF f = measure.getFirstPoint();
                PointF s = measure.getSecondPoint();
                firstOffsetX = f.x - relative.x;
                firstOffsetY = f.y - relative.y;
                secondOffsetX = s.x - relative.x;
                secondOffsetY = s.y - relative.y;

                // A type 2 measure has a third point, which must move along with the others.
                if (measure.getType() == 2) {

                    PointF t = measure.getThirdPoint();
                    thirdOffsetX = t.x - relative.x;
                    thirdOffsetY = t.y - relative.y;

                }

                offsetsCaptured = true;
            }

            PointF measurePoint = new PointF(me.getX(), me.getY());

            switch (me.getAction() & MotionEvent.ACTION_MASK) {

                // A lift resets mode to 0, so the point update below is skipped for that final
                // event.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = 0;
                    picNoteControl.setModified(true);
                    picNoteControl.clearSelection();
                    offsetsCaptured = false;
                    break;

                case MotionEvent.ACTION_UP:
                    mode = 0;
                    picNoteControl.setModified(true);
                    picNoteControl.clearSelection();
                    offsetsCaptured = false;
                    break;
            }

            if (isPointOnImage(measurePoint)) {

                // Also ignores positions at or past the view's top or bottom edge.
                if (measurePoint.y < viewHeight && measurePoint.y > 0) {

                    measurePoint = picNoteControl.toContentPoint(measurePoint.x, measurePoint.y);

                    if (mode == 14) {

                        PointF f = measure.getFirstPoint();
                        PointF s = measure.getSecondPoint();

                        // Each point is rebuilt as the finger position plus its stored offset.
                        f.x = measurePoint.x + firstOffsetX;
                        f.y = measurePoint.y + firstOffsetY;
                        s.x = measurePoint.x + secondOffsetX;
                        s.y = measurePoint.y + secondOffsetY;

                        measure.setFirstPoint(f);
                        measure.setSecondPoint(s);

                        if (measure.getType() == 2) {
                            PointF t = measure.getThirdPoint();
                            t.x = measurePoint.x + thirdOffsetX;
                            t.y = measurePoint.y + thirdOffsetY;
                            measure.setThirdPoint(t);
                        }

                    } else if (mode == 15) {

                        // getTouchedEnd picks the point that follows the finger: 1, 2 or 3 for the
                        // first, second or third point; any other value moves nothing.
                        if (measure.getTouchedEnd() == 1)
                            measure.setFirstPoint(measurePoint);
                        else if (measure.getTouchedEnd() == 2)
                            measure.setSecondPoint(measurePoint);
                        else if (measure.getTouchedEnd() == 3)
                            measure.setThirdPoint(measurePoint);
                    }
                    invalidate();
                }
            }

        } else { // touch mode

            // Both detectors see the event first, so the scale listener may set mode 2 and the
            // long-press listener mode 4, 14 or 15 before the switch below reads mode.
            scaleDetector.onTouchEvent(me);
            gestureDetector.onTouchEvent(me);

            // In modes 4 and 5 the detectors still run, but panning and tap handling are skipped.
            if (mode != 5 && mode != 4) {

                int pointerIndex;

                switch (me.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        // A touch-down during a pinch does not move the pan anchor or the tap
                        // start point.
                        if (!scaleDetector.isInProgress()) {

                            dragAnchor = picNoteControl.toContentPoint(point.x, point.y);

                            lastPoint.set(point.x, point.y);

                            downPoint.set(lastPoint);

                            activePointerId = me.getPointerId(0);
                        }

                        // Mode 1 marks a pan in progress, and onMeasure does not refit while it
                        // holds.
                        mode = 1;

                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (mode == 1) {

                            float deltaX, deltaY;
                            // Without a pinch the step is the finger's movement; during a pinch it
                            // is the movement of the pinch focus.
                            if (!scaleDetector.isInProgress()) {
                                deltaX = point.x - lastPoint.x;
                                deltaY = point.y - lastPoint.y;

                                lastPoint.set(point.x, point.y);

                            } else {

                                float focusX = scaleDetector.getFocusX();
                                float focusY = scaleDetector.getFocusY();

                                deltaX = focusX - lastFocusX;
                                deltaY = focusY - lastFocusY;

                                lastFocusX = focusX;
                                lastFocusY = focusY;
                            }

                            // The pan limit is the on-screen image size less 50 px; a 1000 px wide
                            // bitmap with baseScale 0.5 at zoom 2 allows panX up to 950 either
                            // way.
                            float maxHorizontalDragX = imageWidth * 1 * scale * baseScale - 50;
                            float maxVerticalDragY = imageHeight * 1 * scale * baseScale - 50;

                            // A step that would pass the limit is dropped entirely rather than
                            // clamped, so the pan stops short of the edge.
                            if (deltaX < 0) {
                                if (-(panX + deltaX) > maxHorizontalDragX)
                                    deltaX = 0;
                            } else {
                                if (panX + deltaX > maxHorizontalDragX)
                                    deltaX = 0;
                            }

                            if (deltaY < 0) {
                                if (-(panY + deltaY) > maxVerticalDragY)
                                    deltaY = 0;
                            } else {
                                if (panY + deltaY > maxVerticalDragY)
                                    deltaY = 0;
                            }

                            panX += deltaX;
                            panY += deltaY;

                        }

                        // moving ends the controller's selection modes 3 and 5
                        if (uiController.getMode() == 3 || uiController.getMode() == 5) {
                            picNoteControl.clearSelection();
                            uiController.setMode(0);
                        }

                        break;

                    case MotionEvent.ACTION_CANCEL:

                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:

                        // When the pointer driving the pan lifts, the other pointer takes over and
                        // lastPoint jumps to it, so the next move does not make the pan leap.
                        if (mode == 1) {

                            // Pulls the lifting pointer's index out of the action bits.
                            pointerIndex = (me.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            int pointerId = me.getPointerId(pointerIndex);

                            if (pointerId == activePointerId) {

                                // With two pointers, the remaining one is at whichever of index 0
                                // or 1 did not lift.
                                int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                                lastPoint.set(me.getX(newPointerIndex), me.getY(newPointerIndex));

                                activePointerId = me.getPointerId(newPointerIndex);

                            } else {
                                int tempPointerIndex = me.findPointerIndex(activePointerId);
                                lastPoint.set(me.getX(tempPointerIndex), me.getY(tempPointerIndex));
                            }
                        }

                        // Any pointer lift ends the pan.
                        mode = 0;

                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:

                        // A new finger during a pinch seeds lastFocus, so the first focus step is
                        // measured from the current focus.
                        if (scaleDetector.isInProgress()) {

                            float focusX = scaleDetector.getFocusX();
                            float focusY = scaleDetector.getFocusY();

                            lastFocusX = focusX;
                            lastFocusY = focusY;
                        }

                        break;

                    case MotionEvent.ACTION_UP:

                        if (mode == 1) {
                            activePointerId = MotionEvent.INVALID_POINTER_ID;
                        }

                        // A tap is movement under 3 px on both axes from the down point; down at
                        // (100,100) and up at (102,101) counts as a tap.
                        int xDiff = (int) Math.abs(point.x - downPoint.x);
                        int yDiff = (int) Math.abs(point.y - downPoint.y);

                        // a short movement counts as a tap
                        if (xDiff < 3 && yDiff < 3) {

                            if (isPointOnImage(point)) {

                                // Read before selectNoteAt changes the selection.
                                Note previousPicNote = picNoteControl.getSelectedNote();

                                Note note = picNoteControl.selectNoteAt(point);

                                uiController.onImageTap(point);

                                Measure measure = null;
                                // Measures are hit-tested only when no note was hit, so a note
                                // wins over a measure beneath it.
                                if (note == null)
                                    measure = picNoteControl.selectMeasureAt(point);

                                performClick();

                                // Mode 7 follows a tap that hit no note while a note was selected
                                // before, or a tap that hit nothing; it also keeps onMeasure from
                                // refitting.
                                if ((note == null && previousPicNote != null) || (note == null && measure == null)) {
                                    mode = 7;
                                    uiController.setMode(0);
                                }
                            }

                        } else {
                            // A longer movement just ends the gesture.
                            mode = 0;
                        }

                        break;
                }

                invalidate();
            }
        }

        // The event is always consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Zoom seen by the previous onDraw; a change from another value to exactly 1 resets the pan
     * there.
     */
    private float lastScale;

    /**
     * Drag note.
     * 
     * @param me
     *            the motion event
     * @param note
     *            the note to move
     */
    final void dragNote(MotionEvent me, Note note) {

        PointF point = new PointF(me.getX(), me.getY());

        // A lift ends the drag and clears the selection, yet the note still moves to the lift
        // position below.
        switch (me.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                mode = 0;
                picNoteControl.setModified(true);
                picNoteControl.clearSelection();
                break;

            case MotionEvent.ACTION_UP:
                mode = 0;
                picNoteControl.setModified(true);
                picNoteControl.clearSelection();
                break;
        }

        // Positions off the image or outside the view's vertical span are ignored, so the note
        // keeps its last accepted spot.
        if (!isPointOnImage(point))
            return;

        if (point.y >= viewHeight || point.y <= 0)
            return;

        // The note's offset is stored in content coordinates, not in view pixels.
        point = picNoteControl.toContentPoint(point.x, point.y);

        note.setOffsetX(point.x);
        note.setOffsetY(point.y);

        invalidate();
    }

    /**
     * Checks if point is on the base image.
     * 
     * @param p
     *            point
     * @return true, if point is in the base image space
     */
    public final boolean isPointOnImage(PointF p) {

        // The image box is the manager's bounds shifted by the pan and sized by bitmap size times
        // baseScale times zoom, rounded, with edges counting as inside; bounds left 20, panX -30
        // and width 800*0.5*2 give x from -10 to 790.
        RectF imageBounds = picNoteControl.getBounds();

        float l = imageBounds.left + panX;
        float t = imageBounds.top + panY;
        float w = Math.round(baseScale * scale * imageWidth);
        float h = Math.round(baseScale * scale * imageHeight);

        if (p.x < l) {
            return false;
        }

        if (p.y < t) {
            return false;
        }

        if (p.x > l + w) {
            return false;
        }

        if (p.y > t + h) {
            return false;
        }

        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The bitmap must be non-null; its size drives onMeasure's fit, the pan limits and
        // isPointOnImage.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    /**
     * Sets the mode.
     * 
     * @param mode
     *            the new mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Gets the mode.
     * 
     * @return the mode
     */
    public final int getMode() {
        // mode 12 marks an orientation change
        return mode == 12 ? previousMode : mode;
    }

    /**
     * Gets the drag anchor.
     * 
     * @return the drag anchor
     */
    public final PointF getDragAnchor() {
        return this.dragAnchor;
    }

    /** {@inheritDoc} */
    @Override
    public Matrix getMatrix() {
        // Overrides View.getMatrix to return the image matrix instead of the view's own transform.
        return this.imageMatrix;
    }

    /**
     * Sets the matrix.
     * 
     * @param matrix
     *            the new matrix
     */
    public void setMatrix(Matrix matrix) {
        // Replaces only the field; the ImageView keeps the matrix last passed to setImageMatrix
        // until onMeasure passes this one.
        this.imageMatrix = matrix;
    }

    /**
     * Sets the observer.
     * 
     * @param observer
     *            the observer
     */
    public void setObserver(EventCallback observer) {
        this.observer = observer;
    }

    /**
     * Sets the orientation changed.
     */
    public void setOrientationChanged() {
        // getMode keeps reporting the saved mode while mode is 12, and mode 12 lets onMeasure
        // refit the image to the new size.
        previousMode = mode;
        mode = 12;
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Refits only outside modes 17, 6, 7, 8, 9, 10 and 1, because a refit resets the zoom to
        // 1.
        if (mode != 17 && mode != 6)

            if (mode != 7 && mode != 8 && mode != 9 && mode != 10) {

                if (mode != 1) {

                    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                    viewHeight = MeasureSpec.getSize(heightMeasureSpec);

                    // scale that fits the image within the view
                    float fitScale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

                    // For example, a 2000x1000 bitmap in a 1000x800 view gives fitScale min(0.5,
                    // 0.8) = 0.5.
                    imageMatrix.setScale(fitScale, fitScale);
                    this.setImageMatrix(imageMatrix);

                    baseScale = fitScale;
                    picNoteControl.setBaseScale(baseScale);

                    // Every refit returns the zoom to 1.
                    scale = 1;

                    // The leftover space is split evenly: in the example, 800 - 0.5*1000 = 300, so
                    // letterboxY is 150 and letterboxX is 0.
                    letterboxY = viewHeight - (fitScale * imageHeight);
                    letterboxX = viewWidth - (fitScale * imageWidth);
                    letterboxY = letterboxY / 2;
                    letterboxX = letterboxX / 2;

                    // The translation comes after the scale, so the margins are in view pixels.
                    imageMatrix.postTranslate(letterboxX, letterboxY);

                    // In the example this is 1000x500, the fitted image size.
                    contentWidth = viewWidth - (2 * letterboxX);
                    contentHeight = viewHeight - (2 * letterboxY);

                    //
                    // scrollable range between the scaled content and the view
                    //
                    scrollRangeX = (viewWidth * scale) - viewWidth - (2 * letterboxX * scale);
                    scrollRangeY = (viewHeight * scale) - viewHeight - (2 * letterboxY * scale);

                    // Set again after the translation so the ImageView draws the centred matrix;
                    // the manager then gets the same matrix and the view size.
                    this.setImageMatrix(imageMatrix);

                    picNoteControl.applyMatrix(imageMatrix);

                    picNoteControl.setViewWidth(viewWidth);

                    picNoteControl.setViewHeight(viewHeight);
                }
            }
    }

    public void setPicNoteControl(NoteManager picNoteControl) {
        this.picNoteControl = picNoteControl;
    }

    public void setUiController(UiController uiController) {
        this.uiController = uiController;
    }
}

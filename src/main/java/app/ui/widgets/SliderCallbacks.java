/*
 * Callbacks for a slider's value moves, range drags and range selections.
 */
package app.ui.widgets;

public interface SliderCallbacks {
    void onSliderMoved(float value);

    void onRangeDragged(float start, float end);

    void onRangeSelected(Float start, Float end);
}

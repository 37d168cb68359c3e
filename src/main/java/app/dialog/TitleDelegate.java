/*
 * Callbacks that report, under a tag string, that a title was chosen or cleared.
 */
package app.dialog;

public interface TitleDelegate {

    void onTitleChosen(String tag);

    void onTitleCleared(String tag);
}
